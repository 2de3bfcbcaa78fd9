// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in and sharing are not rebuilt; WeChat counts as not installed and no request is sent.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_UNSUPPORT = -5;

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();
}
