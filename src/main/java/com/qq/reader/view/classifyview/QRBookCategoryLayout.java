/*
 * A merge-capable category cell: a relative layout holding a background view, a left part and a
 * grid of sub-views that an adapter supplies. Child views are looked up lazily on the first fill,
 * update or layout. fillItems rebuilds the grid while updateItems recycles existing grid children,
 * and both pad it with placeholder tiles up to the default grid capacity. expand, collapse and
 * resetScale scale the background. animateMerge either shrinks the left part into the grid's
 * second cell or inserts an image at the grid's front with a layout transition. getMergeInfo
 * reports the grid's first cell and the left part in the parent's coordinates.
 */
package com.qq.reader.view.classifyview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.statistics.hook.view.HookView;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.classifyview.simple.ChangeInfo;
import com.qq.reader.view.classifyview.simple.PrimitiveSimpleAdapter;
import com.qq.reader.view.classifyview.simple.widget.CanMergeView;
import com.xx.reader.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QRBookCategoryLayout extends HookRelativeLayout implements CanMergeView {
    @Retention(RetentionPolicy.SOURCE)
    @interface State{}
    /**
     * Holds 0 or 1, which onLayout and collapse read to decide whether the background may be
     * hidden. Other values leave its visibility as it is.
     */
    private int state = 0;

    private TextView bookNameView;

    private QRBookCategoryGridLayout gridLayout;
    private View leftPart;

    private View categoryBg;
    private Drawable shadowDrawable;

    private PrimitiveSimpleAdapter adapter;
    public QRBookCategoryLayout(Context context) {
        this(context, null);
    }

    public QRBookCategoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRBookCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void bindViews() {
        if (categoryBg == null | leftPart == null | bookNameView == null | gridLayout == null) {
            categoryBg = findViewById(R.id.qr_category_bg);
            leftPart = findViewById(R.id.bookshelf_left_part);
            bookNameView = (TextView) findViewById(R.id.bookshelf_bookname);
            gridLayout = findViewById(R.id.qr_book_category_grid_layout);
            // The grid needs a LayoutTransition because animateMerge sets its duration and listens
            // to it.
            gridLayout.setLayoutTransition(new LayoutTransition());
        }
    }

    private void fillEmptySlots() {
        int childCount = gridLayout.getChildCount();
        // An empty grid stays empty, so a layout with no items shows no placeholders.
        if (childCount == 0) {
            return ;
        }
        // Capacity comes from the static defaults, e.g. 2 x 2 = 4, so three items get one
        // placeholder appended. A grid already at or above capacity is left unchanged.
        int capacity = QRBookCategoryGridLayout.defaultRows * QRBookCategoryGridLayout.defaultColumns;
        while (childCount < capacity) {
            View view = new HookView(getContext());
            view.setBackgroundResource(com.xx.pay.R.drawable.shape_round_solid_r2_container0);
            gridLayout.addView(view, childCount);
            ++childCount;
        }

    }

    private void init() {
        shadowDrawable = getContext().getResources().getDrawable(com.xx.pay.R.drawable.common_cover_shadow);
    }


    public void fillItems(int startPos, int size) {
        if (gridLayout == null) {
            bindViews();
        }
        if (gridLayout != null && size > 0) {
            gridLayout.removeAllViews();
            for (int i = 0; i < size; ++i) {
                // No convert view is passed, so the adapter builds each sub-view from scratch.
                // Null results are skipped, and placeholders fill the gap.
                View view = adapter.getSubView(this, null, startPos, i);
                if (view != null) {
                    gridLayout.addView(view);
                }
            }
            fillEmptySlots();
        }
    }

    @Override
    public void onCountChanged(int fromCount, int toCount) {
    }

    @Override
    public void expand() {
        categoryBg.setVisibility(View.VISIBLE);
        categoryBg.setPivotX(categoryBg.getWidth() / 2);
        categoryBg.setPivotY(categoryBg.getHeight() / 2);

        categoryBg.animate().scaleX(1.1f).scaleY(1.06f).setDuration(200).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadowDrawable != null) {
            canvas.save();
            // The shadow drawable is drawn shifted down by this view's height, so it lands just
            // below the content.
            canvas.translate(0, getHeight());
            shadowDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        bindViews();
        switch (state) {
            case 0:
                // Counts this layout's own children, not the grid's: with at most one child the
                // background is hidden.
                categoryBg.setVisibility(getChildCount() <= 1 ? View.GONE : View.VISIBLE);
                break;
            case 1:
                categoryBg.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void updateItems(int startPos, int size) {
        if (gridLayout == null) {
            bindViews();
        }
        if (gridLayout != null && size > 0) {
            int gridLayoutChildCount = gridLayout.getChildCount();
            // Extra children, placeholders included, are trimmed first, so the count is read after
            // the trim. For example, 4 children and size 3 leave 3, and index 2 is offered to the
            // adapter for reuse.
            if (gridLayoutChildCount > size) {
                gridLayout.removeViews(size, gridLayoutChildCount - size);
            }
            int childCount = gridLayout.getChildCount();
            for (int i = 0; i < size; ++i) {
                View child = null;
                if (i < childCount) {
                    child = gridLayout.getChildAt(i);
                }
                View view = adapter.getSubView(this, child, startPos, i);
                // Getting back the same view means the adapter rebound it in place. A different
                // view replaces the old one at the same index or is appended past the end.
                if (view != null && view != child) {
                    if (i < childCount) {
                        gridLayout.removeViewAt(i);
                        gridLayout.addView(view, i);
                    } else {
                        gridLayout.addView(view, i);
                    }
                }
            }
            fillEmptySlots();
        }
    }

    @Override
    public void animateMerge(final int duration) {
        if (leftPart.getVisibility() == View.VISIBLE) {
            // With the pivot at the top-left, the part shrinks to the second cell's size and moves
            // by that cell's offset within the grid.
            final ChangeInfo changeInfo = gridLayout.getSecondItemChangeInfo();
            float scaleX = changeInfo.width / (float)leftPart.getWidth();
            float scaleY = changeInfo.height / (float)leftPart.getHeight();
            leftPart.setPivotX(0);
            leftPart.setPivotY(0);
            leftPart.animate().scaleX(scaleX).scaleY(scaleY).translationX(changeInfo.left).translationY(changeInfo.top).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Whether the animation ends or is cancelled, the part's scale and translation
                    // are restored after a further duration.
                    resetAfterDelay(leftPart, duration);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    resetAfterDelay(leftPart, duration);
                }
            }).start();
        } else {
            final QRImageView qrImageView = new QRImageView(getContext());
            qrImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            gridLayout.getLayoutTransition().setDuration(duration);
            gridLayout.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    // The listener removes itself and the temporary image on the first transition
                    // end, so repeated merges do not pile up listeners.
                    transition.removeTransitionListener(this);
                    gridLayout.removeView(qrImageView);
                }
            });
            // Inserting at index 0 lets the layout transition shift the existing children one cell
            // forward.
            gridLayout.addView(qrImageView, 0);
            fillEmptySlots();
        }

    }

    private void resetAfterDelay(final View view, int delay) {
        // Posted to this view's queue, so the reset runs on the UI thread delay milliseconds
        // later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setTranslationX(0);
                view.setTranslationY(0);
            }
        }, delay);
    }

    @Override
    public void setAdapter(PrimitiveSimpleAdapter adapter) {
        this.adapter = adapter;
    }

    public void setState(int state) {
        // Takes effect at the next layout or collapse, since no layout is requested here.
        this.state = state;
    }

    @Override
    public void collapse() {
        categoryBg.animate().scaleX(1.0F).scaleY(1.0F).setDuration(200).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                // Cleared so the listener does not fire again for later animations on the same
                // animator, such as those from expand or resetScale.
                categoryBg.animate().setListener(null);
                if (state == 0 && getChildCount() <= 1) {
                    categoryBg.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public ChangeInfo getMergeInfo() {
        ChangeInfo changeInfo = gridLayout.getChangeInfo();
        int relativeParentLeft = getLeft();
        int relativeParentTop = getTop();
        // The first cell's offsets start inside the grid. Adding the grid's and this layout's
        // positions moves them into the parent's coordinates, e.g. padding 10, grid left 12 and
        // layout left 40 give 62.
        changeInfo.left += gridLayout.getLeft() + relativeParentLeft;
        changeInfo.top += gridLayout.getTop() + relativeParentTop;
        changeInfo.sourceLeft = relativeParentLeft + leftPart.getLeft();
        changeInfo.sourceTop = relativeParentTop + leftPart.getTop();
        changeInfo.sourceWidth = leftPart.getWidth();
        changeInfo.sourceHeight = leftPart.getHeight();
        return changeInfo;
    }

    @Override
    public void resetScale() {
        categoryBg.animate().scaleX(1.0F).scaleY(1.0F).setDuration(200).start();
    }
}
