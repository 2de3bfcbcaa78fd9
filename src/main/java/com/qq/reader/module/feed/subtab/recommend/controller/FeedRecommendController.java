/*
 * Holds an in-memory list of feed cards wrapped by Collections.synchronizedList. Callers append to
 * it, prepend batches, insert by index, clear it, or remove a card by id, and getCards hands out
 * the live list itself.
 */
package com.qq.reader.module.feed.subtab.recommend.controller;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedRecommendController {
    private List<BaseCard> cards;

    public FeedRecommendController() {
        new ArrayList();
        this.cards = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Inserts only when i is below the current size. With three cards, index 3 or higher is
     * ignored rather than appended.
     */
    public void insertCard(int i, BaseCard baseCard) {
        if (this.cards.size() > i) {
            this.cards.add(i, baseCard);
        }
    }

    public void addCard(BaseCard baseCard) {
        this.cards.add(baseCard);
    }

    public void addCardsAtStart(List<BaseCard> list) {
        this.cards.addAll(0, list);
    }

    public void clear() {
        List<BaseCard> list = this.cards;
        if (list != null) {
            list.clear();
        }
    }

    public List<BaseCard> getCards() {
        return this.cards;
    }

    public void removeCard(String cardId) {
        if (TextUtils.isEmpty(cardId) || this.cards.size() < 1) {
            return;
        }
        // The scan runs from the end and returns after the first hit, so when ids repeat only the
        // last matching card is removed.
        for (int size = this.cards.size() - 1; size >= 0; size--) {
            if (this.cards.get(size).getCardId().equals(cardId)) {
                this.cards.remove(size);
                return;
            }
        }
    }
}
