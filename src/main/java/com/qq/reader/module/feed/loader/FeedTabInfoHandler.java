/*
 * Loads the feed's tab list from local storage and from a server, merges the two and attaches red
 * dots. Each result is posted to the given Handler as a message with what 9000007, the list in
 * obj, SOURCE_LOCAL or SOURCE_NETWORK in arg1 and change bits in arg2. loadTabInfo queues a
 * FeedTabInfoLoadTask, which sends the stored tabs first and then calls fetchFromNetwork. That
 * method parses the reply with the TabInfoParser, compares it with the previous tabs, merges
 * through mergeTabs, sends the list again, stores the reply through FeedTabFragmentInfoDBHelper
 * and rebuilds the preload cache. The tabOrder field holds the last selected tab id and is read
 * and written directly by the task classes in this package.
 */
package com.qq.reader.module.feed.loader;

import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.activity.tabfragment.ForceJumpInfo;
import com.qq.reader.module.feed.model.ShowHistoryViewItem;
import android.os.Handler;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedTabInfoHandler {

    /**
     * Receives every tab list result. It may be null: then no message is sent, but data is still
     * written to storage.
     */
    Handler handler;

    /**
     * Key under which tab data, order and the last selected id are stored and preloaded; it is
     * passed to every FeedTabFragmentInfoDBHelper and FeedTabInfoPreloadManager call.
     */
    String cacheKey;

    /**
     * Null until saveSelectedId sets it or a load copies the stored lastSelectedId into it. Once
     * set, the in-memory value overrides the stored one on later loads.
     */
    String tabOrder;

    /**
     * Turns server JSON into tabs and red dots. When it is null, a network reply changes no tabs
     * and stores nothing, but onSuccess is still called.
     */
    TabInfoParser parser;

    /**
     * arg1 of a tab list message whose list was built from stored data.
     */
    public static int SOURCE_LOCAL = 0x1;

    /**
     * arg1 of a tab list message sent after a server reply, including the message sent when the
     * connection fails.
     */
    public static int SOURCE_NETWORK = 0x2;

    public FeedTabInfoHandler(Handler handler, String cacheKey, TabInfoParser parser) {
        this.handler = handler;
        this.cacheKey = cacheKey;
        this.parser = parser;
    }

    /**
     * Maps ids to tabs so each valid dot returned by RedDotManager lands on the tab with its id.
     * Dots whose id matches no tab are ignored. If two tabs share an id, only the later one gets
     * the dot, because the map keeps the last put.
     */
    private void applyRedDots(List<FeedTabInfo> tabInfoList) {
        if (tabInfoList == null) {
            return;
        }
        Map<String, FeedTabInfo> id2TabInfo = new HashMap<>();
        for (FeedTabInfo feedTabInfo : tabInfoList) {
            id2TabInfo.put(feedTabInfo.getId(), feedTabInfo);
        }
        // The manager is asked only about the ids present in the list.
        List<RedDot> redDotList = RedDotManager.getInstance().getValidDots(new ArrayList<>(id2TabInfo.keySet()));
        for (RedDot redDot : redDotList) {
            FeedTabInfo tabInfo = id2TabInfo.get(redDot.getId());
            if (tabInfo != null) {
                tabInfo.setRedDot(redDot);
            }
        }
    }

    /** The id of the tab selected last (kept in memory; onPause stores it). */
    public String getTabOrder() {
        return tabOrder;
    }

    /**
     * Changes memory only; the id reaches storage when onPause queues the update task.
     */
    public void saveSelectedId(String selectedId) {
        tabOrder = selectedId;
    }

    /** Stores the selected tab's id as the last selected one of this tab list. */
    public void onPause() {
        // The task reads tabOrder when it runs, not at this call, so a saveSelectedId made before
        // it runs is the value stored.
        ReaderTaskHandler.getInstance().addTask(new FeedTabInfoUpdateSelectedTask(this));
    }

    /**
     * Loads the stored tabs (merged into dataInited, or the preloaded ones), sends them as a local
     * result, then asks the network at url.
     */
    public void loadTabInfo(String url, @Nullable List<FeedTabInfo> dataInited, boolean isDataEmptyUseUnloginData) {
        // All work, including reading storage, happens in the queued task. With an empty url only
        // the local result is sent.
        ReaderTaskHandler.getInstance().addTask(new FeedTabInfoLoadTask(this, dataInited, isDataEmptyUseUnloginData, url));
    }

    /** Stores a tab's red dot (a selected tab's dot is marked clicked, so it shows no more). */
    public void handleRedDot(@Nullable RedDot redDot) {
        // A null dot is ignored rather than queued.
        if (redDot != null) {
            ReaderTaskHandler.getInstance().addTask(new RedDotSaveTask(this, redDot));
        }
    }

    /**
     * Puts tabs in the order of newOrder (ids joined by "#", as joinTabIds makes them); tabs it
     * does not name keep their place after the named ones. Returns whether the order changed.
     */
    public boolean applyTabOrder(List<FeedTabInfo> tabs, String newOrder) {
        // Returns false, leaving tabs as they are, when newOrder is empty or already equals the
        // joined ids. Example: tabs [a, b, c] with newOrder "c#x#a" places c, skips x because it
        // matches no tab, places a, then appends b, giving [c, a, b], and returns true.
        if (tabs == null || TextUtils.isEmpty(newOrder) || newOrder.equals(joinTabIds(tabs))) {
            return false;
        }
        List<FeedTabInfo> ordered = new ArrayList<>();
        for (String id : newOrder.split("#")) {
            for (FeedTabInfo info : tabs) {
                // The contains check keeps a tab from being placed twice when an id repeats in
                // newOrder.
                if (info.getId().equals(id) && !ordered.contains(info)) {
                    ordered.add(info);
                    break;
                }
            }
        }
        // Unnamed tabs are appended in their current relative order.
        for (FeedTabInfo info : tabs) {
            if (!ordered.contains(info)) {
                ordered.add(info);
            }
        }
        // The caller's list is rewritten in place, so every holder of it sees the new order.
        tabs.clear();
        tabs.addAll(ordered);
        return true;
    }

    /**
     * onSuccess runs after a reply has been processed and the free tabs saved. onFailed runs on a
     * connection error or on any exception while the reply is processed.
     */
    public interface ITabLoadNetCallback {
        void onSuccess();
        void onFailed();
    }

    /**
     * fetchFromNetwork calls parseTabs, parseRedDots, isNewDevice and applyFemaleIndicator on each
     * server reply. FeedTabInfoParseTask calls preprocessJson on the stored JSON.
     */
    public interface TabInfoParser {
        List<FeedTabInfo> parseTabs(JSONObject jsonObject);

        List<RedDot> parseRedDots(JSONObject jsonObject);

        List<ForceJumpInfo> parseForceJumps(JSONObject jsonObject);

        boolean isNewDevice(JSONObject jsonObject);

        boolean applyFemaleIndicator(JSONObject jsonObject, List<FeedTabInfo> tabList);

        JSONObject preprocessJson(JSONObject jsonObject, String targetId, boolean readFromLocal);
    }

    /**
     * Times in the JSON are read as seconds and multiplied by 1000 into milliseconds. A missing
     * array makes length() throw on null; the exception is caught and an empty list is returned.
     */
    public static class DefaultTabInfoParser implements TabInfoParser {

        /**
         * Resolved the first time parseTabs runs and shared by all instances, since it is static.
         */
        private static Integer defaultBgColor;

        @Override
        public List<RedDot> parseRedDots(JSONObject jsonObject) {
            List<RedDot> redDotList = new ArrayList<>();
            try {
                // A missing "reddots" key or a null element throws inside the loop; the catch
                // returns the dots parsed before that point.
                JSONArray dots = jsonObject.optJSONArray("reddots");
                for (int index = 0, len = dots.length(); index < len; ++index) {
                    JSONObject object = dots.optJSONObject(index);
                    // A startTime of 60 becomes 60000 ms. The trailing zeros and empty string are
                    // fixed values for every parsed dot.
                    redDotList.add(new RedDot(object.optString("id"), object.optLong("startTime") * 1000L,
                            1000L * object.optLong("endTime"), 0, 0, ""));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return redDotList;
        }

        @Override
        public List<ForceJumpInfo> parseForceJumps(JSONObject jsonObject) {
            List<ForceJumpInfo> forceJumpInfoList = new ArrayList<>();
            try {
                JSONArray jumpArray = jsonObject.optJSONArray("gotoTabs");
                for (int index = 0, len = jumpArray.length(); index < len; ++index) {
                    JSONObject jumpObject = jumpArray.optJSONObject(index);
                    ForceJumpInfo jumpInfo = new ForceJumpInfo();
                    jumpInfo.setStartTime(jumpObject.optLong("startTime") * 1000);
                    jumpInfo.setEndTime(jumpObject.optLong("endTime") * 1000);
                    // The id, trimmed of surrounding whitespace, becomes the jump url.
                    jumpInfo.setJumpUrl(jumpObject.optString("id").trim());
                    jumpInfo.setTipText(jumpObject.optString("jumpTiming"));
                    JSONObject extraObject = jumpObject.optJSONObject("stat_params");
                    if (extraObject != null) {
                        // The stat_params object is kept as its JSON text.
                        jumpInfo.setActionText(extraObject.toString());
                    }
                    forceJumpInfoList.add(jumpInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return forceJumpInfoList;
        }

        @Override
        public List<FeedTabInfo> parseTabs(JSONObject jsonObject) {

            // The gray fallback colour is looked up once and reused for the background fallbacks
            // below.
            if (defaultBgColor == null) {
                defaultBgColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray100);
            }

            ArrayList<FeedTabInfo> tabInfoList = new ArrayList<>();
            try {
                JSONArray tabArray = jsonObject.optJSONArray("feedTabs");
                for (int index = 0, len = tabArray.length(); index < len; ++index) {
                    JSONObject obj = tabArray.optJSONObject(index);
                    String id = obj.optString("id");
                    String url = obj.optString("pageUrl");
                    int selectedSelfTxtColor;
                    try {
                        // Color.parseColor throws on an empty or malformed string, and optString
                        // gives "" for a missing key, so each colour falls back to a resource
                        // colour. Example: a missing "selfTxtColor" gives the blue500 colour.
                        selectedSelfTxtColor = Color.parseColor(obj.optString("selfTxtColor"));
                    } catch (Exception e) {
                        selectedSelfTxtColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_blue500);
                    }

                    int selectedOtherTxtColor;
                    try {
                        selectedOtherTxtColor = Color.parseColor(obj.optString("otherTxtColor"));
                    } catch (Exception e) {
                        selectedOtherTxtColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray900);
                    }

                    int selectedSelfBgColor;
                    try {
                        selectedSelfBgColor = Color.parseColor(obj.optString("selfBgColor"));
                    } catch (Exception e) {
                        selectedSelfBgColor = defaultBgColor;
                    }

                    String selfBgImgUrl = obj.optString("selfBgImgUrl");

                    int selectedSelfTxtColorShowTop;
                    try {
                        selectedSelfTxtColorShowTop = Color.parseColor(obj.optString("slideSelfTxtColor"));
                    } catch (Exception e) {
                        selectedSelfTxtColorShowTop = ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_blue500);
                    }

                    int selectedOtherTxtColorShowTop;
                    try {
                        selectedOtherTxtColorShowTop = Color.parseColor(obj.optString("slideOtherTxtColor"));
                    } catch (Exception e) {
                        selectedOtherTxtColorShowTop = ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray900);
                    }

                    int selectedSelfBgColorShowTop;
                    try {
                        selectedSelfBgColorShowTop = Color.parseColor(obj.optString("slideSelfBgColor"));
                    } catch (Exception e) {
                        selectedSelfBgColorShowTop = defaultBgColor;
                    }

                    String selfBgImgUrlShowTop = obj.optString("slideSelfBgImgUrl");

                    int iconWidth = obj.optInt("iconWidth");
                    int iconHeight = obj.optInt("iconHeight");
                    String title = obj.optString("title");
                    String iconUrl = obj.optString("iconUrl");
                    int pageType = obj.optInt("pageType");
                    int tabType = obj.optInt("tabType");
                    String tabAdPicUrl = obj.optString("tabAdPicUrl");
                    String tabAdPicQUrl = obj.optString("url");
                    // The server sends seconds, so startTime 120 is stored as 120000 ms.
                    long startTime = obj.optLong("startTime") * 1000;
                    long endTime = obj.optLong("endTime") * 1000;
                    HashMap<String, Object> args = new HashMap<>();
                    try {
                        // Every arg value is stored as a string via optString, so a nested object
                        // or array becomes its JSON text.
                        if (obj.has("args")) {
                            JSONObject argObject = obj.optJSONObject("args");
                            Iterator<String> iterator = argObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                args.put(key, argObject.optString(key));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    FeedTabInfo tabInfo = new FeedTabInfo(null, url, title, args);

                    String tabPos = obj.optString("tabPosition");
                    // isFullScreenMode defaults to 1 when the key is absent.
                    int isFullScreenMode = obj.optInt("isFullScreenMode", 1);

                    tabInfo.setId(id);
                    tabInfo.setEditIcon(com.xx.reader.R.drawable.icon_cup_normal);
                    tabInfo.setPageType(pageType);
                    tabInfo.setTabType(tabType);
                    tabInfo.setAdPicUrl(tabAdPicUrl);
                    tabInfo.setAdPicQUrl(tabAdPicQUrl);
                    tabInfo.setIconUrl(iconUrl);
                    tabInfo.setSelectedSelfTxtColor(selectedSelfTxtColor);
                    tabInfo.setSelectedSelfBgColor(selectedSelfBgColor);
                    tabInfo.setSelectedOtherTxtColor(selectedOtherTxtColor);
                    tabInfo.setTabContainerImageBgUrl(selfBgImgUrl);
                    tabInfo.setSelectedSelfTxtColorShowTop(selectedSelfTxtColorShowTop);
                    tabInfo.setSelectedSelfBgColorShowTop(selectedSelfBgColorShowTop);
                    tabInfo.setSelectedOtherTxtColorShowTop(selectedOtherTxtColorShowTop);
                    tabInfo.setTabContainerImageBgUrlShowTop(selfBgImgUrlShowTop);
                    tabInfo.setIconWidth(iconWidth);
                    tabInfo.setIconHeight(iconHeight);
                    // Only the tab with id "100001" is marked at-begin; mergeTabs keeps at-begin
                    // tabs in the pinned leading run.
                    tabInfo.setAtBegin("100001".equals(id));
                    tabInfo.setStartTime(startTime);
                    tabInfo.setEndTime(endTime);
                    tabInfo.setTabPosition(tabPos);
                    tabInfo.setIsFullScreenMode(isFullScreenMode);
                    tabInfoList.add(tabInfo);
                }
            } catch (Exception ex) {
                // A bad entry, such as a null element, stops parsing; the tabs already added are
                // still returned.
                ex.printStackTrace();
            }
            return tabInfoList;
        }

        @Override
        public boolean isNewDevice(JSONObject jsonObject) {
            // A missing key counts as false.
            return jsonObject.optBoolean("isNewDevice", false);
        }

        @Override
        public boolean applyFemaleIndicator(JSONObject jsonObject, List<FeedTabInfo> tabList) {
            // femaleChangeImage falls back to "" when absent, which then becomes the icon url of a
            // matching tab.
            String femaleImageUrl = jsonObject.optString("femaleChangeImage", "");
            for (FeedTabInfo feedTabInfo : tabList) {
                // Matches only the exact title "女生". The first such tab whose icon differs is
                // updated and true is returned, so at most one tab changes per call.
                if (feedTabInfo != null && feedTabInfo.title.equals("女生")) {
                    if (!feedTabInfo.getIconUrl().equals(femaleImageUrl)) {
                        feedTabInfo.setIconUrl(femaleImageUrl);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public JSONObject preprocessJson(JSONObject originalResult, String targetTabId, boolean fromLocalCache) {
            // The default returns its input unchanged, so FeedTabInfoParseTask rewrites the stored
            // JSON as it was.
            return originalResult;
        }
    }

    public static TabInfoParser createDefaultParser() {
        return new DefaultTabInfoParser();
    }

    /**
     * Called after each FeedTabFragmentInfoDBHelper write in this package, so the preloaded tabs
     * follow the stored data.
     */
    final void refreshPreloadCache() {
        FeedTabInfoPreloadManager.getInstance().preload(cacheKey, parser);
    }

    @NonNull
    public List<FeedTabInfo> mergeWithBundle(List<FeedTabInfo> preLoadList, FeedTabInfoBundle bundle) {
        // Locks on the class, so merges from every handler instance run one at a time.
        synchronized (FeedTabInfoHandler.class) {
            Set<FeedTabInfo> allTabInfoSet = new HashSet<>();
            if (preLoadList != null) {
                allTabInfoSet.addAll(preLoadList);
            }
            List<FeedTabInfo> resultList = new ArrayList<>();
            if (bundle != null) {
                if (bundle.tabInfos != null) {
                    allTabInfoSet.addAll(bundle.tabInfos);
                }
                if (!TextUtils.isEmpty(bundle.tabOrder)) {
                    String[] oldOrder = bundle.tabOrder.split("#");
                    if (oldOrder.length == 0 || allTabInfoSet.size() == 0) {
                        //no-op
                    }
                }
            }
            List<FeedTabInfo> tempTabList = new ArrayList<>();
            // preLoadList is copied first, so mergeTabs does not alter the caller's list.
            if (preLoadList != null && bundle != null) {
                tempTabList.clear();
                tempTabList.addAll(preLoadList);
                mergeTabs(tempTabList, bundle.tabInfos);
                resultList.addAll(tempTabList);
            }

            applyRedDots(resultList);

            return resultList;
        }
    }

    /**
     * Requires every tab in the list to have a non-null id, because it calls info.id.equals.
     */
    private int indexOfTabId(@NonNull List<FeedTabInfo> tabList, String id) {
        for (int i = 0; i < tabList.size(); ++i) {
            FeedTabInfo info = tabList.get(i);
            if (info.id.equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Inserts, in place, each tab of newList that localList does not already contain. maxIndex
     * ends at the index of the last tab in the leading run of at-begin or "100008" tabs, and stays
     * 0 when the first tab is not pinned. Example: local [100001, 100008, x] with new n1 and n2,
     * both at default position, gives maxIndex 1 and yields [100001, 100008, n1, n2, x]. Local [x,
     * y] with new n yields [x, n, y].
     */
    private void mergeTabs(@NonNull List<FeedTabInfo> localList, List<FeedTabInfo> newList) {
        if (newList == null) {
            return;
        }
        int localSize = localList.size();
        if (localList.size() > 0) {
            int maxIndex = 0;
            for (int i = 0, size = localList.size(); i < size; ++i) {
                FeedTabInfo feedTabInfo = localList.get(i);
                // Stops at the first unpinned tab, so pinned tabs further down do not extend the
                // run.
                if (feedTabInfo.isAtBegin() || "100008".equals(feedTabInfo.id)) {
                    maxIndex = i;
                } else {
                    break;
                }
            }
            for (int i = 0, size = newList.size(); i < size; ++i) {
                FeedTabInfo feedTabInfo = newList.get(i);
                if (!localList.contains(feedTabInfo)) {
                    // getTabPosition() must be non-null. The default parser's optString gives ""
                    // for a missing key, and "" takes the default branch.
                    if (feedTabInfo.getTabPosition().equals("2")) {
                        // 放置在最后一位
                        localList.add(localList.size() - 1 + 1, feedTabInfo);
                    } else if (feedTabInfo.getTabPosition().equals("3")) {
                        // 放置在id为100005的tab之后
                        int pos = indexOfTabId(localList, "100005");
                        // indexOfTabId reports both an absent "100005" and a first-slot one as 0,
                        // so the first tab is checked; without the anchor the tab goes after the
                        // pinned tabs.
                        if (pos != 0 || "100005".equals(localList.get(0).id)) {
                            // maxIndex is not advanced here, so later default-position tabs still
                            // go right after the pinned run.
                            localList.add(pos + 1, feedTabInfo);
                        } else {
                            // Pre-incrementing maxIndex makes successive inserted tabs keep
                            // newList's order.
                            localList.add(++maxIndex, feedTabInfo);
                        }
                    } else {
                        // 放置在置顶值后面
                        localList.add(++maxIndex, feedTabInfo);
                    }
                }
            }
        } else {
            // With an empty local list, positions are ignored and new tabs are appended in the
            // order given.
            for (int i = 0, size = newList.size(); i < size; ++i) {
                FeedTabInfo feedTabInfo = newList.get(i);
                if (!localList.contains(feedTabInfo)) {
                    localList.add(feedTabInfo);
                }
            }
        }
    }

    /**
     * Null on either side counts as a change. Otherwise tabs are compared pairwise by index with
     * shallowEqual, so a pure reorder also counts as a change.
     */
    private boolean isTabListChanged(List<FeedTabInfo> oldList, List<FeedTabInfo> newList) {
        if (oldList == null || newList == null) {
            return true;
        }
        if (oldList.size() != newList.size()) {
            return true;
        }
        for (int idx = 0, len = oldList.size(); idx < len; ++idx) {
            FeedTabInfo oldInfo = oldList.get(idx);
            FeedTabInfo newInfo = newList.get(idx);
            if (!oldInfo.shallowEqual(newInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins ids with "#" and drops the trailing separator: [a, b] gives "a#b". A null or empty
     * list gives "".
     */
    public String joinTabIds(List<FeedTabInfo> tabInfoList) {
        StringBuilder builder = new StringBuilder();
        if (tabInfoList != null) {
            for (FeedTabInfo tabInfo : tabInfoList) {
                builder.append(tabInfo.getId());
                builder.append("#");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * Callers here use the result without a null check and read its tabInfos, tabOrder,
     * lastSelectedId and originalTabJson.
     */
    public FeedTabInfoBundle loadBundle(boolean isDataEmptyUseUnloginData) {
        return FeedTabFragmentInfoDBHelper.getInstance().loadTabInfo(cacheKey, parser, isDataEmptyUseUnloginData);
    }

    /**
     * preLoadList is the list currently shown. allTabList is a copy of it that is edited into the
     * new result, while initPreloadTabList stays as the baseline for change detection. When
     * mustChangedOrReddotChangedNeedSave is true, the new "#"-joined order is stored with the
     * reply; otherwise null is passed as the order.
     */
    public void fetchFromNetwork(String url, @Nullable final List<FeedTabInfo> dataInited, @NonNull List<FeedTabInfo> preLoadList,
                          final boolean mustChangedOrReddotChangedNeedSave, final ITabLoadNetCallback netCallback) {

        final List<FeedTabInfo> allTabList = new ArrayList<>();
        final List<FeedTabInfo> initPreloadTabList = new ArrayList<>();
        if (preLoadList != null) {
            allTabList.addAll(preLoadList);
            initPreloadTabList.addAll(preLoadList);
        }
        // A null or empty dataInited means the stored tabs are loaded as the comparison base once
        // the reply arrives.
        final List<FeedTabInfo> refreshList = (dataInited != null && dataInited.size() > 0) ? new ArrayList<FeedTabInfo>() : null;
        if (refreshList != null) {
            refreshList.addAll(dataInited);
        }

        ReaderNetTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                // On a connection error, the unchanged copy of the shown list is sent. arg2 keeps
                // its default 0, so no change bits are set.
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 9000007;
                    message.obj = allTabList;
                    message.arg1 = SOURCE_NETWORK;
                    message.sendToTarget();
                }
                if (netCallback != null) {
                    netCallback.onFailed();
                }
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String jsonData, long len) {
                // Any exception in this block, including malformed JSON, ends processing and
                // reports onFailed. A tab message is sent only if processing reached that point.
                try {
                    JSONObject jsonObject;
                    Logger.i("FeedTabInfoHandler", YWStringUtil.concat("request result = ", jsonData), true);
                    // The bits of code become arg2: 0x1 means red dots were merged, 0x2 the tab
                    // list changed, 0x4 the "女生" tab icon changed. Example: merged dots plus a
                    // changed list give 3.
                    int code = 0;
                    final List<FeedTabInfo> oldBaseList;
                    if (refreshList != null) {
                        oldBaseList = refreshList;
                    } else {
                        FeedTabInfoBundle bundle = loadBundle(false);
                        oldBaseList = bundle.tabInfos;
                        // The stored last selected id is adopted only when none is held in memory
                        // yet.
                        if (tabOrder == null) {
                            tabOrder = bundle.lastSelectedId;
                        } else {
                            bundle.lastSelectedId = tabOrder;
                        }
                    }
                    jsonObject = new JSONObject(jsonData);
                    // The history view item goes to the preload manager whether or not a parser is
                    // set.
                    if (jsonObject.has("showHistoryView")) {
                        ShowHistoryViewItem showHistoryViewItem = new ShowHistoryViewItem();
                        showHistoryViewItem.parseJson(jsonObject.optJSONObject("showHistoryView"));
                        FeedTabInfoPreloadManager.getInstance().setShowHistoryViewItem(showHistoryViewItem);
                    }

                    List<FeedTabInfo> newList;
                    if (parser != null) {
                        newList = parser.parseTabs(jsonObject);

                        List<RedDot> redDotList = parser.parseRedDots(jsonObject);

                        // Preloading is enabled only when the reply reports isNewDevice.
                        FeedTabInfoPreloadManager.getInstance().setEnabled(parser.isNewDevice(jsonObject));

                        // A positive merge count sets bit 0x1.
                        int count = RedDotManager.getInstance().mergeDots(redDotList, false);
                        if (count > 0) {
                            code |= 0x1;
                        }

                        // The icon update is applied to the copy of the shown tabs before
                        // comparison, so it is part of the sent list.
                        boolean fmChanged = parser.applyFemaleIndicator(jsonObject, allTabList);
                        if (fmChanged) {
                            code |= 0x1 << 2;
                        }

                        // Base tabs whose id is absent from the reply go to intrudedDeleteList.
                        // Enabled reply tabs that are new to the base, or missing from the shown
                        // copy, go to filteredNewList. Other enabled reply tabs are copied into
                        // the matching base tab, and disabled ones are dropped. Example: base and
                        // shown [a, b] with reply [a, c] deletes b, adds c and updates a.
                        List<String> newTabIds = new ArrayList<>();
                        List<FeedTabInfo> filteredNewList = new ArrayList<>();
                        List<FeedTabInfo> intrudedDeleteList = new ArrayList<>();
                        Map<String, FeedTabInfo> existedTabMap = new HashMap<>();
                        if (oldBaseList != null) {
                            for (FeedTabInfo feedTabInfo : oldBaseList) {
                                existedTabMap.put(feedTabInfo.getId(), feedTabInfo);
                            }
                        }
                        if (newList != null) {
                            for (FeedTabInfo feedTabInfo : newList) {
                                newTabIds.add(feedTabInfo.getId());
                            }
                        }
                        if (oldBaseList != null) {
                            for (FeedTabInfo feedTabInfo : oldBaseList) {
                                if (!newTabIds.contains(feedTabInfo.getId())) {
                                    intrudedDeleteList.add(feedTabInfo);
                                }
                            }
                        }
                        if (newList != null) {
                            for (FeedTabInfo feedTabInfo : newList) {
                                if ((existedTabMap.get(feedTabInfo.getId()) == null || !allTabList.contains(feedTabInfo)) && feedTabInfo.enable()) {
                                    filteredNewList.add(feedTabInfo);
                                } else {
                                    if (feedTabInfo.enable()) {
                                        FeedTabInfo old = existedTabMap.get(feedTabInfo.getId());
                                        // 用新数据更新已有的tab
                                        if (old != null) {
                                            old.copy(feedTabInfo);
                                        }
                                    }
                                }
                            }
                        }
                        // Deleted tabs are removed before merging, so mergeTabs computes the
                        // pinned run without them.
                        allTabList.removeAll(intrudedDeleteList);
                        FeedTabInfoHandler.this.mergeTabs(allTabList, filteredNewList);

                        // Builds the same "#"-joined string as joinTabIds would for allTabList.
                        StringBuilder builder = new StringBuilder();
                        for (FeedTabInfo feedTabInfo : allTabList) {
                            builder.append(feedTabInfo.getId());
                            builder.append("#");
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        // Dots are applied after the merge, so newly added tabs get theirs too.
                        applyRedDots(allTabList);

                        //检测是否需要刷新
                        boolean tabChanged = isTabListChanged(initPreloadTabList, allTabList);  //判断tab是否由变化

                        // Compared with the list as shown before the reply; a difference sets bit
                        // 0x2.
                        if (tabChanged) {
                            code |= 2;
                        }

                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = 9000007;
                            message.obj = allTabList;
                            message.arg1 = SOURCE_NETWORK;
                            message.arg2 = code;  //flag for refresh
                            message.sendToTarget();
                        }
                        String orderParam = null;
                        if (mustChangedOrReddotChangedNeedSave) {
                            orderParam = builder.toString();
                        }
                        // The whole reply JSON is stored. FeedTabInfoParseTask writes back through
                        // the same call with the bundle's originalTabJson and tabOrder.
                        FeedTabFragmentInfoDBHelper.getInstance().saveTabFullData(jsonObject.toString(), orderParam, cacheKey);
                        refreshPreloadCache();
                    }

                    JSONArray freeTabs = jsonObject.optJSONArray("freeTabs");
                    // Free tabs are saved as JSON text, or "" when the key is absent or the array
                    // is empty, whether or not a parser is set.
                    Config.UserConfig.setFreeTabs(ReaderApplication.getApplicationImp(), (freeTabs != null && freeTabs.length() > 0) ? freeTabs.toString() : "");
                    if (netCallback != null) {
                        netCallback.onSuccess();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (netCallback != null) {
                        netCallback.onFailed();
                    }
                }
            }
        });
        task.setUrl(url);
        // The request is only queued; this method returns before any reply, message or callback.
        ReaderTaskHandler.getInstance().addTask(task);
        Logger.i("FeedTabInfoHandler", YWStringUtil.concat("request url = ", url), true);
    }

    /**
     * newOrder is read when the task runs, not at this call, so edits made to the same list before
     * then are what gets stored.
     */
    public void saveTabOrder(final List<FeedTabInfo> newOrder) {
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                FeedTabFragmentInfoDBHelper.getInstance().updateTabOrder(joinTabIds(newOrder), cacheKey);
                refreshPreloadCache();
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }
}
