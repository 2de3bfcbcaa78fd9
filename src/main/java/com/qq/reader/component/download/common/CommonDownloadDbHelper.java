/*
 * Keeps download task records in one SQLite table, through a single process-wide helper. saveTask
 * inserts a row for a task id, or hands off to updateTask when a row already exists. getAllTasks
 * rebuilds CommonDownloadTask objects from every row, and deleteTask removes rows by task id. Each
 * public method is synchronized, opens the writable database and closes it in finally. Exceptions
 * are printed and swallowed, so callers get no failure signal.
 */
package com.qq.reader.component.download.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qq.reader.component.download.common.task.CommonDownloadTask;
import com.qq.reader.component.download.task.Task;

import java.util.ArrayList;
import java.util.List;

public class CommonDownloadDbHelper extends SQLiteOpenHelper
{
    // 自增主键
    private final String idColumn = "id";

    // 任务ID
    private final String taskIdColumn = "task_id";

    // 文件保存路径
    private final String pathColumn = "path";

    // 下载URL
    private final String downloadUrlColumn = "download_url";

    // 进度
    private final String progressColumn = "progress";

    // 总大小
    private final String totalSizeColumn = "total_size";

    // 当前偏移量
    private final String curOffsetColumn = "cur_offset";

    // 状态
    private final String stateColumn = "state";

    // 扩展字段
    private final String extraColumn = "extra";

    /**
     * Created lazily by getInstance; the instance methods reach the database through this
     * reference.
     */
    private static CommonDownloadDbHelper instance;
    
	/**
	 * 表名
	 */
	private final String tableName = "download_info";


	private CommonDownloadDbHelper(Context context)
	{
		// Schema version 1; onUpgrade does nothing, so raising this number would leave the
		// existing table unchanged.
		super(context, context.getDatabasePath("ywcommondownload.db").getAbsolutePath(), null, 1);
	}
	
	private void createTable(SQLiteDatabase db)
	{
        // IF NOT EXISTS makes repeated creation harmless. The autoincrement id is separate from
        // task_id, which is the key every query matches on. progress is stored as text and parsed
        // back in getAllTasks.
        db.execSQL("CREATE  TABLE IF NOT EXISTS " + tableName + " (" + idColumn
            + " integer primary key autoincrement, " + taskIdColumn + " long," + pathColumn + " text, "
            + downloadUrlColumn + " text, " + progressColumn + " text," + totalSizeColumn + " long,"
            + curOffsetColumn + " long," + stateColumn + " integer," + extraColumn + " text" + ");");
	}

	/**
	 * Synchronized on the class, so only one helper is ever built; the first caller's context
	 * fixes the database path, and later contexts are ignored.
	 */
	public synchronized static CommonDownloadDbHelper getInstance(Context context)
    {
	    if (instance == null)
	    {
	        instance = new CommonDownloadDbHelper(context);
	    }
	    return instance;
	}

    public synchronized void saveTask(CommonDownloadTask task)
	{
	    long taskId = task.getId();
	    SQLiteDatabase db = null;
	    Cursor cursor = null;
        try
        {
	        db = instance.getWritableDatabase();
	        cursor = db.query(tableName, new String[] { taskIdColumn }, taskIdColumn + "=?", new String[]{String.valueOf(taskId)}
	                , null, null, null);
            // Example: when a row with task_id 42 already exists for task 42, the task goes to
            // updateTask; otherwise a new row is inserted.
            if (cursor.moveToFirst())
            {
                // 存在，则更新它
                this.updateTask(task);
            }else {
    	        ContentValues values = new ContentValues();
    	        values.put(pathColumn, task.getFilePath());
    	        values.put(taskIdColumn, taskId);
    	        values.put(downloadUrlColumn, task.getObjectURI());
    	        values.put(progressColumn, task.getProgress());
    	        values.put(totalSizeColumn, task.getSize());
    	        values.put(curOffsetColumn, task.getCurrentSize());
    	        // Stored as the enum ordinal, so reordering that enum would change the meaning of
    	        // rows already saved.
    	        values.put(stateColumn, task.getState().ordinal());
    	        // extra is never written here or in updateTask, so it stays NULL.
    	        db.insert(tableName, "", values);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null)
            {
               cursor.close();
            }
            if (db != null){
                db.close();
            }
        }
	}
   
    /**
     * Returns an empty list, never null, when the table is empty or the query fails. It can return
     * a partial list if a row throws partway through the cursor.
     */
    public synchronized List<Task> getAllTasks(){
        List<Task> taskList = new ArrayList<Task>();
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = instance.getWritableDatabase();
            cursor = db.query(tableName, new String[]{taskIdColumn, pathColumn, downloadUrlColumn, 
                        progressColumn, totalSizeColumn, curOffsetColumn, stateColumn, extraColumn}, null, null
                    , null, null, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    String downloadUrl = cursor.getString(cursor.getColumnIndex(downloadUrlColumn));
                    String path = cursor.getString(cursor.getColumnIndex(pathColumn));
                    String progress = cursor.getString(cursor.getColumnIndex(progressColumn));
                    long totalSize = cursor.getLong(cursor.getColumnIndex(totalSizeColumn));
                    long curOffset = cursor.getLong(cursor.getColumnIndex(curOffsetColumn));
                    int state = cursor.getInt(cursor.getColumnIndex(stateColumn));
                    cursor.getString(cursor.getColumnIndex(extraColumn));

                    // Each row becomes a new task built from its path and URL, with state, sizes
                    // and progress then copied onto it.
                    CommonDownloadTask task = new CommonDownloadTask(path, downloadUrl, null);
                    task.setState(state);
                    task.setSize(totalSize);
                    task.setCurrentSize(curOffset);
                    // String.valueOf turns a null progress into "null", which fails this check. An
                    // empty string passes isDigitsOnly, and so does a digit string beyond int
                    // range; parseInt then throws, and the catch ends the loop and drops the
                    // remaining rows.
                    if (TextUtils.isDigitsOnly(String.valueOf(progress)))
                    {
                        task.setProgress(Integer.parseInt(progress));
                    }
                    taskList.add(task);
                    
                }while (cursor.moveToNext());
                
            }
            
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        
        
        return taskList;
    }
    
    public synchronized void deleteTask(CommonDownloadTask task){
        
        long id = task.getId();
        
        SQLiteDatabase db = null;

        try
        {
            db = instance.getWritableDatabase();
            // Deletes every row with this task_id; a missing row is not an error.
            db.delete(tableName, taskIdColumn + "=?", new String[]{String.valueOf(id)});

        } catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            if (db != null)
               db.close();
        }
        
    }
    
    /**
     * Rewrites every stored field except task_id and extra in the rows matching the task id; if no
     * row matches, nothing is written.
     */
    public synchronized void updateTask(CommonDownloadTask task){
        
        
        long id = task.getId();
        SQLiteDatabase db = null;
        try
        {
            db = instance.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(pathColumn, task.getFilePath());
            values.put(downloadUrlColumn, task.getObjectURI());
            values.put(progressColumn, task.getProgress());
            values.put(totalSizeColumn, task.getSize());
            values.put(curOffsetColumn, task.getCurrentSize());
            values.put(stateColumn, task.getState().ordinal());
            db.update(tableName, values, taskIdColumn + "=?", new String[]{String.valueOf(id)});

        } catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            if (db != null)
                db.close();
        }
        
        
    }


    /**
     * Runs only when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTable(db);
 
    }


    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        
    }



}
