/*
 * Reads an A/B test value to tell whether the new-user mission optimisation is on.
 */
package com.qq.reader.common.mission;

import android.text.TextUtils;

import com.qq.reader.common.abtest.ABTestWrapper;

/**
 * <h1>新用户任务优化策略工具类</h1>
 * <h3>功能</h3>
 * 1. isOptimizeEnabled(): 是否进行了新用户任务优化 <br>
 * <br>
 */
public class NewUserOptimizeUtil {

    /**
     * 根据AB测试匹配结果，返回是否打开了新用户优化
     */
    public static boolean isOptimizeEnabled() {
        // True only for "2"; any other value, such as the "0" passed as default, means off.
        return TextUtils.equals(ABTestWrapper.getInstance().getValue("wangzhuanganzhi", "0"), "2");
    }

}
