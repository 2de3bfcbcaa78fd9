/*
 * Lazily created singleton, held by a nested class, whose getValue passes a key and default
 * straight to the ABTest SDK and returns its result.
 */
package com.qq.reader.common.abtest;

import com.qq.reader.abtest_sdk.ABTest;

public class ABTestWrapper {
    private static class Holder {
        public static ABTestWrapper instance = new ABTestWrapper();
    }

    private ABTestWrapper() {}

    public static ABTestWrapper getInstance() {
        return Holder.instance;
    }

    /**
     * 根据key从ABTestSDK中读取对应ABtest的参数值
     */
    public String getValue(String key, String defaultValue){
        return ABTest.getInstance().getValue(key, defaultValue);
    }
}
