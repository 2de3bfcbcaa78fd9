/*
 * Keeps a category sub-dialog's select-all control and its bottom operation bar in step with the
 * checked state of the category's book nodes. setup must run first: it stores the category,
 * dialog, views, adapters and shared checked-node list, then forces the select-all label to match
 * the nodes. Later selection events recompute the all-checked flag by comparing the category's
 * size with its checked count. The select-all and cancel listeners are swapped on both the label
 * and the dialog checkbox. Visibility and dismiss events attach or detach the bottom bar, and a
 * flag stops it being added twice.
 */
package com.qq.reader.module.bookshelf.observable;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.module.bookshelf.ObseravableArrayList;
import com.qq.reader.module.bookshelf.view.BottomOperateView;
import com.qq.reader.module.bookshelf.view.QRSubDialog;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.classifyview.adapter.BaseMainAdapter;
import com.qq.reader.view.classifyview.adapter.BaseSubAdapter;
import com.xx.reader.R;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.ixlefen.baseutil.YWDeviceUtil;

public class SubObserver extends QRObserver {

    /**
     * Gets one checked-changed notification for each node that a bulk select or deselect actually
     * flips.
     */
    @NonNull
    final QRObservable observable;

    public SubObserver(@NonNull QRObservable observable) {
        this.observable = observable;
    }

    /**
     * Last state shown on the select-all control; refreshSelectAllState compares against it to
     * skip updates that change nothing.
     */
    boolean allChecked; //全选状态

    // 参数信息
    BookShelfBookCategory category;
    private QRSubDialog dialog;
    private BottomOperateView bottomView;
    TextView countView, selectAllView;  // 选择计数控件、全选控件
    BaseMainAdapter mainAdapter;
    BaseSubAdapter subAdapter;

    int gridSpan;
    /**
     * Stops a second add of the bar, and keeps removeBottomView from acting on a bar that was
     * never attached.
     */
    private boolean bottomViewAttached; //标示底部按钮是否添加到页面中
    /**
     * Shared list that the bulk listeners update node by node, so it follows each node's own
     * checked flag.
     */
    ObseravableArrayList<BookShelfNode> checkedNodes;

