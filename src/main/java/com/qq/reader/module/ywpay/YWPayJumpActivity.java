/*
 * Handles the payment module's jump requests by opening one fixed agreement H5 page.
 */
package com.qq.reader.module.ywpay;

import android.app.Activity;

import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.pay.payinject.IJumpActivity;
import com.xx.reader.appconfig.ServerUrl;

public class YWPayJumpActivity implements IJumpActivity {
    private static final String h5Url = ServerUrl.H5.defaultAgreementUrl;


    @Override
    public void jump(Activity from, String bookId, String pageType, JumpActivityParameter parameter) {
        // bookId, pageType and parameter are ignored; every call opens the same URL.
        JumpActivityUtil.openUrl(from, h5Url,null);
    }
}
