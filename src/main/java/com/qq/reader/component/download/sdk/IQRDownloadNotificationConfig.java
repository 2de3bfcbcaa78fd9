package com.qq.reader.component.download.sdk;

import android.content.Intent;

/**
 * How a module shows its downloads in the notification bar; modules without notifications give null.
 */
public interface IQRDownloadNotificationConfig {
    /** What a tap on the notification of the file fullName opens, or null. */
    Intent getClickIntent(String fullName);

    QrNotificationChannel getChannel();

    int getNotificationSmallIcon();

    int getNotificationLargeIcon();

    int getNotificationSuccessIcon();

    int getNotificationFailIcon();
}
