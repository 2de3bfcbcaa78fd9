package com.qq.reader.view.dialog.handler;

import com.qq.reader.view.dialog.model.OpenVipDialogData;

public class OpenVipDialogDataHandler {
  /**
   * Stays null until a successful response carries at least one window.
   */
  OpenVipDialogData dialogData;

  private OpenVipDialogDataHandler(){

  }
}
