/*
 * Turns reading privacy on or off for a list of books by queuing one BookSetPrivateTask with a
 * model per book id, using state 0 to open and 1 to close. Both entry points stop with a toast
 * when the network is down. A signed-out user is sent to login first. The change then resumes from
 * the login callback, but only if every book is still found in the bookmark store. Opening shows a
 * confirmation dialog once per user, tracked in user config; later opens apply at once.
 */
package com.qq.reader.module.bookshelf;

import android.app.Activity;
import android.content.DialogInterface;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.BookSetPrivateTask;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.model.BookSercetModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookReadPrivateHelper {
    /**
     * Only the positive button applies the change. Cancel and back just close the dialog, and
     * clicks on either button are tracked.
     */
    private static AlertDialog buildPrivateDialog(final Activity activity, final ReaderJSONNetTaskListener listener, final List<Long> bookIds) {
        return new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.open_read_private).setMessage(R.string.open_read_private_dialog_message).setPositiveButton(R.string.notices_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                setPrivateState(0, listener, bookIds);

                EventTrackAgent.trackDialogButtonClick(di, i);
            }
        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                EventTrackAgent.trackDialogButtonClick(di, i);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
            }
        }).create();
    }

    /**
     * Returns false at the first id with no bookmark row, and true for an empty list. Ids are
     * turned into strings before the lookup.
     */
    private static boolean allInBookmarks(List<Long> bookIds) {
        Iterator<Long> iterator = bookIds.iterator();
        while (iterator.hasNext()) {
            Long bookId = iterator.next();
            if (BookmarkHandle.getInstance().queryMark(bookId + "", true, false) == null) {
                return false;
            }
        }
        return true;
    }

    public static void openReadPrivate(final ReaderBaseActivity activity, final List<Long> bookIds, final ReaderJSONNetTaskListener listener, final Runnable onDone) {
        if (!NetWorkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), R.string.net_not_available, 0).show();
            return;
        }
        // When the user is signed out and the activity is null, nothing happens and onDone is not
        // run.
        if (!LoginManager.isLogin()) {
            if (activity != null) {
                activity.setLoginNextTask(new ILoginNextTask() {
                    @Override
                    public void onNextStep(int loginResult) {
                        // onDone runs after any successful login, even when a book is no longer
                        // bookmarked and nothing changed. A failed login runs nothing.
                        if (loginResult == 1) {
                            if (allInBookmarks(bookIds)) {
                                String userId = Config.UserConfig.getUserId(ReaderApplication.getApplicationImp());
                                // The flag is cleared before the dialog shows, so a cancelled
                                // dialog still suppresses the dialog the next time.
                                if (Config.UserConfig.needShowReadPrivateDialog(ReaderApplication.getApplicationImp(), userId)) {
                                    Config.UserConfig.setNeedShowReadPrivateDialog(ReaderApplication.getApplicationImp(), userId, false);
                                    buildPrivateDialog(activity, listener, bookIds).show();
                                } else {
                                    setPrivateState(0, listener, bookIds);
                                }
                            }
                            if (onDone != null) {
                                onDone.run();
                            }
                        }
                    }
                });
                activity.startLogin();
            }
        } else {
            // On this signed-in path onDone is never run.
            String userId = Config.UserConfig.getUserId(ReaderApplication.getApplicationImp());
            if (Config.UserConfig.needShowReadPrivateDialog(ReaderApplication.getApplicationImp(), userId)) {
                Config.UserConfig.setNeedShowReadPrivateDialog(ReaderApplication.getApplicationImp(), userId, false);
                buildPrivateDialog(activity, listener, bookIds).show();
            } else {
                setPrivateState(0, listener, bookIds);
            }
        }
    }

    public static void closeReadPrivate(final ReaderBaseActivity activity, final List<Long> bookIds, final ReaderJSONNetTaskListener listener, final Runnable onDone) {
        if (!NetWorkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), R.string.net_not_available, 0).show();
            return;
        }
        if (!LoginManager.isLogin()) {
            // The user id is captured before login, so the close proceeds only if login returns
            // the same account. A different account leaves its books untouched.
            final String userIdBeforeLogin = Config.UserConfig.getUserId(ReaderApplication.getApplicationImp());
            activity.setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int loginResult) {
                    if (loginResult == 1) {
                        if (allInBookmarks(bookIds)) {
                            String userId = Config.UserConfig.getUserId(ReaderApplication.getApplicationImp());
                            if (userIdBeforeLogin.equals(userId)) {
                                setPrivateState(1, listener, bookIds);
                            }
                        }
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                }
            });
            activity.startLogin();
        } else {
            // Closing never asks for confirmation, and onDone is not run on this signed-in path.
            setPrivateState(1, listener, bookIds);
        }
    }

    /**
     * Each id becomes a string by concatenation and gets the same state. An empty list still
     * queues a task with no models, and results go to the listener.
     */
    private static void setPrivateState(int state, ReaderJSONNetTaskListener listener, List<Long> bookIds) {
        ArrayList<BookSercetModel> modelList = new ArrayList<>();
        Iterator<Long> iterator = bookIds.iterator();
        while (iterator.hasNext()) {
            Long bookId = iterator.next();
            BookSercetModel model = new BookSercetModel();
            model.setBid(bookId + "");
            model.setPrivateProperty(state);
            modelList.add(model);
        }
        BookSetPrivateTask task = new BookSetPrivateTask(listener, modelList);
        ReaderTaskHandler.getInstance().addTask(task);
    }
}
