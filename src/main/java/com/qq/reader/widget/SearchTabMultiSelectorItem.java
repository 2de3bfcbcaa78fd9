package com.qq.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.baseutil.YWCommonUtil;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the search bar's select popup: the action's name over its tags, any number of which
 * can be picked by tapping them. A tag's checked flag is its confirmed pick (set when the search
 * runs); the picked views are the picks not yet confirmed.
 */
public class SearchTabMultiSelectorItem extends LinearLayout {

    private final TextView titleView;
    private final FlowLayout tagContainer;
    private final List<TextView> tagViews = new ArrayList<>();
    private final List<SearchTabInfo.SearchActionTagLv3> tags = new ArrayList<>();

    public SearchTabMultiSelectorItem(Context context) {
        this(context, null);
    }

    public SearchTabMultiSelectorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = YWCommonUtil.dpToPx(16f);
        setPadding(padding, YWCommonUtil.dpToPx(8f), padding, YWCommonUtil.dpToPx(8f));
        titleView = new TextView(context);
        addView(titleView);
        tagContainer = new FlowLayout(context);
        tagContainer.setHorizontalSpacing(YWCommonUtil.dpToPx(8f));
        tagContainer.setVerticalSpacing(YWCommonUtil.dpToPx(8f));
        addView(tagContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the action's name and its tags; the tags marked selected start picked and confirmed. */
    public void setData(SearchTabInfo.SearchActionIDLv1 action) {
        titleView.setText(action.name);
        tags.clear();
        tagViews.clear();
        tagContainer.removeAllViews();
        int padding = YWCommonUtil.dpToPx(10f);
        for (SearchTabInfo.SearchActionTagLv3 tag : action.tags) {
            TextView view = new TextView(getContext());
            view.setText(tag.name != null ? tag.name : tag.value);
            view.setPadding(padding, YWCommonUtil.dpToPx(4f), padding, YWCommonUtil.dpToPx(4f));
            view.setTextColor(getResources().getColorStateList(com.xx.reader.R.color.search_first_tab_item_text_selector));
            if (tag.selected == 1) {
                tag.checked = 1;
            }
            view.setSelected(tag.checked == 1);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    EventTrackAgent.onClick(v);
                }
            });
            tagContainer.addView(view);
            tags.add(tag);
            tagViews.add(view);
        }
    }

    /** Clears the confirmed marks (checked) of the group's tags; the picked views stay. */
    public void clearSelection() {
        for (SearchTabInfo.SearchActionTagLv3 tag : tags) {
            tag.checked = 0;
        }
    }

    /** The tags whose views are picked, in the group's order. */
    public List<SearchTabInfo.SearchActionTagLv3> getSelectedTags() {
        List<SearchTabInfo.SearchActionTagLv3> result = new ArrayList<>();
        for (int i = 0; i < tagViews.size(); i++) {
            if (tagViews.get(i).isSelected()) {
                result.add(tags.get(i));
            }
        }
        return result;
    }

    /** The popup opens: the views show the confirmed picks. */
    public void select() {
        for (int i = 0; i < tagViews.size(); i++) {
            tagViews.get(i).setSelected(tags.get(i).checked == 1);
        }
    }

    /** The popup closed: picks not confirmed are dropped. */
    public void deselect() {
        select();
    }
}
