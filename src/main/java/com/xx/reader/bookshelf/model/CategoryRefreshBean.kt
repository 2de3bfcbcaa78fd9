/*
 * Empty class with no fields or methods, so an instance carries only its type.
 */
package com.xx.reader.bookshelf.model

class CategoryRefreshBean
