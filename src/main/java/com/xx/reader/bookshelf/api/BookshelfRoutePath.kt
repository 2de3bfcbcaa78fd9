/*
 * Declares an empty singleton object that has no members yet.
 */
package com.xx.reader.bookshelf.api

object BookshelfRoutePath
