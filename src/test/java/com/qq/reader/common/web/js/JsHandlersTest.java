package com.qq.reader.common.web.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page's calls into the app: the bridge hands each jsbridge:// call to the handler of its group. */
@RunWith(RobolectricTestRunner.class)
public class JsHandlersTest {

    @Test
    public void pageCallsReachTheirHandlers() {
        final List<String> calls = new ArrayList<>();
        WebBrowserJsEx js = new WebBrowserJsEx();
        js.setJsHandler(new JSReload(RuntimeEnvironment.getApplication(), () -> calls.add("retry")), "JSReload");
        js.setJsHandler(new AndroidJS(action -> calls.add("action " + action)), "readerJs");
        js.setJsHandler(new JSRefresh(json -> calls.add("refresh " + json)), "JSRefresh");

        // The list keeps call order, so the expected string checks both each callback's argument
        // and the order of the three calls.
        assertTrue(js.dispatchJs(null, "jsbridge://JSReload/retry"));
        // Path segments after the method carry the argument: pageAction/close delivers close.
        assertTrue(js.dispatchJs(null, "jsbridge://readerJs/pageAction/close"));
        // The percent-encoded p parameter holds a one-element JSON array, and its string reaches
        // the callback as the {"id":1} seen in the expected text.
        assertTrue(js.dispatchJs(null, "jsbridge://JSRefresh/setRefreshCallback?p=%5B%22%7B%5C%22id%5C%22%3A1%7D%22%5D"));
        assertEquals("[retry, action close, refresh {\"id\":1}]", calls.toString());
    }

    @Test
    public void otherUrlsUnknownCallsAndAReleasedBridgeRunNothing() {
        final List<String> calls = new ArrayList<>();
        WebBrowserJsEx js = new WebBrowserJsEx();
        js.setJsHandler(new JSRefresh(json -> calls.add(json)), "JSRefresh");
        js.setJsHandler(new JSReload(RuntimeEnvironment.getApplication(), null), "JSReload");
        // An https URL is not a bridge call, so dispatchJs returns false.
        assertFalse(js.dispatchJs(null, "https://h.example/page"));
        assertTrue(js.dispatchJs(null, "jsbridge://JSReload/retry"));
        // A known group with an unknown method still returns true but runs nothing.
        assertTrue(js.dispatchJs(null, "jsbridge://JSRefresh/noSuchMethod/x"));
        js.release();
        // After release the same group no longer answers, so dispatch returns false.
        assertFalse(js.dispatchJs(null, "jsbridge://JSRefresh/setRefreshCallback/x"));
        assertTrue(calls.isEmpty());
    }
}
