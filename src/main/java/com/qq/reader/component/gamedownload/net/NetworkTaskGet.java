/*
 * Runnable that fetches a URL through HttpURLConnectionUtils.request and reports the body or the
 * exception to an optional IReqCallback, on whatever thread runs it.
 */
package com.qq.reader.component.gamedownload.net;

/**
 * 发送GET请求，失败时重试一次，并回调结果
 */
public class NetworkTaskGet implements Runnable {
	private boolean success = false;
	private int retryCount = 0;
	// 请求地址
	private String url;
	private IReqCallback callback;

	public NetworkTaskGet(String url) {
		this.url = url;
	}

	public void setCallback(IReqCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		String s = "";
		Exception ex = new RuntimeException();
		try {
			
			s = HttpURLConnectionUtils.request(this.url);
			success = true;

		} catch (Exception e) {
			ex = e;
			e.printStackTrace();
		}
		// After a failure it sleeps 5 seconds and calls run again. retryCount caps this at one
		// retry, and the return keeps the outer call from firing the callback a second time. An
		// interrupted sleep skips the retry and reports failure.
		if (!success && retryCount < 1) {
			try {
				retryCount++;
				Thread.sleep(5 * 1000);

				run();
				return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (success) {
			if (callback != null)
				callback.onSuccess(s);
		} else {
			if (callback != null)
				callback.onFailure(ex);
		}
	}

}
