/*
 * Saves one thanks-letter message in the message database and shows the notification tab for
 * message type 1 in a host activity. Once the list has loaded, the test clicks its row. The click
 * is expected to show a dialog filled from the message's ext fields and to mark the stored message
 * read. tearDown removes the message and resets the shared notification manager and dialog state
 * so nothing carries into other tests.
 */
package com.qq.reader.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.module.qmessage.MessageAdapter;
import com.qq.reader.module.qmessage.MessageConstant;
import com.qq.reader.module.qmessage.data.MessageCardBuilder;
import com.qq.reader.module.qmessage.data.MessageDBHandler;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.fragment.MessageNotificationFragment;
import com.xx.reader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.StandIn;

/** A tap on a thanks-letter notification of the message tab shows the writer's letter and marks the message read. */
@RunWith(RobolectricTestRunner.class)
public class WriterThanksLetterDialogTest {

    @After
    public void tearDown() {
        MessageDBHandler.getInstance().deleteMessage(201);
        MessageConstant.notificationManager = null;
        Dialog4TabManager.getInstance().setState(0);
    }

    @Test
    public void aThanksLetterNotificationOpensTheLetter() throws Exception {
        List<MessageBaseModel> stored = new ArrayList<>();
        // The mid 201 in the JSON matches the id deleted in tearDown. The dialog is expected to
        // show the ext fields reply, userName and rank. Ext carries no audio entry.
        stored.add(MessageCardBuilder.createModel(201, 800, 0, 1, 0, 0, new JSONObject(
                "{\"mid\":201,\"target\":\"uniteqqreader://nativepage/popview/thanksletter\",\"data\":{\"content\":\"作者给你写了一封感谢信\","
                        + "\"sender\":{\"title\":\"作者乙\"},\"ext\":{\"replyType\":0,\"awardType\":0,\"getDay\":1700000000,\"bid\":12,"
                        + "\"bName\":\"山河书\",\"userName\":\"读者甲\",\"authorName\":\"作者乙\",\"rank\":3,\"reply\":\"谢谢你一路相伴\"}}}")));
        MessageDBHandler.getInstance().saveMessages(stored);

        try (StandIn server = new StandIn()) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MessageNotificationFragment tab = new MessageNotificationFragment();
            Bundle data = new Bundle();
            // The same type 1 is read back from the database in the read check.
            data.putInt("message_type", 1);
            HashMap<String, Object> args = new HashMap<>();
            args.put("key_data", data);
            tab.setHashArguments(args);
            // commitNow attaches the fragment at once, so getView is not null on the next line.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            ListView list = tab.getView().findViewById(R.id.list_layout);
            // Waits until the adapter holds the one stored message and the server has recorded at
            // least one request.
            StandIn.await(() -> adapter(list).getCount() == 1 && !server.requests.isEmpty());

            adapter(list).getView(0, null, list).performClick();
            // Runs the work the click posted to the main looper before the dialog is looked up.
            ShadowLooper.idleMainLooper();

            Dialog letter = ShadowDialog.getLatestDialog();
            assertTrue(letter.isShowing());
            assertEquals("谢谢你一路相伴", ((TextView) letter.findViewById(R.id.tv_letter_content_text)).getText().toString());
            // The greeting wraps the ext userName 读者甲 in fixed text, and the title puts rank 3
            // into its text.
            assertEquals("致读者读者甲：", ((TextView) letter.findViewById(R.id.tv_letter_to_reader)).getText().toString());
            assertEquals("打赏第3名", ((TextView) letter.findViewById(R.id.tv_letter_title)).getText().toString());
            assertEquals(View.GONE, letter.findViewById(R.id.audio_player).getVisibility());
            assertTrue(MessageDBHandler.getInstance().getMessages(1).get(0).isRead());
            letter.dismiss();
        }
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers, so the
     * wrapped MessageAdapter is taken out; otherwise the adapter is cast as it is.
     */
    private static MessageAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return (MessageAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }
}
