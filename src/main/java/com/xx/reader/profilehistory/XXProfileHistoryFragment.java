/*
 * Shows the user's reading-history list and lets them select entries to delete or to add to the
 * bookshelf. The page framework supplies the view delegate, the view model and the adapter. This
 * fragment wires the title and batch buttons to the view model's edit mode and selected-id set,
 * and updates the select-all box and the count whenever that set changes. The list reloads on
 * every resume and after a successful delete, and statistics tags are bound to the page, its
 * buttons and the delete dialog.
 */
package com.xx.reader.profilehistory;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.XXProfileHistoryPageItem;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.XXProfileHistoryHandle;
import com.xx.reader.bookshelf.model.RecordBean;
import com.xx.reader.bookshelf.model.XXProfileHistoryPageBean;
import com.xx.reader.bookshelf.viewmodel.XXProfileHistoryPageViewModel;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Route(path = "/bookBrowse/profile_history")
public class XXProfileHistoryFragment extends BasePageFrameFragment<XXProfileHistoryPageViewDelegate, XXProfileHistoryPageViewModel> {

    private static final String TAG = "XXProfileHistoryFragment";

    @Override
    protected XXProfileHistoryPageViewDelegate onCreatePageFrameViewDelegate(@NonNull Context context) {
        return new XXProfileHistoryPageViewDelegate(context);
    }

    @Override
    protected Class<XXProfileHistoryPageViewModel> onCreatePageFrameViewModel(@NonNull Bundle bundle) {
        return XXProfileHistoryPageViewModel.class;
    }

    @Override
    protected void onLaunchSuccess(@NonNull View view, @NonNull Bundle bundle,
                                   @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onLaunchSuccess: ");
        initClickListener();
        initSelectedListener();
        bindStat();
    }

    @Override
    public void onDataInit(@NonNull ObserverEntity entity) {
        // An empty record list clears the adapter and shows the empty view instead of passing the
        // data to the base class. A null bean still goes to super.
        XXProfileHistoryPageBean profileHistoryPageBean = (XXProfileHistoryPageBean) entity.zebra.getData();
        if (profileHistoryPageBean != null && profileHistoryPageBean.getRecords().isEmpty()) {
            mAdapter.setNewData(null);
            mPageFrameView.showView(mPageFrameView.getEmptyView());
        } else {
            super.onDataInit(entity);
        }
        // Edit mode counts as off while the live data has no value. The manage button shows only
        // outside edit mode and only when there is at least one item.
        Boolean isEditMode = mViewModel.getEditModeLiveData().getValue();
        // 默认状态下，有数据才展示编辑按钮
        mPageFrameView.setTitleManageVisible((isEditMode == null || !isEditMode) && !mAdapter.getData().isEmpty());
    }

    private void initClickListener() {
        mPageFrameView.titleLeftBack.setOnClickListener(v -> {
            StatisticsBinder.trackClick(v);
            // getActivity is null once the fragment is detached, so finish is skipped in that
            // case.
            if (getActivity() != null) {
                getActivity().finish();
            }
            EventTrackAgent.onClick(v);
        });

        // The checkbox image and its label both toggle the selection through the same method.
        mPageFrameView.titleSelectAllImg.setOnClickListener(v -> {
            onClickSelectAll();
            EventTrackAgent.onClick(v);

        });
        mPageFrameView.titleSelectAll.setOnClickListener(v -> {
            onClickSelectAll();
            EventTrackAgent.onClick(v);
        });

        mPageFrameView.titleManage.setOnClickListener(v -> {
            mPageFrameView.switchToManageState();
            mViewModel.enterEditMode();
            EventTrackAgent.onClick(v);
        });
        mPageFrameView.titleFinish.setOnClickListener(v -> {
            // Leaving edit mode shows the manage button only if the list still has items.
            mPageFrameView.switchToNormalState(!mAdapter.getData().isEmpty());
            mViewModel.exitEditMode();
            EventTrackAgent.onClick(v);
        });

        mPageFrameView.batchAddBtn.setOnClickListener(v -> {
            // The value -1 is carried through login and back into the retry.
            batchAddBookShelf(-1);
            EventTrackAgent.onClick(v);
        });
        mPageFrameView.batchDeleteBtn.setOnClickListener(v -> {
            // Copied so the dialog text shows the size of the selection at click time. The confirm
            // handler reads the selection again when it is pressed.
            List<Long> selectedList = new ArrayList<>(mViewModel.getSelectedIds());
            showDeleteDialog(selectedList);
            EventTrackAgent.onClick(v);
        });
    }

    private void initSelectedListener() {
        // Bound to the fragment's lifecycle. Each change to the selected set updates the
        // select-all box and the counter.
        mViewModel.getSelectedIdsLiveData().observe(this, longs -> {
            mPageFrameView.setSelectAllChecked(isSelectAll());
            mPageFrameView.setSelectedCount(longs.size());
        });
    }

