/*
 * Builds one bottom-tab item that shows a static icon, an optional PAG animation, a title, a
 * red-dot tip and a hot label. Each constructor calls setup, which lets a subclass fill the shared
 * MainTabInfo through initTabInfo, then inflates the layout and copies that info into the child
 * views in bindData. The PAG view and the default image take turns being visible: an animation
 * listener shows the PAG view while it plays and the default image on end or cancel. resetPag and
 * the flush listener rewind the animation, and onPagFlush keeps unselected tabs on frame 0.
 */
package com.qq.reader.common.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.skinengine.IThemeAble;

import org.libpag.PAGFile;
import org.libpag.PAGView;

public class MainTabPagLayout extends HookConstraintLayout implements IThemeAble {
    /**
     * Created by the field initializer, which runs before the constructor body calls setup, so
     * initTabInfo always receives a non-null object. Subclasses write into it and bindData reads
     * it.
     */
    private final MainTabInfo mainTabInfo = new MainTabInfo();
    protected ImageView defaultView; // 默认的图片，如果pag没有播放则显示这个
    private PAGView pagView; // pag控制播放View
    protected TextView text; // 小标题
    protected View tip; // 红点小标记
    protected TextView hotView;
    protected View backgroundView;

    /**
     * Used together with showPagView so that the image and the PAG view swap visibility. Either
     * view is skipped when it is null.
     */
    private void showDefaultView() {
        if (defaultView != null) {
            defaultView.setVisibility(View.VISIBLE);
        }
        if (pagView != null) {
            pagView.setVisibility(View.GONE);
        }
    }

    private void showPagView() {
        if (defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }
        if (pagView != null) {
            pagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * StateListDrawable picks the first entry whose state set matches, so order matters. A tab
     * that is enabled and selected matches the selected entry before the enabled one. The empty
     * set goes last and catches every other state, for example a disabled, unselected tab.
     */
    private StateListDrawable createStateDrawable(Context context, Drawable normalDrawable,
                                                  Drawable selectedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    public MainTabPagLayout(@NonNull Context context) {
        super(context);
        setup();
    }

    public MainTabPagLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MainTabPagLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        // The tab info must be filled before initView, because initView calls bindData, which
        // reads it. The override runs inside this superclass constructor, so any fields declared
        // in a subclass are not yet initialized when it executes.
        initTabInfo(mainTabInfo);
        initView();
    }

    protected void initTabInfo(MainTabInfo mainTabInfo) {}

    private PAGView.PAGFlushListener mPAGFlushListener;

    /**
     * Runs on each PAG flush. When the tab is not selected, it pins progress to 0 and redraws, so
     * an unselected tab always shows its first frame. A selected tab is left to play.
     */
    private void onPagFlush() {
        if (!getMainTabInfo().isSelected()) {
            MainTabLogger.logInfo("MainTabPagLayout",
                    "onFlush title: " + getMainTabInfo().getTitle() + " getProgress: "
                            + pagView.getProgress());
            pagView.setProgress(0);
            pagView.flush();
            return;
        }
    }

    // 事件回调只需要添加一次
    public void addFlushListener() {
        if (pagView == null) {
            MainTabLogger.logError("MainTabPagLayout", "addPAGFlushListener PAGView is null!");
            return;
        }
        // A non-null listener marks it as already registered, which keeps repeated resetPag calls
        // from adding duplicate listeners.
        if (mPAGFlushListener != null)
            // 已经赋值说明加过了
            return;
        mPAGFlushListener = () -> {
                onPagFlush();
        };
        pagView.addPAGFlushListener(mPAGFlushListener);
        MainTabLogger.logInfo("MainTabPagLayout", "addPAGFlushListener mPAGFlushListener init!");
    }

    public ImageView getDefaultView() {
        return defaultView;
    }

    public TextView getHotView() {
        return hotView;
    }

    public MainTabInfo getMainTabInfo() {
        return mainTabInfo;
    }

    public PAGView getPAGView() {
        return pagView;
    }

    public TextView getText() {
        return text;
    }

    public View getTip() {
        return tip;
    }

    /**
     * 显示/隐藏小红点
     *
     * @param state 0不做处理则不处理，1显示则显示，2隐藏则隐藏，4则tip的显示或隐藏根据隐私策略来决定
     */
    protected void setTipVisibility(int state) {}

    /**
     * 初始化Tab View
     */
    protected void initView() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.main_tab, this, true);
        text = (TextView) findViewById(R.id.main_tab_text);
        tip = findViewById(R.id.main_tab_tap);
        hotView = (TextView) findViewById(R.id.main_tab_hot);
        backgroundView = findViewById(R.id.main_tab_background_view);
        defaultView = (ImageView) findViewById(R.id.default_view);
        // 数据绑定
        bindData();
        MainTabLogger.logInfo("MainTabPagLayout", "pag.so is not inject, setDefaultImageView first!");
    }

