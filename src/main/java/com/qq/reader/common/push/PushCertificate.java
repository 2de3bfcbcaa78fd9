/*
 * Holds a push registration's platform, qrsn, token and uin; YWPushImpl fills in the platform and
 * token, and the rest start empty.
 */
package com.qq.reader.common.push;

import com.google.gson.annotations.SerializedName;

/**
 * 证书
 */

public class PushCertificate {

    //使用的推送平台
    @SerializedName("mPlatform")
    public PushPlatform platform = PushPlatform.NONE;

    public String qrsn = "";

    public String token = "";

    public String uin = "";

}
