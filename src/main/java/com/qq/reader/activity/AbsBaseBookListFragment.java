package com.qq.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.activity.readerbase.MyAlertDialogFragment;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.CloudActionManager;
import com.qq.reader.cservice.cloud.CloudBookCategoryModuleProxy;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookshelf.BookReadPrivateHelper;
import com.qq.reader.module.bookshelf.BookShelfAdapater;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfOneBook;
import com.qq.reader.view.metro.MetroItem;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;
import com.xx.reader.bookshelf.db.BookShelfNodeHandler;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the older shelf tab (BookShelfFragment): the shelf adapter, the cloud proxy of the book
 * categories, opening, sharing, deleting and long-press menus of a book, the private-reading
 * switch of the selected books, and the messages of the adapter (300005 click, 300006 long press,
 * 20004 category chosen) that the tab does not handle itself.
 */
public abstract class AbsBaseBookListFragment extends ReaderBaseFragment {

    private static final String TAG = "AbsBaseBookListFragment";

    /** Context menu ids of the base menu: delete the book. */
    public static final int MENU_ID_DELETE = 1;
    /** Opens the book. */
    public static final int MENU_ID_READ = 4;
    /** Book detail. */
    public static final int MENU_ID_DETAIL = 2;
    /** Share the book. */
    public static final int MENU_ID_SHARE = 3;
    /** Similar books (the tab adds this item for online books). */
    public static final int MENU_ID_SIMILAR = 20;

    /** The dialog that confirms deleting pendingDeleteNodeList. */
    public static final int DIALOG_DELETE_NODES = 302;

    /** Set by a ReaderBaseFragment tab while the shelf is the shown page (resumed). */
    public static boolean isInShelf = false;

