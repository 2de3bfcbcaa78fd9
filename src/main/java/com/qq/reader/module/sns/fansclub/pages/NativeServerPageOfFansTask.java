/*
 * Builds the fan task page for a book. buildRequestUrl stores bookId and cType, and applyJson then
 * adds cards in a fixed order: user, optional crowdfunding, fans gift, then day and advanced task
 * sections. Each card goes through addCard, which keeps it only if fillData accepts its JSON and
 * stamps it with bookId, so buildRequestUrl must run before applyJson.
 */
package com.qq.reader.module.sns.fansclub.pages;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.fansclub.cards.CrowdfundingCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskGiftCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskItemCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskTitleCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskUserCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 粉丝任务界面（NativeFragmentOfFansTask）数据获取及绑定等
 */
public class NativeServerPageOfFansTask extends NativeCommonServerPage {

    private int cType;
    private long bookId;

    public NativeServerPageOfFansTask(Bundle bundle) {
        super(bundle);
        this.cType = bundle.getInt("CTYPE", 0);
    }

    /**
     * Adds a title card and then one item card per non-null task, and only when tasklist has at
     * least one entry. The title and the items share the section's type string.
     */
    private void addTaskSection(JSONObject jSONObject, String type) {
        if (jSONObject != null) {
            JSONArray optJSONArray = jSONObject.optJSONArray("tasklist");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                addCard(new FansTaskTitleCard(this, type), jSONObject);
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        addCard(new FansTaskItemCard(this, type, this.cType), optJSONObject);
                    }
                }
            }
        }
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        this.bookId = bundle.getLong("URL_BUILD_PERE_BOOK_ID", 0);
        StringBuilder sb = new StringBuilder(OldServerUrl.FansClubUrl.FANS_TASK_URL);
        // bid 100 with CTYPE 9 gives "?bid=100&isComic=1"; a bookId of 0 adds no bid query.
        if (this.bookId != 0) {
            sb.append("?bid=");
            sb.append(this.bookId);
        }
        this.cType = bundle.getInt("CTYPE", 0);
        if (this.cType == 9) {
            sb.append("&isComic=1");
        }
        return sb.toString();
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        super.applyJson(jSONObject);
        addCard(new FansTaskUserCard(this, "user", this.cType), jSONObject.optJSONObject("user"));
        JSONObject optJSONObject = jSONObject.optJSONObject("crowdfunding");
        if (optJSONObject != null) {
            CrowdfundingCard crowdfundingCard = new CrowdfundingCard(this, "crowdfunding");
            // The crowdfunding card is added with its divider hidden, and only when the reply has
            // a crowdfunding object.
            crowdfundingCard.setDividerVisible(false);
            addCard(crowdfundingCard, optJSONObject);
        }
        addCard(new FansTaskGiftCard(this, "fansgift", this.cType), jSONObject.optJSONObject("fansgift"));
        addTaskSection(jSONObject.optJSONObject("daytask"), "daytask");
        addTaskSection(jSONObject.optJSONObject("advancetask"), "advancetask");
    }

    /**
     * A card whose fillData returns false is dropped entirely. cardMap is keyed by getType, so
     * cards sharing a type overwrite each other there, while the cards list keeps them all.
     */
    protected void addCard(BaseCard baseCard, JSONObject jSONObject) {
        if (baseCard != null && baseCard.fillData(jSONObject)) {
            baseCard.mFromBid = this.bookId;
            baseCard.setEventListener(getEventListener());
            this.cards.add(baseCard);
            this.cardMap.put(baseCard.getType(), baseCard);
        }
    }

    /**
     * Left empty, so no extra data is parsed.
     */
    @Override
    protected void parseExtra(JSONObject jSONObject, JSONObject jSONObject2) {
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansTask.class;
    }

    /**
     * Left empty, so nothing is copied from another page.
     */
    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
    }

    @Override
    public boolean isExpired() {
        return true;
    }
}
