/*
 * Buys a whole book for the TTS flow. setBuyNowListener puts a TTSWholeBookBuyClickListener on the
 * buy button, and that listener calls startWholeBookBuy when the label reads buy now.
 * startWholeBookBuy reports event_P137 and starts the book payment through the controller. A
 * failed payment reports event_P138 with style 0. A successful payment reports it with style 1,
 * posts a message flagged isfromtts to the handler when one exists, and then hands the result to
 * the controller. The purchase needs totalController, which the click listener reads from the
 * creater.
 */
package com.qq.reader.module.batDownload.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.qq.reader.common.log.QRLogger;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.buy.book.BookPayResult;
import com.qq.reader.module.batDownload.controller.BatDownloadTotalController;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class TTSWholeBookCreater extends BaseBatViewCreater {

    /**
     * Passed as the second argument when charging is started from the TTS buy button.
     */
    int buyType;

    /** The buy button: buys the whole book, or opens charging when the balance is short (by its text). */
    void setBuyNowListener(Activity activity) {
        TTSWholeBookBuyClickListener clickListener = new TTSWholeBookBuyClickListener();
        clickListener.activity = activity;
        clickListener.creater = this;
        buyNowButton.setOnClickListener(clickListener);
    }

    /**
     * 购买整本
     */
    final void startWholeBookBuy(BatDownloadTotalController totalController) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("bid", totalController.getBook().getBookId());
        map.put("word", "0");
        RDM.stat("event_P137", map, ReaderApplication.getApplicationImp());

        // The payment is asynchronous; both outcomes report event_P138 with the same bid and word
        // values and differ only in style.
        totalController.startBookPay(new BookPayListener() {
            @Override
            public void onPayFailed(BookPayResult result) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("bid", totalController.getBook().getBookId());
                map.put("word", "0");
                map.put("style", "0");
                RDM.stat("event_P138", map, ReaderApplication.getApplicationImp());
            }

            @Override
            public void onPaySuccess(BookPayResult result) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("bid", totalController.getBook().getBookId());
                map.put("word", "0");
                map.put("style", "1");
                RDM.stat("event_P138", map, ReaderApplication.getApplicationImp());
                QRLogger.log("kestrel*onPaySuccess*" + totalController.getBookName());

                // The handler is told before the controller gets the result, and only when a
                // handler was provided.
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 999999;
                    Bundle bundle = new Bundle();
                    boolean isfromtts = true;
                    bundle.putBoolean("isfromtts", isfromtts);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

                // The controller receives only successful results here; a failure is only
                // reported.
                totalController.onBookPayResult(result);
            }
        }, 0);
    }

}
