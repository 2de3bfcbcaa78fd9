/*
 * A card that parses its JSON into a CardFaceItem and uses card_face_layout; attachView sets
 * nothing on the views, so the parsed item only decides whether parsing succeeded.
 */
package com.qq.reader.module.usercenter.cards;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.usercenter.model.CardFaceItem;
import com.xx.reader.R;

import org.json.JSONObject;

public class VipCardFaceCard extends BaseCard {

    private CardFaceItem cardFaceItem;
    public VipCardFaceCard(NativeBasePage nativeBasePage, String eventCode) {
        super(nativeBasePage, eventCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_face_layout;
    }

    @Override
    protected boolean parseData(JSONObject cardRootObj) throws Exception {
        // A null root returns false and leaves cardFaceItem null.
        if (cardRootObj != null) {
            cardFaceItem = new CardFaceItem();
            cardFaceItem.parseJson(cardRootObj);
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {

    }
}
