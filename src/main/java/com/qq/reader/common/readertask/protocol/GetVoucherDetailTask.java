/*
 * Builds a task for the voucher sign-in gift list URL, using the base class's no-argument
 * constructor because no listener is given.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetVoucherDetailTask extends ReaderProtocolJSONTask {

	public GetVoucherDetailTask() {
		mUrl = OldServerUrl.VOUCHER_SERVER_URL + "usersign/giftlist";
	}

}
