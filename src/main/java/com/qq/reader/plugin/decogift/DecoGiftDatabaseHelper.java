/*
 * Creates the SQLite table for decoration gift records when the database is first created, and
 * logs instead of throwing if the create statement fails.
 */
package com.qq.reader.plugin.decogift;

import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;

public class DecoGiftDatabaseHelper extends SDSQLiteOpenHelper {
    private String logTag;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected DecoGiftDatabaseHelper() {
        super(null, null, 0);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // The table name is the literal text shown, and "if not exists" makes a repeated create a
        // no-op.
        sb.append("create table if not exists " + "decoration_table_name");
        sb.append(" (_id integer primary key autoincrement,");
        sb.append("deco_id text not null,");
        sb.append("type text not null,");
        sb.append("name text not null,");
        sb.append("desc text not null,");
        sb.append("content_url_path text not null,");
        sb.append("thumb_url_path text not null,");
        sb.append("sex text not null,");
        // Every column except the autoincrement _id is declared text not null, so an insert must
        // supply all eight of them.
        sb.append("in_use text not null);");
        // A failing execSQL is caught here, so onCreate returns normally even when no table was
        // made.
        try {
            db.execSQL(sb.toString());
        } catch (Exception e) {
            StringBuilder reason = new StringBuilder();
            reason.append("create table error: ");
            reason.append(e.getMessage());
            Logger.e(logTag, reason.toString());
        }
    }
}
