/*
 * Empty standalone interface that declares no methods and inherits none either.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface IZtAdBackgroundEnableListener {

}
