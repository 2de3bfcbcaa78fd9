/*
 * Drives a book list detail screen. Pages are built from argument bundles and handed to
 * PageDataLoader with this presenter's handler; handleMessage receives the results. A first-page
 * result is copied into mainPage, and a next-page result is copied into nextPage, whose books are
 * appended to the shared bookList. updateListView then merges nextPage's cards into mainPage.
 * nextPage also marks a load in progress: loadNextPage starts a request only while it is null, and
 * updateListView clears it. Collect, uncollect and delete send protocol tasks through
 * ReaderTaskHandler, and their listeners post view and toast updates with runOnUiThread.
 */
package com.qq.reader.module.booklist.detail.presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.common.db.handle.HistoryInfoHandler;
import com.qq.reader.common.readertask.protocol.CollectBookListTask;
import com.qq.reader.common.readertask.protocol.DeleteBookListTask;
import com.qq.reader.common.readertask.protocol.UnCollectBookListTask;
import com.xx.reader.common.stat.ServerLog;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.card.ItemBookCard;
import com.qq.reader.module.booklist.detail.constract.BookListDetailContract;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.NativeBaseServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerLimitTimeDiscountBuyPage;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the Handler.Callback for its own handler, so results from PageDataLoader come back
 * through handleMessage.
 */
public class BookListDetailPresenter implements BookListDetailContract.Presenter, Handler.Callback {
    private BookListDetailActivity activity;
    /**
     * Copied from the first args given to loadNextPage and then reused on every later call, with
     * only the page index and the build signal rewritten.
     */
    private Bundle nextPageArgs = null;
    /**
     * Created once in loadFirstPage. Later results are copied into this object rather than
     * replacing it, so the adapter bound to it stays valid.
     */
    public NativeBasePage mainPage = null;
    /**
     * Non-null from the moment loadNextPage creates it until updateListView merges it and sets it
     * back to null.
     */
    public NativeBasePage nextPage = null;
    /**
     * Taken from mainPage when a first-page result arrives. Books from each next page are appended
     * to its model list.
     */
    public BookList bookList = null;
    public WeakReferenceHandler handler = null;

