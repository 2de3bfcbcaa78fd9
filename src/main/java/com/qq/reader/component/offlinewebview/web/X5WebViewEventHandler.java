/*
 * Bridges the X5 web view's extension callbacks to an X5WebViewEventCallback. Touch and scroll
 * calls that reach the overrides go to the inner WebViewCallbackClient, which passes each one to
 * the callback with its arguments unchanged and returns the callback's result. The constructor
 * gives that same client to the callback through setWebViewCallbackClient. Every other
 * chrome-extension method is empty or returns false or null.
 */
package com.qq.reader.component.offlinewebview.web;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebViewCallbackClient;

import java.util.HashMap;

public class X5WebViewEventHandler extends ProxyWebViewClientExtension implements IX5WebChromeClientExtension {

	/**
	 * Receives every forwarded touch and scroll event; it is set once in the constructor, which
	 * calls it immediately, so it must not be null.
	 */
	private X5WebViewEventCallback callback;
	/**
	 * Adapter from WebViewCallbackClient to the callback; each method is a direct pass-through
	 * except invalidate.
	 */
	private WebViewCallbackClient callbackClient = new WebViewCallbackClient() {
		@Override
		public void computeScroll(View arg0) {
			callback.computeScroll(arg0);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent arg0, View arg1) {
			return callback.dispatchTouchEvent(arg0, arg1);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent arg0, View arg1) {
			return callback.onInterceptTouchEvent(arg0, arg1);
		}

		@Override
		public void onOverScrolled(int arg0, int arg1, boolean arg2, boolean arg3, View arg4) {
			callback.onOverScrolled(arg0, arg1, arg2, arg3, arg4);
		}

		@Override
		public void onScrollChanged(int arg0, int arg1, int arg2, int arg3, View arg4) {
			callback.onScrollChanged(arg0, arg1, arg2, arg3, arg4);
		}

		@Override
		public boolean onTouchEvent(MotionEvent arg0, View arg1) {
			return callback.onTouchEvent(arg0, arg1);
		}

		@Override
		public boolean overScrollBy(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, boolean arg8, View arg9) {
			return callback.overScrollBy(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
		}

		// The callback has no matching method, so this call is dropped.
		@Override
		public void invalidate() {
		}
	};

	/**
	 * Hands callbackClient to the callback, so the callback holds the same object that the
	 * overrides below route through.
	 */
	public X5WebViewEventHandler(X5WebViewEventCallback callback) {
		this.callback = callback;
		callback.setWebViewCallbackClient(callbackClient);
	}

	/**
	 * The seven touch and scroll overrides go through callbackClient rather than straight to the
	 * callback, so both paths reach the callback the same way.
	 */
	@Override
	public void computeScroll(View arg0) {
		callbackClient.computeScroll(arg0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent arg0, View arg1) {
		return callbackClient.dispatchTouchEvent(arg0, arg1);
	}

	/**
	 * Reads the hit-test data but neither stores nor returns it, and does no other work.
	 */
	@Override
	public void onHitTestResultForPluginFinished(IX5WebViewExtension arg0, IX5WebViewBase.HitTestResult arg1, Bundle arg2) {
		arg1.getData();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0, View arg1) {
		return callbackClient.onInterceptTouchEvent(arg0, arg1);
	}

	@Override
	public void onOverScrolled(int arg0, int arg1, boolean arg2, boolean arg3, View arg4) {
		callbackClient.onOverScrolled(arg0, arg1, arg2, arg3, arg4);
	}

	@Override
	public void onScrollChanged(int arg0, int arg1, int arg2, int arg3, View arg4) {
		callbackClient.onScrollChanged(arg0, arg1, arg2, arg3, arg4);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0, View arg1) {
		return callbackClient.onTouchEvent(arg0, arg1);
	}

	@Override
	public boolean overScrollBy(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, boolean arg8, View arg9) {
		return callbackClient.overScrollBy(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	/**
	 * From here to the end, every method is a no-op: void methods do nothing, and the rest return
	 * false or null.
	 */
	@Override
	public void acquireWakeLock() {
	}

	@Override
	public void addFlashView(View arg0, ViewGroup.LayoutParams arg1) {

	}

	@Override
	public void exitFullScreenFlash() {

	}

	/**
	 * Returns null, so no application context can be obtained through this handler.
	 */
	@Override
	public Context getApplicationContex() {
		return null;
	}

	@Override
	public boolean getCustomizeErrorPage(Bundle arg0, ValueCallback<String> arg1) {
		return false;
	}

	@Override
	public View getVideoLoadingProgressView() {
		return null;
	}

	@Override
	public Object getX5WebChromeClientInstance() {
		return null;
	}

	@Override
	public void h5videoExitFullScreen(String arg0) {

	}

	@Override
	public void h5videoRequestFullScreen(String arg0) {

	}

	@Override
	public void jsExitFullScreen() {

	}

	@Override
	public void jsRequestFullScreen() {

	}

	@Override
	public boolean onAddFavorite(IX5WebViewExtension arg0, String arg1, String arg2, JsResult arg3) {
		return false;
	}

	@Override
	public void onAllMetaDataFinished(IX5WebViewExtension arg0, HashMap<String, String> arg1) {

	}

	@Override
	public void onBackforwardFinished(int arg0) {

	}

	@Override
	public void onColorModeChanged(long color) {

	}

	/**
	 * Hit-test results for ordinary pages are dropped without being read, unlike the plugin
	 * variant above.
	 */
	@Override
	public void onHitTestResultFinished(IX5WebViewExtension ext, IX5WebViewBase.HitTestResult result) {
	}

	@Override
	public Object onMiscCallBack(String arg0, Bundle arg1) {
		return null;
	}

	@Override
	public boolean onPageNotResponding(Runnable arg0) {
		return false;
	}

	@Override
	public void onPrepareX5ReadPageDataFinished(IX5WebViewExtension arg0, HashMap<String, String> arg1) {

	}

	@Override
	public void onPrintPage() {

	}

	@Override
	public void onPromptNotScalable(IX5WebViewExtension arg0) {

	}

	/**
	 * The request is not acted on, and the MediaAccessPermissionsCallback is never invoked.
	 */
	@Override
	public boolean onPermissionRequest(String origin, long resources, com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback callback) {
		return false;
	}

	@Override
	public void onPromptScaleSaved(IX5WebViewExtension arg0) {

	}

	/**
	 * Both onSavePassword overloads return false without using any argument.
	 */
	@Override
	public boolean onSavePassword(ValueCallback<String> arg0, String arg1, String arg2, String arg3, String arg4, String arg5, boolean arg6) {
		return false;
	}

	@Override
	public boolean onSavePassword(String arg0, String arg1, String arg2, boolean arg3, Message arg4) {
		return false;
	}

	@Override
	public void onX5ReadModeAvailableChecked(HashMap<String, String> arg0) {

	}

	/**
	 * Ignores the request; the uploadFiles callback is never invoked.
	 */
	@Override
	public void openFileChooser(ValueCallback<Uri[]> uploadFiles, String acceptType, String captureEnabled) {
	}

	@Override
	public void releaseWakeLock() {
	}

	@Override
	public void requestFullScreenFlash() {

	}

}
