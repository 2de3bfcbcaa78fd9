/*
 * Builds the lucky-money request URL with the caller's type as the m parameter, so type 2 gives
 * luckyMoneyUrl?m=2; the listener receives the reply.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class LuckyMoneyTask extends ReaderProtocolJSONTask {

	public LuckyMoneyTask(ReaderJSONNetTaskListener listener, int type) {
		super(listener);

		mUrl = OldServerUrl.luckyMoneyUrl + "?m=" + type;
		setFailedType(1, 1);
	}

}
