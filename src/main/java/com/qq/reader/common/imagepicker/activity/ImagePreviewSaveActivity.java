/*
 * A full-screen preview for pictures passed in directly (comments, posts, avatars). A tap on a
 * picture closes it. A long press loads that picture again through YWImageLoader, writes the
 * bitmap to the system image store as a new entry titled "img_" plus the current time, and shows a
 * toast saying whether it was saved. It never touches the shared picker's selection.
 */
package com.qq.reader.common.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import java.util.List;

/**
 * Picture preview of comments, posts and avatars: a tap closes it, a long press saves the
 * picture to the album.
 */
public class ImagePreviewSaveActivity extends ImagePreviewBaseActivity {

    /** Opens the preview of items at position, for result with requestCode, without transition. */
    public static void startPreviewActivity(Activity activity, int requestCode, int position, List<ImageItem> items) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ImagePreviewSaveActivity.class);
        // Always passes fromItems true, so the pages are the given items and never the picker's
        // selection.
        putPreviewExtras(intent, position, items, true);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onImageSingleTap(View v, ImageItem item) {
        finish();
    }

    @Override
    protected void onImageItemAction(View v, ImageItem item) {
        if (item == null) {
            return;
        }
        YWImageLoader.loadImage(this, item.path, null, new OnImageListener() {
            @Override
            public void onSuccess(Drawable drawable) {
                String saved = null;
                // Only a BitmapDrawable with a bitmap can be written; any other drawable leaves
                // saved null and shows the failure toast.
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                    saved = MediaStore.Images.Media.insertImage(getContentResolver(),
                            ((BitmapDrawable) drawable).getBitmap(), "img_" + System.currentTimeMillis(), null);
                }
                // MediaStore.Images.Media.insertImage returns the new entry's URI string, or null
                // when the insert fails, and that result picks the toast text.
                ReaderToast.makeText(ImagePreviewSaveActivity.this, saved != null
                        ? R.string.imagepicker_preview_save_success
                        : R.string.imagepicker_preview_save_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String msg) {
                ReaderToast.makeText(ImagePreviewSaveActivity.this,
                        R.string.imagepicker_preview_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
