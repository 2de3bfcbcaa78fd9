/*
 * Tracks one fans-club milestone per book in a SQLite table and tells the caller whether a new
 * milestone is due. reportMilestone asks queryMilestoneStatus to compare the incoming level and
 * day count with the stored row, and inserts a row the first time a book is seen. It maps the
 * result to 1 when the level rose, 2 when the level is unchanged but more than 30 days have passed
 * (or on a first sighting with a positive day count), and -1 otherwise. The stored row changes
 * only through updateMilestone, which runs the update on a background task.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.BaseDBDataHandler;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

/**
 * 记录里程碑信息 fans_club_table 一条记录，一本作品一个里程碑
 *
 */
public class FansClubMilestoneHelper extends BaseDBDataHandler{

    private static FansClubMilestoneHelper instance;
    /**
     * Shared open helper; getInstance replaces it when Constant.fansClubDbPath no longer equals
     * currentDbName, ignoring case.
     */
    protected static SDSQLiteOpenHelper database;
    protected static String currentDbName;

    /**
     * 保存里程碑信息到数据库
     *
     * @param bookId
     * @param checkLevel
     * @param checkDays
     */
    private synchronized void saveMilestone(long bookId, int checkLevel,
            int checkDays) {
        ContentValues cv = new ContentValues();
        cv.put("bid", bookId);
        cv.put("level", checkLevel);
        cv.put("date", checkDays);

        insert(database, "fans_club_table",
                cv);
    }

    private FansClubMilestoneHelper(Context ctx) {
    }

    /**
     * 根据bookId查询里程碑信息,返回查询结果 <br>
     * 0 未检测过 <br>
     * 1 达成新等级里程碑 <br>
     * 2 达成相同等级,超过30天 <br>
     * -1 其他情况
     *
     * @param bookId
     * @param checkLeavel
     * @param checkDays
     * @return
     */
    private int queryMilestoneStatus(long bookId, int checkLeavel,
            int checkDays) {
        int localLevel = 0;
        int localDays = 0;
        int result = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            if (db == null) {
                return result;
            }
            String criteria = "bid= " + bookId;
            cursor = db.query("fans_club_table",
                    new String[] { "level", "date" }, criteria,
                    null, null, null, null);
            // 先查询该书的里程碑信息，未有数据则返回0
            if (cursor.getCount() == 0) {
                return 0;
            }
            if (cursor.moveToFirst()) {
                localLevel = cursor.getInt(0);
                localDays = cursor.getInt(1);
            } else {
                return result;
            }
            // 存在并且等级有变化
            if (checkLeavel >= 1 && checkLeavel > localLevel) {
                // Level 0 never counts as a rise: a stored level 1 with incoming 2 returns 1,
                // while incoming 0 falls through to the day check.
                return 1;
            }
            // 存在并且等级无变化, 看距离上次相等等级达成的时间
            if (checkDays > 0) {
                // 距离上一个里程碑超过30天
                if (checkDays >= localDays) {
                    // A gap of exactly 30 days does not qualify; stored 10 with incoming 41 gives
                    // 31 and returns 2.
                    if (checkDays - localDays > 30) {
                        return 2;
                    }
                } else {
                    // 跨年时按一年365天计算
                    if (checkDays + 365 - localDays > 30) {
                        // A smaller incoming day value is taken as a wrap past year end: stored
                        // 350 with incoming 20 gives 20 + 365 - 350 = 35, so the result is 2.
                        return 2;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            Logger.e("DBHandler", " loadDBData with exception : "
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The shared helper is closed after every query, whether it returned early or threw.
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    /**
     * 更新等级或者天数
     * @param bookId
     * @param checkType  // 1更新等级  // 2更新天数
     * @param checkLeavel
     * @param checkDays
     */
    public synchronized void updateMilestone(final long bookId, final int checkType,
            final int checkLeavel, final int checkDays) {
        final ContentValues content = new ContentValues();
        // Any other checkType leaves the values empty.
        if (checkType == 1) {
            content.put("level", checkLeavel);
        } else if (checkType == 2) {
            content.put("date", checkDays);
        }
        // The write is queued on ReaderTaskHandler, so it finishes after this method returns and
        // may not yet be visible to an immediate reportMilestone.
        ReaderDBTask command = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                FansClubMilestoneHelper.this.update(database,
                        "fans_club_table", content,
                        "bid= " + bookId);
            }
        };
        ReaderTaskHandler.getInstance().addTask(command);
    }

    /**
     * 获取单例，数据库路径变化时重新创建数据库
     */
    public synchronized static FansClubMilestoneHelper getInstance() {
        if (database == null
                || (!Constant.fansClubDbPath.equalsIgnoreCase(currentDbName))) {
            database = new FansClubSDDatabaseHelper(Constant.fansClubDbPath, null,
                    1);
            currentDbName = Constant.fansClubDbPath;
        }
        // The instance ignores its Context and is created only once; only the static database
        // field follows path changes.
        if (instance == null) {
            instance = new FansClubMilestoneHelper(ReaderApplication
                    .getApplicationImp().getApplicationContext());
        }
        return instance;
    }

    /**
     * 根据bookId查询里程碑信息
     *
     * @param bookId
     * @param checkLeavel  //根据动态返回的最新等级
     * @param checkDays    //根据动态返回的账期
     * @return
     */
    public int reportMilestone(long bookId, int checkLeavel, int checkDays) {
        int status = queryMilestoneStatus(bookId, checkLeavel, checkDays);
        if (status == 0) {

            // First sighting: a positive day count is stored and reported as 2 straight away.
            if (checkDays > 0) {
                saveMilestone(bookId, checkLeavel, checkDays);
                return 2;
            } else {
                // With no positive day count, -30 is stored so the first later positive value
                // qualifies: incoming 1 gives 1 - (-30) = 31, which exceeds 30.
                saveMilestone(bookId, checkLeavel, -30);
                return -1;
            }

        } else if (status == 1 || status == 2) {
            return status;
        }
        return -1;
    }

}
