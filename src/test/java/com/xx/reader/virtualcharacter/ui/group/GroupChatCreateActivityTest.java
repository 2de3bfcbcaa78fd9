/*
 * Opens the group-create screen by qurl with one other character, picks the first recent entry and
 * confirms. A same-members dialog then appears, and its positive button must not use the disabled
 * color. Clicking that button sends a second create, and the screen finishes. The group-create
 * requests are gathered from the recorded list in order, together with their bodies.
 */
package com.xx.reader.virtualcharacter.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.virtualcharacter.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/** A group whose characters already share a room is created only after the user confirms it in the same-members dialog. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatCreateActivityTest {

    @Test
    public void theSameMembersDialogCreatesTheGroupOnConfirm() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            URLCenter.excuteURL(from, "unitexxreader://nativepage/virtualCharacter/createChatGroup?myName=me&myId=1&otherName=x&otherId=c101");
            GroupChatCreateActivity group = Robolectric.buildActivity(GroupChatCreateActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            RecyclerView recent = group.findViewById(R.id.recent_rv);
            StandIn.await(() -> recent.getChildCount() > 0);
            recent.getChildAt(0).performClick();
            group.findViewById(R.id.create_confirm_tv).performClick();
            StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog same = ShadowDialog.getLatestDialog();
            assertEquals("已有相同成员的群聊", ((TextView) same.findViewById(R.id.common_dialog_main_title)).getText().toString());
            TextView go = same.findViewById(R.id.common_dialog_positive_button);
            // The positive button's text color must differ from disabled_content as the activity
            // resolves it.
            org.junit.Assert.assertNotEquals(group.getColor(R.color.disabled_content), go.getCurrentTextColor());
            go.performClick();
            StandIn.await(group::isFinishing);
            List<String> sent = new ArrayList<>();
            for (int i = 0; i < s.requests.size(); i++) {
                if (s.requests.get(i).contains("groupRoomCreate")) {
                    sent.add(s.bodies.get(i));
                }
            }
            // There must be exactly two creates. The first, from the confirm button, carries c101
            // from the qurl, c102 and fromWhere 1; the second, from the dialog, carries fromWhere
            // 0.
            assertEquals(2, sent.size());
            // Each assertTrue passes the body as its message, so a failure prints what was sent.
            assertTrue(sent.get(0), sent.get(0).contains("\"characterIds\":[\"c101\",\"c102\"]") && sent.get(0).contains("\"fromWhere\":1"));
            assertTrue(sent.get(1), sent.get(1).contains("\"fromWhere\":0"));
            assertTrue(group.isFinishing());
        }
    }
}
