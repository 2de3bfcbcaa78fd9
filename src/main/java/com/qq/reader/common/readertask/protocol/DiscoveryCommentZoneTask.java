/*
 * Fetches the discovery comment zone with a POST to a fixed endpoint. Each outcome is reported to
 * RDM under one event name, with a success flag and the task's execution time.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryCommentZoneTask extends ReaderProtocolJSONTask {

	public DiscoveryCommentZoneTask(ReaderJSONNetTaskListener listener,
									String mRequest) {
		super(listener);
		mUrl = OldServerUrl.discoveryCommentZoneUrl;
		// A null request keeps whatever mRequest the parent already holds instead of overwriting
		// it with null.
		if(mRequest!=null)
		{
            this.mRequest = mRequest;
		}
	}

	@Override
	protected void reportFirstTimeErrorToRDM(Exception ex) {
		Map<String, String> statMap = new HashMap<String, String>();
        // The error message entry is added only when an exception is given; otherwise the failure
        // is reported with an empty map.
        if (ex != null) {
            statMap.put("event_comment_square_my_shelf_error_message", ex.toString());
        }

        RDM.stat("event_comment_square_my_shelf", false, getTaskExecTime(), 0L, statMap,
            ReaderApplication.getApplicationImp());
	}

	@Override
	protected void reportSuccessToRDM(boolean hasDownloadNewToken) {
        RDM.stat("event_comment_square_my_shelf", true, getTaskExecTime(), 0L, null,
            ReaderApplication.getApplicationImp());
	}

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
