/*
 * A downloadable file task that routes start, pause, resume and cancel to its manager delegate and
 * carries its own options. Its id is the hash of url plus file name, and equals and hashCode rest
 * on that id, so tasks with the same url and name match in download() and share one listener list.
 */
package com.qq.reader.component.download.common.task;

import android.text.TextUtils;

import com.qq.reader.component.download.common.TaskManagerDelegate4Common;
import com.qq.reader.component.download.common.TaskModuleType4Common;
import com.qq.reader.component.download.task.AbTaskManagerDelegate;
import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.TaskModuleType;

public class CommonDownloadTask extends NetCommonTask implements IDownloadTask {
    /**
     * One instance per task: download() sets wifiOnly, startTask reads it to choose the continue
     * type, and TaskWorker4Common reads deleteRecordOnFinish.
     */
    private IDownloadTaskOptions options = new IDownloadTaskOptions();
    private AbTaskManagerDelegate taskManagerDelegate;

    public IDownloadTaskOptions obtainOptions() {
        return options;
    }


    @Override
    public String getFilePath() {
        // Without a download directory, the name itself is returned as the path.
        if (TextUtils.isEmpty(getDownloadDirectory())) {
            return getName();
        }
        return super.getFilePath();
    }

    public CommonDownloadTask(String fileName, String url, AbTaskManagerDelegate taskManagerDelegate) {
        super(fileName, url, "");
        this.taskManagerDelegate = taskManagerDelegate;
        // The same url and file name always give the same id, which is how download() and
        // listenersByTaskId find an earlier task.
        setId((url + fileName).hashCode());
    }

    @Override
    public void start() {
        // A null delegate makes start, pause, resume and cancel no-ops; tasks loaded from records
        // get a delegate in onTasksLoaded.
        if (taskManagerDelegate != null) {
            taskManagerDelegate.startTask(this);
        }
    }

    public void pause() {
        if (taskManagerDelegate != null) {
            taskManagerDelegate.pauseTask(this);
        }
    }

    public void resume() {
        if (taskManagerDelegate != null) {
            taskManagerDelegate.resumeTask(this);
        }
    }

    public void cancel() {
        if (taskManagerDelegate != null) {
            taskManagerDelegate.cancelTask(this);
        }
    }

    public void setTaskManagerDelegate(AbTaskManagerDelegate taskManagerDelegate) {
        this.taskManagerDelegate = taskManagerDelegate;
    }

    @Override
    public Class<? extends TaskModuleType> getTaskType() {
        return TaskModuleType4Common.class;
    }

    public void delTaskRecord() {
        // Only the common delegate can delete records; with any other delegate, or none, this does
        // nothing.
        if (taskManagerDelegate instanceof TaskManagerDelegate4Common) {
            ((TaskManagerDelegate4Common) taskManagerDelegate).deleteTaskRecord(this);
        }
    }


    @Override
    public String getFullName() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Besides being the same class, the superclass's equality must also hold and the ids must
        // match.
        if (!super.equals(o))
            return false;
        CommonDownloadTask that = (CommonDownloadTask) o;

        if (that.getId() != getId()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // For ids set by the constructor, which come from an int hash, the cast loses nothing, and
        // equal tasks share one hash code.
        return (int) getId();
    }
}
