/*
 * Requests book detail data for a given book id. It builds the URL from a base path plus bid, then
 * appends a qmk parameter.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 获取书籍详情页的信息
 */
public class JSBookInfoTask extends ReaderProtocolJSONTask {

	/**
	 * Field initializers run after super returns, so this value is set before the constructor body
	 * uses it.
	 */
	private String mBaseURL = OldServerUrl.NATIVE_PAGE_SERVER_URL+ "nativepage/book/detail?";

	public JSBookInfoTask(ReaderJSONNetTaskListener readerJSONTaskListener, String _bid) {
		super(readerJSONTaskListener);
		// The base already contains '?', so for bid 123 the URL ends in detail?bid=123&qmk=1,9.
		mUrl = combineQmkURL(mBaseURL + "bid=" + _bid, "1,9");
		setFailedType(1, 2);
	}

	/**
	 * Appends qmk with '&' when the URL already has a '?', and with '?' otherwise. An empty or
	 * null URL is returned unchanged.
	 */
	private String combineQmkURL(String url, String value) {
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				url += "&qmk=" + value;
			} else {
				url += "?qmk=" + value;
			}
		}
		return url;
	}
}
