/*
 * Supplies the tab titles for a ranking pager, on top of the shared delegate that holds the tab
 * list and the pager. For each tab it inflates a title layout and fills its text through
 * setRankTitle. That method puts the first characters of the title on an enlarged first line and
 * the rest below, unless the title is empty or is the fixed label. A change listener makes the
 * selected title bold and dark and the others normal and grey. A click moves the pager to that tab
 * and reports the click to the tracking agent.
 */
package com.qq.reader.common.widget.magicindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.view.BookStackPagerTitleView;
import com.qq.reader.module.feed.widget.tabs.XXCommonMagicIndicatorDelegate;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan;
import com.qq.reader.widget.TabInfo;
import com.xx.reader.R;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class OriginRankMagicIndicatorDelegate extends XXCommonMagicIndicatorDelegate {

    public OriginRankMagicIndicatorDelegate(Context context, MagicIndicator magicIndicator, ViewPager viewPager, List<TabInfo> tabInfos) {
        super(context, magicIndicator, viewPager, tabInfos);
    }


    @Override
    protected IPagerTitleView createTitleView(final Context context, final int position) {
        // The library title view only wraps the inflated layout, so all styling happens on the
        // inner TextView captured below.
        BookStackPagerTitleView pagerTitleView = new BookStackPagerTitleView(context);
        View view = LayoutInflater.from(context).inflate(R.layout.book_rank_pager_title_layout, null);
        // The text view id comes from a different R class than the layout, so the inflated layout
        // must contain a view with that id or the cast result is null and setRankTitle returns
        // early.
        final TextView titleText = (TextView) view.findViewById(com.xx.pay.R.id.title_text);
        setRankTitle(titleText, tabInfos.get(position).getTitle());
        pagerTitleView.setContentView(view);
        // Only the settled selected and deselected callbacks restyle the text, so the colour and
        // weight switch at once instead of blending while the user drags between pages.
        pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

            // deselected
            @Override
            public void a(int index, int totalCount) {
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                titleText.setTextColor(context.getResources().getColor(com.xx.pay.R.color.common_color_gray300));
            }


            // selected
            @Override
            public void e(int index, int totalCount) {
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleText.setTextColor(context.getResources().getColor(com.xx.pay.R.color.common_color_gray900));
            }

            // Progress callbacks for leaving and entering a page are left empty on purpose, so no
            // styling follows the swipe fraction.
            @Override
            public void c(int index, int totalCount, float leavePercent, boolean leftToRight) {
            }

            @Override
            public void f(int index, int totalCount, float enterPercent, boolean leftToRight) {
            }
        });
        pagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the pager's default smooth scroll; the selection callbacks above then
                // restyle the titles.
                viewPager.setCurrentItem(position);
                EventTrackAgent.onClick(v);
            }
        });
        return pagerTitleView;
    }

    /**
     * An empty or null title falls back to the fixed label. Any other title has its first four
     * characters, or all of them if it is shorter, cut off as line one.
     */
    private void setRankTitle(TextView titleText, String title) {
        if (titleText == null) {
            return;
        }
        // A title equal to the label also gets plain text without spans, so it stays on one line
        // at normal size.
        if (TextUtils.isEmpty(title) || title.equals("往期榜单")) {
            titleText.setText("往期榜单");
        } else {
            // the first four characters go enlarged on their own line
            int split = Math.min(4, title.length());
            String firstLine = title.substring(0, split);
            String secondLine = title.substring(split);
            String content = firstLine + "\n" + secondLine;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(content);
            SpannableString spannableString = new SpannableString(content);
            // The first line is drawn at 1.2 times the view's text size and in the typeface
            // returned by the utility call, both ending just before the newline.
            spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, firstLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new CustomTypefaceSpan(Utility.getFontTypeface("100", true)), 0, firstLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts one past the first line to skip the newline; a factor of 1.0
            // keeps the rest at the base text size.
            spannableString.setSpan(new RelativeSizeSpan(1.0f), firstLine.length() + 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spannableString);
        }
    }
}
