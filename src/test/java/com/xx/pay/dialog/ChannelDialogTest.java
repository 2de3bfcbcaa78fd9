/*
 * Shows the channel picker with two channels, then sets a single channel while it is still
 * showing. It checks that the list shrinks to that one row, whose label for channel 4 is QQ钱包.
 */
package com.xx.pay.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xx.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

/** The pay channel picker lists one row per channel; channels set again while it shows replace its rows. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDialogTest {

    @Test
    public void channelsSetAgainReplaceTheShownRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelDialog dialog = new ChannelDialog(activity, payChannel -> { });
        dialog.setChannels(Arrays.asList(1, 2));
        dialog.show();
        // Idling the main looper lets the RecyclerView lay out its rows before they are counted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.channel_list);
        assertEquals(2, list.getChildCount());

        dialog.setChannels(Arrays.asList(4));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // One child rather than three shows that the new list replaces the old rows instead of
        // being appended to them.
        assertEquals(1, list.getChildCount());
        assertEquals("QQ钱包", ((TextView) list.getChildAt(0).findViewById(R.id.channel_text)).getText().toString());
    }
}
