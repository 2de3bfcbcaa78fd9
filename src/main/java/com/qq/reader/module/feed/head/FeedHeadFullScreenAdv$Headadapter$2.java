/*
 * Page-change listener that slides an image in from the right once its own page comes to rest. It
 * compares the pager position, taken modulo the adapter count, with its position field. When that
 * page sits at zero offset and the image is not yet shown, it builds a 300 ms decelerating
 * animator on the view's x once and posts its start. The shown flag keeps repeated scroll
 * callbacks from restarting the slide. The flag is cleared when another page scrolls or is
 * selected, and selecting another page also hides the image.
 */
package com.qq.reader.module.feed.head;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixlefen.baseutil.YWCommonUtil;

class FeedHeadFullScreenAdv$Headadapter$2 implements ViewPager.OnPageChangeListener {
    ObjectAnimator animator;

    boolean shown;
    int position;
    FeedHeadFullScreenAdv.Headadapter adapter;
    ImageView imageView;
    int startX;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Modulo maps the pager's virtual index onto a real page, so the adapter count must not be
        // zero here.
        if(position%adapter.getCount() != this.position) {
            this.shown = false;
        }
        else if(positionOffset == 0.0f) {
            // onPageScrolled keeps firing at zero offset while the page rests, so once shown the
            // slide is not replayed.
            if(this.shown) {
                return;
            }
            float rightMargin = ((float)((RelativeLayout.LayoutParams)this.imageView.getLayoutParams()).rightMargin);
            // For example, startX 1000, YWCommonUtil.dpToPx(128f) returning 384 and a right margin of
            // 30 give endX 586.
            float endX = ((float)this.startX) - YWCommonUtil.dpToPx(128f) - rightMargin;
            // Built only once, so endX is fixed at first build and later changes to startX or the
            // margin do not move the target.
            if(this.animator == null) {
                this.animator = ObjectAnimator.ofFloat(this.imageView, "x", new float[]{((float)this.startX), endX});
                this.animator.setInterpolator(new DecelerateInterpolator());
                this.animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator arg3) {
                        // Cancel and end both pin the view at endX, so an interrupted run still
                        // leaves the image in its final place.
                        ViewCompat.setX(FeedHeadFullScreenAdv$Headadapter$2.this.imageView, endX);
                    }

                    @Override
                    public void onAnimationEnd(Animator arg3) {
                        ViewCompat.setX(FeedHeadFullScreenAdv$Headadapter$2.this.imageView, endX);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg1) {
                    }

                    @Override
                    public void onAnimationStart(Animator arg2) {
                        // The view becomes visible only when the slide begins, having been hidden
                        // by onPageSelected.
                        FeedHeadFullScreenAdv$Headadapter$2.this.imageView.setVisibility(View.VISIBLE);
                    }
                });
                this.animator.setDuration(300);
            }

            // Cancelling first stops a run still in progress before the flag is set and a fresh
            // start is posted.
            this.animator.cancel();
            this.shown = true;
            // The start is posted to the view's queue, so it runs after the current scroll
            // callback returns.
            this.imageView.post(new Runnable() {
                @Override
                public void run() {
                    FeedHeadFullScreenAdv$Headadapter$2.this.animator.start();
                }
            });
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Leaving the page hides the image and clears the flag, so the slide plays again on
        // return.
        if(position%adapter.getCount() != this.position) {
            this.imageView.setVisibility(View.INVISIBLE);
            this.shown = false;
        }

    }
}
