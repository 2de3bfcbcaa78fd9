/*
 * Bookshelf sub-page dialog with a title bar that toggles between a normal state (edit and close
 * buttons) and an edit state (select-all, multi-select group and done button). initViews looks up
 * every view and wires clicks: the title opens a rename dialog, and the edit and done buttons
 * report the mode through OnSubDialogActionListener without changing the bar themselves. A padding
 * view under the content is resized from soft-keyboard callbacks and from setExpanded, and cancel,
 * dismiss and keyboard hiding put it back to 0 or expandedHeight. The view fields stay null until
 * initViews has run, so the other methods need it first.
 */
package com.qq.reader.module.bookshelf.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.stat.spider.AppStaticDialogStat;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.SoftInputDetectView;
import com.qq.reader.view.SubDialog;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

/**
 * 书架二级页Dialog
 */
public class QRSubDialog extends SubDialog {

    private ViewGroup rootView;

    private LinearLayout dialogContent;

    private TextView editButton;

    private TextView doneButton;

    private FrameLayout subContainer;

    private View paddingContainer;

    private TextView titleView;

    private TextView closeButton;

    private TextView selectAllButton;

    private SoftInputDetectView softInputView;

    /**
     * Last keyboard state and height from the soft-input callback, kept so repeated callbacks with
     * the same values are ignored; show resets both.
     */
    private boolean keyboardShown;

    /**
     * Padding height used while expanded; restorePaddingHeight falls back to it instead of 0.
     */
    private int expandedHeight;

    private boolean expanded;

    private int keyboardHeight;

    /**
     * Keyboard height waiting to be added as padding; it takes effect only if isHeightSuitable
     * accepts it.
     */
    private int pendingHeight = 0;

    /**
     * Set when keyboard padding is requested and cleared when the keyboard hides.
     */
    private boolean addingHeight = false;

    private Context context;

    private TextView checkBox;

    private Group checkSelectGroup;

    /**
     * Mirrors onWindowFocusChanged; the keyboard callback only logs it.
     */
    private boolean hasWindowFocus;

    private OnSubDialogActionListener actionListener;

    private long delayMillis = 7000L;

    public QRSubDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Runs when the keyboard hides and drops any keyboard padding back to the base height.
     */
    private void clearPendingHeight() {
        addingHeight = false;
        restorePaddingHeight();
    }

    /**
     * Runs when the keyboard shows; the padding changes only if the new height still fits on
     * screen.
     */
    private void applyPendingHeight(int pendingHeight) {
        this.pendingHeight = pendingHeight;
        addingHeight = true;
        updatePaddingHeight();

    }

