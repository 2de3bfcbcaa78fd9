/*
 * Hands each formatting job to the shared task handler as a short task; inside that task the base
 * run() is invoked first, then the caller's runnable.
 */
package com.qq.reader.statistics;

import com.qq.reader.statistics.format.IFormateExecutor;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

public class SpiderThreadExecutor implements IFormateExecutor {
   @Override
   public void execute(final Runnable runnable){
      ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
         @Override
         public void run() {
            super.run();
            runnable.run();
         }
      });
   }
}
