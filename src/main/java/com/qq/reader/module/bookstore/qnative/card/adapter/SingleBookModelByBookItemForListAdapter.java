/*
 * Extends the single-book adapter for list items: styles zero or above use the inherited bottom
 * layouts, while negative styles derive the bottom line from the fields of a BookItemForList. For
 * those, the first non-empty field in a fixed order (label, rank label, extra value, display
 * subtext, sub label, then a positive numeric unit value) decides the setter, and isTheLast
 * switches between a detailed and a compact form.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.model.BookBottomModelCreator;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItemForList;

public class SingleBookModelByBookItemForListAdapter extends SingleBookModelByBookItemAdapter {

    @Override
    public SingleBookModel buildModel(BookItem data, int style, int cover, boolean isH5View) {
        if ((currentModel = fillModel(data, style, cover, isH5View)) == null) {
            return currentModel;
        }
        if (style >= 0) {
            // The base fillBottom return value is ignored; currentModel already holds the model.
            super.fillBottom(data, style);//标准样式数据展示
        } else {
            fillListBottom(data);//负数样式数据展示
        }
        return currentModel;
    }

    private void fillListBottom(BookItem data) {
        // A negative style with any other BookItem leaves the bottom creator untouched.
        if(data instanceof BookItemForList){
            BookBottomModelCreator creator = currentModel.getBottomModelCreator();
            BookItemForList itemForList = (BookItemForList) data;
            // The detailed form is used only when displayMode is 0 and styleType is neither 4 nor
            // 5; e.g. mode 0 with styleType 3 gives true, styleType 4 gives false.
            boolean isTheLast = itemForList.getDisplayMode() == 0 && itemForList.getStyleType() != 4 && itemForList.getStyleType() != 5;
            if (!TextUtils.isEmpty(itemForList.getLabel())) {
                if (isTheLast) {
                    creator.setBottomWithTag(itemForList.getDescription(), itemForList.getCategory(), itemForList.getStatus(), itemForList.wordCount, itemForList.getLabel());
                } else {
                    creator.setBottomPairWithLabel(itemForList.getDescription(), itemForList.getCategory(), itemForList.getLabel());
                }
            } else if (!TextUtils.isEmpty(itemForList.getRankLabel())) {
                if (isTheLast) {
                    creator.setBottomWithTagStyle4(itemForList.getDescription(), itemForList.getCategory(), itemForList.getStatus(), itemForList.wordCount, itemForList.getRankLabel());
                } else {
                    creator.setBottomPairStyle4(itemForList.getDescription(), itemForList.getCategory(), itemForList.getRankLabel());
                }
            } else if (!TextUtils.isEmpty(itemForList.getExtraValue())) {//左右两字段展示
                creator.setBottomTwoRightTextFromSequence(itemForList.getDescription(), itemForList.getCategory(), itemForList.getExtraKey(), itemForList.getExtraValue());
            } else if (!TextUtils.isEmpty(itemForList.getDisplaySubText())) {//左右两字段展示
                creator.setBottomTwoRightTextFromSequence(itemForList.getDescription(), itemForList.getCategory(), itemForList.getDisplayPrice(), itemForList.getDisplaySubText());
            } else if (!TextUtils.isEmpty(itemForList.getSubLabel())) {
                if (isTheLast) {
                    creator.setBottomWithTagStyle5(itemForList.getDescription(), itemForList.getCategory(), itemForList.getStatus(), itemForList.wordCount, itemForList.getSubLabel());
                } else {
                    creator.setBottomPairStyle5(itemForList.getDescription(), itemForList.getCategory(), itemForList.getSubLabel());
                }
            } else if (!TextUtils.isEmpty(itemForList.getUnit()) && !TextUtils.isEmpty(itemForList.getUnitValueText())
                    && TextUtils.isDigitsOnly(itemForList.getUnitValueText()) && Long.parseLong(itemForList.getUnitValueText()) > 0) {
                long number = Long.parseLong(itemForList.getUnitValueText());
                // For the 字 unit the number is passed as the value with a word count of 0; other
                // units pass the item's word count alongside the number.
                if ("字".equals(itemForList.getUnit())) {
                    if (isTheLast) {
                        creator.setBottomWithListValues(itemForList.getDescription(), itemForList.getStatus(), itemForList.getTags(), 0, number, itemForList.getUnit());
                    } else
                        creator.setBottomWithFormattedValue(itemForList.getDescription(), itemForList.getCategory(), itemForList.getStatus(), 0, number, itemForList.getUnit());
                } else {
                    if (isTheLast) {
                        creator.setBottomWithListValuesTwo(itemForList.getDescription(), itemForList.getStatus(), itemForList.getTags(), itemForList.wordCount, number, itemForList.getUnit());
                    } else {
                        creator.setBottomWithCountAndUnit(itemForList.getDescription(), itemForList.getCategory(), number, itemForList.getUnit());
                    }
                }
            } else {
                // With no usable field, the detailed form passes tags and the compact form only
                // description and category.
                if (isTheLast) {
                    creator.setBottomWithListAndTag(itemForList.getDescription(), itemForList.getStatus(), itemForList.wordCount, itemForList.getTags());
                } else
                    creator.setBottomPair(itemForList.getDescription(), itemForList.getCategory());
            }
        }
    }
}
