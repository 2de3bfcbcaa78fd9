// Stand-in for the maker's sign-in SDK (sdk.login), written from its callers: sign-in is not rebuilt; every response ends in the callback's onError(code, msg).
package sdk.login.internal.response;

import android.os.Handler;

import sdk.login.core.response.ResponseDispatcher;

public class ResponseHandler {
    private static void fail(Handler handler, Object callback) {
        ResponseDispatcher.dispatchError(ResponseDispatcher.ERROR_NOT_AVAILABLE, ResponseDispatcher.NOT_AVAILABLE, handler, callback);
    }

    public static void handlePreLoginResult(Object result, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleTokenResult(Object result, Handler handler, Object callback) { fail(handler, callback); }
    public static void handlePhoneAutoLoginResponse(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleQueryBindUserAutoResponse(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handlePhoneAutoBindResponse(Object response, Handler handler, Object callback) { fail(handler, callback); }
}
