/*
 * Does the work of loadTabInfo on the task queue. It takes dataInited, or else the preloaded tabs,
 * as the list to show and reconciles the selected id with the stored bundle. It sends the merged
 * list as a local result, then starts the network request when a url is given.
 */
package com.qq.reader.module.feed.loader;

import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.util.List;

class FeedTabInfoLoadTask extends ReaderIOTask {

    final FeedTabInfoHandler owner;
    /**
     * Raw List, used as a list of FeedTabInfo.
     */
    final List dataInited;
    final boolean isDataEmptyUseUnloginData;
    final String url;

    FeedTabInfoLoadTask(FeedTabInfoHandler owner, List dataInited, boolean isDataEmptyUseUnloginData, String url) {
        this.owner = owner;
        this.dataInited = dataInited;
        this.isDataEmptyUseUnloginData = isDataEmptyUseUnloginData;
        this.url = url;
    }

    @Override
    public void run() {
        super.run();
        List<FeedTabInfo> preLoadList = dataInited != null ? dataInited
                : FeedTabInfoPreloadManager.getInstance().loadTabs(owner.cacheKey, owner.parser, false);
        FeedTabInfoBundle bundle = owner.loadBundle(isDataEmptyUseUnloginData);
        // The id held in memory wins over the stored one; memory adopts the stored id only when it
        // holds none.
        if (owner.tabOrder != null && dataInited != null) {
            bundle.lastSelectedId = owner.tabOrder;
        } else if (owner.tabOrder == null) {
            owner.tabOrder = bundle.lastSelectedId;
        } else {
            bundle.lastSelectedId = owner.tabOrder;
        }
        List<FeedTabInfo> resultTabList = owner.mergeWithBundle(preLoadList, bundle);
        if (owner.handler != null) {
            Message message = owner.handler.obtainMessage();
            message.what = 9000007;
            message.obj = resultTabList;
            message.arg1 = FeedTabInfoHandler.SOURCE_LOCAL;
            // The value 2 is the same tab-changed bit that fetchFromNetwork sets.
            message.arg2 = 2;  //触发刷新
            message.sendToTarget();
        }
        if (!TextUtils.isEmpty(url)) {
            // Passing true stores the new order with the reply. The stored tabs serve as the
            // comparison base, and no callback is given.
            owner.fetchFromNetwork(url, bundle.tabInfos, resultTabList, true, null);
        }
    }
}
