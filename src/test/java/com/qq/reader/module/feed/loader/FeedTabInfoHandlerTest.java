/*
 * Parses two tab lists with the default parser, a preloaded one and a stored one with an extra
 * tab, merges them with mergeWithBundle, and checks the resulting order of tab ids.
 */
package com.qq.reader.module.feed.loader;

import static org.junit.Assert.assertEquals;

import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Merging the stored feed tabs into the preloaded ones. */
@RunWith(RobolectricTestRunner.class)
public class FeedTabInfoHandlerTest {

    /**
     * Reduces tabs to their ids, so a whole merged order can be compared as one string.
     */
    private static List<String> ids(List<FeedTabInfo> tabs) {
        List<String> ids = new ArrayList<>();
        for (FeedTabInfo tab : tabs) {
            ids.add(tab.getId());
        }
        return ids;
    }

    @Test
    public void aPositionThreeTabGoesRightAfterTheAnchorInTheFirstSlot() throws Exception {
        FeedTabInfoHandler.TabInfoParser parser = FeedTabInfoHandler.createDefaultParser();
        // The preloaded list holds only the two base tabs, 100005 and 100010.
        List<FeedTabInfo> preloaded = parser.parseTabs(new JSONObject(
                "{\"feedTabs\":[{\"id\":\"100005\",\"title\":\"精选\"},{\"id\":\"100010\",\"title\":\"男生\"}]}"));
        FeedTabInfoBundle bundle = new FeedTabInfoBundle();
        // The stored list adds 100030 with tabPosition "3", after the two base tabs.
        bundle.tabInfos = parser.parseTabs(new JSONObject(
                "{\"feedTabs\":[{\"id\":\"100005\",\"title\":\"精选\"},{\"id\":\"100010\",\"title\":\"男生\"},"
                        + "{\"id\":\"100030\",\"title\":\"听书\",\"tabPosition\":\"3\"}]}"));

        // A handler built with a null first argument is enough here, since only mergeWithBundle is
        // used.
        List<FeedTabInfo> merged = new FeedTabInfoHandler(null, "feed", parser).mergeWithBundle(preloaded, bundle);

        // The stored list puts 100030 last, yet the merge places it right after the anchor 100005
        // and ahead of 100010, so the position value decides the spot rather than its order in the
        // stored list.
        assertEquals("[100005, 100030, 100010]", ids(merged).toString());
    }
}
