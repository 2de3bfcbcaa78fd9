/*
 * Extends IAdBaseErrorListener without additions, so onError is the one method implementers write.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface ISelfRenderAdViewGetListener extends IAdBaseErrorListener {
}
