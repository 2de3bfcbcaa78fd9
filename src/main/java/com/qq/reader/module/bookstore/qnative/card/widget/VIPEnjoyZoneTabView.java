/*
 * A VIP zone tab cell that inflates its own layout into itself. Every constructor calls initViews,
 * which caches the child views. setSelected switches the icon, label and tab indicator together
 * and recolors the label. setViewData fills the label from a VIPEnjoyZoneCard item and reports the
 * bound data to the event tracker.
 */
package com.qq.reader.module.bookstore.qnative.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.impl.VIPEnjoyZoneCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

public class VIPEnjoyZoneTabView extends HookLinearLayout implements IComponentView {

    private LinearLayout container;
    private ImageView icon;
    private TextView typeText;
    private View tabView;
    private int userStatus;

    public VIPEnjoyZoneTabView(Context context) {
        super(context);
        initViews(context);
    }

    public VIPEnjoyZoneTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VIPEnjoyZoneTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout to this view, so the findViewById calls
        // below search the inflated children.
        inflate(context, R.layout.item_recyclerview_vip_enjoy, this);

        this.container = (LinearLayout) findViewById(R.id.ll_vip_enjoy_zone_rv_item);
        icon = (ImageView) findViewById(R.id.iv_vip_enjoy_zone_privilege);
        typeText = (TextView) findViewById(R.id.tv_privilege_type);
        tabView = findViewById(R.id.view_vip_enjoy_zone_privilege_tab);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            icon.setSelected(true);
            typeText.setSelected(true);
            typeText.setTextColor(getContext().getResources().getColor(com.xx.pay.R.color.common_color_gray900));
            tabView.setSelected(true);
        } else {
            icon.setSelected(false);
            typeText.setSelected(false);
            typeText.setTextColor(getContext().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            tabView.setSelected(false);
        }
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }


    @Override
    public void setViewData(IComponentData data) {
        // Data of any other type throws ClassCastException at this cast.
        setViewData((VIPEnjoyZoneCard.VIPEnjoyZoneItem) data);
    }

    public void setViewData(VIPEnjoyZoneCard.VIPEnjoyZoneItem model) {
        int tabType = model.getTabType();
        // Only tab types 1 and 2 set the label. Any other type leaves the earlier text in place,
        // which can show on a reused view.
        switch (tabType) {
            case 1:
                typeText.setText(model.getTitle());
                break;
            case 2:
                typeText.setText(model.getTitle());
                break;
            default:
                break;
        }

        // Called after the text is set, for every tab type.
        EventTrackAgent.trackViewData(this, model);
    }


}
