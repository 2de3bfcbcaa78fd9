/*
 * Builds the fan-club gift list page. buildRequestUrl forms a giftList request from the bid and
 * CTYPE arguments, and applyJson turns the reply into grid cards plus a parallel list of header
 * entries that mark the sections. applyJson first adds a fans-value header, then one header per
 * non-empty gift group through addGiftSection, then a closing no-more-data header when any card
 * exists. monthStatus is parsed from the reply before the sections are built, because every item
 * card receives it at construction.
 */
package com.qq.reader.module.sns.fansclub.pages;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeGridViewUsedServerPage;
import com.qq.reader.module.sns.fansclub.cards.FansGiftListItemCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansGiftList;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfFansGiftList extends NativeGridViewUsedServerPage {
    /**
     * Read from CTYPE in the constructor and again in buildRequestUrl; passed to every gift card,
     * and the value 9 adds isComic=1 to the request.
     */
    int cType;
    /**
     * Comes from monthStatus in the reply (0 when absent) and is copied into the arguments as
     * userVipType.
     */
    public int monthStatus;

    public NativeServerPageOfFansGiftList(Bundle bundle) {
        super(bundle);
        this.cType = bundle.getInt("CTYPE", 0);
    }

    /**
     * Adds one card per array entry and then one header whose headerType is the section's card
     * count, e.g. 3 entries give headerType 3. A null array adds nothing. cardMap uses one fixed
     * key, so only the last card added stays reachable there.
     */
    private void addGiftSection(JSONArray jSONArray, String str) {
        for (int i = 0; jSONArray != null && i < jSONArray.length(); i++) {
            FansGiftListItemCard fansGiftListItemCard = new FansGiftListItemCard(this, "FansGiftListItemCard", this.cType, this.monthStatus);
            fansGiftListItemCard.fillData(jSONArray.optJSONObject(i));
            fansGiftListItemCard.setEventListener(getEventListener());
            // The bid argument is copied to each card only when arguments exist.
            Bundle bundle = this.arguments;
            if (bundle != null) {
                fansGiftListItemCard.setGiftBid(bundle.getString("bid"));
            }
            this.cards.add(fansGiftListItemCard);
            this.cardMap.put("FansGiftListItemCard", fansGiftListItemCard);
        }
        // An empty or missing group gets no header, so no heading appears without items below it.
        if (jSONArray != null && jSONArray.length() > 0) {
            NativeGridViewUsedServerPage.GridviewUsedHeaderInfo gridviewUsedHeaderInfo = new NativeGridViewUsedServerPage.GridviewUsedHeaderInfo();
            gridviewUsedHeaderInfo.headerName = str;
            gridviewUsedHeaderInfo.headerType = jSONArray.length();
            this.headerInfos.add(gridviewUsedHeaderInfo);
        }
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        String str;
        // With bid "123" and CTYPE 9 the query is "?bid=123&isComic=1"; a null bundle requests the
        // bare giftList path.
        if (bundle != null) {
            String string = bundle.getString("bid");
            str = "?bid=" + string;
            int i = bundle.getInt("CTYPE", 0);
            this.cType = i;
            if (i == 9) {
                str = str + "&isComic=1";
            }
        } else {
            str = "";
        }
        return OldServerUrl.BASE_URL + "fandom/giftList" + str;
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        super.applyJson(jSONObject);
        if (jSONObject != null) {
            this.monthStatus = jSONObject.optInt("monthStatus");
            getArguments().putInt("userVipType", this.monthStatus);
            // headerInfos is replaced rather than appended, so each reply rebuilds every header
            // starting with the fans-value one.
            this.headerInfos = new ArrayList();
            NativeGridViewUsedServerPage.GridviewUsedHeaderInfo gridviewUsedHeaderInfo = new NativeGridViewUsedServerPage.GridviewUsedHeaderInfo();
            long optLong = jSONObject.optLong("fansValue", 0);
            String optString = jSONObject.optString("helpqurl");
            // The fans value defaults to 0 and is shown through StringFormatUtil.formatNumber;
            // this header also carries the helpqurl link.
            gridviewUsedHeaderInfo.headerName = StringFormatUtil.formatNumber(optLong);
            gridviewUsedHeaderInfo.headerType = 0;
            gridviewUsedHeaderInfo.headerUrl = optString;
            this.headerInfos.add(gridviewUsedHeaderInfo);
            JSONObject optJSONObject = jSONObject.optJSONObject("gifts");
            if (optJSONObject != null) {
                JSONArray optJSONArray = optJSONObject.optJSONArray("pasterList");
                JSONArray optJSONArray2 = optJSONObject.optJSONArray("propList");
                JSONArray optJSONArray3 = optJSONObject.optJSONArray("nickList");
                JSONArray optJSONArray4 = optJSONObject.optJSONArray("feedBackList");
                String string = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_list_sticker_title);
                String string2 = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_list_nickname_title);
                String string3 = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_list_prop_title);
                String string4 = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_list_feedback_title);
                // The call order fixes the section order: stickers, nicknames, props, feedback,
                // even though props are read before nicknames.
                addGiftSection(optJSONArray, string);
                addGiftSection(optJSONArray3, string2);
                addGiftSection(optJSONArray2, string3);
                addGiftSection(optJSONArray4, string4);
            }
            List<BaseCard> list = this.cards;
            // The no-more-data text is appended as a last header only when at least one card
            // exists.
            if (list != null && list.size() > 0) {
                NativeGridViewUsedServerPage.GridviewUsedHeaderInfo gridviewUsedHeaderInfo2 = new NativeGridViewUsedServerPage.GridviewUsedHeaderInfo();
                gridviewUsedHeaderInfo2.headerName = ReaderApplication.getApplicationImp().getResources().getString(com.xx.pay.R.string.xlistview_footer_hint_nonedata);
                gridviewUsedHeaderInfo2.headerType = 0;
                this.headerInfos.add(gridviewUsedHeaderInfo2);
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansGiftList.class;
    }

    @Override
    public boolean isExpired() {
        return true;
    }
}
