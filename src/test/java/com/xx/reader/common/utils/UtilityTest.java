package com.xx.reader.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Relative times: the day count to a time in the month before is counted in days, not months. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void lastDayOfPreviousMonthCountsBackInDays() {
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        // on the 1st this is yesterday (-1), which the relative time shows as 昨天
        assertEquals(-today, Utility.getDayDiff(c.getTimeInMillis()));
    }
}
