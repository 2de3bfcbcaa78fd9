/*
 * Receives the result of the storage permission request started by
 * WebBrowserForContentsMenuListener, and on success saves that listener's url through its
 * activity.
 */
package com.qq.reader.activity;

import com.qq.reader.common.permission.PermissionUtil;
import com.qq.reader.view.ReaderToast;

class WebBrowserForContentsPermissionListener implements PermissionUtil.VerifyPermissionListener {
    final WebBrowserForContentsMenuListener menuListener;

    WebBrowserForContentsPermissionListener(WebBrowserForContentsMenuListener webBrowserForContentsMenuListener) {
        this.menuListener = webBrowserForContentsMenuListener;
    }

    @Override
    public boolean interceptPermissionRequest() {
        // Shows an explanatory toast on the activity and returns true to PermissionUtil.
        ReaderToast.makeText(this.menuListener.activity, "授予 SD 卡读写权限后才能保存到相册", 0).show();
        return true;
    }

    @Override
    public boolean onGetPermissionSuccess() {
        // The url and activity are read from the menu listener when permission arrives.
        this.menuListener.activity.savePicture(this.menuListener.url);
        return true;
    }
}
