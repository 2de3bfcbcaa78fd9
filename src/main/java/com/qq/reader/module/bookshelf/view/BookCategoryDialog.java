/*
 * Shows a full-screen dialog listing bookshelf categories, so the user can put a book or a set of
 * moved categories into a group, send them back to the shelf, or create a newly named group.
 * bindCategories fills one list with optional placeholder rows followed by the real categories and
 * gives it to an inner RecyclerView adapter, whose view types decide what each row does. Row taps
 * and the submit button report through OnBookCategoryOperateListener and then close the dialog. A
 * SoftInputDetectView reports keyboard changes, and a padding view is resized to the keyboard
 * height. The click handlers read the listener, currentCategory and movedCategories when a tap
 * happens, so these must be set before the user taps.
 */
package com.qq.reader.module.bookshelf.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.utils.WindowModeUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.CloudActionManager;
import com.qq.reader.module.bookstore.charge.view.MaxHeightRecyclerView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.SoftInputDetectView;
import com.xx.reader.R;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 书籍分组对话框
 * 用于选择书籍所在的分组、创建新分组或移回书架
 */
public class BookCategoryDialog extends BaseDialog implements View.OnClickListener {

    // UI 组件
    private RelativeLayout titleLayout;
    private ImageView closeButton;
    private RelativeLayout categoryDialogLayout;
    private SoftInputDetectView softInputDetectView;
    private MaxHeightRecyclerView categoryList;
    private Button submitButton;
    private ImageButton clearTextButton;
    private RelativeLayout newCategoryLayout;
    private EditText renameEditText;
    private TextView nameLengthText;
    private View horizontalLine;
    /**
     * Empty view whose height follows the keyboard. It takes the reported keyboard height while
     * the keyboard is shown and goes back to 0 when it hides.
     */
    private View paddingContainer;

    // 数据
    private List<BookShelfBookCategory> categories = new ArrayList<>();
    /**
     * Filled by setMovedCategories. The return-to-shelf row passes this list to the listener only
     * when currentCategory is null and the list is not empty.
     */
    private List<BookShelfBookCategory> movedCategories = new ArrayList<>();
    private Activity activity;
    /**
     * Category the book is in now. Rows whose id equals its id show a current-group tip instead of
     * a book count, and the return-to-shelf row sends it ahead of movedCategories.
     */
    private BookShelfBookCategory currentCategory;
    private OnBookCategoryOperateListener operateListener;

    // 状态
    private boolean showReturnToShelf;
    private boolean showNewCategory;
    private boolean paddingShown = false;
    private int paddingHeight = 0;
    private boolean editFocused;
    /**
     * Last keyboard height and visibility reported by SoftInputDetectView. They are kept so that
     * repeated reports with the same values are ignored.
     */
    private int keyboardHeight;
    private boolean keyboardVisible;