    /**
     * 如果广告图加载完成则这里直接取出广告图代替默认图
     */
    @Nullable
    public Drawable getAdvDrawable(int tabIndex) {
        // Each image path is a directory plus the tab index; for index 3, it loads normalImageDir
        // + "3" and selectedImageDir + "3". Both bitmaps are required; otherwise null is returned
        // and setDefaultViewImage falls back to the icon resource.
        if(MainTabAdvBitmapUtil.isTabAdvComplete()) {
            Bitmap ivNormal = YWBitmapUtil.loadBitmap(MainTabAdvBitmapUtil.normalImageDir + tabIndex);
            Bitmap ivSelect = YWBitmapUtil.loadBitmap(MainTabAdvBitmapUtil.selectedImageDir + tabIndex);
            if (ivNormal != null && ivSelect != null) {
                BitmapDrawable bitmapDrawableNol =
                        new BitmapDrawable(this.getResources(), ivNormal);
                BitmapDrawable bitmapDrawableSe =
                        new BitmapDrawable(this.getResources(), ivSelect);
                return createStateDrawable(getContext(), bitmapDrawableNol, bitmapDrawableSe);
            }
        }
        return null;
    }

    public void refreshSkin() {
        // 换肤时隐藏pag，显示默认图
        if (pagView == null) {
            MainTabLogger.logInfo("MainTabPagLayout", "onSkinChange mPAGView == null");
            return;
        }
        if (defaultView == null) {
            MainTabLogger.logInfo("MainTabPagLayout", "onSkinChange mDefaultView == null");
            return;
        }
        if (mainTabInfo == null) {
            MainTabLogger.logInfo("MainTabPagLayout", "onSkinChange mMainTabInfo == null");
            return;
        }
        // On a skin change, any running PAG frame is hidden and the static icon shown instead.
        pagView.setVisibility(GONE);
        defaultView.setVisibility(VISIBLE);
    }

    public void clearBackground() {
        if (pagView == null) {
            return;
        }
        // Acts only when the PAG view sits directly inside a ConstraintLayout and the background
        // view exists.
        if (!(pagView.getParent() instanceof ConstraintLayout)) {
            return;
        }
        if (backgroundView == null) {
            return;
        }
        backgroundView.setBackground(null);
    }

    public void setBackgroundFromPag() {
        if (pagView == null) {
            return;
        }
        if (!(pagView.getParent() instanceof ConstraintLayout)) {
            return;
        }
        if (backgroundView == null) {
            return;
        }
        // Uses a bitmap of the PAG view's current frame as the background; clearBackground removes
        // it again.
        backgroundView.setBackground(
                new BitmapDrawable(this.getResources(), pagView.getBitmap()));
    }

    public void playPagAnim() {
        if (pagView == null) {
            MainTabLogger.logError("MainTabPagLayout", "playPagAnim error. pagView is null");
            return;
        }
        if (pagView.getComposition() == null) {
            MainTabLogger.logError("MainTabPagLayout", "playPagAnim error. PAGView.getFile() is null");
            return;
        }
        if (pagView.isPlaying()) {
            // 正在播放则直接返回
            return;
        }
        // A repeat count of 1 plays the animation once, after which onAnimationEnd switches back
        // to the default image.
        pagView.setRepeatCount(1);
        pagView.play();
    }

