/*
 * One marker on the tier line: a level label with a dot, between a left and a right connector
 * line. The constructor inflates the layout, sizes both connectors, sets the label text and routes
 * taps on the label area to the IClickTextView listener. setViewStatus then colors the lines,
 * label and dot by comparing the marker's level with the user's level, and it records the result
 * that isArrived reports. setBeginViewStatus hides a marker's label area and left line, and
 * setEndViewStatus hides its right line.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.module.usercenter.model.IndicatorTitle;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class PrivilegeLineView extends HookLinearLayout {
    private boolean arrived;
    private Context context;
    /**
     * Must be set through setIClickListener before the label area is tapped, because the tap
     * handler calls it without a null check.
     */
    IClickTextView clickListener = null;
    private View leftLine;
    private TextView levelView;
    private ImageView dotView;
    private View rightLine;
    private View titleLayout;

    public interface IClickTextView {
        void onTextClicked();
    }

    public PrivilegeLineView(Context context) {
        super(context);
        init(context, null, 0);
    }

    /** A title of the tier line, its lines as wide as width (0: 70dp). */
    public PrivilegeLineView(Context context, IndicatorTitle title, int width) {
        super(context);
        init(context, title, width);
    }

    /** Whether the user has reached this title's tier (set by setViewStatus). */
    public boolean isArrived() {
        return arrived;
    }

    /**
     * The child views are looked up first because setLineWidth and setTitle both use them. A null
     * title keeps the layout's default label text.
     */
    private void init(Context context, IndicatorTitle title, int width) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.user_grade_vp_title_item, this);
        this.leftLine = findViewById(R.id.left_line);
        this.rightLine = findViewById(R.id.right_line);
        this.levelView = (TextView) findViewById(R.id.title_vp_level);
        this.titleLayout = findViewById(R.id.title_ll);
        this.dotView = (ImageView) findViewById(R.id.title_vp_dot);
        setLineWidth(width);
        setTitle(title);
        // The listener sits on the whole title area, not only on the level text, so a tap anywhere
        // on the label counts.
        this.titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivilegeLineView.this.clickListener.onTextClicked();
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Gives both connectors the same width in pixels, and 0 falls back to 70dp converted to
     * pixels. The casts expect LinearLayout params. Any exception is swallowed, so construction
     * still completes with whatever widths were set before it.
     */
    private void setLineWidth(int width) {
        try {
            if (width == 0) {
                width = YWCommonUtil.dpToPx(70.0f);
            }
            LayoutParams leftlp = (LayoutParams) this.leftLine.getLayoutParams();
            leftlp.width = width;
            this.leftLine.setLayoutParams(leftlp);
            LayoutParams rightlp = (LayoutParams) this.rightLine.getLayoutParams();
            rightlp.width = width;
            this.rightLine.setLayoutParams(rightlp);
            requestLayout();
        } catch (Exception e) {
        }
    }

    /**
     * A null title or empty text leaves the label as the layout defined it.
     */
    private void setTitle(IndicatorTitle titleData) {
        if (titleData != null && !TextUtils.isEmpty(titleData.title)) {
            this.levelView.setText(titleData.title);
        }
    }

    public View getmTitleBgView() {
        if (this.titleLayout != null) {
            return this.titleLayout;
        }
        return null;
    }

    public View getmTitleView() {
        return this.levelView;
    }

    public void setBeginViewStatus() {
        // The views are hidden but keep their space, so the first marker
        // lines up with the others.
        this.titleLayout.setVisibility(View.INVISIBLE);
        this.leftLine.setVisibility(View.INVISIBLE);
    }

    public void setEndViewStatus() {
        this.rightLine.setVisibility(View.INVISIBLE);
    }

    public void setIClickListener(IClickTextView clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * arrived is true when curLevel is at most titleLevel. With titleLevel 3: curLevel 3 gives a
     * blue left line and a gray right line; curLevel 1 gives both lines blue; curLevel 5 gives
     * both gray, the unarrive label background and the unselected dot. The reached branch returns
     * early so the gray styling below is applied only to unreached markers.
     */
    public void setViewStatus(int titleLevel, int curLevel) {
        boolean z;
        if (curLevel > titleLevel) {
            z = false;
        } else {
            z = true;
        }
        this.arrived = z;
        if (this.arrived) {
            this.leftLine.setBackgroundColor(this.context.getResources().getColor(com.xx.pay.R.color.common_color_blue500));
            if (titleLevel == curLevel) {
                this.rightLine.setBackgroundColor(this.context.getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            } else {
                this.rightLine.setBackgroundColor(this.context.getResources().getColor(com.xx.pay.R.color.common_color_blue500));
            }
            this.levelView.setBackgroundResource(R.drawable.round_privlege_title_arrive_bg);
            this.dotView.setImageResource(R.drawable.privilege_round_sel_bg);
            return;
        }
        this.leftLine.setBackgroundColor(this.context.getResources().getColor(com.xx.pay.R.color.common_color_gray400));
        this.rightLine.setBackgroundColor(this.context.getResources().getColor(com.xx.pay.R.color.common_color_gray400));
        this.levelView.setBackgroundResource(R.drawable.round_privlege_title_unarrive_bg);
        this.dotView.setImageResource(R.drawable.privilege_round_unsel_bg);
    }

    /**
     * Built from XML, so there is no title and the line width takes the 0 default.
     */
    public PrivilegeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, 0);
    }
}
