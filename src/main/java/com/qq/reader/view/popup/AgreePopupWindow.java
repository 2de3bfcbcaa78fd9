/*
 * Shows a short PAG "agree" animation in a popup placed relative to an anchor view, and closes it
 * when playback ends. The static show methods build size props from dimension resources and pass
 * them to createAndShow. That method builds the popup, then, on a later pass of the post view's
 * queue, computes screen coordinates with computeLocation, shows the window and posts play on the
 * PAG view. While the animation plays, the click view is made unclickable. At the end,
 * dismissAfterAnimation makes it clickable again and posts dismiss, which stops playback and skips
 * closing the window if the owning Activity is finishing.
 */
package com.qq.reader.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import java.lang.ref.WeakReference;

import org.libpag.PAGFile;
import org.libpag.PAGView;

/**
 * 点赞动效弹窗，使用 PAG 动画播放，播放结束后自动关闭
 */
public class AgreePopupWindow extends HookPopupWindow {

    /**
     * Kept so dismiss can check whether an owning Activity is finishing before closing the window.
     */
    private Context context;

    private PAGView pagView;

    private boolean enabled = true;

    private WeakReference<View> anchorRef;
    /**
     * Held weakly, so it may be null when read; every read checks for null before toggling
     * clickability.
     */
    private WeakReference<View> clickRef;

    private AgreeAnimProps props;

    /**
     * When true, the white asset is loaded even in night mode.
     */
    private boolean forceWhite;

    // y坐标
    private int yOffset;

    /**
     * Set by createAndShow to the computed screen y just before the window is shown.
     */
    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * Popup size plus offsets, and the mode computeLocation uses to turn the anchor's position
     * into popup coordinates.
     */
    private static class AgreeAnimProps {
        int width, height, offsetX, offsetY;
        /**
         * 是否为状态栏高度留出偏移
         */
        boolean useStatusBarOffset = true;

        /**
         * true : 以anchor中心为中点
         * false: 以width,height,offsetX,offsetY 计算偏移量
         */
        boolean centered = false;

        public AgreeAnimProps(int width, int height, int offsetX, int offsetY) {
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public void setCentered(boolean centered) {
            this.centered = centered;
        }
    }

    /**
     * The window is sized from props before initView runs, and forceWhite must already be stored
     * because initView reads it to pick the asset.
     */
    public AgreePopupWindow(Context context, View anchor,
                            View clickView, AgreeAnimProps props, boolean forceWhite) {
        super(props.width, props.height);
        this.context = context;
        anchorRef = new WeakReference<>(anchor);
        clickRef = new WeakReference<>(clickView);
        this.props = props;
        this.forceWhite = forceWhite;
        initView(context);
    }


    /**
     * Returns {0,0} when anchor or props is null. Centered example: screen width 1080 and width
     * 300 give x = 390; anchor top 500, anchor height 100 and popup height 300 give y = 500 + 50 -
     * 150 = 400, with offsetX/offsetY unused. Otherwise, anchor x 100, measured width 60 and width
     * 300 give x = 100 - 120 + offsetX, so the popup centers on the anchor. Anchor y 500, measured
     * height 60 and height 300 give y = 260 + offsetY, so the bottoms line up. Integer division
     * truncates the halves.
     */
    public static int[] computeLocation(View anchor, AgreeAnimProps props) {
        int[] location = new int[2];
        if (anchor == null || props == null)
            return location;
        anchor.getLocationOnScreen(location);
        if (props.centered) {
            location[0] = (CommonConstant.screenWidth - props.width) / 2;
            location[1] = location[1] + anchor.getHeight() / 2 - props.height / 2;
        } else {
            location[0] = location[0] - (props.width - anchor.getMeasuredWidth())/2 + props.offsetX;
            location[1] = location[1] - (props.height - anchor.getMeasuredHeight()) + props.offsetY;
        }
        return location;
    }

    /**
     * No-op once the window is no longer showing, so the PAG end callback and endAnimation can
     * both reach it without closing twice.
     */
    final void dismissAfterAnimation() {
        if (!isShowing())
            return;
        View clickView = clickRef.get();
        if (clickView != null) {
            Logger.i("AgreePopupWindow", "onAnimationEnd dismissWaitAgeeView 真正将view置为可点击clickView !=null");
            try {
                clickView.setClickable(true);
                // The handler is null while the view is detached, so the popup closes directly
                // instead of posting.
                if (clickView.getHandler() != null) {
                    clickView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // dismiss 调用加上Looper
                            dismiss();
                        }
                    });
                } else {
                    dismiss();
                }
            } catch (Exception ex) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * Inflates the layout, loads one PAG asset chosen by forceWhite and night mode, and wires
     * playback callbacks to clickability and dismissal.
     */
    private void initView(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.popup_agree_anim_layout, null);
        setContentView(content);

        pagView = (PAGView) content.findViewById(R.id.pag_view);

