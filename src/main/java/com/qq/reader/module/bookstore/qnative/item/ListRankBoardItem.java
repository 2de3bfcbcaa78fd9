package com.qq.reader.module.bookstore.qnative.item;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.listener.OnCardStat;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.xx.reader.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One book of a rank board list (ListCardRankBoardBook): the book row with its rank number (the
 * "index" the card gives, counted per year block), the year a block starts with, and the board and
 * category it is listed under, which its stats report through the card.
 */
public class ListRankBoardItem extends ListBookItem {
    private OnCardStat cardStat;
    private String pageTag = "";
    private String categoryName = "";
    private String boardName = "";
    private int categoryType = -1;
    private PageRankInfo pageInfo;
    private int year;
    private int index;

    public ListRankBoardItem(boolean withRank) {
        model.showRanking = withRank;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        year = json.optInt("year");
        index = json.optInt("index");
    }

    public void setCardStat(OnCardStat cardStat) {
        this.cardStat = cardStat;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    @Override
    protected int getCategoryType() {
        return categoryType;
    }

    @Override
    public void setPageInfo(PageRankInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public PageRankInfo getPageInfo() {
        return pageInfo;
    }

    /** The year of the block the book opens; 0 for the other books. */
    public int getYear() {
        return year;
    }

    public String getPageTag() {
        return pageTag;
    }

    /** The rank shown is the card's index of the book (from 1), else its row. */
    @Override
    public void bindView(View view, int position, boolean highlighted) {
        super.bindView(view, index > 0 ? index - 1 : position, highlighted);
        View header = ViewHolder.findCachedView(view, R.id.rank_year_header);
        if (header instanceof android.widget.TextView) {
            header.setVisibility(year > 0 ? View.VISIBLE : View.GONE);
            ((android.widget.TextView) header).setText(year > 0 ? String.valueOf(year) : "");
        }
    }

    /** The row's exposure goes to the card's stats. */
    @Override
    public void bindStat(ListCardCommon card, View view, int position, boolean highlighted) {
        if (cardStat != null) {
            Map<String, String> params = new HashMap<>();
            params.put("bid", String.valueOf(getBookId()));
            params.put("board", boardName);
            params.put("category", categoryName);
            cardStat.report(params);
        }
    }
}
