/*
 * Displays one avatar decoration in a grid. It inflates its own layout on construction and binds
 * an AvatarDecoData to a name label, a selected mark and a gift tag. Each constructor calls
 * initView, so the view fields are set before any setViewData call.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.plugin.decogift.AvatarDecoData;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

public class AvatarDecoGridItemView extends HookRelativeLayout implements IComponentView
{
    private ImageView selectedView;
    private ImageView vipView;
    private TextView nameView;

    public AvatarDecoGridItemView(Context context) {
        super(context);
        initView(context);
    }

    public AvatarDecoGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AvatarDecoGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view and
     * findViewById can find them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.avatar_deco_grid_item_layout, this, true);


        ImageView imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        ImageView imgAvatarDeco = (ImageView) findViewById(R.id.img_avatar_deco);
        nameView = (TextView) findViewById(R.id.tv_deco_name);
        selectedView = (ImageView) findViewById(R.id.img_is_selected);
        vipView = (ImageView)findViewById(R.id.iv_tag_vip);
    }

    /**
     * Generic entry point for component data; the cast throws ClassCastException when the data is
     * not AvatarDecoData.
     */
    @Override
    public void setViewData(IComponentData data) {
        setViewData((AvatarDecoData) data);
    }

    public void setViewData(AvatarDecoData data) {

        if (data != null) {
            nameView.setText(data.dressName);
            // An item in use shows only the selected mark. Otherwise the gift tag depends on
            // monthType: 2 shows the yearly tag, and any value other than 1 or 2 hides the tag.
            if (data.isUsing == 1) {
                selectedView.setVisibility(VISIBLE);
                vipView.setVisibility(GONE);
            } else {
                selectedView.setVisibility(GONE);
                if (data.monthType == 1) {//月赠装扮
                    vipView.setVisibility(VISIBLE);
                    vipView.setImageResource(R.drawable.tag_month_gift);
                } else if (data.monthType == 2) {//年赠装扮
                    vipView.setVisibility(VISIBLE);
                    vipView.setImageResource(R.drawable.tag_year_gift);
                } else {
                    vipView.setVisibility(GONE);
                }
            }
        }

        // Runs even for null data; in that case the views keep whatever they showed before.
        EventTrackAgent.trackViewData(this, data);
    }
}
