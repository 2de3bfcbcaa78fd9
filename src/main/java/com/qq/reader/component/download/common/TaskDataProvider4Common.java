/*
 * Routes the framework's task-storage calls to CommonDownloadDbHelper for CommonDownloadTask
 * instances, and ignores every other Task type. createTask inserts a row, and saveTask replaces
 * the row by deleting and then inserting. updateTask rewrites the row in place, and removeTask
 * deletes the row together with the target and temporary files.
 */
package com.qq.reader.component.download.common;

import com.qq.reader.component.download.common.task.CommonDownloadTask;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.download.utils.FileUtils4Game;

import java.io.File;
import java.util.List;

public class TaskDataProvider4Common implements ITaskDataProvider
{
    private CommonDownloadDbHelper dbHelper;

    public TaskDataProvider4Common()
    {
        // QRDownloadPluginManager must already hold a context, because the helper's first creation
        // uses it for the database path.
        dbHelper = CommonDownloadDbHelper.getInstance(QRDownloadPluginManager.get().getContext());
    }


    
    /**
     * 提供所有支对象
     */
    @Override
    public List<Task> getAllTasks()
    {
        if (dbHelper != null){
            return dbHelper.getAllTasks();
        }
        return null;
        
    }
    
    @Override
    public void saveTask(Task task)
    {
        if (task instanceof CommonDownloadTask){
            if (dbHelper != null){
                // Deleting first makes saveTask always take its insert path, so the row is rebuilt
                // from the task's current fields, task_id included.
                dbHelper.deleteTask((CommonDownloadTask)task);
                dbHelper.saveTask((CommonDownloadTask)task);
            }
        }
    }
    
    @Override
    public void updateTask(Task task)
    {
        if (task instanceof CommonDownloadTask){
            if (dbHelper != null){
                dbHelper.updateTask((CommonDownloadTask)task);
            }
        }
    }

    @Override
    public void removeTask(TaskStateContext context)
    {

        Task task = context.getTask();
        if (task instanceof CommonDownloadTask){
            if (dbHelper != null){
                dbHelper.deleteTask((CommonDownloadTask)task);
                // The finished file and the temporary download file are both removed along with
                // the row.
                String path = ((CommonDownloadTask) task).getFilePath();
                String tempPath = ((CommonDownloadTask) task).getTempFilePath();

                File targetFile = new File(path);
                File tempFile= new File(tempPath);
                FileUtils4Game.deleteFile(targetFile);
                FileUtils4Game.deleteFile(tempFile);
            }
        }
    }

    /**
     * 创建Task并保存起来
     */
    @Override
    public boolean createTask(Task task)
    {
        if (task instanceof CommonDownloadTask){
            if (dbHelper != null){
                dbHelper.saveTask((CommonDownloadTask)task);
            }
        }
        
        // Reports success even for other task types and when the insert fails, since saveTask
        // swallows errors.
        return true;
    }

}
