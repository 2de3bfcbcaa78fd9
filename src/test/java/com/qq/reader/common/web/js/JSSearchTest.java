/*
 * Starts a WebBrowser activity, registers the common JS handlers on a fresh WebBrowserJsEx and
 * dispatches a JSSearch doSearch call. It then checks that the activity started next is
 * CommonPageFrameActivity, with the keyword under the KEY extra.
 */
package com.qq.reader.common.web.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.qq.reader.activity.WebBrowser;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A page's search button in the WebBrowser (the common handlers' JSSearch) opens the search screen with the keyword. */
@RunWith(RobolectricTestRunner.class)
public class JSSearchTest {

    @Test
    public void theSearchButtonOpensSearchWithTheKeyword() {
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class).setup().get();
        WebBrowserJsEx jsEx = new WebBrowserJsEx();
        JsRegisterHandlerUtil.registerCommonHandlers(jsEx, browser, null, null, "web");
        // The p parameter is a URI-encoded JSON array holding one string, which is itself a JSON
        // object with the keyword; the escaped quotes keep the inner object inside that string.
        assertTrue(jsEx.dispatchJs(null, "jsbridge://JSSearch/doSearch?p=" + Uri.encode("[\"{\\\"keyword\\\":\\\"星辰\\\"}\"]")));
        // getNextStartedActivity reads the intent the browser recorded as started, so the search
        // screen is inspected through its intent and never built.
        Intent next = Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals("com.qq.reader.pageframe.CommonPageFrameActivity", next.getComponent().getClassName());
        assertEquals("星辰", next.getStringExtra("KEY"));
    }
}
