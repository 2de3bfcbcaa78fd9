/*
 * Signs in through the login config, writes a one-chapter text book to the files dir, opens it
 * through the bookshelf view model, and starts ReaderPageActivity with the resulting intent. With
 * a StandIn server open, it posts message 1283 carrying pay source by071 to the reader's handler,
 * then waits for the ReaderPageOpenVipDialog fragment and a vip/open/config request. After the
 * server closes, it checks the dialog's two month options and texts, selects the second option and
 * clicks open. It expects a PayVipActivity intent for 12 months with the same pay source. signOut
 * runs after the test to undo the login.
 */
package com.qq.reader.module.vip.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.login.LoginManager;
import com.xx.reader.R;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * The older reader's open-VIP offer: the teaser's open button (message 1283 with the pay source) loads
 * the open-VIP config and shows its month options in the bottom sheet; opening one goes to the VIP pay
 * screen for its months (nothing is granted here).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPageOpenVipDialogTest {

    /**
     * Clears the login key and type, refreshes the login helper, and logs the client out, so the
     * signed-in state set by the test does not carry into later tests.
     */
    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        LoginServerConfig.setLoginType(-1);
        LoginServerManger.getInstance().updateLoginHelper();
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    private static final String CONFIG = "{\"code\":0,\"switch\":1,\"ydMouthSwitch\":0,\"minY\":1,"
            + "\"initOpenVipCost\":10,\"yearDiscount\":70,\"monthDiscount\":80,\"config\":["
            + "{\"title\":\"连续包月\",\"moneyText\":\"15\",\"month\":1,\"autoRenew\":true,\"buttonText\":\"开通连续包月\","
            + "\"intro\":\"原价18\",\"strikeThrough\":true,\"tags\":[{\"type\":2,\"text\":\"首月特惠\"}]},"
            + "{\"title\":\"12个月\",\"moneyText\":\"148\",\"month\":12,\"buttonText\":\"开通年费会员\"}]}";

    @Test
    public void openVipMessageShowsTheMonthOptionsAndOpensThePayScreen() throws Exception {
        LoginServerConfig.setLoginType(52);
        LoginServerConfig.setLoginKey("key");
        // The helper is refreshed only after both the type and the key are set; the test then
        // requires isLoggedIn to be true before going on.
        LoginServerManger.getInstance().updateLoginHelper();
        assertTrue(LoginManager.isLoggedIn());

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        // The book is one chapter heading followed by 60 identical lines, written as UTF-8 into
        // the shelf activity's files dir.
        StringBuilder text = new StringBuilder("第1章 起程\n");
        for (int i = 0; i < 60; i++) {
            text.append("天亮了，风从河上吹来，船慢慢靠了岸。\n");
        }
        File txt = new File(shelf.getFilesDir(), "river.txt");
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // openBook starts the reader from the shelf activity; the started intent is taken from the
        // shelf's shadow and used to build the reader.
        new BookshelfViewModel().openBook(shelf, new LocalMark("river", txt.getPath(), txt.length(), 1, false));
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();

        try (StandIn server = new StandIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("vip_paysource", "by071");
            // The message's obj is a Bundle holding vip_paysource. That same source, by071, must
            // come back in the pay intent at the end.
            android.os.Message msg = reader.getHandler().obtainMessage(1283);
            msg.obj = bundle;
            reader.getHandler().sendMessage(msg);
            // Running the main looper delivers the message to the handler before the wait starts.
            shadowOf(Looper.getMainLooper()).idle();
            StandIn.await(() -> reader.getSupportFragmentManager().findFragmentByTag("ReaderPageOpenVipDialog") != null);
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("vip/open/config")));
        }
        // The looper runs again after the server closes, so any pending UI work for the dialog has
        // finished before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = reader.getSupportFragmentManager().findFragmentByTag("ReaderPageOpenVipDialog");
        assertNotNull(fragment);
        ReaderPageOpenVipDialog dialog = (ReaderPageOpenVipDialog) fragment;
        assertTrue(dialog.getDialog().isShowing());
        RecyclerView options = dialog.requireView().findViewById(R.id.monthly_charge_recyclerview);
        // Measured with unspecified specs (0) and laid out at 1000 by 400, so view holders exist
        // for findViewHolderForAdapterPosition below.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 400);
        assertEquals(2, options.getAdapter().getItemCount());
        TextView open = dialog.requireView().findViewById(R.id.monthly_charge_open);
        // Before any selection, the open button shows the first option's button text.
        assertEquals("开通连续包月", open.getText().toString());
        assertEquals("开会员，全场阅读免广告", ((TextView) dialog.requireView().findViewById(R.id.savings_tip_1)).getText().toString());

        // the year option, then open: switch 1 goes to the VIP pay screen for 12 months
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("开通年费会员", open.getText().toString());
        open.performClick();
        // The pay activity is only recorded, not launched. Its class is checked by name as a
        // string, and months and paySource are read from its extras.
        Intent pay = shadowOf(reader).getNextStartedActivity();
        assertNotNull(pay);
        assertEquals("com.xx.pay.activity.PayVipActivity", pay.getComponent().getClassName());
        assertEquals(12, pay.getIntExtra("months", 0));
        assertEquals("by071", pay.getStringExtra("paySource"));
    }
}
