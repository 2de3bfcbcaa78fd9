/*
 * Wraps a TextView as a numbered pick checkbox. A positive index marks it checked, shows the
 * number as text and switches to the checked background. Zero or a negative index clears the text,
 * unchecks it and restores the unchecked background.
 */
package com.qq.reader.common.imagepicker.view;

import android.view.Gravity;
import android.widget.TextView;

import com.qq.reader.common.imagepicker.activity.ImagePreviewActivity;
import com.xx.reader.basic.R;

public class IndexCheckBoxWrapper<T extends TextView> {
    private boolean checked = false;
    private T view;
    private int index;

    public IndexCheckBoxWrapper(T v) {
        this.view = v;
        v.setBackgroundResource(R.drawable.img_checkbox_un_checked);
        v.setGravity(Gravity.CENTER);
    }

    public T getView() {
        return view;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Nothing happens unless the index changes. The field starts at 0, so setIndex(0) on a fresh
     * wrapper leaves the view alone, and setIndex(3) shows "3" on the checked background.
     */
    public void setIndex(int index) {
        if (this.index != index) {
            this.index = index;

            if (index > 0) {
                this.checked = true;
                view.setText(String.valueOf(index));
            } else {
                view.setText("");
                this.checked = false;
            }

            if (checked) {
                view.setBackgroundResource(R.drawable.bg_pick_img_checked);
            } else {
                view.setBackgroundResource(R.drawable.img_checkbox_un_checked);
            }
        }
    }

    public void setClickListener(ImagePreviewActivity activity) {
        view.setOnClickListener(activity);

    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

}
