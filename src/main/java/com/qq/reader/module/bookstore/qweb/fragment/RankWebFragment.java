/*
 * Ranking web fragment that takes its URL from the hash arguments, then binds JavaScript and both
 * web clients, and registers itself for offline asset callbacks and its handler for offline
 * requests.
 */
package com.qq.reader.module.bookstore.qweb.fragment;

import com.qq.reader.common.offline.OfflineAssetManager;
import com.qq.reader.common.offline.OfflineRequestManager;
import com.xx.reader.common.Constant;

import java.util.HashMap;

public class RankWebFragment extends WebBrowserFragment implements OfflineAssetManager.OfflineAssetListener {
    @Override
    public void onPreLoad() {
        HashMap hashArguments = getHashArguments();
        if (hashArguments != null) {
            this.mUrl = (String) hashArguments.get(Constant.bookUrlKey);
            // Appending the current time makes NAME differ across instances opening the same URL,
            // so each handler registers under its own key.
            this.NAME = this.mUrl + System.currentTimeMillis();
        }
        bindJavaScript(this.mWebPage);
        bindWebViewClient();
        bindWebChromeClient();
        OfflineAssetManager.getInstance(this.mContext).setListener(this);
        OfflineRequestManager.getInstance(this.mContext).registerHandler(this.mHandler, this.NAME);
    }
}
