/*
 * Inherits only onError(ErrorBean) from IAdBaseErrorListener and declares no further callbacks.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface IIntegralWallAdListener extends IAdBaseErrorListener {
}
