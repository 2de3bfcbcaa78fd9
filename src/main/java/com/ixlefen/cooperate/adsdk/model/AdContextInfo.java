/*
 * Base class for ad context objects that builds a flat String map of statistics fields once,
 * during construction. The map starts with a platform label taken from the subclass's getPlatform.
 * It then adds the selected strategy's position and any trace fields parsed from its ext, and
 * finally caller-supplied extras, with later entries replacing earlier ones that have the same
 * key.
 */
package com.ixlefen.cooperate.adsdk.model;

import androidx.annotation.Nullable;

import com.ixlefen.cooperate.adsdk.interf.IAdStatInfoGetter;
import com.ixlefen.cooperate.adsdk.util.AdStatCommonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class AdContextInfo extends ProguardKeeper implements IAdStatInfoGetter, Serializable {
    private AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean;
    /**
     * The field initializer runs before the constructor body, so the map exists when initStatInfo
     * fills it. getAdStatPositionInfo returns this same map, not a copy.
     */
    private Map<String, String> statMap = new HashMap<>();
    private Map<String, String> extraStatMap;

    public AdContextInfo(@Nullable AdConfigDataResponse.AdPositionBean.StrategyBean selectedStrategy) {
        this.strategyBean = selectedStrategy;
        initStatInfo();
    }

    private void initStatInfo() {
        // getPlatform is abstract and runs from the constructor before any subclass field is
        // assigned, so implementations must not depend on subclass instance state.
        statMap.put("dsp", getPlatformString(getPlatform()));
        if (strategyBean != null) {
            statMap.put("returnid", strategyBean.getPosition());
            // The trace element is handed to the parser as its JSON text through toString.
            if (strategyBean.getExt() != null && strategyBean.getExt().get("trace") != null) {
                statMap.putAll(AdStatCommonUtil.parseTraceJson(strategyBean.getExt().get("trace").toString()));
            }
        }

        // Extras are added last, so a key such as "dsp" in them overrides the computed value.
        if (extraStatMap != null) {
            statMap.putAll(extraStatMap);
        }
    }

    @Override
    public Map<String, String> getAdStatPositionInfo() {
        return statMap;
    }

    public abstract int getPlatform();

    public AdContextInfo(@Nullable AdConfigDataResponse.AdPositionBean.StrategyBean selectedStrategy, Map<String, String> extraStatMap) {
        this.strategyBean = selectedStrategy;
        // Assigned before initStatInfo, which is why the extras reach the map. The one-argument
        // constructor leaves it null.
        this.extraStatMap = extraStatMap;
        initStatInfo();
    }

    //返回adn名字 用于日志统计
    private String getPlatformString(int platform) {
        // Ids without a case, e.g. 3, map to an empty string.
        String platformStr = "";
        if (platform == 2) {
            platformStr = "CSJ";
        } else if (platform == 1) {
            platformStr = "OWN";
        } else if (platform == 5) {
            platformStr = "JD";
        } else if (platform == 12) {
            platformStr = "Baidu";
        } else if (platform == 4) {
            platformStr = "GDT";
        } else if (platform == 9) {
            platformStr = "KS";
        } else if (platform == 14) {
            platformStr = "JIXIN";
        }
        return platformStr;
    }
}
