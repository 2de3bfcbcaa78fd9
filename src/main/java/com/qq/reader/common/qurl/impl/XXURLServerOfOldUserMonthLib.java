/*
 * Opens a fixed tag search list whatever the link's action or parameters. It uses the built-in
 * title, action "monthFlag", empty ids, no preselected tags, and a bundle holding monthFlag "1".
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

public class XXURLServerOfOldUserMonthLib extends URLServer {

    public XXURLServerOfOldUserMonthLib(Activity activity, String url, String title) {
        super(activity, url, title);
    }


    @Override
    public boolean parserURL() throws Exception {
        jumpToMonthLib();
        return true;
    }

    private void jumpToMonthLib() {
        Bundle bundle = new Bundle();
        // "monthFlag" serves both as the action name passed below and as this bundle key.
        bundle.putString("monthFlag", "1");
        JumpActivityUtil.goSearchTagList(getBindActivity(),
                "包月书库", "monthFlag", "", "", "", null,
                bundle, getJumpActivityParameter());
    }

    @Override
    public void initValidActions(List<String> list) {
    }


    @Override
    public boolean isAnyActionAccepted() {
        return true;
    }


}
