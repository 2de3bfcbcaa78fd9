/*
 * Keeps process-wide caches of feed tab lists so that a page can read them without touching disk.
 * doPreload fills them: it takes the tab list parsed from a bundled asset and loads the stored
 * bundle through FeedTabInfoHandler. It then caches that bundle and stores the handler's merge of
 * the two as the preloaded list. The getters only read these maps. An account switch clears the
 * bundle and preloaded maps but keeps the asset list.
 */
package com.qq.reader.module.feed.loader;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.activity.tabfragment.ForceJumpInfo;
import com.qq.reader.module.feed.model.ShowHistoryViewItem;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.account.AccountSwitchHandler;
import com.xx.reader.appconfig.account.IAccountSwitch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedTabInfoPreloadManager implements IAccountSwitch {
    /**
     * Built eagerly. Its constructor registers this single instance for account-switch callbacks,
     * so every later switch clears the caches.
     */
    private static FeedTabInfoPreloadManager sInstance = new FeedTabInfoPreloadManager();

    private boolean enabled;
    /**
     * Volatile because isPreloading reads it without taking the class lock that doPreload holds
     * while the flag is set.
     */
    private volatile boolean preloading;
    private String userId;

    private ShowHistoryViewItem showHistoryViewItem;


    private FeedTabInfoPreloadManager() {
        AccountSwitchHandler.getInstance().register(this);
    }

    public static FeedTabInfoPreloadManager getInstance() {
        return sInstance;
    }


    /**
     * Parsed asset tabs per tab id; onAccountSwitch leaves this map intact.
     */
    private Map<String, List<FeedTabInfo>> localTabsCache = new HashMap<>();

    private Map<String, FeedTabInfoBundle> bundleCache = new HashMap<>();

    private Map<String, List<FeedTabInfo>> preloadedTabs = new HashMap<>();


    @Nullable
    public List<FeedTabInfo> getPreloadedTabs(String tabId) {
        return preloadedTabs.get(tabId);
    }


    /**
     * True while tabs preloaded for a feed page wait to be shown (an account switch drops them).
     */
    public boolean hasPendingFeed() {
        // A single non-empty list is enough; null or empty lists are skipped.
        for (List<FeedTabInfo> tabs : preloadedTabs.values()) {
            if (tabs != null && !tabs.isEmpty()) {
                return true;
            }
        }
        return false;
    }


    @Nullable
    public List<ForceJumpInfo> getForceJumpInfos(String tabId) {
        FeedTabInfoBundle feedTabInfoBundle = bundleCache.get(tabId);
        if (null != feedTabInfoBundle) return feedTabInfoBundle.forceJumpInfos;
        return null;
    }


    @Override
    public void onAccountSwitch() {
        bundleCache.clear();
        preloadedTabs.clear();
    }

    /**
     * Returns an empty string, not null, when no bundle has been preloaded for tabId.
     */
    public String getLastSelectedId(String tabId) {
        FeedTabInfoBundle feedTabInfoBundle = bundleCache.get(tabId);
        return null != feedTabInfoBundle ? feedTabInfoBundle.lastSelectedId : "";
    }

    public String getShowHistoryText() {
        return showHistoryViewItem != null ? showHistoryViewItem.getStatParams() : "";
    }

    @Nullable
    public List<FeedTabInfo> getTabs(String tabId) {
        FeedTabInfoBundle feedTabInfoBundle = bundleCache.get(tabId);
        return null != feedTabInfoBundle ? feedTabInfoBundle.tabInfos : null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the cached asset list only when isOnlyLocalDB is true. Otherwise, for "feed", it
     * re-reads and re-parses tabs/feed_local_tabs.json and replaces the cache. Any other tab id
     * gives null unless a cached list exists and isOnlyLocalDB is true. For example,
     * preload("feed", p) parses the asset once, and a later doPreload("feed", p, false) parses it
     * again. Read or parse errors return null.
     */
    @Nullable
    public List<FeedTabInfo> loadTabs(String tabId, FeedTabInfoHandler.TabInfoParser parser, boolean isOnlyLocalDB) {
        // Uses the same monitor as doPreload, which calls this method while already holding it;
        // Java monitors are reentrant, so the nested entry does not block.
        synchronized (FeedTabInfoPreloadManager.class) {
            try {
                List<FeedTabInfo> tabInfos = localTabsCache.get(tabId);
                if (null != tabInfos) {
                    if (isOnlyLocalDB) {
                        return tabInfos;
                    }
                }
                if ("feed".equals(tabId)) {
                    String json = Utility.IO.readAssetFile("tabs/feed_local_tabs.json");
                    List<FeedTabInfo> parseTabs = parser.parseTabs(new JSONObject(json));
                    localTabsCache.put(tabId, parseTabs);
                    return parseTabs;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void preload(String tabId, FeedTabInfoHandler.TabInfoParser parser) {
        doPreload(tabId, parser, true);
    }

    /**
     * Only "feed" fills bundleCache and preloadedTabs; nothing is cached for other ids. An
     * exception from the load or the merge leaves earlier cache entries in place and still resets
     * preloading in the finally block.
     */
    public void doPreload(String tabId, FeedTabInfoHandler.TabInfoParser parser, boolean isOnlyLocalDB) {
        userId = Config.UserConfig.getUserId(ReaderApplication.getApplicationImp());
        synchronized (FeedTabInfoPreloadManager.class) {
            preloading = true;
            try {
                List<FeedTabInfo> tabInfoList = loadTabs(tabId, parser, isOnlyLocalDB);
                if ("feed".equals(tabId)) {
                    FeedTabInfoHandler handler = new FeedTabInfoHandler(null, tabId, parser);
                    FeedTabInfoBundle bundle = handler.loadBundle(false);
                    bundleCache.put(tabId, bundle);

                    List<FeedTabInfo> merged = handler.mergeWithBundle(tabInfoList, bundle);
                    this.preloadedTabs.put(tabId, merged);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                preloading = false;
            }
        }
    }

    /** True while a preload reads the stored tabs (their list is not ready yet). */
    public boolean isPreloading() {
        return preloading;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShowHistoryViewItem(ShowHistoryViewItem showHistoryViewItem) {
        this.showHistoryViewItem = showHistoryViewItem;
    }

    public boolean hasShowHistory() {
        return showHistoryViewItem != null && showHistoryViewItem.isShow();
    }

}
