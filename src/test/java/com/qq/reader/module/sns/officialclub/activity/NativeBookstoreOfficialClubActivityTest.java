/*
 * Starts the official club activity from an intent carrying a book id, a book name and two tabs,
 * while a StandIn server stays open for the whole run. It checks three things: the activity does
 * not finish on start, the view pager has one page per tab, and the header title and comment count
 * are filled after a request containing indexforcommonzone.
 */
package com.qq.reader.module.sns.officialclub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.module.sns.fansclub.activity.TabInfom;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import server.StandIn;

/** The official club screen shows its feed and hot tabs and fills its header from the feed page's answer. */
@RunWith(RobolectricTestRunner.class)
public class NativeBookstoreOfficialClubActivityTest {

    private static final String ANSWER = "{\"code\":0,\"bookforommonzone\":{\"title\":\"官方圈\",\"intro\":\"欢迎来聊\","
            + "\"commentcount\":12,\"icon\":\"\",\"background\":\"\",\"topuser\":[{\"nickname\":\"甲\",\"icon\":\"\"}]}}";

    @Test
    public void theClubShowsItsTabsAndTheHeaderOfTheServersAnswer() throws Exception {
        try (StandIn server = new StandIn()) {
            ArrayList<TabInfom> tabs = new ArrayList<>();
            tabs.add(new TabInfom("动态", "officialclub_feed"));
            tabs.add(new TabInfom("热门", "officialclub_hot"));
            // Two TabInfom entries are passed under local_tab_info, so the pager below is expected
            // to report a count of 2.
            Intent intent = new Intent()
                    .putExtra("URL_BUILD_PERE_BOOK_ID", 770001L)
                    .putExtra("PARA_TYPE_BOOK_NAME", "书友圈")
                    .putParcelableArrayListExtra("local_tab_info", tabs);
            final NativeBookstoreOfficialClubActivity club =
                    Robolectric.buildActivity(NativeBookstoreOfficialClubActivity.class, intent).setup().get();

            assertFalse(club.isFinishing());
            assertEquals(2, ((ViewPager) club.findViewById(R.id.common_tab_viewpager)).getAdapter().getCount());
            final TextView title = club.findViewById(R.id.officialclub_header_title);

            // The header is filled only after the request answers. The main looper is first run
            // for 500 ms, and then the title is polled until it reads the club name.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            StandIn.await(() -> "官方圈".equals(title.getText().toString()));
            // The request log is passed as the assertion message, so a failure prints every
            // request the server recorded.
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("indexforcommonzone")));
            assertEquals("官方圈", title.getText().toString());
            assertEquals("12条书评", ((TextView) club.findViewById(R.id.officialclub_header_commentcount)).getText().toString());
        }
    }
}
