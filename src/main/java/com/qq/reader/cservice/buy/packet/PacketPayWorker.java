/*
 * Performs one packet purchase when run() is called. It prepares the pay params, sends a GET for
 * the packet id and reads the JSON "code" into the PacketPayResult made in the constructor. It
 * then reports success or failure to the listener. Code 0 is success. A recharge-limit code also
 * shows a limit tip before the callback. Network and parse errors are reported as failures with
 * code -1000.
 */
package com.qq.reader.cservice.buy.packet;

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

import org.json.JSONObject;

public class PacketPayWorker extends BasePayWorker {
    private Context context;
    private PacketPayListener listener = null;
    private PacketPayResult payResult;
    private String requestBody = "";

    public PacketPayWorker(Context context, String pId) {
        this.context = context;
        this.payResult = new PacketPayResult(pId);
    }

    public void setListener(PacketPayListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        buildPayParams();
        StringBuffer urlBuffer = new StringBuffer().append(OldServerUrl.PACKET_PAY_URL);
        // The pid is appended with no '?' or '&', so PACKET_PAY_URL must already end with the
        // query separator; pid 77 adds "pid=77".
        urlBuffer.append("pid=" + this.payResult.getPid());
        String url = urlBuffer.toString();
        InputStream inputStream = null;
        try {
            // An HTTP error here, or bad JSON on the next line, skips the code handling and goes
            // to the catch blocks below.
            inputStream = Http.getResponseWithHeaders(url, "GET", this.params).body().byteStream();
            JSONObject root = new JSONObject(Utility.IO.readStreamAsString(inputStream));
            int rs = root.optInt("code");
            this.payResult.setCode(rs);
            // The tip runs before the listener. Any exception it throws is printed and dropped, so
            // the callback below still happens.
            if (YoungerModeRechargeUtil.isRechargeLimitError(rs)) {
                try {
                    YoungerModeRechargeUtil.showLimitTip(0, root.optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no listener set, the code is still stored in payResult, but nobody is notified.
            if (rs == 0) {
                if (this.listener != null) {
                    this.listener.onPaySuccess(this.payResult);
                }
            } else if (this.listener != null) {
                this.listener.onPayFailed(this.payResult);
            }
        } catch (HttpResponseException e2) {
            // HTTP status errors get the network-failure message. Any other exception gets the
            // retry message. Both set code -1000 and call onPayFailed.
            Log.error("NetTask", "HttpResponseException:" + e2.getStateCode());
            this.payResult.setMsg("网络链接失败！");
            this.payResult.setCode(-1000);
            if (this.listener != null) {
                this.listener.onPayFailed(this.payResult);
            }
        } catch (Exception e3) {
            this.payResult.setCode(-1000);
            this.payResult.setMsg("网络异常，请稍后重试");
            if (this.listener != null) {
                this.listener.onPayFailed(this.payResult);
            }
        } finally {
            // The stream is closed only after the callback has run, and errors while closing are
            // ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                }
            }
        }
    }
}
