/*
 * Turns the book-stack tag tab's server JSON into tag cards, one card per usable entry of the
 * data.lables array. buildRequestUrl reads the category from the request bundle into the
 * pereCategory field, refreshes the feed time and passes the category to the BookStackTabHandler
 * singleton. applyJson then uses that field as each card's page key and the page's own
 * construction arguments as the tab id. For the cards to carry a page key, buildRequestUrl must
 * run with a non-null bundle before applyJson. Merging and copying from other pages are overridden
 * with empty bodies.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.bookstore.manager.BookStackTabHandler;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.impl.StackNewHotTagCard;
import com.qq.reader.module.bookstore.qnative.card.impl.StackNewOtherTagCard;
import com.qq.reader.module.bookstore.qnative.card.impl.StackNewTagCard;
import com.qq.reader.module.bookstore.qnative.card.model.StackTagHeaderModel;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentStatckTags;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.loader.FeedTimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfStackTagsTab extends NativeCommonServerPage {
    /**
     * Category taken from the request bundle in buildRequestUrl; it stays null until that method
     * runs with a non-null bundle, and applyJson hands it to every card as the page key.
     */
    private String pereCategory;

    public NativeServerPageOfStackTagsTab(Bundle arguments) {
        super(arguments);
    }

    /**
     * Reads the category from the arguments given to the constructor rather than from the request
     * bundle, and falls back to an empty string when the arguments or the key are missing.
     */
    private String getPereCategory() {
        if (arguments != null) {
            return arguments.getString("URL_BUILD_PERE_CATEGORY", "");
        }
        return "";
    }

    @Override
    public String buildRequestUrl(Bundle data) {
        // A null bundle leaves the field, the feed time and the handler's category untouched;
        // either way the returned URL is an empty string.
        if (data != null) {
            pereCategory = data.getString("URL_BUILD_PERE_CATEGORY");
            FeedTimeUtil.refreshTime();
            BookStackTabHandler.getInstance().setCategory(pereCategory);
        }
        return "";
    }

    @Override
    public void onPageBound(NativeBasePage nativeBasePage) {
        super.onPageBound(nativeBasePage);
    }

    /**
     * Both overrides have empty bodies and do not call the superclass, so nothing is merged from
     * other responses or copied from another page instance.
     */
    @Override
    protected void onDataMerged(final JSONObject totalJsonData, final JSONObject pageJsonObject) {

    }

    @Override
    public void copyDataFrom(NativeServerPage page, boolean onlyLoaded) {
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        // Cards are appended without clearing earlier ones. Entries are skipped when null, when
        // className is missing or empty, or when tagList is absent or empty; the last two cases
        // are logged. For example, three entries where the second has an empty className produce
        // two cards and one error log.
        JSONObject jsonObjectData = jsonObject.optJSONObject("data");
        JSONArray jsonArray = jsonObjectData != null ? jsonObjectData.optJSONArray("lables") : null;
        if (jsonArray != null) {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject table = jsonArray.optJSONObject(i);
                if (table != null) {
                    String tagName = table.optString("className");
                    JSONArray taglist = table.optJSONArray("tagList");
                    if (tagName != null && (!tagName.equals(""))) {
                        if (taglist != null && (taglist.length() != 0)) {
                            String pereCategory = getPereCategory();
                            StackTagHeaderModel stackTagHeaderModel = new StackTagHeaderModel();
                            // Only an entry whose className equals this exact literal gets the
                            // hot-tag card; every other name gets the other-tag card, and both are
                            // set up the same way.
                            if (tagName.equals("热门")) {
                                StackNewHotTagCard baseCard = new StackNewHotTagCard(this, StackNewTagCard.class.getSimpleName());
                                baseCard.fillData(table);
                                baseCard.setPageKey(this.pereCategory);
                                baseCard.setTabId(pereCategory);
                                cards.add(baseCard);
                                baseCard.setEventListener(this.getEventListener());
                                stackTagHeaderModel.setSubtitle(baseCard.getTitle());
                                stackTagHeaderModel.setTitle(baseCard.getSubTitle());
                            } else {
                                StackNewOtherTagCard baseCard = new StackNewOtherTagCard(this, StackNewTagCard.class.getSimpleName());
                                baseCard.fillData(table);
                                baseCard.setPageKey(this.pereCategory);
                                baseCard.setTabId(pereCategory);
                                cards.add(baseCard);
                                baseCard.setEventListener(this.getEventListener());
                                stackTagHeaderModel.setSubtitle(baseCard.getTitle());
                                stackTagHeaderModel.setTitle(baseCard.getSubTitle());
                            }
                            stackTagHeaderModel.setCount(i);
                        } else {
                            Logger.e(className2, "fillData pageJsonObject error, can not get tagList");
                        }
                    } else {
                        Logger.e(className2, "fillData pageJsonObject error, can not get className tag");
                    }
                }
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentStatckTags.class;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

}
