/*
 * Reads and writes drafts in the draft table through the helper's shared database. Each method
 * opens the database, does its work and closes it in a finally block, catching and printing any
 * exception, so callers get false or null instead of a throw. insertDraft replaces any draft with
 * the same cbid, deleteOldest trims past the tenth-newest row, and getDraft rebuilds a
 * BookCommentDraft from a row.
 */
package com.xx.reader.bookcomment.post.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.reader.zebra.utils.GSONUtil;

import java.util.ArrayList;
import java.util.List;

public class BookCommentDraftDaoImpl implements IBookCommentDraftDao {

    private static BookCommentDraftDaoImpl sInstance;
    private BookCommentDraftDBHelper dbHelper = BookCommentDraftDBHelper.getInstance();

    private BookCommentDraftDaoImpl() {

    }

    /**
     * Created on first call and reused afterwards.
     */
    public static BookCommentDraftDaoImpl getInstance() {
        if (sInstance == null) {
            sInstance = new BookCommentDraftDaoImpl();
        }
        return sInstance;
    }

    public boolean insertDraft(BookCommentDraft draft) {
        if (draft == null) {
            return false;
        }

        SQLiteDatabase db = null;
        long id = 0;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(BookCommentDBTable.CBID, draft.getCbid());
            contentValues.put(BookCommentDBTable.TITLE, draft.getTitle());
            contentValues.put(BookCommentDBTable.CONTENT, draft.getContent());
            contentValues.put(BookCommentDBTable.CREATE_TIME, draft.getCreateTime());
            // The ImageItem list is stored as one JSON string; getDraft parses it back with
            // fromJsonList.
            contentValues.put(BookCommentDBTable.IMAGE_LIST, GSONUtil.listToJson(draft.getImageList()));
            contentValues.put(BookCommentDBTable.APP_VERSION, draft.getAppVersion());
            // CONFLICT_REPLACE matches the table's UNIQUE(cbid) clause, so a save for an existing
            // book overwrites its draft. The call returns -1 on failure and row ids start at 1, so
            // id stays at or below 0 on any error and the method returns false.
            id = db.insertWithOnConflict(BookCommentDBTable.TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return id > 0;
    }

    public boolean deleteByCbid(String cbid) {
        // A null cbid returns false without opening the database.
        if (cbid == null) {
            return false;
        }

        int id = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // delete returns the number of rows removed; with the unique cbid this is 0 or 1.
            id += db.delete(BookCommentDBTable.TABLE_NAME, BookCommentDBTable.CBID + " = ?",
                    new String[] {cbid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return id > 0;
    }

    public boolean deleteOldest() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean result = false;
        try {
            db = dbHelper.getReadableDatabase();
            // skip the ten newest drafts and take the next one
            cursor = db.query(BookCommentDBTable.TABLE_NAME, null, null, null, null, null, "create_time DESC", "10,1");
            while (cursor.moveToNext()) {
                String cbid = cursor.getString(cursor.getColumnIndex(BookCommentDBTable.CBID));
                Logger.i("BookCommentDraftDaoImpl", "deleted cbid = " + cbid);
                // Deletion goes through deleteByCbid, which opens its own database handle.
                result = deleteByCbid(cbid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public BookCommentDraft getDraft(String cbid) {
        // Matching is by cbid alone, and the unique column means at most one row comes back.
        String[] params = new String[]{cbid};

        List<BookCommentDraft> drafts = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(BookCommentDBTable.TABLE_NAME, null,
                    BookCommentDBTable.CBID + " = ? ",
                    params, null, null, null);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(BookCommentDBTable._ID));
                long createTime = cursor.getLong(cursor.getColumnIndex(BookCommentDBTable.CREATE_TIME));
                String content = cursor.getString(cursor.getColumnIndex(BookCommentDBTable.CONTENT));
                String title = cursor.getString(cursor.getColumnIndex(BookCommentDBTable.TITLE));
                String imageListString = cursor.getString(cursor.getColumnIndex(BookCommentDBTable.IMAGE_LIST));
                BookCommentDraft item = new BookCommentDraft();
                // cbid is taken from the argument, not the row, and appVersion is not read back.
                item.setCbid(cbid);
                item.setId(id);
                item.setContent(content);
                item.setTitle(title);
                item.setCreateTime(createTime);
                item.setImageList(GSONUtil.fromJsonList(imageListString, ImageItem.class));
                drafts.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }

        // Returns null both when no draft exists and when the read threw.
        if (drafts.size() > 0) {
            return drafts.get(0);
        } else {
            return null;
        }
    }
}
