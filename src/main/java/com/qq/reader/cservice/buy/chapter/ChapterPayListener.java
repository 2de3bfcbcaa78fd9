/*
 * Callbacks for how a chapter purchase ended: result, failure or cancellation.
 */
package com.qq.reader.cservice.buy.chapter;

public interface ChapterPayListener {

	public void onPayResult(ChapterPayResult result);

	public void onPayFailed(ChapterPayResult result);

	public void onPayCancelled(ChapterPayResult result);
}