    /**
     * 构造函数
     *
     * @param activity           宿主 Activity
     * @param showNewCategory    是否显示新建分组选项
     * @param showReturnToShelf  是否显示移回书架选项
     */
    public BookCategoryDialog(Activity activity, boolean showNewCategory, boolean showReturnToShelf) {
        this.activity = activity;
        this.showNewCategory = showNewCategory;
        this.showReturnToShelf = showReturnToShelf;
        // initDialog creates this.dialog from the layout, so it has to run before setupWindow and
        // initViews, which both read the dialog or its views.
        initDialog(activity, null, R.layout.dialog_book_category, 0, true);
        setupWindow();
        if (this.dialog != null && this.dialog.getWindow() != null) {
            WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        initViews();
        setCancelable(true);
        // Back presses cancel the dialog, but outside touches do not. A tap that reaches
        // softInputDetectView is handled by its own listener in initViews, which hides the
        // keyboard and cancels.
        setCanceledOnTouchOutside(false);
    }

    private void setupWindow() {
        Window window = this.dialog.getWindow();
        WindowModeUtils.setImmersiveStatusBar(window);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ADJUST_RESIZE lets the window resize when the keyboard opens. STATE_HIDDEN keeps the
        // keyboard closed until the new-group row calls showKeyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void hidePadding() {
        paddingContainer.getLayoutParams().height = 0;
        paddingContainer.requestLayout();
    }

    private void initViews() {
        titleLayout = (RelativeLayout) this.findViewById(R.id.rl_title);
        categoryList = (MaxHeightRecyclerView) this.findViewById(R.id.rv_book_category);
        closeButton = (ImageView) this.findViewById(R.id.iv_close);
        softInputDetectView = (SoftInputDetectView) this.findViewById(R.id.rl_book_category);
        categoryDialogLayout = (RelativeLayout) this.findViewById(R.id.rl_book_category_dialog);
        newCategoryLayout = (RelativeLayout) this.findViewById(R.id.rl_new_category);
        renameEditText = (EditText) this.findViewById(R.id.edit_rename_category);
        clearTextButton = (ImageButton) this.findViewById(R.id.clearTextBtn);
        nameLengthText = (TextView) this.findViewById(R.id.tv_name_length);
        submitButton = (Button) this.findViewById(R.id.btn_submit);
        horizontalLine = this.findViewById(R.id.line_horizontal);
        paddingContainer = this.dialog.findViewById(R.id.padding_container);

        // 限制分组列表最大高度
        categoryList.setMaxHeight(YWCommonUtil.dpToPx(375f));

        closeButton.setOnClickListener(this);
        clearTextButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        softInputDetectView.setOnImStateChangedListener(new SoftInputDetectView.OnImStateChangedListener() {
            @Override
            public void onImStateChanged(boolean visible, int height) {
                // Acts only when visibility or height differs from the last report, so identical
                // repeated reports do not re-layout the padding view. A height change while
                // visible, for example 300 to 320 pixels, resizes the padding again.
                if (BookCategoryDialog.this.keyboardVisible != visible
                        || BookCategoryDialog.this.keyboardHeight != height) {
                    BookCategoryDialog.this.keyboardHeight = height;
                    BookCategoryDialog.this.keyboardVisible = visible;
                    if (visible) {
                        BookCategoryDialog.this.onKeyboardShown(height);
                        return;
                    }
                    BookCategoryDialog.this.onKeyboardHidden();
                }
            }
        });

        // A tap on the detect view itself hides the keyboard before cancelling, so the keyboard
        // does not stay open after the dialog is gone.
        softInputDetectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookCategoryDialog.this.hideKeyboard();
                BookCategoryDialog.this.cancel();
                EventTrackAgent.onClick(v);
            }
        });

        renameEditText.addTextChangedListener(new TextWatcher() {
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
                // Length is counted on the trimmed text. A field holding only spaces leaves the
                // counter at 0/10 and the submit button disabled.
                int length = BookCategoryDialog.this.renameEditText.getText().toString().trim().length();
                BookCategoryDialog.this.nameLengthText.setText(String.format("%d/10", length));

                if (length > 0) {
                    BookCategoryDialog.this.submitButton.setEnabled(true);
                    BookCategoryDialog.this.submitButton.setTextColor(
                            ContextCompat.getColor(BookCategoryDialog.this.submitButton.getContext(), com.xx.pay.R.color.on_primary0));
                    // Text over 10 characters is cut to its first 10 and the cursor is moved to
                    // the end. setText runs this watcher again, and that nested pass rewrites the
                    // counter, so for a name without surrounding spaces an 11th character shows
                    // 11/10 only briefly before it becomes 10/10.
                    if (length > 10) {
                        ReaderToast.makeTextWithMessage(BookCategoryDialog.this.getContext(), "分组名最多10个字", 0).show();
                        BookCategoryDialog.this.renameEditText.setText(s.subSequence(0, 10));
                        BookCategoryDialog.this.renameEditText.setSelection(BookCategoryDialog.this.renameEditText.getText().length());
                    }

                    // The counter uses the secondary color only at exactly 10/10. Any shorter name
                    // goes back to surface8.
                    if ("10/10".equals(BookCategoryDialog.this.nameLengthText.getText().toString())) {
                        BookCategoryDialog.this.nameLengthText.setTextColor(
                                ContextCompat.getColor(BookCategoryDialog.this.nameLengthText.getContext(), com.xx.pay.R.color.secondary0));
                        return;
                    }
                    BookCategoryDialog.this.nameLengthText.setTextColor(
                            ContextCompat.getColor(BookCategoryDialog.this.nameLengthText.getContext(), com.xx.pay.R.color.surface8));
                    return;
                }
                // Reached only when the trimmed length is 0. The submit button is then disabled
                // and given the dimmed text color.
                BookCategoryDialog.this.submitButton.setEnabled(false);
                BookCategoryDialog.this.submitButton.setTextColor(
                        ContextCompat.getColor(BookCategoryDialog.this.submitButton.getContext(), com.xx.pay.R.color.on_primary2));
            }
        });

        StatisticsBinder.bindStatistical(closeButton, new AppStaticButtonStat("close"));
    }

    private void onKeyboardHidden() {
        paddingShown = false;
        hidePadding();
    }

    /**
     * Stores the reported height and applies it to the padding view, which pushes the dialog
     * content up by the keyboard height.
     */
    private void onKeyboardShown(int height) {
        paddingHeight = height;
        paddingShown = true;
        applyPaddingHeight();
    }

    private void applyPaddingHeight() {
        paddingContainer.getLayoutParams().height = paddingHeight;
        paddingContainer.requestLayout();
    }

    /**
     * Requests the keyboard for the name field. editFocused records that request and hideKeyboard
     * clears it.
     */
    private void showKeyboard() {
        YWCommonUtil.showSoftInput(renameEditText, activity);
        editFocused = true;
    }

    /**
     * 绑定分组数据
     *
     * @param categories 分组列表
     * @param currentCategory 当前分组
     */
    public void bindCategories(List<BookShelfBookCategory> categories, BookShelfBookCategory currentCategory) {
        // Rebuilds the adapter list from scratch on every call. Placeholders go in first and the
        // given categories are appended after them, so real categories start at index 0, 1 or 2
        // depending on the two flags.
        this.currentCategory = currentCategory;
        this.categories.clear();
        if (showReturnToShelf) {
            // The return placeholder is inserted at 0 before the new-group one. With both flags
            // on, new-group therefore ends at 0 and return at 1, which is the order
            // getItemViewType expects.
            this.categories.add(0, new BookShelfBookCategory());
        }
        if (showNewCategory) {
            this.categories.add(0, new BookShelfBookCategory());
        }
        // Example: with both flags on and three categories the list holds five entries, and
        // positions 2 to 4 are the real categories read through categories.get(position).
        this.categories.addAll(categories);
        categoryList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // A fresh adapter is set on each call, so the whole list redraws from the rebuilt data.
        categoryList.setAdapter(new BookCategoryAdapter());
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        YWCommonUtil.hideSoftInput(renameEditText.getWindowToken(), activity);
        editFocused = false;
    }

    /**
     * 设置分组操作监听器
     *
     * @param listener 监听器
     */
    public void setOperateListener(OnBookCategoryOperateListener listener) {
        operateListener = listener;
    }

    /**
     * 设置移动分组列表
     *
     * @param categories 移动分组列表
     */
    public void setMovedCategories(List<BookShelfBookCategory> categories) {
        // Copies the entries into the dialog's own list, so later adds or removes on the caller's
        // list do not change what the return-to-shelf row sends.
        movedCategories.clear();
        movedCategories.addAll(categories);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            // The name is trimmed before the empty and duplicate checks. A duplicate is an exact
            // key match in the category map from BookmarkHandle.
            String inputName = renameEditText.getText().toString().trim();
            if (TextUtils.isEmpty(inputName)) {
                ReaderToast.makeTextWithMessage(getContext(), "分组名不能为空", 0).show();
            } else {
                Map<String, BookShelfBookCategory> existingCategories = BookmarkHandle.getInstance().getCategoryMap();
                // A null map is treated as having no categories, so any non-empty trimmed name is
                // accepted.
                if (existingCategories == null || !existingCategories.containsKey(inputName)) {
                    hideKeyboard();
                    // The cancel is delayed by 500 ms while the listener below is notified right
                    // away, so onCategoryCreated runs while the dialog is still showing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BookCategoryDialog.this.cancel();
                        }
                    }, 500L);

                    // Only the trimmed name is set on the new category before it is handed to the
                    // listener.
                    BookShelfBookCategory newCategory = new BookShelfBookCategory();
                    newCategory.setCategoryName(renameEditText.getText().toString().trim());
                    Logger.i("BookCategoryDialog", "BookShelfBookCategory created :" + newCategory.getName(), true);
                    if (operateListener != null) {
                        operateListener.onCategoryCreated(newCategory);
                    }
                } else {
                    ReaderToast.makeTextWithMessage(getContext(), "分组名不能重复", 0).show();
                }
            }
        } else if (id == R.id.clearTextBtn) {
            renameEditText.setText("");
        } else if (id == R.id.iv_close) {
            dismiss();
        }
        // Every click that reaches this method is reported to EventTrackAgent, including rejected
        // submits.
        EventTrackAgent.onClick(v);
    }

    /**
     * 分组操作监听器
     */
    public interface OnBookCategoryOperateListener {
        /**
         * 创建新分组
         *
         * @param category 新创建的分组
         */
        void onCategoryCreated(BookShelfBookCategory category);

        /**
         * 移回书架
         *
         * @param category 当前分组
         */
        void onReturnToBookshelf(BookShelfBookCategory category);

        /**
         * 将多个分组移回书架
         *
         * @param movedCategories 移动的分组列表
         */
        void onMovedCategoriesReturned(List<BookShelfBookCategory> movedCategories);

        /**
         * 选择分组
         *
         * @param category 选中的分组
         */
        void onCategorySelected(BookShelfBookCategory category);
    }

    /**
     * 分组列表适配器
     */
    private class BookCategoryAdapter extends RecyclerView.Adapter<BookCategoryViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull BookCategoryViewHolder holder, int position) {
            // Each row is set up by its view type. Every branch sets the icon, text style, color,
            // tip visibility and bottom line, because a recycled holder keeps the settings of the
            // row it showed before.
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_ADD_GROUP) {
                holder.icon.setImageResource(R.drawable.xx_bookshelf_add_group);
                holder.nameText.setText("新建分组");
                holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.nameText.setTextColor(ContextCompat.getColor(activity, com.xx.pay.R.color.primary0));
                holder.tipText.setVisibility(View.GONE);
                StatisticsBinder.bindStatistical(holder.itemView, new AppStaticButtonStat("new_group"));
                holder.bottomLine.setVisibility(View.VISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity == null) {
                            EventTrackAgent.onClick(view);
                        } else {
                            // Switching to name-input mode needs canCreateGroup from
                            // CloudActionManager. When it is false, the tap is only tracked.
                            if (CloudActionManager.getInstance(activity).canCreateGroup()) {
                                // Posted to the edit field's message queue, so the list, close
                                // button and title are hidden and the input layout shown after
                                // this click has been handled. The field then takes focus and the
                                // keyboard is requested.
                                renameEditText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BookCategoryDialog.this.categoryList.setVisibility(View.GONE);
                                        BookCategoryDialog.this.closeButton.setVisibility(View.GONE);
                                        BookCategoryDialog.this.newCategoryLayout.setVisibility(View.VISIBLE);
                                        BookCategoryDialog.this.renameEditText.requestFocus();
                                        BookCategoryDialog.this.titleLayout.setVisibility(View.GONE);
                                        BookCategoryDialog.this.showKeyboard();
                                    }
                                });
                            }
                            EventTrackAgent.onClick(view);
                        }
                    }
                });
            } else if (viewType == VIEW_TYPE_RETURN_BOOKSHELF) {
                holder.nameText.setText("移回到书架");
                holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.nameText.setTextColor(ContextCompat.getColor(activity, com.xx.pay.R.color.surface1));
                holder.icon.setImageResource(R.drawable.xx_bookshelf_back_move);
                holder.tipText.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.VISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.i("BookCategoryDialog", "VIEW_TYPE_RETURN_BOOKSHELF", true);
                        if (operateListener != null) {
                            // currentCategory takes priority. The moved list is used only when no
                            // current category was given and the list has entries; with neither,
                            // the row just closes the dialog.
                            if (currentCategory != null) {
                                operateListener.onReturnToBookshelf(currentCategory);
                            } else if (movedCategories.size() > 0) {
                                operateListener.onMovedCategoriesReturned(movedCategories);
                            }
                        }
                        dismiss();
                        EventTrackAgent.onClick(v);
                    }
                });
                StatisticsBinder.bindStatistical(holder.itemView, new AppStaticButtonStat("back_to_shelf"));
            } else {
                // The placeholders fill the leading indexes of categories, so position indexes the
                // list directly with no offset.
                holder.nameText.setText(categories.get(position).getName());
                holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.icon.setImageResource(R.drawable.xx_bookshelf_edit_group);
                holder.nameText.setTextColor(ContextCompat.getColor(activity, com.xx.pay.R.color.surface3));

                // Ids are compared as long values to mark the category the book is already in.
                if (currentCategory != null && currentCategory.getIdLongValue() == categories.get(position).getIdLongValue()) {
                    holder.tipText.setText("当前所在分组");
                } else {
                    // A null mark list counts as 0 books, which gives the tip 共0本.
                    int bookCount = categories.get(position).getMarkList() == null ? 0 :
                            categories.get(position).getMarkList().size();
                    holder.tipText.setText("共" + bookCount + "本");
                }
                holder.tipText.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (operateListener != null) {
                            // The chosen category goes to the listener before the dialog is
                            // dismissed.
                            operateListener.onCategorySelected(categories.get(position));
                        }
                        dismiss();
                        EventTrackAgent.onClick(v);
                    }
                });
                StatisticsBinder.bindStatistical(holder.nameText, new AppStaticButtonStat("group_name"));
            }
        }

        /**
         * Row kinds returned by getItemViewType. Every kind inflates the same item layout and
         * differs only in how onBindViewHolder fills it.
         */
        private static final int VIEW_TYPE_ADD_GROUP = 1;
        private static final int VIEW_TYPE_GROUP_ITEM = 2;
        private static final int VIEW_TYPE_RETURN_BOOKSHELF = 3;

        @NonNull
        @Override
        public BookCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_book_category, parent, false);
            return new BookCategoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With showNewCategory on, position 0 is the new-group row, and the return row is at 1
            // if showReturnToShelf is on. Without new-group, the return row is at 0. Example: with
            // only showReturnToShelf on, position 0 is RETURN and positions 1 onward are
            // GROUP_ITEM.
            return showNewCategory ? (position == 0 ? VIEW_TYPE_ADD_GROUP :
                    (showReturnToShelf && position == 1 ? VIEW_TYPE_RETURN_BOOKSHELF : VIEW_TYPE_GROUP_ITEM)) :
                    (showReturnToShelf && position == 0 ? VIEW_TYPE_RETURN_BOOKSHELF : VIEW_TYPE_GROUP_ITEM);
        }
    }

    /**
     * 分组项 ViewHolder
     */
    private class BookCategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private View bottomLine;
        private TextView tipText;

        public BookCategoryViewHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            nameText = view.findViewById(R.id.tv_name);
            tipText = view.findViewById(R.id.tv_tip);
            bottomLine = view.findViewById(R.id.xx_view_bottom_line_horizontal);
        }
    }
}
