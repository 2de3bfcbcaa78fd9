/*
 * Empty interface that only inherits IAdBaseErrorListener, giving reward-video play listeners
 * their own type.
 */
package com.ixlefen.cooperate.adsdk.interf.abs;

import com.ixlefen.cooperate.adsdk.interf.IAdBaseErrorListener;

public interface IAbsRewardVideoPlayListener extends IAdBaseErrorListener {

}
