package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

/**
 * The book list card of an audio category page: the same rows as {@link ListCard4Book}, but a row
 * opens the audio book's detail (its id is the media id) with the page's arguments as extras.
 */
public class ListCard4AudioBook extends ListCard4Book {

    /** The arguments of the page that made the card; handed on to the audio book detail. */
    private final Bundle pageArgs;

    public ListCard4AudioBook(NativeBasePage page, String type, Bundle pageArgs) {
        super(page, type);
        this.pageArgs = pageArgs;
    }

    @Override
    public Item createItem() {
        return new AudioBookItem();
    }

    /** A row of an audio book: a tap opens the audio book's detail. */
    public class AudioBookItem extends ExtendedListCard4Book {
        @Override
        public void onItemClick(ListCardCommon card, View view, int position, IEventListener listener) {
            if (listener == null || listener.getFromActivity() == null || getBookId() <= 0) {
                return;
            }
            Bundle extras = pageArgs != null ? new Bundle(pageArgs) : null;
            JumpActivityUtil.goAudioBookDetail(listener.getFromActivity(), String.valueOf(getBookId()),
                    mStatParamString, extras, null);
        }
    }
}
