/*
 * Splits the view into thirds with integer division and maps a tap to a page-turn region. Both
 * modes first return CENTER for the central cell, which requires the tap to lie strictly inside
 * the middle third on both axes.
 */
package com.ixlefen.reader.framework.utils;

import com.ixlefen.reader.framework.anno.ClickRegionType;
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider;

public class DefaultClickRegionTypeDecider implements IClickRegionTypeDecider {
    @Override
    public ClickRegionType decideVerticalRegion(float x, float y, int viewWidth, int viewHeight) {
        int widthThird = viewWidth / 3;
        int heightThird = viewHeight / 3;
        boolean fallInMiddle = (x > widthThird) && (x < (widthThird * 2))
                && (y > heightThird) && (y < (heightThird * 2));
        // Outside the centre, vertical mode looks only at y: below the first-third line is NEXT,
        // above it is PREVIOUS, and a tap exactly on it is SENSELESS. Example with width 600 and
        // height 900: (100, 500) is not central, because x is under 200, so it is NEXT.
        if (fallInMiddle) {
            return ClickRegionType.CENTER;
        } else if (y > heightThird) {
            return ClickRegionType.NEXT;
        } else if (y < heightThird) {
            return ClickRegionType.PREVIOUS;
        }
        return ClickRegionType.SENSELESS;
    }

    @Override
    public ClickRegionType decideHorizontalRegion(float x, float y, int viewWidth, int viewHeight) {
        int widthThird = viewWidth / 3;
        int heightThird = viewHeight / 3;
        boolean fallInMiddle = (x > widthThird) && (x < (widthThird * 2))
                && (y > heightThird) && (y < (heightThird * 2));
        if (fallInMiddle) {
            return ClickRegionType.CENTER;
        } else if (x > (widthThird * 2)) {
            return ClickRegionType.NEXT;
        } else if ((x > widthThird) && (y > (heightThird * 2))) {
            return ClickRegionType.NEXT;
        } else if (x < widthThird) {
            return ClickRegionType.PREVIOUS;
        } else if ((x < (widthThird * 2)) && (y < heightThird)) {
            return ClickRegionType.PREVIOUS;
        }
        return ClickRegionType.SENSELESS;
    }

}
