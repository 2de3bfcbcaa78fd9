/*
 * Declares release, the common teardown shared by the parse and render engines.
 */
package com.ixlefen.reader.engine.sdk;

public interface IReaderEngine {

    void release();
}
