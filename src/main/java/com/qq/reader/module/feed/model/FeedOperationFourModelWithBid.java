/*
 * Extends FeedOperationThreeModel with a list of bid strings and a qurl string.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

/**
 * FeedOperationFourModel 带bid列表数据
 */

public class FeedOperationFourModelWithBid extends FeedOperationThreeModel {
    public ArrayList<String> bids;
    public String qurl;

}
