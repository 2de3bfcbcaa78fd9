/*
 * Fetches search hot words from a URL supplied by the search parameter collection. On success or
 * final failure it records an event_search_hotwords stat that carries the task's execution time.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class SearchHotWordsTask extends ReaderProtocolJSONTask {
	
	public SearchHotWordsTask(ReaderJSONNetTaskListener listener, ISearchParamCollection paramCollection) {
		super(listener);
		mUrl = paramCollection.getHotWordProtocolURL();
		// The resolved URL is logged at error level.
		Logger.e("SearchHotWordsTask", " mUrl : " + mUrl);
	}
	
	@Override
	protected void reportSuccessToRDM(boolean fromCache) {
		super.reportSuccessToRDM(fromCache);
		RDM.stat("event_search_hotwords", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
	}
	
	@Override
	protected void reportFinallyErrorToRDM(boolean fromCache, Exception errorException) {
		super.reportFinallyErrorToRDM(fromCache, errorException);
		RDM.stat("event_search_hotwords", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
	}
}
