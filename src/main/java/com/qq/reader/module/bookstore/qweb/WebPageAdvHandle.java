/*
 * Holds the state used to show a web-page ad image: the target image view, a context, a message
 * handler, and an ad record whose imageKey names a cached image file. A nested SQLite helper sends
 * table creation to createTable and upgrades to upgradeTable, both through its ownerHandle.
 */
package com.qq.reader.module.bookstore.qweb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.ImageView;

import com.xx.reader.base.db.SDSQLiteOpenHelper;

public class WebPageAdvHandle {
    public ImageView imageView;
    Context context;
    private String cachedImagePath = "";
    Handler handler;
    WebPageAdv webPageAdv;
    private String cacheDir;

    public class WebPageAdv {
        public String imageKey;
    }

    /**
     * The path is built only on the first call and cached, so later calls return it whatever imgid
     * they pass. With cacheDir "/c/" and id "42", the path is "/c/42_img.p".
     */
    public String buildImagePath(String imgid) {
        if (cachedImagePath.length() == 0)
            cachedImagePath = cacheDir + imgid + "_img" + ".p";
        return cachedImagePath;
    }

    private class SDDatabaseHelper extends SDSQLiteOpenHelper {

        protected SDDatabaseHelper() {
            super(null, null, 0);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            ownerHandle.createTable(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            ownerHandle.upgradeTable(db, oldVersion);
        }

        WebPageAdvHandle ownerHandle;

    }

    public void createTable(SQLiteDatabase db) {
        // "if not exists" makes running this again on an existing database do nothing.
        db.execSQL("create table if not exists webpageadv " + "(_id integer primary key autoincrement,"
                + "dbid text," + "dblinkurl text," + "dbimageurl text" + ");");
    }

    private void upgradeTable(SQLiteDatabase db, int oldVersion) {
    }
}
