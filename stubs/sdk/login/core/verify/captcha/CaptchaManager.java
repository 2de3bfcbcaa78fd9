// Stand-in for the maker's sign-in SDK (sdk.login), written from its callers: sign-in is not rebuilt; every response ends in the callback's onError(code, msg).
package sdk.login.core.verify.captcha;

import android.content.Context;

public class CaptchaManager {
    public interface CaptchaListener {
        void onVerified(String ticket, String randStr);
        void onError(int errorCode, String errorMsg);
        void onCancel();
    }

    private static final CaptchaManager sInstance = new CaptchaManager();

    public static CaptchaManager getInstance() { return sInstance; }

    /** No captcha can be shown: the listener is told it was cancelled. */
    public void showCaptcha(Context context, String appId, CaptchaListener listener) {
        if (listener != null) listener.onCancel();
    }
}
