/*
 * Loads two voices under key "31" into the shared XxTtsPlayManager singleton, opens
 * SpeakerSettingActivity and checks its list. There should be two items, the first marked "✓ " as
 * the voice in use and the second unmarked. A click on the second item should finish the screen
 * with RESULT_OK. The finally block sets the singleton's voices back to null so they do not carry
 * into other tests.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ixlefen.ting.tts.voice.VoiceType;
import com.xx.reader.R;
import com.xx.reader.ttsplay.XxTtsPlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

/** The voice settings list the read-aloud session's voices, the one in use checked; a tap picks one and returns. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingActivityTest {

    @Test
    public void listsTheVoicesAndPicksOne() {
        XxTtsPlayManager.INSTANCE.updateVoices("31", Arrays.asList(
                new VoiceType(101, "知性女声", "", 200, 0), new VoiceType(102, "磁性男声", "", 200, 0)));
        try {
            SpeakerSettingActivity screen = Robolectric.buildActivity(SpeakerSettingActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.lv_speakers);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("✓ 知性女声", list.getAdapter().getItem(0));
            assertEquals("磁性男声", list.getAdapter().getItem(1));
            // A new row from the adapter is passed in because performItemClick takes the clicked
            // view along with position 1 and id 1.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        } finally {
            XxTtsPlayManager.INSTANCE.updateVoices(null, null);
        }
    }
}
