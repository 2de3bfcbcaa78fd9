/*
 * Checks the app's mutual wake-up points through the statistics records they upload. The exported
 * service reports a wake-up 10 s after it is started, but only once the protocol is agreed. The
 * exported receiver starts the other app's service only when the SDK level is below Android 8, and
 * reports that start. Each test collects records by routing the statistics manager's uploader into
 * a list and filtering for stat 118.
 */
package com.qq.reader.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.stat.commstat.StatisticsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * The mutual wake-up with another app: the manifest's exported service reports, 10 s after another app
 * started it, that the app was woken (stat 118, action_type 2); the exported receiver starts the other app's
 * service below Android 8 and reports it (action_type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class AssistInvokeTest {

    /**
     * Holds every statistics record passed to the uploader, in the order they arrive.
     */
    private final List<JSONObject> uploaded = new ArrayList<>();

    @Before
    public void setUp() {
        // Flushing first sends records left by earlier tests to the old uploader, so they don't
        // reach this test's list.
        StatisticsManager.getInstance().flush();
        StatisticsManager.setUploader(uploaded::addAll);
    }

    @After
    public void tearDown() {
        // Clearing the uploader keeps later tests from writing into this instance's list.
        StatisticsManager.setUploader(null);
    }

    /**
     * Flushes pending records into the list, then keeps only the wake-up records (statId 118).
     */
    private List<JSONObject> wakeUpRecords() {
        StatisticsManager.getInstance().flush();
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject r : uploaded) {
            if (r.optInt("statId") == 118) {
                records.add(r);
            }
        }
        return records;
    }

    @Test
    public void serviceStartedByAnotherAppReportsTheWakeUpAfterTenSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), AssistInvokeService.class.getName()));
        ResolveInfo info = app.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA);
        assertNotNull("the manifest declares the service", info);
        ServiceInfo serviceInfo = info.serviceInfo;
        assertTrue("another app may start it", serviceInfo.exported);

        // Marks the protocol as agreed and sets a push token before the service is started.
        Config.setProtocolAgreed(true);
        PushConstant.pushInfo.token = "push-token";
        Robolectric.buildService(AssistInvokeService.class, intent).create().startCommand(0, 1);
        // At 9 s nothing has been reported yet. One more second reaches the 10 s delay, and then
        // exactly one record appears.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(wakeUpRecords().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<JSONObject> records = wakeUpRecords();
        assertEquals(1, records.size());
        JSONObject r = records.get(0);
        assertEquals("2", r.optString("action_type"));
        assertEquals(1, r.optInt("is_success"));
        assertEquals(Build.MODEL, r.optString("model"));
        // log_time is a local timestamp in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(r.optString("log_time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void serviceReportsNothingBeforeTheProtocolIsAgreed() {
        // The protocol is not agreed here. Even 11 s after create, which is past the 10 s delay,
        // no record appears.
        Config.setProtocolAgreed(false);
        Robolectric.buildService(AssistInvokeService.class).create();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(wakeUpRecords().isEmpty());
    }

    @Test
    public void receiverWakesTheOtherAppBelowAndroid8() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), AssistInvokeAppReceiver.class.getName()));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals("the manifest declares the receiver", 1, receivers.size());
        assertTrue(receivers.get(0).activityInfo.exported);

        // on this SDK (35) the start of another app's background service is not tried
        new AssistInvokeAppReceiver().onReceive(app, intent);
        assertNull(shadowOf(app).getNextStartedService());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 25 (Android 7.1) for this one call. The finally block restores the
        // real level so other tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            new AssistInvokeAppReceiver().onReceive(app, intent);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals("com.tencent.news", started.getComponent().getPackageName());
        assertEquals("com.tencent.news.push.AssistURIService", started.getComponent().getClassName());
        // The started intent names this app's package as its source.
        assertEquals(app.getPackageName(), started.getStringExtra("source"));
        List<JSONObject> records = wakeUpRecords();
        assertEquals(1, records.size());
        assertEquals("1", records.get(0).optString("action_type"));
        // In this record is_success is read as the string "2", unlike the integer 1 in the
        // service's wake-up record.
        assertEquals("2", records.get(0).optString("is_success"));
    }
}
