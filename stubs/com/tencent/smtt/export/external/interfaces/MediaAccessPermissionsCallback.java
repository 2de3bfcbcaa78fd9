// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.export.external.interfaces;

public interface MediaAccessPermissionsCallback {
    long ALLOW_VIDEO_CAPTURE = 2;
    long ALLOW_AUDIO_CAPTURE = 4;

    void invoke(String origin, long resources, boolean remember);
}
