/*
 * Builds the fan record page, with KEY_ACTIONTAG choosing the tab. buildRequestUrl puts the tag
 * into the FANS_RECORD_URL path, and applyJson clears the cards, loads the shared tab info, and
 * turns each medalList entry into a record card. The card type is consume for the "consume" tag
 * and obtain for any other tag. The empty-state texts and the list footer also follow the tag:
 * "acquire" and "consume" have their own strings, and any other tag gets empty text.
 */
package com.qq.reader.module.sns.fansclub.pages;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforEmptyRefreshable;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.fansclub.cards.FansRecordListItemCard;
import com.qq.reader.module.sns.fansclub.views.FansRecordXListFooter;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfFansRecord extends NativeServerPage {
    /**
     * Static, so it is parsed once and shared by every instance; its selection flags are rewritten
     * on each load, so the most recent page's tag decides which tab is marked.
     */
    private static PageRankInfo tabInfo;

    public NativeServerPageOfFansRecord(Bundle bundle) {
        super(bundle);
    }

    /**
     * Loads tab set 32 and points rankInfo at the shared instance. A failed parse is logged and
     * leaves rankInfo unchanged.
     */
    private void loadTabInfo() {

        try {
            if (tabInfo == null) {
                JSONObject jSONObject = new JSONObject(TitleBarTabInfoGenerator.getInstance().getTabInfo(32));
                PageRankInfo parsed = new PageRankInfo();
                parsed.parseData(jSONObject);
                // Assigned only after parsing succeeds, so a failure leaves it null and the next
                // load tries again.
                tabInfo = parsed;
            }

        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        if (tabInfo == null) {
            return;
        }
        if (this.arguments != null) {
            String string = this.arguments.getString("KEY_ACTIONTAG");
            List<PageRankInfo.ActionTag> c = tabInfo.getActionTags();
            for (int i = 0; i < c.size(); i++) {
                PageRankInfo.ActionTag actionTag = c.get(i);
                // Every flag is cleared first so that at most the matching tab stays selected.
                actionTag.selected = false;
                if (actionTag.actionId.equals(string)) {
                    actionTag.selected = true;
                }
            }
        }
        this.rankInfo = tabInfo;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // The tag becomes the path suffix, e.g. "consume" yields "consume?" appended through
        // NativeAction.buildUrl.
        String b = new NativeAction(bundle).buildUrl(OldServerUrl.FansClubUrl.FANS_RECORD_URL, bundle.getString("KEY_ACTIONTAG") + "?");
        return b;
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        // Cards are cleared on every reply, so each load replaces the list rather than extending
        // it.
        if (this.cards.size() > 0) {
            this.cards.clear();
        }
        loadTabInfo();
        this.version = jSONObject.optInt("pagestamp");
        String string = this.arguments.getString("KEY_ACTIONTAG");
        this.arguments.getLong("KEY_PAGEINDEX", 1);
        // Both branches read the same medalList key; they differ only in card type, and an empty
        // list leaves no cards.
        if ("consume".equals(string)) {
            JSONArray optJSONArray = jSONObject.optJSONArray("medalList");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                    FansRecordListItemCard fansRecordListItemCard = new FansRecordListItemCard(this, "type_fans_record_consume");
                    fansRecordListItemCard.fillData(optJSONArray.optJSONObject(i2));
                    fansRecordListItemCard.setEventListener(getEventListener());
                    this.cards.add(fansRecordListItemCard);
                }
                return;
            }
            return;
        }
        JSONArray optJSONArray2 = jSONObject.optJSONArray("medalList");
        if (optJSONArray2 != null && optJSONArray2.length() > 0) {
            for (int i3 = 0; i3 < optJSONArray2.length(); i3++) {
                FansRecordListItemCard fansRecordListItemCard2 = new FansRecordListItemCard(this, "type_fans_record_obtain");
                fansRecordListItemCard2.fillData(optJSONArray2.optJSONObject(i3));
                fansRecordListItemCard2.setEventListener(getEventListener());
                this.cards.add(fansRecordListItemCard2);
            }
        }
    }

    /**
     * Text shown when the list is empty: "acquire" and "consume" each have their own resource
     * string, and other tags get an empty string.
     */
    public String getEmptyTipContent() {
        String string = this.arguments.getString("KEY_ACTIONTAG");
        if ("acquire".equals(string)) {
            return ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_record_no_obtain_tip_content);
        }
        if ("consume".equals(string)) {
            return ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_record_no_consume_tip_content);
        }
        return "";
    }

    public String getEmptyTipTitle() {
        String string = this.arguments.getString("KEY_ACTIONTAG");
        if ("acquire".equals(string)) {
            return ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_record_no_obtain_tip_title);
        }
        if ("consume".equals(string)) {
            return ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_record_no_consume_tip_title);
        }
        return "";
    }

    /**
     * The footer receives the current tag so it can match the tab.
     */
    public XListViewFooter createFooter() {
        String string = this.arguments.getString("KEY_ACTIONTAG");
        return new FansRecordXListFooter(ReaderApplication.getApplicationImp(), string);
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentforEmptyRefreshable.class;
    }

    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }
}
