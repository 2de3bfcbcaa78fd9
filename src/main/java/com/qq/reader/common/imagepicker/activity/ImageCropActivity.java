package com.qq.reader.common.imagepicker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imagepicker.ImagePicker;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.view.CropImageView;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Crops the first image selected in the shared {@link ImagePicker} with its crop settings (style,
 * focus size, output size, whole rectangle or shape). "Done" writes the cut-out to the picker's
 * crop folder and hands the file to {@link #onBitmapSaveSuccess} (by default the screen returns
 * it as the picker's selection with RESULT_OK), or to {@link #onBitmapSaveError}.
 */
public class ImageCropActivity extends ReaderBaseActivity
        implements View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {

    /** The cropped images, under this key in the result of the default onBitmapSaveSuccess. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /** Pictures are decoded no larger than this on their longer side. */
    private static final int MAX_DECODE_SIDE = 2048;

    protected CropImageView mCropImageView;
    protected ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_activity_image_crop);
        imagePicker = ImagePicker.getInstance();
        mCropImageView = findViewById(R.id.imagepicker_crop_view);
        findViewById(R.id.imagepicker_crop_cancel).setOnClickListener(this);
        findViewById(R.id.imagepicker_crop_ok).setOnClickListener(this);
        mCropImageView.setOnBitmapSaveCompleteListener(this);
        mCropImageView.setFocusStyle(imagePicker.getStyle());
        mCropImageView.setFocusWidth(imagePicker.getFocusWidth());
        mCropImageView.setFocusHeight(imagePicker.getFocusHeight());

        ArrayList<ImageItem> images = imagePicker.getSelectedImages();
        Bitmap bitmap = images.isEmpty() ? null : decode(images.get(0).path);
        if (bitmap == null) {
            ReaderToast.makeText(this, R.string.pic_uri_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCropImageView.setImageBitmap(bitmap);
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_DECODE_SIDE || options.outHeight / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imagepicker_crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.imagepicker_crop_ok) {
            showUploadProgress();
            boolean saveRectangle = imagePicker.isSaveRectangle() || !imagePicker.isCircleCrop();
            mCropImageView.saveBitmapToFile(imagePicker.getCropCacheFolder(this),
                    imagePicker.getOutPutX(), imagePicker.getOutPutY(), saveRectangle);
        }
    }

    /** Shown while the cut-out is written; screens that upload it show their progress here. */
    protected void showUploadProgress() {
    }

    /** A short toast with msg. */
    protected void showToast(String msg) {
        ReaderToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** The cut-out becomes the picker's only selection and goes back to the caller. */
    @Override
    public void onBitmapSaveSuccess(File file) {
        progressCancel();
        ImageItem item = new ImageItem(file.getAbsolutePath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        imagePicker.setSelectedImages(items);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_ITEMS, items);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBitmapSaveError(File file) {
        progressCancel();
        ReaderToast.makeText(this, R.string.imagepicker_crop_save_failed, Toast.LENGTH_SHORT).show();
    }
}
