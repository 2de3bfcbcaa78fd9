/*
 * Loads a feed that opens on a home screen of mixed cards and continues as a paged
 * question-and-answer list. buildRequestUrl sets the firstPage flag from whether the arguments
 * carry a page index. That flag then chooses both the parsing branch in onDataLoaded and the
 * answer of hasNextPage, so the request must be built before its response is parsed. The home
 * response is turned into typed cards in server-given order. Later responses give one normal card
 * per list entry, and their page stamp is kept in version, which copyDataFrom carries between
 * instances for non-first pages.
 */
package com.qq.reader.module.sns.question.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.question.card.FamousAuthorBannerCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayCardInfoSetter;
import com.qq.reader.module.sns.question.card.FamousAuthorSayDailyCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayDiscussCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayHotAuthorCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayNormalCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSaySingCard;
import com.qq.reader.module.sns.question.fragment.NativeFamousAuthorSayFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeFamousAuthorSayPage extends NativeCommonServerPage {
    /**
     * True when the last built request had no page index and so went to the home endpoint.
     */
    private boolean firstPage;

    public NativeFamousAuthorSayPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public boolean hasNextPage() {
        // The home page always reports a next page, so the Q&A list can be requested after it;
        // later pages defer to the base paging rule.
        if (firstPage){
            return true;
        }
        return super.hasNextPage();
    }

    @Override
    public String buildRequestUrl(Bundle arguments) {
        // -1 is the marker for the first request; any other stored value selects the Q&A list
        // endpoint.
        long pageIndex = arguments.getLong("KEY_PAGEINDEX", -1);
        NativeAction action = new NativeAction(arguments);
        if (pageIndex == -1) {
            firstPage = true;
            return action.buildUrl(OldServerUrl.FAMOUS_AUTHOR_SAY_HOME, "");
        } else {
            firstPage = false;
            String baseUrl = action.buildUrl(OldServerUrl.FAMOUS_AUTHOR_SAY_QA_LIST, "");
            // In this branch ps equals pageIndex, because the key must hold a value other than -1
            // to get here, so the default of 1 is not reached.
            long ps = arguments.getLong("KEY_PAGEINDEX", 1);
            // Adds the parameters with & when the base URL already has a query, otherwise starts
            // one with ?; e.g. base "…/list?a=1" and ps 3 give "…/list?a=1&pageStamp=3&firstId=0".
            if (baseUrl.contains("?")) {
                return baseUrl + "&" + "pageStamp" + "=" + ps + "&" + "firstId" + "=0";
            } else {
                return baseUrl + "?" + "pageStamp" + "=" + ps + "&" + "firstId" + "=0";
            }
        }
    }

    @Override
    protected void parseExtra(JSONObject extra, JSONObject allData) {
        //do nothing
    }

    @Override
    public void onDataLoaded(JSONObject json) {
        // Base parsing runs first; the cards below are then appended to the shared cards list.
        super.onDataLoaded(json);
        if (firstPage) {
            // The home payload sits under "firstPage": "order" lists card type numbers and "data"
            // holds each type's content keyed by the type as a string.
            JSONObject secondPage = json.optJSONObject("firstPage");
            if (secondPage != null) {
                JSONArray ids =secondPage.optJSONArray("order");
                JSONObject datas = secondPage.optJSONObject("data");
                List<Integer> cardTypes = new ArrayList<>();
                int length = ids.length();
                for (int i = 0; i < length; i++) {
                    cardTypes.add(ids.optInt(i));
                }
                // Cards are created in the order given; a type outside 1 to 5 leaves card null and
                // is skipped without shifting later positions.
                for (int i = 0; i < length; i++) {
                    BaseCard card = null;
                    Integer type = cardTypes.get(i);
                    int cardType = type.intValue();
                    switch (cardType) {
                        case 1:
                            card = new FamousAuthorBannerCard(this, "AdvCard_Circle");
                            break;
                        case 2:
                            card = new FamousAuthorSayDiscussCard(this, "FamousAuthorSayDiscussCard");
                            break;
                        case 3:
                            card = new FamousAuthorSayDailyCard(this, "FamousAuthorSayDailyCard");
                            break;
                        case 4:
                            card = new FamousAuthorSaySingCard(this, "FamousAuthorSaySingCard");
                            break;
                        case 5:
                            card = new FamousAuthorSayHotAuthorCard(this, "FamousAuthorSayHotAuthorCard");
                            break;
                        default:
                            break;
                    }
                    if (card != null) {
                        card.setEventListener(getEventListener());
                        // Type 1 content is an array, so it is wrapped as {"data": [...]} before
                        // fillData; other types pass the object found under their key, e.g. type 3
                        // reads data["3"].
                        if (type.intValue() == 1) {
                            //广告
                            try {
                                card.fillData(new JSONObject().put("data", datas.optJSONArray(type + "")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            card.fillData(datas.optJSONObject(type + ""));
                        }
                        cards.add(card);
                        if(card instanceof FamousAuthorSayCardInfoSetter){
                            // Only the card at the last index of "order" hides its top tag; e.g.
                            // order [1,3,5] hides it on the type-5 card. The position passed is
                            // the type number, not the loop index.
                            if(i == length - 1){
                                ((FamousAuthorSayCardInfoSetter) card).setTopTagVisible(false);
                            }else{
                                ((FamousAuthorSayCardInfoSetter) card).setTopTagVisible(true);
                            }
                            ((FamousAuthorSayCardInfoSetter) card).setCardPosition(type.intValue());
                        }
                    }
                }
            }
        } else {
            // The later-page branch keeps the returned pageStamp as version, then reads the list
            // from "secondPage"."qaList" and adds one normal card per entry.
            version = json.optInt("pageStamp");
            json = json.optJSONObject("secondPage");
            JSONArray questionList = json.optJSONArray("qaList");
            int length = questionList.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = questionList.optJSONObject(i);
                FamousAuthorSayNormalCard card = new FamousAuthorSayNormalCard(this, "FamousAuthorSayNormalCard");
                card.fillData(object);
                card.setEventListener(getEventListener());
                cards.add(card);
            }
        }
    }

    @Override
    public void copyDataFrom(NativeServerPage page, boolean reLoad) {
        // Pages of another class are ignored, and reLoad is not used; version is taken over only
        // when the copied state is a non-first page.
        if(page instanceof NativeFamousAuthorSayPage){
            firstPage = ((NativeFamousAuthorSayPage) page).firstPage;
            if(!firstPage){
                version = page.getVersion();
            }
        }
    }

    public boolean isFirstPage(){
        return firstPage;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFamousAuthorSayFragment.class;
    }
}
