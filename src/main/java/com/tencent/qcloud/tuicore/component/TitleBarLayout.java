package com.tencent.qcloud.tuicore.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.util.ScreenUtil;

/**
 * Title bar built in code: back arrow and text on the left, bold title in the middle, text on the right.
 */
public class TitleBarLayout extends RelativeLayout implements ITitleBarLayout {
    private LinearLayout leftGroup;
    private ImageView leftIcon;
    private TextView leftTitle;
    private TextView middleTitle;
    private TextView rightTitle;

    public TitleBarLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so init runs exactly once
        // whichever constructor is used.
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int height = ScreenUtil.getPxByDp(48.0F);
        int padding = ScreenUtil.getPxByDp(12.0F);
        // This is only a minimum height; each child also gets the full 48dp height so its content
        // centers vertically.
        setMinimumHeight(height);

        leftGroup = new LinearLayout(context);
        leftGroup.setOrientation(LinearLayout.HORIZONTAL);
        leftGroup.setGravity(Gravity.CENTER_VERTICAL);
        // The 12dp horizontal padding makes the back group's tap area wider than the icon.
        leftGroup.setPadding(padding, 0, padding, 0);
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(android.R.drawable.ic_media_previous);
        // The icon is fixed at 24dp square.
        leftGroup.addView(leftIcon, new LinearLayout.LayoutParams(ScreenUtil.getPxByDp(24.0F), ScreenUtil.getPxByDp(24.0F)));
        leftTitle = new TextView(context);
        leftGroup.addView(leftTitle);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // Start and end rules follow layout direction, so in right-to-left layouts the left group
        // and the right text swap sides.
        leftParams.addRule(ALIGN_PARENT_START);
        addView(leftGroup, leftParams);

        middleTitle = new TextView(context);
        middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        middleTitle.setSingleLine(true);
        middleTitle.setGravity(Gravity.CENTER);
        LayoutParams middleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // Centered relative to the whole bar, not the space left between the side views.
        middleParams.addRule(CENTER_IN_PARENT);
        addView(middleTitle, middleParams);

        rightTitle = new TextView(context);
        rightTitle.setGravity(Gravity.CENTER_VERTICAL);
        rightTitle.setPadding(padding, 0, padding, 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(ALIGN_PARENT_END);
        addView(rightTitle, rightParams);
    }

    @Override
    public void setOnLeftClickListener(View.OnClickListener listener) {
        // One listener covers the whole left group, icon and text together.
        leftGroup.setOnClickListener(listener);
    }

    @Override
    public void setOnRightClickListener(View.OnClickListener listener) {
        rightTitle.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title, Position position) {
        // Any position other than LEFT or RIGHT, i.e. MIDDLE, sets the centered title; a null
        // position makes the switch throw NullPointerException.
        switch (position) {
            case LEFT:
                leftTitle.setText(title);
                break;
            case RIGHT:
                rightTitle.setText(title);
                break;
            default:
                middleTitle.setText(title);
                break;
        }
    }

    @Override
    public TextView getMiddleTitle() {
        return middleTitle;
    }

    public TextView getLeftTitle() {
        return leftTitle;
    }

    public TextView getRightTitle() {
        return rightTitle;
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }
}
