package com.qq.reader.common.receiver;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ixlefen.component.task.ordinal.LocalServer;
import com.qq.reader.common.conn.socket.PushService;
import com.qq.reader.cservice.cloud.CloudActionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sync message (type 1000) of the older socket push, broadcast to the manifest's QRPushReceiver, asks the cloud for the shelf list. */
@RunWith(RobolectricTestRunner.class)
public class QRPushReceiverTest {

    @Test
    public void aSyncMessageAsksTheCloudForTheShelfList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalServer server = new LocalServer()) {
            app.sendBroadcast(new Intent(PushService.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                    .putExtra(PushService.EXTRA_MESSAGE, "{\"msgType\":1000}"));
            LocalServer.await(() -> server.requests.stream().anyMatch(r -> r.contains("bookshelf/list")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("bookshelf/list")));
        } finally {
            CloudActionManager.getInstance(app).onAccountSwitch();
        }
    }
}
