/*
 * Builds string maps of statistics parameters for an ad request and its chosen strategy. There is
 * a current form with ywad_ keys and a legacy form with cl, returnid and tencentid keys. Both
 * merge the caller's own stat map, strategy fields and the key-value pairs of the strategy's trace
 * JSON, which parseTraceJson parses. Both set ywad_category after the trace merge, so that key
 * wins over any earlier source.
 */
package com.ixlefen.cooperate.adsdk.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ixlefen.cooperate.adsdk.YWMediationAds;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.AdSelectStrategyBean;
import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdStatCommonUtil {

    /**
     * 构造统计所需参数所需的集合
     */
    public static Map<String, String> buildStatMap(AdRequestParam adRequestParam,
                                                   AdSelectStrategyBean adSelectStrategyBean,
                                                   final AdConfigDataResponse.AdPositionBean.StrategyBean selectStrategy,
                                                   String category) {
        // Any argument may be null; its keys are then left out. ywad_category and ywad_sdk_version
        // are set on every call.
        Map<String, String> statMap = new HashMap<>();
        if (null != adRequestParam) {
            //0.1 首先添加业务自带的统计参数
            if (null != adRequestParam.getStatMap()) {
                // The caller's keys go in first, so every later put with the same key overrides
                // them.
                statMap.putAll(adRequestParam.getStatMap());
            }
            //0.2 再添加部分通用参数
            statMap.put("ywad_id", adRequestParam.getUuid()); //统计的内部唯一标识
            // Concatenation stores the position in string form; for example, a position of 5 gives
            // "5".
            statMap.put("ywad_bizposid", "" + adRequestParam.getAdPosition());     //统计的业务方广告位id号
        }
        if (null != adSelectStrategyBean) {
            if (null != adSelectStrategyBean.getAdPositionBean()) {
                statMap.put("ywad_strategy", String.valueOf(adSelectStrategyBean.getAdPositionBean().getStrategy()));       //命中的策略： 0-顺序策略 ，1-随机策略
            }
        }
        //1.0 参数添加
        if (null != selectStrategy) {
            statMap.put("ywad_platform", "" + selectStrategy.getPlatform());             //广告平台
            statMap.put("ywad_platformposid", selectStrategy.getPosition());             //广告平台的广告位id
            //1.1 低价标识
            AdConfigDataResponse.StrategyProperties sp = selectStrategy.getProperties();
            if (null != sp && null != sp.getEcpmLevel()) {
                if (sp.getEcpmLevel() != null && sp.getEcpmLevel().length > 0) {
                    // For example, an array holding 1 and 2 is stored as "[1, 2]".
                    statMap.put("ywad_ecpm_level", Arrays.toString(sp.getEcpmLevel()));    //广告策略命中的低价配置
                }
            }
            //1.2 trace参数
            if (null != selectStrategy.getExt()) {
                JsonObject jsonObject = selectStrategy.getExt();
                if (jsonObject.has("trace")) {
                    // toString gives the trace element's JSON text. If trace is a JSON string
                    // rather than an object, parsing yields no object and no trace keys are added.
                    Map<String, String> traceMap = parseTraceJson(jsonObject.get("trace").toString());
                    // Trace keys override same-named keys set above, including ywad_platform or
                    // ywad_id.
                    statMap.putAll(traceMap);
                    // The check runs on the merged map, so a positionTargetingItem from the
                    // caller's stat map is also copied to aid.
                    if (statMap.containsKey("positionTargetingItem")) {
                        statMap.put("aid", statMap.get("positionTargetingItem"));
                    }
                }
            }
        }
        // These two keys are set after the trace merge, so caller or trace values cannot override
        // them.
        statMap.put("ywad_category", category);
        statMap.put("ywad_sdk_version", YWMediationAds.getVersion());
        return statMap;
    }


    /**
     * 构造老版本的统计参数
     */
    public static Map<String, String> buildLegacyStatMap(AdRequestParam adRequestParam,
                                                         final AdConfigDataResponse.AdPositionBean.StrategyBean selectStrategy,
                                                         String category) {
        Map<String, String> statMap = new HashMap<>();

        if (null != adRequestParam) {
            //0.1 首先添加业务自带的统计参数
            if (null != adRequestParam.getStatMap()) {
                statMap.putAll(adRequestParam.getStatMap());
            }
            //0.2 添加业务方传递进来的bizPosId，摆在统计参数的cl参数位
            statMap.put("cl", "" + adRequestParam.getAdPosition());     //统计的业务方广告位id号 ，摆在统计参数的cl参数位
        }
        if (null != selectStrategy) {
            // returnid and tencentid both get the strategy's position id.
            statMap.put("returnid", selectStrategy.getPosition());      //老统计字段：广告策略命中的广告位id
            statMap.put("tencentid", selectStrategy.getPosition());     //老统计字段：跟returnid设置的一样
            //1.1 trace参数
            if (null != selectStrategy.getExt()) {
                JsonObject jsonObject = selectStrategy.getExt();
                if (jsonObject.has("trace")) {
                    Map<String, String> traceMap = parseTraceJson(jsonObject.get("trace").toString());
                    statMap.putAll(traceMap);
                    if (statMap.containsKey("positionTargetingItem")) {
                        statMap.put("aid", statMap.get("positionTargetingItem"));
                    }
                }
            }
        }
        // Unlike buildStatMap, this form adds no ywad_sdk_version, ywad_id or ywad_platform keys.
        statMap.put("ywad_category", category);
        return statMap;

    }

    /**
     * A null input, a syntax error or text that is no object gives an empty map. A value that is
     * no primitive (null, object, array) is kept as its JSON text.
     */
    public static Map<String, String> parseTraceJson(String json) {
        Map<String, String> traceMap = new HashMap<>();
        if (null != json) {
            JsonObject object = null;
            try {
                object = new JsonParser().parse(json).getAsJsonObject();
            } catch (JsonSyntaxException | IllegalStateException e) {
                e.printStackTrace();
            }
            if (null != object) {
                Set<String> strings = object.keySet();
                for (String key : strings) {
                    JsonElement value = object.get(key);
                    // For example, {"a":1,"b":"x","c":[1,2]} gives a="1", b="x" without quotes,
                    // and c="[1,2]".
                    traceMap.put(key, value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
            // aid mirrors positionTargetingItem; for example, {"positionTargetingItem":7} yields
            // both keys with the value "7".
            if (traceMap.containsKey("positionTargetingItem")) {
                traceMap.put("aid", traceMap.get("positionTargetingItem"));
            }
        }
        return traceMap;
    }
}
