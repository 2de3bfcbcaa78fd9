/*
 * Variant of the open-VIP dialog that can be dismissed by back press or an outside tap. It hides
 * the tag, tip and content areas, recentres and resizes the title, and restyles the open button
 * with the data's button name. Both init hooks are empty. Statistics collectors are bound to the
 * button and the title once, at construction, after the base constructor has built the views.
 */
package com.qq.reader.view.dialog.model;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.dialog.OpenVipAbstractDialog;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class GiftObtainDialog extends OpenVipAbstractDialog {

    /**
     * All arguments go unchanged to the base constructor, which must leave dialog, openVipButton
     * and titleView non-null, since they are used right after it.
     */
    public GiftObtainDialog(Activity activity, int type, int firstPirce, OpenVipDialogData dialogData) {
        super(activity, type, firstPirce, dialogData);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        bindStatistics();
    }

    @Override
    protected void initExtraViews() {

    }

    @Override
    protected void initContentView() {

    }


    @Override
    protected String getJumpUrl() {
        return "by075";
    }

    @Override
    protected void fillData() {
        // The base fill runs first, so the visibility, margin and text changes below override
        // whatever it set.
        super.fillData();
        tagText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // Copies the title's current width and height into fresh LinearLayout params. Margins are
        // 47dp left and right, 24dp top and 0 bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titleView.getLayoutParams());
        params.setMargins(YWCommonUtil.dpToPx(47.0f), YWCommonUtil.dpToPx(24.0f), YWCommonUtil.dpToPx(47.0f), 0);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLineSpacing(YWCommonUtil.dpToPx(6.0f), 1.0f);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_class_4));
        // The cast assumes openLayout's parent is a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) openLayout.getLayoutParams();
        layoutParams.setMargins(0, YWCommonUtil.dpToPx(12.0f), 0, YWCommonUtil.dpToPx(24.0f));
        openLayout.setLayoutParams(layoutParams);
        openVipButton.setTextColor(getContext().getResources().getColor(R.color.common_color_gold700));
        openVipButton.setText(data.getBtnName());
        openVipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_class_4));
    }


    /**
     * Each collector reads the text only when it is called, so it reports the button and title
     * text present at that moment, including what fillData set.
     */
    private void bindStatistics() {

        StatisticsBinder.bindStatistical(openVipButton, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "text");
                dataSet.put("did", getButtonText());
            }
        });

        StatisticsBinder.bindStatistical(titleView, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "text");
                dataSet.put("did", titleView.getText().toString());
            }
        });
    }
}
