package com.qq.reader.module.bookchapter.diradapter;

/**
 * Declares no methods, and the type parameter T is unused.
 */
public interface OnItemClickListener<T>
{

}
