/*
 * Checks the in-app browser that JumpActivityUtil.openWebPage opens. The helper's recorded Intent
 * must name WebBrowserForContents, and the browser built from it must load the given URL into its
 * system web view. Page events are driven by hand: a title goes in through the web view's chrome
 * client, and link taps go through its web view client's shouldOverrideUrlLoading. A local HTML
 * file supplies the bridge link and the app link that these calls handle.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.R;
import com.xx.reader.virtualcharacter.ui.story.StoryDetailActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser that JumpActivityUtil.openWebPage opens: its page, title, bridge calls and app links. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserForContentsTest {

    @Test
    public void browserLoadsItsUrlAndShowsThePageTitle() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // openWebPage reports true once it has asked for the browser, and the shadow of the source
        // activity keeps that Intent for the next line.
        assertTrue(JumpActivityUtil.openWebPage(from, "https://h.example/help?id=7", null));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(WebBrowserForContents.class.getName(), next.getComponent().getClassName());

        WebBrowserForContents browser = Robolectric.buildActivity(WebBrowserForContents.class, next).setup().get();
        ShadowWebView web = Shadows.shadowOf(browser.mWebPage.getSystemWebView());
        assertEquals("https://h.example/help?id=7", web.getLastLoadedUrl());
        // The title is delivered as onReceivedTitle would deliver it, and must then appear as the
        // title bar text.
        web.getWebChromeClient().onReceivedTitle(browser.mWebPage.getSystemWebView(), "Help center");
        assertEquals("Help center", ((TextView) browser.findViewById(R.id.webbrowser_title_text)).getText().toString());
        assertFalse(((android.widget.ImageView) browser.findViewById(R.id.webbrowser_title_back)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
    }

    @Test
    public void aLocalPagesBridgeCallShowsItsToastAndItsAppLinkOpensItsScreen() throws Exception {
        // The toast text is URI-encoded into the bridge path. The toast check below expects the
        // decoded text, so the browser has to decode the path segment before showing it.
        String toast = "jsbridge://JSToast/showToast/" + Uri.encode("已领取");
        String story = "uniteqqreader://nativepage/virtualCharacter/storyDetail?storyId=5";
        // A temporary file serves as the page, so its file: URI is what openWebPage receives and
        // what the web view must report as loaded.
        File page = File.createTempFile("page", ".html");
        Files.write(page.toPath(), ("<html><body><a href=\"" + toast + "\">领取</a><a href=\"" + story + "\">看故事</a></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpActivityUtil.openWebPage(from, Uri.fromFile(page).toString(), null));
        WebBrowserForContents browser = Robolectric.buildActivity(WebBrowserForContents.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        ShadowWebView web = Shadows.shadowOf(browser.mWebPage.getSystemWebView());
        assertEquals(Uri.fromFile(page).toString(), web.getLastLoadedUrl());
        // a tapped link of the page, as the web view hands it to its client
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(browser.mWebPage.getSystemWebView(), toast));
        assertEquals("已领取", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
        // The app link is handled as well. The screen it names is started from the browser
        // activity, not from the first one.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(browser.mWebPage.getSystemWebView(), story));
        assertEquals(StoryDetailActivity.class.getName(), Shadows.shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }
}
