/*
 * Runs on the IntentService worker thread to submit an automatic crash feedback report with logs
 * when started with taskName uploadlog. It builds the feedback JSON and passes it to
 * FeedbackManager with the default log upload config. The log URL returned on success is stored in
 * DumpConfig, and it is cleared on failure.
 */
package com.qq.reader.common.receiver;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.dump.DumpLogUtil;
import com.qq.reader.module.feedback.FeedbackManager;
import com.xx.reader.appconfig.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台线程上传日志
 */
public class UploadLogService extends IntentService {

    public UploadLogService() {
        super("UploadLogReceiver");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The intent is expected to carry extras; any taskName other than uploadlog does nothing.
        if (intent != null && "uploadlog".equals(intent.getExtras().getString("taskName"))) {
            Logger.d("UploadLogReceiver", "onReceive");

            DumpLogUtil.log("UploadLogService.onHandleIntent() -> FeedbackManager.feedback() start");

            JSONObject json = new JSONObject();
            try {
                json.put("content", "bulgy收集crash信息自动上传");
                json.put("feedbackType", 1001);

                // Category ids depend on the environment: env type 2 sends 18 and 147, and any
                // other env sends 6 and 83.
                boolean isEnvTwo = Debug.getEnvType() == 2;
                json.put("topCategoryId", isEnvTwo ? 18 : 6);
                json.put("secondaryCategoryId", isEnvTwo ? 147 : 83);
            } catch (JSONException e) {
                // On a JSON error the partly filled object is still sent below.
                e.printStackTrace();
            }

            FeedbackManager.feedbackAndUploadLog(FeedbackManager.LogUploadConfig.createDefault()
                    , json
                    , true
                    , new FeedbackManager.OnFeedbackListener() {
                        @Override
                        public void onSuccess(String xlogCosUrl) {
                            DumpLogUtil.log("UploadLogService.onHandleIntent() -> onFeedbackSuccess,xlogCosUrl=" + xlogCosUrl);
                            Config.DumpConfig.setXlogCosUrl(xlogCosUrl);
                        }

                        @Override
                        public void onFailure(String e) {
                            DumpLogUtil.log("UploadLogService.onHandleIntent() -> onFeedbackFailed,e=" + e);
                            // Clearing on failure keeps a URL from an earlier upload from
                            // remaining stored.
                            Config.DumpConfig.setXlogCosUrl(null);
                        }
                    });
        }
    }
}
