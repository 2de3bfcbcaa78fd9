package com.qq.reader.module.bookstore.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.baseutil.YWCommonUtil;
import com.qq.reader.statistics.EventTrackAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter bar over a search result list: one slot per action of the bound SearchTabInfo. A
 * slot either applies its action's tag at once (sort tabs) or opens a popup of the action's tags
 * to pick from (select tab, confirmed with its OK button). The tags picked per slot make the
 * search parameter ({"actionId": .., "actionTag": ..}) that the listener gets.
 */
public abstract class SearchTabView extends RelativeLayout {

    /** A tab was clicked: state 0 the tab has no popup, 1 its popup shows, 2 it is hidden. */
    public interface TabStateListener {
        void onTabStateChanged(int tabIndex, int state);
    }

    protected ViewGroup[] tabGroups = new ViewGroup[0];
    protected TextView[] tabTextViews = new TextView[0];
    protected int default_selected_index = 0;
    protected LayoutInflater inflater;
    protected View rootView;
    protected ISearchTabListener listener;
    protected TabStateListener mTabStateListener;
    protected SearchTabInfo tabInfo;
    /** Bottom padding (dp) of the popups' content. */
    protected int itemPaddingDp = 16;
    protected final SparseArray<List<SearchTabInfo.SearchActionTagLv3>> selectedTagsByTab = new SparseArray<>();
    protected final SparseArray<PopupWindow> popWindows = new SparseArray<>();
    /** The same popups, under the name the result page's selector reads them. */
    protected final SparseArray<PopupWindow> mTabPopups = popWindows;
    protected final SparseArray<View> popViewCache = new SparseArray<>();
    /** The tag views of each popup, in the order of the action's tags. */
    protected final SparseArray<List<TextView>> tabItemCache = new SparseArray<>();
    /** Tags checked in a popup and not yet confirmed. */
    private final SparseArray<List<SearchTabInfo.SearchActionTagLv3>> pendingTags = new SparseArray<>();
    protected int selectedTabIndex = -1;
    private String bindKeyWord;
    private int infoType;
    private boolean searchRequest;

    public SearchTabView(Context context) {
        this(context, null);
    }

    public SearchTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /** Inflates the bar and fills tabGroups and tabTextViews. */
    protected abstract void initViews(Context context);

    /** The tabs were put back to their first state. */
    protected abstract void onResetTabs();

    /** Ids of the tabs whose picks stay out of the search parameter. */
    protected abstract List<Integer> getExceptIdList();

    public abstract void bindTabInfo(SearchTabInfo tabInfo);

    /** The layout of a tab's popup. */
    public abstract int getLayoutRes();

    public abstract String getPopWindowPageId();

    /** The bar is as high as the root view it holds. */
    protected void setupHeight() {
        if (rootView != null && rootView.getLayoutParams() != null) {
            setMinimumHeight(rootView.getLayoutParams().height);
        }
    }

    /** The popups are as high as the screen below the bar. */
    protected int getPopupHeight() {
        return getResources().getDisplayMetrics().heightPixels - YWCommonUtil.dpToPx(120f);
    }

    public void setSearchTabListener(ISearchTabListener listener) {
        this.listener = listener;
    }

    public void setTabStateListener(TabStateListener listener) {
        this.mTabStateListener = listener;
    }

    /** The keyword that the tabs search with. */
    public void setBindKeyWord(String keyWord) {
        if (keyWord != null && !keyWord.equals(bindKeyWord) && listener != null) {
            listener.onKeywordChanged(keyWord);
        }
        bindKeyWord = keyWord;
    }

    public String getBindKeyWord() {
        return bindKeyWord;
    }

    /** The kind of results the bar filters (1: the search page's books). */
    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getInfoType() {
        return infoType;
    }

    /** While a search of the bar runs, a touch on a popup's content does not close it. */
    public void setSearchRequest(boolean searchRequest) {
        this.searchRequest = searchRequest;
    }

    protected boolean isSearchRequest() {
        return searchRequest;
    }

