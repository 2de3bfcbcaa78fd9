package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.view.dialog.XXWelfareTipDialog;

import java.util.List;

public class URLServerOfBetaWelfare extends URLServer {

    /**
     * This keeps the activity given at construction, so the dialog is always built on it.
     */
    private Activity activity;

    public URLServerOfBetaWelfare(Activity activity, String host, String path) {
        super(activity, host, path);
        this.activity = activity;
    }

    @Override
    public boolean isEmptyPathAllowed() {
        return true;
    }

    @Override
    public void initValidActions(List<String> list) {

    }

    @Override
    public boolean parserURL() throws Exception {
        showWelfareDialog();
        return true;
    }

    public void showWelfareDialog() {
        XXWelfareTipDialog dialog = new XXWelfareTipDialog(activity);
        dialog.claimWelfare(null);
    }
}
