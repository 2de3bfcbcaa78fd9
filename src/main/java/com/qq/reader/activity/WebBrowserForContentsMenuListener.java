/*
 * Handles taps on the picture menu of a WebBrowserForContents. Item 1 saves the picture at the
 * stored url once storage permission is granted, and item 2 closes the menu.
 */
package com.qq.reader.activity;

import android.os.Bundle;

import com.qq.reader.common.permission.PermissionUtil;
import com.qq.reader.view.linearmenu.LinearBaseMenu;

class WebBrowserForContentsMenuListener implements LinearBaseMenu.OnLinearMenuListener {
    final WebBrowserForContents activity;
    final String url;

    WebBrowserForContentsMenuListener(WebBrowserForContents webBrowserForContents, String str) {
        this.activity = webBrowserForContents;
        this.url = str;
    }

    @Override
    public boolean onMenuItemClick(int i, Bundle bundle) {
        if (i == 1) {
            // Saving the picture needs storage permission first
            if (this.activity.permissionHelper == null) {
                // The helper is created once and kept on the activity, so later taps reuse it and
                // its listener stays bound to the first menu listener's url.
                this.activity.permissionHelper = new PermissionUtil(new WebBrowserForContentsPermissionListener(this), PermissionUtil.storagePermissions);
            }
            this.activity.permissionHelper.requestPermissions(this.activity);
        } else if (i == 2) {
            this.activity.dismissMenu();
        }
        // Every item id, including ids other than 1 and 2, is reported as handled.
        return true;
    }
}
