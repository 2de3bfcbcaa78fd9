/*
 * Declares an empty singleton object with no members here.
 */
package com.xx.reader.read.ui.line

object TextLineType
