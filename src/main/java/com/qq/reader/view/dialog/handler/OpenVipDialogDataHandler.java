package com.qq.reader.view.dialog.handler;

import com.qq.reader.view.dialog.model.OpenVipDialogData;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;

public class OpenVipDialogDataHandler {
  /**
   * Stays null until a successful response carries at least one window.
   */
  OpenVipDialogData dialogData;

  private OpenVipDialogDataHandler(){

  }

  /**
   * The listener of the open-vip popup request (QueryVipBooksNeedPayTask): it parses the answer's
   * first window into dialogData.
   */
  ReaderJSONNetTaskListener createDataListener() {
    OpenVipDialogDataListener listener = new OpenVipDialogDataListener();
    listener.handler = this;
    return listener;
  }
}
