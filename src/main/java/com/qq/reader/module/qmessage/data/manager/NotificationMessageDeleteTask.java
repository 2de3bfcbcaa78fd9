/*
 * Background database task that deletes one notification row by id through MessageDBHandler;
 * MessageNotificationManager.deleteMessage queues it after removing the notification from its
 * lists and rebuilding its groups.
 */
package com.qq.reader.module.qmessage.data.manager;

import com.qq.reader.module.qmessage.data.MessageDBHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

  class NotificationMessageDeleteTask extends ReaderDBTask {
     final MessageNotificationManager manager;
     final long msgId;

     NotificationMessageDeleteTask(MessageNotificationManager manager, long msgId) {
         this.manager = manager;
         this.msgId = msgId;
     }

     @Override
     public void run() {
         super.run();
         MessageDBHandler.getInstance().deleteMessage(this.msgId);
     }

 }
