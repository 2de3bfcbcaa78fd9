/*
 * Turns a medal-hall response into per-tab medal data. applyJson walks the "medalData" array,
 * parseMedalTab builds one MedalDatasOfTab per tab, and createMedalCards packs each tab's got and
 * not-got medals into MedalLineCard rows of three. The user id is read from the bundle in the
 * constructor and again in buildRequestUrl. It goes into the request URL and onto every card as
 * its header subtitle. Share data and the medal count intro are kept as strings beside the tabs,
 * and callers read tabs by index through getMedalTab.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MedalLineCard;
import com.qq.reader.module.bookstore.qnative.card.model.MedalDatasOfTab;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageMedalHall extends NativeFixedServerPage {
    /**
     * Rebuilt on every applyJson; indexes follow the order of the response's "medalData" array.
     */
    private ArrayList<MedalDatasOfTab> medalTabs = new ArrayList<>();
    private String medalCountIntro;
    /**
     * The raw "shareData" object serialised to a string, or null when the last response had none.
     */
    private String shareData;
    private String userId;

    public NativeServerPageMedalHall(Bundle bundle) {
        super(bundle);
        this.userId = bundle.getString("userId");
    }

    // Groups the medals into lines of three; only the first line carries the header text.
    private ArrayList<BaseCard> createMedalCards(JSONArray jSONArray, String str) {
        // Returns null rather than an empty list for a missing or empty array, so a tab's cards or
        // extra cards may be null.
        if (jSONArray == null || jSONArray.length() <= 0) {
            return null;
        }
        ArrayList<BaseCard> arrayList = new ArrayList<>();
        // Steps by three: seven medals give rows at 0, 3 and 6, and the last row holds one medal
        // with the two missing neighbours passed as null.
        for (int i = 0; i < jSONArray.length(); i += 3) {
            MedalLineCard medalLineCard = new MedalLineCard(this, "");
            JSONObject optJSONObject = jSONArray.optJSONObject(i);
            JSONObject optJSONObject2 = i + 1 < jSONArray.length() ? jSONArray.optJSONObject(i + 1) : null;
            JSONObject optJSONObject3 = i + 2 < jSONArray.length() ? jSONArray.optJSONObject(i + 2) : null;
            JSONArray jSONArray2 = new JSONArray();
            // Each card receives a three-slot array, so a medal's slot matches its column even in
            // a short last row.
            jSONArray2.put(optJSONObject).put(optJSONObject2).put(optJSONObject3);
            medalLineCard.fillData(jSONArray2);
            medalLineCard.setHeaderSubtitle(this.userId);
            medalLineCard.setEventListener(getEventListener());
            if (i == 0) {
                medalLineCard.setHeaderText(str);
            }
            arrayList.add(medalLineCard);
        }
        return arrayList;
    }

    private MedalDatasOfTab parseMedalTab(JSONObject jSONObject) {
        MedalDatasOfTab medalDatasOfTab = new MedalDatasOfTab();
        // A null tab entry still yields a MedalDatasOfTab, only with no title or cards set.
        if (jSONObject != null) {
            String optString = jSONObject.optString("tabTitle");
            JSONArray optJSONArray = jSONObject.optJSONArray("gotMedals");
            JSONArray optJSONArray2 = jSONObject.optJSONArray("notGotMedals");
            medalDatasOfTab.setCards(createMedalCards(optJSONArray, "已获得"));
            medalDatasOfTab.setExtraCards(createMedalCards(optJSONArray2, "未获得"));
            medalDatasOfTab.setTitle(optString);
        }
        return medalDatasOfTab;
    }

    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // Overwrites the constructor's value, so cards built afterwards carry the id from the
        // bundle that built this request.
        this.userId = bundle.getString("userId");
        return OldServerUrl.MEDAL.url + "user=" + this.userId;
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("medalData");
        // Cleared first so a repeated response replaces the tabs instead of appending to them.
        this.medalTabs.clear();
        if (optJSONArray != null && optJSONArray.length() > 0) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                this.medalTabs.add(parseMedalTab(optJSONArray.optJSONObject(i)));
            }
        }
        JSONObject optJSONObject = jSONObject.optJSONObject("shareData");
        if (optJSONObject != null) {
            this.shareData = optJSONObject.toString();
        } else {
            this.shareData = null;
        }
        JSONObject optJSONObject2 = jSONObject.optJSONObject("userInfo");
        // Falls back to an empty string, not null, when "userInfo" is absent.
        this.medalCountIntro = optJSONObject2 != null ? optJSONObject2.optString("medalCountIntro") : "";
        // The base class parses the response only after the medal fields are set.
        super.applyJson(jSONObject);
    }

    public MedalDatasOfTab getMedalTab(int i) {
        // An index at or past the tab count returns null; a negative index is not handled and
        // makes ArrayList.get throw.
        if (i >= this.medalTabs.size()) {
            return null;
        }
        return this.medalTabs.get(i);
    }

    public String getMedalCountIntro() {
        return this.medalCountIntro;
    }

    public String getShareData() {
        return this.shareData;
    }
}
