/*
 * Fetches comment danmaku for a book comment and turns the content of each non-empty comment into
 * a short DanmakuCommentItem. The result list is delivered on the main thread. The task is its own
 * network listener: the constructor builds the URL and registers itself, and the network callbacks
 * parse the response or fail. Results are posted through a main-looper Handler to the caller's
 * CommentDanmakuListener. setIsFundStyle must be called before the response arrives, and cancel()
 * drops the caller's listener so that pending posts deliver nothing.
 */
package com.qq.reader.common.readertask.protocol;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.utils.TextCleaner;
import com.qq.reader.module.bookstore.qnative.card.danmaku.DanmakuCommentItem;
import com.qq.reader.module.danmaku.model.DanmakuData;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWorldNewsCommentDanmakuTask extends ReaderProtocolJSONTask implements NetTaskListener {
    private CommentDanmakuListener mDanmakuListener;
    private boolean mIsFundStyle;
    private HashMap<String, Bitmap> mDanmakuImagePool;
    private Handler mHandler;

    public interface CommentDanmakuListener {
        void onLoaded(List<DanmakuData> data);
        void onLoadFailed();
    }

    public GetWorldNewsCommentDanmakuTask(CommentDanmakuListener danmakuListener,
                                          HashMap<String, Bitmap> pool, String ctype, String bid, String commentId) {
        mDanmakuListener = danmakuListener;
        mDanmakuImagePool = pool;
        // Registers this object for the network callbacks instead of passing a listener to super.
        // The caller's listener is reached only through the posts below.
        mListener = this;
        mHandler = new Handler(Looper.getMainLooper());
        mUrl = AppUrlConfig.Comment.COMMENT_DANMAKU_URL + "?ctype=" + ctype
                + "&bid=" + bid
                + "&commentid=" + commentId;
    }

    public void setIsFundStyle(boolean isFundStyle) {
        mIsFundStyle = isFundStyle;
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String responseStr, long responeCode) {
        final List<DanmakuData> dataList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(responseStr);
            JSONArray jsonArray = json.optJSONArray("comment");
            if(jsonArray != null) {
                int len = jsonArray.length();
                DanmakuCommentItem item;
                for(int i=0;i<len;i++) {
                    // mIsFundStyle is read here at parse time, so a value set after the response
                    // arrives has no effect.
                    item = new DanmakuCommentItem(mIsFundStyle);
                    item.setGroupId(19999);
                    String text = jsonArray.optJSONObject(i).optString("content");
                    text = EmotionParser.filterEmotion(text);
                    text = TextCleaner.clean(text);
                    text = text.replaceAll("\n", "");
                    // Text longer than 10 characters keeps its first 10 plus "...", so a
                    // 15-character comment becomes 13 characters.
                    if(text.length() > 10) { //周刊弹幕总共最多展示10个字
                        text = text.substring(0, 10) + "...";
                    }
                    // Content missing from the JSON comes back as an empty string and is dropped,
                    // as is content that the cleaning steps empty.
                    if(!TextUtils.isEmpty(text)) {
                        item.setText(text);
                        item.setType(1);
                        item.prepareImages(ReaderApplication.getApplicationImp(), mDanmakuImagePool);
                        dataList.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed response is not reported as a failure. onLoaded still runs with whatever
            // items were parsed before the error, possibly none.
            e.printStackTrace();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check happens when the post runs, not when it was queued, so a cancel()
                // in between suppresses the callback.
                if(mDanmakuListener != null) {
                    mDanmakuListener.onLoaded(dataList);
                }
            }
        });
    }

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mDanmakuListener != null) {
                    mDanmakuListener.onLoadFailed();
                }
            }
        });
    }

    public void cancel() {
        mDanmakuListener = null;
    }
}
