/*
 * Checks that a sync message sent to the push service reaches QRPushReceiver, which must then
 * request the cloud shelf list. The test creates PushService and registers its binder for bind
 * calls. It binds through QRPush and idles the looper so the connection hands the binder back. It
 * then sends a message of type 1000 while a local server records requests, and waits for a request
 * to the shelf list path. Finally it unbinds and resets the cloud manager's account state so later
 * tests start clean.
 */
package com.qq.reader.common.receiver;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qq.reader.common.conn.socket.IPushService;
import com.qq.reader.common.conn.socket.PushService;
import com.qq.reader.common.conn.socket.QRPush;
import com.qq.reader.cservice.cloud.CloudActionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/**
 * A sync message (type 1000) given to the push service that QRPush binds reaches the manifest's
 * QRPushReceiver, which asks the cloud for the shelf list.
 */
@RunWith(RobolectricTestRunner.class)
public class QRPushReceiverTest {

    @Test
    public void aSyncMessageAsksTheCloudForTheShelfList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushService service = Robolectric.buildService(PushService.class).create().get();
        // Binding to PushService now returns this instance's binder instead of starting a real
        // service.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
                service.onBind(new Intent(app, PushService.class)));
        IPushService[] push = new IPushService[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                push[0] = (IPushService) binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        QRPush.bindPushService(app, connection);
        // Idling delivers onServiceConnected, which fills push[0].
        ShadowLooper.idleMainLooper();
        try (StandIn server = new StandIn()) {
            push[0].onPushMessage("{\"msgType\":1000}");
            // The cloud request happens asynchronously, so the test waits until a shelf list
            // request appears.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("bookshelf/list")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("bookshelf/list")));
        } finally {
            QRPush.unbindPushService(app, connection);
            // An account switch resets the cloud manager's state so later tests are not affected.
            CloudActionManager.getInstance(app).onAccountSwitch();
        }
    }
}
