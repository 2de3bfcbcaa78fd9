package com.qq.reader.module.bookstore.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlefen.baseutil.YWCommonUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.widget.SearchTabMultiSelectorItem;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The three-slot filter bar over a list (SearchTabInfo's actions): slot 0 drops down the first
 * action's tags, one of which is picked at a time; slot 2 opens the select popup, a group of tags
 * (SearchTabMultiSelectorItem) for each further action, confirmed with its OK button; slot 1 is
 * what the subclass makes of it. The picks of the slots make the search parameters the listener
 * gets (onSearchParamsChanged); how the parameters read and how the slots look is the subclass's.
 */
public abstract class AbsSearchTabView extends HookRelativeLayout {

    protected static final int TAB_COUNT = 3;

    protected View rootView;
    protected ViewGroup[] tabContainers = new ViewGroup[TAB_COUNT];
    protected TextView[] tabTextViews = new TextView[TAB_COUNT];
    protected SearchTabInfo tabInfo;
    protected ISearchTabListener listener;
    protected OnSearchTabSelectedListener selectedListener;
    /** The popup of each slot that has one. */
    protected final SparseArray<PopupWindow> popupWindows = new SparseArray<>();
    /** The tag groups of each slot's select popup. */
    protected final SparseArray<List<SearchTabMultiSelectorItem>> itemGroups = new SparseArray<>();
    /** The picked tags of each slot. */
    protected final SparseArray<List<SearchTabInfo.SearchActionTagLv3>> selectedTagLists = new SparseArray<>();
    /** The tag views of each slot's drop-down list. */
    protected final SparseArray<List<TextView>> tabItemTextViews = new SparseArray<>();

    private int infoType;
    /** Where the bar is used (SearchTabInfo.USE_LOCATION_*), 0 when not set. */
    private int useLocation;
    private boolean considerOptimize4Vip = true;
    private int leftMargin;
    private int rightMargin;
    /** Bottom padding (dp) of the select popup's content. */
    private int thirdPopBottomPadding;

    public AbsSearchTabView(Context context) {
        this(context, null);
    }

    public AbsSearchTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsSearchTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(context).inflate(R.layout.search_tab_new_layout, this, false);
        addView(rootView);
        tabContainers[0] = (ViewGroup) rootView.findViewById(R.id.ll_tab_comprehensive);
        tabContainers[1] = (ViewGroup) rootView.findViewById(R.id.ll_tab_collect_1);
        tabContainers[2] = (ViewGroup) rootView.findViewById(R.id.ll_tab_select);
        tabTextViews[0] = (TextView) rootView.findViewById(R.id.tv_tab_comprehensive);
        tabTextViews[1] = (TextView) rootView.findViewById(R.id.tv_tab_1);
        tabTextViews[2] = (TextView) rootView.findViewById(R.id.tv_tab_select);
    }

    protected abstract View.OnClickListener createNullClickListener(int tabIndex);

    protected abstract View.OnClickListener createDropdownClickListener(int tabIndex);

    protected abstract View.OnClickListener createPopupClickListener(int tabIndex);

    /** The select popup's OK button. */
    public abstract View.OnClickListener createSelectClickListener(int tabIndex);

    /** The slot whose picks stay out of getSelectedData, or null. */
    protected abstract Integer getExceptId();

    /** More slots whose picks stay out of getSelectedData, or null. */
    protected abstract List<Integer> getExceptIdList();

    /** A slot was pressed: the subclass may change which slot is left out. */
    protected abstract void resetExceptId(int tabClickId);

    /** A slot's popup opens. */
    protected abstract void onTabSelected(int tabIndex);

    /** A slot's popup was closed because another slot was pressed. */
    public abstract void onTabUnselected(int tabIndex);

    /** The groups of the slot's popup show their confirmed picks (pressed) or drop the others. */
    protected abstract void setGroupChecked(int tabIndex, boolean pressed);

    public abstract String buildSearchParams(List<SearchTabInfo.SearchActionTagLv3> selectedTags);

    /** Styles the slots with slot id as the open one (-1: none). */
    protected abstract void setSelectedItem(int id);

    protected abstract int getUnselectedColor(int tabIndex);

    /** Builds the slots and popups from the tab info. */
    public void setupTabs(SearchTabInfo info) {
        dismissPopup(null);
        tabInfo = info;
        if (info != null && info.infoType != 0) {
            infoType = info.infoType;
        }
        popupWindows.clear();
        itemGroups.clear();
        selectedTagLists.clear();
        tabItemTextViews.clear();
        for (int i = 0; i < TAB_COUNT; i++) {
            selectedTagLists.put(i, new ArrayList<SearchTabInfo.SearchActionTagLv3>());
        }
        List<SearchTabInfo.SearchActionIDLv1> actions = info != null ? info.actions : new ArrayList<SearchTabInfo.SearchActionIDLv1>();
        if (actions.size() > 0) {
            setupDropdownTab(0, actions.get(0));
            tabContainers[0].setOnClickListener(createDropdownClickListener(0));
        }
        tabContainers[1].setOnClickListener(createNullClickListener(1));
        if (actions.size() > 1) {
            setupSelectTab(2, actions.subList(1, actions.size()));
            tabContainers[2].setOnClickListener(createPopupClickListener(2));
        }
        adjustLayoutParams();
    }

    private PopupWindow createPopup(final int tabIndex, View content) {
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateTabChecked(tabIndex);
            }
        });
        popupWindows.put(tabIndex, popup);
        return popup;
    }

    /** The drop-down of one action's tags: a tap picks that tag alone and searches. */
    private void setupDropdownTab(final int tabIndex, SearchTabInfo.SearchActionIDLv1 action) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        final List<TextView> views = new ArrayList<>();
        final List<SearchTabInfo.SearchActionTagLv3> picked = selectedTagLists.get(tabIndex);
        tabTextViews[tabIndex].setText(action.name);
        for (int i = 0; i < action.tags.size(); i++) {
            final SearchTabInfo.SearchActionTagLv3 tag = action.tags.get(i);
            final int position = i;
            View item = LayoutInflater.from(getContext()).inflate(R.layout.search_tab_first_pop_item_layout, list, false);
            final TextView textView = (TextView) item.findViewById(R.id.tv_comprehensive);
            textView.setText(tag.name);
            if (tag.selected == 1 && picked.isEmpty()) {
                picked.add(tag);
                tabTextViews[tabIndex].setText(tag.name);
            }
            textView.setSelected(picked.contains(tag));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picked.clear();
                    picked.add(tag);
                    for (TextView view : views) {
                        view.setSelected(view == textView);
                    }
                    tabTextViews[tabIndex].setText(tag.name);
                    PopupWindow popup = popupWindows.get(tabIndex);
                    if (popup != null) {
                        popup.dismiss();
                    }
                    if (listener != null) {
                        listener.onSearchParamsChanged(buildSearchParams(getSelectedData()));
                    }
                    if (selectedListener != null) {
                        selectedListener.onSearchTabItemClick(v, tabIndex, infoType, tag.name, position);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            views.add(textView);
            list.addView(item);
        }
        tabItemTextViews.put(tabIndex, views);
        createPopup(tabIndex, list);
    }

    /** The select popup: a group of tags for each action, confirmed with the OK button. */
    private void setupSelectTab(final int tabIndex, List<SearchTabInfo.SearchActionIDLv1> actions) {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.search_tab_third_pop_layout, null);
        ViewGroup container = (ViewGroup) content.findViewById(R.id.ll_item_container);
        content.setPadding(0, 0, 0, YWCommonUtil.dpToPx(thirdPopBottomPadding));
        List<SearchTabMultiSelectorItem> items = new ArrayList<>();
        for (SearchTabInfo.SearchActionIDLv1 action : actions) {
            SearchTabMultiSelectorItem item = new SearchTabMultiSelectorItem(getContext());
            item.setData(action);
            container.addView(item);
            items.add(item);
            selectedTagLists.get(tabIndex).addAll(item.getSelectedTags());
        }
        itemGroups.put(tabIndex, items);
        tabTextViews[tabIndex].setText(actions.get(actions.size() - 1).name);
        final View.OnClickListener select = createSelectClickListener(tabIndex);
        content.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select != null) {
                    select.onClick(v);
                }
                PopupWindow popup = popupWindows.get(tabIndex);
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
        createPopup(tabIndex, content);
    }

    /** The slot was pressed: other popups close, its own opens or closes. */
    protected void onTabPressed(int tabIndex) {
        resetExceptId(tabIndex);
        PopupWindow popup = popupWindows.get(tabIndex);
        boolean open = popup != null && !popup.isShowing();
        if (open) {
            onTabSelected(tabIndex);
        }
        for (int i = 0; i < popupWindows.size(); i++) {
            int index = popupWindows.keyAt(i);
            PopupWindow other = popupWindows.valueAt(i);
            if (index != tabIndex && other.isShowing()) {
                other.dismiss();
                onTabUnselected(index);
            }
        }
        if (popup == null) {
            return;
        }
        if (open) {
            setGroupChecked(tabIndex, true);
            popup.showAsDropDown(this);
        } else {
            popup.dismiss();
            setGroupChecked(tabIndex, false);
        }
    }

    /** Styles the slots after slot tabIndex was used: it looks open while its popup shows. */
    protected void updateTabChecked(int tabIndex) {
        PopupWindow popup = popupWindows.get(tabIndex);
        setSelectedItem(popup != null && popup.isShowing() ? tabIndex : -1);
    }

    /** The picks of all slots, in slot order, less the slots left out. */
    protected List<SearchTabInfo.SearchActionTagLv3> getSelectedData() {
        List<SearchTabInfo.SearchActionTagLv3> result = new ArrayList<>();
        Integer exceptId = getExceptId();
        List<Integer> exceptIds = getExceptIdList();
        for (int i = 0; i < selectedTagLists.size(); i++) {
            int index = selectedTagLists.keyAt(i);
            if ((exceptId != null && exceptId == index) || (exceptIds != null && exceptIds.contains(index))) {
                continue;
            }
            result.addAll(selectedTagLists.valueAt(i));
        }
        return result;
    }

    /** Clears the confirmed marks (checked) of all the tab info's tags. */
    protected void clearSelectionState() {
        if (tabInfo == null) {
            return;
        }
        for (SearchTabInfo.SearchActionIDLv1 action : tabInfo.actions) {
            for (SearchTabInfo.SearchActionTagLv3 tag : action.tags) {
                tag.checked = 0;
            }
        }
    }

    protected void setThirdTabSelectedStyle() {
        TextView tabTextView = tabTextViews[2];
        tabTextView.setTextColor(getResources().getColor(R.color.search_tab_txt_selected_color));
        tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_tab_tv_drawable_selected_selector_third, 0);
    }

    /** The bar keeps the side margins set with setLRMargin. */
    protected void adjustLayoutParams() {
        rootView.setPadding(leftMargin, rootView.getPaddingTop(), rightMargin, rootView.getPaddingBottom());
    }

    public void setLRMargin(int left, int right) {
        leftMargin = left;
        rightMargin = right;
        adjustLayoutParams();
    }

    public void setThirdPopBottomPadding(int paddingDp) {
        thirdPopBottomPadding = paddingDp;
    }

    public void setSearchTabListener(ISearchTabListener listener) {
        this.listener = listener;
    }

    public void setSearchTabSelectedListener(OnSearchTabSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setUseLocation(int useLocation) {
        this.useLocation = useLocation;
    }

    public void setConsiderOptimize4Vip(boolean considerOptimize4Vip) {
        this.considerOptimize4Vip = considerOptimize4Vip;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getInfoType() {
        return infoType;
    }

    /** The text the slot shows. */
    public String getTabLabel(int tabIndex) {
        CharSequence text = tabTextViews[tabIndex] != null ? tabTextViews[tabIndex].getText() : null;
        return text != null ? text.toString() : "";
    }

    /** Closes the popup that shows (unless the activity is finishing); true when one was closed. */
    public boolean dismissPopup(Activity activity) {
        if (activity != null && activity.isFinishing()) {
            return false;
        }
        boolean dismissed = false;
        for (int i = 0; i < popupWindows.size(); i++) {
            PopupWindow popup = popupWindows.valueAt(i);
            if (popup.isShowing()) {
                popup.dismiss();
                dismissed = true;
            }
        }
        return dismissed;
    }
}
