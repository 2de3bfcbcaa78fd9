// Stand-in for the QQ connect SDK (com.tencent.tauth): sign-in and sharing are not rebuilt; QQ counts as not installed and a sign-in ends as cancelled.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
