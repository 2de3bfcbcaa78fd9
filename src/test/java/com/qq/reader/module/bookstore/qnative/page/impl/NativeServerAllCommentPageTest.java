/*
 * Both tests create NativeServerAllCommentPage through PageManager from a jump Bundle with the
 * author ID 9001, and KEY_ACTIONTAG picks the tab: 2 for ideas, 0 for comments. Each test builds
 * its request URL, feeds response JSON through refreshJson and checks the cards. The idea test
 * then inflates and attaches its card and reads the views; the comment test passes a delete result
 * through onActivityResult and checks the list afterwards.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.SingleNoteIdeaCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForNoteIdeaList;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.xx.reader.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An author's all-comment page on its idea tab asks for the author's ideas and reads them into idea cards, which show the note's author, chapter and counts; on its comment tab a comment deleted from its detail leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerAllCommentPageTest {

    @Test
    public void ideaTabReadsTheIdeasIntoCards() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("KEY_JUMP_PAGENAME", "author_all_comment");
        // Action tag 2 must make the page ask getManitoIdea and select the third of its three
        // action tags, as checked below.
        args.putString("KEY_ACTIONTAG", "2");
        args.putString("AUTHORPAGE_KEY_AUTHORID", "9001");
        NativeBasePage page = PageManager.getInstance().createPage(args, new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        });
        assertTrue(page instanceof NativeServerAllCommentPage);
        NativeServerAllCommentPage commentPage = (NativeServerAllCommentPage) page;
        // The author ID from the Bundle goes into the request as authorId=9001.
        assertTrue(commentPage.buildRequestUrl(args).contains("getManitoIdea?authorId=9001"));
        // The idea tab is shown by the note-idea list fragment.
        assertEquals(NativePageFragmentForNoteIdeaList.class, page.getFragmentClass());
        // One idea with paraCmtId p1, agree 3, pub 0 and showAuthorTag 1, plus pagestamp 5.
        page.refreshJson(new JSONObject("{\"ideaList\":[{\"paraCmtId\":\"p1\",\"nick\":\"作者甲\",\"bookChapterName\":\"第一章\","
                + "\"originalContent\":\"原文\",\"replyContent\":\"说得好\",\"repedUid\":\"u2\",\"replyedNick\":\"乙\","
                + "\"agree\":3,\"replyCount\":2,\"pub\":0,\"showAuthorTag\":1}],\"pagestamp\":5}"));
        assertEquals(1, page.getCards().size());
        BaseCard card = page.getCards().get(0);
        assertTrue(card instanceof SingleNoteIdeaCard);
        // The card is mapped under its paraCmtId, p1.
        assertEquals(card, page.getCardMap().get("p1"));
        PageRankInfo info = page.getRankInfo();
        // Three action tags, and the selected one is at index 2, the same number passed as
        // KEY_ACTIONTAG.
        assertEquals(3, info.getActionTags().size());
        assertTrue(info.getActionTags().get(2).selected);

        // The card is inflated into a fresh FrameLayout parent and bound with attachView before
        // its views are read.
        View root = card.inflateView(activity, new FrameLayout(activity));
        card.attachView(root);
        assertEquals("作者甲", ((TextView) root.findViewById(R.id.tv_note_author_name)).getText().toString());
        assertEquals("第一章", ((TextView) root.findViewById(R.id.tv_note_chapter_name)).getText().toString());
        // agree 3 shows as 赞3, the count after the 赞 prefix, and avatar_text must be visible for
        // this idea.
        assertEquals("赞3", ((TextView) root.findViewById(R.id.tv_note_like_num)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.avatar_text).getVisibility());
    }

    /** Held here: the page and its cards keep their listener only weakly. */
    private IEventListener commentListener;

    @Test
    public void deletedCommentLeavesTheCommentTab() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("KEY_JUMP_PAGENAME", "author_all_comment");
        // Action tag 0 is the comment tab, whose request goes to manitoComments.
        args.putString("KEY_ACTIONTAG", "0");
        args.putString("AUTHORPAGE_KEY_AUTHORID", "9001");
        commentListener = new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return activity;
            }
        };
        NativeBasePage page = PageManager.getInstance().createPage(args, commentListener);
        assertTrue(((NativeServerAllCommentPage) page).buildRequestUrl(args).contains("manitoComments?authorId=9001"));
        // Two comments, c1 and c2; each must become a card whose ID is its commentid.
        page.refreshJson(new JSONObject("{\"commentlist\":[{\"commentid\":\"c1\",\"title\":\"好书\",\"content\":\"值得一读\",\"agree\":2},"
                + "{\"commentid\":\"c2\",\"title\":\"再读\",\"content\":\"又看了一遍\",\"agree\":1}],\"pagestamp\":5}"));
        assertEquals(2, page.getCards().size());
        // The result carries the delete action and the comment ID c1, the extras read when a
        // comment leaves the list.
        Intent result = new Intent().putExtra("operation_comment_action", "operation_comment_action_del")
                .putExtra("operation_comment_id", "c1");
        // Request code 0 and RESULT_OK, with a Handler on the main looper.
        page.onActivityResult(0, Activity.RESULT_OK, result, new Handler(Looper.getMainLooper()));
        // Only c1 is removed, so c2 remains as the single card, matched by getCardId.
        assertEquals(1, page.getCards().size());
        assertEquals("c2", page.getCards().get(0).getCardId());
    }
}
