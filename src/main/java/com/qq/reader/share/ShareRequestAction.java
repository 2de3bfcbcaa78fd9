/*
 * Base for share requests that act as their own request data: the constructor points requestData
 * at this object and fixes the cache path for the shared image. Callers set the scene and listener
 * through chained setters, then call loadData on the UI thread. A subclass either finishes at once
 * or reports later through DataLoadListener. commitDownloadedFile moves a downloaded image to the
 * cache path and repoints the image url there.
 */
package com.qq.reader.share;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.UiThread;

import com.qq.reader.share.request.ShareClientUtil;
import com.qq.reader.share.server.api.ShareRequestData;
import com.ixlefen.baseutil.YWFileUtil;

import java.io.File;

public abstract class ShareRequestAction extends ShareRequestData {
    protected String cachePath = "";
    protected Context context;
    protected ShareListener listener;
    protected ShareRequestData requestData;
    /** Where the share was started from; each request kind reports its own scenes. */
    protected int shareScene;

    public interface DataLoadListener {
        void onDataError();

        void onDataLoaded(ShareRequestAction action);
    }

    public ShareRequestAction(Context context) {
        this.context = context;
        // requestData aliases this object, so code reading requestData sees the same fields the
        // subclass sets.
        this.requestData = this;
        this.cachePath = ShareClientUtil.getShareImagePath(context);
    }

    public void prepare() {
    }

    /**
     * In the subclasses shown, true means the data is ready now and false means a task was queued
     * that will call the listener later.
     */
    @UiThread
    public abstract boolean loadData(Activity activity, DataLoadListener listener);

    public ShareRequestAction setShareScene(int shareScene) {
        this.shareScene = shareScene;
        return this;
    }

    /** The picture a downloading request fetches before sharing: the share url its caller set. */
    protected String getDownloadUrl() {
        return getShareUrl();
    }

    public boolean tryShareDirectly(Activity activity) {
        return false;
    }

    protected void commitDownloadedFile() {
        String url = getImageUrl();
        try {
            // Skipped when the image already sits at the cache path, which also keeps the delete
            // below from removing the only copy.
            if (!this.cachePath.equals(url)) {
                File cacheFile = new File(this.cachePath);
                if (cacheFile.exists()) {
                    // Cleared first so the renamed or copied file replaces the previous share
                    // image.
                    cacheFile.delete();
                }
                File newTmp = new File(url);
                if (newTmp.exists()) {
                    // Renaming is cheap enough for the main thread; elsewhere the file is copied
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        newTmp.renameTo(cacheFile);
                    } else {
                        YWFileUtil.copyFile(newTmp, cacheFile);
                    }
                }
                setImageUrl(cacheFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the original url is restored, so the request still names the
            // downloaded file.
            setImageUrl(url);
        }
    }

    public ShareListener getListener() {
        return this.listener;
    }

    public ShareRequestAction setListener(ShareListener shareListener) {
        this.listener = shareListener;
        return this;
    }
}
