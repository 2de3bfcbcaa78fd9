package com.qq.reader.module.qmessage.crowdfunding.page;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.qmessage.crowdfunding.task.MessageCrowdFundingDBLoadTask;
import com.qq.reader.module.qmessage.data.impl.MessageNotifyCard;
import com.qq.reader.module.qmessage.data.model.MessageNotificationModel;
import com.qq.reader.module.qmessage.db.MessageColumnCacheDBHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The crowdfunding list makes a notification card of each message, newest first, and caches the
 * messages; its load task makes the same cards from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCrowdfundingPageTest {

    /** The list fragment that holds the pages (it gives them to their cards). */
    private final IEventListener list = new IEventListener() {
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
        MessageColumnCacheDBHandler.getInstance().deleteMessage(301);
        MessageColumnCacheDBHandler.getInstance().deleteMessage(302);
    }

    @Test
    public void messagesBecomeCardsNewestFirstAndAreCached() throws Exception {
        MessageCrowdfundingPage page = new MessageCrowdfundingPage(new Bundle());
        page.setEventListener(list);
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
        assertEquals(2, MessageColumnCacheDBHandler.getInstance().getLatestMessages().size());

        MessageCrowdfundingPage cached = new MessageCrowdfundingPage(new Bundle());
        cached.setEventListener(list);
        new MessageCrowdFundingDBLoadTask(cached).run();
        assertEquals(2, cached.getCards().size());
        assertEquals(302, ((MessageNotifyCard) cached.getCards().get(0)).getModel().getMessageId());
    }
}
