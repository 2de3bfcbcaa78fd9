package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

/**
 * The pictures of a topic in a row, one image per URL, each taking an equal share of the width.
 */
public class TopicPicsView extends LinearLayout {

    public TopicPicsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TopicPicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows one picture per URL; reused image views are kept, surplus ones are hidden. */
    public void setTopicPicUrls(List<String> urls) {
        int count = urls == null ? 0 : urls.size();
        for (int i = 0; i < count; i++) {
            ImageView imageView;
            if (i < getChildCount()) {
                imageView = (ImageView) getChildAt(i);
            } else {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(imageView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            imageView.setVisibility(View.VISIBLE);
            YWImageLoader.displayImage(imageView, urls.get(i));
        }
        for (int i = count; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }
}
