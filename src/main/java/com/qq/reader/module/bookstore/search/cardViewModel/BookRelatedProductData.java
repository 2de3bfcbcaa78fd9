package com.qq.reader.module.bookstore.search.cardViewModel;

import com.qq.reader.module.bookstore.search.bean.SearchStatData;

/**
 * A product related to a searched book (audio edition, comic, ...): its link, its name and its
 * type (1 reads its link from "NewUrl"), with the stat data the search result carries for it.
 */
public class BookRelatedProductData {
    public String qurl;
    public String title;
    public int type;
    public String origin;
    public SearchStatData statData;

    public BookRelatedProductData(String qurl, String title, int type) {
        this.qurl = qurl;
        this.title = title;
        this.type = type;
    }
}
