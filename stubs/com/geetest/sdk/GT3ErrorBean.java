// Stand-in for Geetest GT3 captcha (com.geetest.sdk): not rebuilt; the captcha cannot be shown, so it closes with an error.
package com.geetest.sdk;

public class GT3ErrorBean {
    public String errorCode;
    public String errorDesc;

    public GT3ErrorBean(String errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    @Override
    public String toString() { return "GT3ErrorBean{errorCode='" + errorCode + "', errorDesc='" + errorDesc + "'}"; }
}
