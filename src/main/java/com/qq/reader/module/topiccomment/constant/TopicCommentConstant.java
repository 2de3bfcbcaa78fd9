/*
 * Declares an empty holder class with no constants or members.
 */
package com.qq.reader.module.topiccomment.constant;

public class TopicCommentConstant {
}
