/*
 * Previews pictures for a picking screen, on top of the base pager. The start page comes from the
 * launch extras or from the shared picker's selection. The top bar's check box shows the current
 * picture's 1-based place in that shared selection and adds or removes it in place, so the caller
 * sees the new selection when back returns RESULT_OK. A tap on a picture shows or hides the top
 * bar.
 */
package com.qq.reader.common.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.imagepicker.ImagePicker;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.imagepicker.view.IndexCheckBoxWrapper;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the pictures being picked: the top bar's check box shows the picture's place in the
 * shared picker's selection and takes it in or out; back ends with RESULT_OK.
 */
public class ImagePreviewActivity extends ImagePreviewBaseActivity implements View.OnClickListener {

    private View topBar;
    private IndexCheckBoxWrapper<TextView> checkBox;

    /**
     * With fromItems false, the base screen pages over the picker's selection and ignores items. A
     * null activity does nothing, and (0, 0) turns off the opening animation.
     */
    public static void startPreviewActivity(Activity activity, int requestCode, int position,
                                            List<ImageItem> items, boolean fromItems) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        putPreviewExtras(intent, position, items, fromItems);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topBar = findViewById(R.id.imagepicker_preview_top_bar);
        topBar.setVisibility(View.VISIBLE);
        findViewById(R.id.imagepicker_preview_back).setOnClickListener(this);
        checkBox = new IndexCheckBoxWrapper<>((TextView) findViewById(R.id.imagepicker_preview_check));
        checkBox.setClickListener(this);
        updateCheckBox();
    }

    @Override
    protected void onPreviewPageSelected(int position) {
        updateCheckBox();
    }

    private void updateCheckBox() {
        // The base onCreate calls onPreviewPageSelected, and so this method, before this onCreate
        // has built checkBox, so that first call finds it null and skips.
        if (checkBox != null) {
            ImageItem item = getCurrentItem();
            // indexOf gives -1 for a picture that is not selected, so the box gets 0 (unchecked);
            // the third selected picture gets 3.
            checkBox.setIndex(item == null ? 0 : ImagePicker.getInstance().getSelectedImages().indexOf(item) + 1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imagepicker_preview_back) {
            onBackPressed();
        } else if (id == R.id.imagepicker_preview_check) {
            ImageItem item = getCurrentItem();
            if (item != null) {
                ImagePicker picker = ImagePicker.getInstance();
                ArrayList<ImageItem> selected = picker.getSelectedImages();
                // Removal always works, but adding stops at the limit, and a limit of 0 or less
                // counts as 1. With a limit of 9 and 9 pictures chosen, a tap on an unchosen
                // picture changes nothing. The pages stay the same either way, because mImageItems
                // is a separate copy of the selection.
                if (selected.contains(item)) {
                    selected.remove(item);
                } else if (selected.size() < Math.max(picker.getSelectLimit(), 1)) {
                    selected.add(item);
                }
                updateCheckBox();
            }
        }
    }

    @Override
    protected void onImageSingleTap(View v, ImageItem item) {
        topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onImageItemAction(View v, ImageItem item) {
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK even when nothing changed, since the selection is already updated in
        // the shared picker.
        setResult(RESULT_OK);
        finish();
    }
}
