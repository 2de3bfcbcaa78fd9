/*
 * Shows a dialog for a search-code result that offers a grid of gift books, and handles claiming,
 * reading and sharing from it. SearchCodeBookList parses the server's description and book list
 * and builds the dialog. bindData fills the title, grid cells and buttons from that data, and runs
 * again with fresh data after a successful claim. Network replies from the claim and share tasks
 * reach the UI only through a weakly held Handler, so they are dropped once that handler is gone.
 * show registers a receiver for share results and onDismiss unregisters it; a successful share
 * triggers a request, after which every listed book is added to the shelf.
 */
package com.qq.reader.module.bookstore.search.code;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.search.task.GetSearchCodeGiftTask;
import com.qq.reader.module.bookstore.search.task.ShareInfiniteCardTask;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.IShareDlgAdapter;
import com.qq.reader.share.request.ShareRequestForPage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.gcl.GridConstraintLayout;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.Debug;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the currently bound data and the one selected cell; at most one cell is selected at a
 * time.
 */
public final class SearchCodeBookListDialog extends BaseDialog {

    /**
     * Search-code payload for the book-list dialog: it adds a description and the parsed books to
     * the inherited fields, and builds SearchCodeBookListDialog for itself.
     */
    public static final class SearchCodeBookList extends BaseSearchCodeData {

        private String desc;

        /**
         * Filled by parseExtra in response order and null until then; getStatKey treats null or
         * empty as a plain book list.
         */
        private List<BookItem> bookItems;

        /**
         * One gift book. Types 1 and 2 decide how the book is added to the shelf, and a type of 2
         * on the first item makes the stat key comic.
         */
        static final class BookItem {

            long bookId;

            String bookName;

            boolean selected;

            int type;

            @Override
            protected BookItem clone() {
                // Copies the four fields into a new item; the name string reference is shared, not
                // copied.
                BookItem bookItem = new BookItem();

                bookItem.bookId = this.bookId;
                bookItem.bookName = this.bookName;
                bookItem.selected = this.selected;
                bookItem.type = this.type;
                return bookItem;
            }

            /**
             * Overwrites all four fields of an existing item instead of allocating a new one.
             */
            void copyTo(BookItem dest) {
                dest.bookId = this.bookId;
                dest.bookName = this.bookName;
                dest.selected = this.selected;
                dest.type = this.type;
            }

            /**
             * Returns false for a null object, which parseExtra relies on to skip entries that
             * aren't JSON objects. Missing keys fall back to the opt defaults: id 0, empty name,
             * not selected and type 1. Anything thrown while reading is logged and also gives
             * false.
             */
            boolean parseFrom(JSONObject json) {
                if (json == null) {
                    return false;
                }

                try {
                    bookId = json.optLong("bid");
                    bookName = json.optString("bookName");
                    // Only a value of 1 counts as selected; 0, a missing key or any other number
                    // gives false.
                    selected = json.optInt("select") == 1;
                    type = json.optInt("type", 1);
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return false;
            }
        }

        // bit 4 of the flags marks the gift as already received
        private void setReceived(boolean received) {
            // Sets or clears only the value-4 bit of the inherited flags and keeps the other bits;
            // for example, flags 1 becomes 5 when received, and 5 goes back to 1 when not.
            if (received) {
                flags |= 4;
            } else {
                flags &= ~4;
            }
        }

        @Override
        public BaseDialog createDialog(@NonNull Activity activity, @NonNull String fromPage, @NonNull Handler mDialogFunHandler) {
            // Unlike the coupon payload, repeat data still opens this dialog, where
            // updateNextButton shows a read label instead of a claim.
            return new SearchCodeBookListDialog(activity, this, fromPage, mDialogFunHandler);
        }

