/*
 * Empty class with no fields or methods, carrying no state.
 */
package com.ixlefen.reader.engine;

public class ViewMode {
}
