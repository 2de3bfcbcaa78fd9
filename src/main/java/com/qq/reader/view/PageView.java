/*
 * Builds the brightness dialog in code and drives the window's screenBrightness from it. The bar's
 * progress is offset by MIN, so its range of 0 to 245 maps to brightness 10 to 255, and
 * applyBrightness turns that into the window's fraction from 0 to 1. The follow-system box is
 * stored in the read config, and checking it hands brightness back to the system.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qq.reader.appconfig.Config;

/**
 * The read page's brightness panel: a bar for the screen brightness of the read page and a
 * switch to follow the system brightness. The brightness is the window's own; the page view is
 * redrawn after a change, as its colours depend on it in night mode.
 */
public class PageView extends BaseDialog {

    /**
     * 255 is the top of the system brightness scale. MIN is the lowest value the bar can set.
     */
    private static final int MAX = 255;
    private static final int MIN = 10;

    private final Activity activity;
    private final View readerView;
    private final LinearLayout root;
    private final TextView titleView;
    private final SeekBar seekBar;
    private final CheckBox followSystem;

    public PageView(Activity activity, View readerView) {
        this.activity = activity;
        this.readerView = readerView;
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        titleView.setText("亮度");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        root.addView(titleView);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(activity);
        seekBar.setMax(MAX - MIN);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user are applied; the setProgress call at build time fires
                // this too, with fromUser false. A drag unchecks follow-system, which also stores
                // that setting.
                if (fromUser) {
                    followSystem.setChecked(false);
                    applyBrightness(progress + MIN);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        row.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        followSystem = new CheckBox(activity);
        followSystem.setText("跟随系统");
        // The saved state is set before the listener is attached, so opening the panel neither
        // writes it back nor changes the brightness.
        followSystem.setChecked(Config.ReadConfig.isFollowSystemBrightness(activity));
        followSystem.setOnCheckedChangeListener((button, checked) -> {
            Config.ReadConfig.setFollowSystemBrightness(activity, checked);
            // Checked hands control back to the system; unchecked applies the bar's value again.
            if (checked) {
                applyBrightness(-1);
            } else {
                applyBrightness(seekBar.getProgress() + MIN);
            }
        });
        row.addView(followSystem);
        root.addView(row);
        initDialog(activity, root, 0, 1, true, false, false);
        // The bar starts at the window's current brightness. A window override of 0.5 gives
        // round(127.5) = 128, so progress 118.
        seekBar.setProgress(currentBrightness() - MIN);
        setNightMode(false);
    }

    public void setNightMode(boolean night) {
        root.setBackgroundColor(night ? 0xFF1F1F1F : 0xFFF7F7F7);
        int textColor = night ? 0xFF8A8A8A : 0xFF333333;
        titleView.setTextColor(textColor);
        followSystem.setTextColor(textColor);
    }

    /** The window's brightness (0-255); the system's when the window follows it. */
    private int currentBrightness() {
        Window window = activity.getWindow();
        float value = window != null ? window.getAttributes().screenBrightness : -1f;
        // A negative value means the window has no override of its own, since
        // BRIGHTNESS_OVERRIDE_NONE is negative. In that case the system setting is read instead.
        if (value >= 0) {
            return Math.max(MIN, Math.round(value * MAX));
        }
        try {
            return Math.max(MIN, Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS));
        } catch (Settings.SettingNotFoundException e) {
            // Falls back to the midpoint, 127, when the system setting cannot be read.
            return MAX / 2;
        }
    }

    /** @param brightness 0-255, or -1 to follow the system */
    private void applyBrightness(int brightness) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, 128 gives 128/255 ≈ 0.502, and -1 sets BRIGHTNESS_OVERRIDE_NONE.
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : brightness / (float) MAX;
        // Writing the params back is what makes the window apply the change.
        window.setAttributes(lp);
        if (readerView != null) {
            readerView.invalidate();
        }
    }
}
