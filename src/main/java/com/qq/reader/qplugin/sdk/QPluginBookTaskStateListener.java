/*
 * An empty public interface that declares no methods for its implementers.
 */
package com.qq.reader.qplugin.sdk;

public interface QPluginBookTaskStateListener {
}
