package com.qq.reader.appconfig;

/**
 * Server and page addresses grouped by the feature that calls them: the agreement pages on the
 * H5 host (ServerUrl.H5), the older generation's end page and paragraph comments on its server
 * (OldServerUrl), the feed tab on the API host. A URL ending in "?" takes its parameters appended
 * directly; the others take "?..." or a POST body.
 */
public class AppConfigUrls {

    public static class Agreement {
        public static final String privacyUrl = ServerUrl.H5.privacyUrl;
        /** The software licence and service agreement. */
        public static final String userAgreementUrl = ServerUrl.H5.softwareAgreementUrl;
    }

    public static class EndPage {
        public static final String RECOMMEND_URL = OldServerUrl.SERVER_URL + "end/page/recommend";
    }

    public static class ParaComment {
        public static final String REPLY_URL = OldServerUrl.SERVER_URL + "para/comment/reply";
        public static final String PARA_INFO_URL = OldServerUrl.SERVER_URL + "para/comment/para/info?";
    }

    public static class feed {
        public static final String feedList = ServerUrl.apiHost + "book/select/feedList";
        public static final String tagList = ServerUrl.apiHost + "book/select/tagList";
    }
}
