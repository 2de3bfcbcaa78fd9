/*
 * Declares MediaTextConstants as an empty singleton with no members.
 */
package com.xx.reader.read.media.constants

object MediaTextConstants
