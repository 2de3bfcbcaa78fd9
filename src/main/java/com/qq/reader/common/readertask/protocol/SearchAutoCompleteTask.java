/*
 * Requests search suggestions for a typed key from the search server's match endpoint.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class  SearchAutoCompleteTask extends ReaderProtocolJSONTask {
	public SearchAutoCompleteTask(ReaderJSONNetTaskListener listener,String key) {
		super(listener);
		// The key is put into the query string as given, with no encoding here.
		mUrl=OldServerUrl.SEARCH_SERVER_URL+"search/match?key="+key;
	}

}
