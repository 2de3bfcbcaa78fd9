/*
 * Renders a titled card with two selectable tabs and a horizontal scroller of search tags, and
 * relays taps and tag selections to listeners that the host supplies. Setters store the tags,
 * listeners, scroller reference and left tab state in fields, and attachView replays that state
 * onto the views when they are bound. Tab taps report index 0 for the left tab and 1 for the right
 * one. Scroller selections pass through a wrapper that reads the current listener field at call
 * time. The column id is read from the bound page's JSON during parsing and handed to the scroller
 * on attach.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.ClassifyHorizontalScrollerLayout;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class MainFreeTabSearchTitleCard extends BaseCard {
    /**
     * Left tab state is kept here so attachView can reapply whatever updateLeftTab last recorded,
     * even if that call came before the views existed.
     */
    private String leftText = "人气最高";
    private boolean leftSelected = true;

    private String columnId;

    /**
     * Handed to the scroller only in attachView; replacing the list afterwards does not touch a
     * scroller that is already bound.
     */
    private List<SearchTabInfo.SearchActionTagLv3> actionTags;

    private SearchTitleCardClickListener clickListener;

    /**
     * Kept so attachView can link the scroller again on a later bind; being weak, it does not keep
     * the referenced layout from being collected.
     */
    private WeakReference<ClassifyHorizontalScrollerLayout> scrollerRef;

    private ClassifyHorizontalScrollerLayout.OnSearchActionListener searchActionListener;

    public void setActionTags(List<SearchTabInfo.SearchActionTagLv3> list) {
        actionTags = list;
    }

    public void setSearchActionListener(ClassifyHorizontalScrollerLayout.OnSearchActionListener l) {
        searchActionListener = l;
    }

    /**
     * Sets the right tab's color and end drawable from the selected state. It needs the card root
     * to be inflated and the event listener to supply an activity, because both are dereferenced
     * directly.
     */
    public void updateRightTabState(boolean selected) {
        TextView rightTextView = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.select_class_right);
        if (selected) {
            rightTextView.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.search_tab_txt_selected_color));
        } else {
            rightTextView.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.search_tab_txt_def_color));
        }
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected
                ? R.drawable.search_tab_tv_drawable_selected_selector_third
                : R.drawable.search_tab_tv_drawable_selector_third, 0);
    }

    /**
     * Stores the reference for later attaches and also links the scroller at once if the view
     * already exists, so it works before or after attachView.
     */
    public void setScrollerRef(WeakReference<ClassifyHorizontalScrollerLayout> ref) {
        this.scrollerRef = ref;
        ClassifyHorizontalScrollerLayout scroller = (ClassifyHorizontalScrollerLayout) ViewHolder.findCachedView(getCardRootView(),
                R.id.class_scroller);
        if (scroller != null) {
            scroller.setScrollSameLayout(ref);
        }
    }

    public MainFreeTabSearchTitleCard(com.qq.reader.module.bookstore.qnative.page.NativeBasePage page, String cardId) {
        super(page, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.main_free_tab_search_title_card_layout;
    }

    @Override
    public void attachView() {
        UnifyCardTitle title = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        title.setTitle("更多免费书");
        title.setRightPartVisibility(View.GONE);

        View cardRootView = ViewHolder.findCachedView(getCardRootView(), R.id.search_card_sub_container);
        cardRootView.setTag("ssa");

        ClassifyHorizontalScrollerLayout scroller = (ClassifyHorizontalScrollerLayout) ViewHolder.findCachedView(getCardRootView(),
                R.id.class_scroller);
        // Passes the column id that parseData read from the page JSON.
        scroller.setClId(this.columnId);
        scroller.setSearchActionTagLv3s(actionTags);
        if (scrollerRef != null) {
            scroller.setScrollSameLayout(scrollerRef);
        }
        // Reapplies the left tab state from the last updateLeftTab call, which starts as the
        // default text and selected; the right tab is always drawn as selected on attach.
        updateLeftTab(leftText, leftSelected);
        updateRightTabState(true);
        ViewHolder.findCachedView(getCardRootView(), R.id.select_class_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 tells the listener the left tab was tapped; tracking is recorded whether
                // or not a listener is set.
                EventTrackAgent.trackViewClickDirect(view);
                if (clickListener != null) {
                    clickListener.onTabClick(view, 0);
                }
                EventTrackAgent.onClick(view);
            }
        });
        ViewHolder.findCachedView(getCardRootView(), R.id.select_class_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the left tab, reporting index 1.
                EventTrackAgent.trackViewClickDirect(view);
                if (clickListener != null) {
                    clickListener.onTabClick(view, 1);
                }
                EventTrackAgent.onClick(view);
            }
        });
        // The wrapper reads searchActionListener on each event, so a listener set after attach
        // still receives tag selections; with none set, selections are dropped.
        scroller.setOnSearchAction(new ClassifyHorizontalScrollerLayout.OnSearchActionListener() {
            @Override
            public void onSearchAction(SearchTabInfo.SearchActionTagLv3 searchActionTagLv3, boolean needLoadFirstPage) {
                if (searchActionListener != null) {
                    searchActionListener.onSearchAction(searchActionTagLv3, needLoadFirstPage);
                }
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Reads cid from the bound page's JSON, not from this card's jsonObject. It always reports
        // success, even when cid is absent and optString yields an empty string.
        columnId = getBindPage().getJsonData().optString("cid");
        setColumnId(columnId);
        return true;
    }

    /**
     * Looks the scroller up from the view cache on every call instead of keeping a field.
     */
    public ClassifyHorizontalScrollerLayout getScroller() {
        return (ClassifyHorizontalScrollerLayout) ViewHolder.findCachedView(getCardRootView(), R.id.class_scroller);
    }

    public List<SearchTabInfo.SearchActionTagLv3> getActionTags() {
        return actionTags;
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        return true;
    }

    public void setClickListener(SearchTitleCardClickListener l) {
        clickListener = l;
    }

    /**
     * Records the text and state before looking up the view, so a call made before binding is not
     * lost and attachView applies it later. The text color changes only when an activity is
     * available, while the drawable is switched in either case.
     */
    public void updateLeftTab(String text, boolean selected) {
        this.leftText = text;
        this.leftSelected = selected;
        TextView leftTextView = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.select_class_left);
        if (leftTextView == null) {
            return;
        }
        leftTextView.setText(leftText);

        if (getEvnetListener().getFromActivity() != null) {
            if (selected) {
                leftTextView.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.search_tab_txt_selected_color));
            } else {
                leftTextView.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.search_tab_txt_def_color));
            }
        }
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected
                ? R.drawable.search_tab_tv_drawable_selected_selector
                : R.drawable.search_tab_tv_drawable_selector, 0);
    }

    /**
     * Receives tab taps, with index 0 for the left tab and 1 for the right.
     */
    public interface SearchTitleCardClickListener {
        void onTabClick(View v, int index);
    }
}
