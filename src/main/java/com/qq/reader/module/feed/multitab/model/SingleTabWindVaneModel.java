/*
 * Tab model whose items are TagBookItem, parsed under the base class's default list key.
 */
package com.qq.reader.module.feed.multitab.model;

import com.qq.reader.module.bookstore.qnative.item.TagBookItem;

public class SingleTabWindVaneModel extends SingleTabBaseModel<TagBookItem> {}
