/*
 * Maps a MiniAppShareEnum value to a fixed mini-app page path, and exposes the ShareServerRuntime
 * app name through getServerUrl.
 */
package com.qq.reader.share;

import com.qq.reader.share.server.api.MiniAppShareEnum;
import com.qq.reader.share.server.api.ShareServerRuntime;

public class MiniAppShareConfig {
    public static String getServerUrl() {
        return ShareServerRuntime.getAppName();
    }

    /**
     * Five values have paths; for example, BOOK_DETAIL yields pages/bookDetail/bookDetail. Any
     * other value reaches default and throws a checked Exception that callers must handle, and a
     * null argument makes the switch throw NullPointerException.
     */
    public static String getPagePath(MiniAppShareEnum miniAppShareEnum) throws Exception {
        String pagePath;
        switch (miniAppShareEnum) {
            case BOOK_DETAIL:
                pagePath = "pages/bookDetail/bookDetail";
                break;
            case MAINTAB_RECOMMEND:
                pagePath = "pages/recommend/recommend";
                break;
            case MAINTAB_SHELF:
                pagePath = "pages/bookshelf/bookshelf";
                break;
            case READER_PAGE:
                pagePath = "pages/readerview/readerview";
                break;
            case WEB_PAGE:
                pagePath = "pages/webViewPage/webViewPage";
                break;
            default:
                throw new Exception("not support yet~ please read the " +
                        "MiniAppShareEnum code");
        }
        return pagePath;
    }
}
