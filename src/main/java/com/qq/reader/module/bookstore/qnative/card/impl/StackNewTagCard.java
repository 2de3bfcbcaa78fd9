/*
 * Base card for a titled grid of tags parsed from a JSON card block. parseData builds a
 * StackTagCardModel and keeps its full tag list in allItems. When the total exceeds the show
 * count, it marks hasMore and keeps only the first showSnt tags in visibleItems. Subclasses build
 * the grid and click handling in attachView on top of this shared state. They call jumpToItem to
 * open a tag's book list and use resetVisibleItems with refreshAdapter to expand to every tag.
 * setPageKey and setTabId must run before attachView or a tap for their values to be used.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.qq.reader.bookstore.manager.BookStackTabHandler;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.adapter.StackTagGridAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.StackTagCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.StatckTagGridItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StackNewTagCard extends BaseCard {

    protected String pageKey;

    protected String title = "";

    protected String subTitle = "";

    protected String extraText;

    protected StackTagCardModel cardModel;

    protected List<StatckTagGridItem> visibleItems;

    protected List<StatckTagGridItem> allItems;

    protected boolean hasMore = false;

    private String tabId = "1";

    public StackNewTagCard(NativeBasePage bindPage, String type) {
        super(bindPage, type);

    }

    public void setPageKey(String key) {
        this.pageKey = key;
    }

    public void setTabId(String id) {
        // Null or empty ids are ignored, so the tab id keeps its default "1" or its last set
        // value. jumpToItem later parses it as an int.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        tabId = id;
    }

    @Override
    public void attachView() {

        TextView tvTitle = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_title);
        // An empty title leaves the text the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_stack_tag;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (jSONObject == null) {
            return false;
        }

        cardModel = new StackTagCardModel();
        if(getBindPage()!=null){
            Bundle bundle = getBindPage().getArguments();
            if(bundle!=null){
                // The page's action id, or an empty string if it is absent, goes into the model
                // before parse runs.
                cardModel.setSource(bundle.getString("KEY_ACTIONID",""));
            }
        }
        cardModel.parse(jSONObject);
        if (cardModel == null) {
            return false;
        }

        // 设置值
        allItems = cardModel.getTagList();
        // An empty or missing tag list makes parseData return false and leaves title, subTitle and
        // extraText unchanged.
        if (allItems != null && allItems.size() > 0) {
            title = cardModel.getClassName();
            subTitle = cardModel.getClassId();
            extraText = cardModel.getIconUrl();
            hasMore = false;
            // Example: total 20 with showSnt 8 sets hasMore and limits the visible list to 8 tags.
            // A total of 0, or one no larger than showSnt, leaves hasMore false.
            if (cardModel.getTotal() > 0 && cardModel.getTotal() > cardModel.getShowSnt()) {
                hasMore = true;
            }

            visibleItems = new ArrayList<StatckTagGridItem>();
            visibleItems = limitItems(cardModel);

            return true;
        }

        return false;
    }

    protected List<StatckTagGridItem> limitItems(StackTagCardModel model) {
        // A new list is built on each call, so the caller owns the result.
        List<StatckTagGridItem> items = new ArrayList<StatckTagGridItem>();

        items.clear();

        if (model == null) {
            return items;
        }
        if (allItems == null || allItems.size() <= 0) {
            return items;
        }

        // The loop bound is the smaller of showSnt and the tag count. A show count of 0 or less
        // yields an empty list. Example: showSnt 8 with 5 tags gives all 5.
        int max = Math.min(model.getShowSnt(), allItems.size());
        for (int i = 0; i < max; i++) {
            items.add(allItems.get(i));
        }

        return items;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    protected void jumpToItem(StatckTagGridItem item) {
        if (item == null) {
            return;
        }

        try {
            String params = "";
            // The third field of the parameter string is 1 for a third-range tab, 0 for a
            // second-range tab and -1 otherwise. The tag id always leads, and the other fields
            // stay fixed.
            if (BookStackTabHandler.getInstance().isThirdRangeType(tabId)) {
                params = item.getTagId() + ",-1,1,-1,-1,6";
            } else if (BookStackTabHandler.getInstance().isSecondRangeType(tabId)) {
                params = item.getTagId() + ",-1,0,-1,-1,6";
            } else {
                params = item.getTagId() + ",-1,-1,-1,-1,6";

            }
            // A tab id that is not a number makes parseInt throw. The catch below then skips the
            // jump and prints the stack trace.
            JumpActivityUtil.goStackTagBookList(getEvnetListener().getFromActivity(),
                    item.getTagName(), "", "", params, item.getTagId(), Integer.parseInt(tabId), null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void refreshAdapter(StackTagGridAdapter adapter) {
        if (adapter != null) {
            // This pushes all tags, not the visible subset, so after the call the grid shows every
            // tag.
            adapter.setTagItems(allItems);
        }
    }

    protected void resetVisibleItems(){
        // visibleItems becomes the same list object as allItems, not a copy.
        visibleItems = allItems;
        hasMore=false;
    }

}
