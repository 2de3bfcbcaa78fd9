/*
 * Marker interface for text parsers; it declares no methods.
 */
package com.ixlefen.reader.engine.fileparse.txt;

public interface QTextParser {
}
