package com.qq.reader.common.imagepicker.activity;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.xx.reader.R;

/**
 * Picture preview with a share button: a tap closes it, a long press saves the picture to the
 * album (as {@link ImagePreviewSaveActivity}), the share button hands the shown picture to
 * {@link #onClickShare(ImageItem)}, which subclasses fill with what they share.
 */
public abstract class ImagePreviewShareActivity extends ImagePreviewSaveActivity {

    protected View shareButton;

    @Override
    protected int getLayoutId() {
        return R.layout.imagepicker_activity_image_preview_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareButton = findViewById(R.id.imagepicker_preview_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(v -> onClickShare(getCurrentItem()));
        }
    }

    /** Shares item, the picture shown when the share button was tapped. */
    public abstract void onClickShare(ImageItem item);
}
