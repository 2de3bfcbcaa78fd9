// Stand-in for the maker's sign-in SDK (sdk.login), written from its callers: sign-in is not rebuilt; every response ends in the callback's onError(code, msg).
package sdk.login.internal.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import sdk.login.core.response.ResponseDispatcher;

public class VerifyCodeLoginDialog extends Dialog {
    private final Object callback;

    public VerifyCodeLoginDialog(Context context, String phoneNumber, String code, String name, String email, Object callback) {
        super(context);
        this.callback = callback;
    }

    /** The verification-code login cannot run: the callback gets the cancel error instead of a dialog. */
    @Override
    public void show() {
        ResponseDispatcher.dispatchError(-20013, ResponseDispatcher.NOT_AVAILABLE, null, callback);
    }
}
