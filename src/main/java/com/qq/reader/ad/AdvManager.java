/*
 * Process-wide singleton holding reward-video and VIP-guide state for read-page ads. Reward video
 * info is kept per ad position id, and the show count and limit choose between positions 12 and 13
 * when it is read. The constructor builds one ReadpageAdPositionWrapper for each of the names in
 * AdConfig.positions, each with its position ids. VIP guide info comes either from the manager's
 * own field or from a handler's online or import book data provider. It is turned into Bundles of
 * price and open-time fields, and shouldShowVipGuide also requires the config's vip-guide switch.
 */
package com.qq.reader.ad;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.ad.dataprovider.ADVipGuideInfo;
import com.qq.reader.ad.dataprovider.AdChapterEndPageRewardVideoHelper;
import com.qq.reader.ad.dataprovider.AdRewardVideoInfo;
import com.qq.reader.ad.dataprovider.ImportBookAdvProvider;
import com.qq.reader.ad.dataprovider.OnlineBookAdvProvider;
import com.qq.reader.ad.handle.IAdvHandler;
import com.qq.reader.ad.module.ADConfigInfo;
import com.qq.reader.component.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 激励视频广告管理类
 * <p>
 */
public class AdvManager {

    /**
     * Used as the log tag when the singleton is created.
     */
    public static String tag = "GDTAdvManager";

    private static AdvManager instance;

    private Map<String, IAdvHandler> handlers = new ConcurrentHashMap<>();
    private AdChapterEndPageRewardVideoHelper chapterEndRewardHelper = new AdChapterEndPageRewardVideoHelper();
    /**
     * Keyed by ad position id; getRewardVideoInfo reads 12 or 13 from it.
     */
    private HashMap<Long, AdRewardVideoInfo> rewardVideoInfos = new HashMap<>();
    /**
     * Count and limit both start at -1, so count > limit is false at first and position 12 is
     * chosen.
     */
    private int rewardShowCount = -1;
    private int rewardShowLimit = -1;
    private boolean forceFlag = false;
    private boolean vipFlag = false;

    private boolean guideFlag = false;

    private boolean adShown = false;
    private ADVipGuideInfo vipGuideInfo;
    private final Object lock = new Object();

    private Set<Long> rewardPositionIds = new HashSet<Long>() {
        {
            add(9L);
            add(12L);
            add(13L);
        }
    };

    private List<ReadpageAdPositionWrapper> positionWrappers = new ArrayList<>();

