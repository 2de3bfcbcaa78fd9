/*
 * Share link prefixes on the FlavorConfig H5 host; each ends in cbid= so that the book id can be
 * appended.
 */
package com.qq.reader.share;

import com.xx.reader.appconfig.FlavorConfig;

public class ShareClientConstant {

    public static class ServerUrl {
        public static String host = FlavorConfig.oaH5Url;
        public static final String bookDetailShareUrl = host+"share/bookDetail?cbid=";
        public static final String recommendDetailShareUrl =host+"share/recommendDetail?cbid=";
    }

}
