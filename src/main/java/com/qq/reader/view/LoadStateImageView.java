/*
 * Shows a picture loaded by URL through YWImageLoader and paints a rounded, half-dark tip with
 * white text over its top-right corner. setImage and its alias methods store the URL and start the
 * load, passing the load listener if one was set. enablePreview stores the activity and makes a
 * tap open the stored URL in a full-screen dialog. onDraw repaints the tip from tipsRT over the
 * image on every draw.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

/**
 * Picture of a comment or post: loads its image from a URL, shows a state tip (for example the
 * review state) at its top right corner, and, once preview is enabled, opens the picture full
 * screen on a tap.
 */
public class LoadStateImageView extends AppCompatImageView {
    /**
     * Last URL passed to setImage, empty ones included; the preview reads it, so after an empty
     * URL a tap does nothing.
     */
    private String imageUrl;
    private String tipsRT;
    private Activity activity;
    private OnImageListener onLoadListener;
    /**
     * The paints and the rectangle are made once and reused by every onDraw call.
     */
    private final Paint tipBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF tipRect = new RectF();

    public LoadStateImageView(Context context) {
        this(context, null);
    }

    public LoadStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Black at alpha 0x99, so the image shows through the tip.
        tipBgPaint.setColor(0x99000000);
        tipTextPaint.setColor(Color.WHITE);
        // 10 sp converted to pixels; onDraw derives the tip's padding and height from this size.
        tipTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void bindActivity(Activity activity) {
        setActivity(activity);
    }

    public void loadUrl(String url) {
        setImage(url, 0, 0);
    }

    public void setImageUrl(String url) {
        setImage(url, 0, 0);
    }

    /** Told when a later load ends; null for none. */
    public void setOnLoadListener(OnImageListener listener) {
        // Read only when a load starts, so it must be set before setImage for that load to report
        // to it.
        onLoadListener = listener;
    }

    public void loadImage(String url, int width, int height) {
        setImage(url, width, height);
    }

    public void load(String url, int width, int height) {
        setImage(url, width, height);
    }

    /**
     * Loads url into this view, scaled down to width x height when both are above 0.
     */
    public void setImage(String url, int width, int height) {
        imageUrl = url;
        // An empty URL clears the current picture and starts no load.
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        RequestOptionsConfig.RequestConfig.Builder builder = RequestOptionsConfig.INSTANCE.builder();
        // Both sizes must be positive; otherwise the request carries no size and the loader's
        // default applies.
        if (width > 0 && height > 0) {
            builder.width(width).height(height);
        }
        if (onLoadListener != null) {
            YWImageLoader.displayImageWithConfigAndListener(this, url, builder.build(), onLoadListener);
        } else {
            YWImageLoader.loadImage(this, url, builder.build());
        }
    }

    /**
     * Text of the top-right tip; null or empty hides it.
     */
    public void setTipsRT(String tips) {
        tipsRT = tips;
        invalidate();
    }

    /**
     * A tap opens the loaded picture full screen over activity.
     */
    public void enablePreview(Activity activity) {
        this.activity = activity;
        setOnClickListener(v -> showPreview());
    }

    private void showPreview() {
        // No preview without an activity, while that activity is finishing, or with no URL.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView big = new ImageView(activity);
        big.setScaleType(ScaleType.FIT_CENTER);
        big.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(big, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The big view loads the URL without the size config used for the thumbnail; a tap on it
        // dismisses the dialog.
        YWImageLoader.loadImage(big, imageUrl);
        dialog.show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(tipsRT)) {
            return;
        }
        // Padding is half the text size: 20 px text gives pad 10, so a tip with 60 px of text on a
        // 300 px wide view spans x=220 to 300.
        float pad = tipTextPaint.getTextSize() / 2;
        float textWidth = tipTextPaint.measureText(tipsRT);
        Paint.FontMetrics fm = tipTextPaint.getFontMetrics();
        float h = fm.descent - fm.ascent + pad;
        tipRect.set(getWidth() - textWidth - pad * 2, 0, getWidth(), h);
        canvas.drawRoundRect(tipRect, pad, pad, tipBgPaint);
        // A baseline at pad/2 - ascent puts the glyph top pad/2 below the rect top and, because h
        // adds pad, leaves pad/2 below the descent as well.
        canvas.drawText(tipsRT, tipRect.left + pad, pad / 2 - fm.ascent, tipTextPaint);
    }
}
