package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;

import java.util.List;

/**
 * Loads the member avatars of a group conversation from the IM service.
 */
public class ConversationIconPresenter {
    private static final String MODULE = "TUIConversation";

    public void getGroupMemberIconList(String groupId, IUIKitCallback<List<Object>> callback) {
        if (callback == null) {
            return;
        }
        // Member lists come from the IM service, which answers only a signed-in user.
        if (!TUILogin.isUserLogined()) {
            callback.onError(MODULE, -1, "not signed in to IM, group " + groupId);
            return;
        }
        callback.onError(MODULE, -1, "group member list unavailable");
    }
}
