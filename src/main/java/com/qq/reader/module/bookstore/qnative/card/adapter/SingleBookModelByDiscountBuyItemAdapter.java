/*
 * Overrides the bottom step for DiscountBuyItem so styles 17, 72 and 8 get a button bottom built
 * from the discounted price. Other styles use the base layouts, and non-discount items make the
 * build return null.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import com.qq.reader.module.bookstore.qnative.card.model.BookBottomModelCreator;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithButtonModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.DiscountBuyItem;

public class SingleBookModelByDiscountBuyItemAdapter extends SingleBookModelByBookItemAdapter {
    @Override
    protected SingleBookModel fillBottom(BookItem data, int style) {
        if(data instanceof DiscountBuyItem){
            DiscountBuyItem discountBuyItem = (DiscountBuyItem) data;
            BookBottomModelCreator creator = currentModel.getBottomModelCreator();
            String buttonName;
            switch (style){
                case 17:
                    // Style 17 labels the button 立即阅读 when checked is 1 and 领取优惠 otherwise, with
                    // an empty second text and button state 13.
                    buttonName = discountBuyItem.checked == 1 ? "立即阅读" : "领取优惠";
                    SingleBookBottomWithButtonModel model = new SingleBookBottomWithButtonModel(discountBuyItem.discountPriceSpannable(),"",true,buttonName,
                            6);
                    model.buttonState = 13;
                    creator.setBottomModel(model);
                    break;
                case 72:
                    // Style 72 always uses the 免费读 label, passes showPrice as the second text and
                    // sets button state 10.
                    SingleBookBottomWithButtonModel model2 = new SingleBookBottomWithButtonModel(discountBuyItem.discountPriceSpannable(),discountBuyItem.showPrice,true,"免费读",
                            6);
                    model2.buttonState = 10;
                    creator.setBottomModel(model2);
                    break;
                case 8:
                    // Style 8 matches style 17 except that showPrice is the second text and the
                    // unchecked label is 免费领.
                    buttonName = discountBuyItem.checked == 1 ? "立即阅读" : "免费领";
                    SingleBookBottomWithButtonModel model3 = new SingleBookBottomWithButtonModel(discountBuyItem.discountPriceSpannable(),discountBuyItem.showPrice,true,buttonName,
                            6);
                    model3.buttonState = 13;
                    creator.setBottomModel(model3);
                    break;
                default:
                    // Any other style on a discount item falls through to the base style switch.
                    super.fillBottom(data, style);
                    break;
            }
            return currentModel;
        }
        return null;
    }
}
