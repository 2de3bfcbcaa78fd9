/*
 * Builds the dobuybook URL from the book id and the pay settings set before run(), sends it with
 * the inherited params, and reads the JSON answer into one BookPayResult. The listener gets that
 * same result object on success and on failure. A code that marks a recharge limit also shows its
 * tip before the listener is called. Network and parse failures become code -1000 with a fixed
 * message.
 */
package com.qq.reader.cservice.buy.book;

import android.content.Context;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.cservice.buy.BasePayWorker;
import com.qq.reader.utils.YoungerModeRechargeUtil;
import com.ixlefen.networking.http.Http;
import com.ixlefen.networking.http.HttpResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Buys a whole book with a GET request to the buy server. Only the server's code 0 is a purchase;
 * any other code, and any failure of the request, reaches the listener as a failure, from inside
 * run().
 */
public class BookPayWorker extends BasePayWorker {
    private final Context context;
    /**
     * One result object per worker; run() and fail() both write into it before handing it to the
     * listener.
     */
    private final BookPayResult payResult;
    private BookPayListener listener;
    /** restype: 1 a book, 4 an epub edition. */
    private int payType = 1;
    /** The pay way the pay page chose (0 or 1); -1 leaves the server's default. */
    private int payMode = -1;
    /** 1: an epub coupon pays. */
    private int couponFlag;

    public BookPayWorker(Context context, String bookId) {
        this.context = context;
        this.payResult = new BookPayResult(bookId);
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setCouponFlag(int couponFlag) {
        this.couponFlag = couponFlag;
    }

    public void setPayListener(BookPayListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Fills the inherited params that go with the request; this must happen before the URL is
        // sent.
        buildPayParams();
        InputStream inputStream = null;
        try {
            // A null book id is sent as an empty bid. With bookId "123", payType 1, couponFlag 0
            // and payMode -1, the query is "common/dobuybook?bid=123&restype=1&coupon=0".
            StringBuilder url = new StringBuilder(OldServerUrl.BUY_SERVER_URL).append("common/dobuybook?bid=")
                    .append(URLEncoder.encode(payResult.getBookId() == null ? "" : payResult.getBookId(), "UTF-8"))
                    .append("&restype=").append(payType)
                    .append("&coupon=").append(couponFlag);
            // A negative payMode leaves paymode out, so the server picks its own.
            if (payMode >= 0) {
                url.append("&paymode=").append(payMode);
            }
            inputStream = Http.getResponseWithHeaders(url.toString(), "GET", this.params).body().byteStream();
            JSONObject root = new JSONObject(Utility.IO.readStreamAsString(inputStream));
            // A missing code reads as -1 and so counts as a failure.
            int rs = root.optInt("code", -1);
            payResult.setCode(rs);
            payResult.setMsg(root.optString("msg"));
            // payInfo stays null when the answer has none.
            payResult.setPayInfo(root.optString("payInfo", null));
            if (YoungerModeRechargeUtil.isRechargeLimitError(rs)) {
                // A failure to show the tip is caught, so the listener is still told.
                try {
                    YoungerModeRechargeUtil.showLimitTip(0, root.optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                if (rs == 0) {
                    listener.onPaySuccess(payResult);
                } else {
                    listener.onPayFailed(payResult);
                }
            }
        } catch (HttpResponseException e) {
            Log.error("NetTask", "HttpResponseException:" + e.getStateCode());
            fail("网络链接失败！");
        } catch (Exception e) {
            fail("网络异常，请稍后重试");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void fail(String msg) {
        // Marks a failure found here rather than a code from the server.
        payResult.setCode(-1000);
        payResult.setMsg(msg);
        if (listener != null) {
            listener.onPayFailed(payResult);
        }
    }
}
