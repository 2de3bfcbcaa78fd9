/*
 * Drives two parts of the older reader's page business in Robolectric tests. The first test moves
 * a PayPageController through pay states while a listener counts the changes. It then sends a buy
 * through PayPriceEvent.startPay to a main-looper Handler and reads the message back after idling
 * the looper. The second test feeds a ReadPageHelper a chapter switch and read time, parses its
 * JSON report, then asks again to see the report was emptied. ListenerAdapter gives the controller
 * a listener whose methods do nothing, so a test overrides only the one it counts.
 */
package com.qq.reader.module.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.reader.module.readpage.business.paypage.PayEvent;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.business.paypage.PayPriceEvent;
import com.qq.reader.module.readpage.business.paypage.controller.PayPageListener;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The older reader's page business: the pay page's state reaches its listener and a chapter buy at a price goes
 * to the reader's handler as message 1212; the reading time is split by chapter and taken once per upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadPageBusinessTest {

    @Test
    public void payStateReachesTheListenerAndABuyGoesToTheHandler() {
        // A one-element array lets the anonymous listener bump a counter the test reads later,
        // since locals captured by an inner class must be effectively final.
        final int[] changes = {0};
        PayPageController controller = new PayPageController(new ListenerAdapter() {
            @Override
            public void payPageStatusChanged() {
                changes[0]++;
            }
        });
        // A fresh controller starts at state 999 and is not loading; of the states used here, only
        // 1000 is checked to report loading.
        assertEquals(999, controller.getStatus());
        assertFalse(controller.isLoading());
        controller.setPayState(1000);
        assertTrue(controller.isLoading());
        // Setting 1003 twice leaves the count at 2, not 3: 1000 gave one change, the first 1003 a
        // second, and the repeat of the same state did not notify again.
        controller.setPayState(1003);
        controller.setPayState(1003);
        assertEquals(2, changes[0]);
        // The one pay state is written both to the pay page's type and to the current page's type.
        assertEquals(1003, controller.getPayPage().getPayType());
        assertEquals(1003, controller.getCurrentPage().getPageType());
        controller.getPayInfo().setChapterTitle("ch 5");
        // After a chapter title is set, resetPayInfo brings the pay code back to 999, the same
        // value a fresh controller reports as its status.
        controller.resetPayInfo();
        assertEquals(999, controller.getPayCode());

        // Each message is copied with Message.obtain(msg) because the looper recycles the one it
        // passes to handleMessage once dispatch returns.
        final List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        PayPriceEvent.startPay(handler, 42L, 7L, controller.getPayPage());
        // The handler only sees the message when the main looper runs it, so the looper is idled
        // before the messages are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        assertEquals(1212, got.get(0).what);
        // The message carries the very pay page object, and startPay has written book id 42 into
        // that page and chapter id 7 into the pay info.
        assertSame(controller.getPayPage(), got.get(0).obj);
        assertEquals(42L, controller.getPayPage().getBookId());
        assertEquals(7, controller.getPayInfo().getChapterId());
        // A PayPriceEvent built with 50 reports event id 10033 and gives its price as the string
        // "50".
        PayEvent event = new PayPriceEvent(50);
        assertEquals(10033, event.getEventId());
        assertEquals("50", event.getPriceString());
    }

    @Test
    public void readingTimeIsSplitByChapterAndTakenOnce() throws Exception {
        // Worked trace: chapter 3 starts, the switch to 4 at 6000 ms gives chapter 3 6000, and
        // addReadTime(9000) gives chapter 4 9000 - 6000 = 3000, so the times passed are running
        // totals rather than lengths.
        ReadPageHelper helper = new ReadPageHelper();
        helper.setBookId("100");
        helper.startChapter(3);
        helper.switchChapter(4, 6000L);
        helper.addReadTime(9000L);
        assertEquals(2, helper.getChapterCount());
        JSONArray info = new JSONArray(helper.getChapterReadTimeInfo());
        assertEquals(2, info.length());
        assertEquals(3, info.getJSONObject(0).getInt("cid"));
        assertEquals(6000L, info.getJSONObject(0).getLong("time"));
        assertEquals(4, info.getJSONObject(1).getInt("cid"));
        assertEquals(3000L, info.getJSONObject(1).getLong("time"));
        // The second call returns the empty string because the first call took the recorded times.
        assertEquals("", helper.getChapterReadTimeInfo());
    }

    /**
     * Implements every PayPageListener method as a no-op, with calculateUnBuyChapterPrice
     * returning 0, so a test subclass overrides only what it observes.
     */
    private static class ListenerAdapter implements PayPageListener {
        public void charge(String chargeAt) {}
        public void showWelfareBuyView() {}
        public void downloadChapter() {}
        public void onSerial() {}
        public void onLogin(String type, boolean isLogin, boolean isAutoSelected) {}
        public void onOpenVip() {}
        public void onPayPageEvent(int eventId) {}
        public void onPayByAd(PayEvent event) {}
        public void purchaseChapter(boolean makeupBuy) {}
        public void payPageStatusChanged() {}
        public int calculateUnBuyChapterPrice() { return 0; }
        public void autoObtainGift() {}
    }
}
