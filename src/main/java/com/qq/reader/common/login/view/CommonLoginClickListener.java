/*
 * Callbacks for the QQ, WeChat and generic login buttons of CommonLoginBottomView.
 */
package com.qq.reader.common.login.view;

public interface CommonLoginClickListener {

    void onQqLogin();

    void onWxLogin();

    void onLogin();
}
