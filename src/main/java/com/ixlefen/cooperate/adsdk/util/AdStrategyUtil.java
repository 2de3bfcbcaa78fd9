/*
 * Picks which ad platform strategy to try next for an ad position. createSelectStrategyBean seeds
 * a selection bean with the position's platforms and makes the first pick. Each later
 * selectNextStrategy call draws from the remaining strategies and records the pick, its index and
 * the shrunk remainder on the same bean. It draws in list order when the position's strategy type
 * is 0, or by a score-weighted random draw when it is 1. A null result means no strategy could be
 * picked, and the two validity checks log why a bean or strategy is unusable.
 */
package com.ixlefen.cooperate.adsdk.util;

import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.log.AdLogUtils;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.AdSelectStrategyBean;
import com.ixlefen.cooperate.adsdk.model.NativeAdParamWrapper;
import com.ixlefen.cooperate.adsdk.model.request.NativeAdRequestParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdStrategyUtil {

    public static AdSelectStrategyBean createSelectStrategyBean(AdConfigDataResponse.AdPositionBean positionsBean) {
        if (null == positionsBean) {
            // A null position yields null. So does one with a null or empty platform list, through
            // selectNextStrategy.
            return null;
        }
        AdSelectStrategyBean adSelectStrategyBean = new AdSelectStrategyBean();
        adSelectStrategyBean.setAdPositionBean(positionsBean);                //初始化广告信息实体bean类
        adSelectStrategyBean.setUnSelectStrategyList(positionsBean.getPlatforms());      //初始化，广告策略未命中时需要的可供替补的策略配置信息，初始化
        return AdStrategyUtil.selectNextStrategy(adSelectStrategyBean);
    }


    public static NativeAdParamWrapper createNativeAdParamWrapper(AdSelectStrategyBean adSelectStrategyBean,
                                                                  NativeAdRequestParam adRequestParam) {
        NativeAdParamWrapper nativeAdParamWrapper = new NativeAdParamWrapper();
        nativeAdParamWrapper.setAdSelectStrategyBean(adSelectStrategyBean);
        nativeAdParamWrapper.setAdRequestParam(adRequestParam);
        return nativeAdParamWrapper;
    }

    public static boolean isValidSelectStrategyBean(AdSelectStrategyBean selectStrategyBean) {
        // Logs only the first missing part, checked in the order bean, position, selected
        // strategy.
        boolean isAvailable = (null != selectStrategyBean && selectStrategyBean.getAdPositionBean() != null && selectStrategyBean.getSelectedStrategy() != null);
        if (!isAvailable) {
            if (selectStrategyBean == null) {
                AdLog.info("YWAD.AdStrategyUtil", "illegal," + "adSelectStrategyBean==null");
            } else if (selectStrategyBean.getAdPositionBean() == null) {
                AdLog.info("YWAD.AdStrategyUtil", "illegal," + "adSelectStrategyBean.getPositionsBean() == null");
            } else if (selectStrategyBean.getSelectedStrategy() == null) {
                AdLog.info("YWAD.AdStrategyUtil", "illegal," + "adSelectStrategyBean.getSelectedStrategy() == null");
            }
        }
        return isAvailable;
    }


    public static boolean isValidStrategy(AdConfigDataResponse.AdPositionBean.StrategyBean selectedStrategy) {
        // Availability itself comes from the strategy's own isAvailable.
        boolean isAvailable = (null != selectedStrategy && selectedStrategy.isAvailable());
        if (!isAvailable) {
            if (null == selectedStrategy) {
                AdLog.info("YWAD.AdStrategyUtil", "unavailable," + "strategyBean==null");
            } else if (!selectedStrategy.isAvailable()) {
                AdLog.info("YWAD.AdStrategyUtil", "unavailable," + "strategyBean is not available");
            }
        }
        return isAvailable;
    }

    /**
     * 选取下一个
     *
     * @return null-无策略可供选择
     */
    public static AdSelectStrategyBean selectNextStrategy(AdSelectStrategyBean adSelectStrategyBean) {
        // Returns null without touching the bean when there is nothing left to pick.
        if (null == adSelectStrategyBean
                || adSelectStrategyBean.getAdPositionBean() == null
                || adSelectStrategyBean.getUnSelectStrategyList() == null
                || adSelectStrategyBean.getUnSelectStrategyList().size() == 0) {
            return null;
        }
        //0.0-创建 一份新的,去掉值为空的StrategyBean
        List<AdConfigDataResponse.AdPositionBean.StrategyBean> platforms = new ArrayList<>();

        // Works on a fresh copy without null entries, so removals below never alter the list the
        // bean held before.
        for (AdConfigDataResponse.AdPositionBean.StrategyBean platform : adSelectStrategyBean.getUnSelectStrategyList()) {
            if (null != platform) {
                platforms.add(platform);
            }
        }
        //0.1-即将被选中，并执行了广告请求的策略
        AdConfigDataResponse.AdPositionBean.StrategyBean cacheCalledPlatform = adSelectStrategyBean.getSelectedStrategy();
        //0.2-合计广告策略总数
        int nIngSize = platforms.size();
        //0.3-顺次利选择的向下标移动量
        int preIndex = 0;
        if (null != cacheCalledPlatform) {
            // The first pick gets index 0 and each later pick gets the previous index plus 1. The
            // index therefore counts picks made, not positions in the list: three picks in a row
            // set 0, 1 and 2.
            preIndex = adSelectStrategyBean.getCurrentIndex() + 1;
            AdLogUtils.logSelectedStrategy("YWAD.AdStrategyUtil", "广告位id:" + adSelectStrategyBean.getAdPositionBean().getId() + ",nextIndex:" + preIndex, adSelectStrategyBean);
        } else {
            AdLog.info("YWAD.AdStrategyUtil", "广告位id:" + adSelectStrategyBean.getAdPositionBean().getId() + ",当前selectedStrategy为空");
        }

        // A single remaining strategy is taken whatever its score or the strategy type. The
        // remainder becomes null, so the next call returns null.
        if (1 == nIngSize) {
            AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean = platforms.remove(0);
            adSelectStrategyBean.setCurrentIndex(preIndex);
            adSelectStrategyBean.setSelectedStrategy(strategyBean);
            adSelectStrategyBean.setUnSelectStrategyList(null);
        } else {
            // Type 0 takes strategies in list order and type 1 draws weighted by score. Any other
            // type returns null and leaves the bean as it was.
            switch (adSelectStrategyBean.getAdPositionBean().getStrategy()) {
                case 0:
                    AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean = platforms.remove(0);
                    adSelectStrategyBean.setCurrentIndex(preIndex);
                    adSelectStrategyBean.setSelectedStrategy(strategyBean);
                    adSelectStrategyBean.setUnSelectStrategyList(platforms);
                    break;
                case 1:
                    int totalWeight = 0;
                    for (AdConfigDataResponse.AdPositionBean.StrategyBean platform : platforms) {
                        totalWeight += platform.getScore();
                    }
                    // If every score is zero, this returns null and the bean keeps its earlier
                    // selection and remainder.
                    if (0 == totalWeight) {
                        return null;
                    }
                    Random random = new Random();
                    // The draw runs from 1 to totalWeight inclusive. For example, scores 3 and 1
                    // give a total of 4: draws 1 to 3 pick the first strategy and draw 4 picks the
                    // second, a 3-in-4 and 1-in-4 chance.
                    int randomIndex = random.nextInt(totalWeight) + 1;
                    int currentWeight = 0;
                    for (AdConfigDataResponse.AdPositionBean.StrategyBean platform : platforms) {
                        // Each strategy owns the range above currentWeight up to currentWeight
                        // plus its score. A score of 0 gives an empty range, so that strategy is
                        // never drawn here.
                        if (randomIndex > currentWeight && randomIndex <= (currentWeight + platform.getScore())) {
                            adSelectStrategyBean.setCurrentIndex(preIndex);
                            adSelectStrategyBean.setSelectedStrategy(platform);
                            // Removing the chosen strategy from the copy keeps it from being drawn
                            // again on later calls.
                            platforms.remove(platform);
                            adSelectStrategyBean.setUnSelectStrategyList(platforms);
                            return adSelectStrategyBean;
                        } else {
                            currentWeight += platform.getScore();
                        }
                    }
                    // This is reached only when no range contained the draw. The bean then keeps
                    // its earlier selection and gets the null-free copy as its remainder.
                    adSelectStrategyBean.setUnSelectStrategyList(platforms);
                    break;
                default:
                    return null;
            }
        }
        return adSelectStrategyBean;
    }

}
