/*
 * Applies one server answer to both the classify list page and the rank list page and checks that
 * each turns it into the same rows. assertRows takes its activity from the page's event listener,
 * so setEventListener comes before it. It then checks for one ready AudioZoneMoreBookListCard per
 * lbookList entry, and that the first row shows its title and chapter count.
 */
package com.qq.reader.module.audio.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.audio.card.AudioZoneMoreBookListCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The audio zone's category and rank lists read their answer's "lbookList" into one audio row per
 * book, and a row shows its book.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMoreBookListPageTest {

    /**
     * Two books: the first has a playCount and a chapterCount of 25, and the second has no
     * playCount, so a missing field must not stop its card from being made.
     */
    private static final String ANSWER = "{\"code\":0,\"data\":{\"expireTime\":60,\"lbookList\":["
            + "{\"adid\":7001,\"title\":\"山河故事\",\"intro\":\"一部长篇\",\"playCount\":12000,\"chapterCount\":25},"
            + "{\"adid\":7002,\"title\":\"夜航\",\"intro\":\"短篇\",\"chapterCount\":8}]}}";

    /** The page's screen: it opens what the rows ask for. */
    private static IEventListener screen() {
        // A new activity is built on each call, and getFromActivity hands it back.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new IEventListener() {
            // Events raised by the rows are ignored here.
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        };
    }

    private static void assertRows(NativeBasePage page) throws Exception {
        // Two cards, one for each lbookList entry.
        assertEquals(2, page.getCards().size());
        for (BaseCard card : page.getCards()) {
            assertTrue(card instanceof AudioZoneMoreBookListCard);
            assertTrue(card.isDataReady());
        }
        Activity activity = page.getEventListener().getFromActivity();
        BaseCard first = page.getCards().get(0);
        // Inflating and attaching only the first card is enough to read its bound views.
        View row = first.inflateView(activity);
        first.attachView(row);
        assertEquals("山河故事", ((TextView) row.findViewById(R.id.book_name)).getText().toString());
        // The first book's chapterCount of 25 becomes the last-chapter text.
        assertEquals("25集", ((TextView) row.findViewById(R.id.last_chapter)).getText().toString());
    }

    @Test
    public void classifyListMakesAudioRows() throws Exception {
        Bundle args = new Bundle();
        // The classify page is built from a category argument and the rank page from an action id
        // and tag, and both then read the same answer.
        args.putString("URL_BUILD_PERE_CATEGORY", "3");
        NativeServerPageOfAudioClassifyBookList page = new NativeServerPageOfAudioClassifyBookList(args);
        page.setEventListener(screen());
        page.applyJson(new JSONObject(ANSWER));
        assertRows(page);
    }

    @Test
    public void rankListMakesAudioRows() throws Exception {
        Bundle args = new Bundle();
        args.putString("KEY_ACTIONID", "audio_hot");
        args.putString("KEY_ACTIONTAG", "audio");
        NativeServerPageOfAudioRankBookList page = new NativeServerPageOfAudioRankBookList(args);
        page.setEventListener(screen());
        page.applyJson(new JSONObject(ANSWER));
        assertRows(page);
    }
}
