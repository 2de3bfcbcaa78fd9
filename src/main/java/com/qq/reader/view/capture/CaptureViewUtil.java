/*
 * Renders a CaptureBaseView off-screen into a bitmap and can write it to a file as compressed
 * bytes. Each capture calls prepare and bindData, then measures, lays out and draws the view onto
 * a new ARGB_8888 canvas, either at a fixed size or at the size the content measures itself. The
 * save methods pass that bitmap to saveBitmap, which creates missing parent folders, writes the
 * bytes and recycles the bitmap, so it cannot be drawn again afterwards. Another helper adds a
 * saved file to the media store gallery.
 */
package com.qq.reader.view.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import com.qq.reader.common.screenadaptation.ScreenAdaptationConfig;
import com.ixlefen.baseutil.YWBitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureViewUtil {

    /**
     * 保存固定尺寸的图片
     */
    public static boolean saveSizedViewToFile(CaptureBaseView rootView, CaptureBaseView.CaptureViewData data, int width, int height, int quantity, String targetPath) {
        Bitmap bitmap = captureSizedView(rootView, data, width, height);
        return saveBitmap(bitmap, targetPath, quantity);
    }

    /**
     * 保存按内容测量尺寸的图片
     */
    public static boolean saveViewToFile(CaptureBaseView rootView, CaptureBaseView.CaptureViewData data, int quantity, String targetPath) {
        Bitmap bitmap = captureFullView(rootView, data);
        return saveBitmap(bitmap, targetPath, quantity);
    }

    /**
     * 截取固定尺寸的图片
     */
    public static Bitmap captureSizedView(CaptureBaseView rootView, CaptureBaseView.CaptureViewData data, int width, int height) {
        // Both calls come before measuring, so the bound content is what gets laid out and drawn.
        rootView.prepare();
        rootView.bindData(data);
        Bitmap captureBitmap = captureViewBitmap(rootView, width, height);
        return captureBitmap;
    }

    /**
     * 截取FrameLayout的图片
     */
    public static Bitmap captureFullView(CaptureBaseView rootView, CaptureBaseView.CaptureViewData data) {
        rootView.prepare();
        rootView.bindData(data);
        Bitmap captureBitmap = captureWrapContentView(rootView);
        return captureBitmap;
    }

    public static Bitmap captureViewBitmap(View captureView, int width, int height) {
        // EXACTLY fixes the view at the given pixel size whatever its content asks for; layout
        // must follow measure so draw uses these bounds.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        captureView.measure(widthMeasureSpec, heightMeasureSpec);
        captureView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //根据设备密度自适应
        bitmap.setDensity(ScreenAdaptationConfig.getInstance().getAdaptedMetrics().getDensityDpi());
        Canvas canvas = new Canvas(bitmap);
        captureView.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureWrapContentView(View captureView) {
        int measuredWidth, measuredHeight;
        // UNSPECIFIED lets the view report its natural content size; a zero measured width or
        // height would make createBitmap throw.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        captureView.measure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = captureView.getMeasuredWidth();
        measuredHeight = captureView.getMeasuredHeight();
        captureView.layout(0, 0, measuredWidth, measuredHeight);
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        captureView.draw(canvas);
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        File f = new File(path);
        // getParentFile returns null for a bare file name, so path needs a directory part.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        boolean result = false;
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(path);
            fOut.write(YWBitmapUtil.compressToBytes(bitmap, quality));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ex) {
                    // a failed close counts as a failed save
                    result = false;
                    ex.printStackTrace();
                }
            }

        }
        // Recycled whether the write succeeded or not, so callers must not reuse the bitmap.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }


    public static void insertImageToGallery(Context context, String path) throws FileNotFoundException {
        // Copies the image at path into the gallery through the content resolver, throwing
        // FileNotFoundException when the file is missing.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), path, null, null);
    }


}
