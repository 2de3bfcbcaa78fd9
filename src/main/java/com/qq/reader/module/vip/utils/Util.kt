/*
 * Declares an empty singleton object with no members.
 */
package com.qq.reader.module.vip.utils

object Util
