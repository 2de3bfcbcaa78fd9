package com.qq.reader.module.batDownload.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.buy.book.BookPayResult;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;
import com.qq.reader.cservice.download.chapter.ChapterBatListener;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.batDownload.imp.IBatDownloadBuyViewCallback;
import com.qq.reader.module.batDownload.manager.BatDownloadManager;
import com.qq.reader.module.batDownload.model.BatDownloadChapterItem;
import com.qq.reader.module.bookchapter.online.OnlineBook;
import com.qq.reader.module.bookchapter.online.OnlineBookOperator;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookdownload.batdownload.BatDownloadListener;
import com.xx.reader.bookdownload.batdownload.XXChapterBatHandle;
import com.xx.reader.bookreader.ContentServiceImpl;
import com.xx.reader.bookdownload.subscribe.XXChapterPurchaseResult;
import com.xx.reader.bookdownload.subscribe.XXIChapterPurchaseListener;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主控制器: the chapter batch of one online book as the buy panel offers it. Its chapters come
 * from the download manager's chapter data (from the chapter the batch starts at, those not bought
 * yet), the user's balance from the balance request; chapters are bought and downloaded through
 * the app's batch download ({@link XXChapterBatHandle}).
 */
public class BatDownloadTotalController {

    private final ReaderBaseActivity activity;
    /** The index of the chapter the batch starts at. */
    private final int bookIndex;
    private final BatDownloadManager manager;
    private final IBatDownloadBuyViewCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserBalance userBalance;
    private boolean autoBuy;

    public BatDownloadTotalController(ReaderBaseActivity activity, BatDownloadManager manager,
                                      IBatDownloadBuyViewCallback callback) {
        this.activity = activity;
        this.manager = manager;
        this.callback = callback;
        this.bookIndex = Math.max(1, manager.getStartChapter());
    }