    /** The first tab (all results): it clears the other tabs' picks and searches again. */
    protected View.OnClickListener createFirstTabListener(final int tabIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < selectedTagsByTab.size(); i++) {
                    selectedTagsByTab.valueAt(i).clear();
                }
                setTabSelected(tabIndex);
                refreshTabColors(tabIndex);
                if (listener != null) {
                    listener.onTabSearch(buildSelectedParam(getSelectedData()));
                    listener.onTabClick(tabIndex, 0);
                }
                EventTrackAgent.onClick(v);
            }
        };
    }

    protected View.OnClickListener createTabClickListener(int tabIndex) {
        return getTabClickListener(tabIndex);
    }

    /** The tab with the popup of tags to pick from. */
    protected View.OnClickListener createSelectTabListener(int tabIndex) {
        return getTabClickListener(tabIndex);
    }

    /** Opens the tab's popup, or closes it when it shows. */
    protected View.OnClickListener getTabClickListener(final int tabIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindow window = popWindows.get(tabIndex);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                } else {
                    selectTab(tabIndex);
                    showPopup(tabIndex);
                }
                int state = window != null ? (window.isShowing() ? 1 : 2) : 0;
                if (mTabStateListener != null) {
                    mTabStateListener.onTabStateChanged(tabIndex, state);
                }
                if (listener != null) {
                    listener.onTabClick(tabIndex, state);
                }
                refreshTabColors(tabIndex);
                EventTrackAgent.onClick(v);
            }
        };
    }

    /** Shows the tab's popup under the bar, with its tags as last confirmed. */
    protected void showPopup(int tabIndex) {
        PopupWindow window = popWindows.get(tabIndex);
        if (window == null || window.isShowing()) {
            return;
        }
        List<SearchTabInfo.SearchActionTagLv3> picked = new ArrayList<>();
        List<SearchTabInfo.SearchActionTagLv3> selected = selectedTagsByTab.get(tabIndex);
        if (selected != null) {
            picked.addAll(selected);
        }
        pendingTags.put(tabIndex, picked);
        updateTabData(tabIndex);
        window.showAsDropDown(this, 0, 0, Gravity.START);
    }

    public void selectTab(int tabIndex) {
        setTabSelected(tabIndex);
    }

    protected void setTabSelected(int tabIndex) {
        selectedTabIndex = tabIndex;
        setSelectedItem(tabIndex);
    }

    protected void setSelectedItem(int position) {
        for (int i = 0; i < tabGroups.length; i++) {
            if (tabGroups[i] != null) {
                tabGroups[i].setSelected(i == position);
            }
        }
    }

    /** Colours the tabs after tab tabIndex was used. */
    protected void refreshTabColors(int tabIndex) {
    }

    /** Marks the tag views of the tab's popup as its picks are. */
    protected void updateTabData(int tabIndex) {
        List<TextView> views = tabItemCache.get(tabIndex);
        if (views == null) {
            return;
        }
        List<SearchTabInfo.SearchActionTagLv3> picked = pendingTags.get(tabIndex);
        if (picked == null) {
            picked = selectedTagsByTab.get(tabIndex);
        }
        for (TextView view : views) {
            Object tag = view.getTag();
            view.setSelected(picked != null && tag instanceof SearchTabInfo.SearchActionTagLv3 && picked.contains(tag));
        }
    }

    protected boolean hasSelectedTag(List<SearchTabInfo.SearchActionTagLv3> tags) {
        return tags != null && !tags.isEmpty();
    }

    /** The picks of all tabs, in tab order, less the tabs of getExceptIdList. */
    protected List<SearchTabInfo.SearchActionTagLv3> getSelectedData() {
        List<SearchTabInfo.SearchActionTagLv3> result = new ArrayList<>();
        List<Integer> except = getExceptIdList();
        for (int i = 0; i < tabGroups.length; i++) {
            if (except != null && except.contains(i)) {
                continue;
            }
            List<SearchTabInfo.SearchActionTagLv3> tags = selectedTagsByTab.get(i);
            if (tags != null) {
                result.addAll(tags);
            }
        }
        return result;
    }

    /**
     * The search parameter of the picks: actionId is the action of the selected tab, actionTag
     * the id of the picked sort tag (-1 for none), a comma, then the ids of the popup's picked
     * tags joined by ':'. Each picked tag is marked checked.
     */
    protected String buildSelectedParam(List<SearchTabInfo.SearchActionTagLv3> tags) {
        int sortId = -1;
        StringBuilder picked = new StringBuilder();
        int last = tabGroups.length - 1;
        List<SearchTabInfo.SearchActionTagLv3> lastTags = selectedTagsByTab.get(last);
        for (SearchTabInfo.SearchActionTagLv3 tag : tags) {
            tag.checked = 1;
            if (lastTags != null && lastTags.contains(tag)) {
                if (picked.length() > 0) {
                    picked.append(':');
                }
                picked.append(tag.id);
            } else {
                sortId = tag.id;
            }
        }
        int actionId = -1;
        if (tabInfo != null && selectedTabIndex >= 0 && selectedTabIndex < tabInfo.actions.size()) {
            actionId = tabInfo.actions.get(selectedTabIndex).id;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("actionId", actionId);
            json.put("actionTag", sortId + "," + picked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** A tab that applies its action at once: its picks start as the tags marked selected. */
    protected void addTabItems(int tabIndex, SearchTabInfo.SearchActionIDLv1 action) {
        List<SearchTabInfo.SearchActionTagLv3> selected = new ArrayList<>();
        for (SearchTabInfo.SearchActionTagLv3 tag : action.tags) {
            if (tag.selected == 1) {
                selected.add(tag);
            }
        }
        selectedTagsByTab.put(tabIndex, selected);
    }

    /** Puts the action's tags into the popup's container, each checked and unchecked by a tap. */
    protected void addItemViews(ViewGroup container, SearchTabInfo.SearchActionIDLv1 action, final int tabIndex) {
        container.removeAllViews();
        List<TextView> views = new ArrayList<>();
        List<SearchTabInfo.SearchActionTagLv3> selected = new ArrayList<>();
        int padding = YWCommonUtil.dpToPx(12f);
        for (final SearchTabInfo.SearchActionTagLv3 tag : action.tags) {
            final TextView item = new TextView(getContext());
            item.setText(tag.value != null ? tag.value : tag.name);
            item.setPadding(padding, padding, padding, padding);
            item.setTag(tag);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<SearchTabInfo.SearchActionTagLv3> picked = pendingTags.get(tabIndex);
                    if (picked == null) {
                        picked = new ArrayList<>();
                        pendingTags.put(tabIndex, picked);
                    }
                    if (picked.contains(tag)) {
                        picked.remove(tag);
                    } else {
                        picked.add(tag);
                    }
                    updateTabData(tabIndex);
                    EventTrackAgent.onClick(v);
                }
            });
            container.addView(item);
            views.add(item);
            if (tag.selected == 1) {
                selected.add(tag);
            }
        }
        tabItemCache.put(tabIndex, views);
        selectedTagsByTab.put(tabIndex, selected);
        popViewCache.put(tabIndex, container);
    }

    /** The popup's OK button: its picks become the tab's, the popup closes and the search runs. */
    protected View.OnClickListener createConfirmListener(final int tabIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SearchTabInfo.SearchActionTagLv3> picked = pendingTags.get(tabIndex);
                List<SearchTabInfo.SearchActionTagLv3> selected = selectedTagsByTab.get(tabIndex);
                if (selected == null) {
                    selected = new ArrayList<>();
                    selectedTagsByTab.put(tabIndex, selected);
                }
                if (picked != null) {
                    selected.clear();
                    selected.addAll(picked);
                }
                onPopDismiss(tabIndex, true);
                PopupWindow window = popWindows.get(tabIndex);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                if (listener != null) {
                    listener.onTabSearch(buildSelectedParam(getSelectedData()));
                }
                refreshTabColors(tabIndex);
                EventTrackAgent.onClick(v);
            }
        };
    }

    /** The tab's popup closed; unconfirmed picks are dropped. */
    protected void onPopDismiss(int tabIndex, boolean confirmed) {
        pendingTags.remove(tabIndex);
        if (!confirmed) {
            updateTabData(tabIndex);
        }
    }

    /** Every tab gets its list of picks; the listener hears of a reset. */
    protected void notifyDataChanged(boolean reset) {
        for (int i = 0; i < tabGroups.length; i++) {
            if (selectedTagsByTab.get(i) == null) {
                selectedTagsByTab.put(i, new ArrayList<SearchTabInfo.SearchActionTagLv3>());
            }
        }
        if (reset && listener != null) {
            listener.onTabReset();
        }
    }

    /** The popups start with their tab's confirmed picks. */
    protected void resetPopups() {
        pendingTags.clear();
        for (int i = 0; i < popWindows.size(); i++) {
            updateTabData(popWindows.keyAt(i));
        }
        onResetTabs();
    }

    public boolean isPopupShowing() {
        for (int i = 0; i < popWindows.size(); i++) {
            if (popWindows.valueAt(i).isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Closes the popup that shows, while the activity is not finishing. */
    public void dismissPopup(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        for (int i = 0; i < popWindows.size(); i++) {
            PopupWindow window = popWindows.valueAt(i);
            if (window.isShowing()) {
                window.dismiss();
            }
        }
    }
}
