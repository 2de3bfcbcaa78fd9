/*
 * Checks the sign-in state a fresh app reports through LoginManager, then drives the login server
 * and client APIs looked up from YWRouter. One case registers a listener, then starts a login with
 * login_type 2; the single error result and the still signed-out state show that the attempt fails
 * without a success callback. The last case follows the intent the client API starts and builds
 * that screen from it.
 */
package com.qq.reader.login.client.api.define;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.ixlefen.component.router.YWRouter;
import com.ixlefen.reader.login.server.api.ILoginListener;
import com.ixlefen.reader.login.server.api.ILoginServerApi;
import com.qq.reader.common.login.model.NoLoginUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in: with no account signed in, the app answers "not signed in" and a no-login user. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void freshStartIsNotSignedIn() {
        // With nothing stored, isLogin is false, and getLoginUser returns a NoLoginUser; the
        // instanceof check also fails on null.
        assertFalse(LoginManager.isLogin());
        assertTrue(LoginManager.getLoginUser() instanceof NoLoginUser);
    }

    @Test
    public void weChatSignInWithoutWeChatEndsInAnErrorNotASuccess() {
        final List<String> results = new ArrayList<>();
        ILoginServerApi server = YWRouter.getService(ILoginServerApi.class);
        // The listener is added before startLogin so that the result cannot be missed.
        server.addLoginListener(new ILoginListener() {
            @Override
            public void onLoginSuccess(Bundle bundle) {
                results.add("success");
            }

            @Override
            public void onLoginError(Throwable throwable, Bundle bundle) {
                results.add("error");
            }
        });
        Bundle wechat = new Bundle();
        wechat.putInt("login_type", 2);
        server.startLogin(Robolectric.buildActivity(Activity.class).setup().get(), wechat);
        // Running the queued main-looper work delivers the result before the list is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The expected text means exactly one error and no success.
        assertEquals("[error]", results.toString());
        assertFalse(LoginManager.isLogin());
    }

    /** The login client opens the sign-in screen, which reports its page log through the app's providers table. */
    @Test
    public void loginClientOpensTheSignInScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        YWRouter.getService(com.qq.reader.login.client.api.ILoginClientApi.class).startLogin(from, 1, 0, false);
        // The caller activity only records the intent it started, which is read back here.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(com.qq.reader.login.client.impl.XXLoginActivity.class.getName(), next.getComponent().getClassName());
        // Building the sign-in activity from that same intent runs it with the extras the client
        // API set.
        Activity login = Robolectric.buildActivity(com.qq.reader.login.client.impl.XXLoginActivity.class, next).setup().get();
        // isFinishing being false shows the screen stayed open through setup instead of closing at
        // once.
        assertFalse(login.isFinishing());
    }
}
