/*
 * Shows a bottom sheet of bookshelf groups from which the user moves books into a group, creates a
 * new group, or moves books back to the shelf. The caller builds it with newInstance and supplies
 * groups through fillData, plus an optional edit selection and a listener, before the view is
 * created. onViewCreated reads the flags, and initView then builds one row list whose leading
 * entries are placeholders for the optional action rows. BookCategoryAdapter maps each position to
 * a row type and binds it. On click each row checks the network, notifies the listener and
 * dismisses the sheet.
 */
package com.xx.reader.bookshelf.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.charge.view.MaxHeightRecyclerView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.bookshelf.api.IBookshelfApi;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.impl.R;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.common.ui.widget.AbstractBottomSheet;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.component.router.YWRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public class BSCategoryDialog extends AbstractBottomSheet implements View.OnClickListener {
    public static final String TAG = "BSCategoryDialog";
    /**
     * Argument keys read back in onViewCreated. Keeping the flags in the fragment arguments lets
     * them be restored when the system recreates the sheet.
     */
    public static final String BUNDLE_KEY_SHOW_CREATE_CATEGORY = "bundle_key_showCreateCategory";
    public static final String BUNDLE_KEY_SHOW_RETURN_BOOKSHELF = "bundle_key_showReturnBookShelf";
    /**
     * Rows shown by the adapter: optional placeholder entries first, then the existing groups.
     * initView rebuilds this list.
     */
    private List<BookShelfBookCategory> bookShelfBookCategoryList = new ArrayList<>();
    /**
     * Groups supplied through fillData; they reach the row list only when initView runs. fillData
     * must therefore come before the view is created, and it must pass a list, because addAll does
     * not accept null.
     */
    private List<BookShelfBookCategory> existedCategory = new ArrayList<>();
    /**
     * Group the books currently sit in, or null. When set, its row is labeled as the current
     * group, and the return row reports this group instead of the edit selection.
     */
    private BookShelfBookCategory currentCategory;
    private MaxHeightRecyclerView maxHeightRecyclerView;
    private TextView tvCancel;
    private OnBookCategoryOperateListener onBookCategoryOperateListener;
    private boolean showCreateCategory;
    private boolean showReturnBookShelf;
    /**
     * Private copy of the groups picked in edit mode, used by the return row only when no current
     * group is set.
     */
    private List<BookShelfBookCategory> selectEditBookCategoryList = new ArrayList<>();
    /**
     * Row types are derived by getItemViewType from the position and the two flags, never from the
     * row data.
     */
    private static final int VIEW_TYPE_NEW_CATEGORY = 1;
    private static final int VIEW_TYPE_EXISTING_CATEGORY = 2;
    private static final int VIEW_TYPE_RETURN_BOOKSHELF = 3;

    public static BSCategoryDialog newInstance(boolean showCreate, boolean showReturn) {
        BSCategoryDialog bsCategoryDialog = new BSCategoryDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_SHOW_CREATE_CATEGORY, showCreate);
        bundle.putBoolean(BUNDLE_KEY_SHOW_RETURN_BOOKSHELF, showReturn);
        bsCategoryDialog.setArguments(bundle);
        return bsCategoryDialog;
    }

    @Override
    public void collect(DataSet dataSet) {
        // Adds this sheet's page fields on top of whatever the base class puts into the statistics
        // data set.
        super.collect(dataSet);
        dataSet.put("pdid", "group_to_window");
        dataSet.put("x2", "1");
    }

    @Nullable
    @Override
    public View createView(@NonNull FrameLayout frameLayout) {
        return View.inflate(getContext(), R.layout.bs_dialog_book_category, null);
    }

    public void fillData(List<BookShelfBookCategory> existedCategory) {
        this.fillData(existedCategory, null);
    }

    /**
     * Only stores the references. existedCategory is read solely by initView, so calling this
     * after the view exists does not change which rows are listed.
     */
    public void fillData(List<BookShelfBookCategory> existedCategory,
                         BookShelfBookCategory currentCategory) {
        this.currentCategory = currentCategory;
        this.existedCategory = existedCategory;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button closes the sheet here, but every click is still passed to click
        // tracking.
        if (v.getId() == R.id.tv_cancel) {
            dismissAllowingStateLoss();
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The flags must be read before initView, which uses them to lay out the placeholder
            // rows.
            showCreateCategory = bundle.getBoolean(BUNDLE_KEY_SHOW_CREATE_CATEGORY);
            showReturnBookShelf = bundle.getBoolean(BUNDLE_KEY_SHOW_RETURN_BOOKSHELF);
        }
        headBodyVisible(false);
        headIconVisible(false);
        headGravity(Gravity.CENTER);
        getHeadTitle().setText("书籍分组");
        initView();
    }


    private void initView() {
        // Returns early when there is no view, leaving the list and cancel fields null.
        if (getView() == null) return;
        maxHeightRecyclerView = (MaxHeightRecyclerView) getView().findViewById(R.id.rv_book_category);
        tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
        // Caps the list at 375 dp converted to pixels, so a long group list does not grow the
        // sheet past that height.
        maxHeightRecyclerView.setMaxHeight(YWCommonUtil.dpToPx(375.0F));
        tvCancel.setOnClickListener(this);
        StatisticsBinder.bindStatistical(tvCancel, new AppStaticButtonStat("close"));
        StatisticsBinder.bindStatistical(tvCancel, new AppStaticButtonStat("close"));
        // Each insert below goes to index 0, so the create placeholder lands in front of the
        // return placeholder. With both flags and three groups the list is create, return, then
        // the three groups: five rows, matching getItemViewType.
        bookShelfBookCategoryList.clear();
        if (showReturnBookShelf) {
            // Empty placeholder object. Its fields are never read, because its position always
            // maps to an action row type.
            bookShelfBookCategoryList.add(0, new BookShelfBookCategory());
        }
        if (showCreateCategory) {
            bookShelfBookCategoryList.add(0, new BookShelfBookCategory());
        }
        bookShelfBookCategoryList.addAll(existedCategory);
        maxHeightRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        maxHeightRecyclerView.setAdapter(new BookCategoryAdapter());
    }

    public void setOnBookCategoryOperateListener(OnBookCategoryOperateListener onBookCategoryOperateListener) {
        this.onBookCategoryOperateListener = onBookCategoryOperateListener;
    }

    public void setSelectEditBookCategoryList(List<BookShelfBookCategory> selectEditBookCategoryList) {
        // Copies the entries, so later changes to the caller's list do not reach this sheet;
        // passing null would fail in addAll.
        this.selectEditBookCategoryList.clear();
        this.selectEditBookCategoryList.addAll(selectEditBookCategoryList);
    }

    private class BookCategoryAdapter extends RecyclerView.Adapter<BookCategoryViewHolder> {

        @Override
        @NonNull
        public BookCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bs_item_book_category, parent, false);
            return new BookCategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BookCategoryViewHolder holder, int position) {
            // Action rows are set up from constants only; the placeholder stored at this position
            // is not consulted.
            if (getItemViewType(position) == VIEW_TYPE_NEW_CATEGORY) {
                StatisticsBinder.bindStatistical(holder.itemView, new AppStaticButtonStat("new_group"));
                holder.iconView.setImageResource(R.drawable.bs_ic_bookshelf_add_group);
                holder.nameView.setText("新建分组");
                holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_content));
                holder.tipView.setVisibility(View.GONE);
                holder.bottomLineView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a context the click is only tracked and otherwise ignored.
                        if (getContext() == null) {
                            EventTrackAgent.onClick(v);
                            return;
                        }
                        if (checkNetworkUnavailable()) {
                            EventTrackAgent.onClick(v);
                            return;
                        }
                        IBookshelfApi iBookshelfApi = YWRouter.getProvider(IBookshelfApi.class);
                        // The name editor opens only while the bookshelf reports edit mode;
                        // otherwise the click is just tracked. This row never dismisses the sheet
                        // itself, because createCategory does that after a valid name.
                        if (iBookshelfApi.isEditing()) {
                            showCreateCategoryDialog();
                        }
                        EventTrackAgent.onClick(v);
                    }
                });
            } else if (getItemViewType(position) == VIEW_TYPE_RETURN_BOOKSHELF) {
                StatisticsBinder.bindStatistical(holder.itemView, new AppStaticButtonStat("back_to_shelf"));
                holder.nameView.setText("移回到书架");
                holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.surface1));
                holder.iconView.setImageResource(R.drawable.bs_ic_bookshelf_move_back);
                holder.tipView.setVisibility(View.GONE);
                holder.bottomLineView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNetworkUnavailable()) {
                            EventTrackAgent.onClick(v);
                            return;
                        }
                        Logger.i(TAG, "VIEW_TYPE_RETURN_BOOKSHELF", true);
                        if (onBookCategoryOperateListener != null) {
                            // The current group takes precedence over the edit selection. With
                            // neither one set, the listener is not called but the sheet still
                            // closes.
                            if (currentCategory != null) {
                                onBookCategoryOperateListener.moveCurrentToShelf(currentCategory);
                            } else if (selectEditBookCategoryList.size() > 0) {
                                onBookCategoryOperateListener.moveSelectedCategories(selectEditBookCategoryList);
                            }
                        }
                        BSCategoryDialog.this.dismiss();
                        EventTrackAgent.onClick(v);
                    }
                });
            } else {
                holder.nameView.setText(bookShelfBookCategoryList.get(position).getName());
                holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.iconView.setImageResource(R.drawable.bs_ic_group);
                holder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.surface3));
                // The current group's row is found by comparing numeric ids, not object identity
                // or names.
                if (currentCategory != null && currentCategory.getIdLongValue() == bookShelfBookCategoryList.get(position).getIdLongValue()) {
                    holder.tipView.setText("当前所在分组");
                } else {
                    // A null mark list counts as zero, so the tip reads 共0本; a group with four
                    // marks reads 共4本.
                    final int MarkCount = bookShelfBookCategoryList.get(position).getMarkList() == null ?
                            0 : bookShelfBookCategoryList.get(position).getMarkList().size();
                    holder.tipView.setText("共" + MarkCount + "本");
                }

                holder.tipView.setVisibility(View.VISIBLE);
                holder.bottomLineView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNetworkUnavailable()) {
                            EventTrackAgent.onClick(v);
                            return;
                        }
                        if (onBookCategoryOperateListener != null) {
                            // Hands the group bound at this position to the listener, then closes
                            // the sheet.
                            onBookCategoryOperateListener.onCategorySelected(bookShelfBookCategoryList.get(position));
                        }
                        BSCategoryDialog.this.dismiss();
                        EventTrackAgent.onClick(v);
                    }
                });
                StatisticsBinder.bindStatistical(holder.itemView, new AppStaticButtonStat("group_name"));
            }
        }

        @Override
        public int getItemCount() {
            // Counts every row, placeholders included, so the count equals existing groups plus
            // one for each enabled action.
            return bookShelfBookCategoryList == null ? 0 : bookShelfBookCategoryList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Must mirror the insertion order in initView: with create shown it takes position 0
            // and return takes 1; without create, return takes 0. E.g. create off and return on
            // gives position 0 as return and positions 1 onward as groups.
            if (showCreateCategory) {
                if (position == 0) {
                    return VIEW_TYPE_NEW_CATEGORY;
                } else if (showReturnBookShelf && position == 1) {
                    return VIEW_TYPE_RETURN_BOOKSHELF;
                } else {
                    return VIEW_TYPE_EXISTING_CATEGORY;
                }
            } else if (showReturnBookShelf && position == 0) {
                return VIEW_TYPE_RETURN_BOOKSHELF;
            } else {
                return VIEW_TYPE_EXISTING_CATEGORY;
            }
        }

        /**
         * 检查网络状态，如果没有联网显示提示并返回true，
         * 如果已联网，直接返回false
         *
         * @return true 已阻断  false 继续
         */
        private boolean checkNetworkUnavailable() {
            if (!YWNetUtil.isNetworkAvailable(getContext())) {
                ReaderToast.makeText(getContext(), YWResUtil.getString2(getContext(), R.string.bs_no_network_action_prompt), Toast.LENGTH_SHORT).show();
                return true;
            }
            return false;
        }

        /**
         * 显示新建分组的名称输入框
         */
        private void showCreateCategoryDialog() {
            // The editor needs a FragmentActivity's fragment manager; without one the request is
            // logged and dropped.
            if (getActivity() == null || !(getActivity() instanceof FragmentActivity)) {
                Logger.e(TAG, "[showEditNameDialog] invoked.", true);
                return;
            }
            // Starts the editor with empty text. The Boolean the editor receives from its callback
            // is createCategory's result.
            CategoryNameEditorDialog newDialog = CategoryNameEditorDialog.Companion.newInstance("");
            newDialog.setNewNameCallback(new Function1<CharSequence, Boolean>() {
                @Override
                public Boolean invoke(CharSequence name) {
                    return createCategory(name.toString());
                }
            });
            newDialog.show(getActivity().getSupportFragmentManager(), "RenameEditorDialog");
        }

    }

    /**
     * Validates the typed name and returns false with a toast when it is empty or already a key in
     * BookmarkHandle's name map. The match is exact, so a name differing only in case or spacing
     * passes. On success it hands a new group carrying only this name to the listener, closes the
     * sheet and returns true.
     */
    private boolean createCategory(String categoryName) {
        if (TextUtils.isEmpty(categoryName)) {
            ReaderToast.makeText(getContext(), "分组名不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        Map<String, BookShelfBookCategory> mBookShelfBookCategoryMap = BookmarkHandle.getInstance().getCategoryNameMap();
        if (mBookShelfBookCategoryMap != null && mBookShelfBookCategoryMap.containsKey(categoryName)) {
            ReaderToast.makeText(getContext(), "分组名不能重复", Toast.LENGTH_SHORT).show();
            return false;
        }
        BookShelfBookCategory bookShelfBookCategory = new BookShelfBookCategory();
        bookShelfBookCategory.setCategoryName(categoryName);
        Logger.i(TAG, "BookShelfBookCategory created :" + bookShelfBookCategory.getName(), true);
        if (onBookCategoryOperateListener != null) {
            onBookCategoryOperateListener.onCategoryCreated(bookShelfBookCategory);
        }
        // dismissAllowingStateLoss closes the sheet even when its state has already been saved,
        // instead of throwing.
        BSCategoryDialog.this.dismissAllowingStateLoss();
        return true;
    }

    private class BookCategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView tipView;
        private View bottomLineView;

        /**
         * Looks up the four child views once per holder, so each bind reuses them.
         */
        public BookCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            tipView = (TextView) itemView.findViewById(R.id.tv_tip);
            bottomLineView = itemView.findViewById(R.id.xx_view_bottom_line_horizontal);
        }
    }

    /**
     * Callbacks the host implements. Each is called just before the sheet dismisses, and none is
     * called when a click is blocked by the network check.
     */
    public interface OnBookCategoryOperateListener {
        /**
         * Called with the existing group whose row was tapped.
         */
        void onCategorySelected(BookShelfBookCategory bookShelfBookCategory);

        /**
         * Called with a freshly built group once its name passes the empty and duplicate checks.
         */
        void onCategoryCreated(BookShelfBookCategory bookShelfBookCategory);

        /**
         * Called from the return row when a current group was given to fillData.
         */
        void moveCurrentToShelf(BookShelfBookCategory bookShelfBookCategory);

        /**
         * Called from the return row with the sheet's copy of the edit selection, only when no
         * current group is set and the selection is not empty.
         */
        void moveSelectedCategories(List<BookShelfBookCategory> selectEditBookCategoryList);
    }

}
