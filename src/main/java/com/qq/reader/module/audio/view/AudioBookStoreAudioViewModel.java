/*
 * Card view model that turns one book JSON object into a SingleAudioBookModel for display.
 * bindData parses the JSON through AudioBookItem, copies cover, title, intro and tags, and derives
 * countText from a unit and a numeric value. getBookModel returns null until bindData has run, and
 * each bind replaces the earlier model.
 */
package com.qq.reader.module.audio.view;

import android.text.TextUtils;

import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.card.model.SingleAudioBookModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.AbstractCardViewModel;

import org.json.JSONObject;

public class AudioBookStoreAudioViewModel extends AbstractCardViewModel {

    private SingleAudioBookModel bookModel;
    @Override
    public void bindData(JSONObject json) {
        // A null json still yields a model, filled from an unparsed AudioBookItem.
        AudioBookItem audioBookItem = new AudioBookItem();
        if (json != null) {
            audioBookItem.parseData(json);
        }

        bookModel = new SingleAudioBookModel();

        bookModel.cover = audioBookItem.getCoverUrl();
        bookModel.title = audioBookItem.getTitle();
        bookModel.intro = audioBookItem.getIntro();
        bookModel.tag = audioBookItem.getTag();
        bookModel.subTag = audioBookItem.getSubTag();
        // countText is set only for a non-empty unit with a digits-only value above zero;
        // otherwise the model keeps its default. A digit string beyond the long range makes
        // parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(audioBookItem.getCountUnit()) && !TextUtils.isEmpty(audioBookItem.getCountValue())
                && TextUtils.isDigitsOnly(audioBookItem.getCountValue())
                && Long.parseLong(audioBookItem.getCountValue()) > 0) {
            bookModel.countText = "";
            // Unit "time" with value "86400" is formatted as a date from 86400000 ms. Any other
            // unit gives formatCount(value) followed by the unit text.
            if ("time".equals(audioBookItem.getCountUnit())) {
                if (TextUtils.isDigitsOnly(audioBookItem.getCountValue())) {
                    // 数值为秒级时间戳，按日期显示
                    bookModel.countText = DateTimeUtil.formatDate(Long.parseLong(audioBookItem.getCountValue()) * 1000);
                }
            } else {
                bookModel.countText =
                        StringFormatUtil.formatCount(Long.parseLong(audioBookItem.getCountValue())) + audioBookItem
                                .getCountUnit();
            }
        }
    }

    /**
     * Null before the first bindData call.
     */
    public SingleAudioBookModel getBookModel(){
        return bookModel;
    }
}
