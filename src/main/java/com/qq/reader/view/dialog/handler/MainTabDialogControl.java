/*
 * Declares what a main tab supplies to the tab dialog code: a bitmask of the dialog types it
 * accepts, their priority order, and a show entry point.
 */
package com.qq.reader.view.dialog.handler;

import android.app.Activity;

import com.xx.reader.api.listener.BaseMainTabDialogControl;

public interface MainTabDialogControl extends BaseMainTabDialogControl {
  void show4TabDialog(Activity activity, int dialogType);

  /**
   * @return 子tab支持的弹窗类型为一个int的值，而不是一个一个的类型，
   *         由各支持的弹窗类型按位或组合而成
   */
  int getSupportDialogType();

  /**
   * @return 需要指定的弹窗优先级（优先级由高到低）
   */
  int[] getSupportDialogOrder();
}
