/*
 * Builds small tag labels for book list views, one blue style and one red style with a leading
 * icon. Both get the same layout: wrap-content width, 18dp height, a 4dp right margin, 4dp by 2dp
 * padding, centred text and the same class-1 text size. They differ only in background, text
 * colour and the red tag's icon.
 */
package com.qq.reader.module.booklist.square.card;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookTextView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class BookListTagUtility {
    /**
     * Returns a new HookTextView each call, so the caller adds it to its parent; the LinearLayout
     * params assume that parent is a LinearLayout.
     */
    public static TextView createBlueTag(String text, Context context) {
        HookTextView hookTextView = new HookTextView(context);
        // -2 is WRAP_CONTENT, so the width follows the text while the height stays fixed at 18dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, YWCommonUtil.dpToPx(18.0f));
        layoutParams.setMargins(0, 0, YWCommonUtil.dpToPx(4.0f), 0);
        hookTextView.setLayoutParams(layoutParams);
        hookTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_booklist_tag));
        hookTextView.setText(text);
        hookTextView.setIncludeFontPadding(false);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel size read from the dimension
        // resource.
        hookTextView.setTextSize(0, context.getResources().getDimensionPixelSize(com.xx.pay.R.dimen.text_size_class_1));
        hookTextView.setTextColor(context.getResources().getColor(com.xx.pay.R.color.keep_blue500));
        hookTextView.setPadding(YWCommonUtil.dpToPx(4.0f), YWCommonUtil.dpToPx(2.0f), YWCommonUtil.dpToPx(4.0f), YWCommonUtil.dpToPx(2.0f));
        // Gravity 17 is Gravity.CENTER.
        hookTextView.setGravity(17);
        return hookTextView;
    }

    /**
     * Same layout as the blue tag, with the red background and colour and an icon drawn 2dp to the
     * left of the text.
     */
    public static View createRedTag(String text, Context context) {
        HookTextView hookTextView = new HookTextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, YWCommonUtil.dpToPx(18.0f));
        layoutParams.setMargins(0, 0, YWCommonUtil.dpToPx(4.0f), 0);
        hookTextView.setLayoutParams(layoutParams);
        hookTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_red_2radio));
        hookTextView.setText(text);
        hookTextView.setIncludeFontPadding(false);
        hookTextView.setTextSize(0, context.getResources().getDimensionPixelSize(com.xx.pay.R.dimen.text_size_class_1));
        hookTextView.setTextColor(context.getResources().getColor(com.xx.pay.R.color.keep_red500));
        // The icon's own size sets its bounds, since no size is given.
        hookTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.tag_chicken_leg), null, null, null);
        hookTextView.setCompoundDrawablePadding(YWCommonUtil.dpToPx(2.0f));
        hookTextView.setPadding(YWCommonUtil.dpToPx(4.0f), YWCommonUtil.dpToPx(2.0f), YWCommonUtil.dpToPx(4.0f), YWCommonUtil.dpToPx(2.0f));
        hookTextView.setGravity(17);
        return hookTextView;
    }
}
