/*
 * Common base for find-page cards. It returns sourceId, "-1" unless a subclass sets it, as the
 * ICardProperty value. It also gives a helper that hides a view after certain preceding cards and
 * an empty activity-result hook, and it turns off disk caching.
 */
package com.qq.reader.module.findpage.card;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.card.impl.ICardProperty;

import java.util.ArrayList;

public abstract class FindPageBaseCard extends BaseCard implements ICardProperty {

    protected int cardStyle;

    protected String sourceId = "-1";

    protected String cardTitle;

    protected String cardSubtitle;

    public FindPageBaseCard(NativeBasePage ownerPage, String cardType) {
        super(ownerPage, cardType);

    }


    @Override
    public String getPropertyValue() {

        return sourceId;
    }


    /**
     * Hides the view when the previous card's name is in cardTags and shows it otherwise. A null
     * view or a null or empty list leaves the view unchanged, and an exception leaves it as it
     * was.
     */
    public void setVisibilityByLastCard(View view, ArrayList<String> cardTags) {

        if (view != null && cardTags != null && cardTags.size() >= 1) {
            try {
                if (cardTags.contains(getLastCardName())) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Does nothing here. Subclasses override it to react to activity results.
     */
    public void handleActivityResult(int requestCode, int resultCode, final Intent intent, final Handler handler) {

    }

    @Override
    public boolean isNeedCacheOnDisk() {
        return false;
    }
}
