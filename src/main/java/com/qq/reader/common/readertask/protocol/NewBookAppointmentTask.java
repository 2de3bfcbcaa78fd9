/*
 * Builds a new-book reservation URL with reservationId appended unencoded as its only parameter,
 * so "r1" gives newBookAppointmentUrl?reservationId=r1.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class NewBookAppointmentTask extends ReaderProtocolJSONTask {

	public NewBookAppointmentTask(String reservationId, ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = OldServerUrl.newBookAppointmentUrl + "?reservationId=" + reservationId;
		
	}

}
