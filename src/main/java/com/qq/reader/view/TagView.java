package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * One tag: a rounded box around a short text (cut to the tag's max length), drawn with the tag's
 * paddings, border and colours; with the arrow enabled a small arrow is drawn after the text.
 */
public class TagView extends TextView {

    /** What a tag container tells about taps on its tags. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        default void onTagLongClick(int position, String text) {
        }

        default void onTagSelected(int position) {
        }

        default void onTagCrossClick(int position) {
        }

        default void onTagCrossClick(int position, String text) {
            onTagCrossClick(position);
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float horizontalPadding;
    private float verticalPadding;
    private float borderRadius;
    private float arrowPadding;
    private float arrowWidth;
    private float arrowVerticalPadding;
    private float crossAreaWidth;
    private float bdDistance;
    private int tagMaxLength = Integer.MAX_VALUE;
    private boolean enableArrow;
    private boolean viewClickable = true;
    private boolean allowInterceptTouchEvent = true;
    private int tagTextColor;
    private int crossColor;
    private int pressTextColor;
    private int borderColor;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text, cut with an ellipsis past the tag's max length. */
    public void initTag(Context context, String text) {
        if (text != null && text.length() > tagMaxLength) {
            text = text.substring(0, tagMaxLength) + "…";
        }
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setText(text);
        applyPadding();
    }

    private void applyPadding() {
        int extra = enableArrow ? (int) (arrowPadding + arrowWidth * 2) : 0;
        setPadding((int) horizontalPadding, (int) verticalPadding, (int) horizontalPadding + extra, (int) verticalPadding);
    }

    public void setHorizontalPadding(float padding) { horizontalPadding = padding; applyPadding(); }

    public void setVerticalPadding(float padding) { verticalPadding = padding; applyPadding(); }

    public void setBorderRadius(float radius) { borderRadius = radius; invalidate(); }

    public void setArrowPadding(float padding) { arrowPadding = padding; applyPadding(); }

    public void setArrowWidth(float width) { arrowWidth = width; applyPadding(); }

    public void setArrowVerticalPadding(float padding) { arrowVerticalPadding = padding; invalidate(); }

    public void setCrossAreaWidth(float width) { crossAreaWidth = width; invalidate(); }

    public void setBdDistance(float distance) { bdDistance = distance; invalidate(); }

    public void setTagMaxLength(int maxLength) { tagMaxLength = maxLength; }

    public void setEnableArrow(boolean enable) { enableArrow = enable; applyPadding(); }

    public void setIsViewClickable(boolean clickable) { viewClickable = clickable; setClickable(clickable); }

    public void setAllowInterceptTouchEvent(boolean allow) { allowInterceptTouchEvent = allow; }

    public void setTagTextColor(int color) { tagTextColor = color; setTextColor(color); }

    public void setCrossColor(int color) { crossColor = color; invalidate(); }

    public void setPressTextColor(int color) { pressTextColor = color; }

    public void setBorderColor(int color) { borderColor = color; invalidate(); }

    public void setTextBold(boolean bold) { setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!viewClickable) {
            return false;
        }
        if (!allowInterceptTouchEvent && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            setTextColor(pressTextColor != 0 ? pressTextColor : tagTextColor);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setTextColor(tagTextColor);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (borderColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(Math.max(1f, bdDistance / 2));
            rect.set(bdDistance / 2, bdDistance / 2, getWidth() - bdDistance / 2, getHeight() - bdDistance / 2);
            canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        }
        super.onDraw(canvas);
        if (enableArrow && arrowWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(crossColor != 0 ? crossColor : getCurrentTextColor());
            paint.setStrokeWidth(Math.max(1f, crossAreaWidth));
            float right = getWidth() - horizontalPadding;
            float cy = getHeight() / 2f;
            float half = arrowWidth + arrowVerticalPadding;
            canvas.drawLine(right - arrowWidth, cy - half, right, cy, paint);
            canvas.drawLine(right, cy, right - arrowWidth, cy + half, paint);
        }
    }
}
