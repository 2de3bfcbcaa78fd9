/*
 * Bottom sheet that offers rename, pin or unpin, move to group, delete and cancel for one
 * bookshelf category. fillData should run before the view is created, because initView reads the
 * category once to set the pin row's label and its "top" stat payload.
 * setOnBookCategoryOperateListener supplies the listener that receives each result. Every action
 * except cancel first checks the network; when offline it shows a toast, records the click and
 * stops. Rename and delete open secondary dialogs whose callbacks report back to the listener, and
 * rename checks for a duplicate name in BookmarkHandle's category map before renaming there.
 */
package com.xx.reader.bookshelf.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.impl.R;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.common.ui.widget.AbstractBottomSheet;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.baseutil.YWResUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BSCategoryMoreActionDialog extends AbstractBottomSheet implements View.OnClickListener {
    private static final String TAG = "BSCategoryMoreActionDialog";

    public static final BSCategoryMoreActionDialog newInstance() {
        return new BSCategoryMoreActionDialog();
    }

    private RelativeLayout rlRenameCategory;
    private RelativeLayout rlCategoryTopStatus;
    private TextView tvTopStatus;
    private RelativeLayout rlCategoryTo;
    private RelativeLayout rlDeleteBookAndCategory;
    private TextView tvCancel;

    /**
     * Stores the category that every action works on; initView reads it once, and each click reads
     * it again.
     */
    public void fillData(BookShelfBookCategory category) {
        currentCategory = category;
    }

    private BookShelfBookCategory currentCategory;


    @Override
    @Nullable
    public View createView(@NonNull final FrameLayout parent) {
        return View.inflate(getContext(), R.layout.bs_dialog_category_more_action, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the base sheet's header group and divider so only the inflated layout shows.
        headGroupVisible(false);
        headDividerVisible(false);
        initView();
    }

    private void initView() {
        // With no attached view nothing is bound and all view fields stay null.
        if (getView() == null) return;
        rlRenameCategory = getView().findViewById(R.id.rl_rename_category);
        StatisticsBinder.bind(rlRenameCategory, new AppStaticButtonStat("rename"));
        rlCategoryTopStatus = getView().findViewById(R.id.rl_top_category);
        tvTopStatus = getView().findViewById(R.id.tv_top_status);
        rlCategoryTo = getView().findViewById(R.id.rl_category_to);
        StatisticsBinder.bind(rlCategoryTo, new AppStaticButtonStat("group_to"));
        rlDeleteBookAndCategory = getView().findViewById(R.id.rl_delete_book_and_category);
        StatisticsBinder.bind(rlDeleteBookAndCategory, new AppStaticButtonStat("delete"));
        tvCancel = getView().findViewById(R.id.tv_cancel);
        StatisticsBinder.bind(tvCancel, new AppStaticButtonStat("close"));
        // Without a category the pin row keeps the layout's default text and gets no "top" stat
        // binding, but it still gets a click listener below.
        if (currentCategory != null) {
            if (currentCategory.isFixedAtTop()) {
                tvTopStatus.setText(YWResUtil.getString2(getContext(), R.string.bs_cancel_top_book));
            } else {
                tvTopStatus.setText(YWResUtil.getString2(getContext(), R.string.bs_top_book));
            }
            // The stat payload captures the pin state at the time the sheet opens, not at click
            // time.
            StatisticsBinder.bind(rlCategoryTopStatus, new AppStaticButtonStat("top", buildX5JsonForTop(currentCategory), null));
        }
        rlRenameCategory.setOnClickListener(this);
        rlCategoryTopStatus.setOnClickListener(this);
        rlCategoryTo.setOnClickListener(this);
        rlDeleteBookAndCategory.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * "text" is 1 when the category is already pinned (the row offers unpin) and 2 otherwise, so a
     * pinned category yields {"text":1}; on JSONException the object is returned as filled so far.
     */
    private String buildX5JsonForTop(BookShelfBookCategory currentCategory) {
        JSONObject json = new JSONObject();
        try {
            if (currentCategory.isFixedAtTop()) {
                json.put("text", 1);
            } else {
                json.put("text", 2);
            }
        } catch (JSONException e) {
            Logger.w(TAG, "buildX5Json failed.");
        }
        return json.toString();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel) {
            dismiss();
        } else if (viewId == R.id.rl_rename_category) {
            // Offline: networkNotConnected has already shown the toast; the click is recorded here
            // because the return skips the shared tracking call at the end.
            if (networkNotConnected()) {
                EventTrackAgent.onClick(v);
                return;
            }
            showEditNameDialog();
        } else if (viewId == R.id.rl_top_category) {
            if (networkNotConnected()) {
                EventTrackAgent.onClick(v);
                return;
            }
            if (onCategoryOperateListener != null) {
                // The sheet is not dismissed; the listener decides how to apply the toggle.
                onCategoryOperateListener.onToggleTop(currentCategory);
            }

        } else if (viewId == R.id.rl_category_to) {
            if (networkNotConnected()) {
                EventTrackAgent.onClick(v);
                return;
            }
            if (onCategoryOperateListener != null && currentCategory != null) {
                onCategoryOperateListener.onMoveToGroup(currentCategory);
            }

        } else if (viewId == R.id.rl_delete_book_and_category) {
            if (networkNotConnected()) {
                EventTrackAgent.onClick(v);
                return;
            }
            showDeleteDialog();

        }
        // Clicks that pass the network check, and cancel, are tracked here, so each click is
        // recorded exactly once on every path.
        EventTrackAgent.onClick(v);
    }

    /**
     * Returns true, after showing a toast, when no network is available; callers treat true as
     * "abort this action".
     */
    private boolean networkNotConnected() {
        if (!YWNetUtil.isNetworkAvailable(getContext())) {
            ReaderToast.makeText(getContext(), YWResUtil.getString2(getContext(), R.string.bs_no_network_action_prompt), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * A null listener is accepted; every call site checks for null before use.
     */
    public void setOnBookCategoryOperateListener(OnCategoryOperateListener listener) {
        onCategoryOperateListener = listener;
    }

    /**
     * 显示删除确认样式
     */
    private void showDeleteDialog() {
        // The confirmation dialog is hosted on the activity's fragment manager, so a detached
        // sheet cannot show it.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger.e(TAG, "[showEditNameDialog] failed.", true);
            return;
        }
        if (currentCategory == null) {
            return;
        }
        // The title embeds the book count; for example getSize() of 3 gives 删除该分组的全部3本书？.
        int size = currentCategory.getSize();
        String title = "删除该分组的全部" + size + "本书？";
        String desc = "删除后同账号与其他设备将同步移除，若删除分组内全部书籍，分组将一并删除。";
        DeleteBookDialog dialog = DeleteBookDialog.Companion.newInstance(title, desc);
        // Runs only when the user confirms; the deletion itself is left to the listener's
        // onDelete, and null is returned to satisfy the callback's return type.
        dialog.setDeleteCallback(() -> {
            if (onCategoryOperateListener != null) {
                onCategoryOperateListener.onDelete(currentCategory);
            }
            return null;
        });
        dialog.show(activity.getSupportFragmentManager(), "DeleteBookDialog");
    }

    // 显示修改名称的对话框
    private void showEditNameDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger.e(TAG, "[showEditNameDialog] invoked.", true);
            return;
        }
        // The editor opens prefilled with the current category name.
        CategoryNameEditorDialog dialog = CategoryNameEditorDialog.Companion.newInstance(currentCategory.getName());
        dialog.setNewNameCallback(
                inputName -> {
                    // The returned boolean tells the editor whether the name was accepted; null
                    // input is rejected.
                    if (inputName == null) {
                        return false;
                    }
                    Logger.i(TAG, "[setNewNameCallback] onRename invoked.", true);
                    // renameCategory also returns true for an unchanged name, so resubmitting "A"
                    // for category "A" still shows the success toast, notifies the listener and
                    // closes the sheet.
                    boolean changedResult = renameCategory(inputName.toString());
                    if (changedResult && onCategoryOperateListener != null) {
                        ReaderToast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        onCategoryOperateListener.onRenamed(currentCategory, inputName.toString());
                        // The sheet closes only when the rename succeeded and a listener is set.
                        dismissAllowingStateLoss();
                    }
                    return changedResult;
                }
        );
        dialog.show(activity.getSupportFragmentManager(), "BookCategoryNameEditDialog");
    }

    private OnCategoryOperateListener onCategoryOperateListener;

    // 修改分组名称
    private boolean renameCategory(String newName) {
        // An identical name counts as success without touching BookmarkHandle.
        if (TextUtils.equals(currentCategory.getName(), newName)) {
            // 名称没有改变
            Logger.i(TAG, "[renameCategory] name is same, do nothing.", true);
            return true;
        }
        Map<String, BookShelfBookCategory> categoryMap = BookmarkHandle.getInstance().getCategoryMap();
        // The category map is looked up by name, so only an exact key match counts as a duplicate;
        // false is reported back to the editor callback.
        if (categoryMap != null && categoryMap.containsKey(newName)) {
            ReaderToast.makeText(getContext(), "已存在同名分组", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The stored rename is keyed by category id, not by the old name.
        return BookmarkHandle.getInstance().renameCategory(currentCategory.getIdLongValue(), newName);
    }

    @Override
    public void collect(DataSet data) {
        super.collect(data);
        data.put("pdid", "group_minicard");
        data.put("x2", "1");
    }

    /**
     * Callbacks receive the category held by the sheet; onRenamed fires only after BookmarkHandle
     * has reported the rename as successful.
     */
    public interface OnCategoryOperateListener {

        void onRenamed(BookShelfBookCategory category, String newName);

        void onToggleTop(BookShelfBookCategory category);

        void onMoveToGroup(BookShelfBookCategory category);

        void onDelete(BookShelfBookCategory category);
    }

}
