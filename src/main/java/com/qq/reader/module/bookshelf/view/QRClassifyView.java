/*
 * Bookshelf drag-and-drop grid built on ClassifyView, filling the base class's factory hooks. The
 * main grid and the sub grid both get QRBookshelfGridLayoutManager. The drag image comes from the
 * qr_book_category child when present. The sub dialog is a full-window panel. Two item decorations
 * give edge columns a wide outer and narrow inner gap and middle columns equal gaps, the main one
 * skipping positions its adapter marks special. Pressed feedback follows the span count:
 * multi-column grids toggle a mask view, single-column grids change the row background.
 */
package com.qq.reader.module.bookshelf.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.utils.SpecialScreenUtils;
import com.qq.reader.common.utils.WindowModeUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookshelf.QRBookshelfGridLayoutManager;
import com.qq.reader.view.SubDialog;
import com.qq.reader.view.classifyview.ClassifyView;
import com.qq.reader.view.classifyview.DragDrawable;
import com.xx.reader.R;

/**
 * 支持拖拽的宫格视图
 */
public class QRClassifyView extends ClassifyView {

    private View qrHeaderView;
    public QRClassifyView(Context context) {
        this(context, null);
    }

    public QRClassifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRClassifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

    }

    @Override
    protected int getCompactValue() {
        // The compact value is the main_tab_height dimension converted to whole pixels.
        return getResources().getDimensionPixelSize(R.dimen.main_tab_height);
    }

    @Override
    protected RecyclerView.LayoutManager createMainLayoutManager(Context context) {
        // Main and sub grids use the same layout manager class; only the span count, read from the
        // base class, differs.
        return new QRBookshelfGridLayoutManager(context, getmMainSpanCount());
    }

    @Override
    protected RecyclerView.LayoutManager createSubLayoutManager(Context context) {
        return new QRBookshelfGridLayoutManager(context, getmSubSpanCount());
    }

    @Override
    protected Drawable createDragDrawable(View view) {
        // The drag image is drawn from the qr_book_category child when the item has one, otherwise
        // from the whole item view.
        View childView = view.findViewById(R.id.qr_book_category);
        if (null != childView) {
            Logger.i("QRClassifyView", "childView is not null");
            return new DragDrawable(childView);
        }
        return new DragDrawable(view);
    }

    @Override
    protected ViewGroup createExtraContainer() {
        return null;
    }

    @Override
    protected SubDialog createSubDialog() {
        QRSubDialog subDialog = new QRSubDialog(getContext(), R.style.common_input_dialog);
        // 刘海屏切凹口屏的适配
        SpecialScreenUtils.adaptSpecialScreen(subDialog.getWindow());
        // 沉浸状态栏, 底部虚拟按键栏
        WindowModeUtils.setImmersiveStatusBar(subDialog.getWindow());
        // 清除全屏标志
        subDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The keyboard resizes the window instead of panning it, and starts hidden when the dialog
        // opens.
        subDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams params = subDialog.getWindow().getAttributes();
        // The dialog window is stretched to match its parent in both directions.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager.LayoutParams layoutParams = subDialog.getWindow().getAttributes();
        // As an application panel the window appears on top of the window it is attached to; the
        // added flag makes it draw the system bar backgrounds itself.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        // Both the back key and a tap outside the content dismiss the dialog.
        subDialog.setCancelable(true);
        subDialog.setCanceledOnTouchOutside(true);
        return subDialog;
    }

    @Override
    protected RecyclerView.ItemDecoration getMainItemDecoration() {

        // Only left and right offsets are set, by column, with index % spanCount taken from the
        // raw adapter position. With 3 spans, index 0 gets common_dp_20 left and common_dp_4
        // right, index 2 gets the mirror (4 left, 20 right), and index 1 gets 12 on both sides;
        // with 2 spans every item is either first or last.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    int index = parent.getChildAdapterPosition(view);

                    //过滤到特殊项
                    if (mMainAdapter != null && !mMainAdapter.isSpecialPosition(index) && spanCount > 1) {
                        if (index % spanCount == 0) {
                            //第一个
                            outRect.left = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_20);
                            outRect.right = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_4);
                        } else if ((index + 1) % spanCount == 0) {
                            //最后一个
                            outRect.left = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_4);
                            outRect.right = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_20);
                        } else {
                            outRect.left = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_12);
                            outRect.right = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_12);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected RecyclerView.ItemDecoration getSubItemDecoration() {

        // Same column offsets as the main grid, but no position is treated as special, so every
        // item in a multi-column sub grid is offset by its raw index.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    if (spanCount > 1) {
                        int index = parent.getChildAdapterPosition(view);
                        if (index % spanCount == 0) {
                            //第一个
                            outRect.left = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_20);
                            outRect.right = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_4);
                        } else if ((index + 1) % spanCount == 0) {
                            //最后一个
                            outRect.left = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_4);
                            outRect.right = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_20);
                        } else {
                            outRect.left = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_12);
                            outRect.right = getContext().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_12);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void updatePressedState(RecyclerView parent, View child, boolean isSelected) {
        if (child == null || parent == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // A grid with more than one column shows or hides the item's mask_view; items without
            // one are left unchanged.
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            if (spanCount > 1) {
                //使用mask处理按压样式
                View maskView = child.findViewById(R.id.mask_view);
                if (maskView != null) {
                    maskView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                }
            }else{
                //直接修改背景色 配合qr_sub_content
                Logger.i("QRClassifyView","spanCount:"+spanCount+",pressedState:"+isSelected);
                // A single-column grid uses the row background instead: skin_gray100 while
                // pressed, and resource 0 removes the background on release.
                child.setBackgroundResource(isSelected ? com.xx.pay.R.drawable.skin_gray100 : 0);
            }

        }else{
            // Layout managers other than GridLayoutManager keep the base class's pressed handling.
            super.updatePressedState(parent,child,isSelected);
        }

    }

    @Override
    protected View getSubContent() {
        // Inflated with a null root, so no parent layout params are applied to the root view of
        // the sub content.
        return View.inflate(getContext(), R.layout.qr_sub_content,null);
    }

    public View getQRHeaderView() {
        return qrHeaderView;
    }

}
