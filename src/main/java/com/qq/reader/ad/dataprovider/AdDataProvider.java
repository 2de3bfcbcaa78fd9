package com.qq.reader.ad.dataprovider;

import com.qq.reader.ad.callback.AdRequestCallback;
import com.qq.reader.common.readertask.protocol.RewardVideoDeliverNewTask;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlocks a chapter of a book for an ad: asks the server to deliver the reward of the book's reward
 * position for the chapter. Only the server's answer unlocks it (code 0); the caller reloads the
 * chapter then.
 */
public class AdDataProvider {
    private static final String TAG = "AdDataProvider";

    private final long bookId;
    private final long positionId;

    public AdDataProvider(long bookId, long positionId) {
        this.bookId = bookId;
        this.positionId = positionId;
    }

    public long getBookId() {
        return bookId;
    }

    public long getPositionId() {
        return positionId;
    }

    /** chapterIndex: the chapter to unlock; price: its price in book coins, as the pay page shows it. */
    public void requestAd(final int chapterIndex, final long price, final AdRequestCallback callback) {
        Logger.i(TAG, "requestAd bid: " + bookId + " chapter: " + chapterIndex + " price: " + price, true);
        RewardVideoDeliverNewTask task = new RewardVideoDeliverNewTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String jsonString, long totalSize) {
                String message = "";
                int code = -1;
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    code = obj.optInt("code", -1);
                    message = obj.optString(code == 0 ? "rewardMessage" : "msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback == null) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess(message);
                } else {
                    callback.onFailure(message);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                Logger.e(TAG, "requestAd failed: " + (e == null ? "" : e.getMessage()), true);
                if (callback != null) {
                    callback.onFailure("");
                }
            }
        }, positionId, bookId);
        task.chapterId = chapterIndex;
        ReaderTaskHandler.getInstance().addTask(task);
    }
}