    public BookListDetailPresenter(BookListDetailActivity activity) {
        this.activity = activity;
        // The callback is this presenter, so every message the loader posts to this handler ends
        // up in handleMessage.
        handler = new WeakReferenceHandler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 500000:// mainPage相关
            case 500001:// insertPage相关
                if (msg.obj != null) {
                    NativeBasePage nbPage = null;
                    if (msg.obj instanceof NativeBaseServerPage) {
                        NativeBaseServerPage inPage = (NativeBaseServerPage) msg.obj;
                        // String.valueOf turns a missing signal into the text "null" instead of a
                        // null reference, so indexOf cannot throw. Any signal containing
                        // "nextpage" is treated as a next-page result.
                        String inPageBuildSignal = String.valueOf(inPage.getArguments().getString("URL_BUILD_PERE_SIGNAL"));
                        // loadNextPage writes this signal into the next-page bundle, which is how
                        // its results are told apart from first-page results.
                        if (inPageBuildSignal.indexOf("nextpage") != -1) {// 下一页
                            if (nextPage == null) {
                                // A break here leaves the switch and returns true with no view
                                // update.
                                break;// code预防缓存没更新，不应该执行这句话
                            }
                            // Filling nextPage, not mainPage, lets updateListView later append its
                            // cards with addMore.
                            nextPage.copyFrom(inPage);// 执行页面填充
                            List<BookListBook> models = ((BookListDetailPage) nextPage).bookList.getBookListModelList();
                            bookList.getBookListModelList().addAll(models);// 追加下一页的书
                        } else {// 首页
                            // The first-page result is copied into the existing mainPage, and
                            // bookList is then re-read from it.
                            nbPage = mainPage;// 因为是mainPage，所以用不着缓存，直接拿当前的过来就行
                            nbPage.copyFrom(inPage);// 直接设置给mainPage
                            bookList = ((BookListDetailPage) mainPage).bookList;
                        }
                    } else if (msg.obj instanceof NativeBasePage) {
                        // A result that is a plain NativeBasePage is also copied into mainPage,
                        // but bookList is not re-read in this branch.
                        NativeBasePage inPage = (NativeBasePage) msg.obj;
                        nbPage = mainPage;
                        nbPage.copyFrom(inPage);
                    }

                    // Runs for both first-page and next-page results, so history is saved and the
                    // header counts are refreshed each time a page arrives.
                    if (mainPage != null && mainPage instanceof BookListDetailPage) {

                        // 保存到最近浏览历史
                        saveHistory();

                        int bookStatus = bookList.getBsStatus();
                        // Status 0 or 1 shows the list and merges any pending nextPage. Any other
                        // status shows the waiting-check view instead, and updateListView is not
                        // called.
                        if(bookStatus == 0 || bookStatus == 1) {
                            updateListView();
                            activity.showListView();
                        }else{
                            //要给审核状态页面设置tip
                            activity.showWaitCheck(bookStatus);
                        }
                        // An empty count is replaced with "0" so the parseInt on the next line,
                        // and the ones in collectBookList and uncollectBookList, get a number. For
                        // example "" becomes "0", which parses to 0.
                        if (TextUtils.isEmpty(bookList.getCollectCount())) {
                            bookList.setCollectCount("0");
                        }
                        activity.updateCommentCollectView(bookList.getCommentCount(), Integer.parseInt(bookList.getCollectCount()), bookList.getCollect(), bookList.getChickens());
                    }
                } else {
                    Logger.d("BookList", "msg.obj == null");
                }
                break;
            // The failed page replaces the screen only when the list is null or GONE, so a failed
            // refresh over content already shown keeps that content. Both header buttons are
            // hidden either way.
            case 500004:// mainpage fail

                stopRefreshing();
                if (activity.mListView == null || activity.mListView.getVisibility() == View.GONE) {
                    activity.showFailedPage();
                }
                activity.rightImage.setVisibility(View.GONE);
                activity.rightCollectImage.setVisibility(View.GONE);
                break;
            // Code 111 means the login session has expired: a toast is shown, then the activity is
            // asked to run function_type 3.
            case 111:// 登录态失效
                ReaderToast.makeText(
                        Init.a(),
                        "登录态失效，请重新登录",
                        Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 3);
                activity.doFunction(bundle);
                break;
            default:
                return false;
        }
        return true;
    }

    // 合并下一页数据，或刷新当前页
    @TargetApi(21)
    public void updateListView() {
        if (nextPage != null) {
            // A next page with no cards ends paging, and the list shows its all-loaded footer.
            if (nextPage.getCards().size() <= 0) {
                activity.mListView.showLoadAllFinished();
            } else {
                mainPage.addMore(nextPage);

                activity.mListView.stopLoadMore();
                if (activity.mAdapter != null) {
                    try {
                        // Position is captured before rebinding. For example, with 20 adapter
                        // items and 8 visible children, firstChild is 19 and the top offset is
                        // read from child 6.
                        int firstChild = activity.mAdapter.getCount()-1;
                        int childCount = activity.mListView.getChildCount()-2;
                        int top = 0;
                        // With fewer than two children, childCount is negative, so top stays 0.
                        if(childCount >=0 && childCount < activity.mListView.getChildCount()){
                            View child0 = activity.mListView.getChildAt(childCount);
                            if(child0 != null){
                                top = child0.getTop();
                            }
                        }
                        activity.mAdapter.setPage(this.mainPage);
                        // If refreshCards returns false and an adapter is attached, a notify is
                        // enough. Otherwise the adapter is set again, which resets the scroll, so
                        // the saved index and offset are applied with setSelectionFromTop.
                        if (!activity.mAdapter.refreshCards() && activity.mListView.getAdapter() != null) {
                            activity.mAdapter.notifyDataSetChanged();
                        }else{
                            activity.mListView.setAdapter(activity.mAdapter);
                            if (firstChild >= 0 && firstChild < activity.mAdapter.getCount()){
                                activity.mListView.setSelectionFromTop(firstChild, top);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("NativePageFragmentforOther", e.getMessage());
                    }
                }
                // The same mainPage.hasNextPage() check decides in loadNextPage whether another page is
                // requested.
                if (!mainPage.hasNextPage()) {
                    activity.mListView.showLoadAllFinished();
                }
            }
            // Clearing nextPage is what allows loadNextPage to request the following page.
            nextPage = null;
        } else if (mainPage != null) {
            // Only for the limited-time discount page type: its event list is broadcast under
            // BROADCAST_ACTION_FRAGMENT_NOTIFY before the redraw.
            if (mainPage instanceof NativeServerLimitTimeDiscountBuyPage) {
                Intent i = new Intent();
                i.setAction("BROADCAST_ACTION_FRAGMENT_NOTIFY");
                i.putExtra("EXTRA_PARAM_KEY_EVENT_LIST", ((NativeServerLimitTimeDiscountBuyPage) mainPage).eventList);
                RelationBootMonitor.sendBroadcast(ReaderApplication
                        .getApplicationImp(), i);
            }

            List<BaseCard> cardList = mainPage.getCards();
            // A null or empty card list leaves the current view as it is.
            if (cardList != null && cardList.size() > 0) {
                activity.notifyRefreshListView(mainPage);
            }
        }

    }

    /**
     * Records the list under history type 4, with its id turned into a string and its title. It is
     * called for every page result handled while mainPage is a BookListDetailPage.
     */
    private void saveHistory() {
        HistoryInfoHandler.getInstance().addHistory(4,
                "" + bookList.getBookListId(),
                bookList.getTitle());
    }

    // 加载下一页，没有下一页时结束加载更多
    public void loadNextPage(Bundle args) {

        if (mainPage != null && nextPage == null) {
            boolean isNLetter = false;
            isNLetter = mainPage.hasNextPage();
            if (isNLetter) {
                long index = 0L;
                if (nextPageArgs == null) {
                    // The caller's bundle is copied only once, so bundles passed on later calls
                    // are ignored.
                    nextPageArgs = new Bundle(args);
                }
                index = mainPage.getNextPageIndex();
                // Index and signal are written only when the index is non-zero. With zero, the
                // bundle keeps whatever it held before.
                if (index != 0) {
                    nextPageArgs.putLong("KEY_PAGEINDEX", index);
                    nextPageArgs.putString("URL_BUILD_PERE_SIGNAL",
                            "nextpage");
                }
                nextPage = PageManager.getInstance().createPage(nextPageArgs, activity);

                // The page uses refresh mode 1001 and is loaded with the same flag that
                // loadPageData passes as isNeedCache. The result returns through handler to
                // handleMessage.
                nextPage.setRefreshMode(1001);
                //把临时对象实例 nextPage 交个加载中心处理 。
                PageDataLoader.getInstance().loadPage(Init.a(), nextPage,
                        handler, true);

            } else {

                // When mainPage reports no further page, the list shows its all-loaded footer
                // instead of loading.
                if (activity.mListView != null) {
                    activity.mListView.showLoadAllFinished();
                }
            }

        }

    }

    /**
     * When loadPage returns true, mainPage is drawn and the list shown straight away. Otherwise
     * the screen waits for a handler message.
     */
    private void loadPageData(boolean isNeedCache, boolean mHasDispatcherData) {
        if (PageDataLoader.getInstance().loadPage(activity, mainPage,
                handler, isNeedCache)) {
            activity.notifyRefreshListView(mainPage);
            activity.showListView();

        }
    }


    /**
     * If createPage throws, the error is only printed and mainPage keeps its earlier value, null
     * on the first call, in which case nothing loads.
     */
    public void loadFirstPage(Bundle args) {
        try {
            mainPage = PageManager.getInstance().createPage(args,
                    activity);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (mainPage != null && activity != null) {

            // The adapter is bound to mainPage before loading, so later copies into mainPage show
            // up through the same adapter.
            activity.setListViewAdapter(mainPage);
            activity.showLoadingPage();
            loadPageData(true, false);

        }
    }


    public void collectBookList() {
        // The collect button is disabled to block repeated taps. Every listener branch ends by
        // enabling it again.
        activity.collect_bottom_booklist_detail.setClickable(false);
        long bookListId = bookList.getBookListId();
        CollectBookListTask task = new CollectBookListTask(bookListId,
                new ReaderJSONNetTaskListener() {

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                        // Runs through runOnUiThread because it shows a toast and touches a view.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeText(
                                        ReaderApplication.getApplicationImp(),
                                        R.string.pulldownview_failed,
                                        Toast.LENGTH_SHORT).show();
                                activity.collect_bottom_booklist_detail.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task,
                                                        String jsonData, long bookId) {

                        try {
                            JSONObject resultObject = new JSONObject(jsonData);
                            // getInt and getString throw when code or msg is missing, which ends
                            // in the catch below with the failure toast.
                            final int code = resultObject.getInt("code");
                            final String msg = resultObject.getString("msg");
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // On code 0 the stored count goes up by one, for example "3"
                                    // to "4", and the collect flag is set to 1 before the header
                                    // is redrawn.
                                    if (code == 0) {
                                        int number = Integer
                                                .parseInt(bookList.getCollectCount());
                                        number++;
                                        bookList.setCollectCount("" + number);
                                        bookList.setCollect(1);
                                        activity.updateCommentCollectView(bookList.getCommentCount(), Integer.parseInt(bookList.getCollectCount()), bookList.getCollect(), bookList.getChickens());
                                        int mCollectAddTimes = Config.CollectConfig
                                                .getCollectAddTimes();
                                        // The stored counter is 0 only before the first successful
                                        // collect. That one time a dialog is shown and the counter
                                        // is raised; after that a toast is shown instead.
                                        if (mCollectAddTimes == 0) {
                                            activity.showKnownDialog();
                                            Config.CollectConfig
                                                    .setCollectAddTimes(mCollectAddTimes + 1);
                                        } else {
                                            ReaderToast.makeText(
                                                    ReaderApplication
                                                            .getApplicationImp(),
                                                    "已收藏",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // A non-zero code shows the server's msg text as the
                                        // toast.
                                        ReaderToast.makeText(
                                                ReaderApplication
                                                        .getApplicationImp(),
                                                msg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    activity.collect_bottom_booklist_detail.setClickable(true);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ReaderToast.makeText(
                                            ReaderApplication.getApplicationImp(),
                                            R.string.pulldownview_failed,
                                            Toast.LENGTH_SHORT).show();
                                    activity.collect_bottom_booklist_detail.setClickable(true);
                                }
                            });
                        }
                    }
                });

        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Does nothing while bookList is null, which is the case before a first-page result arrives.
     * The stat records the collect state as it was before the toggle.
     */
    public void toggleCollect() {
        if (bookList != null) {
            int isCollect = bookList.getCollect();
            Map<String, String> data = new HashMap<String, String>();
            data.put("type", String.valueOf(bookList.getCollect()));
            data.put("bid", Long.toString(bookList.getBookListId()));
            RDM.stat("event_D270", data, activity.getApplicationContext());

            // A flag of 0 collects; any other value uncollects.
            if (isCollect == 0) {
                collectBookList();
            } else {
                uncollectBookList();
            }
        }
    }

    /**
     * The request is built from activity.bookListId, while the result intent carries bookList's
     * id.
     */
    public void deleteBookList() {
        DeleteBookListTask task = new DeleteBookListTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(
                                ReaderApplication.getApplicationImp(),
                                R.string.dialog_net_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,
                                                String jsonData, long bookId) {
                try {
                    JSONObject resultObject = new JSONObject(jsonData);
                    // optInt returns 0 when code is missing, so a response without a code takes
                    // the success path.
                    final int code = resultObject.optInt("code");

                    if (code == 0) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ReaderToast.makeText(
                                        ReaderApplication.getApplicationImp(),
                                        "删除书单成功",
                                        Toast.LENGTH_SHORT).show();

                                // 通知列表刷新并返回列表页
                                Intent intent = new Intent();
                                intent.putExtra("key_booklist_id", bookList.getBookListId());
                                // RESULT_OK with the deleted id lets the calling screen refresh
                                // its list, and finish closes this screen.
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        });
                    } else {
                        ReaderToast.makeText(
                                ReaderApplication.getApplicationImp(),
                                "删除书单失败",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, activity.bookListId);

        ReaderTaskHandler.getInstance().addTask(task);

    }

    /**
     * Releases mainPage when it exists. A null page is skipped.
     */
    public void stopPage() {
        if (mainPage != null) {
            mainPage.onRelease();
        }
    }

    /**
     * Needs mainPage to exist, so loadFirstPage must have created it first. It reloads with
     * refresh mode 1001 and with isNeedCache false.
     */
    public void refreshPage() {
        mainPage.setRefreshMode(1001);
        loadPageData(false, true);
    }

    /*
     * 刷新结束
     */
    public void stopRefreshing() {
        // Turns off the swipe-refresh indicator, then reports event 53 with value 2 through
        // ServerLog.
        activity.setSwipeRefreshState(false);
        ServerLog.report(53, 2);
    }

    /**
     * Only cards after the sizer card are filtered. With a sizer index of 2, the loop starts at
     * index 3. An ItemBookCard whose category matches type, or any ItemBookCard when type is 0, is
     * marked loaded; other ItemBookCards are invalidated, and other card kinds are left alone.
     */
    public void refreshCardsByType(int type) {
        List<BaseCard> cardList = mainPage.getCards();
        int offset = ((BookListDetailPage)mainPage).getSizerIndex();
        for (int i = offset + 1; i < cardList.size(); i++) {
            BaseCard card = cardList.get(i);
            if (card instanceof ItemBookCard) {
                if (type == card.getCategoryType() || type == 0) {
                    ((ItemBookCard) card).markDataLoaded();
                } else {
                    card.setInvalidData();
                }

            }
        }
        // The adapter rebuilds its card list and then redraws, so the filter change shows at once.
        activity.mAdapter.refreshCards();
        activity.mAdapter.notifyDataSetChanged();
    }


    public void uncollectBookList() {
        // Disables the button like collectBookList does. Each listener branch enables it again.
        activity.collect_bottom_booklist_detail.setClickable(false);
        long id = bookList.getBookListId();
        UnCollectBookListTask task = new UnCollectBookListTask(
                id, new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast
                                .makeText(ReaderApplication
                                                .getApplicationImp(),
                                        R.string.pulldownview_failed,
                                        Toast.LENGTH_SHORT).show();
                        activity.collect_bottom_booklist_detail.setClickable(true);
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,
                                                String jsonData, long bookId) {
                try {
                    JSONObject resultObject = new JSONObject(jsonData);
                    // A missing code throws and falls to the failure toast. A missing msg becomes
                    // an empty string.
                    final int code = resultObject.getInt("code");
                    final String msg = resultObject.optString("msg", "");

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (code == 0) {
                                // On code 0 the stored count goes down by one, for example "4" to
                                // "3", and the collect flag is cleared to 0.
                                int number = Integer.parseInt(bookList
                                        .getCollectCount());
                                number--;
                                bookList.setCollectCount(number + "");
                                bookList.setCollect(0);
                                activity.updateCommentCollectView(bookList.getCommentCount(), Integer.parseInt(bookList.getCollectCount()), bookList.getCollect(), bookList.getChickens());
                                ReaderToast
                                        .makeText(ReaderApplication
                                                        .getApplicationImp(),
                                                "已取消收藏",
                                                Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // The server's msg is shown when it is not empty. Otherwise a
                                // generic server-error string resource is shown.
                                if (!TextUtils.isEmpty(msg)) {
                                    ReaderToast
                                            .makeText(Init.b,
                                                    msg,
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    ReaderToast
                                            .makeText(ReaderApplication
                                                            .getApplicationImp(),
                                                    R.string.author_edit_fenda_server_error,
                                                    Toast.LENGTH_SHORT).show();
                                }
                            }
                            activity.collect_bottom_booklist_detail.setClickable(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReaderToast.makeText(
                                    ReaderApplication.getApplicationImp(),
                                    R.string.pulldownview_failed,
                                    Toast.LENGTH_SHORT).show();
                            activity.collect_bottom_booklist_detail.setClickable(true);
                        }
                    });
                }
            }
        });

        ReaderTaskHandler.getInstance().addTask(task);
    }

}
