/*
 * Lets RCHelper hand a view the stroke color chosen for its current state.
 */
package com.ixlefen.cooperate.adsdk.view.helper;

public interface RCAttrs {
    void setStrokeColor(int color);
}
