/*
 * One test creates NativeServerAudioCategoryListPage through PageManager from the
 * pn_audio_category_list page name, refreshes it with a two-book list and checks that the list
 * becomes one ready ListCard4AudioBook. It then inflates and attaches that card, builds a row with
 * createItem, parses one book into it, clicks it with onItemClick and reads the started Intent
 * from the activity's shadow to check the player class and the book ID.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4AudioBook;
import com.qq.reader.module.bookstore.qnative.item.ListBookItem;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The audio category page reads its book list into one audio list card, whose row opens the audio book in the player. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerAudioCategoryListPageTest {

    @Test
    public void bookListBecomesOneAudioCardWhoseRowOpensTheAudioBook() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("KEY_JUMP_PAGENAME", "pn_audio_category_list");
        // The listener is the page's only link to activity, whose shadow later records the start
        // the row's click makes.
        IEventListener listener = new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        };
        NativeBasePage page = PageManager.getInstance().createPage(args, listener);
        assertTrue(page instanceof NativeServerAudioCategoryListPage);
        // Two books, 501 and 502, must go into a single card rather than one card each.
        page.refreshJson(new JSONObject("{\"bookList\":[{\"bid\":501,\"title\":\"有声甲\"},{\"bid\":502,\"title\":\"有声乙\"}]}"));
        assertEquals(1, page.getCards().size());
        ListCard4AudioBook card = (ListCard4AudioBook) page.getCards().get(0);
        assertTrue(card.isDataReady());
        View root = card.inflateView(activity, new FrameLayout(activity));
        card.attachView(root);
        // createItem gives a row that is then parsed with book 501 before it is clicked.
        ListBookItem row = (ListBookItem) card.createItem();
        row.parseData(new JSONObject("{\"bid\":501,\"title\":\"有声甲\"}"));
        // onItemClick gets the card, the attached root, position 0 and the listener.
        row.onItemClick(card, root, 0, listener);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // The player activity is matched by its class name as a string.
        assertEquals("com.qq.reader.audio.player.QRAudioActivity", next.getComponent().getClassName());
        // bid 501 arrives as the String extra real_id, not as a number.
        assertEquals("501", next.getStringExtra("real_id"));
    }
}
