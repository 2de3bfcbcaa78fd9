/*
 * Shows the book's name and its readers' score. parseData reads them from the page data: the name
 * from the top level, and the score with its text from the nested "score" object. attachView then
 * formats the score to one decimal and hides the text line when that text is empty.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The book's score at the head of its chapter-end comments (the "score" section of
 * NativeServerPageOfChapterEnd, filled from the page's data): the book's name, the readers' score
 * and its text, from the data's "score" object ("score", "scoretext").
 */
public class BookScoreCard extends BaseCommentCard {

    private String bookName;
    private double score;
    private String scoreText;

    public BookScoreCard(NativeBasePage bindPage, String cardId, int cardType) {
        super(bindPage, cardId, cardType);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONObject scoreJson = json.optJSONObject("score");
        // Without a "score" object the parse fails and the fields keep their earlier values.
        if (scoreJson == null) {
            return false;
        }
        // The name is read from the outer object, not from "score".
        bookName = json.optString("bookname");
        // A missing or non-numeric score becomes 0, so it shows as "0.0".
        score = scoreJson.optDouble("score", 0);
        scoreText = scoreJson.optString("scoretext");
        return true;
    }

    @Override
    protected void attachView() {
        View root = getCardRootView();
        TextView name = (TextView) ViewHolder.findCachedView(root, R.id.book_score_bookname);
        name.setText(bookName);
        TextView value = (TextView) ViewHolder.findCachedView(root, R.id.book_score_value);
        // Formats to one decimal; for example, 7.86 shows as "7.9". Locale.CHINA keeps '.' as the
        // decimal separator.
        value.setText(String.format(Locale.CHINA, "%.1f", score));
        TextView text = (TextView) ViewHolder.findCachedView(root, R.id.book_score_text);
        text.setText(scoreText);
        text.setVisibility(TextUtils.isEmpty(scoreText) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.book_score_card_layout;
    }
}
