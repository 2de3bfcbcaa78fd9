/*
 * Holds share URLs built from OldFlavorConfig hosts, plus a mutable static shareType.
 */
package com.qq.reader.share;

import com.xx.reader.appconfig.OldFlavorConfig;

public class OldShareClientConstant {

    public static class ServerUrl {

        /**
         * serverHost and h5Host are not final, but the final URLs below are computed once when
         * ServerUrl is initialized. Reassigning a host later therefore does not change them.
         */
        public static String serverHost = OldFlavorConfig.yueduUrl;

        public static String commonServerUrl = ServerUrl.serverHost
                + "common/common/";

        public static String h5Host = OldFlavorConfig.commonApiUrl;

        /**
         * Ends with bid=, so the book id is appended directly to this string.
         */
        public static final String comicShareUrl = ServerUrl.commonServerUrl
                + "comicShare/comicBookShare.html?bid=";

        /**
         * A format string: bid takes a string and bookType takes an integer, for example
         * String.format(bookShareUrl, id, 1).
         */
        public static final String bookShareUrl = ServerUrl.h5Host
                + "common/bookShare?" + "bid=%s&bookType=%d";

        public static final String bookShareDistUrl = ServerUrl.commonServerUrl
                + "bookShare/dist/share.html?tf=1&bid=";

        public static final String mediaBookShareUrl = ServerUrl.commonServerUrl
                + "mediaBookShare.html?tf=1&appversion=qqreader_2.3.15.0888_android&bid=";

        public static final String shareCommonImageUrl = ServerUrl.commonServerUrl
                + "unlockFriends/src/images/share_common.png";

    }

    public static class MsgType {
    }

    public static class RDMEvent {
    }

    public static int shareType;

}
