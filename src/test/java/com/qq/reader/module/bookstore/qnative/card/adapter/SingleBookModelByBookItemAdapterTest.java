/*
 * One test parses a BookItem from JSON, passes it through
 * SingleBookModelByBookItemAdapter.buildDefaultModel and reads the left text of the model's bottom
 * component.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import static org.junit.Assert.assertEquals;

import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book row whose value is a retention rate shows it as a percentage with one decimal. */
@RunWith(RobolectricTestRunner.class)
public class SingleBookModelByBookItemAdapterTest {

    @Test
    public void aRetentionValueKeepsItsDecimalInTheBottomRow() throws Exception {
        BookItem book = new BookItem();
        // With unit 留存, unitValue 123456 must show as 12.3%, which matches 123456 divided by 10000
        // (12.3456) shown with one decimal and the unit after the sign.
        book.parseData(new JSONObject("{\"bid\":11,\"title\":\"天亮\",\"unit\":\"留存\",\"unitValue\":123456}"));
        SingleBookModel model = new SingleBookModelByBookItemAdapter().buildDefaultModel(book, 10);
        assertEquals("12.3%留存", ((SingleBookBottomModel) model.bottomComponent).leftText.toString());
    }
}
