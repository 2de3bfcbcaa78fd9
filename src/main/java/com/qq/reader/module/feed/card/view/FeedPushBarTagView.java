/*
 * Shows either an icon or a text tag in front of a description, chosen per call. showWithIcon and
 * showWithTag each begin by clearing the previous image and tag text and hiding the element they
 * don't use. They then set the description with a pixel text size. init must already have inflated
 * the layout and set the three fields, which every constructor does.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

/**
 * 可以展示一张图标或一个文本tag + 描述文字
 */
public class FeedPushBarTagView extends HookLinearLayout {

    private ImageView iconView;
    private TextView tagView;
    private TextView descView;

    public FeedPushBarTagView(Context context) {
        super(context);
        init();
    }

    public FeedPushBarTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedPushBarTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.qr_card_layout_feed_push_tag, this, true);
        setOrientation(HORIZONTAL);
        this.iconView = (ImageView) findViewById(R.id.iv_push_bar_icon);
        this.tagView = (TextView) findViewById(R.id.tv_feed_push_bar_tag);
        this.descView = (TextView) findViewById(R.id.tv_push_bar_desc);
    }

    /**
     * Sizes are in pixels. A view without layout params gets new ones; otherwise the existing
     * params are edited in place and reassigned so the change gets laid out.
     */
    private void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams vl = view.getLayoutParams();
        if (vl == null)
            vl = new ViewGroup.LayoutParams(width, height);
        else {
            vl.width = width;
            vl.height = height;
        }
        view.setLayoutParams(vl);
    }

    private void setDescText(String desc, float textSize){
        // COMPLEX_UNIT_PX treats the size as raw pixels, so 36f draws 36-pixel text whatever the
        // screen density.
        this.descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.descView.setText(desc);
    }

    /**
     * Clears what an earlier call left behind, so a hidden icon or tag does not keep old content.
     */
    private void clearContent(){
        this.iconView.setImageDrawable(null);
        this.tagView.setText(null);
    }

    /**
     * 展示一个带有描述文字的icon
     */
    public void showWithIcon(String imgUrl, int w, int h, String desc, float descTextSize) {
        this.clearContent();
        tagView.setVisibility(View.GONE);
        // An empty or null URL hides the icon and skips loading. Otherwise the icon is resized to
        // w by h pixels before Glide loads the image into it as a bitmap.
        if (TextUtils.isEmpty(imgUrl)) {
            iconView.setVisibility(View.GONE);
        } else {
            this.setViewSize(this.iconView, w, h);
            iconView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).asBitmap().load(imgUrl).into(iconView);
        }
        this.setDescText(desc, descTextSize);
    }

    /**
     * 展示一个带有描述文字的tag
     * @param tagText tag内容
     * @param desc 描述文字
     * @param descTextSize 文字大小
     */
    public void showWithTag(String tagText, String desc, float descTextSize){
        this.clearContent();
        iconView.setVisibility(View.GONE);
        // Empty or null tag text hides the tag, leaving only the description.
        if (TextUtils.isEmpty(tagText)){
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tagText);
        }

        this.setDescText(desc, descTextSize);
    }
}
