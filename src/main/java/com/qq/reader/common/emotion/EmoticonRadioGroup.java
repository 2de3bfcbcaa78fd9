/*
 * Draws one dot for each page of a ViewPager and keeps the dot of the shown page checked.
 * setPageCount rebuilds the dots with ids 1 to count and checks the dot of the pager's current
 * page. After that, the listener added by setViewPager checks the matching dot on every page
 * change. Call setViewPager before setPageCount so the first checked dot follows the pager rather
 * than page 0.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.ixlefen.baseutil.YWCommonUtil;

/**
 * The page dots under an emoticon pager: one dot a page, the dot of the shown page checked.
 */
public class EmoticonRadioGroup extends RadioGroup {

    private ViewPager viewPager;
    private int pageCount;

    public EmoticonRadioGroup(Context context) {
        this(context, null);
    }

    public EmoticonRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Follows the pager's pages. */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Dot ids are page numbers counted from 1, so page position 2 checks the dot
                    // with id 3.
                    check(position + 1);
                }
            });
        }
    }

    /**
     * Makes one dot a page (dot ids are the page numbers from 1).
     *
     * @param hideSingle with true, a single page shows no dot
     */
    public void setPageCount(int count, boolean hideSingle) {
        pageCount = count;
        removeAllViews();
        // With hideSingle, a count of 0 or 1 makes the whole group GONE so it takes no space;
        // otherwise the group stays visible even with no dots.
        setVisibility(hideSingle && count <= 1 ? GONE : VISIBLE);
        int size = YWCommonUtil.dpToPx(6f);
        int margin = YWCommonUtil.dpToPx(4f);
        for (int i = 0; i < count; i++) {
            RadioButton dot = new RadioButton(getContext());
            dot.setId(i + 1);
            // The null button drawable removes the radio circle, so the state-list background
            // alone draws the dot. Making it unclickable means only page changes move the check.
            dot.setButtonDrawable(null);
            dot.setClickable(false);
            dot.setBackground(createDot(size));
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(dot, params);
        }
        if (count > 0) {
            // Clamps the pager's item to the last dot: with current item 5 and count 3, dot id 3
            // is checked. With no pager, the first dot is checked.
            check((viewPager != null ? Math.min(viewPager.getCurrentItem(), count - 1) : 0) + 1);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    private static StateListDrawable createDot(int size) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the checked circle must come
        // before the empty catch-all state or it would never show.
        states.addState(new int[]{android.R.attr.state_checked}, circle(0xFF888888, size));
        states.addState(new int[]{}, circle(0xFFD8D8D8, size));
        return states;
    }

    private static GradientDrawable circle(int color, int size) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        d.setSize(size, size);
        return d;
    }
}
