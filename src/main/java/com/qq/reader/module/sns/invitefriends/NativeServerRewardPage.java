/*
 * Server-backed list page that shows either the reward log or the extract log, chosen by the
 * KEY_ACTIONTAG argument. buildRequestUrl stores that tag and picks the awardlog or extractlog
 * endpoint. applyJson later reads the same stored tag to turn each entry of the response's logs
 * array into a RewardCard or an ExtractCard, and marks the matching title-bar tab as selected. The
 * stored tag is the state the two methods share, so buildRequestUrl must run before applyJson.
 */
package com.qq.reader.module.sns.invitefriends;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMyCollection;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerRewardPage extends NativeServerPage {

    private String actionTag;

    public NativeServerRewardPage(Bundle bundle) {
        super(bundle);
    }

    /**
     * Builds rankInfo from the tab description only when it is still null, so an existing one is
     * kept. A parse error is logged, and the tag-marking step still runs.
     */
    private void initActionTags() {
        try {
            if (this.rankInfo == null) {
                JSONObject jsonObject = new JSONObject(TitleBarTabInfoGenerator.getInstance().getTabInfo(
                        34));
                this.rankInfo = new PageRankInfo();
                this.rankInfo.parseData(jsonObject);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }

        if (arguments != null) {
            String curTag = arguments.getString("KEY_ACTIONTAG");
            List<PageRankInfo.ActionTag> tags = rankInfo.getActionTags();
            for (int i = 0; i < tags.size(); i++) {
                PageRankInfo.ActionTag tag = tags.get(i);
                if (tag == null) {
                    continue;
                }
                // Only tags equal to the requested one are selected and all others are cleared. A
                // null request selects none, since equals(null) is false.
                tag.selected = tag.tag.equals(curTag);
            }
        }
    }

    @Override
    public String buildRequestUrl(Bundle arguments) {
        actionTag = arguments.getString("KEY_ACTIONTAG");


        NativeAction builder = new NativeAction(arguments);

        // Only the exact string rewardRecord selects the award log, and a null or any other tag
        // falls back to extractlog.
        if ("rewardRecord".equals(actionTag)) {
            return builder.buildUrl(OldServerUrl.SERVER_URL, "awardlog?");
        } else {
            return builder.buildUrl(OldServerUrl.SERVER_URL, "extractlog?");
        }


    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        // Cards are cleared first, so a reload replaces the list instead of appending to it.
        // pagestamp becomes version, or 0 when it is absent.
        this.cards.clear();
        initActionTags();
        try {
            if ("rewardRecord".equals(actionTag)) {

                JSONArray array = jsonObject.optJSONArray("logs");
                version = jsonObject.optLong("pagestamp");

                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        // Null array slots are skipped, so a logs array of three entries with one
                        // null yields two cards.
                        if (json != null) {
                            BaseCard card = new RewardCard(this, null);
                            card.setEventListener(getEventListener());
                            card.fillData(json);
                            this.cards.add(card);
                        }
                    }
                }
            } else {
                JSONArray array = jsonObject.optJSONArray("logs");
                version = jsonObject.optLong("pagestamp");

                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        if (json != null) {
                            BaseCard card = new ExtractCard(this, null);
                            card.setEventListener(getEventListener());
                            card.fillData(json);
                            this.cards.add(card);
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    public boolean isFromServer() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForMyCollection.class;
    }
}
