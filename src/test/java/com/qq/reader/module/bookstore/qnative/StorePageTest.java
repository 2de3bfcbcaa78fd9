/*
 * Builds store pages through PageManager.createPage from a bundle's KEY_JUMP_PAGENAME and feeds
 * them server JSON with refreshJson. The checks look at the cards each page makes from that JSON.
 * One test lays out a list card and counts its rows. The last test builds
 * NativeBookStoreSecondpageActivity and runs a NativeAction whose bundle names a page. It expects
 * that page to be started for a result carrying the action's extras and request code.
 */
package com.qq.reader.module.bookstore.qnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.DefaultCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4BookCollectList;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfAppointedBookList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** A store page named by its bundle reads the server's card list into its cards (a type the app lacks gets the default card), a list card lays out one row an entry, and a card action naming a page opens it. */
@RunWith(RobolectricTestRunner.class)
public class StorePageTest {

    @Test
    public void aPageReadsItsCardListAndAListCardLaysOutARowPerEntry() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("KEY_JUMP_PAGENAME", "page_name_appointed_book_list");
        // The listener only has to give the activity the page works in; doFunction is left empty
        // because no page event is checked here.
        NativeBasePage page = PageManager.getInstance().createPage(args, new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        });
        assertTrue(page instanceof NativeServerPageOfAppointedBookList);
        // The card list has one known type and one the app does not have; both become cards, in
        // answer order.
        page.refreshJson(new JSONObject("{\"cardlist\":[{\"type\":\"ListCard4BookCollectList\",\"data\":{\"data\":["
                + "{\"id\":11,\"title\":\"完本精选\",\"intro\":\"甲\"},{\"id\":12,\"title\":\"新书速递\",\"intro\":\"乙\"}]}},"
                + "{\"type\":\"NoSuchCardOfThisApp\",\"data\":{}}]}"));
        assertEquals(2, page.getCards().size());
        // The unknown type still takes a slot, as a DefaultCard at its own index 1, so the count
        // stays 2.
        assertTrue(page.getCards().get(1) instanceof DefaultCard);
        BaseCard card = page.getCards().get(0);
        assertTrue(card instanceof ListCard4BookCollectList);
        assertTrue(card.isDataReady());

        // inflateView makes the card's root and attachView binds the parsed entries to it; the two
        // entries give two child rows.
        View root = card.inflateView(activity, new FrameLayout(activity));
        card.attachView(root);
        assertEquals(2, ((ViewGroup) root).getChildCount());
    }

    @Test
    public void aThirdPageMakesItsBookListCardFromTheBookList() throws Exception {
        Bundle args = new Bundle();
        args.putString("KEY_JUMP_PAGENAME", "pn_thirdpage");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeBasePage page = PageManager.getInstance().createPage(args, new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        });
        assertTrue(page instanceof com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfThirdPage);
        // The third page's bookList of two books becomes a single ListCard4Book card, not one card
        // per book.
        page.refreshJson(new JSONObject("{\"bookList\":[{\"bid\":11,\"title\":\"天亮\"},{\"bid\":12,\"title\":\"夜航\"}],\"nextPage\":1}"));
        assertEquals(1, page.getCards().size());
        assertTrue(page.getCards().get(0) instanceof com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book);
        assertTrue(page.getCards().get(0).isDataReady());
        // nextPage of 1 in the answer leaves loading more enabled.
        assertTrue(((com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfThirdPage) page).isLoadMoreEnabled());
    }

    @Test
    public void aThirdPageWithAnEmptyCoverTagExclusionStillMakesItsBookRows() throws Exception {
        Bundle args = new Bundle();
        args.putString("KEY_JUMP_PAGENAME", "pn_thirdpage");
        // An empty exclusion type is still a value, set explicitly here, and must not remove any
        // rows.
        args.putString("BOOK_INFO_COVER_FLAG_EXCLUDE_TYPE", "");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeBasePage page = PageManager.getInstance().createPage(args, new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        });
        page.refreshJson(new JSONObject("{\"bookList\":[{\"bid\":11,\"title\":\"天亮\"},{\"bid\":12,\"title\":\"夜航\"}],\"nextPage\":1}"));
        assertEquals(1, page.getCards().size());
        assertTrue(page.getCards().get(0).isDataReady());
        // Both books of the answer remain as items of the single card.
        assertEquals(2, page.getCards().get(0).getItemList().size());
    }

    @Test
    public void aCardActionNamingAPageOpensThatPageForItsResult() {
        Bundle page = new Bundle();
        page.putString("KEY_JUMP_PAGENAME", "page_name_appointed_book_list");
        // The screen is built on a page bundle so the action has a running second-page activity to
        // start from.
        NativeBookStoreSecondpageActivity screen = Robolectric.buildActivity(NativeBookStoreSecondpageActivity.class,
                new Intent().putExtras(page)).setup().get();
        Bundle action = new Bundle();
        action.putString("KEY_JUMP_PAGENAME", "bookclubreply");
        action.putString("COMMENT_ID", "c42");
        // These two extras make the action start its page for a result with the given request
        // code.
        action.putBoolean("newactivitywithresult", true);
        action.putInt("newactivitywithresult_requestcode", 60000);
        new NativeAction(action).execute(screen);
        // The started page carries the action's page name and COMMENT_ID, and its request code is
        // the one the action set.
        ShadowActivity.IntentForResult next = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(60000, next.requestCode);
        assertEquals("bookclubreply", next.intent.getStringExtra("KEY_JUMP_PAGENAME"));
        assertEquals("c42", next.intent.getStringExtra("COMMENT_ID"));
    }
}
