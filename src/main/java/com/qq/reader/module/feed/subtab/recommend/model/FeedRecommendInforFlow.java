/*
 * Holds one stored feed card as a card id plus that card's data serialized as a JSON string, so
 * the card can be saved to and rebuilt from the feed database.
 */
package com.qq.reader.module.feed.subtab.recommend.model;

public class FeedRecommendInforFlow {

    /**
     * cardId cardId
     */
    private String cardId;

    /**
     * dataSource card的数据 json string
     */
    private String dataSource;

    public String getCardId()
    {
        return cardId;
    }

    public String getDataSource()
    {
        return dataSource;
    }

    public void setCardId(String cardId)
    {
        this.cardId = cardId;
    }

    /**
     * The recommend page fills this with the card's data-source object converted by toString(), so
     * it holds the card's JSON text.
     */
    public void setDataSource(String dataSource)
    {
        this.dataSource = dataSource;
    }

    public void setPosition(int position) {
    }
}
