/*
 * Shows a full-screen dialog with one text field for a bookshelf category name. The name is capped
 * at 10 characters and checked against the names already in BookmarkHandle's category map.
 * setInitialName prefills the field, and show focuses it and opens the keyboard shortly after the
 * dialog appears. A SoftInputDetectView reports keyboard changes and a padding view is sized to
 * the keyboard height. A valid submit passes the trimmed name to OnEditListener, hides the
 * keyboard and cancels the dialog half a second later.
 */
package com.qq.reader.module.bookshelf.view;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qq.reader.common.stat.spider.AppStaticDialogStat;
import com.qq.reader.common.utils.WindowModeUtils;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.SoftInputDetectView;
import com.xx.reader.R;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.Map;

/**
 * 书架分组编辑对话框
 */
public class BookShelfCategoryEditDialog extends BaseDialog implements View.OnClickListener {

    private SoftInputDetectView softInputDetectView;
    private EditText editText;
    private ImageButton clearButton;
    private TextView nameLengthText;
    private Button submitButton;
    /**
     * Empty view whose height follows the keyboard. It holds the keyboard height while the
     * keyboard is shown and 0 when it is hidden.
     */
    private View paddingContainer;
    private OnEditListener editListener;
    /**
     * Name written into the field by show. It stays null unless setInitialName received a
     * non-empty value.
     */
    private String initialName;
    /**
     * Last visibility and, together with keyboardHeight, last height from the detect view. They
     * are used to skip repeated identical reports.
     */
    private boolean keyboardVisible;
    private boolean keyboardShown = false;
    private int keyboardHeight;
    private int paddingHeight = 0;
    private Activity activity;

