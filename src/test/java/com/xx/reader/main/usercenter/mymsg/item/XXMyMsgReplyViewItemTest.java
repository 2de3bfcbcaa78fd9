/*
 * Binds one reply row of the message center to a type-2 message that has chapter info and reply
 * text but no book info. It checks that binding succeeds and that the reply text lands in the
 * row's content view.
 */
package com.xx.reader.main.usercenter.mymsg.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.pageframe.CommonViewHolder;
import com.xx.reader.R;
import com.xx.reader.main.usercenter.mymsg.entity.XXMsgCenterInteractResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A reply message row of the message center. */
@RunWith(RobolectricTestRunner.class)
public class XXMyMsgReplyViewItemTest {

    @Test
    public void aParagraphReplyWithoutBookInfoShowsItsText() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        XXMsgCenterInteractResponse message = new XXMsgCenterInteractResponse();
        // No book info is set on the message, so binding has to work with just the chapter and the
        // reply.
        message.setType(2);
        XXMsgCenterInteractResponse.ChapterInfo chapter = new XXMsgCenterInteractResponse.ChapterInfo();
        chapter.setName("第三章");
        message.setChapterInfo(chapter);
        XXMsgCenterInteractResponse.ReplyInfo reply = new XXMsgCenterInteractResponse.ReplyInfo();
        reply.replyContent = "写得真好，等更新";
        message.setReplyContent(reply);
        XXMyMsgReplyViewItem item = new XXMyMsgReplyViewItem(message, 1, true);
        // The row is inflated from the item's own layout id with no parent, then wrapped in a
        // CommonViewHolder for binding.
        View row = LayoutInflater.from(activity).inflate(item.getLayoutId(), null);

        // bindItem must return true and set the reply text on my_msg_reply_content.
        assertTrue(item.bindItem(new CommonViewHolder(row), activity));
        assertEquals("写得真好，等更新", ((TextView) row.findViewById(R.id.my_msg_reply_content)).getText().toString());
    }
}