        @Override
        protected void parseExtra(JSONObject json) throws Exception {
            desc = json.optString("desc");
            JSONArray booklistJson = json.optJSONArray("booklist");

            // Precondition: booklist must be a JSON array. If it is missing, length() is called on
            // null and the exception leaves through the throws clause.
            int bookCount = booklistJson.length();
            bookItems = new ArrayList<>(bookCount);

            for (int i = 0; i < bookCount; i++) {
                BookItem item = new BookItem();
                // Non-object entries come back null from optJSONObject and are dropped, so the
                // list can be shorter than the array.
                if (item.parseFrom(booklistJson.optJSONObject(i))) {
                    bookItems.add(item);
                }
            }
        }

        /**
         * Joins four parts with underscores: content kind from the first book's type, then login,
         * repeat and activity state. For example, a first book of type 2 with available,
         * first-time, active data gives comic_login_first_act; an empty list with none of the
         * three flags gives book_nolog_first_inact.
         */
        protected String getStatKey() {
            return (bookItems == null || bookItems.isEmpty() || bookItems.get(0).type != 2 ? "book" : "comic") + '_'
                    + (isAvailable() ? "login" : "nolog") + '_' + (isRepeat() ? "repeat" : "first") + '_'
                    + (isActivity() ? "act" : "inact");
        }
    }

    /**
     * Root of the inflated layout; every child view is looked up under it through the ViewHolder
     * cache.
     */
    private final ConstraintLayout rootLayout;

    /**
     * Reassigned on each bindData; its label and enabled state follow the data's login, repeat and
     * activity flags.
     */
    private TextView nextButton;

    /**
     * The data last passed to bindData, replaced by the fresh reply after a claim; show and the
     * share receiver read it.
     */
    private SearchCodeBookList bookList;

    /**
     * The checked cell, or null when none is checked. The click listener and bindData set it, and
     * requestGift reads the book to claim from it.
     */
    private SearchCodeGiftBookView selectedBookView;

    /**
     * Keeps a single selection: a first click checks the cell, a click on another cell moves the
     * check, and a click on the selected cell leaves it checked. Each change enables the next
     * button with the claim-one label.
     */
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SearchCodeGiftBookView view = (SearchCodeGiftBookView) v;

