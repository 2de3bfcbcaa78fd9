/*
 * Stores one message in MessageDBHandler, opens MessageNotificationFragment for message type 1
 * while a StandIn server answers with ANSWER, and waits for four rows. It checks that the first
 * request goes to message/getmsg with type 1, and checks each row's model class and bound text.
 * Messages 103 and 104 must appear as one group row headed by 103's sender with a count of 2, and
 * the stored message must come last. tearDown deletes ids 100 to 104 and clears the static
 * notificationManager.
 */
package com.qq.reader.module.qmessage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.qq.reader.module.qmessage.data.model.MessageGroupModel;
import com.qq.reader.module.qmessage.data.model.MessageNotificationModel;
import com.qq.reader.module.qmessage.data.model.MessageReplyModel;
import com.qq.reader.module.qmessage.data.model.MessageWriterDynamicModel;
import com.xx.reader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.StandIn;

/**
 * The notification tab shows the stored messages with those the server gives, newest first, each
 * kind as its card, the messages of one union type folded into one group row.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationFragmentTest {

    /**
     * ctime runs 3000, 2000, 1500 and 1000. Messages 103 and 104 share sumtype 5, so the four fold
     * into three rows; with the stored message listed last, that gives the four rows awaited
     * below.
     */
    private static final String ANSWER = "{\"messages\":["
            + "{\"mid\":101,\"type\":1,\"ctime\":3000,\"data\":{\"content\":\"众筹已成功\",\"sender\":{\"title\":\"系统通知\"}}},"
            + "{\"mid\":102,\"ctime\":2000,\"data\":{\"content\":\"写得好\",\"referredText\":\"我的评论\",\"commentId\":\"c1\",\"replyId\":\"r1\",\"sender\":{\"nickname\":\"读者甲\"}}},"
            + "{\"mid\":103,\"ctime\":1500,\"sumtype\":5,\"data\":{\"content\":\"赞了你\",\"referredText\":\"想法一\",\"sender\":{\"nickname\":\"读者乙\"}}},"
            + "{\"mid\":104,\"ctime\":1000,\"sumtype\":5,\"data\":{\"content\":\"也赞了你\",\"referredText\":\"想法一\",\"sender\":{\"nickname\":\"读者丙\"}}}]}";

    @After
    public void tearDown() {
        // Ids 100 to 104 cover the stored message and all four messages in ANSWER.
        for (long mid = 100; mid <= 104; mid++) {
            MessageDBHandler.getInstance().deleteMessage(mid);
        }
        // notificationManager is a static field, so it outlives the test unless it is reset to
        // null.
        MessageConstant.notificationManager = null;
    }

    @Test
    public void theTabShowsStoredAndLoadedMessagesAsTheirCards() throws Exception {
        List<MessageBaseModel> stored = new ArrayList<>();
        stored.add(MessageCardBuilder.createModel(100, 500, 1, 1, 0, 0, new JSONObject(
                "{\"mid\":100,\"data\":{\"title\":\"新章节\",\"targetUserId\":7,\"sender\":{\"nickname\":\"作者丁\"}}}")));
        // Saved before the fragment starts, so the tab has a stored message to combine with the
        // server's.
        MessageDBHandler.getInstance().saveMessages(stored);

        try (StandIn server = new StandIn()) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MessageNotificationFragment tab = new MessageNotificationFragment();
            Bundle data = new Bundle();
            // message_type 1 matches the type=1 expected in the request checked below.
            data.putInt("message_type", 1);
            HashMap<String, Object> args = new HashMap<>();
            args.put("key_data", data);
            tab.setHashArguments(args);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

            ListView list = tab.getView().findViewById(R.id.list_layout);
            // Four rows: 101, 102, the group of 103 and 104, and the stored 100.
            StandIn.await(() -> adapter(list).getCount() == 4);
            assertTrue(server.requests.toString(), server.requests.get(0).contains("message/getmsg?type=1"));

            MessageAdapter adapter = adapter(list);
            assertEquals(MessageNotificationModel.class, adapter.getItem(0).getClass());
            assertEquals(MessageReplyModel.class, adapter.getItem(1).getClass());
            assertEquals(MessageGroupModel.class, adapter.getItem(2).getClass());
            assertEquals(MessageWriterDynamicModel.class, adapter.getItem(3).getClass());

            assertEquals("系统通知", text(adapter.getView(0, null, list), R.id.title));
            assertEquals("众筹已成功", text(adapter.getView(0, null, list), com.xx.pay.R.id.content));
            assertEquals("读者甲", text(adapter.getView(1, null, list), R.id.title));
            View group = adapter.getView(2, null, list);
            assertEquals("读者乙", text(group, R.id.title));
            // The group row counts its two folded messages, 103 and 104.
            assertEquals("查看2条新消息", text(group, R.id.group_msg));
            assertEquals(View.VISIBLE, group.findViewById(R.id.group_msg_container).getVisibility());
            assertEquals("新章节", text(adapter.getView(3, null, list), R.id.tv_title_writer_dynamic));

            // the server's messages are stored beside the one that was
            assertEquals(5, MessageDBHandler.getInstance().getMessages(1).size());
        }
    }

    /**
     * A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter; either way,
     * the MessageAdapter underneath is returned.
     */
    private static MessageAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return (MessageAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
