/*
 * Find-page form of the author-say card that reports its own RDM event ids for play and exposure.
 * It always hides the bottom divider and shows the top divider only when the previous card is not
 * the refresh, title or new-topic card. The constructor's sourceId is returned as the card's
 * ICardProperty value.
 */
package com.qq.reader.module.findpage.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.card.impl.ICardProperty;
import com.qq.reader.module.findpage.data.DataConstans;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class FindPageAuthorSayNewCard extends AuthorSayNewCard implements ICardProperty {


    protected String sourceId = "-1";

    public FindPageAuthorSayNewCard(NativeBasePage ownerPage, String cardType, int cardStyle, String sourceId) {
        super(ownerPage, cardType, cardStyle);

        this.sourceId = sourceId;
    }

    @Override
    protected void reportPlayStat() {

        RDM.stat("event_C316", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportExposure() {
        RDM.stat("event_C315", null, ReaderApplication.getApplicationImp());

    }

    @Override
    public void attachView() {
        super.attachView();

        View split = ViewHolder.get(getCardRootView(), R.id.card_divider);
        View split2 = ViewHolder.get(getCardRootView(), R.id.bottom_divider);
        // Unlike the top divider, this view is used without a null check, so the layout must
        // contain bottom_divider.
        split2.setVisibility(View.GONE);


        // If getLastCardName returns null, equals throws. The exception is caught and the top
        // divider keeps its current visibility.
        try {
            if (getLastCardName().equals(DataConstans.refreshCardTag) || getLastCardName().equals(DataConstans.titleCardTag) || getLastCardName().equals(DataConstans.newTopicCardTag)) {
                if (split != null) {
                    split.setVisibility(View.GONE);
                }
            } else {
                if (split != null) {
                    split.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public String getPropertyValue() {
        return sourceId;
    }
}
