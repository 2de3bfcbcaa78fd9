/*
 * Share request that downloads an image to cachePath, sets it as the image url and derives a
 * square thumbnail, then reports to the listener. The constructor sets display mode 2.
 */
package com.qq.reader.share.request;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.qq.reader.share.ShareRequestAction;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListenerImpl;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.File;

/**
 * 下载图片后分享的请求
 */
public class ShareRequestForPage extends ShareRequestAction {
	private ReaderDownloadTaskListenerImpl downloadListener;
	
    public ShareRequestForPage(Context context) {
        super(context);
        displayMode = 2;
    }

    /**
     * 下载图片后回调
     *
     * @return false
     */
    @Override
    public boolean loadData(Activity activity, final DataLoadListener listener) {
        /* 下载图片缓存文件 */
        File file = new File(cachePath);
        // Deletes any earlier file at cachePath before downloading again.
        file.delete();
        ReaderDownloadTask task  = new ReaderDownloadTask(activity,
                cachePath, getDownloadUrl());
        downloadListener = new ReaderDownloadTaskListenerImpl() {

            @Override
            public void onDownloadFinished(boolean addResult) {
                if(addResult) {
                    File file = new File(cachePath);
                    setImageUrl(file.getPath());
                    //生成正方形缩略图
                    Bitmap bitmap = YWBitmapUtil.decodeSampledBitmap(getImageUrl(), 300, 300, false);
                    if (bitmap != null) {
                        setThumbnail(ShareClientUtil.cropToSquare(bitmap));
                        // The decoded bitmap is recycled only when cropToSquare made a new bitmap,
                        // because an already square input is returned and becomes the thumbnail
                        // itself.
                        if(getThumbnail() != bitmap) {
                            bitmap.recycle();
                        }
                    }
                }
                // Also called after a failed download, with the image url and thumbnail untouched.
                listener.onDataLoaded(ShareRequestForPage.this);
            }

        };
        task.setListener(downloadListener);
        ReaderTaskHandler.getInstance().addTask(task);
        // Returns false immediately; the outcome arrives later through the listener.
        return false;
    }
}
