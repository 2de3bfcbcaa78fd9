/*
 * Drives a three-tab search filter bar. Each tab gets a click listener that updates the tab's
 * selection, restyles it through updateTabState, and reports either popup state or a built query
 * string to the inherited listener and selectedListener. Selected tags for each tab are kept in
 * selectedTagLists, which refreshTagData fills from itemGroups. buildSearchParams turns a tag list
 * into query parameters, using the action-tag format when tabInfo.type is 1 and the category
 * format otherwise. Tab 1's text is hidden, while tabs 0 and 2 get their own icons and skin
 * colors.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.widget.SearchTabMultiSelectorItem;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.skinengine.SkinnableView;

import java.util.List;

public class NewSearchTabView extends AbsSearchTabView implements SkinnableView {
    /**
     * Set to 0 by onTabSelected and read by onTabUnselected, which clicks tab 1's container only
     * when leaving tab 0 with this value at 1.
     */
    private Integer tabClickState;
    /**
     * Null until onTabSelected or resetExceptId(0) sets it to 1; getExceptId hands it to the base
     * class as is.
     */
    private Integer exceptId;

    /**
     * Builds the query from the tabs' current selection; as with any buildSearchParams call, the
     * returned tags are marked checked as a side effect.
     */
    public String getSearchParas() {
        List<SearchTabInfo.SearchActionTagLv3> selectedTags = getSelectedData();
        return buildSearchParams(selectedTags);
    }

    public SearchTabInfo getTabInfo() {
        return tabInfo;
    }

    public NewSearchTabView(Context context) {
        super(context, null);
    }

    public NewSearchTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewSearchTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View.OnClickListener createNullClickListener(int tabIndex) {
        return null;
    }

    @Override
    protected Integer getExceptId() {
        return exceptId;
    }

    @Override
    protected View.OnClickListener createDropdownClickListener(final int tabIndex){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    onTabPressed(tabIndex);
                    updateTabChecked(tabIndex);
                    PopupWindow popup = popupWindows.get(tabIndex);
                    // Popup state sent to the listener: 0 when the tab has no popup, 1 while it is
                    // showing, 2 when it is hidden.
                    int state = 0;
                    // 通知外部状态变化
                    if (listener != null) {
                        if (popup != null) {
                            state = popup.isShowing() ? 1 : 2;
                        }
                        listener.onTabStateChanged(tabIndex, state);
                    }
                    // Restyling runs after notification, so it reflects whatever onTabStateChanged
                    // changed in selectedTagLists.
                    updateTabState(tabIndex);
                }catch (Exception e){
                }
                // Outside the try block, so the click is tracked even when the handling above
                // throws and the exception is swallowed.
                EventTrackAgent.onClick(v);
            }
        };
    }

    @Override
    protected View.OnClickListener createPopupClickListener(final int tabIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onTabPressed(tabIndex);
                    updateTabChecked(tabIndex);

                    // Restyles tab 2 whichever tab was clicked, and does so before the listener is
                    // told about the popup state.
                    updateTabState(2);
                    PopupWindow popup = popupWindows.get(tabIndex);

                    // 通知外部状态变化
                    if (listener != null) {
                        // Same state encoding as the dropdown listener: 0 with no popup, 1
                        // showing, 2 hidden.
                        int state = 0;
                        if (popup != null) {
                            if (popup.isShowing()) {
                                state = 1;
                            } else {
                                state = 2;
                            }
                        }
                        listener.onTabStateChanged(tabIndex, state);
                    }
                } catch (Exception e) {

                }
                EventTrackAgent.onClick(v);
            }
        };
    }

    @Override
    public View.OnClickListener createSelectClickListener(final int tabIndex){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // 先刷新数据
                    refreshTagData(tabIndex);

                    // Must follow refreshTagData so that getSelectedData sees the rebuilt
                    // selection for this tab.
                    updateTabChecked(tabIndex);
                    List<SearchTabInfo.SearchActionTagLv3> selectedTags = getSelectedData();

                    // 通知搜索参数变化
                    if (listener != null) {
                        // Listeners get the full query string on every click, even when nothing is
                        // selected; in that case the category format still yields at least the
                        // "&t=" part if tabInfo is set.
                        String params = buildSearchParams(selectedTags);
                        listener.onSearchParamsChanged(params);
                    }

                    // 如果有选中
                    if (selectedTags != null && selectedTags.size() > 0) {
                        // 通知选中的标签
                        if (selectedListener != null) {
                            // Only reached when at least one tag is selected, so an empty
                            // selection never reaches onSearchTabSelected.
                            selectedListener.onSearchTabSelected(selectedTags,getInfoType());
                        }
                    }

                    updateTabState(tabIndex);

                    if(getInfoType()== 5){
                        RDM.stat("event_B292",null, ReaderApplication.getApplicationImp());
                    }
                }catch (Exception e){
                }
                EventTrackAgent.onClick(v);
            }
        };
    }

    private void refreshTagData(int tabIndex){
        // Rebuilds this tab's selected list from scratch by concatenating each item's
        // getSelectedTags in itemGroups order; a missing group makes the loop throw, which the
        // click handler swallows.
        selectedTagLists.get(tabIndex).clear();
        List<SearchTabMultiSelectorItem> list = itemGroups.get(tabIndex);
        for(SearchTabMultiSelectorItem item : list){
            item.clearSelection();
            List<SearchTabInfo.SearchActionTagLv3> singleList = item.getSelectedTags();
            selectedTagLists.get(tabIndex).addAll(singleList);
        }
    }

    @Override
    protected void adjustLayoutParams(){
        super.adjustLayoutParams();

        // Hides only tab 1's label; its container and listener are left as they are.
        tabTextViews[1].setVisibility(GONE);

        // 设置左侧筛选左对齐
        LinearLayout container = (LinearLayout) tabContainers[0];
        container.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.leftMargin = YWCommonUtil.dpToPx(16.0F);

        LinearLayout containerRight = (LinearLayout) tabContainers[2];
        containerRight.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        LinearLayout.LayoutParams layoutParamsRight = (LinearLayout.LayoutParams) containerRight.getLayoutParams();
        layoutParamsRight.rightMargin = YWCommonUtil.dpToPx(16.0F);
    }

    public void hideThirdTab() {
        tabTextViews[2].setVisibility(GONE);
        // Also blocks clicks on the select container, so the hidden tab cannot open its popup;
        // showThirdTab undoes both steps.
        rootView.findViewById(com.xx.reader.R.id.ll_tab_select).setClickable(false);
    }

    public void showThirdTab() {
        tabTextViews[2].setVisibility(VISIBLE);
        rootView.findViewById(com.xx.reader.R.id.ll_tab_select).setClickable(true);
    }

    @Override
    protected void setGroupChecked(int tabIndex, boolean pressed) {
        // Selects or deselects every item in the tab's group; a tab with no group is a no-op.
        List<SearchTabMultiSelectorItem> itemList = itemGroups.get(tabIndex);
        if (itemList != null) {
            for (SearchTabMultiSelectorItem item : itemList) {
                if (pressed) {
                    item.select();
                } else {
                    item.deselect();
                }
            }
        }
    }

    @Override
    protected List<Integer> getExceptIdList() {
        return null;
    }

    @Override
    protected void onTabSelected(int tabIndex) {
        // Styles tab 0 whatever tabIndex is, and resets both state fields.
        exceptId = 1;
        tabClickState = 0;

        // 更新文字颜色
        tabTextViews[0].setTextColor(getResources().getColor(com.xx.reader.R.color.search_tab_txt_selected_color));
        // 更新右侧图标
        tabTextViews[0].setCompoundDrawablesWithIntrinsicBounds(0, 0, com.xx.reader.R.drawable.search_tab_tv_drawable_selected_selector, 0);
    }

    @Override
    public void onTabUnselected(int tabIndex) {
        // tabClickState of 1 on tab 0 triggers a programmatic click on tab 1's container before
        // tab 0 loses its selected flag.
        if(tabIndex == 0&&tabClickState == 1){
            tabContainers[1].performClick();
        }
        tabTextViews[tabIndex].setSelected(false);
    }

    @Override
    protected void resetExceptId(int tabClickId){
        // Only a click on tab 0 resets exceptId; other tab ids leave it unchanged.
        if(tabClickId == 0){
            exceptId = 1;
        }
    }


    @Override
    public String buildSearchParams(List<SearchTabInfo.SearchActionTagLv3> selectedTags){
        if(tabInfo!=null){
            // Type 1 chooses the positional action-tag format; any other type, or a null tabInfo,
            // uses the category format.
            if(tabInfo.type == 1){
                return buildActionTagParams(selectedTags);
            }
        }
        return buildCategoryParams(selectedTags);
    }

    public String buildActionTagParams(List<SearchTabInfo.SearchActionTagLv3> selectedTags) {
        // Slots 1 to 5 hold one id each and keep these defaults unless a tag of that category
        // appears, with a later tag of the same category overwriting an earlier one; slot 0
        // gathers every category-0 id, separated by colons.
        String[] params = new String[]{"", "-1", "-1", "-1", "-1","10"};
        String actionIds = "";
        clearSelectionState();

        if (selectedTags != null) {
            for (int m = 0; m < selectedTags.size(); m++) {
                // Categories outside 0 to 6 are skipped but still marked checked below.
                switch (selectedTags.get(m).category) {
                    case 0:
                        params[0] += selectedTags.get(m).id + ":";
                        break;
                    case 1:
                        params[1] = String.valueOf(selectedTags.get(m).id);
                        break;
                    case 2:
                        params[2] = String.valueOf(selectedTags.get(m).id);
                        break;
                    case 3:
                        params[3] = String.valueOf(selectedTags.get(m).id);
                        break;
                    case 4:
                        params[4] = String.valueOf(selectedTags.get(m).id);
                        break;
                    case 5:
                        params[5] = String.valueOf(selectedTags.get(m).id);
                        break;
                    case 6:
                        actionIds += String.valueOf(selectedTags.get(m).id) + ",";
                        break;
                }
                selectedTags.get(m).checked = 1;
            }
        }
        // 去掉最后一个冒号
        int index = params[0].length() > 0 ? params[0].length() - 1 : 0;

        params[0] = params[0].substring(0, index);

        StringBuffer tagBuffer = new StringBuffer();

        // Example: category-0 ids 3 and 7 plus a category-1 id of 4 give "3:7,4,-1,-1,-1,10".
        for (int i = 0; i < params.length; i++) {
            tagBuffer.append(params[i]);
            if (i != (params.length - 1))
                tagBuffer.append(",");
        }

        StringBuilder searchParams = new StringBuilder();

        // Trims the trailing comma, so a category-6 id of 9 gives "&actionId=9"; with no
        // category-6 tags this gives an empty "&actionId=".
        int actionIndex = actionIds.length() > 0 ? actionIds.length() - 1 : 0;

        searchParams.append("&actionId=" + actionIds.substring(0, actionIndex));
        searchParams.append("&actionTag=" + tagBuffer.toString());
        if (tabInfo != null) {
            searchParams.append("&t=" + tabInfo.type);
        }
        return searchParams.toString();
    }

    public String buildCategoryParams(List<SearchTabInfo.SearchActionTagLv3> selectedTags) {
        clearSelectionState();
        String tagExpre = "";
        String catetoryidStr = "";
        StringBuilder searchParams = new StringBuilder();

        if (selectedTags != null) {
            for (int m = 0; m < selectedTags.size(); m++) {
                // Categories 1, 2, 3, 5 and 7 append the tag's value at once, in tag order, while
                // 0 and 6 collect ids; category 4 and unknown categories add nothing.
                switch (selectedTags.get(m).category) {
                    case 0:
                        tagExpre += selectedTags.get(m).id + ",";
                        break;
                    case 1:
                        searchParams.append("&finished=" + selectedTags.get(m).value);
                        break;
                    case 2:
                        searchParams.append("&pricetype=" + selectedTags.get(m).value);
                        break;
                    case 3:
                        searchParams.append("&uptime=" + selectedTags.get(m).value);
                        break;
                    case 5:
                        searchParams.append("&ranker="+selectedTags.get(m).value);
                        break;
                    case 6:
                        catetoryidStr += selectedTags.get(m).id + ",";
                        break;
                    case 7:
                        searchParams.append("&totalhuas="+selectedTags.get(m).value);
                        break;

                }
                selectedTags.get(m).checked = 1;
            }
        }

        // Example: category-0 ids 3 and 5, a category-1 value of 1 and a category-6 id of 20 give
        // "&finished=1&catetoryid=20&tag=3,5", followed by "&t=" when tabInfo is set.
        if (!TextUtils.isEmpty(catetoryidStr)) {
            searchParams.append("&catetoryid=" + catetoryidStr.substring(0, catetoryidStr.length() - 1));
        }
        if (!TextUtils.isEmpty(tagExpre)) {
            searchParams.append("&tag=" + tagExpre.substring(0, tagExpre.length() - 1));
        }

        if (tabInfo != null) {
            searchParams.append("&t=" + tabInfo.type);
        }

        return searchParams.toString();
    }

    @Override
    public void applySkin() {
        tabTextViews[0].setTextColor(getResources().getColor(R.color.skin_set_common_textcolor));
        tabTextViews[0].setCompoundDrawablesWithIntrinsicBounds(0, 0, com.xx.reader.R.drawable.search_tab_tv_drawable_selected_selector, 0);

        tabTextViews[2].setTextColor(getResources().getColor(R.color.skin_set_common_textcolor));
        tabTextViews[2].setCompoundDrawablesWithIntrinsicBounds(0, 0, com.xx.reader.R.drawable.search_tab_tv_drawable_selected_selector, 0);


        // Applies the first tab's item color selector to each of its item text views; the parser
        // is closed in finally whether or not parsing fails.
        List<TextView> list = tabItemTextViews.get(0);
        XmlResourceParser parser = getResources().getXml(com.xx.reader.R.color.search_first_tab_item_text_selector);

        try {
            ColorStateList colorStateList = ColorStateList.createFromXml(getResources(), parser);
            for (TextView textView : list) {
                textView.setTextColor(colorStateList);
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    @Override
    protected void setSelectedItem(int id) {
        for (int i = 0; i < tabContainers.length; i++) {
            // Each container is selected only when its index equals id; tab 0 swaps only its icon,
            // tab 2 goes through its style helpers, and other tabs change only their text color.
            tabContainers[i].setSelected(id == i);
            TextView tv = tabTextViews[i];
            if(i==0){
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,id == i?com.xx.reader.R.drawable.search_tab_tv_drawable_selected_selector:com.xx.reader.R.drawable.search_tab_tv_drawable_selector, 0);
            }else if(i==2){
                if(id == i){
                    setThirdTabSelectedStyle();
                }else{
                    setThirdTabDefaultStyle();
                }
            }else{
                tv.setTextColor(id == i ? getResources().getColor(com.xx.reader.R.color.search_tab_txt_selected_color) : getUnselectedColor(id));
            }
        }
    }

    @Override
    protected int getUnselectedColor(int tabIndex) {
        // Returns the same gray for every tab, since tabIndex is ignored.
        return getResources().getColor(R.color.common_color_gray700);
    }

    protected void setThirdTabDefaultStyle() {
        TextView tabTextView = tabTextViews[2];
        tabTextView.setTextColor(getUnselectedColor(2));
        tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.xx.reader.R.drawable.search_tab_tv_drawable_selector_third, 0);
    }

    protected void updateTabState(int tabIndex){
        try{
            // A tab counts as selected when it has at least one tag in selectedTagLists; a bad
            // index or missing list throws, and the exception is swallowed with no restyling.
            boolean isHasSelected = selectedTagLists.get(tabIndex).size() > 0;
            tabTextViews[tabIndex].setTextColor(isHasSelected ? getResources().getColor(com.xx.reader.R.color.search_tab_txt_selected_color) : getUnselectedColor(tabIndex));
            if(tabIndex==0){
                // 更新右侧图标
                tabTextViews[tabIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, isHasSelected ? com.xx.reader.R.drawable.search_tab_tv_drawable_selected_selector : com.xx.reader.R.drawable.search_tab_tv_drawable_selector, 0);
            }else if(tabIndex==2){
                if (isHasSelected) {
                    setThirdTabSelectedStyle();
                }else{
                    setThirdTabDefaultStyle();
                }
            }
        }catch (Exception e){

        }
    }
}
