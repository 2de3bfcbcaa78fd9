package com.qq.reader.component.download.sdk;

/**
 * The notification channel a download module posts on (Android 8 and later): its id, its name as
 * the user sees it, and its NotificationManager importance.
 */
public class QrNotificationChannel {
    public final String id;
    public final String name;
    public final int importance;

    public QrNotificationChannel(String id, String name, int importance) {
        this.id = id;
        this.name = name;
        this.importance = importance;
    }
}
