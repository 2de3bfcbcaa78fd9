package com.qq.reader.share;

import com.qq.reader.appconfig.OldServerUrl;

/**
 * Share addresses of the older server API. Constants ending in "?" expect the caller to append
 * the query parameters.
 */
public class ShareConfig {

    public static class ShareUrlConfig {
        /** The state of a shared project; ProjectStateTask appends "id=" and the project id. */
        public static final String PROJECT_STATE_URL = OldServerUrl.SERVER_URL + "project/state?";
    }
}
