// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.export.external.extension.interfaces;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback;

import java.util.HashMap;

/** Chrome hooks of the X5 core; the system web view never calls them. */
public interface IX5WebChromeClientExtension {
    void acquireWakeLock();
    void addFlashView(View view, ViewGroup.LayoutParams params);
    void exitFullScreenFlash();
    Context getApplicationContex();
    boolean getCustomizeErrorPage(Bundle bundle, ValueCallback<String> callback);
    View getVideoLoadingProgressView();
    Object getX5WebChromeClientInstance();
    void h5videoExitFullScreen(String s);
    void h5videoRequestFullScreen(String s);
    void jsExitFullScreen();
    void jsRequestFullScreen();
    boolean onAddFavorite(IX5WebViewExtension ext, String url, String title, JsResult result);
    void onAllMetaDataFinished(IX5WebViewExtension ext, HashMap<String, String> data);
    void onBackforwardFinished(int step);
    void onColorModeChanged(long color);
    void onHitTestResultFinished(IX5WebViewExtension ext, IX5WebViewBase.HitTestResult result);
    void onHitTestResultForPluginFinished(IX5WebViewExtension ext, IX5WebViewBase.HitTestResult result, Bundle bundle);
    Object onMiscCallBack(String method, Bundle bundle);
    boolean onPageNotResponding(Runnable runnable);
    boolean onPermissionRequest(String origin, long resources, MediaAccessPermissionsCallback callback);
    void onPrepareX5ReadPageDataFinished(IX5WebViewExtension ext, HashMap<String, String> data);
    void onPrintPage();
    void onPromptNotScalable(IX5WebViewExtension ext);
    void onPromptScaleSaved(IX5WebViewExtension ext);
    boolean onSavePassword(ValueCallback<String> callback, String host, String user, String pass, String a, String b, boolean c);
    boolean onSavePassword(String host, String user, String pass, boolean remember, Message msg);
    void onX5ReadModeAvailableChecked(HashMap<String, String> data);
    void openFileChooser(ValueCallback<Uri[]> uploadFiles, String acceptType, String captureEnabled);
    void releaseWakeLock();
    void requestFullScreenFlash();
}
