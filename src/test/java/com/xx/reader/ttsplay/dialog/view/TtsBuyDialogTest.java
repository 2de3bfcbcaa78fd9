/*
 * Shows TtsBuyDialog for one chapter of book 9001 with a fixed authorisation whose price is 30 and
 * whose balance each test chooses, then reads the panel's text views. Two tests show the panel
 * directly through newInstance and a fragment manager. The third test has XxTtsPlayActivity open
 * the panel through onChapterAuthFailed and finds it by the tag TtsBuyDialog.
 */
package com.xx.reader.ttsplay.dialog.view;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.xx.reader.R;
import com.xx.reader.api.bean.ChapterAuthResult;
import com.xx.reader.api.bean.ChapterInfo;
import com.xx.reader.ttsplay.XxTtsPlayActivity;
import com.xx.reader.ttsplay.XxTtsPlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The read-aloud chapter buy panel shows the chapter and what is paid; a balance below the price
 * offers charging first, one that covers it offers buying the chapter. The read-aloud screen opens
 * it for a chapter that the authorisation refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsBuyDialogTest {

    /**
     * A chapter carrying only its id 12, which matches the chapter id in auth.
     */
    private static ChapterInfo chapter() {
        ChapterInfo chapter = new ChapterInfo();
        chapter.setCcid(12L);
        return chapter;
    }

    /**
     * Price and discounted price are both 30, so the balance alone decides the offer: 10 is below
     * 30, while 100 covers it.
     */
    private static ChapterAuthResult auth(int balance) {
        ChapterAuthResult auth = new ChapterAuthResult();
        auth.setChapterId("12");
        auth.setChapterTitle("第十二章");
        auth.setChapterprice("30");
        auth.setDisPrice("30");
        auth.setBalance(balance);
        return auth;
    }

    /**
     * Each call builds a new activity and shows the panel under the tag tts_buy. It then runs the
     * main looper so the dialog exists before it is returned.
     */
    private static Dialog show(int balance) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TtsBuyDialog dialog = TtsBuyDialog.Companion.newInstance(9001L, chapter(), auth(balance));
        dialog.show(activity.getSupportFragmentManager(), "tts_buy");
        ShadowLooper.idleMainLooper();
        return dialog.getDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void lowBalanceOffersCharge() {
        Dialog d = show(10);
        assertEquals("第十二章", text(d, R.id.tts_buy_chapter_name));
        // the amount in the panel's coin word
        assertEquals("30", text(d, R.id.tts_buy_chapter_actual_pay_amount).replaceAll("\\D", ""));
        assertEquals("充值并购买", text(d, R.id.tts_buy_chapter_purchase_action));
    }

    @Test
    public void enoughBalanceOffersBuy() {
        // A balance of 100 is at least the price of 30, so the action reads 购买本章 instead of the
        // charge offer.
        assertEquals("购买本章", text(show(100), R.id.tts_buy_chapter_purchase_action));
    }

    @Test
    public void aChapterRefusedWhileReadingAloudOpensThePanel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XxTtsPlayActivity.class)
                .putExtra(XxTtsPlayManager.EXTRA_BOOK_ID, 9001L);
        XxTtsPlayActivity screen = Robolectric.buildActivity(XxTtsPlayActivity.class, intent).setup().get();
        // The screen's refused-chapter handler receives the chapter and a balance of 10. After the
        // looper runs, the handler must have added the panel under the tag TtsBuyDialog, showing
        // the charge offer.
        screen.onChapterAuthFailed(chapter(), auth(10));
        ShadowLooper.idleMainLooper();
        TtsBuyDialog panel = (TtsBuyDialog) screen.getSupportFragmentManager().findFragmentByTag("TtsBuyDialog");
        assertEquals("第十二章", text(panel.getDialog(), R.id.tts_buy_chapter_name));
        assertEquals("充值并购买", text(panel.getDialog(), R.id.tts_buy_chapter_purchase_action));
    }
}
