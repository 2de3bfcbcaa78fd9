/*
 * Shares a book excerpt. For share type 5, loadData only settles the share url and returns true
 * without calling the listener; other types fall back to the book request. Direct sharing hands
 * the fields to the share server with display mode 5. The info step downloads the cover with no
 * network request.
 */
package com.qq.reader.share.request;

import android.app.Activity;

import com.qq.reader.share.server.api.IShareServerApi;
import com.qq.reader.share.server.api.ShareRequestData;
import com.xx.reader.R;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

/**
 * 书摘分享
 */
public class ShareRequestForBookMark extends ShareRequestForBook {

    /**
     * Passes a null context to the parent.
     */
    protected ShareRequestForBookMark() {
        super(null);
    }

    @Override
    public boolean loadData(Activity activity, final DataLoadListener listener) {
        if (getShareType() == 5) {//分享书摘
            // A null or empty book id counts as 0, which selects the fixed default url below.
            long longId = getBookId() != null && getBookId().length() > 0 ? Long.valueOf(getBookId()) : 0;
            //没有摘要信息时，有书籍id则生成请求地址，否则使用默认的分享地址
            if (getSummary() == null || getSummary().length() <= 0) {
                if (longId > 0) {
                    prepareRequestUrl();
                } else {
                    setShareUrl("https://books.example/android/common/down.html");
                }
            }
            return true;
        }
        return super.loadData(activity, listener);
    }

    @Override
    public boolean tryShareDirectly(Activity activity) {
        // 直接分享
        YWRouter.getProvider(IShareServerApi.class).share(activity, new ShareRequestData()
                .setSourceName(getSourceName())
                .setImageUrl(getImageUrl())
                .setText(getText())
                .setSummary(getSummary()).setDisplayMode(5), null);
        return true;
    }


    /**
     * 不请求网络，直接下载封面
     */
    @Override
    protected ReaderNetTask createInfoTask(DataLoadListener listener) {
        downloadCover(listener);
        return null;
    }

    @Override
    public String buildWeiboText(Activity activity) {
        String text = getText();
        // Text over 40 characters keeps its first 39 plus an ellipsis, so 50 characters become 42.
        if(text.length() > 40) {
            text = text.substring(0, 39) + "...";
        }
        return String.format(activity.getString(R.string.weibo_share_note_text_template)
                , getSourceName(), text, activity.getString(com.xx.pay.R.string.app_name));
    }
}
