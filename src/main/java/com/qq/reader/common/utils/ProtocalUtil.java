/*
 * Works out the protocol flag once per process, as "1" or "0" from YWDeviceUtil.isProtocolEnabled
 * with the inverted trial-mode setting. It caches the result in a static field, so later changes
 * to trial mode do not affect it.
 */
package com.qq.reader.common.utils;

import com.qq.reader.common.Init;
import com.qq.reader.common.config.CommonConfig;
import com.ixlefen.baseutil.YWDeviceUtil;

public class ProtocalUtil {

    private static String protocolFlag;
    
    
    public static String getProtocolFlag(){
        if(null == protocolFlag){
            if (YWDeviceUtil.isProtocolEnabled(Init.applicationContext,!CommonConfig.isTrialMode())) {
                protocolFlag = "1";
            } else {
                protocolFlag = "0";
            }
        }
        return protocolFlag;
    }
}
