/*
 * Models a topic list page. buildRequestUrl picks the all-topics URL or the general topic list URL
 * from the KEY_ACTIONTAG argument. applyJson marks the matching action tag as selected, saves
 * pagestamp as the version, and turns each entry of the topics array into one card. An entry with
 * a hot comment becomes a hot-comment card; any other entry becomes an intro card. isExpired
 * reports true on every call.
 */
package com.qq.reader.module.topiccomment.page;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.newstat.StatData;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.topiccomment.card.TopicCommentHotCommentCard;
import com.qq.reader.module.topiccomment.card.TopicCommentIntroCard;
import com.qq.reader.module.topiccomment.fragment.NativeFragemntOfTopicAllList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfTopicAllList extends NativeCommonServerPage{
    public NativeServerPageOfTopicAllList(Bundle b) {
        super(b);
    }

    /**
     * Set by buildRequestUrl from KEY_ACTIONTAG; applyActionTags reads the same argument again
     * into a local of the same name.
     */
    private String actionTag;

    @Override
    protected void parseExtraData(JSONObject jsonData, JSONObject jsonItem) {
    }

    @Override
    public void reportStat() {
        super.reportStat();
    }

    /**
     * Stat info whose apply step first lets the superclass fill the stat data, then writes this
     * tag into its pdid; null stat data is left untouched.
     */
    private static class ThirdPageStatInfo extends PageStatInfo {
        private String tag;

        @Override
        public void apply(@Nullable StatData statData) {
            super.apply(statData);
            if (statData != null) {
                statData.setPdid(tag);
            }
        }

        protected ThirdPageStatInfo() {
            super((String) null);
        }
    }


    @Override
    public String buildRequestUrl(Bundle b) {
        String url;
        NativeAction act = new NativeAction(b);
        actionTag = b.getString("KEY_ACTIONTAG");
        // The literal comes first in equals, so a missing tag (null) falls through to the general
        // topic list URL instead of throwing.
        if("allTopicList".equals(actionTag)){
            url = act.buildUrl(OldServerUrl.TopicCommentUrl.ALL_TOPIC_LIST_URL, "?");
        }else{
            url = act.buildUrl(OldServerUrl.TopicCommentUrl.TOPIC_LIST_URL, "?");
        }
        return url;
    }

    @Override
    public void onPageBound(NativeBasePage pageBeBind) {
        super.onPageBound(pageBeBind);
    }

    @Override
    public void copyDataFrom(NativeServerPage src, boolean onlyCopyTabDataForTabPag) {
        // the next page's stamp (the page after it, 0 at the list's end)
        version = src.getVersion();
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        applyActionTags();

        JSONArray topics = json.optJSONArray("topics");
        // A response without pagestamp gives version 0; copyDataFrom on a later page reads this
        // value back through getVersion.
        version = json.optInt("pagestamp");
        if (topics != null) {
            for (int i = 0; i < topics.length(); i++) {
                JSONObject jo = topics.optJSONObject(i);
                String hotComment = jo.optString("hotComment");
                BaseCard card;
                // An empty or absent hotComment yields an intro card typed "intro"; otherwise a
                // hot-comment card typed "hot_intro". Passing -1 to addCard appends, so cards keep
                // the server's order.
                if(TextUtils.isEmpty(hotComment)){
                    card = new TopicCommentIntroCard(this, "intro");
                }else{
                    card = new TopicCommentHotCommentCard(this, "hot_intro");
                }
                addCard(-1, card, jo);
            }
        }
    }

    /**
     * Parses tab info 36 into rankInfo once, only while rankInfo is still null. It then sets each
     * tag's selected flag to whether its tag string equals the page's KEY_ACTIONTAG argument, so a
     * tag selected earlier is cleared. Parse errors are logged and not rethrown.
     */
    private void applyActionTags() {
        try {
            if (rankInfo == null) {
                JSONObject actionTagsJsonObj = new JSONObject(TitleBarTabInfoGenerator.getInstance().getTabInfo(36));
                rankInfo = new PageRankInfo();
                rankInfo.parseData(actionTagsJsonObj);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        if (arguments != null) {
            String actionTag = arguments.getString("KEY_ACTIONTAG");
            List<PageRankInfo.ActionTag> tags = rankInfo.getActionTags();
            for (int i=0; i<tags.size();i++) {
                PageRankInfo.ActionTag tag = tags.get(i);
                if (tag != null) {
                    tag.selected = (tag.tag.equals(actionTag));
                }
            }
        }
    }

    /**
     * Keeps a card only when fillData accepts obj. Position -1 appends; any other position is
     * clamped to the list size, e.g. position 7 with 3 cards inserts at index 3. cardMap is keyed
     * by card type, so a later card of the same type replaces the earlier one in the map while
     * both stay in cards.
     */
    protected void addCard(int bindPosition, BaseCard card, JSONObject obj) {
        if (card != null && card.fillData(obj)) {
            card.setEventListener(getEventListener());
            if (bindPosition != -1) {
                int index = Math
                        .min(cards.size(), bindPosition);
                cards.add(index, card);
            } else {
                cards.add(card);
            }
            cardMap.put(card.getType(), card);
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragemntOfTopicAllList.class;
    }

    /**
     * Returning true on every call means this page is never reported as still fresh.
     */
    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public JSONObject getJsonData() {
        return jsonData;
    }
}
