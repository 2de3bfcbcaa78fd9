/*
 * Inserts world-news rows directly into the table through the writable database of the
 * WorldNewsDBHelper singleton, then reads them back ordered by id. A second row with an existing
 * unique_id is expected to take the place of the first.
 */
package com.xx.reader.worldnews;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The world-news store: one row per news id, a repeated id replaces the older row. */
@RunWith(RobolectricTestRunner.class)
public class WorldNewsDBHelperTest {

    private static ContentValues news(String id, String content) {
        ContentValues v = new ContentValues();
        v.put("unique_id", id);
        v.put("content", content);
        v.put("type", 2);
        v.put("create_time", 1700000000000L);
        return v;
    }

    @Test
    public void newsRowsAreStoredAndARepeatedIdReplacesTheOld() {
        SQLiteDatabase db = WorldNewsDBHelper.getInstance().getWritableDatabase();
        // Empties the table first so the count below depends only on these three inserts.
        db.delete("world_news", null, null);
        db.insert("world_news", null, news("n1", "gift sent"));
        db.insert("world_news", null, news("n2", "book finished"));
        db.insert("world_news", null, news("n1", "gift sent again"));
        try (Cursor c = db.query("world_news", new String[]{"unique_id", "content", "type"}, null, null, null, null, "unique_id")) {
            // Three inserts with two distinct ids, n1 and n2, leave two rows.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("n1", c.getString(0));
            assertEquals("gift sent again", c.getString(1));
            // The type comes from news(), which sets it to 2 for every row.
            assertEquals(2, c.getInt(2));
        }
    }
}
