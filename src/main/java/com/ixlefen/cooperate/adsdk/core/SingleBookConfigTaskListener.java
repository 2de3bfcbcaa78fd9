/*
 * Handles the reply to a per-book ad config request. It logs the raw body, parses it into an
 * AdConfigDataResponse, stores it in the manager's singleBookConfigs under the book id together
 * with the book version, releases the shared ad handler, and then tells configCallback.
 * AdManager.requestSingleBookConfigData sets all four fields before queuing the task.
 * findPosition, getOperationProperties, getBookPositions and the per-book reward-video path read
 * the stored config later. A transport failure, an unparseable body or a null parse result ends in
 * onError instead, with nothing stored.
 */
package com.ixlefen.cooperate.adsdk.core;

import com.ixlefen.cooperate.adsdk.async.task.basic.AdProtocalTask;
import com.ixlefen.cooperate.adsdk.async.task.listener.AdProtocalTaskListener;
import com.ixlefen.cooperate.adsdk.interf.IAdRequestConfigCallback;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.log.AdLogUtils;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.DefaultContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.SingleBookConfigWrapper;
import com.ixlefen.cooperate.adsdk.util.GsonUtil;
import com.ixlefen.cooperate.adsdk.util.debug.AdDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取单本书的广告配置信息
 */
class SingleBookConfigTaskListener implements AdProtocalTaskListener {
    String bookId;
    long bookVersion;
    IAdRequestConfigCallback configCallback;
    AdManager manager;

    @Override
    public void onSuccess(AdProtocalTask adProtocalTask, String data) {
        AdLog.debug("YWAD.AdManager", "AdManager.requestSingleBookConfigData()，isDebug()：" + AdDebug.isDebug);
        // Debug mode logs an indented copy in slices of roughly 2000 characters or fewer;
        // otherwise the body is logged raw as one entry.
        if (AdDebug.isDebug) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String formattedString = jsonObject.toString(4).replaceAll("\\\\n", "\n\t\t\t");

                AdLog.info("YWAD.AdManager", "AdManager.requestSingleBookConfigData(),formattedString.length():" + formattedString.length());
                if (formattedString.length() < 2000) {
                    AdLog.error("YWAD.AdManager", "AdManager.requestSingleBookConfigData() --> onConnectionReceiveData():str=\n" + formattedString);
                } else {
                    // Worked example: 2000 characters gives count=1, index=2 and piece=1000, so
                    // the slices are 0-1000 and 1000 to the end. With 5999 characters, count=2,
                    // index=3 and piece=1999, and the last slice from 3998 holds the remaining
                    // 2001 characters.
                    int length = formattedString.length();
                    int count = length / 2000;
                    int index = count + 1;
                    int piece = length / index;
                    for (int i = 0; i < index; i++) {
                        if (i < count) {
                            AdLog.error("YWAD.AdManager", "AdManager.requestSingleBookConfigData() --> onConnectionReceiveData():str=\n" + formattedString.substring(i * piece, piece * (i + 1)));
                        } else {
                            AdLog.error("YWAD.AdManager", "AdManager.requestSingleBookConfigData() --> onConnectionReceiveData():str=\n" + formattedString.substring(i * piece));
                        }
                    }
                }
            } catch (JSONException e) {
                // A body that is not a JSON object only prints a stack trace here, and parsing
                // below still runs on the raw data.
                e.printStackTrace();
            }
        } else {
            AdLog.error("YWAD.AdManager", "AdManager.requestSingleBookConfigData() --> onConnectionReceiveData():str=\n" + data);
        }


        try {
            // Any exception in this block is printed and reported to configCallback through onError.
            AdConfigDataResponse adConfigDataResponse = GsonUtil.fromJson(data, AdConfigDataResponse.class);
            // A null parse result is an error with nothing stored, and the early return skips
            // onSuccess.
            if (adConfigDataResponse == null) {
                if (this.configCallback != null) {
                    this.configCallback.onError(new ErrorBean("AdManager.requestSingleBookConfigData() -> adConfigDataResponse is null", new DefaultContextInfo(null)));
                }
                return;
            }
            AdLog.error("YWAD.AdManager", "AdManager.requestSingleBookConfigData() --> adConfigDataResponse():" + GsonUtil.toJson(adConfigDataResponse));

            SingleBookConfigWrapper singleBookConfig = new SingleBookConfigWrapper(this.bookId, this.bookVersion, adConfigDataResponse);
            // put replaces any earlier config for the same book id, so only the latest reply for
            // each book is kept.
            this.manager.singleBookConfigs.put(this.bookId, singleBookConfig);

            // The shared handler is released after each stored book config, as
            // ConfigDataResponseCallback does after saving a global config.
            AdManager.adHandler.release();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.configCallback != null) {
                this.configCallback.onError(new ErrorBean("AdManager.requestSingleBookConfigData() -> onSuccess():error=" + e.getLocalizedMessage(), new DefaultContextInfo(null)));
            }
            return;
        }

        // Reached only when parsing and storing succeeded, so onSuccess means the book config can
        // now be read.
        if (this.configCallback != null) {
            this.configCallback.onSuccess();
        }
    }

    @Override
    public void onFailure(AdProtocalTask adProtocalTask, Exception exception) {
        // A transport failure stores nothing and leaves any earlier config for this book in place.
        String errorMsg = "AdManager.requestSingleBookConfigData() -> onConnectionError():error=" + exception.getLocalizedMessage();
        AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

        if (this.configCallback != null) {
            this.configCallback.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
        }
    }
}