        PAGFile pagFile = null;
        if (forceWhite) {
            pagFile = PAGFile.Load(context.getAssets(), "pag/agree_white.pag");
        } else {
            pagFile = PAGFile.Load(context.getAssets(),
                    NightModeConfig.isNightMode ? "pag/agree_night.pag" : "pag/agree_white.pag");
        }
        pagView.setComposition(pagFile);
        // Playback start disables the click view, and playback end re-enables it through
        // dismissAfterAnimation, so the view cannot be tapped again while the animation runs.
        pagView.addListener(new PAGView.PAGViewListener() {
            @Override
            public void onAnimationStart(PAGView pagView) {
                Logger.i("AgreePopupWindow", "onAnimationStart");
                View click = clickRef.get();
                if (click != null) {
                    click.setClickable(false);
                }
            }

            @Override
            public void onAnimationEnd(PAGView pagView) {
                Logger.i("AgreePopupWindow", "onAnimationEnd");
                dismissAfterAnimation();
            }

            @Override
            public void onAnimationCancel(PAGView pagView) {
                Logger.i("AgreePopupWindow", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(PAGView pagView) {

            }
        });
        setOutsideTouchable(false);
    }


    /**
     * Returns null if the activity, its window or its decor view is missing, or if posting throws.
     * If postView is null, the popup is returned but never shown or played.
     */
    private static AgreePopupWindow createAndShow(final Activity activity,
                      View postView, final View anchorView, final AgreeAnimProps props, boolean forceWhite) {
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return null;
        }
        final AgreePopupWindow popup = new AgreePopupWindow(activity, anchorView, postView, props, forceWhite);
        if (postView != null) {
            try {
                // Positioning runs inside the posted task, so the anchor's screen location is read
                // on a later pass of the post view's message queue.
                postView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = computeLocation(anchorView, props);
                        popup.setYOffset(location[1]);
                        // Nothing is shown or played if the activity is finishing by the time the
                        // task runs.
                        if (!activity.isFinishing()) {
                            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
                            // The status-bar allowance applies only above API 21 and only when
                            // useStatusBarOffset is set.
                            int infoHeight = Build.VERSION.SDK_INT > 21 && props.useStatusBarOffset ? CommonConstant.statusBarHeight : 0;
                            // When the popup top falls above the status-bar bottom, the content is
                            // scrolled by the gap; for example, y = 20 with a 60 px status bar
                            // gives scrollY = 40.
                            if (location[1] < infoHeight) {
                                popup.getContentView().setScrollY(-location[1] + infoHeight);
                            }
                            // Play is posted on the PAG view so it starts after showAtLocation has
                            // attached it.
                            popup.getPagView().post(new Runnable() {
                                @Override
                                public void run() {
                                    popup.play();
                                }
                            });
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return popup;
    }

    /**
     * Centered mode is set, so the -4.7 dp and 1.4 dp offsets stored in props are not read by
     * computeLocation; the asset follows night mode.
     */
    public static AgreePopupWindow show(Activity activity, View postView, View anchorView) {
        final int densityWidthCompensation = -YWCommonUtil.dpToPx(4.7f);
        final int densityHeightCompensation = YWCommonUtil.dpToPx(1.4f);
        Context context = ReaderApplication.getApplicationImp();
        Resources resources = context.getResources();
        int width = (int) resources.getDimension(R.dimen.comment_agree_anim_dynamic_width);
        int height = (int) resources.getDimension(R.dimen.comment_agree_anim_dynamic_height);
        AgreeAnimProps props = new AgreeAnimProps(width, height, densityWidthCompensation, densityHeightCompensation);
        props.setCentered(true);
        return createAndShow(activity, postView, anchorView, props, false);
    }

    /**
     * Same as the other overload, except forceWhite decides whether the white asset is used
     * regardless of night mode.
     */
    public static AgreePopupWindow show(Activity activity, View postView, View anchorView, boolean forceWhite) {
        final int densityWidthCompensation = -YWCommonUtil.dpToPx(4.7f);
        final int densityHeightCompensation = YWCommonUtil.dpToPx(1.4f);
        Context context = ReaderApplication.getApplicationImp();
        Resources resources = context.getResources();
        int width = (int) resources.getDimension(R.dimen.comment_agree_anim_dynamic_width);
        int height = (int) resources.getDimension(R.dimen.comment_agree_anim_dynamic_height);
        AgreeAnimProps props = new AgreeAnimProps(width, height, densityWidthCompensation, densityHeightCompensation);
        props.setCentered(true);
        return createAndShow(activity, postView, anchorView, props, forceWhite);
    }

    public void play() {
        pagView.play();
    }

    /**
     * Stops a running animation first. For an Activity context, the window is closed only while
     * that Activity is not finishing; any other context always closes it.
     */
    @Override
    public void dismiss() {
        Logger.i("AgreePopupWindow", "dismiss");
        if (isShowing() && pagView.isPlaying()) {
            pagView.stop();
        }
        if (this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
            if (!activity.isFinishing()) {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }
    }

    /**
     * 结束动画
     */
    public void endAnimation() {
        // Routes through dismissAfterAnimation so the click view is made clickable again before
        // closing.
        if (isShowing()) {
            dismissAfterAnimation();
        }
    }

    /**
     * Used by createAndShow to post play on the view's queue.
     */
    public PAGView getPagView() {
        return pagView;
    }
}
