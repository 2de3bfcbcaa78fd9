/*
 * Serializes this page as a native find-book URL that carries the user's sex, not the card
 * contents. Filling data from one JSON object reaches only the two cards registered under fixed
 * keys.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBaseLocalPage;
import com.xx.reader.ReaderApplication;

import java.util.List;

import org.json.JSONObject;

public class NativeLocalSearchToolMainPage extends NativeBaseLocalPage {

    public NativeLocalSearchToolMainPage(Bundle mBundle, String cId) {
        arguments = mBundle;
        pageKey = cId;
    }

    @Override
    protected void fillData(JSONObject json) {
        // Only cards registered under these two keys are filled. A key with no card is skipped,
        // and any other card in cardMap is not given this JSON.
        String[] cardNames = new String[]{"clouds", "conditions"};
        for (String cardName : cardNames) {
            BaseCard card = cardMap.get(cardName);
            if (card != null) {
                card.fillData(json);
            }
        }
    }

    @Override
    public String serializeCards(List<BaseCard> cards) {
        // The cards argument is ignored: the URL depends only on the stored user sex. For example,
        // sex 2 passes nativepage/findbook/index?sex=2 to toUrl.
        NativeAction mNativeAction = new NativeAction(null);
        mNativeAction.reset();
        StringBuffer innerPageUrl = new StringBuffer();
        innerPageUrl.append("nativepage/findbook/index?");
        int sex = Config.UserConfig.getUserSex(ReaderApplication.getApplicationImp());
        innerPageUrl.append("sex=" + sex);
        return mNativeAction.toUrl(innerPageUrl.toString());
    }
}
