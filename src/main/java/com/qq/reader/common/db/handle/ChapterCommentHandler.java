/*
 * Stores unsent chapter-comment reply drafts in a local SQLite table, one row per user, book,
 * chapter and reply target, with the text and a last-modified timestamp. A single lazily created
 * instance serves all callers, and its public methods are synchronized on it, so database access
 * through this class is serialized. Each operation opens a writable database from the shared
 * helper and closes the helper in its finally block, so the next call reopens it. Creating the
 * instance first trims the table to the newest drafts. Failures are logged and swallowed, so
 * callers get no exception, only a missing write or an empty result.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.qq.reader.common.db.BaseDBDataHandler;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.sns.reply.ChapterCommentDraft;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChapterCommentHandler extends BaseDBDataHandler {
    private static ChapterCommentHandler instance;
    /**
     * Only enforced when the instance is built, so more than this many drafts can accumulate while
     * the process runs.
     */
    private final int MAX_COUNT = 10;
    /**
     * Version 1 with an empty onUpgrade, so the schema built by onCreate is the only one this
     * helper knows.
     */
    private SDSQLiteOpenHelper dbHelper = new DataBaseHelper(Constant.chapterCommentDbPath, null, 1);

    private ChapterCommentHandler() { trimOldDrafts(); }

    /**
     * Synchronized on the class so concurrent first calls cannot build two instances and run the
     * trim twice.
     */
    public static synchronized ChapterCommentHandler getInstance() {
        if (instance == null){
            instance = new ChapterCommentHandler();
        }
        return instance;
    }

    public synchronized void insertOrUpdate(@NonNull String userId, @NonNull String bookId, @NonNull String chapterId, @NonNull String replyUserId, String content, @NonNull Date modifyDate){
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uin", userId);
            values.put("bid", bookId);
            values.put("chapterid", chapterId);
            values.put("replyid", replyUserId);
            values.put("draft", content);
            // Stored as fixed-width "yyyy-MM-dd HH:mm:ss" text, so sorting the column as a string
            // matches time order, which the trim relies on.
            values.put("last_modify", formatDate(modifyDate));

            String[] whereArgs = {userId, bookId, chapterId, replyUserId};
            String sel = "uin = ? AND bid = ? AND chapterid = ? AND replyid = ?";
            // Existence is checked with a query rather than a unique constraint, which the table
            // does not have.
            cursor = database.query("chaptercommentdraft", null, sel, whereArgs, null, null, null);
            // If several rows share the key, update rewrites all of them; otherwise a new row is
            // added, and content may be null.
            if (cursor != null && cursor.getCount() > 0) {
                database.update("chaptercommentdraft", values, sel, whereArgs);
            } else {
                database.insert("chaptercommentdraft", null, values);
            }
        } catch (Exception e) {
            Logger.e("DBHandler", "chaptercommentdraft insertOrUpdate with exception : " + e.getMessage());
        }finally {
            closeCursor(cursor);
            closeHelper(dbHelper);
        }
    }

    /**
     * Returns every draft for the chapter across all reply targets, or an empty list when there
     * are none or the query fails.
     */
    public synchronized List<ChapterCommentDraft> queryCurrentChapter(@NonNull String userId, @NonNull String bookId, @NonNull String chapterId){
        SQLiteDatabase sqliteDatabase = null;
        Cursor cursor = null;
        List<ChapterCommentDraft> chapterCommentDraftList = new ArrayList<>();
        try{
            sqliteDatabase = dbHelper.getWritableDatabase();
            String[] col = {"uin", "bid", "chapterid", "replyid", "draft", "last_modify"};
            String sel = "uin = ? AND bid = ? AND chapterid = ?";
            cursor = sqliteDatabase.query("chaptercommentdraft", col, sel, new String[]{userId, bookId, chapterId}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChapterCommentDraft chapterCommentDraft = new ChapterCommentDraft();
                    chapterCommentDraft.userId = cursor.getString(cursor.getColumnIndex("uin"));
                    chapterCommentDraft.bookId = cursor.getString(cursor.getColumnIndex("bid"));
                    chapterCommentDraft.chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
                    chapterCommentDraft.replyUserId = cursor.getString(cursor.getColumnIndex("replyid"));
                    chapterCommentDraft.replyContent = cursor.getString(cursor.getColumnIndex("draft"));
                    // draftTime is left null when the stored text cannot be parsed.
                    chapterCommentDraft.draftTime = parseDate(cursor.getString(cursor.getColumnIndex("last_modify")));
                    chapterCommentDraftList.add(chapterCommentDraft);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            Logger.e("DBHandler", "chaptercommentdraft queryCurrentChapter with exception : " + e.getMessage());
        }finally {
            closeCursor(cursor);
            closeHelper(dbHelper);
        }
        return chapterCommentDraftList;
    }

    /**
     * Deletes every row matching the four-part key; nothing happens if none match.
     */
    public synchronized void deleteDraft(@NonNull String userId, @NonNull String bookId, @NonNull String chapterId, @NonNull String replyUserId){
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();

            String sel = "uin = ? AND bid = ? AND chapterid = ? AND replyid = ?";
            database.delete("chaptercommentdraft", sel, new String[]{ userId, bookId, chapterId, replyUserId});
        } catch (Exception e) {
            Logger.e("DBHandler", "chaptercommentdraft delete with exception : " + e.getMessage());
        }finally {
            closeHelper(dbHelper);
        }
    }

    // Keeps only the MAX_COUNT most recently modified drafts.
    private synchronized void trimOldDrafts(){
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try{
            // Row ids are collected oldest first, so the leading entries are the ones to drop.
            List<Integer> indices = new ArrayList<>();
            database = dbHelper.getWritableDatabase();
            String col[] = {"_id"};
            cursor = database.query("chaptercommentdraft", col, null, null, null, null, "last_modify ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    indices.add(cursor.getInt(cursor.getColumnIndex("_id")));
                } while (cursor.moveToNext());
            }

            // Example: with 13 rows, 13 - 10 = 3 deletions remove indices 0 to 2, the three
            // oldest, leaving ten.
            if(indices.size() > MAX_COUNT ){
                // The deletes run in one transaction, so they are committed together or not at
                // all.
                database.beginTransaction();
                for (int i = 0; i < indices.size() - MAX_COUNT; ++i){
                    database.delete("chaptercommentdraft", "_id = ?", new String[]{ String.valueOf(indices.get(i)) });
                }
                database.setTransactionSuccessful();
            }
        }catch (Exception e){
            Logger.e("DBHandler", "chaptercommentdraft clearOld with exception : " + e.getMessage());
        }finally {
            // Runs in finally so any transaction begun above is ended, and without
            // setTransactionSuccessful the deletes are rolled back; errors from ending are
            // ignored.
            endTransactionQuietly(database);
            closeCursor(cursor);
            closeHelper(dbHelper);
        }
    }

    private String formatDate(Date date) {
        // A new formatter per call keeps SimpleDateFormat instances from being shared between
        // threads; the fixed pattern and locale match parseDate so values round-trip.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return f.format(date);
    }

    /**
     * Returns null instead of throwing when the text does not match the pattern.
     */
    private Date parseDate(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date d = null;
        try {
            d = f.parse(date);
        } catch (ParseException e) {
            Logger.e("DBHandler", e.getMessage());
        }
        return d;
    }

    /**
     * Skips null or already closed cursors and ignores errors from closing, so cleanup in finally
     * never throws.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        } catch (Exception e) {
        }
    }

    private void endTransactionQuietly(SQLiteDatabase database) {
        try {
            if (database != null)
                database.endTransaction();
        } catch (Exception e) {

        }
    }

    /**
     * Closing the helper after every call means no open database is kept between operations.
     */
    private void closeHelper(SDSQLiteOpenHelper dbHelper){
        try {
            if (dbHelper != null)
                dbHelper.close();
        }catch (Exception e){
        }
    }

    private class DataBaseHelper extends SDSQLiteOpenHelper {
        DataBaseHelper(String name, SQLiteDatabase.CursorFactory factory, int version){
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // The autoincrement _id gives trimOldDrafts a stable key for deleting single rows.
            String sql = "create table if not exists chaptercommentdraft (_id integer primary key autoincrement,"
                    + "uin text,bid text,chapterid text,replyid text,draft text,last_modify text);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        }
    }

}
