/*
 * Maps a tap at (x, y) inside a view of the given size to a ClickRegionType, with separate rules
 * for vertical and horizontal modes.
 */
package com.ixlefen.reader.framework.setting;

import com.ixlefen.reader.framework.anno.ClickRegionType;

public interface IClickRegionTypeDecider {
    ClickRegionType decideVerticalRegion(float x, float y, int width, int height);

    ClickRegionType decideHorizontalRegion(float x, float y, int width, int height);
}
