/*
 * Builds each entry with NotificationCompat, using the context held by QRDownloadPluginManager,
 * and posts it through NotificationManager. The id comes from the task's package name, so a later
 * call replaces that game's earlier entry. The game plugin's notification config, when present,
 * adds the channel, the click intent and the failure icon.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.qq.reader.component.download.sdk.IQRDownloadNotificationConfig;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.sdk.QrNotificationChannel;
import com.qq.reader.component.downloadlib4game.R;

/**
 * The notification-bar entries of the game downloads: one per game (waiting, progress, paused,
 * failed), keyed by its package name, and one that counts the downloads still running.
 */
public class DownloadNotification4Game {

    /**
     * A fixed id, so each count update replaces the last one instead of adding a new entry.
     */
    private static final int RUNNING_COUNT_ID = "DownloadNotification4Game.running".hashCode();

    private Context context() {
        return QRDownloadPluginManager.getInstance().getContext();
    }

    /**
     * On API 26 and up, the configured channel is created on every call; creating a channel id
     * that already exists does not add a second channel.
     */
    private NotificationManager manager() {
        Context context = context();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        IQRDownloadNotificationConfig config = QRDownloadBusinessPlugin4Game.getInstance().getNotificationConfig();
        if (manager != null && Build.VERSION.SDK_INT >= 26 && config != null && config.getChannel() != null) {
            QrNotificationChannel channel = config.getChannel();
            manager.createNotificationChannel(new NotificationChannel(channel.id, channel.name, channel.importance));
        }
        return manager;
    }

    private int idOf(DownloadTask4Game task) {
        // Uses the package name's hash when one is set, or else the id cast to int, which keeps
        // only its low 32 bits. The receiver sets the id to that same hash, so both give one value
        // for its tasks.
        return task.getPackageName() == null ? (int) task.getId() : task.getPackageName().hashCode();
    }

    private NotificationCompat.Builder builder(DownloadTask4Game task, String text) {
        NotificationCompat.Builder builder = Utlity4Game.NotificationBuilderFactory.create(context());
        builder.setContentTitle(task.getName());
        builder.setContentText(text);
        IQRDownloadNotificationConfig config = QRDownloadBusinessPlugin4Game.getInstance().getNotificationConfig();
        Intent click = config == null ? null : config.getClickIntent(task.getFullName());
        if (click != null) {
            // The game's id is also the request code, so each game keeps its own PendingIntent,
            // and FLAG_UPDATE_CURRENT puts the newest intent's extras into it.
            builder.setContentIntent(PendingIntent.getActivity(context(), idOf(task), click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }

    private void notify(int id, Notification notification) {
        NotificationManager manager = manager();
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    public void showWaiting(DownloadTask4Game task) {
        // An indeterminate bar, so the progress values passed are not shown.
        notify(idOf(task), builder(task, context().getString(R.string.game_download_waiting))
                .setProgress(100, 0, true).build());
    }

    public void updateProgress(DownloadTask4Game task) {
        // Ongoing, so it cannot be swiped away during the download, and it alerts only on the
        // first post, not on every percent.
        notify(idOf(task), builder(task, task.getProgress() + "%")
                .setOngoing(true).setOnlyAlertOnce(true)
                .setProgress(100, task.getProgress(), false).build());
    }

    public void showPaused(DownloadTask4Game task) {
        // Not ongoing, so the user can dismiss it; the bar keeps the last percent.
        notify(idOf(task), builder(task, context().getString(R.string.game_download_paused))
                .setProgress(100, task.getProgress(), false).build());
    }

    public void showFailed(DownloadTask4Game task) {
        IQRDownloadNotificationConfig config = QRDownloadBusinessPlugin4Game.getInstance().getNotificationConfig();
        NotificationCompat.Builder builder = builder(task, context().getString(R.string.download_game_failed));
        if (config != null) {
            // Only the failure entry replaces the small icon, taken from the config.
            builder.setSmallIcon(config.getNotificationFailIcon());
        }
        notify(idOf(task), builder.build());
    }

    public void cancel(DownloadTask4Game task) {
        NotificationManager manager = manager();
        if (manager != null) {
            // Uses the same id as the show methods, so it removes whichever entry the game
            // currently has.
            manager.cancel(idOf(task));
        }
    }

    public void showRunningCount(int count) {
        NotificationCompat.Builder builder = Utlity4Game.NotificationBuilderFactory.create(context());
        // The count fills the string resource's format argument.
        builder.setContentTitle(context().getString(R.string.game_download_running_count, count));
        notify(RUNNING_COUNT_ID, builder.build());
    }
}
