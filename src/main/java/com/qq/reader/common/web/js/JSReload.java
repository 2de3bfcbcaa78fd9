/*
 * Lets the H5 page ask the host to reload after a load error by passing the retry on to the
 * WebErrorReloader given at construction.
 */
package com.qq.reader.common.web.js;

import android.content.Context;

import com.qq.reader.common.web.WebErrorReloader;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;

/**
 * Reload js 逻辑解析类
 *  用于处理H5发起的刷新请求
 */
public class JSReload extends JsBridge.JsHandler
{
	private Context context;

	private WebErrorReloader reloader;

	public JSReload(Context context, WebErrorReloader reloader)
	{
		this.context = context;
		this.reloader = reloader;
	}
	
	/**
	 * 重新刷新页面的方法
	 */
	public void retry()
	{
		// With no reloader, the request is dropped without any message.
		if (reloader != null)
		{
			reloader.retry();
		}
	}
	
	/**
	 * 暂不处理
	 */
	public void reloadUrl(String param)
	{
	}
}
