package com.qq.reader.module.sns.fansclub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** A fans club sub-page opener (the gift list) starts the club screen of the book with its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class NativeBookstoreFansClubActivityTest {

    @Test
    public void aSubPageOpenerStartsTheClubOfTheBookWithItsTabs() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(JumpActivityUtil.goFansGiftList(from, "770002", 1, null));
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(770002L, intent.getLongExtra("URL_BUILD_PERE_BOOK_ID", 0));
            NativeBookstoreFansClubActivity club =
                    Robolectric.buildActivity(NativeBookstoreFansClubActivity.class, intent).setup().get();

            assertFalse(club.isFinishing());
            assertEquals(3, ((ViewPager) club.findViewById(R.id.common_tab_viewpager)).getAdapter().getCount());
        }
    }
}
