/*
 * Local page that builds no cards: fillData ignores the JSON and serializeCards returns null. Its
 * only real job is picking the fragment, which is the XX stack fragment while
 * BookStoreDisableManager reports the book store disabled and the regular stack fragment
 * otherwise.
 */
package com.qq.reader.bookstore.page;

import com.qq.reader.bookstore.disable.BookStoreDisableManager;
import com.qq.reader.bookstore.fragment.NativeBookStoreStackFragment;
import com.qq.reader.bookstore.fragment.xx.NativeBookStoreStackXXFragment;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBaseLocalPage;

import java.util.List;

import org.json.JSONObject;

public class NativeLocalStackRankPage extends NativeBaseLocalPage {

    @Override
    protected void fillData(JSONObject outerJson) {

    }

    @Override
    public String serializeCards(List<BaseCard> cardDataList) {
        return null;
    }

    @Override
    public Class getFragmentClass() {
        return BookStoreDisableManager.getInstance().isBookStoreDisabled() ? NativeBookStoreStackXXFragment.class :
                NativeBookStoreStackFragment.class;
    }
}
