/*
 * Declares an empty singleton object that holds no constants or members.
 */
package com.xx.reader.reader.api

object ReaderRoutePath {
}
