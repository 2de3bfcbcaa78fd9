/*
 * Clips a view to a rounded rectangle or circle inside its padding and draws an optional stroke
 * along that outline. loadAttributes must run first, since it reads the XML attributes and creates
 * the path, paint, region and bounds the other methods use. onSizeChanged stores the size and
 * rebuilds the outline through updatePath; draw then erases everything outside the outline from
 * what the canvas already holds, so it belongs after the view's content. updateStrokeColorForState
 * returns a state color through RCAttrs.setStrokeColor.
 */
package com.ixlefen.cooperate.adsdk.view.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class RCHelper {

    public boolean clipBackground;
    /**
     * Radii as x,y pairs in the order Path.addRoundRect reads them: top-left, top-right,
     * bottom-right, bottom-left.
     */
    public float[] cornerRadii = new float[8];

    public Path path;

    /**
     * The paint containing the stroke color and width.
     */
    public Paint paint;

    public int strokeWidth;

    public int strokeColor;

    /**
     * Fallback for getColorForState when no list entry matches; set to the list's default color,
     * or white when there is no list.
     */
    public int stateStrokeColor;

    public ColorStateList strokeColorList;

    public boolean roundAsCircle = false;

    public Region clipRegion;

    public RectF viewBounds;

    public boolean attached;

    public OnCheckedChangeListener checkedChangeListener;

    public interface OnCheckedChangeListener{
        void onCheckedChanged(View view, boolean isChecked);
    }


    /**
     * Acts only when the view implements RCAttrs and the color list is stateful. An enabled,
     * pressed view, for example, gives {state_enabled, state_pressed}, and the first list entry
     * those states satisfy supplies the color.
     */
    public void updateStrokeColorForState(View v){
        if(v instanceof RCAttrs){
            List<Integer> stateSet=new ArrayList<>();
            if(v instanceof Checkable){
                stateSet.add(android.R.attr.state_checkable);
                if(((Checkable)v).isChecked()){
                    stateSet.add(android.R.attr.state_checked);
                }
            }
            if(v.isEnabled())stateSet.add(android.R.attr.state_enabled);
            if(v.isFocused())stateSet.add(android.R.attr.state_focused);
            if(v.isPressed())stateSet.add(android.R.attr.state_pressed);
            if(v.isHovered())stateSet.add(android.R.attr.state_hovered);
            if(v.isSelected())stateSet.add(android.R.attr.state_selected);
            if(v.isActivated())stateSet.add(android.R.attr.state_activated);
            if(v.hasWindowFocus())stateSet.add(android.R.attr.state_window_focused);

            if(strokeColorList!=null && strokeColorList.isStateful()) {

                int[] sets=new int[stateSet.size()];
                for (int i = 0; i < stateSet.size(); i++) {
                    sets[i] = stateSet.get(i);
                }
                int stateColor=strokeColorList.getColorForState(sets,stateStrokeColor);
                ((RCAttrs)v).setStrokeColor(stateColor);
            }
        }
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RCAttrs);
        roundAsCircle = ta.getBoolean(R.styleable.RCAttrs_round_as_circle, false);
        strokeColorList = ta.getColorStateList(R.styleable.RCAttrs_stroke_color);
        if (strokeColorList != null) {
            strokeColor = strokeColorList.getDefaultColor();
            stateStrokeColor = strokeColorList.getDefaultColor();
        } else {
            strokeColor = Color.WHITE;

            stateStrokeColor=Color.WHITE;
        }

        strokeWidth = ta.getDimensionPixelSize(R.styleable.RCAttrs_stroke_width, 0);
        clipBackground = ta.getBoolean(R.styleable.RCAttrs_clip_background, false);
        // round_corner is each corner's default and a per-corner attribute overrides it:
        // round_corner=8px with round_corner_top_left=0 gives a square top-left corner and 8px
        // elsewhere.
        int defaultRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner, 0);
        int topLeftRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_left, defaultRadius);
        int topRightRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_right, defaultRadius);
        int bottomLeftRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_left, defaultRadius);
        int bottomRightRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_right, defaultRadius);
        ta.recycle();
        cornerRadii[0] = cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = cornerRadii[3] = topRightRadius;
        cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;
        viewBounds = new RectF();
        path = new Path();
        clipRegion = new Region();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

    }

    public void draw(Canvas canvas){
        if (strokeWidth > 0) {
            // draw clear stroke for clipping
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            // The stroke is centred on the outline and its outer half is cut off by the clipping
            // below, so doubling keeps strokeWidth visible: 4px draws an 8px band, 4px of it
            // inside.
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            // draw the desired stroke color
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        // draw clear path for normal foreground clipping

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // Up to API 27, DST_IN with the filled outline keeps only the pixels inside it; later
        // versions instead erase the view rectangle minus the outline with DST_OUT.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.O_MR1){
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(path, paint);
        }else{
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // inverse the path
            Path invertPath = new Path();
            invertPath.addRect(0, 0, (int) viewBounds.width(), (int) (viewBounds.height()), Path.Direction.CW);
            invertPath.op(path, Path.Op.DIFFERENCE);

            canvas.drawPath(invertPath, paint);
        }


    }
    /**
     * Expected from the view's own onSizeChanged; loadAttributes must have run, since viewBounds
     * and path are created there.
     */
    public void onSizeChanged(View v,int width,int height){
        viewBounds.set(0, 0, width, height);
        updatePath(v);
    }

    /**
     * The outline fills the view minus its padding: a 200x100 view with 10px padding on all sides
     * gives the rectangle (10,10)-(190,90).
     */
    public void updatePath(View v) {
        int layoutWidth = (int) viewBounds.width();
        int layoutHeight = (int) viewBounds.height();
        RectF rect = new RectF();
        rect.left = v.getPaddingLeft();
        rect.top = v.getPaddingTop();
        rect.right = layoutWidth - v.getPaddingRight();
        rect.bottom = layoutHeight - v.getPaddingBottom();
        path.reset();
        if (roundAsCircle) {
            // Half the shorter side of the padded rectangle: 40 in that example.
            float radius = rect.width() >= rect.height() ? rect.height() / 2.0f : rect.width() / 2.0f;
            // Centred on the full view with integer division, not on the padded rectangle; a 101px
            // width gives x=50.
            PointF point=new PointF(layoutWidth/2,layoutHeight/2);

            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.O_MR1){
                path.addCircle(point.x,point.y,radius,Path.Direction.CW);
                path.moveTo(0,0);
                path.moveTo(layoutWidth,layoutHeight);
            }else{
                path.moveTo(rect.left,point.y-radius);
                path.addCircle(point.x,point.y-radius+radius,radius,Path.Direction.CW);
            }
        } else {
            path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        }

        Region storeRegion = new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);

        clipRegion.setPath(path, storeRegion);
    }

}
