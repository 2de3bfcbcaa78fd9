/*
 * Queries a project's state from the share configuration's project-state URL, sending the given
 * strUrl as the id parameter. The listener receives the response.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.share.ShareConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ProjectStateTask extends ReaderProtocolJSONTask{

    public ProjectStateTask(NetTaskListener onConnectionListener, String strUrl) {
        super(onConnectionListener);
        mUrl = ShareConfig.ShareUrlConfig.PROJECT_STATE_URL + "id=" + strUrl;
    }

}
