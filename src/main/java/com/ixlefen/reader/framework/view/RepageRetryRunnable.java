/*
 * Runs on the engine view's message handler: while RePageStrategy still reports special pages it
 * re-posts itself after retryDelay milliseconds, otherwise it repages at the flip view's current
 * location.
 */
package com.ixlefen.reader.framework.view;

import com.ixlefen.reader.framework.formatter.RePageStrategy;

/**
 * 仍有待处理的特殊页面时延迟重试，否则在当前位置重新分页
 */
class RepageRetryRunnable implements Runnable {
  int retryDelay;
  
  SuperEngineView engineView;

  @Override
  public void run() {
    RePageStrategy rePageStrategy = new RePageStrategy(this.engineView.pageAdapter, this.engineView.presenter);
    if (rePageStrategy.hasSpecialPages()) {
      this.engineView.messageHandler.postDelayed(this, this.retryDelay);
    } else {
      rePageStrategy.repageAt(this.engineView.flipView.getCurPageLocation());
    } 
  }
}
