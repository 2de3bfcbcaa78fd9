/*
 * Declares nothing beyond IAdBaseErrorListener, so onError is its sole callback.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface IInteractionadListener extends IAdBaseErrorListener {
}
