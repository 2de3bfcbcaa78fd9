/*
 * Declares an empty singleton object in this package.
 */
package com.qq.reader.common.mission.readtime

object ReadTimeTaskHelper {

}
