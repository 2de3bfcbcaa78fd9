package com.xx.reader.ttsplay.dialog.view;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.xx.reader.R;
import com.xx.reader.api.bean.ChapterAuthResult;
import com.xx.reader.api.bean.ChapterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The read-aloud chapter buy panel shows the chapter and what is paid; a balance below the price
 * offers charging first, one that covers it offers buying the chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsBuyDialogTest {

    private static Dialog show(int balance) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChapterInfo chapter = new ChapterInfo();
        chapter.setCcid(12L);
        ChapterAuthResult auth = new ChapterAuthResult();
        auth.setChapterId("12");
        auth.setChapterTitle("第十二章");
        auth.setChapterprice("30");
        auth.setDisPrice("30");
        auth.setBalance(balance);
        TtsBuyDialog dialog = TtsBuyDialog.Companion.newInstance(9001L, chapter, auth);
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
        assertEquals("30潇湘币", text(d, R.id.tts_buy_chapter_actual_pay_amount));
        assertEquals("充值并购买", text(d, R.id.tts_buy_chapter_purchase_action));
    }

    @Test
    public void enoughBalanceOffersBuy() {
        assertEquals("购买本章", text(show(100), R.id.tts_buy_chapter_purchase_action));
    }
}
