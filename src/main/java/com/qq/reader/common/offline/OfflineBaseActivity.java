/*
 * Abstract base for activities that show pages in a FixedWebView and serve them from offline
 * sources where possible. It turns on JavaScript and tunes web settings, swaps URLs for local ones
 * when there is no network, and answers resource requests first from the offline pack, then from
 * OldServerUrl, then from an image disk cache keyed by the MD5 of the URL. The lifecycle overrides
 * forward pause, resume and destroy to the web view. Subclasses must assign mWebPage before
 * calling initJsEx or initWebSettings, since both read it.
 */
package com.qq.reader.common.offline;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.component.offlinewebview.offline.OfflinePackManager;
import com.qq.reader.component.offlinewebview.web.utils.WebUtil;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.utils.X5Util;
import com.qq.reader.view.FixedWebView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.common.Constant;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.reader.zebra.utils.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class OfflineBaseActivity extends ReaderBaseActivity {
	protected int pageState;
	protected WebSettings webSettings;
	
	protected volatile Handler baseHandler;
	public FixedWebView mWebPage;
	public boolean isWebViewDestroy;
	private boolean firstLoad = true;
    Map<String, String> headers = new HashMap<>();
	public WebBrowserJsEx mJsEx = null;


	/**
	 * User agent and interface removal act on the mWebPage field, while the JavaScript settings go
	 * to the webPage argument.
	 */
	protected void initJsEx(WebView webPage) {
		mJsEx = new WebBrowserJsEx();
		mJsEx.setUserAgent(mWebPage);
		webPage.getSettings().setJavaScriptEnabled(true);
		mJsEx.removeJsInterfaces(mWebPage);
		webPage.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	}

	/**
	 * Without a network the URL is mapped through ServerUrl.H5.toLocalTermsUrl; with one it is
	 * returned unchanged.
	 */
	protected String resolveUrl(final String url) {

		boolean networkAvailable=YWNetUtil.isNetworkAvailable(this);
		if(!networkAvailable)
		{
			return ServerUrl.H5.toLocalTermsUrl(url);
		}
		return url;
	}
    
    /**
     * The first non-null source wins. Only valid URLs ending exactly in .jpg or .png reach the
     * image cache; on a cache miss null is returned while a download is queued, so the view loads
     * that image itself the first time and later requests are served from disk.
     */
    protected WebResourceResponse getOfflineResponse(String url) {
    	WebResourceResponse resp = OfflinePackManager.interceptRequest(url);
    	if(resp != null) {
    		return resp;
    	}
    	resp = OldServerUrl.getOfflineResponse(url);
    	if(resp != null) {
    		return resp;
    	}
		if(YWNetUtil.isValidUrl(url))
		{	
			if(url .endsWith(".jpg") || url.endsWith(".png")) 
			{
				InputStream is=getImage(url);
				if(is!=null)
				{
					WebResourceResponse res=new WebResourceResponse(  
	                        "image/*", "base64", is);  
					return res;
				}
			}
		}

    	return null;
    }

	/**
	 * The presence of the block file alone disables loading; its content is not read.
	 */
	public boolean canLoadUrl() {
		File file = new File(Constant.webLoadBlockFile);
		return !file.exists();
	}

	/**
	 * Any exception while configuring is printed and swallowed, leaving the settings partly
	 * applied.
	 */
	protected void initWebSettings() {
		try {
			webSettings = mWebPage.getSettings();
			WebUtil.initSettings(this, webSettings);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSettings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				webSettings.setMediaPlaybackRequiresUserGesture(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the page's doUpdate JavaScript function; skipped once isWebViewDestroy is set, which
	 * this class itself never sets.
	 */
	protected void callDoUpdate() {
		if (!isWebViewDestroy) {
			mWebPage.loadUrl("javascript:doUpdate()");
		}
	}
	


	/**
	 * Returns the parent's handler directly rather than the baseHandler field cached in onCreate.
	 */
	public Handler getBaseHandler() {
		return super.getHandler();
	}

	/**
	 * The cache file name is the MD5 of the URL appended to offlineImgCacheDir, so that directory
	 * path must end with a separator. A miss queues a ReaderDownloadTask to that path only when
	 * connected and always returns null.
	 */
	public InputStream getImage(String url) {
		String cacheName = MD5Utils.getMD5(url);
		File file = new File(Constant.offlineImgCacheDir + cacheName);
		if (file.exists()) {
			try {
				FileInputStream bitmap1 = new FileInputStream(file);
				return bitmap1;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			if (NetWorkUtil.isNetworkConnected(ReaderApplication.getApplicationImp())) {
				ReaderDownloadTask task = new ReaderDownloadTask(this,
						file.getAbsolutePath(), url);
				ReaderTaskHandler.getInstance().addTask(task);

			}

		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseHandler = getHandler();
		setIsShowNightMask(true);
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before the parent's onDestroy runs.
		X5Util.destroyWebView(mWebPage);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		X5Util.onPauseWebView(mWebPage);
		super.onPause();
	}

	@Override
	protected void onResume() {
		X5Util.onResumeWebView(mWebPage);
		super.onResume();
	}

	@Override
	public void showProgress(@StringRes int resId) {
		ProgressDialogHelper.show(this, resId);
	}

}
