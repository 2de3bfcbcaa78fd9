// Stand-in for the maker's sign-in SDK (sdk.login), written from its callers: sign-in is not rebuilt; every response ends in the callback's onError(code, msg), but the phone-bind query, which reads the server's answer.
// Callbacks are taken as Object (the app's callback classes are not part of this SDK); onError(int, String) is
// called on them by name.
package sdk.login.core.response;

import android.content.Context;
import android.os.Handler;

import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.network.YWHttpResponse;

import java.lang.reflect.Method;

public class ResponseDispatcher {
    public static final int ERROR_NOT_AVAILABLE = -20001;
    public static final String NOT_AVAILABLE = "网络异常，请稍后重试";

    /** Posts callback.onError(code, msg) to the handler (or runs it now without one). */
    public static void dispatchError(final int code, final String msg, Handler handler, final Object callback) {
        if (callback == null) return;
        Runnable r = () -> {
            try {
                Method m = callback.getClass().getMethod("onError", int.class, String.class);
                m.setAccessible(true); // the callbacks are often anonymous classes of the app
                m.invoke(callback, code, msg);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("callback has no onError(int, String)", e);
            }
        };
        if (handler != null) handler.post(r); else r.run();
    }

    /** No response is accepted; when asked, the error goes to the callback. */
    public static boolean checkResponse(Object response, Handler handler, Object callback, boolean dispatch) {
        if (dispatch) dispatchError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE, handler, callback);
        return false;
    }

    private static void fail(Handler handler, Object callback) { dispatchError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE, handler, callback); }

    public static void handleAutoLoginError(int code, String msg, Handler handler, Object callback) { dispatchError(code, msg, handler, callback); }
    public static void handleAccountLogin(Context context, String userName, String pwd, Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleAutoLogin(String ywguid, String ywkey, Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleSmsVerifyLogin(Object response, Handler handler, Object callback, Object listener) { fail(handler, callback); }
    public static void handleAccessToken(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleBindUsers(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleChangeLoginPhone(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleCheckAccount(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleCheckUserSetPassword(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleInitUserPassword(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleLoginResult(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleLogout(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handlePhoneArea(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handlePhoneBind(Object response, Handler handler, Object callback) { fail(handler, callback); }
    /** The phone-bind query: an answer with code 0 goes to callback.onPhoneIsBind(data.isBind), any other to onError. */
    public static void handlePhoneIsBind(Object response, Handler handler, final Object callback) {
        final YWHttpResponse answer = response instanceof YWHttpResponse ? (YWHttpResponse) response : null;
        if (answer == null || !answer.isSuccess()) {
            fail(handler, callback);
            return;
        }
        final boolean isBind = answer.getBusinessData().optBoolean("isBind");
        Runnable r = () -> ((YWCallBack) callback).onPhoneIsBind(isBind);
        if (handler != null) handler.post(r); else r.run();
    }
    public static void handleRegister(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleRelatedAccountList(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleResendEmail(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleSafePhoneBind(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleSafePhoneBindAuto(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleSendSafePhoneCode(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleSettings(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleSmsWithRisk(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleTeenageAge(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleTeenagerResult(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleValidateCode(Object response, Handler handler, Object callback) { fail(handler, callback); }
    public static void handleValidateSms(Object response, Handler handler, Object callback) { fail(handler, callback); }
}
