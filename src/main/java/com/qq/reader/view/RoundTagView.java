/*
 * Small tag made of an optional icon and an optional label inside a container, inflated from a
 * layout resource. Both constructors inflate that layout into this view and then look up the
 * container, icon and label, so those fields are set before any setter runs. The setters show or
 * hide each part, and the text setters also change the container's horizontal padding.
 */
package com.qq.reader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class RoundTagView extends HookRelativeLayout {

    private RelativeLayout container;
    private ImageView imageView;
    private TextView textView;

    public RoundTagView(Context context) {
        super(context);
        // attachToRoot is true, so the inflated views become children of this view and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.common_comic_ting_tag_layout, this, true);
        initViews();
    }

    public RoundTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_comic_ting_tag_layout, this, true);
        initViews();
    }

    private void initViews() {
        container = findViewById(R.id.ll_tag);
        imageView = findViewById(R.id.iv_tag);
        textView = findViewById(R.id.tv_content);
    }

    public void removeBackground() {
        container.setBackground(null);
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public void setImageResId(int id) {
        // Resource ids are positive, so 0 or a negative id hides the icon instead of loading it.
        if (id > 0) {
            imageView.setImageResource(id);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public void setImageResSize(int width, int height) {
        // The cast requires the icon's parent to be a RelativeLayout; width and height are pixel
        // sizes or layout constants.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
    }

    public void setTextResId(int id) {
        if (id > 0) {
            textView.setText(id);
            textView.setVisibility(VISIBLE);
            // 6 dp each side keeps the label off the container's edges; either branch replaces any
            // padding set on the container earlier.
            container.setPadding(YWCommonUtil.dpToPx(6.0F), 0, YWCommonUtil.dpToPx(6.0F), 0);
        } else {
            textView.setVisibility(GONE);
            container.setPadding(0, 0, 0, 0);
        }
    }

    public void setTextString(String text) {
        // Null and empty strings both hide the label, as a non-positive id does in setTextResId.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
            container.setPadding(YWCommonUtil.dpToPx(6.0F), 0, YWCommonUtil.dpToPx(6.0F), 0);
        } else {
            textView.setVisibility(GONE);
            container.setPadding(0, 0, 0, 0);
        }
    }

    public void setDefaultRoundBg() {
    }
}
