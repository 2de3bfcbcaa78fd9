/*
 * Today's reading page. It requests common/dailyread from the old base server, with the user's sex
 * as the sex query parameter, through a NativeAction made from the page bundle; applyJson ignores
 * the response.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

public class NativeServerTodayReadPage extends NativeServerPage {

    protected NativeServerTodayReadPage() {
        super(null);
    }

    @Override
    public String buildRequestUrl(Bundle nativePageBundle) {
        NativeAction nativeAction = new NativeAction(nativePageBundle);
        // The sex is read from the stored user config each time the URL is built.
        String url = "common/dailyread?sex=" + Config.UserConfig.getUserSex(ReaderApplication.getApplicationImp());
        return nativeAction.buildUrl(OldServerUrl.baseUrl, url);
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
    }
}
