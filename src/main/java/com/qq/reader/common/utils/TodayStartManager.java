/*
 * Works out from the feed's force-jump entries which main tab, and optionally which sub-tab, a
 * start-up jump targets. It then adds the jump's abParams to statistics for the page that matches.
 * refreshJumpInfo is synchronized and rebuilds the shared static state, namely jumpInfo, hasJump
 * and the remembered feed channel and free tab. attachJumpParams reads one copy of the volatile
 * jumpInfo for each DataSet and compares its tabType and feedChannel with the current fragment's
 * class or its KEY_JUMP_PAGEDID argument. Until a refresh has set jumpInfo, nothing is attached.
 */
package com.qq.reader.common.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.activity.BookShelfFragment;
import com.qq.reader.appconfig.Config;
import com.qq.reader.bookstore.fragment.NativePageFragmentForStackChild;
import com.qq.reader.bookstore.fragment.NativePageFramentforTenYearsRank;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentSelectedAble;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentStatckTags;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.activity.tabfragment.ForceJumpInfo;
import com.qq.reader.module.feed.loader.FeedTabInfoPreloadManager;
import com.qq.reader.statistics.data.DataSet;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动时自动定向到指定一级tab、二级tab的管理。
 */
public class TodayStartManager {
    /**
     * 一级tab类型，与mainTabIds按下标一一对应
     */
    public static final int[]tabTypes = new int[]{3, 1,-1,-2
            ,4};

    /**
     * These feed channel ids always map to tab type 1 in refreshJumpInfo's lookup, even when the
     * loaded feed tab list lacks them.
     */
    private static String[] feedChannelIds = new String[]{
            "100001","100002"
            ,"100003","100004"
            ,"100005","100006",
            "100008"};
    /**
     * Entries are paired with tabTypes by position, so mainTabId4 maps to -1 and mainTabId3 maps
     * to -2; the position decides the type, not the suffix.
     */
    private static String[] mainTabIds = new String[]{
            BookStoreTableIds.MainTab.mainTabId1, BookStoreTableIds.MainTab.mainTabId2,
            BookStoreTableIds.MainTab.mainTabId4, BookStoreTableIds.MainTab.mainTabId3,
            BookStoreTableIds.MainTab.mainTabId5
    };
    /**
     * Each free-page sub-tab id maps to tab type -1, overriding any earlier entry for the same id,
     * and a target id from this list becomes the feedChannel.
     */
    public static ArrayList<String> freeTabIds = new ArrayList<>(Arrays.asList(
            BookStoreTableIds.Free.freeTableId1,
            BookStoreTableIds.Free.freeTableId2,
            BookStoreTableIds.Free.freeTableId3,
            BookStoreTableIds.Free.freeTableId4,
            BookStoreTableIds.Free.freeTableId5));
    /**
     * Set true when an active entry resolves to a known id or to "0", and false when there are no
     * entries or none is active; an unknown target leaves it unchanged.
     */
    public static boolean hasJump = false;
    /**
     * Together with currentFreeTab, this is re-read on each refresh and matched when a jump names
     * no sub-tab.
     */
    private static String defaultFeedChannel = "";
    private static String currentFreeTab = "";

    /**
     * Always replaced by a newly built object rather than edited, so a reader holding one
     * reference sees a consistent set of fields.
     */
    public static volatile JumpInfo jumpInfo ;

    /**
     * Holds one resolved jump: the target main tab id and type, an optional sub-tab id in
     * feedChannel, whether it came from the immediate entry, and the abParams sent with
     * statistics.
     */
    public static final class JumpInfo {
        public boolean immediate;
        public String tabId;
        public String feedChannel;
        public int tabType;
        public String abParams;

        public void resetToDefault() {
            this.tabId = "0";
            this.feedChannel = null;
        }
    }

