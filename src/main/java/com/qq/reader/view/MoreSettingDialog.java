package com.qq.reader.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;

/**
 * The read page's "more settings" sheet: line spacing, page-turn mode (slide or scroll), which way
 * a tap on the left turns, and, on screens with a cutout, whether the text may run into the
 * cutout area. Page-turn and tap settings are stored in {@link AppConfig.ReaderConfig}; line
 * spacing goes to the {@link OnLineSpaceChangeListener}.
 */
public class MoreSettingDialog extends BaseDialogFragment {

    public interface OnLineSpaceChangeListener {
        void onLineSpaceChange(int lineSpace);
    }

    private OnLineSpaceChangeListener onLineSpaceChangeListener;
    private boolean bezelLessPending;
    private boolean showAll = true;

    public MoreSettingDialog() {
        setGravity(Gravity.BOTTOM);
    }

    public void setOnMenuDismissListener(OnDismissListener listener) {
        setOnDialogDismissListener(listener);
    }

    public void setOnLineSpaceChangeListener(OnLineSpaceChangeListener listener) {
        onLineSpaceChangeListener = listener;
    }

    /**
     * Readies the sheet for the book being read.
     *
     * @param showAll false while the page cannot scroll (EPUB, ads in the text, reading aloud):
     *                the sheet then offers no page-turn choice
     */
    public void init(android.app.Activity activity, OnlineReadTask onlineReadTask, boolean showAll, int readType,
                     OnlineBookManager onlineBookManager) {
        this.showAll = showAll;
    }

    /**
     * Asks the sheet to look whether the screen has a cutout ("bezel-less" screens); only then it
     * offers the cutout setting. The look is taken when the sheet builds its view, once it is
     * attached to the read page.
     */
    public void initBezelLess() {
        bezelLessPending = true;
    }

    private static boolean hasCutout(android.app.Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        boolean night = NightModeConfig.isNightMode;
        int textColor = night ? 0xFF8A8A8A : 0xFF333333;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(night ? 0xFF1F1F1F : 0xFFF7F7F7);

        root.addView(label(context, "行间距", textColor));
        BubbleView lineSpace = new BubbleView(context);
        lineSpace.addButton(1, "紧凑");
        lineSpace.addButton(2, "适中");
        lineSpace.addButton(3, "宽松");
        lineSpace.setColors(textColor, 0xFF3399FF);
        lineSpace.setOnButtonClickListener(id -> {
            if (onLineSpaceChangeListener != null) {
                onLineSpaceChangeListener.onLineSpaceChange(id);
            }
        });
        root.addView(lineSpace);

        if (showAll) {
            root.addView(label(context, "翻页方式", textColor));
            final BubbleView turnMode = new BubbleView(context);
            turnMode.addButton(2, "仿真/滑动");
            turnMode.addButton(1, "上下滚动");
            turnMode.setColors(textColor, 0xFF3399FF);
            turnMode.setSelectedId(AppConfig.ReaderConfig.getPageTurnMode(context));
            turnMode.setOnButtonClickListener(id -> AppConfig.ReaderConfig.setPageTurnMode(context, id));
            root.addView(turnMode);
        }

        CheckBox leftTap = new CheckBox(context);
        leftTap.setText("点击左侧翻下一页");
        leftTap.setTextColor(textColor);
        leftTap.setChecked(AppConfig.ReaderConfig.isLeftTapTurnsForward(context));
        leftTap.setOnCheckedChangeListener((b, checked) ->
                AppConfig.ReaderConfig.setLeftTapTurnsForward(context, checked));
        root.addView(leftTap);

        if (bezelLessPending && hasCutout(getActivity())) {
            CheckBox cutout = new CheckBox(context);
            cutout.setText("刘海区域显示内容");
            cutout.setTextColor(textColor);
            cutout.setChecked(AppConfig.ReaderConfig.isCutoutUsed(context));
            cutout.setOnCheckedChangeListener((b, checked) ->
                    AppConfig.ReaderConfig.setCutoutUsed(context, checked));
            root.addView(cutout);
        }
        return root;
    }

    private static TextView label(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setPadding(0, dp(context, 12), 0, dp(context, 6));
        return view;
    }

    private static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
