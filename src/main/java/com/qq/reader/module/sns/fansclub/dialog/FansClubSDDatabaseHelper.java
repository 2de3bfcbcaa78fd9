/*
 * Open helper for the fans-club milestone database; it creates fans_club_table, which holds a book
 * id, a level and a day count in each row.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.base.db.SDSQLiteOpenHelper;

public class FansClubSDDatabaseHelper extends SDSQLiteOpenHelper {

    private final String tag = "FansClub";

    public FansClubSDDatabaseHelper(String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(name, factory, version);
    }

    private void createTables(SQLiteDatabase db) {
        // Column defaults of 0 apply to any field left out of an insert.
        String sql = "create table if not exists fans_club_table (_id integer primary key autoincrement,bid long default 0,level integer default 0,date integer default 0);";
        db.execSQL(sql);
        // The unique index on bid backs the one-row-per-book rule that the milestone queries rely
        // on.
        String unique = "create unique index if not exists idx on fans_club_table (bid);";
        db.execSQL(unique);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation errors are logged and swallowed rather than rethrown.
        try {
            createTables(db);
        } catch (Exception e) {
            Logger.e(tag, "createTable : " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        clearOldTables(db, oldVersion);
    }

    private void clearOldTables(SQLiteDatabase db, int oldVersion) {

    }

}