    public void setDefaultViewImage() {
        if (defaultView != null && mainTabInfo != null) {
            // An ad drawable takes precedence; when initTabInfo stored null, the icon resource id
            // is used.
            if (mainTabInfo.getDefaultDrawable() != null) {
                defaultView.setImageDrawable(mainTabInfo.getDefaultDrawable());
            } else {
                defaultView.setImageResource(mainTabInfo.getIconResId());
            }
        }
    }

    public void bindData() {
        if (mainTabInfo == null) {
            MainTabLogger.logError("MainTabPagLayout", "setData is null!");
            return;
        }
        if (pagView != null) {
            // 更换Pag动画
            PAGFile pagFile = PAGFile.Load(getContext().getAssets(), mainTabInfo.getPagFilePath());
            pagView.setComposition(pagFile);
            // Keeps the PAG view visible only while it plays: start shows it, and both end and
            // cancel restore the default image.
            pagView.addListener(new PAGView.PAGViewListener() {
                @Override
                public void onAnimationStart(PAGView pagView) {
                    showPagView();
                }

                @Override
                public void onAnimationCancel(PAGView pagView) {
                    showDefaultView();
                }

                // 动画结束后不显示pag，直接显示默认图
                @Override
                public void onAnimationEnd(PAGView pagView) {
                    showDefaultView();
                }

                @Override
                public void onAnimationRepeat(PAGView pagView) {}
            });
        }

        if (defaultView != null) {
            // 更换默认图
            this.setDefaultViewImage();
            // Shown up front so that the tab has an icon before any animation runs.
            defaultView.setVisibility(View.VISIBLE);
        }

        if (text != null) {
            text.setText(mainTabInfo.getTitle());
            text.setTextColor(mainTabInfo.getColorStateList());
        }

        if (tip != null) {
            // A hidden tip uses GONE here, while the subclasses' setTipVisibility(2) uses
            // INVISIBLE, which keeps its layout space.
            tip.setVisibility(mainTabInfo.isShowTip() ? View.VISIBLE : View.GONE);
        }

        if (hotView != null) {
            hotView.setVisibility(mainTabInfo.isShowHotTip() ? View.VISIBLE : View.GONE);
        }
    }

    protected void setTextColor(ColorStateList textColor) {}

    @Override
    public String toString() {
        // Prints an empty title when the text view is null, for example
        // "MainTabPagLayout{mText=}".
        return "MainTabPagLayout" + "{" + "mText=" + (text == null ? "" : text.getText()) + '}';
    }

    // 恢复Pag播放到第一帧
    public void resetPag() {
        if (pagView == null) {
            MainTabLogger.logError("MainTabPagLayout", "resetTabPag error. pagView is null");
            return;
        }
        if (pagView.getComposition() == null) {
            MainTabLogger.logError("MainTabPagLayout", "resetTabPag error. PAGView.getFile() is null");
            return;
        }
        // 重置前就得先加好回调
        addFlushListener();
        if (pagView.isPlaying()) {
            MainTabLogger.logInfo("MainTabPagLayout", "playing need stop");
            // Stopped first so that playback does not move the progress away from frame 0 right
            // after the rewind.
            pagView.stop();
        }
        pagView.setProgress(0);
        // The flush redraws at progress 0 and triggers the flush listener registered above.
        pagView.flush();
    }

    // 恢复状态，把pag的visible设为gone，default的visible设为visible
    public void resetVisibility() {
        if (pagView != null) {
            // Calls setVisibility only when the value actually changes.
            if (pagView.getVisibility() != View.GONE) {
                pagView.setVisibility(View.GONE);
            }
        }
        if (defaultView != null) {
            if (defaultView.getVisibility() != View.VISIBLE) {
                defaultView.setVisibility(View.VISIBLE);
            }
        }
    }
}
