/*
 * Static helpers for dp-to-pixel conversion, drawing rectangles with two rounded corners, number
 * and percent formatting, reading the app's version, showing or hiding the soft keyboard, checking
 * the CPU ABI and resizing a view. The methods share no state of their own. The dp conversions
 * read the global Init.applicationContext, so it must be set before they are called. The two
 * drawing methods reset and refill a Path that the caller supplies.
 */
package com.ixlefen.baseutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.Init;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.text.DecimalFormat;

public class YWCommonUtil {
    /**
     * dp转px
     * @param dpValue dp值
     * @return px值
     */
    public static int dpToPx(float dpValue) {
        // applyDimension multiplies by the screen density, and the cast truncates toward zero. For
        // example, 1.5dp at density 2.625 gives 3.9375, which becomes 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                Init.applicationContext.getResources().getDisplayMetrics());
    }

    /** Same as dpToPx; the name most callers use. */
    public static int dp2px(float dpValue) {
        // Delegates, so both names return the same truncated value.
        return dpToPx(dpValue);
    }

    /**
     * dp转px(float类型)
     * @param dpValue dp值
     * @return px值
     */
    public static float dpToPxFloat(float dpValue) {
        // Keeps the fraction; the example above returns 3.9375.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                Init.applicationContext.getResources().getDisplayMetrics());
    }

    /**
     * 绘制底部为圆角矩形的背景
     * @param canvas 画布
     * @param paint 画笔
     * @param rectF 矩形
     * @param path 路径
     * @param radius 圆角半径
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void drawBottomRoundRect(Canvas canvas, Paint paint, RectF rectF, Path path, float radius) {
        // Clearing the reused Path matters: without it, each call would add another contour to the
        // shape drawn before.
        path.reset();
        //根据画矩形的点，顺时针画出路径
        path.moveTo(rectF.left, rectF.top);
        path.lineTo(rectF.right, rectF.top);
        // Stopping radius above the bottom makes the arc, which sweeps from 0° to 90° (y points
        // down), start on the right edge and end at (right - radius, bottom).
        path.lineTo(rectF.right, rectF.bottom - radius);
        //底部右圆角
        path.arcTo(rectF.right - 2 * radius, rectF.bottom -2 * radius, rectF.right, rectF.bottom,
                0, 90, false);
        // The next arc sweeps from 90° to 180° and ends at (left, bottom - radius). The left edge
        // back to the start is left open; a fill closes it.
        path.lineTo(rectF.left + radius, rectF.bottom);
        //底部左圆角
        path.arcTo(rectF.left, rectF.bottom - 2 * radius, rectF.left + 2 * radius, rectF.bottom,
                90, 90, false);
        // For the arc ovals to stay inside rectF, radius must be at most half its width and
        // height.
        canvas.drawPath(path,paint);
    }

    /**
     * 绘制顶部为圆角矩形的背景
     * @param canvas 画布
     * @param paint 画笔
     * @param rectF 矩形
     * @param path 路径
     * @param radius 圆角半径
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void drawTopRoundRect(Canvas canvas, Paint paint, RectF rectF, Path path, float radius){
        path.reset();
        // Starting radius below the top lets the 180° to 270° arc begin on the left edge and end
        // at (left + radius, top).
        path.moveTo(rectF.left, rectF.top + radius);
        // 左上圆角
        path.arcTo(rectF.left, rectF.top, rectF.left + 2 * radius, rectF.top + 2 * radius,
                180, 90, false);
        // The right arc then sweeps from -90° to 0° and ends at (right, top + radius), ready for
        // the straight drop to the bottom.
        path.lineTo(rectF.right - radius, rectF.top);
        //右上圆角
        path.arcTo(rectF.right - 2 * radius, rectF.top, rectF.right, rectF.top + 2 * radius,
                -90, 90, false);
        path.lineTo(rectF.right, rectF.bottom);
        // The left edge back to the start is closed implicitly when the path is filled.
        path.lineTo(rectF.left, rectF.bottom);
        canvas.drawPath(path,paint);
    }

    /**
     * 加千分位格式化
     * @param number 待格式化的数字
     * @return 加的千分位后的数字
     */
    public static String formatThousands(Integer number) {
        String result = "";
        // A null input gives an empty string.
        if (number == null) {
            return result;
        }
        // Negatives get no separators: -12345 returns "-12345".
        if (number < 0) {
            return String.valueOf(number);
        }
        // "#,###" groups digits in threes: 1234567 becomes "1,234,567", and 0 becomes "0". The
        // separator symbol comes from the default locale.
        DecimalFormat formatter = new DecimalFormat("#,###");
        result = formatter.format(number);
        return result;
    }

