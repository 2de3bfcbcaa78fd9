/*
 * Gets the body on success, or the exception after the request fails.
 */
package com.qq.reader.component.gamedownload.net;

/**
 * 请求网络回调
 */
public interface IReqCallback {

	public void onFailure(Exception e);

	public void onSuccess(String data);

}
