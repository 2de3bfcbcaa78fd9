package com.qq.reader.common.web.js;

import android.app.Activity;
import android.widget.Toast;

import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;

/**
 * Download of a whole book as the pages ask for it (a web page's download button, the reading
 * page's download of a book it reads): the task goes to the book download module's manager, which
 * runs it.
 */
public final class JSDownLoad {

    private JSDownLoad() {
    }

    /**
     * Hands the task to the manager; with showToast the user is told that the book was added, or
     * that it already is in the download list. False when nothing was added.
     */
    public static boolean downLoadBook(DownloadBookTask task, ITaskManagerDelegate manager, Activity activity,
                                       boolean showToast) {
        if (task == null || manager == null || activity == null) {
            return false;
        }
        manager.init(activity.getApplicationContext());
        boolean added = manager.startTask(task);
        if (showToast && !activity.isFinishing()) {
            ReaderToast.makeText(activity.getApplicationContext(),
                    added ? R.string.book_download_added : R.string.book_download_exists,
                    Toast.LENGTH_SHORT).show();
        }
        return added;
    }

    public static boolean downLoadBookWithOutToast(DownloadBookTask task, ITaskManagerDelegate manager, Activity activity) {
        return downLoadBook(task, manager, activity, false);
    }
}
