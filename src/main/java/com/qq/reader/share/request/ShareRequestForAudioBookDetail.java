/*
 * Builds an audiobook detail share as a rendered image. createInfoTask requests book data through
 * ShareDataLoadTask, and parseData passes the parsed response on. The book object is then drawn by
 * a capture view into a file in the app's files directory. The action gets that image and goes to
 * the listener, while any parse or capture failure ends in onDataError.
 */
package com.qq.reader.share.request;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.capture.view.CaptureShareAudioBookView;
import com.qq.reader.login.client.api.ILoginClientApi;
import com.qq.reader.share.OldShareClientConstant;
import com.qq.reader.share.ShareDataLoadTask;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.share.audio.CaptureShareAudioBookViewData;
import com.qq.reader.view.capture.CaptureViewUtil;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

import java.io.File;

import org.json.JSONObject;

/**
 * 分享有声书详情页
 */
public class ShareRequestForAudioBookDetail extends ShareRequestForBook {

    /**
     * Nothing in this class assigns it again, so it stays 1; it feeds the type in the share url
     * and the argument of the info-task url.
     */
    private int shareType2 = 1;

    public ShareRequestForAudioBookDetail(Context context) {
        super(context);
    }

    @Override
    protected String buildServerUrl() {
        return OldShareClientConstant.ServerUrl.mediaBookShareUrl + getBookId();
    }

    private String buildShareImage(JSONObject json) {
        boolean commit = false;
        CaptureShareAudioBookViewData viewData = new CaptureShareAudioBookViewData();
        JSONObject bookJson = json.optJSONObject("book");
        String resultPath = null;
        String path;
        if (bookJson != null) {
            // The book id is stored as the view data's book name, and that value also names the
            // output file below.
            viewData.setBookName(getBookId());
            viewData.setAuthor(bookJson.optString("author"));
            viewData.setCover(bookJson.optString("cover"));
            viewData.setTitle(bookJson.optString("title"));
            // The intro is trimmed and its full-width spaces are removed.
            viewData.setChapterName(bookJson.optString("intro").trim().replace("　", ""));
            viewData.setShareUrl(OldShareClientConstant.ServerUrl.mediaBookShareUrl + getBookId() + "&g_f=10593&type=" + shareType2);
            // Only when a user is logged in is the nickname stored through setAudioUrl; otherwise
            // that field stays unset.
            if(YWRouter.getProvider(ILoginClientApi.class).isLogin()){
                viewData.setAudioUrl(YWRouter.getProvider(ILoginClientApi.class).getUser().getNickname());
            }


            CaptureShareAudioBookView captureShareAudio = new CaptureShareAudioBookView(context);
            path = new File(context.getFilesDir(), "share_" + viewData.getBookName()).getAbsolutePath();
            // Renders the view at 375 by 667 dp into the file; the returned flag decides whether
            // the path comes back.
            commit = CaptureViewUtil.saveSizedViewToFile(captureShareAudio, viewData, YWCommonUtil.dpToPx(375), YWCommonUtil.dpToPx(667), 1024, path);

        } else {
            path = null;
        }
        // With no book object, or when saving fails, the result is null.
        if (commit) {
            resultPath = path;
        }
        return resultPath;
    }

    /**
     * 分享有声小说详情页模块
     *
     * @param json
     * @param action
     */
    private void shareAudioBookDetail(JSONObject json, final ShareRequestAction action, final DataLoadListener listener) {
        String path = buildShareImage(json);
        if (!TextUtils.isEmpty(path)) {
            // On success the action becomes a single image (max length 1, the rendered file as
            // image url, share type 0) before the listener is told.
            action.setMaxLength(1);
            action.setImageUrl(path);
            commitDownloadedFile();
            action.setShareType(0);
            listener.onDataLoaded(action);
        } else {
            listener.onDataError();
        }
    }

    @Override
    protected ReaderNetTask createInfoTask(DataLoadListener listener) {
        ReaderNetTask mTask = new ShareDataLoadTask(this, this, listener);
        // With shareType2 at 1 the second argument is 2; any other value would give 1.
        mTask.setUrl(String.format(OldShareClientConstant.ServerUrl.bookShareUrl, getBookId(), shareType2 != 1 ? 1 : 2));
        return mTask;
    }

    @Override
    public void parseData(String data, final ShareRequestAction action, final DataLoadListener listener) {
        try {
            JSONObject json = new JSONObject(data);
            shareAudioBookDetail(json, action, listener);

        } catch (Exception e) {
            e.printStackTrace();
            listener.onDataError();
        }
    }
}