    /**
     * 当前页面命中跳转目标时，在统计数据中附加跳转参数
     */
    public static void attachJumpParams(DataSet ds,BaseFragment currentPage) {
        // Read once into a local so that a refresh on another thread cannot swap the object during
        // the checks below.
        JumpInfo jumpInfo = TodayStartManager.jumpInfo;
        if(jumpInfo == null ||ds == null)
            return;
        boolean attached = false;
        // Without abParams the switch is skipped and nothing is attached, whatever the page.
        if (!TextUtils.isEmpty(jumpInfo.abParams))
            switch (jumpInfo.tabType) {
                case -1://免费页面
                    String pageId = getPageId(currentPage);
                    // E.g. on page_tab_free_boy this attaches only when currentFreeTab equals
                    // freeTableId3; a null page id is compared as an empty string and matches
                    // nothing.
                    if(jumpInfo.feedChannel == null){//未指定二级tab时，按上次选中的免费tab判断
                        switch (pageId == null ? "" : pageId){
                            case "page_tab_free_girl":
                                attached = currentFreeTab.equals(BookStoreTableIds.Free.freeTableId4);
                                break;
                            case "page_tab_free_boy":
                                attached = currentFreeTab.equals(BookStoreTableIds.Free.freeTableId3);
                                break;
                            case "page_tab_free_recommend":
                                attached = currentFreeTab.equals(BookStoreTableIds.Free.freeTableId1);
                                break;
                            case "page_tab_free_benefit":
                                attached = currentFreeTab.equals(BookStoreTableIds.Free.freeTableId2);
                                break;
                        }
                        break;
                    }else if((!Objects.equals(jumpInfo.feedChannel, BookStoreTableIds.Free.freeTableId1) || !Objects.equals(pageId, "page_tab_free_recommend")) &&
                            (!Objects.equals(jumpInfo.feedChannel, BookStoreTableIds.Free.freeTableId2) || !Objects.equals(pageId, "page_tab_free_benefit")) && (!(currentPage instanceof NativePageFragmentSelectedAble)
                            || ((!Objects.equals(pageId, "page_tab_free_girl") || !Objects.equals(jumpInfo.feedChannel, BookStoreTableIds.Free.freeTableId4))
                                && (!Objects.equals(pageId, "page_tab_free_boy") || !Objects.equals(jumpInfo.feedChannel, BookStoreTableIds.Free.freeTableId3))))) {
                            // attached stays false unless one pair matches: the recommend page
                            // with freeTableId1, the benefit page with freeTableId2, or, only for
                            // a NativePageFragmentSelectedAble, the girl page with freeTableId4 or
                            // the boy page with freeTableId3.
                            break;
                        }
                    attached = true;
                    break;
                // Shelf and stack-tag jumps match by fragment class alone, and feedChannel plays
                // no part.
                case 3://书架
                    if(currentPage instanceof BookShelfFragment){
                        attached = true;
                    }
                    break;
                case -2://书库标签页
                    if(currentPage instanceof NativePageFragmentStatckTags
                            || currentPage instanceof NativePageFramentforTenYearsRank
                            || currentPage instanceof NativePageFragmentForStackChild){
                        attached = true;
                    }
                    break;
                case 1://feed
                     String feedPageId = getPageId(currentPage);
                     // getPageId returns null when the Bundle holds no page id, and such pages
                     // never match.
                     if (feedPageId == null) {
                         break;
                     }
                     switch (feedPageId){
                         case "pn_feed_girl":
                             // Each feed page id has one channel id. E.g. a jump with feedChannel
                             // 100003 attaches only on pn_feed_girl; with feedChannel null it
                             // attaches there only if defaultFeedChannel is 100003.
                             String jumpFeed = "100003";
                             if(jumpInfo.feedChannel == null){
                                 attached = defaultFeedChannel.equals(jumpFeed);
                                 break;
                             }else if(Objects.equals(jumpInfo.feedChannel, jumpFeed)){
                                 attached = true;
                             }

                             break;
                         case "pn_feed_boy":
                             jumpFeed = "100002";
                             if(jumpInfo.feedChannel == null){
                                 attached = defaultFeedChannel.equals(jumpFeed);
                                 break;
                             }else if(Objects.equals(jumpInfo.feedChannel, jumpFeed)){
                                 attached = true;
                             }
                             break;
                         case "pn_featured_feed":
                             jumpFeed = "100001";
                             if(jumpInfo.feedChannel == null){
                                 attached = defaultFeedChannel.equals(jumpFeed);
                                 break;
                             }else if(Objects.equals(jumpInfo.feedChannel, jumpFeed)){
                                 attached = true;
                             }
                             break;
                         case "pn_feed_publish":
                             jumpFeed = "100004";
                             if(jumpInfo.feedChannel == null){
                                 attached = defaultFeedChannel.equals(jumpFeed);
                                 break;
                             }else if(Objects.equals(jumpInfo.feedChannel, jumpFeed)){
                                 attached = true;
                             }
                             break;
                         case "monthareagirl"://月票区共用同一个频道id
                         case "monthareaboy":
                         case "monthareapub":
                             jumpFeed = "100005";
                             if(jumpInfo.feedChannel == null){
                                 attached = defaultFeedChannel.equals(jumpFeed);
                                 break;
                             }else if(Objects.equals(jumpInfo.feedChannel, jumpFeed)){
                                 attached = true;
                             }
                             break;
                     }
                     break;
            }
        // page_params receives a JSON string holding jumpTiming and ab_params; if a JSONException
        // occurs, it is printed and the DataSet gets no page_params.
        if (attached) {
            try {
                JSONObject json = new JSONObject();
                //1：立即生效
                //2：非立即生效
                json.put("jumpTiming",jumpInfo.immediate ? "1" : "2");
                json.put("ab_params", jumpInfo.abParams);
                ds.put("page_params", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据强制跳转配置更新 {@link #jumpInfo} 与 {@link #hasJump}。
     * @param immediate 是否允许立即生效的跳转
     */
    public static synchronized void refreshJumpInfo(boolean immediate) {

        // Both defaults are re-read before the early return, so attachJumpParams uses current
        // values even when no jump exists.
        defaultFeedChannel = FeedTabInfoPreloadManager.getInstance().getLastSelectedId("feed");
        currentFreeTab = Config.UserConfig.getFreeTabCategory(ReaderApplication.getApplicationImp());
            List<ForceJumpInfo> forceJumpInfos = FeedTabInfoPreloadManager.getInstance().getForceJumpInfos("feed");
            if(forceJumpInfos == null ||forceJumpInfos.size() == 0){
                hasJump = false;
                return;
            }

            ForceJumpInfo tempImmediate = null;
            ForceJumpInfo tempDelay = null;
            // tipText "1" marks the immediate entry and "2" the delayed one. Other values are
            // ignored, and when a value repeats, the last entry in the list wins.
            for (int i = 0; i < forceJumpInfos.size(); i++) {
                ForceJumpInfo temp = forceJumpInfos.get(i);
                if("1".equals(temp.getTipText())){
                    tempImmediate = temp;
                }else if("2".equals(temp.getTipText())){
                    tempDelay = temp;
                }
            }
            ForceJumpInfo forceJump = null;
            // The immediate entry is used only when the caller passes true and the entry is
            // active; otherwise an active delayed entry is used. E.g. with immediate false and
            // both entries active, the delayed one is picked.
            if(tempImmediate !=null && tempImmediate.isActive() && immediate)
                forceJump = tempImmediate;
            else if(tempDelay != null && tempDelay.isActive()){
                forceJump = tempDelay;
            }
            // Maps every known target id to its tab type. Puts run in the order fixed feed
            // channels, loaded feed tabs, main tabs, free tabs, and later puts override earlier
            // ones, so an id found in several lists keeps the last type.
            Map<String,Integer> idMap = new HashMap<>();

            //feed频道id
            for (String id : feedChannelIds) {
                idMap.put(id, 1);
            }
            //已加载的feed tab
            List<FeedTabInfo> tabs = FeedTabInfoPreloadManager.getInstance().getTabs("feed");
            if(tabs != null){
                for (FeedTabInfo tab : tabs) {
                    idMap.put(tab.id,1);
                }
            }
            for (int i = 0; i < mainTabIds.length; i++) {
                idMap.put(mainTabIds[i], tabTypes[i]);
            }

            for (String id : freeTabIds) {
                idMap.put(id, -1);
            }

            if(forceJump != null){
                    Integer type = idMap.get(forceJump.getJumpUrl());
                    JumpInfo jumpInfo = new JumpInfo();
                    // An unrecognized id other than "0" sets jumpInfo to null and returns without
                    // touching hasJump.
                    if (type == null && !"0".equals(forceJump.getJumpUrl())) {
                        TodayStartManager.jumpInfo = null;
                        return;
                    } else if ("0".equals(forceJump.getJumpUrl()) || type == null) {
                        // Only "0" reaches this branch, because a null type with any other id
                        // returned above.
                        jumpInfo.resetToDefault();
                        jumpInfo.tabType = Config.UserConfig.getMainTabType(ReaderApplication.getApplicationImp());
                        jumpInfo.abParams = forceJump.getActionText();
                        hasJump = true;
                    } else {
                        // Finds the main tab for the type. Every type in idMap also appears in
                        // tabTypes, so tabId is always set; e.g. type -1 gives mainTabId4.
                        for (int i = 0; i < tabTypes.length; i++) {
                            if (tabTypes[i] == type) {
                                jumpInfo.tabId = mainTabIds[i];
                            }
                        }
                        jumpInfo.tabType =type;
                        // A main tab id as target opens that tab with no sub-tab. Other ids carry
                        // over as feedChannel only for feed targets (1) and for listed free
                        // targets (-1).
                        if(Arrays.asList(mainTabIds).contains(forceJump.getJumpUrl())){
                            jumpInfo.feedChannel = null;
                        }else {
                            jumpInfo.feedChannel = null;
                            String jumpUrl = forceJump.getJumpUrl();
                            switch (type) {
                                case 1:
                                    jumpInfo.feedChannel = forceJump.getJumpUrl();
                                    break;
                                case -1:
                                    if(freeTabIds.contains(jumpUrl)){
                                        jumpInfo.feedChannel = forceJump.getJumpUrl();
                                    }
                                    break;
                                default:
                            }
                        }
                        hasJump = true;
                    }
                     // Taken from the chosen entry, so a delayed entry gives false even when the
                     // caller passed true.
                     jumpInfo.immediate = "1".equals(forceJump.getTipText());
                     jumpInfo.abParams = forceJump.getActionText();
                     TodayStartManager.jumpInfo = jumpInfo;
                }else {
                        hasJump = false;
                }
    }

    /**
     * Reads KEY_JUMP_PAGEDID from the Bundle stored under key_data in the fragment's hash
     * arguments. It returns "" when the arguments or the Bundle are missing and null when the
     * Bundle lacks the key; the fragment must not be null.
     */
    private static final String getPageId(BaseFragment currentPage) {
        HashMap arguments = currentPage.getHashArguments();
        Bundle data = null;
        if (arguments != null) {
            data = (Bundle) arguments.get("key_data");
        }
        String pageId = "";
        if (data != null) {
            pageId = data.getString("KEY_JUMP_PAGEDID");
        }
        return pageId;
    }
}
