/*
 * Saves three red dots through RedDotDatabaseHelper, then ends two of them by writing a past etime
 * straight into the reddot table at Constant.redDotDbPath. It checks that queryAll returns only
 * the dot still running, and that the expired rows are gone from the table itself. The direct
 * write has to come after saveDots and before queryAll, because the read is the step that removes
 * expired rows.
 */
package com.qq.reader.common.reddot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xx.reader.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The stored red dots: reading the table hands back the live ones and removes the expired ones. */
@RunWith(RobolectricTestRunner.class)
public class RedDotDatabaseHelperTest {

    @Test
    public void readingTheTableDeletesEveryExpiredDot() {
        RedDotDatabaseHelper helper = new RedDotDatabaseHelper();
        // The end time is one hour ahead (3600 * 1000 ms), so all three dots are live when saved.
        long later = System.currentTimeMillis() + 3600 * 1000;
        assertTrue(helper.saveDots(Arrays.asList(new RedDot("a", 0, later, 0, 0, ""),
                new RedDot("b", 0, later, 0, 0, ""), new RedDot("c", 0, later, 0, 0, ""))));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Constant.redDotDbPath, null, 0)) {
            ContentValues ended = new ContentValues();
            ended.put("etime", System.currentTimeMillis() - 1000);
            db.update("reddot", ended, "id in (?, ?)", new String[]{"a", "b"});
        }

        List<RedDot> live = helper.queryAll();
        assertEquals(1, live.size());
        assertEquals("c", live.get(0).getId());
        // Counting raw rows rather than queryAll's list shows that the expired rows were deleted,
        // not just filtered out.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Constant.redDotDbPath, null, 0);
             Cursor rows = db.query("reddot", new String[]{"id"}, null, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }
}
