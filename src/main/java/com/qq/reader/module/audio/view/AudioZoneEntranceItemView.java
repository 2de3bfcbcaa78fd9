/*
 * Shows one entrance of an audio zone as an icon and a title. Each of the three constructors
 * inflates the layout and caches both child views, so the view is ready for setViewData however it
 * was built. setViewData loads the icon URL, sets the name and passes the view and item to the
 * event tracker.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.audio.card.AudioZoneEntranceCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class AudioZoneEntranceItemView extends HookLinearLayout implements IComponentView {

    private ImageView iconView;
    private TextView titleView;

    public AudioZoneEntranceItemView(Context context) {
        super(context);
        initViews(context);
    }

    public AudioZoneEntranceItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AudioZoneEntranceItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.audio_zone_entrance_item, this, true);

        // The icon id comes from the pay module's R class, while the title id comes from this
        // module's.
        iconView = (ImageView) findViewById(com.xx.pay.R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
    }


    @Override
    public void setViewData(IComponentData data) {
        // The generic entry point casts to AudioZoneEntranceCard.EntranceItem, so any other data
        // type throws ClassCastException.
        setViewData((AudioZoneEntranceCard.EntranceItem) data);
    }

    public void setViewData(AudioZoneEntranceCard.EntranceItem item) {
        YWImageLoader.loadImage(iconView,item.getIcon(), YWImageOptionUtil.getInstance().defaultConfig());
        titleView.setText(item.getName());
        // Tracking runs after the icon load starts and the title is set, so the tracker receives a
        // view that is already bound.
        EventTrackAgent.trackViewData(this, item);
    }
}
