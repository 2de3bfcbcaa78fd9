/*
 * Asks the server to apply a paragraph-comment border, which is identified by bOrderId in the
 * query string.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class SetParagraphCommentBorderTask extends
	ReaderProtocolJSONTask {
	
	public SetParagraphCommentBorderTask(String type,
			ReaderJSONNetTaskListener listener, String bOrderId) {
		super(listener);
		// bOrderId is concatenated directly onto the URL.
		mUrl = OldServerUrl.BASE_URL + "paraComment/usebOrder?bOrderId=" + bOrderId;
	}

}
