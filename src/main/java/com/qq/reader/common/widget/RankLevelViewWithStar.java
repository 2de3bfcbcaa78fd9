/*
 * Shows a rank as a bottom badge plus a row of up to five stars, all scaled from this view's width
 * against a 56 dp design. setLevel splits a level into a badge level and a star count and posts
 * the update, so sizes come from the view's width later on the UI thread; the first layout also
 * sizes the badge at level 1. Badge and background pick their artwork by drawable level, while the
 * star image shows its count by width alone.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class RankLevelViewWithStar extends HookLinearLayout {
    private boolean initialized = false;
    private ImageView backgroundView, bottomView, starView;
    private int leftMargin;
    /**
     * Design sizes in dp for a 56 dp wide view; each star is 5.5 dp wide and 6 dp tall.
     */
    private float baseWidth = 56, baseMargin = 27,
            starWidth = 5 + 1 / 2f, starHeight = 6;

    private void updateBottomLevel(int level) {
        if (null != bottomView) {
            //根据父容器的宽度调整等级图尺寸大小
            float rate = getWidth() * 1.0f / YWCommonUtil.dpToPx(baseWidth);
            leftMargin = (int) (YWCommonUtil.dpToPx(baseMargin) * rate);
            // The cast means the inflated badge and star views must sit inside a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            int width = (int) (YWCommonUtil.dpToPx(starWidth) * rate * 5), height = (int) (YWCommonUtil.dpToPx(starHeight) * rate);
            params.width = width;
            params.height = height;
            bottomView.setLayoutParams(params);
            bottomView.setImageLevel(level);
        }
    }

    private void updateStarLevel(int level) {
        if (null != starView) {
            //根据父容器的宽度调整等级图尺寸大小
            float rate = getWidth() * 1.0f / YWCommonUtil.dpToPx(baseWidth);
            leftMargin = (int) (YWCommonUtil.dpToPx(baseMargin) * rate);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) starView.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            // Width grows with the star count, so three stars at rate 1 are 16.5 dp wide.
            int width = (int) (YWCommonUtil.dpToPx(starWidth) * rate * level), height = (int) (YWCommonUtil.dpToPx(starHeight) * rate);
            params.width = width;
            params.height = height;
            starView.setLayoutParams(params);
        }
    }

    private void initViews() {
        View contentView = View.inflate(getContext(), R.layout.rank_level_layout_with_star, this);
        if (null != contentView) {
            backgroundView = contentView.findViewById(R.id.layout_background);
            bottomView = contentView.findViewById(R.id.layout_bottom);
            starView = contentView.findViewById(R.id.layout_star);
        }
    }

    public RankLevelViewWithStar(Context context) {
        super(context);
        initViews();
    }

    public RankLevelViewWithStar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RankLevelViewWithStar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // On the first layout, once the width is known, the badge is sized at level 1 before any
        // setLevel call.
        if (!initialized) {
            updateBottomLevel(1);
            initialized = true;
        }
    }

    public void setLevel(int level) {
        // Every five levels form one badge tier with 1 to 5 stars: level 7 is badge 2 with 2
        // stars, level 10 is badge 2 with 5 stars, and level 0 is badge 0 with 5 stars.
        int starLevel = level % 5, bottomLevel = 0;
        switch (starLevel) {
            case 0:
                starLevel = 5;
                bottomLevel = level / 5;
                break;
            default:
                bottomLevel = level / 5 + 1;
                break;
        }
        setLevel(bottomLevel, starLevel);
    }

    public void setLevel(final int bottomLevel, final int starLevel) {
        // Posted so the sizing runs later on the UI thread rather than inside the caller, where
        // getWidth() may still be 0.
        post(new Runnable() {
            @Override
            public void run() {
                if (null != backgroundView)
                    backgroundView.setImageLevel(bottomLevel);
                updateBottomLevel(bottomLevel);
                updateStarLevel(starLevel);
            }
        });
    }
}
