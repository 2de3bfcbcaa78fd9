/*
 * Tab title view that inflates xx_tab_item and keeps its text view and red-point view in fields.
 * The a override sets the text to 14dp normal weight in a medium neutral colour, and the e
 * override sets it to 16dp bold in the plain neutral colour. Both first call the base version.
 * Callers set the text directly or through updateTitleAndRedPoint.
 */
package com.qq.reader.module.feed.widget.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xx.reader.basic.R;
import com.ixlefen.baseutil.YWCommonUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class XXCommonPagerTitleView extends CommonPagerTitleView {
    /**
     * Assigned in initView from the constructor, so every method after construction can use it.
     */
    protected TextView titleText;
    protected View redPoint;
    public XXCommonPagerTitleView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void a(int index, int totalCount) {
        super.a(index, totalCount);
        titleText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.neutral_content_medium_p48));
        // dpToPx gives pixels, so the unit has to be COMPLEX_UNIT_PX or the size would be scaled
        // twice.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,YWCommonUtil.dpToPx(14.0f));
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void e(int index, int totalCount) {
        super.e(index, totalCount);
        titleText.setTextColor(ContextCompat.getColorStateList(getContext(),
            R.color.neutral_content));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,YWCommonUtil.dpToPx(16.0f));
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public CharSequence getText() {
        return titleText.getText();
    }

    protected void initView() {

        // Inflating with attachToRoot false and then passing the view to setContentView with
        // match-parent params makes the item fill the whole title area.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.xx_tab_item, this, false),
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        titleText = (TextView) findViewById(R.id.tab_text);
        redPoint = findViewById(R.id.tab_red_point);
    }

    public void setText(String text) {
        titleText.setText(text);
    }


    // When not shown, a title with a "(...)" suffix is cut before "(" and the red point hidden
    public void updateTitleAndRedPoint(boolean show, String title) {
        // With show true, only the red point is made visible and the text is left as it is.
        if (show) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            if (title.contains("(")) {
                // The cut uses the first "(": "Books(3)" becomes "Books".
                setText(title.substring(0, title.indexOf("(")));
                redPoint.setVisibility(View.GONE);
            }
        }
    }
}
