/*
 * Covers the crowdfunding message list in two ways. The first test feeds applyJson two messages
 * and checks several things: they become MessageNotifyCards with 302 first, the newest card's
 * title comes from the sender's title and its image from img, and the other card keeps its target
 * as URL. It also checks that both messages are cached and that MessageCrowdFundingDBLoadTask
 * rebuilds the same order in a fresh page. The second test shows two hand-made cards through
 * NativeFragmentOfCrowdfunding, deletes one through doFunction and the confirm dialog, and checks
 * that the other remains.
 */
package com.qq.reader.module.qmessage.crowdfunding.page;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.qmessage.crowdfunding.fragment.NativeFragmentOfCrowdfunding;
import com.qq.reader.module.qmessage.crowdfunding.task.MessageCrowdFundingDBLoadTask;
import com.qq.reader.module.qmessage.data.impl.MessageNotifyCard;
import com.qq.reader.module.qmessage.data.model.MessageNotificationModel;
import com.qq.reader.module.qmessage.db.MessageColumnCacheDBHandler;
import com.xx.reader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The crowdfunding list makes a notification card of each message, newest first, and caches the
 * messages; its load task makes the same cards from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCrowdfundingPageTest {

    /** The list fragment that holds the pages (it gives them to their cards). */
    private final IEventListener list = new IEventListener() {
        // The pages only need a listener object here; its callbacks do nothing and it gives no
        // activity.
        @Override
        public void doFunction(Bundle bundle) {
        }

        @Override
        public Activity getFromActivity() {
            return null;
        }
    };

    @After
    public void tearDown() {
        // Both tests use ids 301 and 302, so removing them from the cache keeps one test's rows
        // out of the next.
        MessageColumnCacheDBHandler.getInstance().deleteMessage(301);
        MessageColumnCacheDBHandler.getInstance().deleteMessage(302);
    }

    @Test
    public void messagesBecomeCardsNewestFirstAndAreCached() throws Exception {
        MessageCrowdfundingPage page = new MessageCrowdfundingPage(new Bundle());
        page.setEventListener(list);
        // 301 has ctime 100 and 302 has ctime 200, so 302 is expected first although it is listed
        // second.
        page.applyJson(new JSONObject("{\"messages\":["
                + "{\"mid\":301,\"ctime\":100,\"target\":\"uniteqqreader://nativepage/a\",\"data\":{\"content\":\"众筹开始\",\"sender\":{\"nickname\":\"书友甲\"}}},"
                + "{\"mid\":302,\"ctime\":200,\"data\":{\"content\":\"众筹成功\",\"img\":\"http://img/1.png\",\"sender\":{\"title\":\"众筹小助手\"}}}]}"));

        assertEquals(2, page.getCards().size());
        MessageNotificationModel newest = (MessageNotificationModel) ((MessageNotifyCard) page.getCards().get(0)).getModel();
        assertEquals(302, newest.getMessageId());
        assertEquals("众筹小助手", newest.getTitle());
        assertEquals("http://img/1.png", newest.getImageUrl());
        assertEquals("uniteqqreader://nativepage/a",
                ((MessageNotificationModel) ((MessageNotifyCard) page.getCards().get(1)).getModel()).getUrl());
        // Parsing also fills the cache: both messages come back from getLatestMessages.
        assertEquals(2, MessageColumnCacheDBHandler.getInstance().getLatestMessages().size());

        MessageCrowdfundingPage cached = new MessageCrowdfundingPage(new Bundle());
        cached.setEventListener(list);
        // run() is called directly on the test thread, so the cards are in place when it returns.
        new MessageCrowdFundingDBLoadTask(cached).run();
        assertEquals(2, cached.getCards().size());
        assertEquals(302, ((MessageNotifyCard) cached.getCards().get(0)).getModel().getMessageId());
    }

    @Test
    public void deletingOneMessageKeepsTheOthersListed() throws Exception {
        MessageCrowdfundingPage page = new MessageCrowdfundingPage(new Bundle());
        // Builds the two cards by hand, without JSON, so only the fragment's delete path is
        // exercised.
        for (long mid = 301; mid <= 302; mid++) {
            MessageNotificationModel model = new MessageNotificationModel();
            model.setMid(mid);
            model.setContent("众筹消息" + mid);
            MessageNotifyCard card = new MessageNotifyCard(page);
            card.setModel(model);
            page.addCard(card);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NativeFragmentOfCrowdfunding shown = new NativeFragmentOfCrowdfunding();
        HashMap<String, Object> args = new HashMap<>();
        // The page is handed over under LOCAL_STORE_HOLD_PAGE before the fragment is added, so its
        // list shows these cards.
        args.put("LOCAL_STORE_HOLD_PAGE", page);
        shown.setHashArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown).commitNow();
        ListView list = shown.getView().findViewById(R.id.list_layout);

        Bundle delete = new Bundle();
        delete.putInt("function_type", 22);
        delete.putLong("message_id", 301);
        // The bundle carries function type 22 and message id 301; the test then presses the 确定
        // button in the latest dialog.
        shown.doFunction(delete);
        ArrayList<View> ok = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();

        // Header and footer rows are subtracted so that only message rows count, and exactly one
        // must remain.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(302, ((MessageNotifyCard) list.getItemAtPosition(list.getHeaderViewsCount())).getModel().getMessageId());
    }
}
