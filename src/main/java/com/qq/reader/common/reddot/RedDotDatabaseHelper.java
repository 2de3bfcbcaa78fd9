/*
 * Stores red dot records in one SQLite table, reddot, at Constant.redDotDbPath, schema version 1,
 * with an id text column and integer time, clicked and type columns plus an extra text column.
 * Saves work as upserts keyed on id: an update is tried first, and an insert follows when no row
 * changed. Expired dots are never written. Reads turn rows into RedDot objects and delete expired
 * rows in the same pass. Each public call opens the database and closes it before returning.
 */
package com.qq.reader.common.reddot;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;

import java.util.ArrayList;
import java.util.List;

public class RedDotDatabaseHelper extends SDSQLiteOpenHelper {

    private final static String tag = "RedDotDatabaseHelper";

    public RedDotDatabaseHelper() {
        super(Constant.redDotDbPath, null, 1);
    }

    private final String idColumn = "id";
    private final String btimeColumn = "btime";
    private final String etimeColumn = "etime";
    private final String clickedColumn = "clicked";
    private final String typeColumn = "type";
    private final String extraColumn = "extra";

    private final String tableName = "reddot";

    /**
     * The id column has no unique constraint, so saveDots keeps one row per id by updating before
     * inserting.
     */
    private final String createTableSql = "create table if not exists " + tableName
            + " ( " + idColumn + " text ," + btimeColumn + " integer ," + etimeColumn +
            " integer ," + clickedColumn + " integer ," + typeColumn + " integer ,"
            + extraColumn + " text)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Wraps the dot in a one-element list, so the result is true only when it was stored and not
     * expired.
     */
    public boolean saveDot(RedDot dot) {
        List<RedDot> list = new ArrayList<>();
        list.add(dot);
        return saveDots(list);
    }

    /**
     * Returns true only when every dot in the list was written. Expired dots are skipped and not
     * counted, so with three dots of which one is expired, two rows are written and the result is
     * false. There is no transaction, so rows written before an exception stay even though false
     * is returned.
     */
    public boolean saveDots(List<RedDot> list) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = getWritableDatabase();
            for (RedDot dot : list) {
                if (dot.isExpired()) continue;
                ContentValues cv = new ContentValues();
                cv.put(idColumn, dot.getId());
                cv.put(btimeColumn, dot.getBeginTime());
                cv.put(etimeColumn, dot.getEndTime());
                cv.put(clickedColumn, dot.getClicked());
                cv.put(typeColumn, dot.getType());
                cv.put(extraColumn, dot.getExtra());
                // Updates all rows with this id; if none exist, resUpdate is 0 and an insert is
                // tried instead.
                int resUpdate = db.update(tableName, cv, idColumn + " = ?",
                        new String[]{dot.getId()});
                if (resUpdate == 0) {
                    long resInsert = db.insert(tableName, null, cv);
                    // An insert failure returns -1, so that dot is left out of the count.
                    if (resInsert <= 0) {
                        continue;
                    }
                }
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count == list.size();

    }

    public List<RedDot> queryAll() {
        return queryByIds(null);
    }

    /**
     * Builds one placeholder per id and binds the ids separately. For example, ids a and b give
     * "id in (?,?)".
     */
    private void deleteByIds(SQLiteDatabase db, StringBuilder sb, String[] ids) {
        for (String id : ids) {
            sb.append("?").append(",");
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        db.delete(tableName, idColumn + " in (" + sb.toString() + ")", ids);
    }

    /**
     * A null or empty list selects every row. Otherwise the ids are joined with commas and bound
     * as one argument to in (?), so a row matches when its id equals the joined string; for the
     * single id a, the argument is just a. Returns null on any exception.
     */
    public List<RedDot> queryByIds(List<String> ids) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String[] args = null;
        String selection = null;
        StringBuilder sb = new StringBuilder();
        try {
            if (ids != null && ids.size() > 0) {
                for (String id : ids) {
                    sb.append(id).append(",");
                }
                if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                args = new String[1];
                args[0] = sb.toString();
                selection = idColumn + " in (?)";
            }
            // A writable database is opened because expired rows are deleted in the same call.
            db = getWritableDatabase();

            cursor = db.query(tableName, new String[]{idColumn, btimeColumn, etimeColumn,
                    clickedColumn, typeColumn, extraColumn}, selection, args, null, null, null);
            List<RedDot> dots = new ArrayList<>();
            List<String> expireIds = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order above: id, btime, etime, clicked,
                // type, extra.
                RedDot temp = new RedDot(cursor.getString(0), cursor.getLong(1),
                        cursor.getLong(2), cursor.getInt(3),cursor.getInt(4),
                        cursor.getString(5));
                // Expired rows are left out of the result and collected for deletion; type 1 and
                // zero end times never expire.
                if (temp.isExpired()) {
                    expireIds.add(temp.getId());
                } else {
                    dots.add(temp);
                }
            }
            // The builder is emptied so deleteByIds starts from an empty placeholder list.
            sb.delete(0, sb.length());
            deleteByIds(db, sb, expireIds.toArray(new String[expireIds.size()]));
            return dots;
        } catch (Exception e) {
            Logger.e(tag, e.getLocalizedMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null) {
                db.close();
            }
        }

        return null;
    }

}
