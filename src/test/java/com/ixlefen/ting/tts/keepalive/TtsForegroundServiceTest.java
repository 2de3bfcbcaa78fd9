/*
 * Starts read-aloud's keep-alive with a provider that hands out a fixed id, notice and channel,
 * then checks under Robolectric that the keep-alive starts the foreground service. Once created
 * from that same intent, the service must run in the foreground with exactly that id and notice
 * and must register the channel. Dropping the keep-alive must stop the service, and after destroy
 * the foreground state must have ended.
 */
package com.ixlefen.ting.tts.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Read-aloud keeps running in the foreground: the keep-alive starts the service, which shows the player's notice. */
@RunWith(RobolectricTestRunner.class)
public class TtsForegroundServiceTest {

    @Test
    public void keepAliveRunsTheServiceInTheForegroundWithThePlayersNotice() {
        Application app = RuntimeEnvironment.getApplication();
        final NotificationChannel channel = new NotificationChannel("tts", "朗读", NotificationManager.IMPORTANCE_LOW);
        final Notification notice = new Notification.Builder(app, "tts").setContentTitle("正在朗读").build();
        KeepAliveHelper helper = new KeepAliveHelper(app, new INotificationProvider() {
            @Override public int getNotificationId() { return 77; }
            @Override public Notification getNotification() { return notice; }
            @Override public NotificationChannel getChannel() { return channel; }
        });
        // Registers a binder for the service's component so that a bind to it gets a connection
        // under Robolectric instead of none.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, TtsForegroundService.class), new android.os.Binder());
        helper.keepAlive();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TtsForegroundService.class.getName(), started.getComponent().getClassName());

        // The service is built from the very intent the keep-alive sent, so whatever the intent
        // carries comes from the helper, not from the test.
        ServiceController<TtsForegroundService> service = Robolectric.buildService(TtsForegroundService.class, started).create();
        assertEquals(77, shadowOf(service.get()).getLastForegroundNotificationId());
        // assertSame needs the exact object the provider returned, not an equal one.
        assertSame(notice, shadowOf(service.get()).getLastForegroundNotification());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("tts"));

        helper.unKeepAlive();
        assertEquals(TtsForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // isForegroundStopped is read only after destroy, so the check covers whatever the service
        // does on being stopped and on being destroyed.
        service.destroy();
        assertEquals(true, shadowOf(service.get()).isForegroundStopped());
    }
}
