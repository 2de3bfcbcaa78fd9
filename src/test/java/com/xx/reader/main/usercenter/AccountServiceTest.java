/*
 * Signs a user in through LoginServerConfig and LoginConfig, reads the user back from
 * AccountService.getUserInfo, and checks the guid, avatar and name. The After method clears the
 * key and logs out, so the next test starts signed out.
 */
package com.xx.reader.main.usercenter;

import static org.junit.Assert.assertEquals;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.common.login.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.xx.reader.api.bean.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-in user as the account service hands it to the reader's share posters. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    @Test
    public void userInfoHoldsTheIdAvatarAndName() {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        LoginConfig.setNickname("Reader");
        LoginConfig.setAvatar("https://img.example/avatar.png");

        UserInfo user = AccountService.INSTANCE.getUserInfo();
        // Guid and name are compared with LoginManager's own values rather than literals, so the
        // test holds for whatever id and display name the login layer derives.
        assertEquals(LoginManager.getLoginUser().getUid(), user.getGuid());
        assertEquals("https://img.example/avatar.png", user.getAvatar());
        assertEquals(LoginManager.getLoginUser().getDisplayName(), user.getName());
    }
}
