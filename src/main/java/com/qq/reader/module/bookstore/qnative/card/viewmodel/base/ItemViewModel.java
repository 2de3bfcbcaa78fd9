/*
 * Marker interface for item-level view models; it declares no members.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel.base;

public interface ItemViewModel {
}
