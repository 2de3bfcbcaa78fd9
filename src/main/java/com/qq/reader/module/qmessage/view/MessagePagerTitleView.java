/*
 * A message tab title that inflates message_tab_item to fill the view. It turns its text blue when
 * selected and gray when deselected, and shows a numeric red-tip badge only for positive counts.
 */
package com.qq.reader.module.qmessage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xx.reader.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class MessagePagerTitleView extends CommonPagerTitleView {
    private TextView tabTextView;
    private TextView redTipView;

    public MessagePagerTitleView(Context context) {
        super(context);
        // The -1, -1 layout params are MATCH_PARENT in both directions.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.message_tab_item, this, false), new FrameLayout.LayoutParams(-1, -1));
        redTipView = (TextView) findViewById(R.id.red_tip);
        tabTextView = (TextView) findViewById(com.xx.pay.R.id.tab_text);
    }


    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        tabTextView.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray400));
    }

    public CharSequence getText() {
        return tabTextView.getText();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        tabTextView.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_blue500));
    }

    /**
     * Example: 3 shows "3"; zero or any negative count hides the badge completely.
     */
    public void setRedTip(int num) {
        if (num > 0) {
            redTipView.setText(String.valueOf(num));
            redTipView.setVisibility(View.VISIBLE);
        } else {
            redTipView.setVisibility(View.GONE);
        }
    }

    public void setText(String tab_text) {
        tabTextView.setText(tab_text);
    }
}
