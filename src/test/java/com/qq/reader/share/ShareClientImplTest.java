package com.qq.reader.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.qq.reader.share.dft.DefaultShareRequestForImage;
import com.qq.reader.share.request.ShareClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A share whose data came later and whose share step then fails tells the user and its listener of the failure; an image
 * shared on "more" reaches the system share sheet through the app's file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareClientImplTest {

    @Test
    public void aShareThatFailsAfterItsDataCameIsReportedAsAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ShareRequestAction.DataLoadListener> waiting = new ArrayList<>();
        // loadData keeps the listener and returns false, so the test decides when the data
        // arrives. prepare throws to make the share step after it fail.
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
        // The data arrives only now, after share() has returned.
        waiting.get(0).onDataLoaded(action);
        // Runs posted main-thread work, such as the toast and the listener callback.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The listener is told once, with 100006.
        assertEquals("[100006]", finished.toString());
        assertEquals("出错了，请稍后重试", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.xx.reader.R.id.toast_msg)).getText().toString());
    }

    @Test
    public void anImageSharedOnMoreGoesToTheShareSheetThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The image is placed in the share cache directory. Its three bytes exist only so the file
        // is there.
        File image = new File(ShareClientUtil.getShareCacheDir(activity), "poster.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        DefaultShareRequestForImage request = new DefaultShareRequestForImage(activity);
        request.setImageUrl(image.getPath());
        request.setDisplayMode(5);
        new ShareClientImpl().share(activity, request, null);
        // The started activity is a chooser; the actual send intent rides in its EXTRA_INTENT
        // extra.
        Intent send = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The stream is a content URI whose authority is the app's file provider.
        assertEquals("com.xx.reader.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
