/*
 * Fills the inherited bookModel from only the first entry of "bookList", and builds a card title
 * whose "全部N本" link shows only when totalbooks is above 1. It also keeps the query URL, the stat
 * data and the origin taken from stat_params. getCover fills the cover lazily from bookId, so
 * bookId is set before getCover runs.
 */
package com.qq.reader.module.bookstore.search.cardViewModel;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.SingleBookCardViewModel;
import com.qq.reader.module.bookstore.search.bean.SearchStatData;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRoleDirectCardViewModel extends SingleBookCardViewModel {

    private String cover;//封面url
    private String queryUrl;
    private long bookId;
    private String origin2;
    private SearchStatData statData;


    /**
     * A cover that is null, the text "null" or blank is replaced by one built from bookId, and the
     * result is written back to the field.
     */
    private String getCover() {
        if ("null".equals(cover) || cover == null
                || cover.trim().equalsIgnoreCase("")) {
            cover = UniteCover.getCoverUrl(bookId);
        }
        return cover;
    }

    @Override
    public void bindData(JSONObject jsonObject) {
        // A null input returns early and leaves every field, cardTitle included, unchanged.
        if (jsonObject == null) {
            return;
        }
        JSONObject book = null;
        JSONArray bookList = jsonObject.optJSONArray("bookList");
        if (bookList != null && bookList.length() > 0) {
            book = bookList.optJSONObject(0);
        }
        // With no book, the book fields keep their earlier values, but the card title is still
        // rebuilt below.
        if (book != null) {
            cover = book.optString("cover");
            try {
                bookId = Long.valueOf(book.optString("bid"));
            } catch (Exception e) {
                bookId = 0;
            }
            bookModel = new SingleBookModel(bookId + "");
            // The book name goes into the subtitle slot and the intro into the title slot.
            bookModel.setSubtitle(book.optString("title"));
            bookModel.setTitle(book.optString("intro"));
            bookModel.setText2(getCover());
            String author = book.optString("author");
            // Authors longer than six characters are cut to five plus "…". For example, a
            // seven-character name becomes six characters.
            if (author.length() > 6) {
                author = author.substring(0, 5) + "…";
            }
            String subtitle =  author  + "·" + book.optString("categoryShortName") +
                    "·" + book.optString("catel3Name");
            bookModel.getBottomModelCreator().setBottomText(subtitle, null);
            queryUrl = book.optString("qurl");
            statData = new SearchStatData(book.optJSONObject("remotelog_7_0_2"));
            JSONObject statObj = book.optJSONObject("stat_params");
            // origin2 is reset so that a rebind without stat_params does not keep the old origin;
            // the null fallback makes a missing "origin" give null.
            origin2 = null;
            if (statObj != null) {
                origin2 = statObj.optString("origin", null);
                bookModel.setStatParams(statObj.toString());
            }
        }
        String title = jsonObject.optString("title");
        int total = jsonObject.optInt("totalbooks");
        cardTitle = new CardTitleModel();
        cardTitle.position = 6;
        cardTitle.setTitle(title);
        // For example, totalbooks 12 shows "全部12本", while 0 or 1 hides the title.
        if (total > 1) {
            cardTitle.setVisible(true);
            cardTitle.setMoreLink("全部" + total + "本");
        } else {
            cardTitle.setVisible(false);
        }
    }


    public String getQueryUrl() {
        return queryUrl;
    }

    public String getOrigin3() {
        return origin2;
    }


    public SearchStatData getStatData() {
        return statData;
    }
}