    protected BookShelfAdapater mAdapter;
    protected CloudBookCategoryModuleProxy cloudBookCategoryModuleProxy;
    /** The book of the last long press; the context menu acts on it. */
    protected Mark currentSelectMark;
    protected LinearMenuOfOneBook contextMenu;
    /** Nodes waiting for the delete dialog's answer. */
    protected final List<BookShelfNode> pendingDeleteNodeList = new ArrayList<>();
    /** What runs after a login started from this page. */
    protected ILoginNextTask mLoginNextTask;
    /** True once the page has been shown (the window got focus). */
    protected boolean isReady2Show;
    private String statPageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cloudBookCategoryModuleProxy = new CloudBookCategoryModuleProxy(getApplicationContext());
    }

    /** A cloud sync of the shelf needs a signed-in user. */
    protected boolean checkNeedSyn() {
        return LoginManager.isLogin();
    }

    /** Drops the cloud actions this page queued. */
    protected void closeCloudService() {
        CloudActionManager.getInstance(getApplicationContext()).clearActionsByTag(this.hashCode());
    }

    protected void setStatPageName(String name) {
        statPageName = name;
    }

    public String getStatPageName() {
        return statPageName;
    }

    @Override
    public void startLogin() {
        if (mLoginNextTask != null) {
            setLoginNextTask(mLoginNextTask);
        }
        super.startLogin();
    }

    public void showFragmentDialog(int dialogId) {
        showFragmentDialog(dialogId, null);
    }

    public void showFragmentDialog(int dialogId, @Nullable Bundle bundle) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }
        MyAlertDialogFragment.newInstance(dialogId, bundle, this)
                .show(getChildFragmentManager(), "dialog_" + dialogId);
    }

    /**
     * Builds the delete dialog: its yes deletes the pending nodes and reports message 70001 (the
     * deleted nodes, the dialog's bundle) or 70002 (a failure message) to the page.
     */
    @Nullable
    @Override
    public Dialog createDialog(int dialogId, Bundle bundle) {
        Activity activity = getActivity();
        if (activity == null || dialogId != DIALOG_DELETE_NODES) {
            return super.createDialog(dialogId, bundle);
        }
        final Bundle data = bundle == null ? new Bundle() : bundle;
        if (pendingDeleteNodeList.isEmpty() && currentSelectMark != null) {
            pendingDeleteNodeList.add(currentSelectMark);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(com.xx.reader.R.string.bookstand_menu_remove)
                .setMessage(com.xx.reader.R.string.bookstand_dialog_select_del)
                .setPositiveButton(com.xx.reader.R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final List<BookShelfNode> deleted = new ArrayList<>(pendingDeleteNodeList);
                        pendingDeleteNodeList.clear();
                        for (BookShelfNode node : deleted) {
                            if (!(node instanceof Mark)) {
                                BookShelfNodeHandler.getInstance().deleteNode(node);
                            }
                        }
                        // The books go through the delete helper (online ones by the cloud's batch
                        // delete); its answer, 70001 or 70002 with a message, comes to the page,
                        // which on 70001 removes the deleted nodes.
                        new DelBookHelper(new DelBookHelper.DelCallBack() {
                            @Override
                            public void onResult(int what, Object result) {
                                Message msg = mHandler.obtainMessage(what, what == 70001 ? deleted : result);
                                msg.setData(data);
                                mHandler.sendMessage(msg);
                            }
                        }).deleteMarks(getMarkListFromNodeList(deleted), false);
                    }
                })
                .setNegativeButton(com.xx.reader.R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pendingDeleteNodeList.clear();
                    }
                })
                .create();
        return dialog.getMDialog();
    }

    /**
     * Takes a book off the shelf database; with isAll its downloaded file goes too (never an
     * imported book outside the app's folder: only the database row of those is removed).
     */
    public void delRecordFile(final Mark mark, final boolean isAll) {
        if (mark == null) {
            return;
        }
        Logger.i(TAG, "delRecordFile " + mark.getId() + " isAll " + isAll, true);
        BookShelfNodeHandler.getInstance().deleteNode(mark);
        if (isAll && mark.getBookId() > 0 && !TextUtils.isEmpty(mark.getId())) {
            ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
                @Override
                public void run() {
                    super.run();
                    File file = new File(mark.getId());
                    if (file.isFile() && !file.delete()) {
                        Logger.e(TAG, "delRecordFile could not delete " + file.getPath());
                    }
                }
            });
        }
    }

    /** The new user's gift state is read again after a login: the shelf reloads its books. */
    public void doRookieGiftRefresh(boolean checkGift, boolean doLogin) {
        Logger.i(TAG, "doRookieGiftRefresh checkGift " + checkGift + " doLogin " + doLogin);
        onRefreshBook();
    }

    /** Another account was signed in: the long-press menu and pending deletes belong to the old one. */
    public void excuteOnSwitchAccount(Context context) {
        pendingDeleteNodeList.clear();
        currentSelectMark = null;
        if (contextMenu != null && contextMenu.isShowing()) {
            contextMenu.dismiss();
        }
        onRefreshBook();
    }

    /** The shelf's books changed (read, downloaded, deleted): the list is drawn again. */
    protected void onRefreshBook() {
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    /** Opens the reader on the book, as the shelf does (online books by id, imported files by path). */
    public void onClickBook(Mark mark, int index) {
        if (mark == null || getContext() == null) {
            return;
        }
        new BookshelfViewModel().openBook(getActivity(), mark);
    }

    protected void toBookDetail(Mark mark, JumpActivityParameter parameter) {
        if (mark == null || getActivity() == null || mark.getBookId() <= 0) {
            return;
        }
        JumpActivityUtil.openBookDetail(getActivity(), String.valueOf(mark.getBookId()), null, null, parameter);
    }

    /** Shares the book's name and author through the system's share sheet. */
    protected void onShareBook(Mark mark) {
        if (mark == null || getActivity() == null) {
            return;
        }
        String text = mark.getBookName();
        if (!TextUtils.isEmpty(mark.getAuthor())) {
            text = text + " - " + mark.getAuthor();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, mark.getBookName()));
    }

    /**
     * The long-pressed book's menu: the tab adds its items to contextMenu first, this adds detail,
     * share and delete, and shows it. A pick goes to onContextMenuSelected.
     */
    public boolean onLongClickBook(int index) {
        if (mAdapter == null || getActivity() == null) {
            return false;
        }
        Object node = mAdapter.getNodeAt(index);
        if (!(node instanceof Mark)) {
            return false;
        }
        currentSelectMark = (Mark) node;
        if (contextMenu == null) {
            contextMenu = new LinearMenuOfOneBook(getActivity());
        }
        if (currentSelectMark.getBookId() > 0) {
            contextMenu.addMenuItem(MENU_ID_DETAIL, "书籍详情", null);
            contextMenu.addMenuItem(MENU_ID_SHARE, "分享", null);
        }
        contextMenu.addMenuItem(MENU_ID_DELETE, "删除", null);
        contextMenu.setOnLinearMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int menuId, Bundle bundle) {
                contextMenu.dismiss();
                return onContextMenuSelected(menuId, bundle);
            }
        });
        contextMenu.show();
        return true;
    }

    /** The base items of the long-press menu on currentSelectMark. */
    public boolean onContextMenuSelected(int menuId, Bundle bundle) {
        if (currentSelectMark == null) {
            return false;
        }
        switch (menuId) {
            case MENU_ID_DELETE:
                showFragmentDialog(DIALOG_DELETE_NODES);
                return true;
            case MENU_ID_READ:
                onClickBook(currentSelectMark, -1);
                return true;
            case MENU_ID_DETAIL:
                toBookDetail(currentSelectMark, new JumpActivityParameter());
                return true;
            case MENU_ID_SHARE:
                onShareBook(currentSelectMark);
                return true;
            case MENU_ID_SIMILAR: {
                Message msg = mHandler.obtainMessage(8026);
                msg.obj = currentSelectMark;
                mHandler.sendMessage(msg);
                return true;
            }
            default:
                return false;
        }
    }

    /** The books (not categories) of the nodes, a category's books included. */
    protected List<Mark> getMarkListFromNodeList(List<BookShelfNode> nodes) {
        List<Mark> marks = new ArrayList<>();
        if (nodes == null) {
            return marks;
        }
        for (BookShelfNode node : nodes) {
            if (node instanceof Mark) {
                marks.add((Mark) node);
            } else if (node instanceof BookShelfBookCategory) {
                marks.addAll(((BookShelfBookCategory) node).getMarkList());
            }
        }
        return marks;
    }

    private List<Long> getBookIds(List<BookShelfNode> nodes) {
        List<Long> ids = new ArrayList<>();
        for (Mark mark : getMarkListFromNodeList(nodes)) {
            if (mark.getBookId() > 0) {
                ids.add(mark.getBookId());
            }
        }
        return ids;
    }

    /** Private reading on for the online books of the nodes; the adapter shows it when the server agrees. */
    protected void setPrivate(List<BookShelfNode> nodes, int fromType) {
        changePrivate(nodes, true);
    }

    protected void cancelPrivate(List<BookShelfNode> nodes, int fromType) {
        changePrivate(nodes, false);
    }

    private void changePrivate(List<BookShelfNode> nodes, final boolean open) {
        final List<Long> ids = getBookIds(nodes);
        if (ids.isEmpty() || getBaseActivity() == null) {
            return;
        }
        ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.updatePrivateProperty(ids, open ? 1 : 0);
                            mAdapter.refresh();
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                Logger.e(TAG, "changePrivate failed " + e);
            }
        };
        if (open) {
            BookReadPrivateHelper.openReadPrivate(getBaseActivity(), ids, listener, null);
        } else {
            BookReadPrivateHelper.closeReadPrivate(getBaseActivity(), ids, listener, null);
        }
    }

    /** Moves the nodes to a category (the tab shows its category dialog). */
    protected abstract void categoryTo(List<BookShelfNode> nodeList, int fromType);

    /** The category chosen in the category grid. */
    protected abstract void doChooseCategory(MetroItem metroItem);

    /** Shows the books of a category (-100: all). */
    protected abstract void setListViewDataByCateId(int categoryId);

    /** Back on the shelf when the app is to close. */
    protected abstract void quit();

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 300005:
                onClickBook((Mark) msg.obj, msg.arg1);
                return true;
            case 300006:
                return onLongClickBook(msg.arg1);
            case 20004:
                setListViewDataByCateId(msg.arg1);
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }
}
