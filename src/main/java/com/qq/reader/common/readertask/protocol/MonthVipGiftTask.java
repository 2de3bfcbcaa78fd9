/*
 * Sets the failure type and priority, then appends num directly to monthVipGiftUrl, so 5 gives
 * monthVipGiftUrl + "5"; no listener is passed.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 月票赠送
 */
public class MonthVipGiftTask extends ReaderProtocolJSONTask {

	public MonthVipGiftTask(int num) {
		setFailedType(1);
		setPriority(3);

		mUrl = OldServerUrl.monthVipGiftUrl + num;
	}
}