    /**
     * 格式化百分数
     * @param number 待格式化的百分数
     * @return 格式化后保留一位小数的百分比
     */
    @SuppressLint("DefaultLocale")
    public static String formatPercent(double number) {
        // Tiny positive shares in (0, 0.001] show as "0.1%" instead of rounding to "0.0%"; for
        // example, 0.0004 gives "0.1%".
        if (number > 0 && number <= 0.001) {
            return "0.1%";
        } else {
            // The input is a fraction: 0.256 gives "25.6%". Because the default locale is used,
            // the decimal separator can be a comma.
            return String.format("%.1f", number * 100) + "%";
        }
    }

    /**
     * 获取当前APP的版本号
     * @param context 环境
     * @return APP版本号
     */
    public static int getVersionCode(Context context){
        int versionCode = 0;
        try {
            // If the lookup throws NameNotFoundException, the method returns 0.
            PackageInfo info = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
            versionCode  = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前APP的版本名
     * @param context 环境
     * @return APP版本名
     */
    public static String getVersionName(Context context){
        String versionName = "";
        try {
            // Any exception leaves the result as the empty string.
            PackageInfo info = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
            versionName  = info.versionName;
        }catch (Exception e){

        }
        return versionName;
    }

    /**
     * 隐藏虚拟键盘
     * @param token controller所在的window的token
     * @param context 环境
     * @return true：表示删隐藏键盘事件完成; false：表示隐藏键盘事件未处理
     */
    public static boolean hideSoftInput(IBinder token, Context context){
        boolean result = false;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding is attempted only while an input method is active; otherwise, or on any
            // exception, the result is false.
            if (imm != null && imm.isActive()) {
                result = imm.hideSoftInputFromWindow(token, 0);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Hides the soft keyboard with the given flags; the receiver is told when the input method has
     * handled the request.
     */
    public static boolean hideSoftInput(IBinder token, Context context, int flags, android.os.ResultReceiver receiver) {
        boolean result = false;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                // Same as the two-argument version, but the flags and the receiver are passed
                // through unchanged.
                result = imm.hideSoftInputFromWindow(token, flags, receiver);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 显示虚拟键盘
     * @param view controller所在的view
     * @param context 环境
     * @return true：表示显示虚拟键盘事件完成; false：表示显示虚拟键盘事件未处理
     */
    public static boolean showSoftInput(View view, Context context){
        boolean result = false;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Unlike hiding, there is no isActive check here; any exception returns false.
            if (imm != null) {
                result = imm.showSoftInput(view, 0);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断cpu是否是arm64
     * @return true：cpu是arm64位, false: cpu架构不是arm64
     */
    public static boolean isArm64Cpu(){
        boolean result = false;
        // CPU_ABI is the build's primary ABI, and the comparison ignores case; an empty or null
        // value gives false.
        String cpu = Build.CPU_ABI;
        if (!TextUtils.isEmpty(cpu)) {
            result = cpu.equalsIgnoreCase("arm64-v8a");
        }
        return result;
    }

    /**
     * 设置view大小
     * @param view 要设置大小的view
     * @param newWidth view设置后的新宽度
     * @param newHeight view设置后的新高度
     */
    public static void setViewSize(@NonNull View view, int newWidth, int newHeight){
        ViewGroup.LayoutParams params;
        if (view.getLayoutParams() != null) {
            // Changing the existing params in place keeps their subclass-specific fields, such as
            // margins or rules.
            params = view.getLayoutParams();
            params.width = newWidth;
            params.height = newHeight;
        } else {
            // Without params, the new object matches the parent's LayoutParams type so the parent
            // accepts it. A null or unlisted parent falls back to plain ViewGroup.LayoutParams.
            ViewParent parent = view.getParent();
            if (parent instanceof LinearLayout) {
                params = new LinearLayout.LayoutParams(newWidth, newHeight);
            } else if (parent instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(newWidth, newHeight);
            } else if (parent instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(newWidth, newHeight);
            } else if (parent instanceof RecyclerView) {
                params = new RecyclerView.LayoutParams(newWidth, newHeight);
            } else if (parent instanceof AbsListView) {
                params = new AbsListView.LayoutParams(newWidth, newHeight);
            } else {
                params = new ViewGroup.LayoutParams(newWidth, newHeight);
            }
        }
        // Setting the params again is needed even when the existing ones were changed, so the view
        // requests a new layout.
        view.setLayoutParams(params);
    }
}
