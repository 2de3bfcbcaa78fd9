/*
 * Abstract base for single-book cards: it holds the title model, the book model and the item id,
 * algorithm info, origin and report params that subclasses fill in their bindData and that views
 * and reporting read back through the getters.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;

/**
 * 描述：单本书卡片的数据类
 */
public abstract class SingleBookCardViewModel implements CardViewModel {

    protected CardTitleModel cardTitle;
    protected SingleBookModel bookModel;
    protected String itemId;
    /**
     * Can be set here but has no getter in this class; the seckill subclass returns its own parsed
     * alg from getAlgInfo instead.
     */
    protected String algInfo;
    protected String origin;
    //上报统计参数
    protected String statParams;


    public String getItemId() {
        return itemId;
    }

    public CardTitleModel getCardTitle() {
        return cardTitle;
    }

    public String getOrigin() {
        return origin;
    }

    public SingleBookModel getBookModel() {
        return bookModel;
    }

    public String getStatParams() {
        return statParams;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setAlgInfo(String algInfo) {
        this.algInfo = algInfo;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setStatParams(String statParams) {
        this.statParams = statParams;
    }
}
