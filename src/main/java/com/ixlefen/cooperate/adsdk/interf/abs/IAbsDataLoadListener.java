/*
 * Empty interface that only inherits IAdBaseErrorListener, giving data-load listeners their own
 * type.
 */
package com.ixlefen.cooperate.adsdk.interf.abs;

import com.ixlefen.cooperate.adsdk.interf.IAdBaseErrorListener;

public interface IAbsDataLoadListener extends IAdBaseErrorListener {


}
