package com.qq.reader.module.qmessage;

import com.qq.reader.module.qmessage.data.manager.MessageNotificationManager;

/**
 * What the message center's pages share: the notification tab's manager, published by
 * MessageNotificationFragment when its cards load and read by the second-level union page.
 */
public class MessageConstant {

    /** The notification tab's current manager; null until the tab has loaded its cards. */
    public static MessageNotificationManager notificationManager;
}
