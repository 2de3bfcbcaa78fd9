/*
 * New-user gift popup that counts how often it is shown, hides itself after a delay through
 * handler, and reports its ids to statistics.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.os.Handler;

import com.qq.reader.appconfig.Config;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.utils.CommonDataCallback;

public class BottomPopupDialogForNewUserGift extends BaseDialog {

    long popupDataId;
    private String giftId;
    Activity activity;
    Handler handler;
    CommonDataCallback dataCallback;

    @Override
    public void collect(DataSet ds) {
        // Concatenating with an empty string turns the long id into text, so 42 becomes "42".
        ds.put("pdid", "" + popupDataId);
        ds.put("dt", "text");
        ds.put("did", giftId);
    }


    @Override
    public void dismiss() {
        if (handler != null) {
            // 1271: 自动隐藏弹窗的消息
            handler.removeMessages(1271);
        }

        super.dismiss();
    }

    @Override
    public void show() {
        int count = Config.UserConfig.getNewUserGiftDialogShowCount();
        // The stored count stops at 4: a count of 3 becomes 4, while 4 or more is left unchanged.
        if (count < 4) {
            Config.UserConfig.setNewUserGiftDialogShowCount(++count);
        }
        super.show();

        if (handler != null) {
            // Queued after super.show(); the dismiss override removes it, so a closed popup gets
            // no leftover message.
            handler.sendEmptyMessageDelayed(1271, 5000L);
        }
    }
}
