// Stand-in for Tencent Shadow (plugin loader, com.tencent.shadow): not rebuilt; no plugin is installed or entered, every call answers failure.
package com.tencent.shadow.dynamic.host;

import android.view.View;

public interface EnterCallback {
    void onShowLoadingView(View view);
    void onCloseLoadingView();
    void onEnterComplete();
    default void onFailed(String reason) { }
}
