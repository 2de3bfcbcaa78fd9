package com.qq.reader.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A share whose data came later and whose share step then fails tells the user and its listener of the failure. */
@RunWith(RobolectricTestRunner.class)
public class ShareClientImplTest {

    @Test
    public void aShareThatFailsAfterItsDataCameIsReportedAsAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ShareRequestAction.DataLoadListener> waiting = new ArrayList<>();
        ShareRequestAction action = new ShareRequestAction(activity) {
            @Override
            public boolean loadData(Activity a, DataLoadListener listener) {
                waiting.add(listener);
                return false;
            }

            @Override
            public void prepare() {
                throw new IllegalStateException("share failed");
            }
        };
        List<Integer> finished = new ArrayList<>();
        new ShareClientImpl().share(activity, action, finished::add);
        waiting.get(0).onDataLoaded(action);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[100006]", finished.toString());
        assertEquals("出错了，请稍后重试", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.xx.reader.R.id.toast_msg)).getText().toString());
    }
}
