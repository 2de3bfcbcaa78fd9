/*
 * A list that draws a "pinned" header view over its top edge. The header's content, transparency
 * and visibility follow the first visible row. The adapter must implement PinnedHeaderAdapter,
 * which decides the header state and fills the header. The header is measured and laid out
 * alongside the list, repositioned in updatePinnedHeader, and painted last in dispatchDraw. A
 * child shadow view under the header gets its background from the current skin.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.pay.R;
import com.ixlefen.skinengine.SkinnableView;

public class PinnedHeaderListView extends XListView implements SkinnableView {
    /**
     * The same object as the list adapter, kept under its callback type.
     */
    private PinnedHeaderAdapter pinnedAdapter;

    private View headerView;

    private View shadowView;

    /**
     * Set by updatePinnedHeader and read by dispatchDraw; true means the header is painted this
     * frame.
     */
    private boolean headerVisible;

    private int headerWidth;

    private int headerHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }


    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter not implementing PinnedHeaderAdapter fails here with a ClassCastException.
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view must contain a child with id bottom_shadow, because its background is set right
     * away.
     */
    public void setPinnedHeaderView(View view) {
        headerView = view;
        shadowView = headerView.findViewById(com.xx.reader.R.id.bottom_shadow);
        updateShadowBackground();
        if (headerView != null) {
            // Turning off the fading edge keeps the list's fade effect from drawing at the edge
            // where the header sits.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setShadowViewVisibility(int visibility){
        if (shadowView != null){
            shadowView.setVisibility(visibility);
        }
    }
    public void updateShadowBackground(){
        shadowView.setBackground(getResources().getDrawable(R.drawable.skin_gray0));
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // The header is placed at the top at its cached size, then its state is refreshed for
            // the current first visible row.
            headerView.layout(0, 0, headerWidth, headerHeight);
            updatePinnedHeader(this.getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is measured with the list's own specs, and its size is cached for layout
            // and for updatePinnedHeader.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the list's children so the header covers the rows beneath it.
        if (headerVisible)
            drawChild(canvas, headerView, getDrawingTime());

    }

    @Override
    public void applySkin() {
        if (shadowView != null){
            updateShadowBackground();
        }
    }

    public void updatePinnedHeader(int firstVisibleItem) {
        if (headerView != null && pinnedAdapter != null) {
            int headerState = pinnedAdapter.getHeaderState(firstVisibleItem);
            switch (headerState) {
                // If the header is moved off the top, it is snapped back to 0. If it is already at
                // 0, its bottom is extended by the shadow's measured height.
                case 1: // visible
                    pinnedAdapter.configureHeader(headerView, firstVisibleItem, 255); // 不透明
                    int paddingTop = 0;
                    int top = headerView.getTop();
                    if (top != paddingTop) {
                        headerView.layout(0, paddingTop, headerWidth, headerHeight + paddingTop);
                    } else {
                        headerView.layout(0, paddingTop, headerWidth, headerHeight + shadowView.getMeasuredHeight() + paddingTop);
                    }
                    headerVisible = true;
                    break;

                case 2: // pushed up
                    // The first visible child's bottom edge decides how far the header is pushed
                    // up.
                    View header = getChildAt(0);
                    int headerBottom = header.getBottom();
                    int headerViewHeight = headerView.getHeight();
                    // Example: header height 100, shadow height 10, row bottom 40. Since 40 < 90,
                    // y = 40 - 100 + 10 = -50 and alpha = 255 * 50 / 100 = 127, so the header sits
                    // 50px above the top and is half transparent.
                    if (headerBottom < (headerViewHeight - shadowView.getHeight())) {
                        int y = headerBottom - headerViewHeight + shadowView.getHeight();//avoid this view invisible
                        int alpha = 255 * (headerViewHeight + y) / headerViewHeight;
                        pinnedAdapter.configureHeader(headerView, firstVisibleItem, alpha);
                        int top1 = headerView.getTop();
                        if (top1 != y) {
                            headerView.layout(0, y, headerWidth, headerHeight + y);
                        }
                        headerVisible = true;
                    } else {
                        pinnedAdapter.configureHeader(headerView, firstVisibleItem, 255);
                        int topxx = headerView.getTop();
                        if (topxx != 0) {
                            headerView.layout(0, 0, headerWidth, headerHeight);
                        }
                        headerVisible = true;
                    }
                    break;
                case 0: // gone
                    headerVisible = false;
                    break;
                // Any state other than 0, 1 or 2 leaves headerVisible and the layout unchanged.
                default:
                    break;
            }

        }
    }

    /**
     * Callback used by updatePinnedHeader. The alpha passed to configureHeader ranges from 255
     * (opaque) down toward 0 as the header is pushed up.
     */
    public interface PinnedHeaderAdapter {
        /**
         * Computes the desired state of the pinned header for the given
         * position of the first visible list item. Allowed return values are
         * 0 (gone), 1 (visible) or 2 (pushed up).
         */
        int getHeaderState(int position);


        /**
         * Configures the pinned header view to match the first visible list item.
         */
        void configureHeader(View header, int position, int alpha);
    }
}
