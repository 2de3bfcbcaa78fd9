/*
 * Base for card view models: each instance builds its own title model at construction and keeps a
 * mutable item list that subclasses fill and read through getItems.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel.base;

import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.item.Item;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCardViewModel implements CardViewModel {
    protected CardTitleModel titleModel;

    private List<Item> items = new ArrayList<>();

    public AbstractCardViewModel() {
        titleModel = new CardTitleModel();
    }

    public CardTitleModel getTitleModel() {
        return titleModel;
    }

    public List<Item> getItems() {
        return items;
    }
}
