/*
 * Stores broadcast entries in the SQLite table "world_news" and reads them back as
 * WorldNewsCloudEntity objects. Each method opens a database from the shared helper, does one
 * statement or loop, and closes the database in finally, so no connection outlives a call. Every
 * failure is caught and printed, and the method then returns 0, null or an empty list. Reads share
 * readEntity to turn a cursor row into an entity. The 48-hour window is applied three ways: count
 * deletes older rows, queryByKey and queryByType skip them, and getFirst supplies the newest
 * create_time that the model polls from.
 */
package com.xx.reader.worldnews;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WorldNewsDaoImpl implements IWorldNewsDao<WorldNewsCloudEntity> {

    /**
     * 2 days × 24 h × 60 min × 60 s × 1000 ms = 172,800,000 ms. This is the 48-hour window used by
     * count, queryByKey and queryByType.
     */
    private static final long TWO_DAYS_IN_MILLIS = 172800000L;

    private WorldNewsDBHelper dbHelper;

    private static WorldNewsDaoImpl instance;

    private WorldNewsDaoImpl() {
        dbHelper = WorldNewsDBHelper.getInstance();
    }

    /**
     * Lazily creates the one instance on first call, and the constructor then takes the helper
     * singleton.
     */
    public static WorldNewsDaoImpl getInstance() {
        if (instance == null) {
            instance = new WorldNewsDaoImpl();
        }
        return instance;
    }

    @Override
    public int countByUniqueId(String uniqueId) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put("has_shown", "1");
            db = dbHelper.getWritableDatabase();
            result = db.update("world_news", values, "unique_id = ?", new String[]{uniqueId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    @Override
    public int count() {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            long time = System.currentTimeMillis() - TWO_DAYS_IN_MILLIS;
            result = db.delete("world_news", "create_time < ?", new String[]{String.valueOf(time)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    @Override
    public long insertAll(List<WorldNewsCloudEntity> worldNewsCloudEntities) {
        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            for (WorldNewsCloudEntity entity : worldNewsCloudEntities) {
                if (entity == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("unique_id", entity.getId());
                values.put("create_time", entity.getCreateTime());
                values.put("content", entity.getContent());
                values.put("background", entity.getBackground());
                String hasShown = entity.getHasShown();
                // A missing or empty flag is stored as "0" so the new row is picked up by
                // queryByType. The flag is also set on the caller's entity object.
                if (TextUtils.isEmpty(hasShown)) {
                    entity.setHasShown("0");
                }
                values.put("has_shown", entity.getHasShown());
                values.put("type", entity.getType());
                WorldNewsCloudEntity.Book book = entity.getBook();
                // Book, user and gift columns are written only when that part is present.
                // Otherwise they are left out of the insert.
                if (book != null) {
                    values.put("book_cbid", book.cbid);
                    values.put("book_name", book.name);
                    values.put("book_author", book.author);
                }
                WorldNewsCloudEntity.User user = entity.getUser();
                if (user != null) {
                    values.put("user_uuid", user.uuid);
                    values.put("user_name", user.name);
                    values.put("user_img", user.img);
                }
                WorldNewsCloudEntity.Gift gift = entity.getGift();
                if (gift != null) {
                    values.put("gift_name", gift.name);
                    values.put("gift_points", gift.points);
                    values.put("gift_img", gift.img);
                    values.put("gift_dynamicImg", gift.dynamicImg);
                }
                // When the table's constraints report a conflict, the existing row is replaced and
                // not rejected. A row id above 0 counts as a successful write.
                long row = db.insertWithOnConflict("world_news", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (row > 0) {
                    result++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    @Override
    public WorldNewsCloudEntity getFirst() {
        List<WorldNewsCloudEntity> testEntity = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("world_news", null, null, null, null, null, "create_time DESC", String.valueOf(1));
            while (cursor.moveToNext()) {
                testEntity.add(readEntity(cursor));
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
        return testEntity.size() > 0 ? testEntity.get(0) : null;
    }

    /**
     * The cursor must already be on a row. Book, User and Gift objects are always created, even
     * when their columns were never written. gift_points is read as a long and narrowed to int.
     */
    private WorldNewsCloudEntity readEntity(Cursor cursor) {
        WorldNewsCloudEntity entity = new WorldNewsCloudEntity();
        String uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
        long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        int worldNewsType = cursor.getInt(cursor.getColumnIndex("type"));
        String background = cursor.getString(cursor.getColumnIndex("background"));

        String book_name = cursor.getString(cursor.getColumnIndex("book_name"));
        String book_cbid = cursor.getString(cursor.getColumnIndex("book_cbid"));
        String book_author = cursor.getString(cursor.getColumnIndex("book_author"));

        String user_uuid = cursor.getString(cursor.getColumnIndex("user_uuid"));
        String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
        String user_img = cursor.getString(cursor.getColumnIndex("user_img"));

        String gift_name = cursor.getString(cursor.getColumnIndex("gift_name"));
        String gift_img = cursor.getString(cursor.getColumnIndex("gift_img"));
        long gift_points = cursor.getLong(cursor.getColumnIndex("gift_points"));
        String gift_dynamicImg = cursor.getString(cursor.getColumnIndex("gift_dynamicImg"));


        entity.setId(uniqueId);
        entity.setType(worldNewsType);
        entity.setCreateTime(createTime);
        entity.setContent(content);
        entity.setBackground(background);
        entity.setUser(new WorldNewsCloudEntity.User(user_uuid, user_name, user_img));
        entity.setBook(new WorldNewsCloudEntity.Book(book_cbid, book_name, book_author));
        entity.setGift(new WorldNewsCloudEntity.Gift(gift_name, (int) gift_points, gift_img, gift_dynamicImg));
        return entity;
    }

    @Override
    public List<WorldNewsCloudEntity> queryByKey(String key) {
        long time = System.currentTimeMillis() - TWO_DAYS_IN_MILLIS;// 只查询48小时内发布的数据
        String[] args = new String[2];
        args[0] = key;
        args[1] = String.valueOf(time);
        List<WorldNewsCloudEntity> g1Result = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("world_news", null,
                    "book_cbid = ? and create_time > ?", args, null, null, null);
            while (cursor.moveToNext()) {
                g1Result.add(readEntity(cursor));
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
        return g1Result;
    }

    @Override
    public List<WorldNewsCloudEntity> queryByType(int type) {
        String[] args = new String[2];
        args[0] = "0";
        args[1] = String.valueOf(System.currentTimeMillis() - TWO_DAYS_IN_MILLIS);
        List<WorldNewsCloudEntity> g1Result = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("world_news", null, "has_shown = ? and create_time > ?", args,
                    null, null, "create_time ASC", String.valueOf(type));
            while (cursor.moveToNext()) {
                g1Result.add(readEntity(cursor));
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
        return g1Result;
    }
}
