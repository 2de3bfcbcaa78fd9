package com.qq.reader.module.feed.card;

import com.qq.reader.common.utils.UniteCover;

/**
 * The feed's book-rank card; its rank view models (BookRankViewModel and its kinds) hold its
 * books as FeedBookRankCard.Book.
 */
public class FeedBookRankCard {

    /** One book of a rank: its id, place on the list, title, author and stat params. */
    public static class Book {
        public int bid;
        public int index;
        public String title;
        public String author;
        public String statParams;
        public String alg;
        public String coverUrl;
        /** The place shown on the rank ("1", "2", ...). */
        public String rankText;

        /** Derives what the views show once the fields above are set: cover URL and rank text. */
        public void prepare() {
            coverUrl = UniteCover.getCoverUrl(bid);
            rankText = String.valueOf(index + 1);
        }
    }
}
