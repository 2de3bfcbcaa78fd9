/*
 * Declares an empty singleton object with no members.
 */
package com.ixlefen.baseutil

object YWJSONUtil
