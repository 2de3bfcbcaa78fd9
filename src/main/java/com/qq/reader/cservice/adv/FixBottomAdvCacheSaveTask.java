/*
 * Writes one book's bottom-ad flag straight to the table on a database task thread, through the
 * helper's static database helper. The helper's map and lock are not used.
 */
package com.qq.reader.cservice.adv;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ixlefen.component.task.ordinal.ReaderDBTask;

class FixBottomAdvCacheSaveTask extends ReaderDBTask {

    final FixBottomAdvCacheHelper helper;
    final String bookId;
    final FixBottomAdvCacheData bottomAdvCacheData;

    FixBottomAdvCacheSaveTask(FixBottomAdvCacheHelper helper, String bookId,
                              FixBottomAdvCacheData bottomAdvCacheData) {
        super();
        this.helper = helper;
        this.bookId = bookId;
        this.bottomAdvCacheData = bottomAdvCacheData;
    }

    @Override
    public void run() {
        super.run();
        try {
            SQLiteDatabase db = FixBottomAdvCacheHelper.databaseHelper.getWritableDatabase();
            // Every row for the book is deleted first and then one is inserted, which leaves
            // exactly one row; quotes are doubled as in the helper.
            db.delete("bottom_adv_cache", "online_id= '"
                    + bookId.replace("'", "''") + "'", null);

            ContentValues values = new ContentValues();
            values.put("online_id", bookId);
            values.put("has_bottom_adv", bottomAdvCacheData.getHasBottomAdv());
            db.replace("bottom_adv_cache", null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed after each run, so the next database call reopens it.
            if (FixBottomAdvCacheHelper.databaseHelper != null) {
                FixBottomAdvCacheHelper.databaseHelper.close();
            }
        }
    }
}
