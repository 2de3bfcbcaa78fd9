/*
 * Each timer tick polls the owner only when a callback is set; otherwise updates stay queued.
 */
package com.qq.reader.component.gamedownload.message;

import java.util.TimerTask;

class DownloadProgressDeliveryTask extends TimerTask {
  DownloadMessage4Game owner;
  
  @Override
  public void run() {
    if (owner.progressCallBack != null)
      owner.progressCallBack.onProgress(owner.pollTask()); 
  }
}
