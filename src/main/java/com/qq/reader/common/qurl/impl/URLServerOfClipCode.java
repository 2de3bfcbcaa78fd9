/*
 * Passes the two clipboard-code actions to their module handlers using the raw query values.
 * parserURL returns true once the matching handler has been called, and false for any other
 * action.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.module.clipcode.limitfreecode.ClipCodeLimitFreeHandler;
import com.qq.reader.module.clipcode.monthcardcode.ClipCodeMonthCardHandler;

import java.util.List;
import java.util.Map;

/**
 * The codes shared through the clipboard (registered under CommonConstant.Config.clipCodeServerName):
 * "clipcode/monthcard?secretKey=KEY&accountId=ID" offers a shared month card,
 * "clipcode/limitfree?code=CODE&expireTime=SECONDS" a book free for a limited time.
 */
public class URLServerOfClipCode extends URLServer {

    private final String monthCardType = "monthcard";

    private final String limitFreeType = "limitfree";

    public URLServerOfClipCode(Activity activity, String serverAction, String query) {
        super(activity, serverAction, query);
    }

    @Override
    public void initValidActions(List<String> actions) {
        actions.add(monthCardType);
        actions.add(limitFreeType);
    }

    @Override
    public boolean parserURL() throws Exception {
        Map<String, String> params = getParameterMap();
        String action = getServerAction();
        if (monthCardType.equalsIgnoreCase(action)) {
            // secretKey and accountId are null when the query lacks them and are passed on without
            // any check.
            ClipCodeMonthCardHandler.handleClipCode(getActivity(), params.get("secretKey"), params.get("accountId"));
            return true;
        } else if (limitFreeType.equalsIgnoreCase(action)) {
            // expireTime is passed as the raw string; it is not parsed into a number here.
            ClipCodeLimitFreeHandler.showIfValid(getActivity(), params.get("code"), params.get("expireTime"));
            return true;
        }
        return false;
    }
}
