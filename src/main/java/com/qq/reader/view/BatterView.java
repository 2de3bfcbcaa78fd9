/*
 * Draws a reading-page status strip: a battery outline filled by a 0–100 value, the time just
 * right of the battery cap, an optional helper text centred in the middle space, and a
 * right-aligned text. The constructor derives all sizes from dimension resources, and it creates
 * textPaint inside measureTextHeight, which every later draw relies on. onMeasure records the
 * width that the right text and the helper slot are placed against. Setters mostly just store
 * values; setShowHelper, setHelperStr and theme event code 1 post a redraw.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.module.readerui.theme.ThemeEventReceiver;
import com.qq.reader.module.readerui.theme.ThemeManager;
import com.qq.reader.statistics.hook.view.HookView;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class BatterView extends HookView {
    int measuredHeight;
    /**
     * Set by onMeasure; it stays 0 until then, so right-side placement needs a measure pass first.
     */
    int measuredWidth = 0;
    public int extraHeight;
    int bodyHeight;// 仿真电池身子的高度
    int textHeight;
    int capHeight;// 仿普通电池头部分的高度
    int bodyWidth;
    int capWidth;// 仿普通电池头部分的宽度
    Paint outlinePaint;
    Paint fillPaint;
    Paint capPaint;
    Paint textPaint;
    int rightMargin = 0;
    int length = 0;
    private int gap = 5;//文字和电池的间隔
    private Rect helperBounds;
    Context context;
    private int type = 0;

    private boolean show = true;
    /**
     * 正文中间的一块辅助文本
     */
    private String helperStr = "";
    private String time;
    private String percent;//阅读进度
    private String realPage;//阅读真实页码
    int value;
    //右侧文本
    String rightStr = "";
    private boolean showHelper = false;
    /**
     * Cached screen Y of this view, looked up again only while it is 0 or less.
     */
    private int screenY = 0;
    private boolean clickable;

    public BatterView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.gap = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_2);
        // measureTextHeight also creates textPaint as a side effect that onDraw and drawHelper
        // depend on.
        this.textHeight = measureTextHeight(this.context.getResources().getDimensionPixelOffset(R.dimen.text_size_class_2)) - gap;
        //电池身子的高度，扣除文字和间隔
        this.bodyHeight = this.textHeight - this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_2);
        this.extraHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_1);
        this.capHeight = this.bodyHeight / 2;
        //设定电池的身子电池头的长宽比
        this.bodyWidth = this.bodyHeight * 11 / 7 * 9 / 10;
        this.capWidth = this.bodyHeight * 11 / 7 - this.bodyWidth;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; the outline is stroked while the fill and cap are
        // solid.
        this.outlinePaint = new Paint(1);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint(1);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.capPaint = new Paint(1);
        this.capPaint.setStyle(Paint.Style.FILL);
        // themeReceiver is a field initializer, which Java runs before this constructor body, so
        // it is non-null here though declared further down.
        ThemeManager.getInstance().registerReceiver(themeReceiver);
    }

    private void drawHelper(Canvas canvas, int batteryTopY, int x, int fontAcent) {
        if (!showHelper) return;
        if (helperStr == null || helperStr.isEmpty()) helperStr = "";
        // 在时间文字和右侧文本之间居中绘制辅助文本，过长时截断
        int timeWidth = (int) textPaint.measureText(" " + time);
        int spaceWidth = YWCommonUtil.dpToPx(18.0F);
        // The slot starts after the battery, the " time" text, x and an 18 dp space, and ends 18
        // dp before the right-hand text.
        int helperStart = bodyWidth + capWidth + timeWidth + x + spaceWidth;
        int helperAreaWidth = measuredWidth - rightMargin -
                (int) textPaint.measureText(rightStr) - spaceWidth - helperStart;
        int helperWidth = (int) textPaint.measureText(helperStr);
        String text = helperStr;
        float helperX;
        // Example: slot start 178, width 668, text 200 gives x = 178 + (668 - 200) / 2 = 412; a
        // wider text is ellipsized at the end to the slot width and drawn from the slot start.
        if (helperWidth < helperAreaWidth) {
            helperX = helperStart + (helperAreaWidth - helperWidth) / 2f;
        } else {
            // The cast holds because measureTextHeight creates textPaint as a TextPaint.
            text = (String) TextUtils.ellipsize(helperStr, (TextPaint) textPaint, helperAreaWidth, TextUtils.TruncateAt.END);
            helperX = helperStart;
            helperWidth = helperAreaWidth;
        }
        // Ascent is negative, so subtracting it moves the baseline down about one ascent from the
        // battery top, less the gap.
        int helperY = batteryTopY - fontAcent - gap;
        if (screenY <= 0) {
            int[] viewCoor = new int[2];
            getLocationOnScreen(viewCoor);
            screenY = viewCoor[1];
        }
        // Horizontal edges are in view coordinates while the vertical edges start from the view's
        // screen Y.
        helperBounds = new Rect((int) helperX, screenY, (int) (helperX + helperWidth), screenY + helperY + textHeight);
        canvas.drawText(text, helperX, helperY, textPaint);
    }

    private int measureTextHeight(int textSizePX) {
        textPaint = new TextPaint(1);
        textPaint.setTextSize(textSizePX);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        int textHeightInt = (int) Math.ceil(textHeight);
        return textHeightInt;
    }

    /**
     * Divides by 10 until at most 100: 1234 gives 123 then 12, 1000 gives 100; values of 100 or
     * less, negatives included, come back unchanged.
     */
    private int normalizeValue(int value) {
        return value > 100 ? normalizeValue(value / 10) : value;
    }

    private ThemeEventReceiver themeReceiver = (eventCode, param) -> onThemeEvent(eventCode, param);

    private void onThemeEvent(int eventCode, ThemeManager.ThemeData param) {
        switch (eventCode) {
            case 1:
                // Posted so the redraw runs on the view's thread.
                post(() -> invalidate());

        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Calls onDraw directly instead of super.draw, so View.draw's default steps such as the
        // background are not run.
        this.onDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //canvas提供画布，让你可以在上面进行绘图，paint定义了各种样式，属性
        if (!this.show)
            return;

        // Re-read on every draw so a theme change shows at the next redraw.
        int color = ThemeManager.getInstance().getThemeColorScaled("THEME_COLOR_PRIMARY", 0.4F);

        this.outlinePaint.setColor(color);
        this.fillPaint.setColor(color);
        this.capPaint.setColor(color);
        // The body is offset down by textHeight - bodyHeight; the fill is inset 2 px and spans
        // (bodyWidth - 4) * value / 100, e.g. body 39 at value 50 ends at x = 2 + 17 = 19; the cap
        // is centred vertically with half the body height.
        this.textPaint.setColor(color);
        //画电池的边框，两个参数为起始位置，两个参数为结束位置。
        canvas.drawRect(0, this.textHeight - this.bodyHeight,
                this.bodyWidth + 0, this.bodyHeight,
                this.outlinePaint);
        //画电池中的电量填充
        canvas.drawRect(2, 2 + (this.textHeight - this.bodyHeight),
                2 + (this.bodyWidth + 0 - 2 - 2) * this.value / 100,
                this.bodyHeight - 2, this.fillPaint);
        //画电池头部分
        canvas.drawRect(this.bodyWidth + 0,
                (this.bodyHeight - this.capHeight)
                        / 2 + (this.textHeight - this.bodyHeight),
                this.bodyWidth + 0 + this.capWidth,
                this.bodyHeight - (this.bodyHeight - this.capHeight) / 2,
                this.capPaint);
        float ascent = this.textPaint.getFontMetrics().ascent;
        int ascentOffset;
        if (ascent != 0f) {
            ascentOffset = (int) ascent;
        } else {
            ascentOffset = 0;
        }
        //画时间文字
        canvas.drawText(" " + time,
                this.bodyWidth + 0 + this.capWidth,
                this.textHeight - this.bodyHeight - ascentOffset - gap,
                this.textPaint);
        if (showHelper) {
            drawHelper(canvas, this.textHeight - this.bodyHeight, 0, ascentOffset);
        }
        int rightStrWidth = (int) this.textPaint.measureText(this.rightStr);
        canvas.drawText(this.rightStr, measuredWidth
                        - rightMargin - rightStrWidth,
                this.textHeight - this.bodyHeight - ascentOffset - gap,
                this.textPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The height spec is ignored; the view always reports body height plus gap plus
        // extraHeight.
        setMeasuredDimension(measuredWidth, bodyHeight + gap + extraHeight);

    }

    @Override
    public void setClickable(boolean clickable) {
        // Only stores the flag; View.setClickable is not called, so the view's own clickable state
        // is unchanged.
        this.clickable = clickable;
    }

    public void setHelperStr(String helperStr) {
        this.helperStr = helperStr;
        setShowHelper(true);
    }

    public void setPercent(String per) {
        // Null is ignored and the old value kept; this, setTime and setRealPage trigger no redraw.
        if (per == null) {
            return;
        }
        percent = per;
    }

    public void setRealPage(String page) {
        if (page == null) {
            return;
        }
        realPage = page;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setShowHelper(boolean show) {
        showHelper = show;
        post(() -> invalidate());
    }

    public void setTime(CharSequence para) {
        if (para == null) {
            return;
        }
        time = para.toString();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        // Larger values are scaled by powers of ten, not clamped: 250 becomes 25.
        if (value > 100) {
            value = this.normalizeValue(value);
        }
        this.value = value;
    }
}
