/*
 * Response payload holding a list of CommentBookBean records plus a hasNext flag. The getters and
 * setters are plain with no checks, so the list can be null.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment;

import com.xx.reader.common.IgnoreProguard;
import com.xx.reader.main.usercenter.comment.entity.CommentBookBean;

import java.util.List;

public class Data extends IgnoreProguard {
    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    private boolean hasNext;

    public List<CommentBookBean> getUgcRecordList() {
        return ugcRecordList;
    }

    public void setUgcRecordList(List<CommentBookBean> ugcRecordList) {
        this.ugcRecordList = ugcRecordList;
    }

    private List<CommentBookBean> ugcRecordList;
}
