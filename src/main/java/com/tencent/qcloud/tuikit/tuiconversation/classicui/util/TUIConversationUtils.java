/*
 * Starts the virtual-role chat list screen for the chosen room.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.util;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qcloud.tuikit.tuiconversation.classicui.page.TUIVirtualRoleChatListActivity;
import com.xx.reader.virtualcharacter.bean.XxChatRoomBean;

public class TUIConversationUtils {

    /**
     * Opens the virtual-role chat list; the page reads the room bean from "xx_chat_room_bean".
     */
    public static void startVirtualRoleChatListActivity(Activity activity, XxChatRoomBean chatRoomBean) {
        // With no activity there is nothing to start from, so a null activity is ignored without
        // error.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, TUIVirtualRoleChatListActivity.class);
        // The bean travels as an intent extra under the key the list page reads back, so the key
        // must match on both sides.
        intent.putExtra("xx_chat_room_bean", chatRoomBean);
        activity.startActivity(intent);
    }
}
