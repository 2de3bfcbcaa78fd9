/*
 * One entrance cell of the user center grid: the layout is inflated once in the constructor, then
 * setViewData fills it with a name, an icon and a red dot. The generic IComponentView entry point
 * casts its data to UserCenterGridItem, so any other data type throws ClassCastException.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.usercenter.model.UserCenterGridItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class UserCenterEntranceView extends HookConstraintLayout implements IComponentView {
    public UserCenterEntranceView(Context context) {
        this(context, null);
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((UserCenterGridItem) data);
    }

    public UserCenterEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The item's getters are used as they stand: getId supplies the name text, getTitle the icon
     * address and getType the fallback drawable. When the address is empty, the fallback is set as
     * the icon's background instead of loading an image, so an image loaded for an earlier item is
     * not cleared.
     */
    public void setViewData(UserCenterGridItem itemData) {
        ImageView redDot = (ImageView) ViewHolder.findCachedView(this, R.id.iv_entrance_red_dot);
        ImageView iconIv = (ImageView) ViewHolder.findCachedView(this, R.id.iv_entrance_icon);
        ((TextView) ViewHolder.findCachedView(this, R.id.tv_entrance_name)).setText(itemData.getId());
        // Passed to getDrawable as a resource id, so it must be a valid drawable id whenever
        // getTitle is empty.
        int defaultIcon = itemData.getType();
        String iconUrl = itemData.getTitle();
        if (TextUtils.isEmpty(iconUrl)) {
            iconIv.setBackground(getContext().getResources().getDrawable(defaultIcon));
        } else {
            YWImageLoader.displayImageWithConfig(iconIv, iconUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
        if (itemData.isHighlighted()) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            // A hidden dot takes no space.
            redDot.setVisibility(View.GONE);
        }
        // Tracking receives the bound item only after the name, icon and dot are filled.
        EventTrackAgent.trackViewData(this, itemData);
    }

    /**
     * Both shorter constructors chain here, so the layout is inflated once per view and attached
     * with this view as its root.
     */
    public UserCenterEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_usercenter_entrance, this, true);
    }
}
