/*
 * Turns a BookItem into a HorSlotBookModel, choosing the slot index and the bottom text component
 * from the pair of itemtype and onlineTag. The built model is kept in currentModel, so subclasses
 * can call buildSlotModel first and then adjust or replace fields on that model.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotVerBookBottomOneTextModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;

public class HorSlotBookModelByBookItemAdapter {

    /**
     * Replaced on every buildSlotModel call; it refers to the last model built until the next
     * call.
     */
    protected HorSlotBookModel currentModel;

    public HorSlotBookModel buildSlotModel(BookItem data, int itemtype, int onlineTag, int fixPosition,
                                           boolean isH5View) {
        currentModel = new HorSlotBookModel(String.valueOf(data.getBookId()));
        currentModel.text = data.getText();
        currentModel.position = FeedCardCoverTagUtil.getCoverTag(data.getCornerType(), fixPosition);
        currentModel.json = isH5View ? data.getJson() : null;
        currentModel.subtitle = data.getSubtitle();

        // Slot index 2 covers itemtype 6 and 7 and the listed itemtype/onlineTag pairs; anything
        // else gets 1, e.g. itemtype 3 with onlineTag 3 yields 1.
        if ((itemtype == 3 && onlineTag == 1)
                || (itemtype == 3 && onlineTag == 2)
                || (itemtype == 3 && onlineTag == 4)
                || (itemtype == 3 && onlineTag == 6)
                || (itemtype == 5 && onlineTag == 1)
                || (itemtype == 8 && onlineTag == 1)
                || itemtype == 6
                || itemtype == 7) {
            currentModel.slotIndex = 2;
        } else {
            currentModel.slotIndex = 1;
        }

        if (itemtype == 7) {
            currentModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(data.getDescription(), 103);
        } else if (itemtype == 8) {
            currentModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(data.getCategoryName(), 101);
        } else if (itemtype == 3 && onlineTag == 2) {

            long readCount = data.getReadCount();
            // Counts above 10000 show the formatted count followed by the read suffix; a count of
            // exactly 10000 or fewer falls back to the description.
            if (readCount > 10000) {
                currentModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(
                        StringFormatUtil.formatNumber(readCount) + "读过", 101);
            } else {

                currentModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(data.getDescription(), 101);
            }
        } else if (itemtype == 3 && onlineTag == 3 || (itemtype == 5 && onlineTag == 2)) {
            //这两种类型不需要展示次级信息
        } else {
            // Every combination not matched above, including unknown itemtypes, gets the
            // description with component type 101.
            currentModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(data.getDescription(), 101);
        }
        currentModel.setAlg(data.getAlg());
        currentModel.setStatParams(String.valueOf(data.getStatParams()));
        return currentModel;
    }


}
