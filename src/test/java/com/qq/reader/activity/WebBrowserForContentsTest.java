package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser that JumpActivityUtil.openWebPage opens loads its url and shows the page's title in its title row. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserForContentsTest {

    @Test
    public void browserLoadsItsUrlAndShowsThePageTitle() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpActivityUtil.openWebPage(from, "https://h.example/help?id=7", null));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(WebBrowserForContents.class.getName(), next.getComponent().getClassName());

        WebBrowserForContents browser = Robolectric.buildActivity(WebBrowserForContents.class, next).setup().get();
        ShadowWebView web = Shadows.shadowOf(browser.mWebPage.getSystemWebView());
        assertEquals("https://h.example/help?id=7", web.getLastLoadedUrl());
        web.getWebChromeClient().onReceivedTitle(browser.mWebPage.getSystemWebView(), "Help center");
        assertEquals("Help center", ((TextView) browser.findViewById(R.id.webbrowser_title_text)).getText().toString());
    }
}
