package com.qq.reader.module.readpage.business.paragraphcomment;

import com.qq.reader.appconfig.OldServerUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * The addresses of the paragraph-comment server that the reading page asks: the content of a paragraph's
 * comments by page. Built addresses are kept until the reading page closes ({@link #clear()}).
 */
public final class ParagraphCommentUrls {

    private static final Map<String, String> CACHE = new HashMap<>();

    private ParagraphCommentUrls() {
    }

    /**
     * The address of one page of comments of a paragraph: id is the paragraph's id, type the kind of
     * comment asked for, bookId the book's id and page the page (from 1).
     */
    public static String getContentUrl(long id, int type, long bookId, int page) {
        String key = id + "_" + type + "_" + bookId + "_" + page;
        synchronized (CACHE) {
            String url = CACHE.get(key);
            if (url == null) {
                url = OldServerUrl.ParaCommentUrl.PARA_COMMENT_DETAIL + "paraCmtId=" + id + "&bid=" + bookId
                        + "&type=" + type + "&page=" + page;
                CACHE.put(key, url);
            }
            return url;
        }
    }

    public static void clear() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
