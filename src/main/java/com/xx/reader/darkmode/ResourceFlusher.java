/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.xx.reader.darkmode;

public class ResourceFlusher {
}
