/*
 * Registers the common JS handlers on a WebBrowserJsEx and sends JSBabyQ calls, checking where
 * each one lands in the BABYQCONFIG KVStorage preferences. The switch is stored as a boolean, the
 * config as the raw string, and the skin as what comes back from a helper/skin request to the
 * StandIn server. The switch is set to 1 and then 0 on the same key, so the order of these steps
 * matters.
 */
package com.qq.reader.module.babyq.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.ixlefen.component.kvstorage.KVStorage;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** A page's baby-Q calls, through the JS handlers every web page gets, keep the helper's switch, config and skin. */
@RunWith(RobolectricTestRunner.class)
public class JSBabyQTest {

    private static String call(String method, String arg) {
        return "jsbridge://JSBabyQ/" + method + (arg == null ? "" : "?p=" + Uri.encode("[\"" + arg.replace("\"", "\\\"") + "\"]"));
    }

    @Test
    public void pageCallsKeepTheSwitchTheConfigAndTheSkin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebBrowserJsEx jsEx = new WebBrowserJsEx();
        JsRegisterHandlerUtil.registerCommonHandlers(jsEx, activity, null, null, "babyq");

        assertTrue(jsEx.dispatchJs(null, call("setBabyQSwitch", "1")));
        // Each read's default is the opposite of the expected value, so the assertion passes only
        // if the call wrote the key.
        assertTrue(KVStorage.getPreferences("BABYQCONFIG").getBoolean("babyQSwitch", false));
        jsEx.dispatchJs(null, call("setBabyQSwitch", "0"));
        assertFalse(KVStorage.getPreferences("BABYQCONFIG").getBoolean("babyQSwitch", true));

        jsEx.dispatchJs(null, call("setBabyQConfig", "{\"pos\":2}"));
        assertEquals("{\"pos\":2}", KVStorage.getPreferences("BABYQCONFIG").getString("babyQConfig", ""));

        // The skin change runs inside the server's scope because the handler requests the skin
        // from it and stores the answer.
        try (StandIn server = new StandIn()) {
            jsEx.dispatchJs(null, call("changeBabyQAppearance", null));
            // The skin is stored after the request completes, so the test waits until the stored
            // value contains skinId.
            StandIn.await(() -> KVStorage.getPreferences("BABYQCONFIG").getString("babyQSkin", "").contains("skinId"));
            // The recorded requests serve as the failure message, showing what was asked if no
            // helper/skin request was seen.
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("helper/skin")));
            assertEquals("{\"skinId\":7}", KVStorage.getPreferences("BABYQCONFIG").getString("babyQSkin", ""));
        }
    }
}
