/*
 * Book share for unlocking a chapter. prepare reports an event tagged with the scene. parseData
 * reads the title and acts by scene: it renders a small capture image into cachePath and passes
 * its thumbnail to the listener, or sets a resource text, or sets title, link and empty text. It
 * then downloads the cover.
 */
package com.qq.reader.share.request;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.api.IBookClientApi;
import com.qq.reader.common.capture.view.CaptureWXAppShareView;
import com.qq.reader.share.ShareClientRuntime;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.view.capture.CaptureViewUtil;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.router.YWRouter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRequestForUnlockChapter extends ShareRequestForBook {

    @Nullable
    private String buildUnlockChapterImage() {
        boolean commit = false;
        CaptureWXAppShareView.CaptureWxAppData data = new CaptureWXAppShareView.CaptureWxAppData();
        data.setBookId(getBookId());
        // A book id that is not a number leaves the book size unset, and the capture still goes
        // ahead.
        try {
            long bookId = Long.parseLong(getBookId());
            data.setBookSize(YWRouter.getProvider(IBookClientApi.class).formatBookSize(bookId));
        }catch (Exception e){
            // 书籍id无法解析时不设置
        }

        CaptureWXAppShareView captureWXAppView = new CaptureWXAppShareView(context);
        String savePath = cachePath;
        // Renders at 210 by 168 dp into cachePath; a failed save yields null.
        commit = CaptureViewUtil.saveSizedViewToFile(captureWXAppView, data, YWCommonUtil.dpToPx(210), YWCommonUtil.dpToPx(168), 1024, savePath);
        if(!commit) {
            savePath = null;
        }

        return savePath;
    }

    private void shareUnlockChapter(String data, ShareRequestAction action, DataLoadListener listener){

        String shareImage = buildUnlockChapterImage();
        if(!TextUtils.isEmpty(shareImage)){
            // The thumbnail is decoded from the file just written.
            action.setThumbnail(YWBitmapUtil.decodeFile(shareImage));
            action.setText(getSourceName() + "《" + data + "》");
            listener.onDataLoaded(action);
        }else{
            listener.onDataError();
        }


    }

    /**
     * Passes a null context to the parent.
     */
    protected ShareRequestForUnlockChapter() {
        super(null);
    }

    @Override
    public void prepare() {
        super.prepare();
        HashMap<String, String> statsMap = new HashMap<String, String>();
        // The scene number is sent as the origin value.
        statsMap.put("origin", String.valueOf(shareScene));
        ShareClientRuntime.getRdm().reportEvent("event_C332",
                statsMap, context);
    }

    @Override
    public void parseData(String data, ShareRequestAction action, DataLoadListener listener) {
        JSONObject json;
        try {
            json = new JSONObject(data);
            String title = json.optString("title");
            switch (shareScene){
                case 1:
                    shareUnlockChapter(title, action, listener);
                    break;
                // Scene 2 only changes the text, built from the paypage_share_unlock_content
                // string with the title.
                case 2:
                    action.setText(context.getResources().getString(R.string.paypage_share_unlock_content, title));
                    break;
                default:
                    // Example: source name S and title T give S《T》 as both the title and the link.
                    String content = getSourceName() + "《" + title + "》";
                    action.setTitle(content);
                    action.setLink(content);
                    action.setText("");
                    break;
            }

        } catch (JSONException e) {
            // A malformed response reports a data error and skips the cover download.
            e.printStackTrace();
            listener.onDataError();
            return;
        }
        // Runs in every case but a JSON error, even after scene 1 has already called the listener.
        downloadCover(listener);
    }



}
