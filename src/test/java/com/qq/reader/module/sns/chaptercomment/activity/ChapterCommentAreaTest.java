/*
 * Opens the chapter comment area as the reader does, through JumpActivityUtil.goBookNotes for book
 * 100 and chapter 5, with a StandIn server running, and works on its idea tab. openIdeasTab builds
 * ChapterCommentAreaActivity from the captured intent and lets the main looper run for a second.
 * It then picks the NativeFragmentOfChapterEndParaComment out of the fragments and waits until its
 * page holds a paragraph comment card and its list shows rows. The first test checks the request,
 * the note's text and that the text is shown; the second taps the note and checks the sign-in
 * screen it starts.
 */
package com.qq.reader.module.sns.chaptercomment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.NativeFragmentOfChapterEndParaComment;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.card.ChapterEndParagraphCommentCard;
import com.xx.reader.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** A book's notes open the chapter comment area on its idea tab, which asks for the chapter's paragraph notes and lists them with their text. */
@RunWith(RobolectricTestRunner.class)
public class ChapterCommentAreaTest {

    @Test
    public void bookNotesListTheChaptersParagraphNotes() throws Exception {
        try (StandIn server = new StandIn()) {
            NativeFragmentOfChapterEndParaComment tab = openIdeasTab();
            // The request must name bid=100 and cid=5, the book and chapter passed to goBookNotes;
            // on failure the message lists every request.
            assertTrue(server.requests.toString(), server.requests.stream()
                    .anyMatch(r -> r.contains("paraComment/getChapterOver/note?bid=100") && r.contains("cid=5")));
            // Takes the first paragraph comment card, since other cards may come before it;
            // openIdeasTab has already waited for one, so get() finds it.
            BaseCard note = tab.mHoldPage.getCards().stream().filter(c -> c instanceof ChapterEndParagraphCommentCard).findFirst().get();
            assertEquals("这段写得好", ((ChapterEndParagraphCommentCard) note).getCurrentItem().content);
            // its row shows the note's text (after its tags) under its user
            View text = note.getCardRootView().findViewById(R.id.original_content_tv).findViewById(R.id.collapse_expand_text_layout_tv_content);
            // The check uses endsWith so text ahead of the note does not fail it, and on failure
            // the message shows the whole text.
            assertTrue(((TextView) text).getText().toString(), ((TextView) text).getText().toString().endsWith("这段写得好"));
            // isShown holds only if the view and all its ancestors are visible and the view is
            // attached to a window.
            assertTrue(text.isShown());
            ListView list = tab.getView().findViewById(R.id.list_layout);
            // At least one row must exist beyond the header and footer views.
            assertTrue(list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        }
    }

    /** A tap on a listed note replies to it; signed out, it first opens the sign-in (entry 12, the reply's). */
    @Test
    public void aTapOnANoteAsksASignedOutUserToSignInToReply() throws Exception {
        try (StandIn server = new StandIn()) {
            NativeFragmentOfChapterEndParaComment tab = openIdeasTab();
            BaseCard note = tab.mHoldPage.getCards().stream().filter(c -> c instanceof ChapterEndParagraphCommentCard).findFirst().get();
            // performClick returns true only when the card's root has a click listener.
            assertTrue(note.getCardRootView().performClick());
            // The started activity is recorded on the fragment's own activity, so the intent is
            // read from there.
            Intent signIn = Shadows.shadowOf(tab.getActivity()).getNextStartedActivity();
            assertTrue("the tap opened nothing", signIn != null);
            assertEquals("com.qq.reader.login.client.impl.XXLoginActivity", signIn.getComponent().getClassName());
            // -1 is the default, so an intent without "login_from" fails here.
            assertEquals(12, signIn.getIntExtra("login_from", -1));
        }
    }

    /** Opens a book's notes as the reader does and waits until the idea tab lists the chapter's notes. */
    private static NativeFragmentOfChapterEndParaComment openIdeasTab() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // goBookNotes gets the title, book 100, chapter 5, true and null, and returns true once it
        // has started the area.
        assertTrue(JumpActivityUtil.goBookNotes(from, "夜航", 100L, 5L, true, null));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(ChapterCommentAreaActivity.class.getName(), next.getComponent().getClassName());
        ChapterCommentAreaActivity area = Robolectric.buildActivity(ChapterCommentAreaActivity.class, next).setup().get();
        // the tab pager loads its shown page a moment after it is laid out
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // If several fragments match, the last one wins; the assertion message lists all fragments
        // when none do.
        NativeFragmentOfChapterEndParaComment ideas = null;
        for (Fragment f : area.getSupportFragmentManager().getFragments()) {
            if (f instanceof NativeFragmentOfChapterEndParaComment) {
                ideas = (NativeFragmentOfChapterEndParaComment) f;
            }
        }
        assertTrue(area.getSupportFragmentManager().getFragments().toString(), ideas != null);
        final NativeFragmentOfChapterEndParaComment tab = ideas;
        // Waits first for the cards, then separately for the list's adapter, because holding cards
        // does not by itself mean the list already shows them.
        StandIn.await(() -> tab.mHoldPage.getCards().stream().anyMatch(c -> c instanceof ChapterEndParagraphCommentCard));
        ListView list = tab.getView().findViewById(R.id.list_layout);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return tab;
    }
}
