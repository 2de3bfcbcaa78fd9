/*
 * Builds a HorSlotBookModelWithColumnId from a BookItem using the same bottom-line rules as the
 * plain slot adapter but a narrower slot-index rule, and also derives a column id from the stat
 * params. Each call creates a fresh model, and no state is kept between calls.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import android.text.TextUtils;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModelWithColumnId;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotVerBookBottomOneTextModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;

import org.json.JSONObject;

public class HorSlotBookModelWithColumnIdByBookItemAdapter extends BaseUIModelAdapter {

    public HorSlotBookModelWithColumnId buildSlotModelWithColumnId(BookItem data, int itemtype, int onlineTag, int
            fixPosition, boolean isH5View) {
        HorSlotBookModelWithColumnId bookModel = new HorSlotBookModelWithColumnId(String.valueOf(data.getBookId()));
        bookModel.text = data.getText();
        bookModel.position = FeedCardCoverTagUtil.getCoverTag(data.getCornerType(), fixPosition);
        bookModel.json = isH5View ? data.getJson() : null;
        bookModel.subtitle = data.getSubtitle();
        // Only these cases use slot index 2; e.g. itemtype 7, or itemtype 3 with onlineTag 4, gets
        // 1 here.
        if ((itemtype == 3 && onlineTag == 1)
                || (itemtype == 3 && onlineTag == 2)
                || (itemtype == 5 && onlineTag == 1)
                || itemtype == 6) {
            bookModel.slotIndex = 2;
        } else {
            bookModel.slotIndex = 1;
        }

        // itemtype 7 takes priority over onlineTag and shows the description with component type
        // 103.
        if (itemtype == 7) {
            bookModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(data.getDescription(), 103);
        } else if (itemtype == 8) {
            bookModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(data.getCategoryName(), 101);
        } else if (itemtype == 3 && onlineTag == 2) {
            long readCount = data.getReadCount();
            // Above 10000 the formatted read count is shown, otherwise the description.
            if (readCount > 10000) {
                bookModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(
                        StringFormatUtil.formatNumber(readCount) + "读过", 101);
            } else {

                bookModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(data.getDescription(), 101);
            }
        } else if (itemtype == 3 && onlineTag == 3 || (itemtype == 5 && onlineTag == 2)) {
            //这两种类型不需要展示次级信息
        } else {
            bookModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(data.getDescription(), 101);
        }

        // The stat params are serialized as the model's stat string and then read again for the
        // column id.
        JSONObject statParams = data.getStatParams();
        bookModel.setStatParams(statParams.toString());
        String dataType = statParams.optString("dataType", "");
        // The column id is set only when dataType is cl and origin is non-empty; otherwise it
        // keeps whatever value the model starts with.
        if ("cl".equals(dataType)) {
            String origin = statParams.optString("origin", "");
            if (!TextUtils.isEmpty(origin)) {
                bookModel.setColumnId(origin);
            }
        }
        return bookModel;
    }

}
