package com.qq.reader.module.bookstore.secondpage.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bookstore second page's request: its address carries the page's filters, in the server's order. */
@RunWith(RobolectricTestRunner.class)
public class SecondPageUrlUtilTest {

    @Test
    public void pageFiltersBecomeTheQueryOfItsAddress() {
        Bundle b = new Bundle();
        b.putString("KEY_ACTIONTAG", "1");
        b.putString("bids", "11,12");
        b.putLong("KEY_PAGEINDEX", 3);
        b.putString("KEY_JUMP_TOPICID", "t9");
        assertEquals("https://h.example/second?sex=1&pagestamp=3&bids=11,12&topicId=t9",
                SecondPageUrlUtil.buildUrlWithParams("https://h.example/second", b));
        // the first page is asked for when no index is given; a page index of 0 leaves it out
        assertEquals("https://h.example/second?pagestamp=1", SecondPageUrlUtil.buildUrlWithParams("https://h.example/second", new Bundle()));
        Bundle none = new Bundle();
        none.putLong("KEY_PAGEINDEX", 0);
        assertEquals("https://h.example/second", SecondPageUrlUtil.buildUrlWithParams("https://h.example/second", none));
    }
}
