/*
 * Caches, per book, the voice list used for text-to-speech in a local SQLite table named
 * chapterpay, together with an expiry time in epoch milliseconds. A single process-wide handler
 * wraps an SQLiteOpenHelper. saveVoices upserts a book's row, getVoiceTypes and getBookLang read
 * the stored JSON back, and deleteExpired drops rows whose expiry has passed. Each of the four
 * operations opens the database itself and closes the helper in its finally block, so calls need
 * no set order and no connection stays open between them. Errors are printed and swallowed, so
 * readers fall back to an empty list or to the default language.
 */
package com.qq.reader.wxtts.sdk.voice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.qq.reader.wxtts.sdk.BookLangType;
import com.qq.reader.wxtts.sdk.YWVoiceType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YWVoiceDbHandler {

    /**
     * Created lazily by getInstance. dbHelper is also static and is assigned only in the
     * constructor, which therefore runs once.
     */
    private static YWVoiceDbHandler instance;
    private static SDDatabaseHelper dbHelper;

    private YWVoiceDbHandler(Context context) {
        // The application context is used so the helper does not keep a reference to the caller's
        // Activity or Service. The data lives in the file txc_voice.db at schema version 1.
        dbHelper = new SDDatabaseHelper(context.getApplicationContext(), "txc_voice.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls build only one handler. The context passed on
     * later calls is ignored.
     */
    public static synchronized YWVoiceDbHandler getInstance(Context context) {
        if (instance == null) {
            instance = new YWVoiceDbHandler(context);
        }
        return instance;
    }

    public void deleteExpired() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // expired_time is compared with the current epoch milliseconds, so a row saved with
            // expiredTime 1000 is removed by any call made after that instant. A row whose
            // expired_time is NULL never satisfies the less-than test and stays.
            int ret = db.delete(
                    "chapterpay",
                    "expired_time< ?",
                    new String[]{String.valueOf(System.currentTimeMillis())}
            );
            Log.i("WXTTS", "delete voice count " + ret);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * 根据本地缓存相关信息匹配该书是什么语言
     * @param bookId 书Id
     * @return 语言编号
     */
    public int getBookLang(String bookId){
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "chapterpay",
                    new String[]{"voices", "expired_time"},
                    "bookid= ?",
                    new String[]{bookId},
                    null,
                    null,
                    null);
            // Only the first matching row is read. If the stored text is a JSON object, its lang
            // field is returned. A JSON array, a missing row or a parse error all end in
            // defaultLangType.
            if (cursor.moveToFirst()) {
                String voices = cursor.getString(0);
                Object obj = new JSONTokener(voices).nextValue();
                if (obj instanceof JSONObject){
                    JSONObject object = (JSONObject) obj;
                    return object.optInt("lang", BookLangType.defaultLangType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return BookLangType.defaultLangType;
    }

    public List<YWVoiceType> getVoiceTypes(String bookId) {
        List<YWVoiceType> voices = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "chapterpay",
                    new String[]{"voices", "expired_time"},
                    "bookid= ?",
                    new String[]{bookId},
                    null,
                    null,
                    null);
            // The voices column may hold a bare JSON array of voice entries, or an object whose
            // voiceTypeList field carries that array. The object case is turned back into array
            // text so that one parse below handles both forms.
            if (cursor.moveToFirst()) {
                String voiceTypeList = cursor.getString(0);
                // Every voice returned from this row gets this same row-level expiry.
                long expired_time = cursor.getLong(1);
                Object obj = new JSONTokener(voiceTypeList).nextValue();
                if (obj instanceof JSONObject){
                    JSONObject object = (JSONObject) obj;
                    // optJSONArray gives null when the object has no voiceTypeList, so toString
                    // throws and the catch returns the list empty.
                    voiceTypeList = object.optJSONArray("voiceTypeList").toString();
                }
                JSONArray jsonArray = new JSONArray(voiceTypeList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not an object yields null here. The exception this causes
                    // ends the loop, and the voices added so far are still returned.
                    JSONObject item = jsonArray.optJSONObject(i);
                    YWVoiceType voiceType = new YWVoiceType();
                    voiceType.name = item.optString("name");
                    voiceType.type = item.optInt("type");
                    voiceType.expireTime = expired_time;
                    voices.add(voiceType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return voices;
    }

    public void saveVoices(String bookId, String voices, long expiredTime) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("bookid", bookId);
            cv.put("voices", voices);
            cv.put("expired_time", expiredTime);
            // Update every row with this bookid first, and insert only when no row matched, so a
            // book already stored is overwritten rather than added again.
            int rows = db.update("chapterpay", cv, "bookid= ?", new String[]{bookId});
            if (rows == 0) {
                db.insert("chapterpay", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dbHelper.close();
        }
    }

    /**
     * Creates the chapterpay table on first open. bookid and voices are required, expired_time may
     * be empty, and _id autoincrements.
     */
    private class SDDatabaseHelper extends SQLiteOpenHelper {

        public SDDatabaseHelper(@Nullable Context context, @Nullable String name,
                                @Nullable SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        private void createTables(SQLiteDatabase db) {
            db.execSQL("create table if not exists "
                    + "chapterpay"
                    + " ("
                    + "_id" + " integer primary key autoincrement,"
                    + "bookid text not null,"
                    + "voices text not null,"
                    + "expired_time" + " long "
                    + ");"
            );
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
