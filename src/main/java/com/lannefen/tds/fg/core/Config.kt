package com.lannefen.tds.fg.core

/**
 * Settings of the foreground util: the listener that gets the exceptions reported through
 * ForegroundUtil.reportException (none: they are dropped).
 */
class Config(val exceptionListener: ExceptionListener? = null) {

    interface ExceptionListener {
        fun onException(message: String, throwable: Throwable)
    }
}
