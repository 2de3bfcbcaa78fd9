// Stand-in for the QQ connect SDK (com.tencent.tauth): sign-in and sharing are not rebuilt; QQ counts as not installed and a sign-in ends as cancelled.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError error);
    void onCancel();
    default void onWarning(int code) { }
}
