/*
 * Empty open base class; the shown data beans such as User extend it.
 */
package com.qq.reader.module.booksquare.data

open class BaseBean
