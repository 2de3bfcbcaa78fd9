package com.qq.reader.module.bookstore.qnative.activity;

import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.view.MonthAreaPopDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The month area takes the page's pop-up advertisement without failing. */
@RunWith(RobolectricTestRunner.class)
public class NativeMonthAreaActivityTest {

    @Test
    public void aPopUpAdvertisementKeepsTheScreen() throws Exception {
        NativeMonthAreaActivity screen = Robolectric.buildActivity(NativeMonthAreaActivity.class).get();
        Bundle ad = new Bundle();
        ad.putInt("function_type", 13);
        ad.putSerializable("KEY_EXTRA_INFO", new MonthAreaPopDialog.AdvInfo());
        // as the month area's user card hands over the page's popAd
        screen.doFunction(ad);
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
    }
}
