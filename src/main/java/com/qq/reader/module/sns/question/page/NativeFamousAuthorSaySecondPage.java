/*
 * Loads one Q&A list page whose request carries a page stamp, a from value sent as firstId and an
 * ids string from the arguments. fromType, stored while building the URL, later picks the card
 * class used for every entry of the response, so the request must be built before parsing.
 */
package com.qq.reader.module.sns.question.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.question.card.FamousAuthorSayDiscussSingleCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayNormalCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeFamousAuthorSaySecondPage extends NativeFixedServerPage {
    /**
     * Read from "key_from" on each request, default 0; onDataLoaded depends on it.
     */
    private int fromType;

    public NativeFamousAuthorSaySecondPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle arguments) {
        NativeAction action = new NativeAction(arguments);

        String baseUrl = action.buildUrl(OldServerUrl.FAMOUS_AUTHOR_SAY_QA_LIST, "");
        // Page stamp defaults to 1 when the arguments lack a page index.
        long ps = arguments.getLong("KEY_PAGEINDEX", 1);
        fromType = arguments.getInt("key_from", 0);
        // ids defaults to an empty string and goes into the URL unchanged; e.g. ps 2, from 2, ids
        // "x" append "pageStamp=2&firstId=2&ids=x".
        String ids = arguments.getString("KEY_EXTRA_INFO", "");
        if (baseUrl.contains("?")) {
            return baseUrl + "&" + "pageStamp" + "=" + ps + "&" + "firstId" + "=" + fromType + "&" + "ids" + "=" + ids;
        } else {
            return baseUrl + "?" + "pageStamp" + "=" + ps + "&" + "firstId" + "=" + fromType + "&" + "ids" + "=" + ids;
        }
    }

    @Override
    public void onDataLoaded(JSONObject json) {
        super.onDataLoaded(json);
        // The response's pageStamp is kept as version; entries come from "secondPage"."qaList" in
        // order.
        version = json.optInt("pageStamp");
        JSONObject data = json.optJSONObject("secondPage");
        JSONArray questionList = data.optJSONArray("qaList");
        int length = questionList.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = questionList.optJSONObject(i);
            BaseCard card = null;
            // 2 marks a list opened from the discussion card
            if(fromType == 2){
                card = new FamousAuthorSayDiscussSingleCard(this, "FamousAuthorSayDiscussSingleCard");
            }else{
                // Normal cards also receive the from value.
                card = new FamousAuthorSayNormalCard(this, "FamousAuthorSayNormalCard");
                ((FamousAuthorSayNormalCard)card).setFromType(fromType);
            }
            card.fillData(object);
            card.setEventListener(getEventListener());
            cards.add(card);
        }
    }

    /**
     * Left empty, so no state is taken over from another page instance.
     */
    @Override
    public void copyDataFrom(NativeServerPage page, boolean reLoad) {

    }
}
