/*
 * Background database task that deletes every message of one union type through MessageDBHandler;
 * MessageNotificationManager.deleteByUnionType queues it after removing the in-memory rows and the
 * group.
 */
package com.qq.reader.module.qmessage.data.manager;

import com.qq.reader.module.qmessage.data.MessageDBHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

  class UnionTypeMessagesDeleteTask extends ReaderDBTask {
     final MessageNotificationManager manager;
     final long unionType;

     UnionTypeMessagesDeleteTask(MessageNotificationManager manager, long unionType) {
         this.manager = manager;
         this.unionType = unionType;
     }

     @Override
     public void run() {
         super.run();
         MessageDBHandler.getInstance().deleteByUnionType(this.unionType);
     }

 }
