/*
 * Plain data holder with public title and subtitle strings and no behavior.
 */
package com.qq.reader.module.feed.model;

public class FeedOperationTwoModel {
    public String title;
    public String subtitle;
}
