/*
 * Checks that the app's start leaves exactly three notification channels, that a further create
 * call adds none, and that channels "1", "2" and "3" carry their expected names, with "2" also at
 * default importance.
 */
package com.xx.reader.launch;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push notices: the app's notification channels exist once the app has started, and only once. */
@RunWith(RobolectricTestRunner.class)
public class PrivatePushChannelTest {

    @Test
    public void startCreatesTheThreeNoticeChannels() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // ReaderApplication.onCreate made them
        assertEquals(3, nm.getNotificationChannels().size());
        // Creating the channels again over the ones the application made must keep the count at 3,
        // so a repeat call adds no duplicates.
        PrivatePushChannel.INSTANCE.createNotificationChannels(app);
        assertEquals(3, nm.getNotificationChannels().size());
        NotificationChannel expiry = nm.getNotificationChannel("2");
        assertEquals("到期提醒", expiry.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, expiry.getImportance());
        assertEquals("个人订阅", nm.getNotificationChannel("1").getName().toString());
        assertEquals("状态提示", nm.getNotificationChannel("3").getName().toString());
    }
}
