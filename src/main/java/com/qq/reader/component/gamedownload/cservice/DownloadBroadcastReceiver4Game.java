/*
 * Each broadcast looks up the game module's delegate, initialises it and dispatches on the action
 * extra. For pause, continue and delete, the task is found among the delegate's tasks by its id. A
 * new download becomes a DownloadTask4Game that is handed to the delegate's startTask.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.component.download.netstatus.ContinueType;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.component.gamedownload.TaskModuleTypeGame;

import java.io.Serializable;

/**
 * Carries out the game download requests that SimpleGameDownloadHelper and the game delegate send:
 * the extra "action" says what to do: 1 start the waiting downloads again ("start_not_paused":
 * leave the ones the user paused), 2 download a game (its name, package, urls and the network it
 * may use), 3 pause, 4 continue, 5 delete the game's download (by "gameId").
 */
public class DownloadBroadcastReceiver4Game extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Gives the plugin manager this receiver's context before the lookup; later code uses the
        // no-argument getInstance().
        QRDownloadPluginManager.getInstance(context);
        ITaskManagerDelegate tmd = TaskModuleCenter.getDelegate(TaskModuleTypeGame.class);
        // Any other delegate, or none at all, drops the broadcast.
        if (!(tmd instanceof DownloadManagerDelegate4Game)) {
            return;
        }
        DownloadManagerDelegate4Game delegate = (DownloadManagerDelegate4Game) tmd;
        // Runs on every broadcast, and its result is not checked.
        delegate.init(context);
        // A missing action extra reads as 0, which the default case ignores.
        int action = intent.getIntExtra("action", 0);
        switch (action) {
            case 1:
                startWaiting(delegate, intent.getBooleanExtra("start_not_paused", false));
                break;
            case 2:
                download(delegate, intent);
                break;
            case 3: {
                // A missing gameId reads as 0; when findTaskById gives null, nothing happens.
                Task task = delegate.findTaskById(delegate.getTasks(), intent.getLongExtra("gameId", 0L));
                if (task != null) {
                    delegate.pauseTask(task);
                }
                break;
            }
            case 4: {
                Task task = delegate.findTaskById(delegate.getTasks(), intent.getLongExtra("gameId", 0L));
                if (task != null) {
                    delegate.resumeTask(task);
                }
                break;
            }
            case 5: {
                Task task = delegate.findTaskById(delegate.getTasks(), intent.getLongExtra("gameId", 0L));
                if (task != null) {
                    delegate.cancelTask(task);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Example: with start_not_paused true, a Paused task stays paused while DeactiveStarted and
     * DeactivePrepared ones resume; with false, all three kinds resume.
     */
    private void startWaiting(DownloadManagerDelegate4Game delegate, boolean notPaused) {
        for (Task task : delegate.getTasks()) {
            TaskStateEnum state = task.getState();
            if (state == TaskStateEnum.DeactiveStarted || state == TaskStateEnum.DeactivePrepared
                    || (!notPaused && state == TaskStateEnum.Paused)) {
                delegate.resumeTask(task);
            }
        }
    }

    private void download(DownloadManagerDelegate4Game delegate, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        // Without a package name nothing is created; the other extras may be null.
        if (packageName == null) {
            return;
        }
        DownloadTask4Game task = new DownloadTask4Game(intent.getStringExtra("gameName"),
                intent.getStringExtra("downloadUrl"), intent.getStringExtra("iconUrl"),
                intent.getStringExtra("jumpBackUrl"));
        task.setPackageName(packageName);
        // The id is the package name's String hash widened to long, so repeated requests for one
        // package get the same id; a package named "a" gets id 97.
        task.setId(packageName.hashCode());
        Serializable type = intent.getSerializableExtra("dl_network_type");
        // Any other or missing value leaves the task's network setting as the net status manager
        // already has it.
        if (type instanceof ContinueType) {
            QRDownloadPluginManager.getInstance().getNetStatusManager().setContinueType(task, (ContinueType) type);
        }
        delegate.startTask(task);
    }
}