    /**
     * 构造函数
     *
     * @param activity 宿主 Activity
     */
    public BookShelfCategoryEditDialog(Activity activity) {
        this.activity = activity;
        // initDialog must come first because setupWindow and initViews both use this.dialog.
        initDialog(activity, null, R.layout.xx_bookshelf_edit_category_name, 0, true);
        setupWindow();
        if (this.dialog != null && this.dialog.getWindow() != null) {
            WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        initViews();
        setCancelable(true);
        // Outside touches do not close the dialog. A tap that reaches softInputDetectView cancels
        // it through that view's own listener after hiding the keyboard.
        setCanceledOnTouchOutside(false);
        setStatistical(new AppStaticDialogStat("name_edit"));
    }

    private void applyPaddingHeight() {
        paddingContainer.getLayoutParams().height = paddingHeight;
        paddingContainer.requestLayout();
    }

    private void showKeyboard() {
        YWCommonUtil.showSoftInput(editText, activity);
    }

    private void setupWindow() {
        Window window = this.dialog.getWindow();
        WindowModeUtils.setImmersiveStatusBar(window);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ADJUST_RESIZE lets the window resize around the keyboard. STATE_HIDDEN keeps the
        // keyboard closed until show requests it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void hidePadding() {
        paddingContainer.getLayoutParams().height = 0;
        paddingContainer.requestLayout();
    }

    private void initViews() {
        softInputDetectView = (SoftInputDetectView) this.findViewById(R.id.rl_book_category);
        editText = (EditText) this.findViewById(R.id.edit_rename_category);
        clearButton = (ImageButton) this.findViewById(R.id.clearTextBtn);
        nameLengthText = (TextView) this.findViewById(R.id.tv_name_length);
        submitButton = (Button) this.findViewById(R.id.btn_submit);
        paddingContainer = this.dialog.findViewById(R.id.padding_container);

        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        softInputDetectView.setOnImStateChangedListener(new SoftInputDetectView.OnImStateChangedListener() {
            @Override
            public void onImStateChanged(boolean visible, int height) {
                // Only a change in visibility or height causes the padding view to be laid out
                // again.
                if (BookShelfCategoryEditDialog.this.keyboardVisible != visible
                        || BookShelfCategoryEditDialog.this.keyboardHeight != height) {
                    BookShelfCategoryEditDialog.this.keyboardHeight = height;
                    BookShelfCategoryEditDialog.this.keyboardVisible = visible;
                    if (visible) {
                        BookShelfCategoryEditDialog.this.onKeyboardShown(height);
                        return;
                    }
                    BookShelfCategoryEditDialog.this.onKeyboardHidden();
                }
            }
        });

        softInputDetectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookShelfCategoryEditDialog.this.hideKeyboard();
                BookShelfCategoryEditDialog.this.cancel();
                EventTrackAgent.onClick(v);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要处理
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 不需要处理
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted on the trimmed text, so a field holding only spaces disables
                // submit and hides the clear button.
                int length = BookShelfCategoryEditDialog.this.editText.getText().toString().trim().length();
                BookShelfCategoryEditDialog.this.nameLengthText.setText(String.format("%d/10", length));

                if (length > 0) {
                    BookShelfCategoryEditDialog.this.submitButton.setEnabled(true);
                    BookShelfCategoryEditDialog.this.clearButton.setVisibility(View.VISIBLE);
                    // Text over 10 characters is cut to its first 10. setText runs this watcher
                    // again, and that nested pass updates the counter to the new length and keeps
                    // the clear button visible.
                    if (length > 10) {
                        ReaderToast.makeTextWithMessage(BookShelfCategoryEditDialog.this.getContext(), "分组名最多10个字", 0).show();
                        BookShelfCategoryEditDialog.this.editText.setText(s.subSequence(0, 10));
                        BookShelfCategoryEditDialog.this.editText.setSelection(BookShelfCategoryEditDialog.this.editText.getText().length());
                    }
                } else {
                    BookShelfCategoryEditDialog.this.submitButton.setEnabled(false);
                    BookShelfCategoryEditDialog.this.clearButton.setVisibility(View.GONE);
                }
            }
        });

        // Submit taps are tagged with a fixed set of statistics fields collected through
        // IComponentData.
        StatisticsBinder.bindStatistical(submitButton, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "button");
                dataSet.put("did", "submit");
                dataSet.put("x2", "3");
            }
        });
    }

    private void onKeyboardHidden() {
        keyboardShown = false;
        hidePadding();
    }

    private void onKeyboardShown(int height) {
        paddingHeight = height;
        keyboardShown = true;
        applyPaddingHeight();
    }

    /**
     * 设置编辑监听器
     *
     * @param listener 监听器
     */
    public void setEditListener(OnEditListener listener) {
        editListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            String inputName = editText.getText().toString().trim();
            if (TextUtils.isEmpty(inputName)) {
                ReaderToast.makeTextWithMessage(getContext(), "分组名不能为空", 0).show();
            } else {
                Map<String, BookShelfBookCategory> existingCategories = BookmarkHandle.getInstance().getCategoryMap();
                // A null map counts as having no existing names, so any non-empty trimmed name
                // passes.
                if (existingCategories == null || !existingCategories.containsKey(inputName)) {
                    // The listener gets the trimmed name before the keyboard is hidden and before
                    // the delayed cancel, so it runs while the dialog is still showing.
                    if (editListener != null && editText != null) {
                        editListener.onNameSubmitted(editText.getText().toString().trim());
                    }
                    hideKeyboard();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BookShelfCategoryEditDialog.this.cancel();
                        }
                    }, 500L);
                } else {
                    ReaderToast.makeTextWithMessage(getContext(), "分组名不能重复", 0).show();
                }
            }
        } else if (id == R.id.clearTextBtn) {
            editText.setText("");
        } else if (id == R.id.iv_close) {
            dismiss();
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    public void show() {
        // Setting the prefilled name triggers the text watcher, so the counter, submit state and
        // clear button match that name as soon as the dialog opens. The cursor then moves to the
        // end of the name.
        super.show();
        editText.requestFocus();
        if (!TextUtils.isEmpty(initialName)) {
            editText.setText(initialName);
            editText.setSelection(editText.getText().length());
        }
        // showKeyboard runs 100 ms after this call returns, after the focus request above has been
        // made.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookShelfCategoryEditDialog.this.showKeyboard();
            }
        }, 100L);
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        YWCommonUtil.hideSoftInput(editText.getWindowToken(), activity);
    }

    /**
     * 设置初始名称
     *
     * @param name 名称
     */
    public void setInitialName(String name) {
        // Null or empty names are ignored and any earlier initial name is kept. Only show reads
        // initialName, so this must be called before show to take effect.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        initialName = name;
    }

    /**
     * 编辑监听器接口
     */
    public interface OnEditListener {
        /**
         * 名称提交
         *
         * @param name 新名称
         */
        void onNameSubmitted(String name);
    }
}
