/*
 * Formatting helpers that log strategy selections and failures through AdLog, serializing strategy
 * beans to JSON with GsonUtil. Every method except logFailure catches any exception and prints its
 * stack trace, so a logging error never reaches the caller.
 */
package com.ixlefen.cooperate.adsdk.log;

import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.AdSelectStrategyBean;
import com.ixlefen.cooperate.adsdk.util.AdStrategyUtil;
import com.ixlefen.cooperate.adsdk.util.GsonUtil;

public class AdLogUtils {

    public static void logFailure(String tag, String msg) {
        // Prefixes the message with "失败：" (failure) and logs at error level.
        AdLog.error(tag, "失败：" + msg);
    }

    public static void logStrategies(String tag, String msg, AdSelectStrategyBean selectStrategyBean) {
        // Beans rejected by AdStrategyUtil produce a single error line and nothing more.
        if (!AdStrategyUtil.isValidSelectStrategyBean(selectStrategyBean)) {
            AdLog.error(tag, "没有可选择的策略!!!!!!!!!!");
            return;
        }

        // A null platform list is reported with its own wording, so the two empty cases can be
        // told apart in the log.
        if (selectStrategyBean.getAdPositionBean().getPlatforms() == null) {
            AdLog.error(tag, "没有可选择的策略!!!!!!!!!!策略列表为空");
            return;
        }

        try {
            StringBuilder sb = new StringBuilder();
            int count = selectStrategyBean.getAdPositionBean().getPlatforms().size();
            for (AdConfigDataResponse.AdPositionBean.StrategyBean strategy : selectStrategyBean.getAdPositionBean().getPlatforms()) {
                // Each strategy is put on its own line as JSON, e.g. two strategies give
                // "\n{...}\n{...}".
                sb.append("\n").append(GsonUtil.toJson(strategy));
            }
            // Mode 0 is labelled in order ("按序"), and any other value random ("随机").
            String format = selectStrategyBean.getAdPositionBean().getStrategy() == 0 ?
                    "按序" :
                    "随机";

            // Separator line so that each strategy dump stands out in the log.
            AdLog.info(tag, "--------------------------------------------------------------------------------------------------------------------------------------");
            AdLog.info(tag, msg + "，当前position=" + selectStrategyBean.getAdPositionBean().getId() + "，请求方式=" + format + "，共" + count + "项，，权重比例=" + sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logPositionStrategy(String tag, String msg, long position, AdConfigDataResponse.AdPositionBean.StrategyBean strategy) {
        try {
            AdLog.info(tag, msg + "，业务侧广告位：" + position + ",策略：" + (strategy != null ? GsonUtil.toJson(strategy) : ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logSelectedStrategy(String tag, String msg, AdSelectStrategyBean strategy) {
        try {
            long pos = 0;
            String strategyInfo = "";
            // Without a bean or a selected strategy, the line is still logged, with position 0 and
            // an empty strategy.
            if (strategy != null && strategy.getSelectedStrategy() != null) {
                pos = strategy.getAdPositionBean().getId();
                strategyInfo = GsonUtil.toJson(strategy.getSelectedStrategy());
            }
            AdLog.info(tag, msg + "，业务侧广告位：" + pos + ",策略：" + strategyInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
