/*
 * Adds a RankingItemFragment to an activity, then detaches and re-attaches it so its view is
 * destroyed and built again. It checks that the new root RecyclerView again has a
 * GridLayoutManager.
 */
package com.xx.reader.main.bookstore.item;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A ranking page whose view is destroyed and made again, as when paged out and back in. */
@RunWith(RobolectricTestRunner.class)
public class RankingItemFragmentTest {

    @Test
    public void aRecreatedViewGetsItsGridAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankingItemFragment page = new RankingItemFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Each step uses commitNow so it takes effect before the next one; detach tears the view
        // down and attach makes a new one.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertTrue(((RecyclerView) page.getView()).getLayoutManager() instanceof GridLayoutManager);
    }
}
