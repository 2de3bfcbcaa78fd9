/*
 * Builds a Hor2HorBookModel from a rank entry of FeedMultiTabGrid5x2HorBookUnitCard and returns
 * null for any other BookItem. Besides the common id, text, cover tag, subtitle and stat fields,
 * it picks the third subtitle line from onlineTag and the entry's rank data. It also writes a gray
 * color value resolved from the application resources into rowIndex.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.module.bookstore.qnative.card.model.Hor2HorBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.card.FeedMultiTabGrid5x2HorBookUnitCard;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

/**
 * 横向非单本版块
 */
public class Hor2HorBookModelByRankItemAdapter extends BaseUIModelAdapter {

    public Hor2HorBookModel toHor2HorModel(BookItem data, int cardStyle, int onlineTag, int index, int imageType) {
        if (data instanceof FeedMultiTabGrid5x2HorBookUnitCard.RankItem) {
            FeedMultiTabGrid5x2HorBookUnitCard.RankItem rankItem = (FeedMultiTabGrid5x2HorBookUnitCard.RankItem) data;
            Hor2HorBookModel bookModel = new Hor2HorBookModel(String.valueOf(rankItem.getBookId()));
            bookModel.text = rankItem.getText();
            bookModel.position = FeedCardCoverTagUtil.getCoverTag(rankItem.getCornerType(), imageType);
            bookModel.setStatParams(rankItem.getStatParamString());
            bookModel.subtitle = rankItem.getSubtitle();
            // Any onlineTag other than 2 shows the plain description as the third line.
            if (onlineTag != 2) {
                bookModel.subtitle3 = rankItem.getDescription();
                bookModel.rowIndex = ResourcesCompat.getColor(ReaderApplication.getApplicationImp().getResources(), R.color.common_color_gray400, null);
            } else {
                // With onlineTag 2, the rank line is used only when rankValue is positive and
                // rankName is non-empty; a rankValue of 0 or an empty rankName falls back to the
                // description.
                if (rankItem.rankValue <= 0 || TextUtils.isEmpty(rankItem.rankName)) {
                    bookModel.subtitle3 = rankItem.getDescription();
                } else {
                    // The formatted rank value is put in front of the rank name to make one line
                    // of text.
                    CharSequence sb = YWStringUtil.getBuilderWith(StringFormatUtil.formatNumber(rankItem.rankValue)).append(rankItem.rankName);
                    bookModel.subtitle3 = sb.toString();
                }
                bookModel.rowIndex = ResourcesCompat.getColor(ReaderApplication.getApplicationImp().getResources(), R.color.common_color_gray400, null);

            }
            bookModel.colIndex = index;
            return bookModel;
        }
        return null;
    }

}
