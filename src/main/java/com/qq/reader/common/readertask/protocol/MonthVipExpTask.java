/*
 * Requests the configured month VIP experience URL unchanged, with no listener and no query
 * parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class MonthVipExpTask extends ReaderProtocolJSONTask {

	public MonthVipExpTask() {
		mUrl = OldServerUrl.monthVipExpUrl;
	}
}
