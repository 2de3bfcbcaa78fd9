/*
 * Declares an empty singleton object with no members.
 */
package com.ixlefen.ting.tts.utils

object FileUtils
