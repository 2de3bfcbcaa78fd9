/*
 * Adds image ids, a qurl and an image URL to FeedOperationThreeModel fields; style 6 and 10
 * parsers fill it.
 */
package com.qq.reader.module.feed.model;

import java.util.List;

/**
 * FeedOperationFourModel 大图下带image id数据
 */

public class FeedOperationFourModelWithImage extends FeedOperationThreeModel{
    public List<Long> imageIds;
    public String qurl;
    public String imageUrl;
}
