/*
 * Builds slot models for FreeItem entries: the base adapter fills the common fields and slot
 * index, then price or description bottom lines are applied over its result for specific itemtype
 * and onlineTag pairs. Any other BookItem type yields null.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotVerBookBottomOneTextModel;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotVerBookBottomTwoTextModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;

public class HorSlotBookModelByFreeItemAdapter extends HorSlotBookModelByBookItemAdapter {

    /**
     * Same as buildSlotModel with isH5View false, so no JSON is attached to the model.
     */
    public HorSlotBookModel buildSlotModelWithoutFlag(BookItem data, int itemtype, int onlineTag, int fixPosition) {
        return this.buildSlotModel(data, itemtype, onlineTag, fixPosition, false);
    }

    @Override
    public HorSlotBookModel buildSlotModel(BookItem data, int itemtype, int onlineTag, int fixPosition,
                                           boolean isH5View) {
        if(data instanceof FreeItem) {
            // Runs before any override so that currentModel exists; for the cases below, the
            // bottom component it set is then replaced.
            super.buildSlotModel(data, itemtype, onlineTag, fixPosition, isH5View);
            FreeItem freeItem = (FreeItem) data;
            // These two pairs get no bottom component from the base adapter, so a two-text price
            // and discount component of type 102 is set here.
            if ((itemtype == 3 && onlineTag == 3) || (itemtype == 5 && onlineTag == 2)) {
                currentModel.bottomComponent = new HorSlotVerBookBottomTwoTextModel(
                        freeItem.getDisplayPrice(), freeItem.getDiscountText(), 102);
            }
            // For itemtype 3 this switch runs after the check above and its result wins; onlineTag
            // 3 and 5 show price with discount, 1 and 4 the description, and other tags keep what
            // was set before.
            if (itemtype == 3) {
                switch (onlineTag) {
                    case 1:
                        currentModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(freeItem.getDescription(), 101);
                        break;
                    case 2:
                        long readCount = freeItem.getReadCount();
                        // Same threshold as the base adapter: only counts above 10000 are shown as
                        // a formatted read count.
                        if (readCount > 10000) {
                            currentModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(
                                    StringFormatUtil.formatNumber(readCount) + "读过", 101);
                        } else {

                            currentModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(freeItem.getDescription(), 101);
                        }
                        break;
                    case 3:
                        currentModel.bottomComponent = new HorSlotVerBookBottomTwoTextModel(
                                freeItem.getDisplayPrice(), freeItem.getDiscountText(), 102);
                        break;
                    case 4:
                        currentModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(freeItem.getDescription(), 101);
                        break;
                    case 5:
                        currentModel.bottomComponent = new HorSlotVerBookBottomTwoTextModel(
                                freeItem.getDisplayPrice(), freeItem.getDiscountText(), 102);
                        break;
                    default:
                        break;
                }
            }

            return currentModel;
        }
        return null;
    }
}
