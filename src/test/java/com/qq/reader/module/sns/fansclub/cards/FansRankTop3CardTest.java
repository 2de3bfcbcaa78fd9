/*
 * Builds two top-three rank cards, one for an eligible user and one for a user who is not, and
 * binds both to a single inflated row. The check is that binding the second card turns back on the
 * buttons the first card turned off. The card helper runs fillData before it returns, so every
 * card it hands out is ready to bind.
 */
package com.qq.reader.module.sns.fansclub.cards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.qq.reader.module.sns.fansclub.item.FansUserInfo;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansRankList;
import com.xx.reader.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The top-three card's row, reused for a reader who may not kick, enables all three buttons again. */
@RunWith(RobolectricTestRunner.class)
public class FansRankTop3CardTest {

    /**
     * Eligibility is set on the user before the card is built. fillData must succeed on an empty
     * page object, so a parsing failure shows up here and not later at binding.
     */
    private static FansRankTop3Card card(boolean eligible) throws Exception {
        FansUserInfo user = new FansUserInfo();
        user.setEligible(eligible);
        FansRankTop3Card card = new FansRankTop3Card(new NativeServerPageOfFansRankList(new Bundle()), "FansRankUserTopCard", 1001, "0", user, 0);
        assertTrue(card.fillData(new JSONObject().put("page", new JSONObject())));
        return card;
    }

    @Test
    public void aReusedRowEnablesTheThirdButtonForAReaderWhoMayNotKick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FansRankTop3Card kicker = card(true);
        // Only the first card inflates a row; the second reuses it.
        View row = kicker.inflateView(activity);
        kicker.attachView(row);
        assertFalse(row.findViewById(R.id.btn_pk_rank3).isEnabled());
        // The non-eligible card binds onto the row the eligible card left with button 3 disabled,
        // without inflating a new one. Buttons 2 and 3 must both come back enabled.
        card(false).attachView(row);
        assertTrue(row.findViewById(R.id.btn_pk_rank2).isEnabled());
        assertTrue(row.findViewById(R.id.btn_pk_rank3).isEnabled());
    }
}
