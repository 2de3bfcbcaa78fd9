/*
 * Builds two message models that share the value 5 as their last numeric argument and gives them
 * to a MessageNotificationManager. It then deletes message 2 and checks that the list still holds
 * one row, a MessageGroupModel, and that the group for union type 5 now holds message 3 alone.
 */
package com.qq.reader.module.qmessage.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.reader.module.qmessage.data.MessageCardBuilder;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.data.model.MessageGroupModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The notification tab folds the messages of one union type into a group row. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationManagerTest {

    @Test
    public void deletingTheNewestFoldedMessageKeepsTheGroupWithTheOthers() throws Exception {
        List<MessageBaseModel> cards = new ArrayList<>();
        // Only the id and the second argument differ between the two: 2 and 200 against 3 and 100.
        cards.add(MessageCardBuilder.createModel(2, 200, 0, 1, 0, 5, new JSONObject("{\"data\":{\"content\":\"赞了你\",\"referredText\":\"想法\"}}")));
        cards.add(MessageCardBuilder.createModel(3, 100, 0, 1, 0, 5, new JSONObject("{\"data\":{\"content\":\"也赞了你\",\"referredText\":\"想法\"}}")));
        MessageNotificationManager manager = new MessageNotificationManager();
        manager.setCards(cards);

        manager.deleteMessage(2);

        assertEquals(1, manager.getMessages().size());
        assertTrue(manager.getMessages().get(0) instanceof MessageGroupModel);
        // The group is looked up by the same 5 the models were built with.
        MessageGroupModel group = manager.getGroupModel(5);
        assertEquals(1, group.getItems().size());
        assertEquals(3, group.getItems().get(0).getMessageId());
    }
}
