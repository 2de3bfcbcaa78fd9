/*
 * Declares an empty object that has no constants or members.
 */
package com.ixlefen.reader.framework.textsearch

object TextSearchConstants
