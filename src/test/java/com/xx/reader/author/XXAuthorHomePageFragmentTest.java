/*
 * Opens the author page from a blank FragmentActivity through the author qurl, then builds
 * whatever activity that qurl started from its intent. The XXAuthorHomePageFragment is picked out
 * of that activity's fragments, and the test polls its adapter until four items are there. It then
 * checks the request line, the name shown and the titles of the work rows.
 */
package com.xx.reader.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.R;
import com.xx.reader.author.viewbinditems.XXAuthorSingleWorkItem;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The author qurl opens the author's page with the author's name and works from the server. */
@RunWith(RobolectricTestRunner.class)
public class XXAuthorHomePageFragmentTest {

    @Test
    public void theAuthorPageShowsTheAuthorAndTheWorks() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // excuteURL must report the qurl as handled; the activity it started is then read from
            // the shadow.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/authors/homepage?authorId=10001"));
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            // The class comes from the intent's component, so the test does not hard-code which
            // activity hosts the page; setup brings that activity up to resume, so its fragment is
            // attached.
            FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // findFirst().get() throws NoSuchElementException if no such fragment was added.
            XXAuthorHomePageFragment page = (XXAuthorHomePageFragment) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof XXAuthorHomePageFragment).findFirst().get();
            StandIn.await(() -> page.mAdapter.getData().size() == 4);
            // request gives the whole recorded line: method, path and query.
            assertEquals("GET /xxsy/author/homepageInfo?authorId=10001", server.request("/xxsy/author/homepageInfo"));
            assertEquals("顾远", ((TextView) screen.findViewById(R.id.author_homepage_name)).getText().toString());
            // Of the four items, only the XXAuthorSingleWorkItem ones count as works, which leaves
            // two titles.
            List<String> works = page.mAdapter.getData().stream().filter(item -> item instanceof XXAuthorSingleWorkItem)
                    .map(item -> ((BookInfo) ((XXAuthorSingleWorkItem) item).getItemData()).getTitle()).collect(Collectors.toList());
            assertEquals(List.of("长河落日", "渡口"), works);
        }
    }
}
