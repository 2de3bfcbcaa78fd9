/*
 * Keeps the user-centre list adapter's cards and their cached views in step with a
 * NativeHostUserCenterPage. setPage stores the page and calls populateCards, which rebuilds
 * mCardList from the page's cards and leaves out author-info cards and, when ads are off, ad bars.
 * refreshCardData later inserts or removes the ad bar as the ad switch changes and refills cards
 * that have more data. When the page comes from the server, cardViewCacheList holds one inflated
 * view per entry of mCardList, in the same order, and both methods edit the two lists together. A
 * populate that registers a new view type sets typesChanged, which needResetAdapter reports once.
 */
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
     * Scans mCardList in order and returns the first AdBarCard, or null when the list is null,
     * empty or has no ad bar.
     */
    private BaseCard findAdBarCard() {
        if (mCardList != null && mCardList.size() > 0) {
            for (BaseCard card : mCardList) {
                if (card instanceof AdBarCard) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Author-info cards are never listed; an ad bar is listed only while AdvertisementHandle
     * reports ads enabled, and every other card is always listed.
     */
    private boolean shouldShowCard(BaseCard card) {
        if (card instanceof UserCenterAuthorInfoCard) {
            return false;
        }
        if (card instanceof AdBarCard) {
            return com.qq.reader.cservice.adv.AdvertisementHandle.isAdvEnabled();
        }
        return true;
    }

    /**
     * Returns false without touching the lists when no page is set; otherwise returns whether
     * registerType reported true for any shown card.
     */
    public boolean populateCards() {
        if (mPage == null) {
            return false;
        }
        clear();
        // Iterates over a copy of the page's card list rather than the page's own list.
        List<BaseCard> list = new ArrayList(((NativeHostUserCenterPage) mPage).getCards());
        boolean anyBound = false;
        String lastCardName = "'";
        int i = 0;
        for (BaseCard baseCard : list) {
            View view;
            if (shouldShowCard(baseCard)) {
                mCardList.add(baseCard);
                if (viewTypeGenerator.registerType(baseCard)) {
                    anyBound = true;
                }
                // The index counts only shown cards, so it matches the card's position in
                // mCardList; for page cards [A, AuthorInfo, B], A gets 0 and B gets 1, and B's
                // last card name is A's simple class name.
                baseCard.setIndexOnPage(i);
                baseCard.setLastCardName(lastCardName);
                lastCardName = baseCard.getClass().getSimpleName();
                i++;
                // The ad bar is filled with an empty JSON object here instead of with page data.
                if (baseCard instanceof AdBarCard) {
                    baseCard.fillData(new JSONObject());
                }
                // Views are cached by card id, so a card shown again reuses its inflated view
                // instead of inflating a new one.
                if (mPage.isFromServer()) {
                    view = cardViewMap.get(baseCard.getCardId());
                    if (view == null) {
                        view = baseCard.inflateView(this.context, null);
                        cardViewMap.put(baseCard.getCardId(), view);
                    }
                    cardViewCacheList.add(view);
                }
            }
        }
        if (anyBound) {
            typesChanged = true;
        }
        return anyBound;
    }

    /** A populate that brought a new card class in asks the list to take the adapter again. */
    private boolean typesChanged;

    /**
     * The flag is cleared after it is read, so one populate that added a type causes one reset.
     */
    @Override
    public boolean needResetAdapter() {
        boolean reset = super.needResetAdapter() | typesChanged;
        typesChanged = false;
        return reset;
    }

    /** Shows every card of the page that the user centre shows, ready or not (a signed-out card binds its own state). */
    @Override
    public void setPage(com.qq.reader.module.bookstore.qnative.page.NativeBasePage page) {
        mPage = page;
        populateCards();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The page is read twice: first to bring the ad bar in line with the current ad setting, then
     * to refill cards.
     */
    public void refreshCardData() {
        int i = 0;
        if (mPage != null) {
            List list;
            if (com.qq.reader.cservice.adv.AdvertisementHandle.isAdvEnabled()) {
                list = new ArrayList(((NativeHostUserCenterPage) mPage).getCards());
                AdBarCard pageAdBarCard = null;
                // Only the first AdBarCard in the page is used.
                while (i < list.size()) {
                    if (list.get(i) instanceof AdBarCard) {
                        pageAdBarCard = (AdBarCard) list.get(i);
                        pageAdBarCard.fillData(new JSONObject());
                        break;
                    }
                    i++;
                }
                BaseCard existingAdBarCard = findAdBarCard();
                if (existingAdBarCard == null) {
                    if (pageAdBarCard != null) {
                        // the ad bar is shown at a fixed position in the list
                        mCardList.add(2, pageAdBarCard);
                        viewTypeGenerator.registerType(pageAdBarCard);
                        if (mPage.isFromServer()) {
                            View view = cardViewMap.get(pageAdBarCard.getCardId());
                            if (view == null) {
                                view = pageAdBarCard.inflateView(this.context, null);
                                cardViewMap.put(pageAdBarCard.getCardId(), view);
                            }
                            cardViewCacheList.add(2, view);
                        }
                    }
                } else {
                    // An ad bar that is already listed is refilled in place rather than added
                    // again.
                    existingAdBarCard.fillData(new JSONObject());
                }
            } else {
                BaseCard existingAdBarCard = findAdBarCard();
                if (existingAdBarCard != null) {
                    // The index is read before the card is removed, because the view at that same
                    // index in cardViewCacheList must be removed too.
                    int adIndex = mCardList.indexOf(existingAdBarCard);
                    mCardList.remove(existingAdBarCard);
                    if (mPage.isFromServer()) {
                        cardViewCacheList.remove(adIndex);
                    }
                }
            }
            // A fresh copy of the page's cards is read for the refill pass.
            list = new ArrayList(((NativeHostUserCenterPage) mPage).getCards());
            if (list.size() > 0) {
                i = 0;
                while (i < list.size()) {
                    if (list.get(i) instanceof UserCenterGridCard) {
                        UserCenterGridCard userCenterGridCard = (UserCenterGridCard) list.get(i);
                        // Grid and four-tag cards are refilled only when hasMore is true; ad bars
                        // in the page are always refilled.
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
