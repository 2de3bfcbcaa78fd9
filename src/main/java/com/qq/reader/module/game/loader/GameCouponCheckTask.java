/*
 * Request task that checks a game coupon code: the code is appended as the no query parameter of
 * the check URL, and the full URL is logged once built.
 */
package com.qq.reader.module.game.loader;

import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GameCouponCheckTask extends ReaderProtocolJSONTask {
	
	private final String TAG = "GameCoupon";

	public GameCouponCheckTask(NetTaskListener listener, String code) {
		super(listener);
		mUrl = AppUrlConfig.baseUrl + "nativepage/game/checkTickets?no=" + code;
		Logger.e(TAG, mUrl, true);
	}
}
