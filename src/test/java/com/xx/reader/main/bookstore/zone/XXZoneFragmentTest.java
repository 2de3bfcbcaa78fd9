/*
 * Opens zone pages through their qurls against the StandIn test server, then checks which request
 * each page sent and which card item classes its adapter holds once data arrives. The open helper
 * runs the qurl from a plain activity, builds the activity that was started from its intent and
 * picks out its XXZoneFragment. The cards helper drops info stream title items so that only the
 * card types are compared. The free zone test signs a user in first, and the After method signs
 * out again.
 */
package com.xx.reader.main.bookstore.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.main.bookstore.bean.CardRootBean;
import com.xx.reader.main.bookstore.zone.item.XXZoneEntranceItem;
import com.xx.reader.main.bookstore.zone.item.XXZoneHor4Ver2Item;
import com.xx.reader.main.bookstore.zone.item.XXZoneHor4Ver2ItemLimitFree;
import com.xx.reader.main.bookstore.zone.item.XXZoneVerItem;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The free zone qurl opens the zone page on the free zone's address and shows its cards. */
@RunWith(RobolectricTestRunner.class)
public class XXZoneFragmentTest {

    /**
     * Clears the login key and logs out after each test, so a sign-in made by one test is gone
     * before the next.
     */
    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    /**
     * excuteURL must report the qurl as handled. The started intent names the target activity
     * class, which is loaded by name and built with that intent so its fragments exist after
     * setup.
     */
    private static XXZoneFragment open(String qurl) throws Exception {
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, qurl));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // findFirst().get() throws if the screen holds no XXZoneFragment, which fails the test.
        return (XXZoneFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof XXZoneFragment).findFirst().get();
    }

    /**
     * Maps each adapter item to its class and removes XXZoneInfoStreamTitleItem entries, so the
     * lists compare only the order of the cards.
     */
    private static List<Class<?>> cards(XXZoneFragment zone) {
        return zone.mAdapter.getData().stream().map(Object::getClass)
                .filter(type -> type != com.xx.reader.main.bookstore.zone.item.XXZoneInfoStreamTitleItem.class).collect(Collectors.toList());
    }

    @Test
    public void theOtherZonesShowEachOfTheirCards() throws Exception {
        try (StandIn server = new StandIn()) {
            XXZoneFragment finish = open("uniteqqreader://nativepage/zone/finish");
            // The adapter fills asynchronously, so the test waits for a first item before reading
            // the request log or the cards.
            StandIn.await(() -> finish.mAdapter.getData().size() > 0);
            // The finish zone must have sent a GET on its own zone path.
            assertEquals("GET /xxsy/bookstore/zone/finish", server.request("/zone/finish"));
            assertEquals(List.of(XXZoneEntranceItem.class, XXZoneHor4Ver2Item.class, XXZoneHor4Ver2ItemLimitFree.class, XXZoneVerItem.class),
                    cards(finish));
            // Each further zone is opened from a fresh activity, and short and guo are checked
            // only for their card lists.
            XXZoneFragment shortZone = open("uniteqqreader://nativepage/zone/short");
            StandIn.await(() -> shortZone.mAdapter.getData().size() > 0);
            assertEquals(List.of(XXZoneHor4Ver2Item.class, XXZoneVerItem.class), cards(shortZone));
            XXZoneFragment guo = open("uniteqqreader://nativepage/zone/guo");
            StandIn.await(() -> guo.mAdapter.getData().size() > 0);
            assertEquals(List.of(XXZoneEntranceItem.class, XXZoneHor4Ver2Item.class, XXZoneVerItem.class), cards(guo));
        }
    }

    @Test
    public void theFreeZoneShowsTheFreeZonesCards() throws Exception {
        // A user of login type 2 with uin 42 and key key42 is signed in before the page opens.
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // Same steps as the open helper, written out inline.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/zone/free"));
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            XXZoneFragment zone = (XXZoneFragment) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof XXZoneFragment).findFirst().get();
            StandIn.await(() -> zone.mAdapter.getData().size() > 0);
            // Looked up by the shared prefix, the recorded request must still be the zone/free
            // path, which shows the page asked for the free zone.
            assertEquals("GET /xxsy/bookstore/zone/free", server.request("/xxsy/bookstore/zone/"));
            assertTrue(zone.isZoneFree());
            // The first item is cast to XXZoneVerItem, so a different first card fails with a
            // ClassCastException; its card data must hold three books.
            XXZoneVerItem picks = (XXZoneVerItem) zone.mAdapter.getData().get(0);
            assertEquals(3, ((CardRootBean) picks.getItemData()).getBookList().size());
        }
    }
}
