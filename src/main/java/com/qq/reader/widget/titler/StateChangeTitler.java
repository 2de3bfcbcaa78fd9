/*
 * A title bar that inflates common_titler into itself, starting with no bar background and with
 * the bar line hidden. Header views that implement OnGrayBgEnable are gathered in grayBgEnables.
 * setBackgroundDrawable and setBackgroundResource are overridden to only store the drawable; it is
 * drawn only when resetStyle passes it to the superclass and shows the title. The back and right
 * images can be swapped by resource, and onDetachedFromWindow releases the stored drawables.
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.model.TitlerControlModel;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

public class StateChangeTitler extends HookRelativeLayout {
    private View rootView;
    private Drawable backgroundDrawable;
    private Drawable translucentDrawable;
    private View titleBarLine;
    private TextView titleView;
    private TitlerControlModel controlModel;
    private List<OnGrayBgEnable> grayBgEnables;

    public StateChangeTitler(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StateChangeTitler(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        translucentDrawable = ReaderApplication.getApplicationImp().getResources()
                .getDrawable(R.drawable.translucent);
        grayBgEnables = new ArrayList<>();
        // inflate attaches the layout to this view and returns this, so the next line narrows
        // rootView to the inflated bar itself.
        rootView = inflate(getContext(), R.layout.common_titler, this);
        rootView = rootView.findViewById(com.xx.reader.R.id.common_titler);
        titleBarLine = rootView.findViewById(R.id.title_bar_line);
        // Clears the inflated bar's own background.
        rootView.setBackgroundDrawable(null);
        titleBarLine.setVisibility(View.GONE);
        titleView=rootView.findViewById(com.xx.reader.R.id.profile_header_title);
        View leftBack = rootView.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        // The instanceof checks also skip views that are not found, because findViewById then
        // returns null.
        if(leftBack instanceof OnGrayBgEnable){
            grayBgEnables.add((OnGrayBgEnable) leftBack);
        }
        View rightImage = rootView.findViewById(R.id.profile_header_right_image);
        if(rightImage instanceof OnGrayBgEnable){
            grayBgEnables.add((OnGrayBgEnable) rightImage);
        }
        View rightCollect = rootView.findViewById(R.id.profile_header_right_collect);
        if(rightCollect instanceof OnGrayBgEnable){
            grayBgEnables.add((OnGrayBgEnable) rightCollect);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unhooks both drawables and drops them; a later resetStyle then sets no background until
        // a new one is stored.
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
            backgroundDrawable = null;
        }
        if (translucentDrawable != null) {
            translucentDrawable.setCallback(null);
            translucentDrawable = null;
        }
    }

    public void setBackResource(int res) {
        // The left back view must be a GrayBgEnableImageView, or the cast fails.
        GrayBgEnableImageView backImageView = (GrayBgEnableImageView) rootView
                .findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backImageView.setImageResource(res);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Only remembered here; the view's background stays unchanged until resetStyle.
        this.backgroundDrawable = background;
    }

    @Override
    public void setBackgroundResource(int background) {
        // Resolved through the application's resources, not this view's context.
        this.backgroundDrawable = ReaderApplication.getApplicationImp().getResources()
                .getDrawable(background);
    }

    /** Shows the bar in its normal (opaque) style: the background set last, the title shown. */
    public void resetStyle() {
        super.setBackgroundDrawable(backgroundDrawable);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setConTrollerModel(TitlerControlModel controlModel) {
        this.controlModel = controlModel;
    }

    public void setRightResource(int res) {
        // The right image view must be a GrayBgEnableImageButton, since the result is assigned to
        // that type.
        GrayBgEnableImageButton rightImageView = rootView
                .findViewById(R.id.profile_header_right_image);
        rightImageView.setImageResource(res);
    }
}