    private AdvManager() {
        // Only the whole wrapper gets extra up and down positions; its down pair, 12 and 13, is
        // the same pair getRewardVideoInfo chooses between.
        ReadpageAdPositionWrapper whole = new ReadpageAdPositionWrapper("whole", 1L, 5L);
        whole.setDownPosition(12L, 13L);
        whole.setUpPosition(10L, 11L);
        positionWrappers.add(whole);
        positionWrappers.add(new ReadpageAdPositionWrapper("bottom", 2L, 6L));
        positionWrappers.add(new ReadpageAdPositionWrapper("tail", 3L, 7L));
        positionWrappers.add(new ReadpageAdPositionWrapper("middle", 4L, 8L));
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AdvManager getInstance() {
        if (instance == null) {
            com.qq.reader.component.logger.Logger.d(tag, "===new GDTAdvManager()===");
            instance = new AdvManager();
        }
        return instance;
    }

    public String getTag() {
        return "";
    }

    public long getId() {
        return -1;
    }

    /**
     * 本章节后 激励广告
     */
    public boolean hasRewardVideo() {
        // Requires a positive ad-free time and a non-empty title; either missing means no reward
        // video.
        AdRewardVideoInfo videoInfo = getRewardVideoInfo();
        // 如果有视频广告
        return videoInfo != null && videoInfo.getVideoAdFreeTime() > 0
                && !TextUtils.isEmpty(videoInfo.getVideoAdTitle());
    }

    public boolean hasVipGuide() {
        // Reads the manager's own vipGuideInfo, unlike shouldShowVipGuide, which reads the
        // handler's provider.
        ADVipGuideInfo vipGuideInfo = getVipGuideInfo();
        // 如果可以拿到vip信息，则展示vip 引导
        return vipGuideInfo != null && !vipGuideInfo.isGuideHidden() && !TextUtils.isEmpty(vipGuideInfo.getGuideText());
    }

    public AdRewardVideoInfo getRewardVideoInfo() {
        long positionId = 12L;
        // Example: count 3 with limit 2 switches to position 13, while count 2 with limit 2 stays
        // on 12.
        if (rewardShowCount > rewardShowLimit) {
            positionId = 13;
        }
        return rewardVideoInfos.get(positionId);
    }

    public ADVipGuideInfo getVipGuideInfo() {
        return vipGuideInfo;
    }

    /**
     * Only online and import book providers carry guide info; any other provider, or a null
     * handler or provider, gives null.
     */
    public ADVipGuideInfo getVipGuideInfoFor(IAdvHandler iAdvHandler) {

        if (iAdvHandler != null && iAdvHandler.getAdvDataProvider() != null) {
            if (iAdvHandler.getAdvDataProvider() instanceof OnlineBookAdvProvider) {
                return ((OnlineBookAdvProvider) iAdvHandler.getAdvDataProvider()).getVipGuideInfo();
            } else if (iAdvHandler.getAdvDataProvider() instanceof ImportBookAdvProvider) {
                return ((ImportBookAdvProvider) iAdvHandler.getAdvDataProvider()).getVipGuideInfo();
            }
        }
        return null;
    }

    /**
     * Returns null when the handler has no guide info, so callers must check before using the
     * Bundle.
     */
    public Bundle buildVipPayBundle(IAdvHandler iAdvHandler, String paySource) {
        Bundle args = null;
        ADVipGuideInfo vipGuideInfo = getVipGuideInfoFor(iAdvHandler);
        if (vipGuideInfo != null) {
            args = new Bundle();
            args.putString("vip_paysource", paySource);
            args.putString("cost_yuan", vipGuideInfo.getCostYuan());
            args.putInt("cost_bookcoin", vipGuideInfo.getCostBookCoin());
            // Unit 0 appends the word for days and any other unit the word for minutes, for
            // example openTime 30 with unit 0 gives "30天".
            args.putString("open_time", vipGuideInfo.getOpenTime() + (vipGuideInfo.getOpenTimeUnit() == 0 ? "天" : "分钟"));
        }
        return args;
    }

    /**
     * Writes the same keys as buildVipPayBundle, but from the manager's own vipGuideInfo.
     */
    public Bundle buildVipBundle(String paySource) {
        Bundle args = null;
        ADVipGuideInfo vipGuideInfo = getVipGuideInfo();
        if (vipGuideInfo != null) {
            args = new Bundle();
            args.putString("vip_paysource", paySource);
            args.putString("cost_yuan", vipGuideInfo.getCostYuan());
            args.putInt("cost_bookcoin", vipGuideInfo.getCostBookCoin());
            args.putString("open_time", vipGuideInfo.getOpenTime() + (vipGuideInfo.getOpenTimeUnit() == 0 ? "天" : "分钟"));
        }
        return args;
    }

    public void setForceFlag(boolean forceFlag) {
        this.forceFlag = forceFlag;
    }

    public boolean shouldShowVipGuide(IAdvHandler iAdvHandler) {
        boolean shouldShow = false;
        if (iAdvHandler != null && iAdvHandler.getAdvDataProvider() != null) {
            ADVipGuideInfo vipGuideInfo = getVipGuideInfoFor(iAdvHandler);
            ADConfigInfo adConfigInfo = iAdvHandler.getAdvDataProvider().getAdConfigInfo();
            // All five must hold: guide info and config present, guide not hidden, guide text
            // non-empty and the config's vip guide enabled.
            shouldShow = vipGuideInfo != null && adConfigInfo != null && !vipGuideInfo.isGuideHidden() && !TextUtils.isEmpty(vipGuideInfo.getGuideText()) && adConfigInfo.isVipGuideEnabled();
        }
        return shouldShow;
    }

}
