/*
 * Marker interface with no members; QTextLineInfo implements it.
 */
package com.ixlefen.reader.engine;

public interface ILineAreaProvider {
}
