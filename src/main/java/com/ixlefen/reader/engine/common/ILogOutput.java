/*
 * Log sink with four levels; each call takes a tag, a message and a boolean flag.
 */
package com.ixlefen.reader.engine.common;

public interface ILogOutput {
    void verbose(String tag, String msg, boolean throwable);

    void debug(String tag, String msg, boolean throwable);

    void info(String tag, String msg, boolean throwable);

    void error(String tag, String msg, boolean throwable);
}
