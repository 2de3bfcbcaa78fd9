/*
 * Reads the stored tab data for cacheKey, runs its original JSON through the parser's
 * preprocessJson with this tab's id, and stores the result with the stored order before rebuilding
 * the preload cache. If the JSON cannot be read or preprocessed, the stored text is written back
 * unchanged.
 */
package com.qq.reader.module.feed.loader;

import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import org.json.JSONObject;

class FeedTabInfoParseTask extends ReaderShortTask {

    final FeedTabInfoHandler owner;
    final FeedTabInfoHandler.TabInfoParser parser;
    final FeedTabInfo feedTabInfo;

    FeedTabInfoParseTask(FeedTabInfoHandler owner, FeedTabInfoHandler.TabInfoParser parser, FeedTabInfo feedTabInfo) {
        this.owner = owner;
        this.parser = parser;
        this.feedTabInfo = feedTabInfo;
    }

    @Override
    public void run() {
        super.run();
        FeedTabInfoBundle bundle = FeedTabFragmentInfoDBHelper.getInstance().loadTabInfo(owner.cacheKey, null, false);
        try {
            JSONObject jsonObject = parser.preprocessJson(new JSONObject(bundle.originalTabJson), feedTabInfo.id, true);
            bundle.originalTabJson = jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FeedTabFragmentInfoDBHelper.getInstance().saveTabFullData(bundle.originalTabJson, bundle.tabOrder, owner.cacheKey);
        owner.refreshPreloadCache();
    }
}
