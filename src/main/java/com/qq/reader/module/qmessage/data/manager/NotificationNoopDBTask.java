/*
 * Database task whose run only calls the base ReaderDBTask run; it keeps a notification manager
 * but does no work of its own.
 */
package com.qq.reader.module.qmessage.data.manager;

import com.ixlefen.component.task.ordinal.ReaderDBTask;

  class NotificationNoopDBTask extends ReaderDBTask {
     final MessageNotificationManager manager;

     NotificationNoopDBTask(MessageNotificationManager manager) {
         this.manager = manager;
     }

     @Override
     public void run() {
         super.run();
     }

 }
