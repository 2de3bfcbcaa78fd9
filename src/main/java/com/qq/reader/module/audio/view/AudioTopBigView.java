/*
 * Shows one audio book as a large cover with a title and an intro line. The constructor inflates
 * the layout into this view and caches the child views. setViewData then fills those views from an
 * AudioBookItem, hiding the title or intro when its text is empty. It also loads the big cover URL
 * into the image and hands the view and item to the event tracker. The child views must be cached
 * before setViewData runs, and the constructor guarantees that order.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class AudioTopBigView extends HookRelativeLayout implements IComponentView {
    private ImageView coverView;
    private TextView nameView;
    private TextView introView;

    public AudioTopBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_top_big_cover, this, true);
        initViews();
    }

    public void initViews() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.container_rl);
        coverView = (ImageView) findViewById(R.id.cover_iv);
        nameView = (TextView) findViewById(R.id.name_tv);
        introView = (TextView) findViewById(R.id.intro_tv);
    }

    @Override
    public void setViewData(IComponentData data) {
        // The generic component entry point casts to AudioBookItem, so any other IComponentData
        // type throws ClassCastException here.
        setViewData((AudioBookItem) data);
    }

    public void setViewData(AudioBookItem item) {
        // TextUtils.isEmpty treats both null and "" as empty. GONE rather than INVISIBLE lets the
        // layout close the gap left by a missing title.
        if (!TextUtils.isEmpty(item.getBookName())) {
            nameView.setText(item.getBookName());
            nameView.setVisibility(VISIBLE);
        } else {
            nameView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(item.getIntro())) {
            introView.setText(item.getIntro());
            introView.setVisibility(VISIBLE);
        } else {
            introView.setVisibility(GONE);
        }
        YWImageLoader.loadImage(coverView, item.getBigCoverUrl(),
            YWImageOptionUtil.getInstance().defaultConfig());
        // Tracking runs after binding for every item, even when both the title and the intro are
        // hidden.
        EventTrackAgent.trackViewData(this, item);
    }
}
