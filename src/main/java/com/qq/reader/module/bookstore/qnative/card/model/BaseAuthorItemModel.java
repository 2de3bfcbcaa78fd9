/*
 * Author entry type that adds nothing to BaseItemModel.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class BaseAuthorItemModel extends BaseItemModel {

}