    private boolean isSelectAll() {
        // Compares counts only and needs a non-empty list: 3 items with 3 selected gives true,
        // while 0 items with 0 selected gives false.
        return mAdapter.getData().size() == mViewModel.getSelectedIds().size() && mAdapter.getData().size() != 0;
    }

    private void onClickSelectAll() {
        // Selects every cbid unless all are already selected, in which case the selection is
        // cleared.
        if (!isSelectAll()) {
            mViewModel.setSelectedIds(getAllCbids());
        } else {
            mViewModel.clearSelection();
        }
        // A full refresh, so every row's checkbox reflects the new selection.
        mAdapter.notifyDataSetChanged();
    }

    private void bindStat() {
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView, new AppStaticPageStat("browser_history"));
        StatisticsBinder.bindStatistical(mPageFrameView.titleLeftBack, new AppStaticButtonStat("return"));
        StatisticsBinder.bindStatistical(mPageFrameView.titleManage, new AppStaticButtonStat("edit"));
        StatisticsBinder.bindStatistical(mPageFrameView.batchAddBtn, new AppStaticButtonStat("add_bookshelf_bottom"));
        StatisticsBinder.bindStatistical(mPageFrameView.batchDeleteBtn, new AppStaticButtonStat("delete_bottom"));
    }

    private void showDeleteDialog(List<Long> selectedCbidList) {
        String msg = "确认删除" + selectedCbidList.size() + "条浏览记录吗？";
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(msg)
                .setPositiveButton("确认删除", (dialog1, which) -> {
                    // Deletes whatever is selected when the button is pressed. Only on success are
                    // the selection cleared, the list reloaded and a toast shown; on failure only
                    // the click is recorded.
                    boolean suc = XXProfileHistoryHandle.getInstance().batchDelete(new ArrayList<>(mViewModel.getSelectedIds()));
                    if (suc) {
                        mViewModel.clearSelection();
                        loadData(1);
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                ReaderApplication.getApplicationImp().getString(R.string.bookshelf_menu_profile_history_delete_success), Toast.LENGTH_SHORT).show();
                    }
                    EventTrackAgent.trackDialogButtonClick(dialog1, which);
                })
                .setNegativeButton(R.string.alert_dialog_cancel, (dialog12, which) ->
                        EventTrackAgent.trackDialogButtonClick(dialog12, which))
                .create();

        // Page-level tags for the dialog itself; the button tags are added once it is shown.
        dialog.setStatistical(builder -> {
            builder.put("pdid", "browser_history_delete");
            builder.put("x2", "1");
        });

        dialog.setOnShowListener(nnn -> {
            // The buttons are looked up here, after the dialog has been displayed.
            Button confirmBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancelBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            StatisticsBinder.bindStatistical(confirmBtn, builder -> {
                builder.put("dt", "button");
                builder.put("did", "confirm_deletion");
                builder.put("x2", "3");
            });
            StatisticsBinder.bindStatistical(cancelBtn, builder -> {
                builder.put("dt", "button");
                builder.put("did", "cancel");
                builder.put("x2", "3");
            });
        });
        dialog.show();
    }

    private Set<Long> getAllCbids() {
        Set<Long> cbidSet = new HashSet<>();
        // Only history items count. Their data is cast to RecordBean, and the set drops duplicate
        // cbids.
        for (BaseViewBindItem item : mAdapter.getData()) {
            if (item instanceof XXProfileHistoryPageItem) {
                cbidSet.add(((RecordBean) item.getItemData()).getCbid());
            }
        }
        return cbidSet;
    }

    private void batchAddBookShelf(int from) {
        // If the user is not logged in, login starts, and this method reruns with the same from
        // value only when the next step reports 1.
        if (!LoginManager.isLogin()) {
            JSLogin jsLogin = new JSLogin(getActivity());
            jsLogin.setNextLoginTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int i) {
                    if (i == 1) {
                        batchAddBookShelf(from);
                    }
                }
            });
            jsLogin.loginWithFrom(from);
            return;
        }
        JSAddToBookShelf addToBookShelf = new JSAddToBookShelf(getContext());
        Collection<Long> selectedIds = mViewModel.getSelectedIds();
        // Stays true only if every selected book is already on the shelf. An empty selection also
        // leaves it true, which picks the already-added message.
        boolean hasAdded = true;
        for (Long id : selectedIds) {
            String cbid = String.valueOf(id);
            // Only books missing from the local bookmark store are added. For example, selecting
            // ids 1 and 2 with 1 already on the shelf adds only 2 and shows the success message.
            if (BookmarkHandle.getInstance().queryBook(cbid) == null) {
                hasAdded = false;
                addToBookShelf.addById(cbid, String.valueOf(0));
            }
        }
        String message = ReaderApplication.getApplicationImp().getString(hasAdded ? R.string.bookshelf_had_book_2 : R.string.bookshelf_add_success);
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), message, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list every time the fragment resumes.
        loadData(0);
    }

    @Override
    public void showProgress(@StringRes int resId) {
        // Shows the shared progress dialog with the given string resource.
        ProgressDialogHelper.show(this, resId);
    }
}
