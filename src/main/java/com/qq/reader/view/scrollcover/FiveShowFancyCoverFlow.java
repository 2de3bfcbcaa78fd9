/*
 * Cover flow that transforms each child by its distance from the centre. The distance is
 * normalised to x in [-1, 1]. That value sets the child's alpha and its saturation on the wrapper,
 * a Y-axis rotation, a cubic scale-down and a sideways shift. Every child is cast to
 * FancyCoverFlowItemWrapper, so only those may be added. Drawing order is changed so the selected
 * child is drawn last.
 */
package com.qq.reader.view.scrollcover;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import com.ixlefen.baseutil.YWCommonUtil;

public class FiveShowFancyCoverFlow extends FancyCoverFlow {

	/**
	 * Left edge of child 0, refreshed on every call to getChildStaticTransformation.
	 */
	public int firstChildLeft = 0;
	
	public FiveShowFancyCoverFlow(Context context) {
        super(context);
    }

    public FiveShowFancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveShowFancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        final FancyCoverFlowItemWrapper item = (FancyCoverFlowItemWrapper) child;
        
        View firstChild = this.getChildAt(0);
        firstChildLeft = firstChild.getLeft();
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
        	item.postInvalidate();
        }

        final int coverFlowWidth = getWidth();
        final int coverFlowCenter = coverFlowWidth / 2;
        final int childWidth = item.getWidth();
        final int childHeight = item.getHeight();
        final int childCenter = item.getLeft() + childWidth / 2;

        // Without an actionDistance, the span is half of flow width plus child width: 1000 and 200
        // give 600.
        final int childSpan = actionDistance == Integer.MAX_VALUE ? (int) ((coverFlowWidth + childWidth) / 2f)
                :actionDistance;

        // Example: child centre 800, flow centre 500, span 600 gives x = 0.5; anything beyond the
        // span clamps to plus or minus 1.
        final float x = Math.max(-1f, Math.min(1f, 1f / childSpan * (childCenter - coverFlowCenter)));
        
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        if (unselectedAlpha != 1f) {
            // Example: unselectedAlpha 0.5 at x = 0.5 gives alpha 0.75; at the centre alpha stays
            // 1.
            t.setAlpha(1f + (unselectedAlpha - 1f) * Math.abs(x));
        }

        if(unselectedSaturation != 1f){
        	item.setSaturation(1 + (unselectedSaturation - 1f) * Math.abs(x));
        }
        
        final Matrix imageMatrix = t.getMatrix();

        // Rotate around the Y axis
        if (maxRotation != 0) {
            camera.save();
            camera.rotateY(-(int) (maxRotation * x));
            camera.getMatrix(imageMatrix);
            camera.restore();
        }
        // Scale down and shift sideways the further the child is from the center
        if (unselectedScale != 1.0f) {
            // Equals 0.5 * (1 - |x|)^3 + 0.5, so 1 at the centre, 0.5625 at |x| = 0.5 and 0.5 at
            // the edge.
            final float scale = (1 - Math.abs(x)) * 0.5f * (1 - Math.abs(x))
                    * (1 - Math.abs(x)) + .5f;
            // The parabola peaks at |x| = 0.4 with a full 25 dp shift, is about 0 at the centre
            // and gives -1.25 (about -31 dp) at |x| = 1, signed by the side of the child.
            final float moveX = (float) (YWCommonUtil.dpToPx(25f)
                    * ((-6.249999999999999 * (Math.abs(x) - 0.4) * (Math.abs(x) - 0.4) + 1.0)
                    * (x > 0f ? 1 : -1)));
            final float pivotX = (float) childWidth / 2;
            final float pivotY = childHeight * scaleDownGravity;
            // Translating to the pivot, scaling, then translating back scales around the
            // horizontal centre at scaleDownGravity of the height.
            imageMatrix.preTranslate(-pivotX, -pivotY);
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(pivotX, pivotY);
            if(x!=0){
            	imageMatrix.postTranslate(moveX, 0f);
            }
        }
        return true;
    }
    
    @Override
    protected int getChildDrawingOrder(int count, int pos) {
        int sel = getSelectedItemPosition();
        int first = getFirstVisiblePosition();
        // mod is the selected child's index among visible children. Example: count 5, mod 2 gives
        // the order 0, 1, 4, 3, 2.
        int mod = sel - first;
        // Children before the selected one are drawn left to right, the rest right to left,
        // so the selected child is drawn last and stays on top
        if(pos<mod){
        	return pos;
        }
        if(pos>=mod){
        	return count-1-(pos-mod);
        }
        return pos;
    }
}