    // dialog去掉导航栏高度
    private ViewGroup.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams lpBottom = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin is added only when both the device check and this dialog's window
        // measurement report a navigation bar, so the bar sits above it.
        lpBottom.gravity = Gravity.BOTTOM;
        if(YWDeviceUtil.hasNavigationBar(dialog.getContext()) && hasNavigationBar(selectAllView)){
            lpBottom.bottomMargin = CommonConstant.NAVIGATION_BAR_HEIGHT;
        }
        return lpBottom;
    }

    // 全选按钮背景控制
    private void updateSelectAllIcon(boolean checked) {
        if (dialog == null) {
            return;
        }
        // The checkbox is fetched fresh on every call, and a null dialog or checkbox leaves the
        // icon as it was.
        dialogSelectAllView = dialog.getCheckBox();
        if (dialogSelectAllView == null) {
            return;
        }
        if (checked) {
            dialogSelectAllView.setBackground(ContextCompat.getDrawable(dialogSelectAllView.getContext(), R.drawable.xx_bookshelf_ic_checked_new));
        } else {
            dialogSelectAllView.setBackgroundResource(R.drawable.xx_bookshelf_check_edit);
        }
    }

    /**
     * 刷新页面的全选、取消全选按钮：检查所有列表中所有元素是否都已全部选择，如果是，选择取消全选按钮，否则选择全选按钮
     */
    private void refreshSelectAllState(boolean force) {
        // Example: 5 nodes with 5 checked gives true, 5 with 4 gives false; an empty category
        // gives 0 == 0, so it counts as all checked.
        boolean checkAll = category.getSize() == category.getCheckedCount();
        // setup passes force so the label and listener are set even when the cached flag already
        // matches; otherwise work happens only on a change.
        if (force) {
            setSelectAllState(checkAll);
        } else if (allChecked != checkAll) {
            setSelectAllState(checkAll);
        }
    }

    /**
     * 设置全选按钮状态
     *
     * @param checked 传入参数为true时为全选，按钮文案应该是“取消全选”
     */
    private void setSelectAllState(boolean checked) {
        selectAllView.setText(checked ? "取消全选" : "全选");
        allChecked = checked;
        // The listener is swapped together with the label, so a click always does the opposite of
        // the state now shown.
        selectAllView.setOnClickListener(checked ? cancelSelectListener : selectAllListener);

        if (dialog == null) {
            return;
        }
        dialogSelectAllView = dialog.getCheckBox();
        if (dialogSelectAllView != null) {
            dialogSelectAllView.setOnClickListener(checked ? cancelSelectListener : selectAllListener);
        }
    }

    TextView dialogSelectAllView;
    View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only unchecked nodes are flipped, so a node that was already checked is not added to
            // checkedNodes twice or reported again.
            for (int i = 0, count = category.getSize(); i < count; i++) {
                BookShelfNode node = category.get(i);
                if (!node.isChecked()) {
                    node.setChecked(true);
                    checkedNodes.add(node);
                    observable.notifyCheckedChanged(true);
                }
            }
            updateSelectAllIcon(true);
            subAdapter.notifyDataSetChanged();
            // The state is set directly rather than recomputed, so the label reads all-checked
            // right after the click.
            setSelectAllState(true);
            EventTrackAgent.onClick(v);
        }
    };

    public void deselectAll() {
        for (int i = 0, count = category.getSize(); i < count; i++) {
            BookShelfNode node = category.get(i);
            // Mirrors select-all: only checked nodes are cleared, removed from the list and
            // reported.
            if (node.isChecked()) {
                node.setChecked(false);
                checkedNodes.remove(node);
                observable.notifyCheckedChanged(false);
            }
        }
        updateSelectAllIcon(false);
        subAdapter.notifyDataSetChanged();
        setSelectAllState(false);
    }

    View.OnClickListener cancelSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deselectAll();
            EventTrackAgent.onClick(v);
        }
    };

    /**
     * In landscape, a content width that differs from the real screen width counts as a bar; in
     * portrait, a visible frame bottom that differs from the real screen height does. On API 16
     * and below it returns false.
     */
    private boolean hasNavigationBar(View view) {
        boolean hasNavigationBar = false;
        int currentSdkInt = Build.VERSION.SDK_INT;
        if (currentSdkInt > 16) {
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            // getRealSize needs API 17, which the SDK_INT > 16 check guarantees.
            display.getRealSize(point);
            View view2 = dialog.getWindow().getDecorView();
            if (Configuration.ORIENTATION_LANDSCAPE == dialog.getContext().getResources().getConfiguration().orientation) {
                View view3 = view2.findViewById(android.R.id.content);
                if (point.x != view3.getWidth()) {
                    hasNavigationBar = true;
                }
            } else {
                Rect rect = new Rect();
                view2.getWindowVisibleDisplayFrame(rect);
                if (rect.bottom != point.y) {
                    hasNavigationBar = true;
                }
            }

        }
        return hasNavigationBar;
    }

    public void addBottomView() {
        // Nothing happens unless the dialog is showing and the bar is not yet attached; the flag
        // then stays false, so a later visible event can try again.
        if (dialog != null && dialog.isShowing() && bottomView != null && !bottomViewAttached) {
            bottomView.setNightModeJudgement();
            dialog.addContentView(bottomView, createLayoutParams());
            dialog.setExpanded(true);
            bottomViewAttached = true;
        }
    }

    public void removeBottomView() {
        if (bottomView != null && bottomViewAttached) {
            // The bar's current parent is looked up instead of assumed, and the flag is cleared
            // even when there is no parent.
            ViewGroup parent = (ViewGroup) bottomView.getParent();
            if (parent != null) {
                parent.removeView(bottomView);
                dialog.setExpanded(false);
            }
            bottomViewAttached = false;
        }
    }

    public void setup(BookShelfBookCategory category, QRSubDialog dialog, BottomOperateView bottomView, TextView countView, TextView selectAll,
                      BaseMainAdapter mainAdapter, BaseSubAdapter subAdapter, int gridSpan, ObseravableArrayList<BookShelfNode> checkedNodes) {
        this.category = category;
        this.dialog = dialog;
        this.bottomView = bottomView;
        this.countView = countView;
        this.selectAllView = selectAll;
        this.mainAdapter = mainAdapter;
        this.subAdapter = subAdapter;
        this.gridSpan = gridSpan;
        this.checkedNodes = checkedNodes;
        // The expanded height is read in pixels from the common_dp_60 dimension resource.
        dialog.setExpandedHeight(dialog.getContext().getResources().getDimensionPixelSize(com.xx.pay.R.dimen.common_dp_60));
        // Forces the label and listeners to match the category's current checked nodes from the
        // start.
        refreshSelectAllState(true);
        createLayoutParams();
    }

    @Override
    public void onSelectionChanged(boolean checkAll) {
        // The argument is not used; the state is recomputed from the category, so it stays right
        // however the selection changed.
        refreshSelectAllState(false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Hiding removes the bar and makes the select-all text invisible; showing only re-adds the
        // bar.
        if (!visible) {
            removeBottomView();
            if (selectAllView != null) {
                selectAllView.setVisibility(View.INVISIBLE);
            }
        } else {
            addBottomView();
        }
    }

    @Override
    public void onDismiss() {
        // Detaching here clears the flag, so a later show can attach the bar again.
        removeBottomView();
    }
}
