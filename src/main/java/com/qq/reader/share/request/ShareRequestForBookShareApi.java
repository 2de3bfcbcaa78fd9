/*
 * Book share that loadData fills by downloading an image to cachePath and building a square
 * thumbnail from it. parseData separately reads a JSON response into the book id, a recommendation
 * title and intro text, then downloads the cover.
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

import org.json.JSONObject;

public class ShareRequestForBookShareApi extends ShareRequestForBook {
    /**
     * Holds the download callback in the request as well as handing it to the task.
     */
    private ReaderDownloadTaskListenerImpl downloadListener;

    public ShareRequestForBookShareApi(Context context) {
        super(context);
    }

    @Override
    public void parseData(String data, final ShareRequestAction action, final DataLoadListener listener) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject dataJson = json.optJSONObject("data");
            String title = "我正在读《" + dataJson.optString("title") + "》，觉得很赞，推荐给你";
            long bookId = dataJson.optLong("id");
            String intro = dataJson.optString("intro");
            setBookId(String.valueOf(bookId));

            setSourceName(title);
            action.setText(intro);

            downloadCover(listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onDataError();

        }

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
        // Removes any earlier file at cachePath, so the download starts from nothing.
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
                        // cropToSquare returns its input when that input is already square, and
                        // that bitmap then is the thumbnail. So the decoded bitmap is recycled
                        // only when a new one was made.
                        if(getThumbnail() != bitmap) {
                            bitmap.recycle();
                        }
                    }
                }
                // Called whether or not the download succeeded; on failure the image url and
                // thumbnail keep their earlier values.
                listener.onDataLoaded(ShareRequestForBookShareApi.this);
            }

        };
        task.setListener(downloadListener);
        ReaderTaskHandler.getInstance().addTask(task);
        // Returns false at once; the result arrives later through the listener.
        return false;
    }

}
