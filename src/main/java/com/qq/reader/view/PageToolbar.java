/*
 * Builds a one-button dialog in code whose label, text colour and background all follow
 * NightModeConfig.isNightMode. refresh() reads that flag and runs at construction, on every show
 * and after each tap.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.view.nightmode.NightModeConfig;

/**
 * The read page's small day/night bar: one switch that tells the {@link Listener} to change the
 * theme, after which the bar shows the new state.
 */
public class PageToolbar extends BaseDialog {

    public interface Listener {
        void onChanged();
    }

    private final LinearLayout root;
    private final TextView switchView;
    private Listener listener;

    public PageToolbar(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        root.setPadding(pad, pad, pad, pad);
        switchView = new TextView(activity);
        switchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        switchView.setGravity(Gravity.CENTER);
        // The listener runs before refresh, so the label is redrawn from the flag as the listener
        // left it.
        switchView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChanged();
            }
            refresh();
        });
        root.addView(switchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * density)));
        initDialog(activity, root, 0, 1, true, false, false);
        refresh();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        refresh();
        super.show();
    }

    private void refresh() {
        boolean night = NightModeConfig.isNightMode;
        switchView.setText(night ? "切换到日间模式" : "切换到夜间模式");
        switchView.setTextColor(night ? 0xFF8A8A8A : 0xFF333333);
        root.setBackgroundColor(night ? 0xFF1F1F1F : 0xFFF7F7F7);
    }
}
