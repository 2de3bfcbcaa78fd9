/*
 * Contract for handlers that claim a touched text region and react to taps, drags and movability
 * checks.
 */
package format.epub.action;

import format.epub.view.ZLTextElementRegion;

/** 元素事件处理接口*/
public interface IElementRegionActionProcess {
    boolean accept(ZLTextElementRegion region); //是否处理该事件
    void onSingleTap(float x, float y);			//手势点击事件
    void onDrag(float x, float y, int sx, int sy); //手势滑动事件
    boolean canMove(ZLTextElementRegion region);   //是否可以滑动
}
