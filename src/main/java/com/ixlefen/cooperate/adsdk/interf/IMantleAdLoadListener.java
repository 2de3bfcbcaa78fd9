/*
 * Error-only listener whose single callback is onError, inherited from IAdBaseErrorListener.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface IMantleAdLoadListener extends IAdBaseErrorListener {
}
