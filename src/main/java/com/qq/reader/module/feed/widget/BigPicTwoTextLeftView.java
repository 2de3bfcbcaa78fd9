/*
 * Relative layout with a background image, a title and an intro line, filled by one of two
 * setContent overloads: one sets a ready drawable, the other loads an image URL through
 * YWImageLoader with the default options. Both hide the title or intro when its text is null or
 * empty and show it otherwise, so a view reused with blank text shows nothing left from before.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class BigPicTwoTextLeftView extends HookRelativeLayout {
    private ImageView backgroundView;
    private TextView introView;
    private TextView titleView;

    public BigPicTwoTextLeftView(Context context) {
        this(context, null);
    }

    private void findViews() {
        this.backgroundView = (ImageView) findViewById(R.id.iv_background);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.introView = (TextView) findViewById(R.id.tv_intro);
    }

    public void setContent(Drawable drawable, String title, String intro) {
        // Does nothing unless all three child views were found after inflation; otherwise the
        // image is always replaced, and a null drawable clears it.
        if (this.backgroundView != null && this.titleView != null && this.introView != null) {
            this.backgroundView.setImageDrawable(drawable);
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(title);
            } else {
                this.titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(intro)) {
                this.introView.setVisibility(View.VISIBLE);
                this.introView.setText(intro);
                // The early return is the visible case; falling through means the intro was null
                // or empty and gets hidden.
                return;
            }
            this.introView.setVisibility(View.GONE);
        }
    }

    public BigPicTwoTextLeftView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BigPicTwoTextLeftView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The layout is attached to this view before findViews runs, which is what lets it look up
        // the three children by id.
        LayoutInflater.from(context).inflate(R.layout.qr_big_pic_two_text_left_view, this, true);
        findViews();
    }

    public void setContent(String imageUrl, String title, String intro) {
        if (this.backgroundView != null && this.titleView != null && this.introView != null) {
            // Same text handling as the drawable overload; only the image source differs, going
            // through the loader with the shared default config.
            YWImageLoader.loadImage(this.backgroundView, imageUrl, YWImageOptionUtil.getInstance().defaultConfig());
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(title);
            } else {
                this.titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(intro)) {
                this.introView.setVisibility(View.VISIBLE);
                this.introView.setText(intro);
                return;
            }
            this.introView.setVisibility(View.GONE);
        }
    }
}
