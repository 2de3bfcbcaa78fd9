// Stand-in for vivo push (com.vivo.push): not rebuilt; turning push on fails, no registration id.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String regId);
    void onFail(Integer errorCode);
}
