/*
 * Background database task that deletes one message row by id through MessageDBHandler;
 * MessageCommonManager.deleteMessage queues it after dropping the message from its in-memory list.
 */
package com.qq.reader.module.qmessage.data.manager;

import com.qq.reader.module.qmessage.data.MessageDBHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

 class CommonMessageDeleteTask extends ReaderDBTask {
     final MessageCommonManager manager;
     final long msgId;

     CommonMessageDeleteTask(MessageCommonManager manager, long msgId) {
         this.manager = manager;
         this.msgId = msgId;
     }

     @Override
     public void run() {
         super.run();
         MessageDBHandler.getInstance().deleteMessage(this.msgId);
     }

 }
