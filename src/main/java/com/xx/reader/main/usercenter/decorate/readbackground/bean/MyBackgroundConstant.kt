/*
 * Declares an empty singleton object with no members.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.bean

object MyBackgroundConstant
