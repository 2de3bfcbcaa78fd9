/*
 * Holds one note's data in private fields with defaults: status -1, version 1, visibility 2, and
 * comments and likes allowed. Only a few fields have getters and there are no setters, so the
 * remaining fields cannot be read through this class.
 */
package com.xx.reader.ugc;

import java.util.ArrayList;
import java.util.List;

public class Note {
    private long noteId;                    // 线评id
    private String bookName = null;         // 书名
    private String quote = null;            // 要点引用
    private String title = null;            // 标题
    private String content = null;          // 内容
    private String author = null;           // 作者名字
    private List<PicInfo> picList;          // 图片
    private int version = 1;
    private String source = null;           // source
    private int likeCount = 0;              // 喜欢的数量
    private int commentCount = 0;           // 评论数量
    private int replyCount = 0;             // 回复数量
    private long updateTime = 0;
    private long lastModifiedTime = 0;
    private long createTime;                // 创建时间
    private boolean deleted = false;
    private int status = -1;
    private boolean hidden = false;
    private boolean allowComment = true;
    private boolean allowLike = true;
    private int visibility = 2;

    public long getNoteId() {
        return noteId;
    }

    /**
     * A null title comes back as "", while getContent and getSource may return null.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public List<PicInfo> getPicList() {
        // Creates the list on first access so callers never get null. The returned list is the
        // note's own, so changes to it stay on the note.
        if (picList == null) {
            picList = new ArrayList<PicInfo>();
        }
        return picList;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getSource() {
        return source;
    }
}
