/*
 * Request body for posting a comment or reply, filled only through setters; no getter reads a
 * field back. The body is contextUnitList, a list of ReplyContent units that each hold either text
 * in context or an Image, told apart by the unit's own type. The outer type and postType are
 * separate settings of the whole post.
 */
package com.xx.reader.bookcomment.detail.bean;

import com.xx.reader.common.IgnoreProguard;

import java.util.List;

/**
 * 发表书评/回复的请求体：内容由若干内容单元组成（type 1 文字，type 2 图片）
 */
public class CommentReplyReqBean extends IgnoreProguard {
    private String cbid;
    private String rootUgcId;
    private int type;
    private int postType;
    private String tag;
    private String title;
    /**
     * The setter keeps the caller's list by reference, so later changes to that list show in this
     * request.
     */
    private List<ReplyContent> contextUnitList;

    public void setCbid(String cbid) {
        this.cbid = cbid;
    }

    public void setRootUgcId(String rootUgcId) {
        this.rootUgcId = rootUgcId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContextUnitList(List<ReplyContent> contextUnitList) {
        this.contextUnitList = contextUnitList;
    }

    /**
     * One body unit; the strings and image stay null until set, and skipAudit starts false.
     */
    public static class ReplyContent extends IgnoreProguard {
        private int type;
        private int order;
        private String context;
        private String extend;
        private boolean skipAudit;
        private Image image;

        public void setType(int type) {
            this.type = type;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public void setExtend(String extend) {
            this.extend = extend;
        }

        public void setSkipAudit(boolean skipAudit) {
            this.skipAudit = skipAudit;
        }

        public void setImage(Image image) {
            this.image = image;
        }
    }

    /**
     * Image payload of a unit, attached through ReplyContent.setImage; width and height start at
     * 0.
     */
    public static class Image extends IgnoreProguard {
        private String imageUrl;
        private int width;
        private int height;

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
