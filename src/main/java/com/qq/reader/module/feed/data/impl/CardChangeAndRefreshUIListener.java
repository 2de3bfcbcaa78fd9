package com.qq.reader.module.feed.data.impl;

import com.qq.reader.module.feed.model.FeedOperationCommonModel;

/**
 * Views of an operation column that show a new model when the card changes its content.
 */
public interface CardChangeAndRefreshUIListener {

    void bindData(FeedOperationCommonModel model);
}
