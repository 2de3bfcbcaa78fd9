/*
 * Builds three models, one with 0 and two with 5 as the last numeric argument, and folds them
 * through a MessageNotificationManager placed in the static MessageConstant.notificationManager.
 * It then opens MessageSecondPageFragment for union type 5 with a title. The page must show that
 * title and list exactly the two folded messages, 乙's before 丙's. tearDown clears the static
 * manager.
 */
package com.qq.reader.module.qmessage.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.module.qmessage.MessageAdapter;
import com.qq.reader.module.qmessage.MessageConstant;
import com.qq.reader.module.qmessage.data.MessageCardBuilder;
import com.qq.reader.module.qmessage.data.manager.MessageNotificationManager;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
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

/** A group's second page lists the messages the notification tab folded under its union type. */
@RunWith(RobolectricTestRunner.class)
public class MessageSecondPageFragmentTest {

    @After
    public void tearDown() {
        MessageConstant.notificationManager = null;
    }

    @Test
    public void theGroupPageListsTheFoldedMessages() throws Exception {
        List<MessageBaseModel> cards = new ArrayList<>();
        // Message 1 ends in 0 rather than 5, so it must not appear on the group page.
        cards.add(MessageCardBuilder.createModel(1, 300, 0, 1, 0, 0, new JSONObject("{\"data\":{\"content\":\"通知\"}}")));
        cards.add(MessageCardBuilder.createModel(2, 200, 0, 1, 0, 5, new JSONObject("{\"data\":{\"content\":\"赞了你\",\"referredText\":\"想法\",\"sender\":{\"nickname\":\"乙\"}}}")));
        cards.add(MessageCardBuilder.createModel(3, 100, 1, 1, 0, 5, new JSONObject("{\"data\":{\"content\":\"也赞了你\",\"referredText\":\"想法\",\"sender\":{\"nickname\":\"丙\"}}}")));
        MessageNotificationManager manager = new MessageNotificationManager();
        manager.setCards(cards);
        // Set before the fragment is added; the arguments carry only the union type and the title.
        MessageConstant.notificationManager = manager;

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageSecondPageFragment page = new MessageSecondPageFragment();
        Bundle data = new Bundle();
        // Stored as a long; the 5 matches the last numeric argument of messages 2 and 3.
        data.putLong("message_union_type", 5);
        data.putString("LOCAL_STORE_IN_TITLE", "赞");
        HashMap<String, Object> args = new HashMap<>();
        args.put("key_data", data);
        page.setHashArguments(args);
        // commitNow runs the transaction at once, so the view and its adapter exist on the next
        // lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        assertEquals("赞", ((TextView) page.getView().findViewById(R.id.profile_header_title)).getText().toString());
        ListView list = page.getView().findViewById(R.id.list_layout);
        ListAdapter a = list.getAdapter();
        // Unwraps the HeaderViewListAdapter that a ListView with headers or footers uses, so the
        // count excludes those rows.
        MessageAdapter adapter = (MessageAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
        // Two rather than three, because message 1 is not in union type 5.
        assertEquals(2, adapter.getCount());
        assertEquals("乙", ((TextView) adapter.getView(0, null, list).findViewById(R.id.title)).getText().toString());
        assertEquals("丙", ((TextView) adapter.getView(1, null, list).findViewById(R.id.title)).getText().toString());
    }
}