            if (selectedBookView == null) {
                view.setChecked(true);
                selectedBookView = view;

                nextButton.setEnabled(true);
                nextButton.setText("领取1本");
            } else if (selectedBookView != view) {
                view.setChecked(true);
                selectedBookView.setChecked(false);

                selectedBookView = view;

                nextButton.setEnabled(true);
                nextButton.setText("领取1本");
            }
            // Tracked on every click, including a repeat click on the already selected cell.
            EventTrackAgent.onClick(v);
        }
    };

    /**
     * Held weakly so a pending network reply doesn't keep the caller's handler alive; once the
     * handler is collected, UI updates from replies are dropped.
     */
    private WeakReference<Handler> handlerRef;

    private final String fromPage;

    /**
     * Runs the task on the handler, delayed only when delayMills is positive; zero or negative
     * posts at once. Does nothing when the handler is gone. Every caller here passes 0.
     */
    private void postToHandler(Runnable task, long delayMills) {
        if (handlerRef.get() == null) {
            return;
        }

        if (delayMills > 0) {
            handlerRef.get().postDelayed(task, delayMills);
        } else {
            handlerRef.get().post(task);
        }
    }

    /**
     * Claims the selected book. The next button reaches this only for available, active,
     * first-time data, and in that state it stays disabled until a book is picked, so
     * selectedBookView is set. The book id and type are read here once and reused when the
     * response arrives.
     */
    private void requestGift() {
        final long claimedBookId = selectedBookView.getViewData().bookId;
        final int claimedType = selectedBookView.getViewData().type;
        // Every UI change this listener makes goes through postToHandler rather than being done
        // inside the callback.
        GetSearchCodeGiftTask task = new GetSearchCodeGiftTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, final Exception e) {
                e.printStackTrace();

                postToHandler(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(getContext(), "领取失败", Toast.LENGTH_SHORT).show();
                    }
                }, 0);
            }

            @Override
            public void onConnectionRecieveData(final ReaderProtocolTask readerProtocolTask, String responseStr, long requestTime) {
                try {
                    JSONObject json = new JSONObject(responseStr);
                    // Only a passwordgiftlist object is handled; when it is absent, nothing is
                    // shown and the dialog stays as it is.
                    JSONObject dataJson = json.optJSONObject("passwordgiftlist");
                    if (dataJson != null) {
                        final SearchCodeBookList newData = new SearchCodeBookList();
                        newData.parseFromJson(dataJson);

                        // A negative code is a refusal: the server's toast is shown if present,
                        // otherwise a fixed failure text.
                        if (newData.code < 0) {
                            final String tips;

                            if (TextUtils.isEmpty(newData.toast)) {
                                tips = "领取失败";
                            } else {
                                tips = newData.toast;
                            }

                            postToHandler(new Runnable() {
                                @Override
                                public void run() {
                                    ReaderToast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
                                }
                            }, 0);
                        } else {
                            // Marks the fresh data as received before it is bound, so the rebind
                            // sees that bit set.
                            newData.setReceived(true);

                            JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(getContext());

                            // The claimed book goes to the shelf by its type: type 2 through
                            // addToBookshelf with 3, and type 1 through addById with 0. Any other
                            // type is not added.
                            if (claimedType == 2) {
                                jsAddToBookShelf.addToBookshelf(String.valueOf(claimedBookId), String.valueOf(3));
                            } else if (claimedType == 1) {
                                jsAddToBookShelf.addById(String.valueOf(claimedBookId), "0");
                            }

                            postToHandler(new Runnable() {
                                @Override
                                public void run() {
                                    // Rebinding swaps in the fresh data and refreshes the title,
                                    // cells and next-button label while the dialog stays open.
                                    bindData(newData);
                                }
                            }, 0);
                        }
                    }
                } catch (Exception e) {
                    // Bad JSON or any other failure while handling the reply ends in the same
                    // failure toast as a connection error.
                    e.printStackTrace();

                    postToHandler(new Runnable() {
                        @Override
                        public void run() {
                            ReaderToast.makeText(getContext(), "领取失败", Toast.LENGTH_SHORT).show();
                        }
                    }, 0);
                }
            }
        }, fromPage, String.valueOf(selectedBookView.getViewData().bookId));

        // Queued on the shared task handler; the reply comes back through the listener above.
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Order matters: the handler and fromPage are stored and the layout is inflated before
     * bindData, which looks up views under rootLayout.
     */
    public SearchCodeBookListDialog(Activity activity, SearchCodeBookList data, String fromPage, Handler mDialogFunHandler) {
        super();

        this.handlerRef = new WeakReference<Handler>(mDialogFunHandler);
        this.fromPage = fromPage;

        initDialog(activity, null, R.layout.dialog_search_code_book_list, 0, false);
        rootLayout = (ConstraintLayout) findViewById(R.id.root);

        bindData(data);

        setCanceledOnTouchOutside(true);
        // The stat key comes from the data passed here; a later rebind after a claim does not
        // change it.
        setStatistical(new IStatistical() {

            @Override
            public void collect(@NonNull DataSet dataSet) {
                dataSet.put("pdid", data.getStatKey());
            }
        });
    }

    /**
     * Can run again on an open dialog: grid cells are reused by row and column, and listeners are
     * set anew each time.
     */
    private void bindData(@NonNull final SearchCodeBookList data) {

        this.bookList = data;

        TextView tvTitle = (TextView) ViewHolder.findCachedView(rootLayout, R.id.tv_title);
        TextView tvSubTitle = (TextView) ViewHolder.findCachedView(rootLayout, R.id.tv_subtitle);

        tvTitle.setText(data.title);
        tvSubTitle.setText(data.desc);

        {
            GridConstraintLayout bookContainerLayout = (GridConstraintLayout) ViewHolder.findCachedView(rootLayout, R.id.gcl_book_container);

            int bookCount = data.bookItems.size();

            int colCount = bookContainerLayout.getColCount();
            // Ceiling of bookCount / colCount: 7 books in 3 columns gives 6/3+1 = 3 rows, and 0
            // books gives -1/3 = 0 in Java, so 1 row.
            int rowCount = (bookCount - 1) / colCount + 1;


            ImageView bottomContainerView = (ImageView) ViewHolder.findCachedView(rootLayout, R.id.iv_book_container_shadow);
            // The shadow shows only past two rows, for example with 7 books in 3 columns.
            bottomContainerView.setVisibility(rowCount > 2 ? View.VISIBLE : View.GONE);

            for (int i = 0; i < bookCount; i++) {
                try {
                    // Books fill the grid row by row: with 3 columns, index 4 goes to row 1,
                    // column 1.
                    int row = i / colCount;
                    int col = i % colCount;

                    SearchCodeGiftBookView bookView = (SearchCodeGiftBookView) bookContainerLayout.getCellView(row, col);

                    // A 70dp-wide cell is created and added only when the grid has none at that
                    // position; otherwise the existing view is reused.
                    if (bookView == null) {
                        bookView = new SearchCodeGiftBookView(getContext());

                        bookView = (SearchCodeGiftBookView) bookContainerLayout.addCell(new GridConstraintLayout.CellBuilder(bookView, row, col)
                                .setSize(YWCommonUtil.dpToPx(70), ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    // The check mark shows only for logged-in, active, first-time data, the one
                    // state where a book is claimed by picking it.
                    bookView.setSelectVisible(data.isAvailable() && data.isActivity() && (!data.isRepeat()));
                    bookView.setViewData(data.bookItems.get(i));
                    // A cell that reports checked after its data is set becomes the selection, so
                    // a preselected book can enable the claim button in updateNextButton.
                    if (bookView.isChecked()) {
                        selectedBookView = bookView;
                    }
                    // Clicks select only for active, first-time data; otherwise the listener is
                    // removed so reused cells don't keep one from an earlier bind.
                    if (data.isActivity() && (!data.isRepeat())) {
                        bookView.setOnClickListener(bookClickListener);
                    } else {
                        bookView.setOnClickListener(null);
                    }
                } catch (Exception e) {
                    // A failure on one cell is logged, and the loop goes on with the next cell.
                    e.printStackTrace();
                }
            }

            ((TextView) ViewHolder.findCachedView(rootLayout, R.id.tv_share_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareInfiniteCard();
                    EventTrackAgent.onClick(v);
                }
            });
            ((TextView) ViewHolder.findCachedView(rootLayout, R.id.tv_share_btn_tag)).setText(bookCount + "本全免费");

        }

        ViewHolder.findCachedView(rootLayout, R.id.iv_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                safeDismiss();
                EventTrackAgent.onClick(v);
            }
        });

        nextButton = (TextView) ViewHolder.findCachedView(rootLayout, R.id.tv_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three paths. Unavailable data starts login and dismisses the dialog. Active,
                // first-time data claims the picked book and leaves the dialog open. Any other
                // state opens data.url and dismisses.
                if (!data.isAvailable()) {
                    // When the data is unavailable but the user is already logged in, the click is
                    // only tracked. After login, data.url is opened only for result code 1.
                    if (!LoginManager.isLogin()) {
                        ILoginNextTask loginNextTask = new ILoginNextTask() {
                            @Override
                            public void onNextStep(int loginResultCode) {
                                if (loginResultCode == 1) {
                                    try {
                                        URLCenter.excuteURL(getActivity(), data.url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        // getActivity must be a ReaderBaseActivity here, or the cast throws.
                        startLoginWithTask((ReaderBaseActivity) getActivity(), loginNextTask);
                        safeDismiss();
                    }
                } else if (data.isActivity() && (!data.isRepeat())) {
                    requestGift();
                } else {
                    try {
                        URLCenter.excuteURL(getActivity(), data.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    safeDismiss();
                }
                EventTrackAgent.onClick(v);
            }
        });

        // Runs after the cells are bound so that selectedBookView reflects any preselected book.
        updateNextButton(data);

    }

    /**
     * Asks the server for a share id and, on success, opens the share dialog, whose summary links
     * to the event page with that id. A non-zero code or an empty id goes through
     * onConnectionError and shows the retry toast.
     */
    private void shareInfiniteCard() {
        ShareInfiniteCardTask task = new ShareInfiniteCardTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, final Exception e) {
                e.printStackTrace();

                postToHandler(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(getContext(), "出错啦，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }, 0);
            }

            @Override
            public void onConnectionRecieveData(final ReaderProtocolTask readerProtocolTask, String responseStr, long requestTime) {
                try {
                    JSONObject json = new JSONObject(responseStr);
                    if (json.optInt("code") == 0) {
                        String shareUid = json.optString("data");
                        if (TextUtils.isEmpty(shareUid)) {
                            // An empty id reuses the error path, so the user sees the same retry
                            // message.
                            onConnectionError(readerProtocolTask, new Exception("failed to get share code"));
                            return;
                        }

                        postToHandler(new Runnable() {
                            @Override
                            public void run() {
                                // Both ids switch with Debug.isDebug() and feed the summary URL
                                // below.
                                String activityId = Debug.isDebug() ? "99806" : "11942";
                                String myId = Debug.isDebug() ? "99803" : "11923";

                                IShareClientApi shareClientApi = YWRouter.getProvider(IShareClientApi.class);
                                ShareRequestAction action = new ShareRequestForPage(ReaderApplication.getApplicationImp());
                                action.setSummary(OldServerUrl.ACTIVITY_BASE_URL + "event/act11911/share.html?shareUid=" + shareUid + "&myid=" + myId + "&actid=" + activityId)
                                        .setShareUrl("https://static.example/share/share_cover.jpg")
                                        .setSourceName("送你一张QQ阅读「无限阅读卡」")
                                        .setText("领QQ阅读全场书籍限免。");

                                // Custom share dialog: the adapter selects UI type 1 and the
                                // infinite-card layout.
                                shareClientApi.createShareDialogWithOptions(getActivity(), action, null, new IShareDlgAdapter() {
                                    @Override
                                    public int getShareUIType() {
                                        return 1;
                                    }

                                    @Override
                                    public Integer getDialogLayoutId() {
                                        return R.layout.infinite_card_share_dialog;
                                    }

                                }, null).show();

                            }
                        }, 0);

                    } else {
                        onConnectionError(readerProtocolTask, new Exception("connection error"));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; no toast is shown.
                    e.printStackTrace();
                }
            }
        });

        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Picks the label from the state. Unavailable gives the login label, and repeat gives a read
     * label worded by activity. First-time inactive gives read-now. First-time active is disabled
     * with the pick label until a book is selected, then shows claim-one. Only this last case
     * calls setEnabled.
     */
    private void updateNextButton(@NonNull SearchCodeBookList data) {
        if (!data.isAvailable()) {
            nextButton.setText("登录领取");
        } else if (data.isRepeat()) {
            if (data.isActivity()) {
                nextButton.setText("去阅读");
            } else {
                nextButton.setText("立即去读");
            }
        } else {
            if (!data.isActivity()) {
                nextButton.setText("立即去读");
            } else {
                if (selectedBookView == null) {
                    nextButton.setEnabled(false);
                    nextButton.setText("勾选领取");
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setText("领取1本");
                }
            }
        }
    }

    /**
     * Handles the app's share-result broadcast. On success it opens the event page, then sends a
     * gift request for the selected book. When any reply arrives, every book in bookList is added
     * to the shelf by type, a count toast is shown and the dialog closes. A failed share or
     * request shows nothing.
     */
    private BroadcastReceiver shareResponseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.xx.reader.share.respon".equals(intent.getAction())) {
                    // Only an extra of 1 counts as success; a missing extra defaults to 0.
                    boolean isSuccess = intent.getIntExtra("success", 0) == 1;
                    if (isSuccess) {
                        String activityId = Debug.isDebug() ? "99806" : "11942";
                        String myId = Debug.isDebug() ? "99803" : "11923";
                        URLCenter.excuteURL(getActivity(), OldServerUrl.ACTIVITY_BASE_URL + "event/act11911/index.html?actid=" + activityId + "&myid=" + myId);

                        GetSearchCodeGiftTask jsAddTask = new GetSearchCodeGiftTask(new ReaderJSONNetTaskListener() {
                            @Override
                            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {

                            }

                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String responseStr, long requestTime) {
                                // The reply body is not read; its arrival alone triggers the shelf
                                // adds.
                                JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(getContext());

                                for (SearchCodeBookList.BookItem bookItem : bookList.bookItems) {
                                    if (bookItem.type == 1) {
                                        jsAddToBookShelf.addById(String.valueOf(bookItem.bookId), "0");
                                    } else if (bookItem.type == 2) {
                                        jsAddToBookShelf.addToBookshelf(String.valueOf(bookItem.bookId), String.valueOf(3));
                                    }
                                }

                                postToHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReaderToast.makeText(getContext(), bookList.bookItems.size() + "本书已加书架，邀请好友免费读", Toast.LENGTH_SHORT).show();

                                        dismiss();
                                    }
                                }, 0);
                            }
                        }, fromPage, String.valueOf(selectedBookView.getViewData().bookId));

                        ReaderTaskHandler.getInstance().addTask(jsAddTask);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from the URL call, is logged, and the broadcast is
                // otherwise ignored.
                e.printStackTrace();
            }
        }

    };

    /**
     * Unregisters the receiver that show registered, so no share result reaches a dismissed
     * dialog.
     */
    @Override
    public void onDismiss() {

        super.onDismiss();
        ReceiverMonitor.unregisterReceiver(getActivity(), shareResponseReceiver);
    }

    /**
     * The next task is set before login starts, so the activity holds it when the login result
     * comes back.
     */
    protected void startLoginWithTask(ReaderBaseActivity act, ILoginNextTask loginNextTask) {
        act.setLoginNextTask(loginNextTask);
        act.startLogin();
    }

    /**
     * Logged-in, first-time data without an activity has no claim step, so all its books go to the
     * shelf as the dialog opens. The receiver is registered before super.show().
     */
    @Override
    public void show() {
        if (bookList.isAvailable() && (!bookList.isRepeat()) && (!bookList.isActivity())) {
            if (bookList.bookItems != null && !bookList.bookItems.isEmpty()) {
                JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(getActivity());
                for (SearchCodeBookList.BookItem bookItem : bookList.bookItems) {
                    if (bookItem.type == 1) {
                        jsAddToBookShelf.addById(String.valueOf(bookItem.bookId), "0");
                    } else if (bookItem.type == 2) {
                        jsAddToBookShelf.addToBookshelf(String.valueOf(bookItem.bookId), String.valueOf(3));
                    }
                }
            }

        }

        IntentFilter shareResponseFilter = new IntentFilter("com.xx.reader.share.respon");
        // Android 13 (TIRAMISU) and later take the export flag, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out. Older versions register through ReceiverMonitor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(shareResponseReceiver, shareResponseFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ReceiverMonitor.registerReceiver(getActivity(), shareResponseReceiver, shareResponseFilter);
        }
        super.show();

    }
}