    public ReaderBaseActivity getActivity() {
        return activity;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    /**
     * Returns false: no download of the free and bought chapters runs by itself.
     */
    public boolean isBuying() {
        return false;
    }

    public void onBookPayResult(BookPayResult payResult) {
    }

    public void onPayStart() {
    }

    public void onPayEnd() {
    }

    public void onChapterPayResult(ChapterPayResult payResult) {
    }

    public void startBookPay(BookPayListener payListener, int activityType) {
    }

    /**
     * Buys the chapters of the list that cost something (type is the price the panel showed,
     * trace the coupon flag) and downloads them with the free and bought ones; with a price of 0
     * nothing is bought. The listener hears the purchase's answer; the download's end is told to
     * the user.
     */
    public void startChapterDownload(ArrayList<Integer> chapterIdList, int type, int trace, ChapterBatListener listener) {
        final long bookId = Long.parseLong(manager.getOnlineTag().getId());
        List<Long> downloadIds = new ArrayList<>();
        List<Long> buyIds = new ArrayList<>();
        for (OnlineChapter chapter : getChapters()) {
            if (chapterIdList.contains((int) chapter.getChapterId())) {
                (chapter.getPrice() > 0 && !chapter.isPaid() ? buyIds : downloadIds).add(chapter.getChapterId());
            }
        }
        listener.onChapterDownloadBegin();
        XXChapterBatHandle handle = new XXChapterBatHandle(bookId);
        handle.setListener(new BatDownloadListener() {
            @Override
            public void onDownloadStarted(List<Long> chapterIds) {
                toast("开始下载");
            }

            @Override
            public void onDownloadFinished(List<Long> downloadedIds, List<Long> failedIds) {
                toast("成功下载" + downloadedIds.size() + "章" + (failedIds.isEmpty() ? "" : "，" + failedIds.size() + "章下载失败"));
            }
        });
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                // the reader keeps a book's chapter files only beside the book's chapter list (it clears a book
                // folder that has none), so the list comes first, as in the reader's own batch download
                ContentServiceImpl.INSTANCE.getChapterListBlocked(bookId, true);
                handle.buyChapters(downloadIds, buyIds, buyIds.isEmpty() ? 0 : type, bookId,
                        Collections.singletonList(""), new XXIChapterPurchaseListener() {
                            @Override
                            public void onResult(XXChapterPurchaseResult result) {
                                mainHandler.post(() -> listener.onChapterPayFailed(new ChapterPayResult(result.getCode(), result.getMessage())));
                            }

                            @Override
                            public void onSuccess(List<Long> purchaseSuccessChapterList) {
                                mainHandler.post(() -> listener.onChapterPaySuccess(new ChapterPayResult(0, "")));
                            }
                        });
            }
        });
    }

    private void toast(String message) {
        mainHandler.post(() -> ReaderToast.makeText(ReaderApplication.getApplicationImp(), message, 0).show());
    }

    /**
     * The flags pick what to reload. The VIP success callback passes force, null ids, voucher and
     * coupon on, balance off. Only the balance is loaded here; the buy view hears of it.
     */
    public void refreshBuyInfo(boolean forceRefresh, ArrayList<Integer> chapterIds, boolean getVoucher, boolean getCoupon, boolean getBalance) {
        if (!getBalance) {
            return;
        }
        ReaderTaskHandler.getInstance().addTask(new QueryUserBalanceTask(new QueryUserBalanceTask.UserBalanceResultListner() {
            @Override
            public void onSuccess(UserBalance balance) {
                mainHandler.post(() -> {
                    userBalance = balance;
                    callback.onBalanceLoaded(balance);
                });
            }

            @Override
            public void onFailed() {
                mainHandler.post(() -> callback.showMessage("余额获取失败，请稍后重试", true));
            }
        }, manager.getOnlineTag().getId(), 0));
    }

    /** The ids of the chapters of the panel's items (the chapters from the start on, not bought). */
    public ArrayList<Integer> getSelectedChapterIds() {
        return idsOf(getAfterChapters());
    }

    /**
     * Used as a percent: getItemPrice multiplies each type-5 chapter price by it and divides by
     * 100. No discount: 100.
     */
    public int getDiscountRate() {
        return 100;
    }

    /**
     * The book's format, the panel's source tag: a chapter book's is "txt".
     */
    public String getBookName() {
        return "txt";
    }

    /**
     * The download mode: 1 chapters picked in the grid (2 would be the whole book).
     */
    public int getSelectedCount() {
        return 1;
    }

    /**
     * The pay mode: 2 the chapters are bought one by one (1 would be the whole book).
     */
    public int getChapterCount() {
        return 2;
    }

    /** The name of the chapter the batch starts at. */
    public String getPromotionText() {
        OnlineChapterHelper helper = manager.getChapterHelper();
        String name = helper == null ? "" : helper.getChapterName(bookIndex);
        return name.isEmpty() ? "第" + bookIndex + "章" : name;
    }

    public boolean isBuyingChapter() {
        return true;
    }

    /** The ids of all the book's chapters. */
    public List<Integer> getChapterIds() {
        return idsOf(getChapters());
    }

    /**
     * Returns null; updateCardView hides the card on null or empty text.
     */
    public SpannableString buildCardText(int bookIndex) {
        return null;
    }

    /**
     * Also used as a percent by getItemPrice for non-type-5 items. No discount: 100.
     */
    public int getPrice() {
        return 100;
    }

    public int getTrace() {
        return 0;
    }

    public String getSourceTag() {
        return "";
    }

    public boolean isSelectAll() {
        return false;
    }

    /** The number of the book's chapters. */
    public int getTotalPrice() {
        return getChapters().size();
    }

    public OnlineBook getBook() {
        OnlineChapterHelper helper = manager.getChapterHelper();
        return helper == null ? null : helper.getOnlineBook();
    }

    /**
     * Returns null: the book has no wait before gift vouchers can be used.
     */
    public OnlineBookOperator getBookOperator() {
        return null;
    }

    /** All chapters from the start on that are not bought. */
    public BatDownloadChapterItem getCurrentChapterItem() {
        return buildItem("后续" + getAfterChapters().size() + "章", getAfterChapters());
    }

    public BatDownloadChapterItem getFirstChapterItem() {
        return getCurrentChapterItem();
    }

    /**
     * The grid's items: the next 10, 20, 50 and 100 chapters from the start on that are not bought
     * (each where that many remain beyond it) and all of them; the first is selected.
     */
    public ArrayList<BatDownloadChapterItem> getChapterItems(boolean isUnlock) {
        List<OnlineChapter> after = getAfterChapters();
        ArrayList<BatDownloadChapterItem> items = new ArrayList<>();
        for (int count : new int[]{10, 20, 50, 100}) {
            if (count < after.size()) {
                items.add(buildItem("后" + count + "章", after.subList(0, count)));
            }
        }
        if (!after.isEmpty()) {
            items.add(buildItem("后续" + after.size() + "章", after));
            items.get(0).setSelected(true);
        }
        return items;
    }

    public List<Integer> getDownloadChapterIds() {
        return getSelectedChapterIds();
    }

    public UserBalance getUserBalance() {
        return userBalance;
    }

    public BatDownloadChapterItem getChapterItem(boolean isVisitor) {
        return getCurrentChapterItem();
    }

    public void setAutoBuy(boolean autoDownload) {
        autoBuy = autoDownload;
        OnlineTag tag = manager.getOnlineTag();
        if (tag != null) {
            tag.setAutoPay(autoDownload);
        }
    }

    public boolean isVip() {
        return false;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    private List<OnlineChapter> getChapters() {
        OnlineChapterHelper helper = manager.getChapterHelper();
        return helper == null ? Collections.emptyList() : helper.getChapterList();
    }

    private List<OnlineChapter> getAfterChapters() {
        List<OnlineChapter> after = new ArrayList<>();
        for (OnlineChapter chapter : getChapters()) {
            if (chapter.getIndex() >= bookIndex && !chapter.isPaid()) {
                after.add(chapter);
            }
        }
        return after;
    }

    private static ArrayList<Integer> idsOf(List<OnlineChapter> chapters) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (OnlineChapter chapter : chapters) {
            ids.add((int) chapter.getChapterId());
        }
        return ids;
    }

    /** An item of these chapters, priced at what they cost together. */
    private static BatDownloadChapterItem buildItem(String title, List<OnlineChapter> chapters) {
        BatDownloadChapterItem item = new BatDownloadChapterItem();
        item.setTitle(title);
        item.setChapters(new ArrayList<>(chapters));
        item.setChapterIds(idsOf(chapters));
        int price = 0;
        for (OnlineChapter chapter : chapters) {
            price += (int) chapter.getPrice();
        }
        item.setIndex(price);
        item.setPrice(price);
        return item;
    }
}
