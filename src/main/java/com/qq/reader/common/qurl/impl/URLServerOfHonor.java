/*
 * Opens a book's honor page from the cbid parameter whatever the action is, since no action names
 * are registered and isAnyActionAccepted returns true. It returns false when there are no
 * parameters or cbid is empty.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.MainBridge;

import java.util.List;

public class URLServerOfHonor extends URLServer {

    public URLServerOfHonor(Activity context, String url, String title) {
        super(context, url, title);
    }

    @Override
    public boolean isAnyActionAccepted() {
        return true;
    }

    @Override
    public void initValidActions(List<String> pageNameList) {
        return;
    }

    private void openHonor(long cbid) {
        MainBridge.jumpToBookHonor(getActivity(), cbid);
    }

    @Override
    public boolean parserURL() throws Exception {
        if (getParameterMap() == null) {
            return false;
        }
        String cbidStr = getParameterMap().get("cbid");
        if (!TextUtils.isEmpty(cbidStr)) {
            // A non-numeric cbid is logged and the page still opens with 0; for example, "x1"
            // jumps with cbid 0.
            long cbid = 0L;
            try {
                cbid = Long.parseLong(cbidStr);
            } catch (NumberFormatException e) {
                Logger.e("URLServerOfHonor",
                        "parserURL error: cbid is " + cbid);
            }
            openHonor(cbid);
            return true;
        }
        return false;
    }
}
