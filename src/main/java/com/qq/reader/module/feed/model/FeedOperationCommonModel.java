/*
 * Base for feed models whose parse builds a new instance from a JSON article.
 */
package com.qq.reader.module.feed.model;

import org.json.JSONObject;

public abstract class FeedOperationCommonModel {
    public int uiStyle;
    public String positionId;

    public abstract FeedOperationCommonModel parse(JSONObject article);
}
