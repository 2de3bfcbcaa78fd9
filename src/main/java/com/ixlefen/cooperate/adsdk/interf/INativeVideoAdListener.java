/*
 * Empty interface that, unlike most sibling listeners, does not inherit onError.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface INativeVideoAdListener {
}
