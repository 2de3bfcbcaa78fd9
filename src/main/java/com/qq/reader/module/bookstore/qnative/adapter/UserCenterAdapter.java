package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.AdBarCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterAuthorInfoCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeHostUserCenterPage;
import com.qq.reader.module.usercenter.cards.UserCenterFourTagCard;
import com.qq.reader.module.usercenter.cards.UserCenterGridCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserCenterAdapter extends NativeBookStroeAdapter {
    public UserCenterAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the first AdBarCard among the cards currently shown, or null when the list is null,
     * empty or has no ad bar.
     */
    private BaseCard findAdBarCard() {
        if (this.cards != null && this.cards.size() > 0) {
            for (BaseCard card : this.cards) {
                if (card instanceof AdBarCard) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * The author info card is never shown, and the ad bar is shown only while ads are enabled; all
     * other cards always pass.
     */
    private boolean shouldShowCard(BaseCard card) {
        if (card instanceof UserCenterAuthorInfoCard) {
            return false;
        }
        if (card instanceof AdBarCard) {
            return AdBarCard.isAdEnabled();
        }
        return true;
    }

    /**
     * Rebuilds the shown cards from the page. Returns false when there is no page, and otherwise
     * true only if at least one card bound.
     */
    public boolean populateCards() {
        if (this.page == null) {
            return false;
        }
        resetCards();
        // Iterates over a copy of the page's card list.
        List<BaseCard> list = new ArrayList(((NativeHostUserCenterPage) this.page).getCards());
        boolean anyBound = false;
        String lastCardName = "'";
        int i = 0;
        for (BaseCard baseCard : list) {
            View view;
            if (shouldShowCard(baseCard)) {
                this.cards.add(baseCard);
                if (cardBinder.bind(baseCard)) {
                    anyBound = true;
                }
                // The index counts only shown cards, so skipped ones leave no gap: page cards A,
                // author info, B give A index 0 and B index 1.
                baseCard.setIndexOnPage(i);
                // Each card receives the simple class name of the shown card before it; the first
                // receives the initial value of lastCardName.
                baseCard.setLastCardName(lastCardName);
                lastCardName = baseCard.getClass().getSimpleName();
                i++;
                if (baseCard instanceof AdBarCard) {
                    baseCard.fillData(new JSONObject());
                }
                if (this.page.shouldInflateViews()) {
                    // Views are cached by card id, so a repeated populate reuses an inflated view
                    // instead of inflating it again.
                    view = this.viewCache.get(baseCard.getCardId());
                    if (view == null) {
                        view = baseCard.inflateView(this.context, null);
                        this.viewCache.put(baseCard.getCardId(), view);
                    }
                    this.cardViews.add(view);
                }
            }
        }
        return anyBound;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Updates data in place without a full rebuild. The ad bar is added or refilled according to
     * the current ad setting. Then grid and four-tag cards that report more, and every ad bar on
     * the page, are refilled.
     */
    public void refreshCardData() {
        int i = 0;
        if (this.page != null) {
            List list;
            if (AdBarCard.isAdEnabled()) {
                list = new ArrayList(((NativeHostUserCenterPage) this.page).getCards());
                AdBarCard pageAdBarCard = null;
                while (i < list.size()) {
                    if (list.get(i) instanceof AdBarCard) {
                        pageAdBarCard = (AdBarCard) list.get(i);
                        pageAdBarCard.fillData(new JSONObject());
                        break;
                    }
                    i++;
                }
                // The page's ad bar is inserted only when the shown list lacks one, so a refresh
                // never adds a second ad bar.
                BaseCard existingAdBarCard = findAdBarCard();
                if (existingAdBarCard == null) {
                    if (pageAdBarCard != null) {
                        // the ad bar is shown at a fixed position in the list
                        this.cards.add(2, pageAdBarCard);
                        cardBinder.bind(pageAdBarCard);
                        if (this.page.shouldInflateViews()) {
                            View view = this.viewCache.get(pageAdBarCard.getCardId());
                            if (view == null) {
                                view = pageAdBarCard.inflateView(this.context, null);
                                this.viewCache.put(pageAdBarCard.getCardId(), view);
                            }
                            // The view goes in at the same index as its card, so cards and
                            // cardViews stay in matching order.
                            this.cardViews.add(2, view);
                        }
                    }
                } else {
                    existingAdBarCard.fillData(new JSONObject());
                }
            } else {
                BaseCard existingAdBarCard = findAdBarCard();
                if (existingAdBarCard != null) {
                    this.cards.remove(existingAdBarCard);
                }
            }
            list = new ArrayList(((NativeHostUserCenterPage) this.page).getCards());
            if (list.size() > 0) {
                i = 0;
                while (i < list.size()) {
                    if (list.get(i) instanceof UserCenterGridCard) {
                        UserCenterGridCard userCenterGridCard = (UserCenterGridCard) list.get(i);
                        // Grid and four-tag cards are refilled only while hasMore reports true.
                        if (userCenterGridCard.hasMore()) {
                            userCenterGridCard.fillData(new JSONObject());
                        }
                    }
                    if (list.get(i) instanceof UserCenterFourTagCard) {
                        UserCenterFourTagCard userCenterFourTagCard = (UserCenterFourTagCard) list.get(i);
                        if (userCenterFourTagCard.hasMore()) {
                            userCenterFourTagCard.fillData(new JSONObject());
                        }
                    }
                    if (list.get(i) instanceof AdBarCard) {
                        AdBarCard adBarCard = (AdBarCard) list.get(i);
                        adBarCard.fillData(new JSONObject());
                    }
                    i++;
                }
            }
        }
    }
}
