/*
 * Holds a topic's name and numeric id plus a visibility flag. The two-argument constructor leaves
 * visible at true, and the three-argument one sets it explicitly.
 */
package com.qq.reader.module.topiccomment.bean;

public class TopicCommentBean {
    private String name;
    private long topicId;
    private boolean visible = true;

    public TopicCommentBean(String name, long topicId) {
        this.name = name;
        this.topicId = topicId;
    }

    public String getName() {
        return name;
    }

    public long getTopicId() {
        return topicId;
    }

    public boolean isVisible() {
        return visible;
    }

    public TopicCommentBean(String name, long topicId, boolean visible) {
        this.name = name;
        this.topicId = topicId;
        this.visible = visible;
    }

}
