package com.qq.reader.share;

import static org.junit.Assert.assertEquals;

import com.qq.reader.share.dft.DefaultShareRequestForBook;
import com.qq.reader.share.request.ShareRequestForBookDetail;
import com.qq.reader.share.request.ShareRequestForComicBook;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A book share's info reply that lacks its data, or isn't JSON, is told to the share once, as an error;
 * a book detail's reply keeps the book id and gives the share its text.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareReplyParseTest {

    private final List<String> events = new ArrayList<>();

    private final ShareRequestAction.DataLoadListener listener = new ShareRequestAction.DataLoadListener() {
        @Override
        public void onDataError() {
            events.add("error");
        }

        @Override
        public void onDataLoaded(ShareRequestAction action) {
            events.add("loaded");
        }
    };

    @Test
    public void aReplyWithoutDataOrNotJsonIsOneError() {
        // mode 2 needs no cover, so a parsed reply would be loaded at once
        DefaultShareRequestForBook book = new DefaultShareRequestForBook(RuntimeEnvironment.getApplication());
        book.setDisplayMode(2);
        book.parseData("{\"code\":0}", book, listener);
        book.parseData("busy", book, listener);
        ShareRequestForComicBook comic = new ShareRequestForComicBook(RuntimeEnvironment.getApplication());
        comic.setDisplayMode(2);
        comic.parseData("{\"code\":0}", comic, listener);
        assertEquals("[error, error, error]", events.toString());
    }

    @Test
    public void aBookDetailReplyKeepsTheBookId() {
        ShareRequestForBookDetail detail = new ShareRequestForBookDetail(RuntimeEnvironment.getApplication());
        detail.setDisplayMode(2);
        detail.parseData("{\"data\":{\"id\":880011,\"title\":\"T\",\"intro\":\"I\"}}", detail, listener);
        assertEquals("880011", detail.getBookId());
        assertEquals("我正在读《T》，觉得很赞，推荐给你", detail.getSourceName());
        assertEquals("[loaded]", events.toString());
    }
}
