/*
 * Stacks a full-size image layer and a full-size mask layer in one frame, with an optional small
 * red badge that can be added on demand. The constructor builds both layers at once, and the badge
 * is built only when it is first shown. Callers load the picture through getImageView().
 */
package com.qq.reader.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

/**
 * 图片 + mask layer 的组合 view
 */

public class ImageMaskView extends HookFrameLayout{

    /**
     * Bottom layer, stretched to fill the frame.
     */
    private ImageView imageView;

    /**
     * Added after imageView, so it draws on top of it.
     */
    private ImageView maskView;

    /**
     * Null until the badge is first shown, then kept and only toggled between visible and gone.
     */
    private ImageView redTipView;

    private Context context;

    public ImageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context,attrs);
    }

    private StateListDrawable createStateDrawable(){
        StateListDrawable drawable = new StateListDrawable();
        return drawable;
    }


    private void initViews(Context context, AttributeSet attrs){
        //image view,展示图片
        imageView = new HookImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //mask view,增加一层遮罩
        maskView = new HookImageView(context);
        maskView.setScaleType(ImageView.ScaleType.FIT_XY);
        maskView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Reads an "imagemask" resource attribute with no namespace; 0 means the layout did not
        // set it.
        int resId = attrs.getAttributeResourceValue(null, "imagemask", 0);
        if (resId != 0) {  //存在 mask
            maskView.setBackground(createStateDrawable());
        }
        // The add order sets the z-order, so the mask covers the image.
        addView(imageView);
        addView(maskView);
    }

    public ImageView getImageView(){
        return imageView;
    }

    /**
     * 设置右上角红色提示
     * @param visible
     */
    public void setRedTipVisibility(boolean visible){
        if (visible){
            // The badge is added only once, as the last child, so it sits above both layers as an
            // 8dp square pinned to the top-right corner.
            if (redTipView == null){
                redTipView = new HookImageView(context);
                redTipView.setImageResource(R.drawable.bookshelf_news_newtip);
                redTipView.setLayoutParams(new FrameLayout.LayoutParams(YWCommonUtil.dpToPx(8f),YWCommonUtil.dpToPx(8f),Gravity.TOP | Gravity.RIGHT));
                addView(redTipView);
            }
            redTipView.setVisibility(View.VISIBLE);
        }else if (redTipView != null){
            redTipView.setVisibility(View.GONE);
        }
    }
}
