/*
 * A MagicIndicator pager tab that shows either a text label or an icon, grows while entering and
 * shrinks back while leaving, and can show a tinted red dot. Its scaling comes from scaleRatio,
 * computed at construction from two text size dimensions. The two-entry colors array supplies the
 * bold color applied in e and the normal color applied in a. Icons can come as a day and night
 * pair, which applySkin reloads and setTitleIconColor tints; a single icon gets neither.
 */
package com.qq.reader.module.feed.widget.tabs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Size;

import com.qq.reader.common.utils.NightModeUtil;
import com.xx.reader.basic.R;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.skinengine.SkinnableView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class FeedCommonPagerTitleView extends CommonPagerTitleView implements SkinnableView {
    /**
     * Both stay empty until the two-argument setIcon; applySkin and setTitleIconColor act only
     * once both are non-empty.
     */
    String iconUrl = "";
    String nightIconUrl = "";
    protected TextView titleView;
    protected ImageView iconView;
    protected ImageView redDotView;
    protected float scaleRatio;
    /**
     * Entry 0 is used by e with bold type and entry 1 by a with normal type; an array shorter than
     * 2 makes those calls throw.
     */
    @Size(2)
    protected int[] colors;

    public FeedCommonPagerTitleView(Context context) {
        super(context);
        // initView runs before scaleRatio and colors are set, so an override must not read them.
        initView();
        float defaultTextSize = context.getResources().getDimension(R.dimen.text_size_class_5);
        float minTextSize = context.getResources().getDimension(R.dimen.text_size_class_4);
        // The fully grown scale is 1 + scaleRatio; if the two dimensions were 20 and 16 px, the
        // ratio would be 0.2 and the tab would reach 1.2 times its size.
        scaleRatio = (defaultTextSize - minTextSize) / defaultTextSize;
        colors = new int[2];
        colors[0] = context.getResources().getColor(R.color.common_color_blue500);
        colors[1] = context.getResources().getColor(R.color.common_color_gray600);
    }

    @Override
    public void a(int index, int totalCount) {
        super.a(index, totalCount);
        titleView.setTextColor(colors[1]);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void c(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.c(index, totalCount, enterPercent, leftToRight);
        // enterPercent 0 keeps scale 1, 0.5 gives 1 plus half the ratio, and 1 reaches the fully
        // grown size.
        float scale = 1 + enterPercent * scaleRatio;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void e(int index, int totalCount) {
        super.e(index, totalCount);
        titleView.setTextColor(colors[0]);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void f(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.f(index, totalCount, leavePercent, leftToRight);
        // Mirror of c: leavePercent 0 keeps the fully grown size, and 1 returns to scale 1.
        float scale = 1 + scaleRatio * (1 - leavePercent);
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void applySkin() {
        // Only a day and night pair is reloaded; an icon set through setIcon(url) alone is left as
        // it is.
        if (!TextUtils.isEmpty(nightIconUrl) && !TextUtils.isEmpty(iconUrl)) {
            setIcon(iconUrl, nightIconUrl);
        }
    }

    public int[] getColors() {
        return colors;
    }

    /**
     * Overridable hook read by initView during construction, so an override cannot rely on
     * subclass fields.
     */
    protected int getResourceLayout() {
        return R.layout.profileaccount_tab_item;
    }

    /**
     * 初始化
     */
    protected void initView() {
        // Inflated without attaching so it can be added with explicit params: wrap content wide,
        // full height, centered.
        View contentView = LayoutInflater.from(getContext()).inflate(getResourceLayout(), this, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setContentView(contentView, params);

        redDotView = findViewById(R.id.red_icon);
        titleView = findViewById(R.id.tab_text);
        iconView = findViewById(R.id.tab_img);
    }

    public void setIcon(String url) {
        // Text and icon are exclusive: showing the icon hides the title, and setText does the
        // reverse.
        titleView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        YWImageLoader.displayImage(iconView, url);
    }

    public void setRedDot(boolean show) {
        // INVISIBLE rather than GONE keeps the dot's space, so toggling it does not shift the
        // layout.
        redDotView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setRedDotColor(int color) {
        Drawable redDotDrawable = redDotView.getBackground();
        // mutate() gives this view its own drawable state, so the filter does not tint other views
        // that share the same background resource.
        redDotDrawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        redDotView.setBackground(redDotDrawable);
        redDotView.requestLayout();
    }

    public void setText(String label) {
        iconView.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        titleView.setText(label);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleColors(@Size(2) int[] colors) {
        // Takes effect at the next a or e call; the current text color is not changed here.
        this.colors = colors;
    }

    public void setTitleIconColor(int color) {
        // The tint applies only to paired day and night icons, and it replaces any earlier filter.
        if (!TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(nightIconUrl)) {
            iconView.clearColorFilter();
            iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public void setIcon(String iconUrl, String nightIconUrl) {
        this.nightIconUrl = nightIconUrl;
        this.iconUrl = iconUrl;
        // The day or night URL is chosen at call time; applySkin calls this again with the stored
        // pair.
        if (NightModeUtil.isDarkMode()) {
            setIcon(this.nightIconUrl);
        } else {
            setIcon(this.iconUrl);
        }
    }
}
