/*
 * Opens SQLite through an empty create and upgrade step and a downgrade handler that only logs the
 * old and new versions. Because of this override, a version lower than the stored one is logged
 * instead of raising SQLiteOpenHelper's default downgrade error.
 */
package com.xx.reader.virtualcharacter.ui.transfer;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 处理数据库版本变化相关逻辑
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    protected DatabaseHelper() {
        super(null, null, 0, (SQLiteDatabase.OpenParams) null);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DatabaseHelper", "onDowngrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
    }

}
