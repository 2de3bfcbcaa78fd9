/*
 * Package-private IAdContextBaseListener implementation that declares no members of its own.
 */
package com.qq.reader.ad;

import com.ixlefen.cooperate.adsdk.interf.IAdContextBaseListener;

class EmptyAdContextListener implements IAdContextBaseListener {
}
