/*
 * Declares an empty callback interface that has no methods to implement.
 */
package com.cydanex.interf;

public interface PluginUpdateCallback {
}
