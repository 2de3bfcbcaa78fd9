/*
 * Fetches a TTS auth code from the server, stores it in the app config and hands it to one
 * callback. The constructor first checks whether the cached code is fresh enough to report at
 * once. If it is, the callback fires inside the constructor, and the network listener later only
 * stores the new code without calling back. Otherwise the listener reports either the stored
 * result or an empty code on connection failure.
 */
package com.tencent.auth;

import android.os.Build;

import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.appconfig.TtsConfig;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryWxTtsTokenTask extends ReaderProtocolJSONTask {
    private static final String TAG = "QueryWxTtsTokenTask";

    private static final int WX_TTS_SDK_VERSION = 123;

    private OnQueryCompleteCallback mQueryCompleteCallBack;

    public interface OnQueryCompleteCallback {
        void onQueryKey(String accessToken, boolean isImmediately);
    }

    public QueryWxTtsTokenTask(OnQueryCompleteCallback callBack) {
        mQueryCompleteCallBack = callBack;
        long time = AppConfigTimestamp.WxTts.getAuthCodeSaveTime();
        boolean needCallBack = true;
        // 缓存的 authCode 不足 30 分钟时直接回调
        if (System.currentTimeMillis() - time < 1.8E06) {
            // 1.8E06 ms is 30 minutes. A code saved 10 minutes ago gives 600,000 < 1,800,000 and
            // is reported here; one saved 40 minutes ago gives 2,400,000 and waits for the server.
            onComplete();
            needCallBack = false;
        } else {
            needCallBack = true;
        }
        mUrl = AppUrlConfig.SERVER_URL + "common/weixin/ttsAuthCode?clientVersion=" + WX_TTS_SDK_VERSION + "&deviceType=" + Build.BRAND;

        // Copied into a final local so the anonymous listener below can read it.
        final boolean finalNeedCallBack = needCallBack;
        mListener = new NetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception error) {
                // Reports an empty code on connection failure, but only when no early callback was
                // made.
                if (finalNeedCallBack && null != mQueryCompleteCallBack) {
                    mQueryCompleteCallBack.onQueryKey("", TtsConfig.isImmediately());
                }
                Logger.d(TAG, "onConnectionError:" + error.toString(), true);
                error.printStackTrace();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask, String key, long flag) {
                try {
                    JSONObject resultJSon = new JSONObject(key);
                    JSONObject dataObj = resultJSon.optJSONObject("data");
                    // A response without a data object clears the stored code to an empty string.
                    if (dataObj != null) {
                        String authCode = dataObj.optString("authCode");
                        AppConfigTimestamp.WxTts.setAuthCode(authCode);
                    } else {
                        AppConfigTimestamp.WxTts.setAuthCode("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a JSONException, which leaves the stored code as it was, so
                    // the callback then gets the previous value.
                    if (finalNeedCallBack) {
                        onComplete();
                    }
                }
            }
        };
        setPriority(3);
        setFailedType(0);
    }

    private void onComplete() {
        if (null != mQueryCompleteCallBack) {
            mQueryCompleteCallBack.onQueryKey(AppConfigTimestamp.WxTts.getAuthCode(), TtsConfig.isImmediately());
        }
    }

}
