/*
 * Groups one tab's cards into main cards and extra cards, with a title. The lists are stored as
 * passed, without copying, and the getters return those same lists.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.ArrayList;

public class MedalDatasOfTab {
    private ArrayList<BaseCard> cards;
    private ArrayList<BaseCard> extraCards;
    private String title;

    public ArrayList<BaseCard> getCards() {
        return cards;
    }

    public ArrayList<BaseCard> getExtraCards() {
        return extraCards;
    }

    public void setCards(ArrayList<BaseCard> cards) {
        this.cards = cards;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtraCards(ArrayList<BaseCard> extraCards) {
        this.extraCards = extraCards;
    }
}
