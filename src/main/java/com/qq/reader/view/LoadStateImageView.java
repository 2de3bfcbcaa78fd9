package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

/**
 * An image of a comment or post that loads from a URL and shows a small tip (for example the review
 * state) in its top right corner.
 */
public class LoadStateImageView extends AppCompatImageView {

    private Activity activity;
    private OnImageListener onLoadListener;
    private String tipsRT;
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF tipRect = new RectF();

    public LoadStateImageView(Context context) {
        this(context, null);
    }

    public LoadStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(10 * density);
        tipBgPaint.setColor(0x99000000);
    }

    /** The activity the image belongs to; loads are skipped once it is finishing. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnLoadListener(OnImageListener listener) {
        this.onLoadListener = listener;
    }

    public void loadUrl(String url) {
        loadImage(url, 0, 0);
    }

    public void setImageUrl(String url) {
        loadImage(url, 0, 0);
    }

    public void setImage(String url, int width, int height) {
        loadImage(url, width, height);
    }

    public void loadImage(String url, int width, int height) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        YWImageLoader.displayImageSized(this, url, 0, 0, width, height, onLoadListener);
    }

    /** The tip in the top right corner; null or empty hides it. */
    public void setTipsRT(String tips) {
        tipsRT = tips;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(tipsRT)) {
            return;
        }
        float pad = tipPaint.getTextSize() / 2;
        float textWidth = tipPaint.measureText(tipsRT);
        float height = tipPaint.getTextSize() + pad;
        tipRect.set(getWidth() - textWidth - pad * 2, 0, getWidth(), height);
        canvas.drawRoundRect(tipRect, pad, pad, tipBgPaint);
        Paint.FontMetrics fm = tipPaint.getFontMetrics();
        canvas.drawText(tipsRT, tipRect.left + pad, (height - fm.ascent - fm.descent) / 2, tipPaint);
    }

}
