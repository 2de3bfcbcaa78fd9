/*
 * Checks YWImageLoader under Robolectric with native graphics, so bitmaps are really encoded and
 * decoded and pixel values can be compared. load turns the asynchronous callback into a result: a
 * Bitmap on success, or a string starting with "fail " on failure. StandIn.await holds the test
 * until one of them arrives. The tests cover a PNG file written to the cache dir and a missing
 * file, a book cover fetched from a StandIn server, and DispatchingProgressHelper reports for a
 * download whose total length is unknown.
 */
package com.ixlefen.component.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlefen.component.imageloader.dispatch.DispatchingProgressHelper;
import com.ixlefen.component.imageloader.strategy.OnBitmapListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** Images: a picture file is decoded into a bitmap; a missing one ends in the failure callback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YWImageLoaderTest {

    private static Object[] load(Context context, Object model) throws Exception {
        // A one-element array, because the anonymous listener can only write to an effectively
        // final variable. A null slot means no callback has come yet.
        final Object[] result = {null};
        YWImageLoader.loadBitmapAsync(context, model, new OnBitmapListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                result[0] = bitmap;
            }

            @Override
            public void onFail(String msg) {
                // The prefix lets the tests tell a failure apart from a Bitmap by type and text.
                result[0] = "fail " + msg;
            }
        });
        // Returns only after one of the callbacks has set the slot.
        StandIn.await(() -> result[0] != null);
        return result;
    }

    @Test
    public void pictureFileLoadsAndAMissingOneFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "cover.png");
        // A 12 by 8 bitmap filled red. PNG is lossless, so the decoded pixels stay exactly
        // Color.RED.
        Bitmap src = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Object loaded = load(context, file)[0];
        // The message prints the failure text if decoding did not give a Bitmap.
        assertTrue(String.valueOf(loaded), loaded instanceof Bitmap);
        assertEquals(12, ((Bitmap) loaded).getWidth());
        assertEquals(Color.RED, ((Bitmap) loaded).getPixel(3, 3));

        // No file exists at this path, so the loader must end in onFail rather than onSuccess.
        Object missing = load(context, new File(context.getCacheDir(), "none.png"))[0];
        assertNotNull(missing);
        assertTrue(String.valueOf(missing), String.valueOf(missing).startsWith("fail"));
    }

    @Test
    public void aBooksCoverComesFromTheServersAsTheSettingPointsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // try-with-resources closes the server when the test ends, whether it passes or fails.
        try (StandIn server = new StandIn()) {
            Object cover = load(context, com.qq.reader.common.utils.UniteCover.getCoverUrl(1001))[0];
            assertTrue(String.valueOf(cover), cover instanceof Bitmap);
            // The request recorded for the cover path must carry book id 1001 as cbid.
            assertTrue(server.request("/xxsy/book/cover").contains("cbid=1001"));
            // the data's plain cover
            assertEquals(0xFF6F8FAF, ((Bitmap) cover).getPixel(1, 1));
        }
    }

    @Test
    public void aPictureOfUnknownLengthStillReportsItsEnd() {
        List<String> seen = new ArrayList<>();
        // The listener is keyed by URL and records each report as "finished percent".
        DispatchingProgressHelper.Companion.registerListener("http://img/cover.jpg",
                (finished, percent, read, total) -> seen.add(finished + " " + percent));
        DispatchingProgressHelper helper = new DispatchingProgressHelper();
        // no Content-Length: the total is -1, and the end of the stream comes as -1 of -1
        helper.onProgress("http://img/cover.jpg", 512, -1);
        helper.onProgress("http://img/cover.jpg", 1024, -1);
        helper.onProgress("http://img/cover.jpg", -1, -1);
        // Runs anything posted to the main looper, so queued listener calls land before the
        // checks.
        ShadowLooper.idleMainLooper();
        // The final report must be finished at 100 percent, even though no total was ever known.
        assertEquals("true 100", seen.get(seen.size() - 1));
        for (String s : seen) {
            // Only the percent can hold a minus sign, so no report may carry a negative percent
            // such as one derived from -1.
            assertTrue(s, !s.contains("-"));
        }
    }
}
