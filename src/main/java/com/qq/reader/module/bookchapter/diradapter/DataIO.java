/*
 * Empty generic interface; CommonRecycleViewAdapter implements it for its item type.
 */
package com.qq.reader.module.bookchapter.diradapter;

public interface DataIO<T> {

}
