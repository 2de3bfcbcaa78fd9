/*
 * Requests the user's grade info, passing time as a query parameter; UserLevelPresenter sends 0
 * and reads the answer through UserGradeInfoListener.
 */
package com.qq.reader.module.usercenter.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class UserGradeInfoTask extends ReaderProtocolJSONTask {

    public UserGradeInfoTask(long time, ReaderJSONNetTaskListener tasklistener) {
        super(tasklistener);
        mUrl = OldServerUrl.UserGrowLevelUrl.GROW_LEVEL_INFO + "?time=" + time;
    }


}
