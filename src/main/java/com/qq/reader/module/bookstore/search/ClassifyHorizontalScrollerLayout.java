/*
 * Shows a horizontally scrolling row of single-select tag chips, one per SearchActionTagLv3 given
 * to setSearchActionTagLv3s, and reports each toggle to an OnSearchActionListener. The view owns a
 * list of the tag objects, and clicks write selectState back into those objects. Each chip's view
 * tag points to its data object, so click handling and findTabView can map a view back to its tag.
 * onScrollChanged records the latest offsets and mirrors the position onto a weakly held partner
 * layout, so two rows can scroll together.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Size;

import com.qq.reader.common.utils.array.Iterators;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClassifyHorizontalScrollerLayout extends HorizontalScrollView {
    /**
     * Single child of the scroll view; holds the chips in list order.
     */
    private LinearLayout tabContainer;
    private String clId = "";
    /**
     * Owned copy of the last list passed in; the tag objects inside are shared with the caller and
     * have their selectState changed by clicks.
     */
    private List<SearchTabInfo.SearchActionTagLv3> searchActionTagLv3s;
    private OnSearchActionListener searchActionListener;
    /**
     * Chips built by the last populateTabs, in the same order as tabContainer's children;
     * findTabView searches this list.
     */
    private List<View> tabViews = new ArrayList<>();
    /**
     * Held weakly so a partner row never keeps the other alive; once it is collected, mirroring
     * stops.
     */
    private WeakReference<ClassifyHorizontalScrollerLayout> scrollSameLayout;

    public ClassifyHorizontalScrollerLayout(Context context) {
        super(context);
        initView(context);
    }

    public ClassifyHorizontalScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClassifyHorizontalScrollerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from every constructor: makes the chip container fill the scroller and turns off both
     * scrollbars and overscroll.
     */
    private void initView(Context context) {
        searchActionTagLv3s = new ArrayList<>();
        tabContainer = new HookLinearLayout(context);
        tabContainer.setId(R.id.linearLayout);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        addView(tabContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one chip per tag, styled from selectState (1 means selected), with statistics and a
     * click handler; it only adds views, so callers must empty tabContainer first.
     */
    private void populateTabs(){
        tabViews.clear();
        int count = searchActionTagLv3s.size();
        for (int i = 0; i < count; i++) {
            SearchTabInfo.SearchActionTagLv3 tabInfo = searchActionTagLv3s.get(i);
            View tabView = View.inflate(getContext(), R.layout.tab_feed_search_scroller_item_layout, null);
            tabView.setTag(tabInfo);
            TextView titleText = (TextView) tabView.findViewById(com.xx.pay.R.id.title_text);
            tabViews.add(tabView);
            titleText.setText(tabInfo.name);
            if (tabInfo.selectState == 1) {
                tabView.setSelected(true);
                updateTabStyle(true, titleText);
            } else {
                tabView.setSelected(false);
                updateTabStyle(false, titleText);
            }
            // Statistics for each chip: the clId current at collect time plus the tag name as item
            // id.
            StatisticsBinder.bindStatistical(tabView, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("cl", ClassifyHorizontalScrollerLayout.this.clId);
                    dataSet.put("dt", "text");
                    dataSet.put("did", tabInfo.name);
                }
            });
            // Toggles the clicked chip, then clears every other chip, so after a click at most one
            // tag has selectState 1; e.g. tapping B while A is selected leaves only B selected,
            // and tapping B again leaves none.
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SearchTabInfo.SearchActionTagLv3 action = (SearchTabInfo.SearchActionTagLv3)v.getTag();
                    if (tabView.isSelected()) {
                        //取消
                        tabView.setSelected(false);
                        updateTabStyle(false, titleText);
                        action.selectState = 0;
                        if (searchActionListener != null) {
                            searchActionListener.onSearchAction((SearchTabInfo.SearchActionTagLv3)v.getTag(), false);
                        }
                    }else{
                        //选中
                        tabView.setSelected(true);
                        action.selectState = 1; //选中状态
                        updateTabStyle(true, titleText);
                        if (searchActionListener != null) {
                            searchActionListener.onSearchAction((SearchTabInfo.SearchActionTagLv3)v.getTag(), true);
                        }
                    }

                    // Runs after the listener call, so the listener still sees the other tags' old
                    // selectState values.
                    int count = tabContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View childView = tabContainer.getChildAt(i);
                        if(childView!=v){
                            //不是点击的 Tab
                            childView.setSelected(false);
                            SearchTabInfo.SearchActionTagLv3 actionTag = (SearchTabInfo.SearchActionTagLv3) childView.getTag();
                            actionTag.selectState = 0; //未选中状态
                            TextView childTitleText = (TextView) childView.findViewById(com.xx.pay.R.id.title_text);
                            updateTabStyle(false, childTitleText);
                            childTitleText.setSelected(false);
                        }
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            if (i == count -1) {
                tabView.setPadding(0,0,0,0);
            }
            tabContainer.addView(tabView);
        }
    }

    /**
     * Selected: blue rounded background, keep_gray0 text, bold; otherwise gray background, gray700
     * text, regular weight. populateTabs and the click handler both use it, keeping the chip look
     * in step with selectState.
     */
    private void updateTabStyle(boolean isSelected, TextView titleText){
        if(!isSelected){
            titleText.setTextColor(getContext().getResources().getColor(com.xx.pay.R.color.common_color_gray700));
            titleText.setBackgroundResource(R.drawable.round_corner_rect_gray_8dp);
            titleText.setTypeface(Typeface.DEFAULT);
        }else{
            titleText.setTextColor(getContext().getResources().getColor(com.xx.pay.R.color.keep_gray0));
            titleText.setBackgroundResource(R.drawable.round_corner_rect_blue_8dp);
            titleText.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public void setClId(String clId) {
        this.clId = clId;
    }

    /**
     * Matches on id and groupId, not object identity, so an equal tag from fresh data still finds
     * its chip; returns null when no chip matches. The one-slot array lets the anonymous callback
     * hand the view back.
     */
    public View findTabView(final SearchTabInfo.SearchActionTagLv3 item) {
        final View[] target = new View[]{null};
        Iterators.iterate(tabViews, new Iterators.Consumer<View>() {
            @Override
            public boolean accept(View view, int index) {
                Object userData = view.getTag();
                if (userData instanceof SearchTabInfo.SearchActionTagLv3) {
                    if (((SearchTabInfo.SearchActionTagLv3) userData).id == item.id
                        && ((SearchTabInfo.SearchActionTagLv3) userData).groupId == item.groupId) {
                        target[0] = view;
                        return true;
                    }
                }
                return false;
            }
        }, false);
        return target[0];
    }

    /**
     * Copies the given list into the owned list, drops the old chips, then rebuilds, so chips
     * always mirror the latest list.
     */
    public void setSearchActionTagLv3s(List<SearchTabInfo.SearchActionTagLv3> list) {
        searchActionTagLv3s.clear();
        searchActionTagLv3s.addAll(list);
        tabContainer.removeAllViews();
        populateTabs();
    }

    public void setOnSearchAction(OnSearchActionListener actionListener) {
        this.searchActionListener = actionListener;
    }

    /**
     * Returns the live internal list, not a copy, so callers see selectState changes made by
     * clicks.
     */
    public List<SearchTabInfo.SearchActionTagLv3> getSearchActionTagLv3s() {
        return searchActionTagLv3s;
    }

    public interface OnSearchActionListener {
        void onSearchAction(SearchTabInfo.SearchActionTagLv3 action, boolean isSelected);
    }

    /**
     * Last values passed to onScrollChanged: new x, new y, old x, old y.
     */
    @Size(value = 4)
    public int scrollOffset[] = new int[4];

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Recorded before mirroring, so when a partner linked back to this layout scrolls in
        // reply, it finds this offset already equal and does not scroll this layout again.
        scrollOffset[0] = l;
        scrollOffset[1] = t;
        scrollOffset[2] = oldl;
        scrollOffset[3] = oldt;

        // keep the linked layout scrolled to the same position
        if (scrollSameLayout != null) {
            ClassifyHorizontalScrollerLayout scrollLayout = scrollSameLayout.get();
            if (scrollLayout != null) {
                int[] scrollOffset = scrollLayout.getScrollOffset();
                // Skips scrollTo when the partner already reports this position, e.g. A moves to
                // x=120 and B has recorded 120, which ends the loop between two linked layouts.
                if (scrollOffset[0] != l || scrollOffset[1] != t) {
                    scrollLayout.scrollTo(l, t);
                }
            }
        }
    }

    @Size(value = 4)
    public int[] getScrollOffset() {
        return scrollOffset;
    }

    /**
     * The link is one way; for two rows to follow each other, each must be given the other.
     */
    public void setScrollSameLayout(WeakReference<ClassifyHorizontalScrollerLayout> layout) {
        scrollSameLayout = layout;
    }

    /**
     * False when no partner was set or it has been garbage collected.
     */
    public boolean hasScrollSameLayout() {
        return scrollSameLayout != null && scrollSameLayout.get() != null;
    }
}
