package com.qq.reader.activity;

import com.qq.reader.common.offline.OfflineBaseActivity;
import com.qq.reader.common.utils.JumpActivityUtil;

/**
 * The older web screen, on OfflineBaseActivity. A page's search button (JSSearch) searches through
 * it.
 */
public class WebBrowser extends OfflineBaseActivity {

    /** Opens the app's search screen with the keyword. */
    public void jumpSreach(String key) {
        JumpActivityUtil.goSearch(this, key);
    }
}
