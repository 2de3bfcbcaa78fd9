/*
 * Chooses one of two VIP popup endpoints by type and appends noPop=1 when the matching dialog's
 * lastShowTime falls inside its window. Any type other than 0 or 1 assigns no URL in this
 * constructor.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.view.dialog.DetainLostVipDialog;
import com.qq.reader.view.dialog.RemindOpenVipDialog;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryVipBooksNeedPayTask extends ReaderProtocolJSONTask {

    public QueryVipBooksNeedPayTask(ReaderJSONNetTaskListener listener) {
        // Defaults to type 0, the common/remind/popup endpoint.
        this(listener, 0);
    }

    public QueryVipBooksNeedPayTask(ReaderJSONNetTaskListener listener, int type) {
        super(listener);
        if (type == 0) {
            mUrl = OldServerUrl.VIP_BASE_URL + "common/remind/popup";
            // 如果到期提醒弹窗在24小时内弹过， 则请求时带上noPop参数
            if (DetainLostVipDialog.lastShowTime != 0 && System.currentTimeMillis() - DetainLostVipDialog.lastShowTime <= 24 * 60 * 60 * 1000) {
                mUrl += "?noPop=1";
            }

        } else if (type == 1) {
            mUrl = OldServerUrl.VIP_BASE_URL + "common/bfremind/popup";
            // 如果开通提醒弹窗在1周内弹过， 则请求时带上noPop参数
            if (RemindOpenVipDialog.lastShowTime != 0 && System.currentTimeMillis() - RemindOpenVipDialog.lastShowTime <= 7 * 24 * 60 * 60 * 1000) {
                mUrl += "?noPop=1";
            }
        }
    }

}
