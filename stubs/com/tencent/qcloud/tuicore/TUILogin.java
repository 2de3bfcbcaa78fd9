// Stand-in for the IM SDK's login entry (TUICore's TUILogin): the IM cloud service is not part of this build, so no
// login ever succeeds; every call answers "not signed in".
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig;

public final class TUILogin {
    public static final int ERR_NOT_SIGNED_IN = 6014;

    private TUILogin() {
    }

    public static void login(Context context, int sdkAppId, String userId, String userSig, TUILoginConfig config,
                             TUICallback callback) {
        if (callback != null) {
            callback.onError(ERR_NOT_SIGNED_IN, "IM SDK not available: not signed in");
        }
    }

    public static void logout(TUICallback callback) {
        if (callback != null) {
            callback.onError(ERR_NOT_SIGNED_IN, "IM SDK not available: not signed in");
        }
    }

    public static boolean isUserLogined() {
        return false;
    }
}
