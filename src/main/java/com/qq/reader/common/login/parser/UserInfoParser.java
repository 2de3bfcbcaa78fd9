package com.qq.reader.common.login.parser;

import com.qq.reader.common.login.model.LoginInfo;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.component.logger.Logger;

import org.json.JSONObject;

/**
 * Takes a profile answer of the server into the user's login info (balance, free balance, tips,
 * reader level, VIP end time: see {@link LoginUser#parseUserData}).
 */
public final class UserInfoParser {

    private UserInfoParser() {
    }

    /** False when there is no user to fill or the answer has no profile data. */
    public static boolean parse(LoginInfo loginInfo, JSONObject json) {
        if (!(loginInfo instanceof LoginUser) || json == null) {
            return false;
        }
        try {
            return LoginUser.parseUserData((LoginUser) loginInfo, json) != null;
        } catch (Exception e) {
            Logger.e("UserInfoParser", "parse: " + e);
            return false;
        }
    }
}
