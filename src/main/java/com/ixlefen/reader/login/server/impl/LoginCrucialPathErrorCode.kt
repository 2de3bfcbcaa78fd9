/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.ixlefen.reader.login.server.impl

object LoginCrucialPathErrorCode
