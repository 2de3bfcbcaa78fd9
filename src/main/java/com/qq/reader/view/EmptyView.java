/*
 * Shows an empty-state panel: it inflates an icon, title, content text, action button and reload
 * text into this layout and configures them from XML attributes or chained setters. Setters given
 * empty text hide the view. While the panel is not shown, measurement forces its height to zero.
 * With auto-centering on, the first layout pass while shown walks up the ancestors looking for a
 * ListView and stretches the panel to fill the list below its top offset. It then skips that
 * layout pass, and the next draw requests a fresh layout so the new height takes effect.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.basic.R;

public class EmptyView extends HookLinearLayout {
    private Context context;
    private ImageView iconView;
    protected TextView contentView;
    protected TextView contentTitleView;
    private TextView buttonView;
    private TextView reloadView;
    /**
     * onLayout tries to stretch the panel to an enclosing ListView only when this is true; it
     * comes from the XML attribute or setAutoCenterInListView.
     */
    private boolean autoCenterInListView = false;
    //下次布局时，调整高度
    private boolean pendingAdjust = true;
    private boolean nightMode = true;
    private int pendingCount = 0;
    //最大查找深度，最顶部View为DecorView
    private int maxParentDepth = 4;
    /**
     * Set right after a new height is applied; onLayout then skips its pass, and onDraw clears the
     * flag and requests a layout instead of drawing.
     */
    private boolean heightAdjusted = false;
    //是否强制调整。默认仅在显示时才调整
    private boolean forceAdjust = false;

    /**
     * Subclasses may override this to inflate another layout, but it must still contain every id
     * looked up in initView, or those fields end up null.
     */
    protected int getLayoutResource() {
        return R.layout.empty_page_container;
    }

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are inflated before attributes are applied because the setters in applyAttributes
     * touch them. setWillNotDraw(false) lets onDraw run, which the deferred relayout depends on.
     * Setting even a null click listener marks the view clickable, so taps are consumed here.
     */
    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setWillNotDraw(false);
        initView();
        applyAttributes(attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(null);
    }

    private void initView() {
        // View.inflate with a non-null parent attaches the layout and returns that parent, so
        // rootView refers to this view itself.
        rootView = inflate(context, getLayoutResource(), this);
        contentView = (TextView) findViewById(R.id.empty_page_content);
        contentTitleView = (TextView) findViewById(R.id.empty_page_content_title);
        buttonView = (TextView) findViewById(R.id.empty_page_button);
        reloadView = (TextView) findViewById(R.id.empty_page_reload);
        iconView = (ImageView) findViewById(R.id.empty_page_icon);
        // The icon is dimmed to 80% opacity only when the global night flag is on; nightMode still
        // holds its default true here, because applyAttributes runs later.
        if (NightModeConfig.isNightMode && isNightMode()) {
            iconView.setAlpha(0.8f);
        }
    }

    /**
     * With null attrs every lookup yields its default, so content, title and button end up hidden
     * and the icon gone. The TypedArray is recycled in finally even if a setter throws.
     */
    private void applyAttributes(AttributeSet attrs) {
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.EmptyPage, 0, 0);
        try {
            int type = typeArray.getInt(R.styleable.EmptyPage_type, -1);
            String content = typeArray.getString(R.styleable.EmptyPage_contentText);
            String contentTitle = typeArray.getString(R.styleable.EmptyPage_contentTitle);
            String reload = typeArray.getString(R.styleable.EmptyPage_reloadText);
            String button = typeArray.getString(R.styleable.EmptyPage_buttonText);
            Drawable mIcon = typeArray.getDrawable(R.styleable.EmptyPage_mIcon);
            boolean autoCenterInList = typeArray.getBoolean(R.styleable.EmptyPage_autoCenterInListView, false);
            boolean night = typeArray.getBoolean(R.styleable.EmptyPage_autoCenterInListView, true);

            // A value of -1 means the type attribute is absent. The type is applied before the
            // texts, so a text setter can still hide a view the type showed: type 4 with no
            // buttonText ends with the button gone.
            if (type != -1) {
                setViewType(type);
            }
            setContentText(content);
            setContentTitle(contentTitle);
            setReloadText(reload);
            setButtonText(button);
            if (mIcon == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                setIconDrawable(mIcon);
            }

            setAutoCenterInListView(autoCenterInList);
            setNight(night);
        } finally {
            typeArray.recycle();
        }
    }

    private View rootView;

    /**
     * 如果页面居于ListView的话，调整高度以便屏幕居中
     */
    private void adjustHeightInListView() {
        // This runs only from onLayout. Returning here leaves pendingAdjust true, so a later
        // layout while shown tries again.
        if (!forceAdjust && !isShown()){
            return;
        }
        pendingAdjust = false;
        // listTop sums this view's top with each intermediate ancestor's top. For example, top 40
        // inside a header at top 100 inside the list gives 140.
        int listTop = getTop();
        View parentView = (View) getParent();
        boolean inList = parentView instanceof ListView;
        while (!inList && maxParentDepth > 0) {
            //父布局顶部
            listTop += parentView.getTop();
            try {
                parentView = (View) parentView.getParent();
            } catch (Exception e) {
                e.printStackTrace();
            }
            maxParentDepth--;
            inList = parentView instanceof ListView;
        }

        if (inList) {
            int listHeight = parentView.getMeasuredHeight();
            // expectHeight is the list space below this view: a list measured at 1000 with listTop
            // 140 gives 860. If the content already measures taller, nothing changes and
            // heightAdjusted stays false, so the current layout proceeds.
            int expectHeight = listHeight - listTop;
            if (expectHeight < getMeasuredHeight()) {// 超出ListView范围了
                return;
            }

            //预期高度不小于实际高度时才调整，调整之后等待再布局
            getLayoutParams().height = expectHeight;
            rootView.getLayoutParams().height = expectHeight;
            setMinimumHeight(expectHeight);
            // Editing layout params in place does not trigger a relayout; onDraw picks this flag
            // up and calls requestLayout.
            heightAdjusted = true;
        }
    }

    public EmptyView setReloadText(CharSequence text) {
        reloadView.setText(text);
        return this;
    }

    public EmptyView setRetryClickListener(View.OnClickListener listener) {
        reloadView.setOnClickListener(listener);
        return this;
    }

    public TextView getButtonView() {
        return buttonView;
    }

    public TextView getContentTitleView() {
        return contentTitleView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getReloadView() {
        return reloadView;
    }

    /**
     * 未显示时高度测量为0
     */
    protected int getMeasureSpec(int measureSpec) {
        if (!isShown()) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        } else {
            return measureSpec;
        }
    }

    public boolean isNightMode() {
        return nightMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw after a height change paints nothing and requests layout, so the
        // stretched height is measured before painting; clearing the flag first lets the next draw
        // paint normally.
        if (heightAdjusted) {
            heightAdjusted = false;
            requestLayout();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // adjustHeightInListView clears pendingAdjust once it runs while shown, so the ancestor
        // search happens at most once per instance.
        if (autoCenterInListView && pendingAdjust) {
            adjustHeightInListView();
            if (heightAdjusted) {
                // 调整高度后取消本次布局，等待下一次布局
                return;
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightMeasureSpec = getMeasureSpec(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    public EmptyView setAutoCenterInListView(boolean autoCenterInListView) {
        this.autoCenterInListView = autoCenterInListView;
        return this;
    }

    public EmptyView setButtonClickListener(View.OnClickListener listener) {
        buttonView.setOnClickListener(listener);
        return this;
    }

    /**
     * nightMode is read only through isNightMode, which initView consults once during
     * construction.
     */
    public void setNight(boolean night) {
        nightMode = night;
    }

    /**
     * Because rootView is this view, the background is applied to the panel itself.
     */
    public void setRootViewBackground(@DrawableRes int drawable) {
        if (null != rootView) {
            rootView.setBackground(ContextCompat.getDrawable(getContext(), drawable));
        }
    }

    /**
     * Empty or null text hides the button with GONE so it takes no space. setReloadText, by
     * contrast, always sets the text without touching visibility.
     */
    public EmptyView setButtonText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            buttonView.setVisibility(View.GONE);
        } else {
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(text);
        }
        return this;
    }

    /**
     * The resource is routed through setContentText, so an empty string resource also hides the
     * content view.
     */
    public EmptyView setContentTextRes(int textResource) {
        return setContentText(getContext().getResources().getText(textResource));
    }

    public EmptyView setContentText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            contentView.setText(text);
        }
        return this;
    }

    public EmptyView setContentTitle(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            contentTitleView.setVisibility(View.GONE);
        } else {
            contentTitleView.setVisibility(View.VISIBLE);
            contentTitleView.setText(text);
        }
        return this;
    }

    /**
     * Cases 0 to 5 set only the title, button and reload visibilities and leave content and icon
     * as they are. Case 6 also hides the content. Any other value forces content and icon visible
     * and leaves the rest alone. Case 5 recolors the reload text, and no other case resets that
     * color.
     */
    public EmptyView setViewType(int type) {
        switch (type) {
            case 0: //内容
                buttonView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                contentTitleView.setVisibility(View.GONE);
                break;
            case 1: //内容、标题
                contentTitleView.setVisibility(View.VISIBLE);
                buttonView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                break;
            case 2: //重试
                reloadView.setVisibility(View.VISIBLE);
                contentTitleView.setVisibility(View.GONE);
                buttonView.setVisibility(View.GONE);
                break;
            case 3: //内容、按钮
                buttonView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                contentTitleView.setVisibility(View.GONE);
                break;
            case 4: //内容、按钮、标题
                buttonView.setVisibility(View.VISIBLE);
                contentTitleView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                break;
            case 5:
                contentTitleView.setVisibility(View.GONE);
                buttonView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setTextColor(getResources().getColor(R.color.common_color_red500));
                break;
            case 6: //按钮、标题
                buttonView.setVisibility(View.VISIBLE);
                contentTitleView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                break;
            default:
                contentView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }

    /**
     * Setting an icon always makes it visible, undoing the GONE applied when no mIcon attribute
     * was given.
     */
    public EmptyView setIconResource(int resId) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(resId);
        return this;
    }

    public EmptyView setIconDrawable(Drawable drawable) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(drawable);
        return this;
    }
}
