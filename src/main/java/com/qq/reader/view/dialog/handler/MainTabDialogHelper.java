/*
 * Static helpers that read a tab control's accepted-type bitmask and priority order and pass them
 * to the shared Dialog4TabManager instance, which shows the dialogs.
 */
package com.qq.reader.view.dialog.handler;

import android.app.Activity;

import com.qq.reader.view.dialog.Dialog4TabManager;

public final class MainTabDialogHelper {
  /**
   * Ignores the control argument and returns the manager's constant, so a control can delegate its
   * getter here.
   */
  public static int[] getDefaultDialogOrder(MainTabDialogControl control) {
    return Dialog4TabManager.DEFAULT_TYPES;
  }

  public static int getDefaultDialogType(MainTabDialogControl control) {
    return Dialog4TabManager.ALL_MASK;
  }

  public static void showTabDialogs(MainTabDialogControl control, Activity activity) {
    final int supportDialogType = control.getSupportDialogType();
    final int[] supportDialoOrder = control.getSupportDialogOrder();
    Dialog4TabManager.getInstance()
      .showDialogs(activity, supportDialogType, supportDialoOrder);
  }

  public static void showTabDialogOfType(MainTabDialogControl control, Activity activity, int dialogType) {
    final int supportDialogType = control.getSupportDialogType();
    final int[] supportDialoOrder = control.getSupportDialogOrder();
    // The type is shown only if it overlaps the mask. For example, mask 0b0110 with type 0b0010
    // passes, while type 0b1000 gives 0 and nothing is shown. Only the requested type is passed
    // on, not the whole mask.
    if ((supportDialogType & dialogType) > 0) {
      Dialog4TabManager.getInstance()
        .showDialogs(activity, dialogType, supportDialoOrder);
    }
  }
}
