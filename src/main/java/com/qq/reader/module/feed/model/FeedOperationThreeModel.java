/*
 * Extends the two-string operation model with one more public text field, extraText.
 */
package com.qq.reader.module.feed.model;

public class FeedOperationThreeModel extends FeedOperationTwoModel {
    public String extraText;
}
