/*
 * Gift-detail page: it requests one gift by gift id and book id. applyJson turns the response's
 * "fandomGiftVo" into a FansGiftInfoItem and a single detail card. Display values such as the
 * background, the membership label and both VIP types are written into the page's argument bundle.
 * parseCard is empty, so no other cards appear.
 */
package com.qq.reader.module.sns.fansclub.pages;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.FansGiftInfoItem;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.fansclub.cards.FansGiftDetailInfoCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansGiftDetail;

import org.json.JSONObject;

/**
 * 书友会礼物详情页
 */
public class NativeServerPageOfFansGiftDetail extends NativeCommonServerPage {

    public NativeServerPageOfFansGiftDetail(Bundle arguments) {
        super(arguments);
    }

    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public String buildRequestUrl(Bundle objData) {
        String url = "";
        if (objData != null) {
            // Example: giftId "g1" and bid "100" give SERVER_URL +
            // "fandom/giftDetail?giftId=g1&bid=100"; with a null bundle no query is added.
            url += "?giftId=" + objData.getString("fans_gift_id") + "&bid=" + objData.getString("bid");
        }

        url = OldServerUrl.SERVER_URL + "fandom/giftDetail" + url;
        return url;
    }

    @Override
    public void applyJson(JSONObject jsonObject) {

        super.applyJson(jsonObject);
        if (jsonObject != null) {
            JSONObject onCardJson = null;
            monthStatus = jsonObject.optInt("monthStatus");
            onCardJson = jsonObject.optJSONObject("fandomGiftVo");
            if (onCardJson != null) {
                giftInfo = new FansGiftInfoItem();
                giftInfo.parseData(onCardJson);
                Bundle bundle = getArguments();
                bundle.putString("backgroundUrl",giftInfo.outPicUrl);

                // The label is chosen by monthType: 1 gives "会员", 2 gives "年费会员", and any other
                // value writes no description.
                if (giftInfo.monthType == 1) {
                    bundle.putString("description", "会员");
                } else if (giftInfo.monthType == 2) {
                    bundle.putString("description", "年费会员");
                }
                bundle.putInt("vipType",giftInfo.monthType);
                bundle.putInt("userVipType",monthStatus);
                BaseCard card = new FansGiftDetailInfoCard(this, "FansGiftDetailInfoCard", monthStatus);
                // The card is added and mapped under the fixed key "FansGiftDetailInfoCard"
                // whatever fillData returns.
                card.fillData(onCardJson);
                card.setEventListener(getEventListener());
                cards.add(card);
                cardMap.put("FansGiftDetailInfoCard", card);
            }
        }

    }

    public FansGiftInfoItem giftInfo;
    public int monthStatus;

    @Override
    protected void parseCard(JSONObject jsonObjectCard, JSONObject dataJson) {

    }

    @Override
    public void copyDataFrom(NativeServerPage srcPage, boolean needCopyData) {
        if (needCopyData) {
            // Only giftInfo is carried over from the source page; monthStatus is not copied.
            giftInfo = ((NativeServerPageOfFansGiftDetail) srcPage).giftInfo;
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansGiftDetail.class;
    }
}
