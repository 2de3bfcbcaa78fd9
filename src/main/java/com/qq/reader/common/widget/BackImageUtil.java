/*
 * Static helpers: one wires an image view as a back button that finishes its activity, the other
 * writes a bitmap to the share image path and reports the outcome on the main thread.
 */
package com.qq.reader.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.module.medal.SaveImageCallBack;
import com.qq.reader.share.request.ShareClientUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.capture.CaptureViewUtil;

public class BackImageUtil {

    /**
     * Does nothing when either argument is null and returns the same view in every case, so the
     * call can be chained.
     */
    public static ImageView bindBackButton(ImageView imageView, final Activity activity) {
        if (imageView != null && activity != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                    EventTrackAgent.onClick(v);
                }
            });
            imageView.setVisibility(View.VISIBLE);
        }
        return imageView;
    }

    /**
     * The bitmap is written on the calling thread; only the callback is posted to the context's
     * main looper, with the saved path on success. With a null callback the file is still written
     * but no one is told.
     */
    public static void saveImage(Context context, Bitmap bitmap, SaveImageCallBack callBack) {
        final String path = ShareClientUtil.getShareImagePath(context);
        boolean success = CaptureViewUtil.saveBitmap(bitmap, path, 1024);
        Handler handler = new Handler(context.getMainLooper());
        if (callBack != null) {
            if (!success) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.saveImageFail();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.saveImageSuccess(path);
                    }
                });
            }
        }
    }
}
