/*
 * Opens the calendar redirect screen with a link in its customAppUri extra and checks which screen
 * it starts. A web address starts the web content screen with that address. A native-page link is
 * routed through the URL server registered under its name. An action the server does not know, or
 * a server name nobody registered, starts nothing, and the screen finishes after a web link and
 * after an unknown server.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.qurl.impl.URLServerOfMain;
import com.qq.reader.common.utils.JumpActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A calendar reminder opens the app's link: a web page, or an in-app page by its qurl. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventRedirectActivityTest {

    private static Activity open(String appUri) {
        // The link travels only in the customAppUri extra. Setup runs create, start and resume,
        // and the next started activity is already there afterwards.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarEventRedirectActivity.class)
                .putExtra("customAppUri", appUri);
        return Robolectric.buildActivity(CalendarEventRedirectActivity.class, intent).setup().get();
    }

    @Test
    public void reminderOpensItsWebPageAndCloses() {
        Activity activity = open("https://h.example/event?id=3");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qq.reader.activity.WebBrowserForContents", next.getComponent().getClassName());
        assertEquals("https://h.example/event?id=3", next.getStringExtra(JumpActivityUtil.EXTRA_WEB_CONTENT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qurlOpensTheMainTabItsServerNames() {
        // registered as AppConfigInit.registerUrlServers does
        URLCenter.registerURLServer("home", URLServerOfMain.class);
        Activity activity = open("uniteqqreader://nativepage/home/bookStore");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(JumpActivityUtil.TAB_BOOKSTORE, next.getStringExtra(JumpActivityUtil.EXTRA_MAIN_TAB));

        // an action the server does not know, or a server nobody registered, opens nothing
        assertNull(shadowOf(open("uniteqqreader://nativepage/home/noSuchPage")).getNextStartedActivity());
        Activity unknown = open("uniteqqreader://nativepage/noSuchServer/x");
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertTrue(unknown.isFinishing());
    }
}
