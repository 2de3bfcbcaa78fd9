package com.xx.reader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.read.ui.ReaderViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * The reader asks the read-aloud voice service which voices the chapter has (its listen hint tells of several roles):
 * the query carries the device id, as the app's other requests do, and reaches the servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceListQueryTest {

    @Test
    public void theChapterVoicesQueryCarriesTheDeviceId() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity main = StartTest.startLauncher();
            URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1002");
            ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ReaderViewModel book = new ViewModelProvider(reader).get(ReaderViewModel.class);
            StandIn.await(() -> Boolean.TRUE.equals(book.getBookLoaded().getValue()));

            String query = server.request("/audioTts/chapterTimbre");
            assertNotNull(query);
            int i = server.requests.indexOf(query);
            assertTrue(server.bodies.get(i), server.bodies.get(i).contains("\"bid\":\"1002\""));
            assertNotNull(server.headers.get(i).getFirst("ywd"));
        }
    }
}
