/*
 * Opens the info-stream page with scene "new_user_page" for any action, passing null jump
 * parameters instead of the URL's own, and reports the URL as handled every time.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

public class URLServerOfNewUserPage extends URLServer {
    public URLServerOfNewUserPage(Activity context, String url, String title) {
        super(context, url, title);
    }

    @Override
    public boolean isAnyActionAccepted() {
        return true;
    }

    @Override
    public void initValidActions(List<String> pageNameList) {

    }

    @Override
    public boolean parserURL() throws Exception {
        JumpActivityUtil.goInfoStream(getActivity(), null, false, "new_user_page", 0);
        return true;
    }


}
