package com.qq.reader.login.client.api.define;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.reader.common.login.model.NoLoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in: with no account signed in, the app answers "not signed in" and a no-login user. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void freshStartIsNotSignedIn() {
        assertFalse(LoginManager.isLogin());
        assertTrue(LoginManager.getLoginUser() instanceof NoLoginUser);
    }
}
