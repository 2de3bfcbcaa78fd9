package com.qq.reader.module.feed.activity.tabfragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/** Tabs count as changed when a compared field is set on one side only, e.g. a newly given icon. */
public class FeedTabInfoTest {

    private static FeedTabInfo tab(String iconUrl) {
        FeedTabInfo info = new FeedTabInfo(null, "free", "免费", new HashMap<String, Object>());
        info.setId("100020");
        info.setIconUrl(iconUrl);
        return info;
    }

    @Test
    public void iconGivenOnOneSideOnlyIsAChange() {
        assertTrue(tab(null).shallowEqual(tab(null)));
        assertTrue(tab("http://x/i.png").shallowEqual(tab("http://x/i.png")));
        assertFalse(tab(null).shallowEqual(tab("http://x/i.png")));
        assertFalse(tab("http://x/i.png").shallowEqual(tab(null)));
    }
}