    /**
     * Every button reports the same "group_books" page id, and the "did" value tells the buttons
     * apart.
     */
    private void bindStatistics() {
        StatisticsBinder.bindStatistical(rootView, new AppStaticDialogStat("group_books"));
        StatisticsBinder.bindStatistical(editButton, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "group_books");
                dataSet.put("dt", "button");
                dataSet.put("did", "edit");
                dataSet.put("x2", "3");
            }
        });
        StatisticsBinder.bindStatistical(closeButton, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "group_books");
                dataSet.put("dt", "button");
                dataSet.put("did", "close");
                dataSet.put("x2", "3");
            }
        });
        StatisticsBinder.bindStatistical(doneButton, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "group_books");
                dataSet.put("dt", "button");
                dataSet.put("did", "complete");
                dataSet.put("x2", "3");
            }
        });
        StatisticsBinder.bindStatistical(titleView, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "group_books");
                dataSet.put("dt", "button");
                dataSet.put("did", "name");
                dataSet.put("x2", "3");
            }
        });
        StatisticsBinder.bindStatistical(selectAllButton, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "group_books");
                dataSet.put("dt", "button");
                dataSet.put("did", "select");
                dataSet.put("x2", "3");
                // The label is read when the event is collected, so it reports whatever text the
                // select-all button shows at click time.
                dataSet.put("x5", "{text:"+selectAllButton.getText().toString()+"}");
            }
        });
    }

    /**
     * If the height does not fit, the padding keeps its previous height rather than being clipped.
     */
    private void updatePaddingHeight() {
        if (isHeightSuitable(pendingHeight)) {
            paddingContainer.getLayoutParams().height = pendingHeight;
            paddingContainer.requestLayout();
        }
    }

    private void restorePaddingHeight() {
        // 恢复初始0的高度，如果是展开的状态，恢复为展开高度
        paddingContainer.getLayoutParams().height = expanded ? expandedHeight : 0;
        paddingContainer.requestLayout();
    }

    /**
     * Adds the content's current measured height to the proposed padding and compares it with the
     * usable screen height. Example: content 900 plus keyboard 700 is 1600, below a 2000 screen
     * minus an 80 status bar (1920), so it is suitable; a 1300 keyboard gives 2200 and is
     * rejected.
     */
    private boolean isHeightSuitable(int pendingAddedHeight) {
        boolean suitable = (dialogContent.getHeight() + pendingAddedHeight) < CommonConstant.screenHeight
                - CommonConstant.statusBarHeight;
        Logger.i("QRSubDialog",
                "isPendingAddedHeightSuitable suitable:" + suitable + ",a:" + (dialogContent
                        .getHeight() + pendingAddedHeight));
        return suitable;
    }

    /**
     * Only stores the value; the layout changes on the next setExpanded(true) or
     * restorePaddingHeight.
     */
    public void setExpandedHeight(int expandedHeight) {
        this.expandedHeight = expandedHeight;
    }

    /**
     * The rename dialog opens on the application's top activity, prefilled with the current title;
     * a submitted name updates the title and then notifies the listener.
     */
    public void showEditTitleDialog() { // 修改title弹窗，重命名此分组
        Logger.d("QRSubDialog", "setEditTitleStatusTitleView");
        BookShelfCategoryEditDialog dialog = new BookShelfCategoryEditDialog(
                ReaderApplication.getInstance().getTopAct());
        dialog.setInitialName(titleView.getText().toString());
        dialog.show();
        dialog.setEditListener(new BookShelfCategoryEditDialog.OnEditListener() {
            @Override
            public void onNameSubmitted(String name) {
                titleView.setText(name);

                if (actionListener != null) {
                    actionListener.onTitleChanged(name);
                }
            }
        });
    }


    public void setActionListener(OnSubDialogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnSubDialogActionListener {
        /**
         * 标题修改回调
         */
        void onTitleChanged(String title);

        /**
         * 编辑模式改变
         *
         * @param editMode 是否进入编辑模式
         */
        void onEditModeChanged(boolean editMode);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void showEditStatus() { // 编辑状态下，显示全选按钮以及多选组合控件
        Logger.d("QRSubDialog", "setUpEditStatusTitleView");
        editButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);

        selectAllButton.setVisibility(View.VISIBLE);
        checkSelectGroup.setVisibility(View.VISIBLE);

        doneButton.setVisibility(View.VISIBLE);
    }

    public void showInitialStatus() { // 默认状态下，隐藏全选按钮以及多选组合控件
        Logger.d("QRSubDialog", "setUpInitialStatusTitleView");
        editButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);

        selectAllButton.setVisibility(View.GONE);
        checkSelectGroup.setVisibility(View.GONE);
        // Statistics are bound again each time the normal state is shown; showEditStatus does not
        // bind them.
        bindStatistics();
    }

    @Override
    public void addContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void cancel() {
        // A non-zero height may be keyboard padding; restoring removes it but keeps expandedHeight
        // when expanded, so the next show starts from the base height.
        if (paddingContainer.getLayoutParams().height != 0) {
            restorePaddingHeight();
        }
        super.cancel();
    }

    @Override
    public void dismiss() {
        // Same padding reset as cancel, for the dismiss path.
        if (paddingContainer.getLayoutParams().height != 0) {
            restorePaddingHeight();
        }
        super.dismiss();
    }

    @Override
    public void initViews() {
        // Most views are found under the window's content view; softInputView and paddingContainer
        // are found through the dialog itself.
        rootView = (ViewGroup) getWindow().findViewById(android.R.id.content);
        dialogContent = (LinearLayout) rootView.findViewById(R.id.ll_dialog_content);

        editButton = rootView.findViewById(R.id.text_edit); // 编辑书籍
        selectAllButton = rootView.findViewById(R.id.text_select_all);
        checkBox = rootView.findViewById(R.id.xx_group_check_box);
        titleView = (TextView) rootView.findViewById(R.id.tv_title); // title
        doneButton = (TextView) rootView.findViewById(R.id.text_done); // 编辑-完成
        closeButton = (TextView) rootView.findViewById(R.id.iv_close); // 折叠关闭
        subContainer = (FrameLayout) rootView.findViewById(R.id.sub_container);
        softInputView = findViewById(R.id.softInputView);
        paddingContainer = findViewById(R.id.padding_container);
        checkSelectGroup = rootView.findViewById(R.id.group_check_select); // 组合控件

        softInputView.setOnImStateChangedListener(new SoftInputDetectView.OnImStateChangedListener() {
            @Override
            public void onImStateChanged(boolean shown, int dy) {
                Logger.i("QRSubDialog",
                        "OnImStateChanged hasWindowFocus:" + hasWindowFocus);
                // A callback is acted on only if visibility or height changed, so a height change
                // while the keyboard stays open reapplies the padding.
                if (keyboardShown != shown || keyboardHeight != dy) {
                    keyboardHeight = dy;
                    keyboardShown = shown;
                    if (shown) {
                        applyPendingHeight(dy);
                    } else {
                        clearPendingHeight();
                    }
                }
            }
        });

        // A click that reaches the outer detect view closes the dialog; clicks inside
        // dialogContent are consumed by its own listener below.
        softInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventTrackAgent.onClick(v);
            }
        });
        dialogContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，避免触发外层的关闭
                EventTrackAgent.onClick(v);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditTitleDialog();
                EventTrackAgent.onClick(v);
            }
        });
        // Returning true consumes the long press, so no click event follows it.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showEditTitleDialog();
                return true;
            }
        });
        // Only the listener is notified; the bar is switched by calling showEditStatus or
        // showInitialStatus separately.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 做编辑处理
                if (actionListener != null) {
                    actionListener.onEditModeChanged(true);
                }
                EventTrackAgent.onClick(v);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 编辑完成
                if (actionListener != null) {
                    actionListener.onEditModeChanged(false);
                }
                EventTrackAgent.onClick(v);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while showing, so a click during closing does not dismiss twice.
                if (isShowing()) {
                    dismiss();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasWindowFocus = hasFocus;

    }

    public void onHeightChanged(int windowHeight) {

    }

    /**
     * The background is chosen on every show so it follows the current night-mode setting.
     */
    @Override
    public void show() {
        if (NightModeUtil.isDarkMode()) {
            dialogContent.setBackgroundResource(R.drawable.bg_top_round_rect_white_16dp_night_mode);
        } else {
            dialogContent.setBackgroundResource(R.drawable.bg_top_round_rect_background1);
        }
        super.show();
        // After the reset, an initial callback of hidden with height 0 matches the stored state
        // and is ignored, while any shown callback is applied.
        keyboardShown = false;
        keyboardHeight = 0;
    }

    public TextView getCheckBox() {
        return checkBox;
    }

    public TextView getEditButton() {
        return editButton;
    }

    public TextView getSelectAllButton() {
        return selectAllButton;
    }

    /**
     * Sets the padding directly, replacing any keyboard padding currently applied.
     */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            this.expanded = true;
            paddingContainer.getLayoutParams().height = expandedHeight;
            paddingContainer.requestLayout();
        } else {
            this.expanded = false;
            paddingContainer.getLayoutParams().height = 0;
            paddingContainer.requestLayout();
        }
    }
}
