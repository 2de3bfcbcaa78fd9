package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/** Fetches the logged-in user's profile (name, icon, level, vip state, ...) as JSON. */
public class ProfileNetTask extends ReaderProtocolJSONTask {
    public static final String PROFILE_URL = OldServerUrl.USER_INFO_BASE_URL + "profile?";

    public ProfileNetTask(NetTaskListener listener) {
        super(listener);
        mUrl = PROFILE_URL;
    }

    /** from: who asks for it (sent as a query parameter). */
    public ProfileNetTask(NetTaskListener listener, String from) {
        super(listener);
        mUrl = PROFILE_URL + "from=" + from;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
