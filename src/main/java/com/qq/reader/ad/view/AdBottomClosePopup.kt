/*
 * Declares an open class with no members, which other classes can extend.
 */
package com.qq.reader.ad.view

open class AdBottomClosePopup
