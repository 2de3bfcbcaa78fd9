/*
 * Shows the "全部作品" header with the author's total book count from manitoInfo.info.booksCount. It
 * also tags the header view for statistics with the author id that arrives through initExtraData.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;

import org.json.JSONObject;

//作者页-作品标题
public class WriterBookTitleCard extends BaseCard implements LocalCardExtraDataInitializer {
    private int bookCount;
    private String authorId;

    public WriterBookTitleCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    @Override
    public void attachView() {
        final View rootView = getCardRootView();
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(rootView, R.id.title_layout);
        cardTitle.setStyle(7);
        cardTitle.setRightIconVisibility(View.GONE);
        cardTitle.setRightPartVisibility(View.GONE);
        cardTitle.setRightTextVisibility(View.GONE);
        cardTitle.setVisibility(View.VISIBLE);
        cardTitle.setTitle("全部作品");
        // For example, a booksCount of 12 shows "(12)". A missing count shows "(0)".
        cardTitle.setSubTitle("("+bookCount+")");

        // Only pdid is reported. It is read when statistics are collected, so it reflects authorId
        // at that moment.
        StatisticsBinder.bindStatistical(rootView, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", authorId);
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Always returns true, so the header card is kept even without manitoInfo or info, and
        // bookCount stays 0.
        try{
            JSONObject manitoInfo = json.optJSONObject("manitoInfo");
            if(manitoInfo != null){
                JSONObject info = manitoInfo.optJSONObject("info");
                if(info != null){
                    bookCount = info.optInt("booksCount");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void initExtraData(Bundle bundle) {
        // Uses the same "authorId" key that WriterBooksInfoParser.toBundle writes.
        authorId = bundle.getString("authorId");
    }

    @Override
    public int getResLayoutId() {
        return R.layout.author_page_writer_book_title_layout;
    }
}
