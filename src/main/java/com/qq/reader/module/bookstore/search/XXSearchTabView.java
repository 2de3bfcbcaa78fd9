/*
 * Builds a six-slot search filter bar from a layout: slot 0 gets the first-tab listener, slots 1–4
 * get the sort-tab listener defined here, and slot 5 gets the select-tab listener. bindTabInfo
 * then fills the slots from SearchTabInfo actions. Type 0 actions become plain tabs, and type 2
 * actions get a popup of items with a confirm button. A sort-tab click makes that tab's own action
 * the only selected tag for the tab, builds search parameters from all selected data, reports them
 * to the listener and restyles the bar. The inherited state selectedTagsByTab, popWindows,
 * popViewCache and tabItemCache is cleared and rebuilt on every bindTabInfo call.
 */
package com.qq.reader.module.bookstore.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.BasePopupWindow;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class XXSearchTabView extends SearchTabView {

    @Override
    protected void initViews(Context context) {
        // Both arrays hold exactly six slots, matching the six views looked up below; index 5 is
        // always the select tab, which refreshTabColors, setSelectedItem and bindTabInfo style
        // separately.
        tabGroups = new ViewGroup[6];
        tabTextViews = new TextView[6];
        default_selected_index = 1;
        inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so the size it gets comes from the explicit
        // LayoutParams passed to addView below.
        rootView = inflater.inflate(com.xx.reader.R.layout.search_tab_xx_layout, null);
        ViewGroup viewGroup;
        viewGroup = (ViewGroup) rootView.findViewById(com.xx.reader.R.id.ll_tab_comprehensive);
        viewGroup.setOnClickListener(createFirstTabListener(0));
        tabGroups[0] = viewGroup;
        // The plain tag holds the slot index; bindTabInfo later stores the bound action under the
        // R.string.obj_tag key, and the click listener reads it from there.
        viewGroup.setTag(0);
        viewGroup = (ViewGroup) rootView.findViewById(com.xx.reader.R.id.ll_tab_collect_1);
        viewGroup.setOnClickListener(createTabClickListener(1));
        tabGroups[1] = viewGroup;
        viewGroup.setTag(1);
        viewGroup = (ViewGroup) rootView.findViewById(com.xx.reader.R.id.ll_tab_collect_2);
        viewGroup.setOnClickListener(createTabClickListener(2));
        tabGroups[2] = viewGroup;
        viewGroup.setTag(2);
        viewGroup = (ViewGroup) rootView.findViewById(com.xx.reader.R.id.ll_tab_collect_3);
        viewGroup.setOnClickListener(createTabClickListener(3));
        tabGroups[3] = viewGroup;
        viewGroup.setTag(3);
        viewGroup = (ViewGroup) rootView.findViewById(com.xx.reader.R.id.ll_tab_collect_4);
        viewGroup.setOnClickListener(createTabClickListener(4));
        tabGroups[4] = viewGroup;
        viewGroup.setTag(4);
        viewGroup = (ViewGroup) rootView.findViewById(com.xx.reader.R.id.ll_tab_select);
        viewGroup.setOnClickListener(createSelectTabListener(5));
        tabGroups[5] = viewGroup;
        viewGroup.setTag(5);
        tabTextViews[0] = (TextView) rootView.findViewById(com.xx.reader.R.id.tv_tab_comprehensive);
        tabTextViews[1] = (TextView) rootView.findViewById(com.xx.reader.R.id.tv_tab_1);
        tabTextViews[2] = (TextView) rootView.findViewById(com.xx.reader.R.id.tv_tab_2);
        tabTextViews[3] = (TextView) rootView.findViewById(com.xx.reader.R.id.tv_tab_3);
        tabTextViews[4] = (TextView) rootView.findViewById(com.xx.reader.R.id.tv_tab_4);
        tabTextViews[5] = (TextView) rootView.findViewById(com.xx.reader.R.id.tv_tab_select);
        // Slot 0 gets no statistics binding; slots 1–5 each report a fixed button name.
        StatisticsBinder.bindStatistical(tabGroups[1], new AppStaticButtonStat("popularity"));
        StatisticsBinder.bindStatistical(tabGroups[2], new AppStaticButtonStat("sell"));
        StatisticsBinder.bindStatistical(tabGroups[3], new AppStaticButtonStat("update"));
        StatisticsBinder.bindStatistical(tabGroups[4], new AppStaticButtonStat("publish"));
        StatisticsBinder.bindStatistical(tabGroups[5], new AppStaticButtonStat("choose"));
        // The bar is a fixed 40dp tall, converted to pixels for the current screen density.
        int defaultTabHeight = YWCommonUtil.dpToPx(40.0F);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, defaultTabHeight);
        addView(rootView, rootParams);

        setupHeight();
    }

    @Override
    protected void onResetTabs() {
    }

    public XXSearchTabView(Context context) {
        super(context);
    }

    public XXSearchTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XXSearchTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilt on every sort-tab click to hold the indices 0–3 other than the clicked one. For
     * example, a click on tab 2 gives [0, 1, 3], and a click on tab 4 gives [0, 1, 2, 3].
     */
    private final List<Integer> exceptIdList = new ArrayList();
    /**
     * The popup layout inflated for every type 2 action in bindTabInfo.
     */
    private static final int LAYOUT = com.xx.reader.R.layout.search_tab_third_pop_layout;

    public int getLayoutRes() {
        return LAYOUT;
    }

    /**
     * Styles the select tab (slot 5) from its own selection alone: the primary color with the
     * arrow drawable when any tag is selected, gray with the gray arrow otherwise.
     */
    private void updateSelectTabArrow() {
        List<SearchTabInfo.SearchActionTagLv3> item = this.selectedTagsByTab.get(5);
        boolean selected = hasSelectedTag(item);
        TextView tvSelect = tabTextViews[5];
        if (selected) {
            tvSelect.setTextColor(getResources().getColor(R.color.primary0));
            tvSelect.setCompoundDrawablesWithIntrinsicBounds(0,0,com.xx.reader.R.drawable.xx_search_tab_arrow,0);
        } else {
            tvSelect.setTextColor(getResources().getColor(R.color.common_color_gray900));
            tvSelect.setCompoundDrawablesWithIntrinsicBounds(0,0,com.xx.reader.R.drawable.search_tab_arrow_open_gray_third,0);
        }
    }

    @Override
    protected void refreshTabColors(int tabIndex) {
        // The select tab is restyled by itself, leaving slots 0–4 exactly as they were.
        if (5 == tabIndex) {
            updateSelectTabArrow();
            return;
        }
        // The loop stops before slot 5 so the select tab keeps its own styling. A slot's text is
        // highlighted only when it is the given tab and that tab has a selected tag, but the
        // group's selected state follows the index alone. For example, tab 2 with no tag leaves
        // every text in surface6 while group 2 is still marked selected.
        for (int i=0; i<tabTextViews.length-1; i++) {
            boolean on = hasSelectedTag(this.selectedTagsByTab.get(tabIndex)) && i == tabIndex;
            tabTextViews[i].setTextColor(on ? getResources().getColor(R.color.on_primary1) : getResources().getColor(R.color.surface6));
            tabGroups[i].setSelected(i == tabIndex);
        }
    }

    public String getPopWindowPageId() {
        return "book_store_search_window";
    }

    @Override
    protected void setSelectedItem(int position) {
        // Unlike refreshTabColors, this covers all six slots, including the text color of slot 5.
        for (int i = 0; i < tabGroups.length; i++) {
            tabGroups[i].setSelected(position == i);
            TextView tvTab = tabTextViews[i];
            Drawable[] drawable = tvTab.getCompoundDrawables();
            // The arrow is swapped only on tabs that already show a right-hand drawable; type 0
            // tabs have theirs removed in bindTabInfo, so they never get one here, and slot 5
            // keeps its own arrow.
            if(drawable[2] != null && i != 5){
                tvTab.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        position == i?
                                com.xx.reader.R.drawable.search_tab_tv_drawable_selected_selector :
                                com.xx.reader.R.drawable.search_tab_tv_drawable_selector,
                        0);
            }
            tvTab.setTextColor(position == i ? getResources().getColor(R.color.on_primary1) : getResources().getColor(R.color.surface6));
        }
    }

    @Override
    protected View.OnClickListener createTabClickListener(final int tabIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Cleared before refilling, so the list reflects only the latest click.
                    exceptIdList.clear();
                    int now = 0;
                    while (now <= 3) {
                        if (tabIndex != now) {
                            exceptIdList.add(Integer.valueOf(now));
                        }
                        now++;
                    }
                    // The tag is set by bindTabInfo; it is null until a tab info has been bound.
                    SearchTabInfo.SearchActionIDLv1 actionIDLv1 = (SearchTabInfo.SearchActionIDLv1) v.getTag(R.string.obj_tag);
                    if (listener != null) {
                        List<SearchTabInfo.SearchActionTagLv3> tags = new ArrayList();
                        // An action with a real id (not -1) replaces this tab's selection with a
                        // single tag copied from the action. With no bound action, or with id -1,
                        // the tab's existing selection is kept. If the map holds no list for this
                        // tab, the exception jumps to the catch and the later styling steps do not
                        // run.
                        if (!(actionIDLv1 == null || actionIDLv1.id == -1)) {
                            SearchTabInfo.SearchActionTagLv3 tagSelected = new SearchTabInfo.SearchActionTagLv3();
                            tagSelected.name = actionIDLv1.name;
                            tagSelected.id = actionIDLv1.id;
                            tagSelected.value = actionIDLv1.value;

                            selectedTagsByTab.get(tabIndex).clear();
                            selectedTagsByTab.get(tabIndex).add(tagSelected);
                        }
                        // The search parameters come from everything getSelectedData returns, not
                        // only from the tag added just above.
                        tags.addAll(getSelectedData());
                        listener.onTabSearch(buildSelectedParam(tags));
                    }
                    tabTextViews[tabIndex].setSelected(true);
                    tabTextViews[tabIndex].setTextColor(getResources().getColor(R.color.on_primary1));

                    int i = tabIndex;
                    // refreshTabColors runs after the color is set just above, so for tabs 1–4 it
                    // decides the final color: when the tab has no selected tag, its text is
                    // turned back to surface6.
                    setTabSelected(i);
                    updateTabData(i);
                    int i2 = tabIndex;
                    refreshTabColors(i2);
                    PopupWindow window = popWindows.get(i2);
                    if (listener != null) {
                        // 1: popup showing, 2: popup hidden, 0: no popup
                        int stat = window != null ? (window.isShowing() ? 1 : 2) : 0;
                        listener.onTabClick(i2, stat);
                    }
                } catch (Exception e) {

                }
                // Tracking sits outside the try, so the click is recorded even when the handling
                // above throws.
                EventTrackAgent.onClick(v);
            }
        };
    }

    /**
     * Adds the popup's page id and the fixed x2 value to the statistics data of every type 2
     * popup.
     */
    private void addStatParams(DataSet dataSet) {
        dataSet.put("pdid", getPopWindowPageId());
        dataSet.put("x2", "1");
    }

    @Override
    public void bindTabInfo(SearchTabInfo tabInfo) {
        this.tabInfo = tabInfo;
        if (this.tabInfo != null) {
            List<SearchTabInfo.SearchActionIDLv1> actions = tabInfo.actions;
            if (actions != null) {
                // Trims the caller's own action list in place to the six slots. For example, eight
                // actions become six once entries 6 and 7 are cleared.
                if (actions.size() > this.tabGroups.length) {
                    List<SearchTabInfo.SearchActionIDLv1> list2 = tabInfo.actions;
                    list2.subList(this.tabGroups.length, list2.size()).clear();
                }
                int i = 0;
                while (true) {
                    int i2 = i;
                    if (i2 >= this.popWindows.size()) {
                        break;
                    }
                    PopupWindow popupWindow = this.popWindows.valueAt(i2);
                    // Only popups that are showing are dismissed, and only when the context is an
                    // Activity that is not finishing; any other popup is simply dropped by the
                    // clear below.
                    if (popupWindow.isShowing() && (getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
                        popupWindow.dismiss();
                    }
                    i = i2 + 1;
                }
                // Clearing every cache first keeps popups, items and selections from an earlier
                // tab info from mixing with the new ones.
                this.popWindows.clear();
                this.popViewCache.clear();
                this.selectedTagsByTab.clear();
                this.tabItemCache.clear();
                // One popup height is computed once and used for every popup built in this pass.
                int containerHeight = getPopupHeight();
                int tabIndex = 0;
                for (SearchTabInfo.SearchActionIDLv1 action : tabInfo.actions) {
                    if (tabIndex < this.tabTextViews.length) {
                        this.tabTextViews[tabIndex].setText(String.valueOf(action.value));
                    }
                    PopupWindow popupWindow2 = null;
                    // Only types 0 and 2 build content; an action of any other type still gets its
                    // text, tag and visibility below, but no items and no popup.
                    switch (action.type) {
                        case 0:
                            addTabItems(tabIndex, action);
                            break;
                        case 2:
                            View popupView = inflater.inflate(LAYOUT, null);
                            View okButton = popupView.findViewById(R.id.btn_ok);
                            okButton.setOnClickListener(createConfirmListener(tabIndex));
                            // The confirm button carries its tab index as a tag, next to the
                            // listener created for the same index.
                            okButton.setTag(Integer.valueOf(tabIndex));
                            popupWindow2 = new BasePopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, containerHeight);
                            ViewGroup itemContainer = (ViewGroup) popupView.findViewById(com.xx.reader.R.id.ll_item_container);
                            ViewGroup contentContainer = (ViewGroup) popupView.findViewById(com.xx.reader.R.id.third_pop_container);
                            contentContainer.setPadding(0, 0, 0, YWCommonUtil.dpToPx(this.itemPaddingDp));
                            final PopupWindow finalPopupWindow = popupWindow2;
                            final int i3 = tabIndex;
                            contentContainer.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // On a finger-down event (action 0), the popup is dismissed
                                    // unless a search request is in progress. The touch is
                                    // consumed in every case, so nothing underneath receives it.
                                    if (event.getAction() == 0 && finalPopupWindow.isShowing() && !isSearchRequest()) {
                                        finalPopupWindow.dismiss();
                                        v.requestFocus();
                                        onPopDismiss(i3, false);
                                    }
                                    return true;
                                }
                            });
                            addItemViews(itemContainer, action, tabIndex);
                            StatisticsBinder.bindStatistical(popupView, dataSet -> addStatParams(dataSet));
                            break;
                    }
                    if (popupWindow2 != null) {
                        // Outside touches do not dismiss the popup; closing goes through the
                        // content-area touch handler above or through other dismiss calls.
                        popupWindow2.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
                        popupWindow2.setTouchable(true);
                        popupWindow2.setOutsideTouchable(false);
                        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Every dismissal, whatever its cause, is reported to the
                                // listener.
                                XXSearchTabView.this.listener.onPopDismissed();
                            }
                        });
                        this.popWindows.put(tabIndex, popupWindow2);
                    }
                    // Type 0 tabs lose all compound drawables, which also stops setSelectedItem
                    // from adding an arrow to them later.
                    if (action.type == 0) {
                        this.tabTextViews[tabIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // Slot 5 is styled only after its popup, if any, has been set up.
                    if (tabIndex == 5) {
                        updateSelectTabArrow();
                    }
                    // If several actions are marked selected, the last one wins, because each
                    // setSelectedItem call clears the selection of every other slot.
                    if (action.selected) {
                        setSelectedItem(tabIndex);
                    }
                    // This is the tag the sort-tab click listener reads back.
                    this.tabGroups[tabIndex].setTag(R.string.obj_tag, action);
                    // Only slots with an action are made visible; any other slot keeps the
                    // visibility its layout gave it.
                    this.tabGroups[tabIndex].setVisibility(View.VISIBLE);
                    tabIndex++;
                }
                notifyDataChanged(false);
                resetPopups();
            }
        }
    }

    @Override
    protected List<Integer> getExceptIdList() {
        return exceptIdList;
    }
}
