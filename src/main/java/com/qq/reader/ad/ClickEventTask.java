/*
 * A one-shot task that holds an ad and the activity it was clicked in. When run, it logs the act
 * type, landing type and landing URL, then routes the click through ApiAdvEventManager. Act type 0
 * opens the link. Act type 1 fetches the deeplink first when the landing type is 1, and otherwise
 * opens or downloads the app. A null ad, or any other act type, does nothing.
 */
package com.qq.reader.ad;

import android.app.Activity;

import com.qq.reader.ad.module.api.ApiAdInfo;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

final class ClickEventTask extends ReaderShortTask {
	final ApiAdInfo apiAdInfo;

	final Activity activity;

	ClickEventTask(ApiAdInfo adInfo, Activity act) {
		this.apiAdInfo = adInfo;
		this.activity = act;
	}

	@Override
	public void run() {
		if (this.apiAdInfo == null) {
			return;
		}
		Logger.d(ApiAdvEventManager.logTag,
				"apiAdvClickEventDeal: apiAdInfo.getActType() = " + apiAdInfo.getActType());
		Logger.d(ApiAdvEventManager.logTag, "apiAdvClickEventDeal: apiAdInfo.getLandingType() = "
				+ apiAdInfo.getLandingType());
		Logger.d(ApiAdvEventManager.logTag,
				"apiAdvClickEventDeal: apiAdInfo.getLandingUrl() = " + apiAdInfo.getLandingUrl());
		if (this.apiAdInfo.getActType() == 0) {
			ApiAdvEventManager.openByLink(activity,this.apiAdInfo);
		} else if (this.apiAdInfo.getActType() == 1) {
			if (this.apiAdInfo.getLandingType() == 1) {
				ApiAdvEventManager.requestDeeplinkThenOpen(activity, this.apiAdInfo);
			} else {
				// 根据广告信息
				ApiAdvEventManager.openOrDownloadApp(activity, this.apiAdInfo);
			}
		}
	}
}
