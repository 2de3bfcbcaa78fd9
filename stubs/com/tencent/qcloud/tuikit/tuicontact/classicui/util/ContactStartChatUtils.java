// Stand-in for the IM UI kit's chat start (TUIContact's ContactStartChatUtils): the chat screen and the IM SDK behind it
// are outside this build, so no chat opens; the call is logged.
package com.tencent.qcloud.tuikit.tuicontact.classicui.util;

import android.util.Log;

public class ContactStartChatUtils {
    private static final String TAG = "ContactStartChatUtils";

    public static void startChatActivity(String chatId, int chatType, String chatName, Object extra) {
        Log.w(TAG, "IM chat screen not available, chat " + chatId + " (type " + chatType + ") not opened");
    }
}
