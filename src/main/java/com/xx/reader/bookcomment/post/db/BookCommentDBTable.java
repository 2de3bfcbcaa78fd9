/*
 * Names the draft table and its columns; _ID comes from BaseColumns, and the helper and DAO build
 * their SQL from these constants.
 */
package com.xx.reader.bookcomment.post.db;

import android.provider.BaseColumns;

public class BookCommentDBTable implements BaseColumns {
    public static final String TABLE_NAME = "book_comment_draft";
    public static final String CBID = "cbid";
    public static final String CREATE_TIME = "create_time";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String IMAGE_LIST = "imageList";
    public static final String APP_VERSION = "app_version";
}
