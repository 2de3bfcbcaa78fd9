/*
 * Loads a topic list of book lists for the action tag in the arguments and shows it through
 * BookListTopicListFragment with load-more enabled. The request URL uses KEY_ACTIONTAG, defaulting
 * to "1". applyJson takes the version from "pagestamp", marks the tab tag matching the current
 * action tag as selected, then turns each entry of "atoms" into a BookListTopicCard. The tab data
 * is built lazily from the tab config for id 35 on the first call and then reused.
 */
package com.qq.reader.module.booklist.detail.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booklist.detail.fragment.BookListTopicListFragment;
import com.qq.reader.module.booklist.editbooklist.view.BookListTopicCard;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfBookListTopicList extends NativeFixedServerPage {

    public NativeServerPageOfBookListTopicList(Bundle args) {
        super(args);
    }

    @Override
    protected void parseExtra(JSONObject responseObject, JSONObject cardRoot) {

    }


    @Override
    public void copyDataFrom(NativeServerPage thisPage, boolean isCache) {

    }

    /**
     * 标记ActionTag
     */
    private void markSelectedActionTag() {
        try {
            if (rankInfo == null) {
                JSONObject obj = new JSONObject(TitleBarTabInfoGenerator.getInstance().getTabInfoJson(
                        35));
                rankInfo = new PageRankInfo();
                rankInfo.parseData(obj);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }

        if (arguments != null && rankInfo != null) {
            String actionTag = arguments.getString("KEY_ACTIONTAG");

            // ActionTag初始化
            List<PageRankInfo.ActionTag> actionTagList = rankInfo.getActionTags();

            // Every tag is cleared before matching, so only tags equal to the current action tag
            // stay selected; duplicates are all selected.
            for (int i = 0; i < actionTagList.size(); i++) {
                PageRankInfo.ActionTag tag = actionTagList.get(i);
                tag.selected = false;

                // 如果匹配到了当前URL的ActionTag则选中高亮显示
                if (tag != null && tag.tag.equals(actionTag)) {
                    tag.selected = true;
                }
            }
        }
    }

    @Override
    public String buildRequestUrl(Bundle _params) {
        NativeAction builder = new NativeAction(_params);
        // With no tag in the params, "1" is passed as the second URL argument.
        String actionTag = _params.getString("KEY_ACTIONTAG", "1");
            return builder.buildUrl(
                    OldServerUrl.BookListUrl.TOPIC_LIST, String.valueOf(actionTag));
        }



    @Override
    public Class getFragmentClass() {
        return BookListTopicListFragment.class;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public void applyJson(JSONObject json) {
        // The cards are cleared before the null check, so a null response leaves the page empty.
        this.cards.clear();
        if (json == null) {
            return;
        }
        // A missing pagestamp gives version 0 through optInt.
        this.version = json.optInt("pagestamp");
        markSelectedActionTag();
        JSONArray atoms = json.optJSONArray("atoms");
        if (atoms == null || atoms.length() <= 0) {
            return;
        }
        // One card per atom, in response order; an empty or missing array returns above with no
        // cards.
        for (int i = 0; i < atoms.length(); i++) {
            BaseCard tempCard = new BookListTopicCard(
                    this, "");
            tempCard.fillData(atoms.optJSONObject(i));
            tempCard.setEventListener(getEventListener());
            this.cards.add(tempCard);
        }
    }
}
