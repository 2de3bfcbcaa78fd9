/*
 * Runs the download and purchase flow for one online book: it loads the chapters, sorts them into
 * free, paid, purchased and typed lists, prices the purchase options and starts chapter-batch or
 * whole-book downloads. prepareDownload starts the load, and the result reaches a main-looper
 * handler. That handler stores the book, tag and discount percentages, then routes to a text,
 * hardcover or direct-buy path. Those paths either start a download or send network requests whose
 * replies lead to applyPurchasedIds, the buy views or downloadIds. The price and option builders
 * read state that handler stored, so they need the chapter list loaded first.
 * unregisterStateListener undoes the listener registration made by the constructor.
 */
package com.qq.reader.module.batDownload.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.conn.http.intercept.ProgressResponseBody;
import com.qq.reader.common.db.handle.ChapterPayDBHandle;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.protocol.BookNeedPayTask;
import com.qq.reader.common.readertask.protocol.BookNeedShowOpenVipTip;
import com.qq.reader.common.readertask.protocol.CheckUserPaidTask;
import com.qq.reader.common.readertask.protocol.QueryChapterBuyInfoTask;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.web.js.JSDownLoad;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.buy.book.BookPayResult;
import com.qq.reader.cservice.buy.book.BookPayWorker;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;
import com.qq.reader.cservice.buy.chapter.OnlineChapterPayItem;
import com.qq.reader.cservice.download.book.DownloadBookManagerDelegate;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.ObtainDownloadUrlListener;
import com.qq.reader.cservice.download.book.ObtainDownloadUrlResult;
import com.qq.reader.cservice.download.book.ObtainDownloadUrlWorker;
import com.qq.reader.cservice.download.book.TaskModuleTypeBook;
import com.qq.reader.cservice.download.chapter.ChapterBatHandle;
import com.qq.reader.cservice.download.chapter.ChapterBatListener;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.module.batDownload.imp.IBatDownloadBuyViewCallback;
import com.qq.reader.module.batDownload.imp.IBuyBookViewCallback;
import com.qq.reader.module.batDownload.model.BatDownloadChapterItem;
import com.qq.reader.module.batDownload.view.BatViewLogger;
import com.qq.reader.module.bookchapter.online.OnlineBook;
import com.qq.reader.module.bookchapter.online.OnlineBookOperator;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterHandle;
import com.qq.reader.module.bookstore.qnative.business.HardCoverChecker;
import com.qq.reader.utils.CommonDataCallback;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the listener of the download-URL worker and of the chapter batch handles started
 * by downloadIds. Each callback goes first to an optional delegate listener. URL results are then
 * reposted to the handler, and pay success also reaches the view.
 */
public class BatDownloadDataController implements ObtainDownloadUrlListener, ChapterBatListener {
    private final String TAG = "BatDownloadDataController";
    /**
     * Copy of the most recent non-empty chapter list given to setChapters, in the order received;
     * the loop there builds every other chapter list from it.
     */
    private List<OnlineChapter> allChapters;
    /**
     * Holds the chapters whose isFree() reports true in setChapters; removeFromNeedPay scans it to
     * drop charged, typed chapters from needPayIds.
     */
    private List<OnlineChapter> pricedChapters;
    /**
     * Chapter ids handed to downloadNeedPay and downloadUpTo. setChapters fills it with free
     * chapters not yet downloaded. applyPurchasedIds appends purchased ids and sorts it ascending,
     * which downloadUpTo relies on to stop early.
     */
    private List<Integer> needPayIds;
    /**
     * Free chapters that are neither paid nor charged, plus every id from applyPurchasedIds; once
     * sorted, its first and last entries decide discontinuous and maxChapterIndex.
     */
    private List<Integer> pendingIds;
    /**
     * Ids of non-free chapters whose id is at least getFreeLimit(), minus any id applyPurchasedIds
     * removes; its size picks which option tier the item-list builders produce.
     */
    private ArrayList<Integer> afterIds;
    /**
     * Chapters matching afterIds one for one; the per-chapter discount sums in buildBookPriceItem
     * and the fixed-size options are computed over this list.
     */
    private ArrayList<OnlineChapter> afterChapters;
    //已购买章节
    private List<Integer> purchasedIds;
    /**
     * Every chapter id in list order. downloadUpTo treats it as positional, so its n-th entry is
     * the id of the n-th chapter.
     */
    private List<Integer> allIds;
    /**
     * Null until the chapter-list message is handled; most pricing, routing and getter methods
     * dereference it and so must run after that point.
     */
    private OnlineBook book;
    /**
     * Operator from the chapter-list message; fee type, overall discount, price type, coupon flag
     * and the list used by getChapterSumFrom all come from it.
     */
    private OnlineBookOperator bookOperator;
    /**
     * Set by applyPurchasedIds: false when the sorted pending ids form one consecutive run, true
     * otherwise. With [3,4,5] the span 5-3 equals size-1, so it stays false; with [3,5,6] the span
     * 3 differs from 2, so it becomes true.
     */
    private boolean discontinuous;
    /**
     * Largest id in pendingIds after the sort in applyPurchasedIds; unchanged when pendingIds is
     * empty.
     */
    private int maxChapterIndex;
    /**
     * Sum of the prices of all non-free chapters, each added and then truncated to int.
     * buildBookPriceItem uses it as the original price, so it includes chapters before the free
     * limit and chapters later found purchased.
     */
    private int totalChapterSize;
    private IBatDownloadBuyViewCallback buyViewCallback;
    private OnlineTag onlineTag;
    /**
     * Owner controller; it supplies the activity and the start index returned by getFreeLimit.
     */
    private BatDownloadTotalController totalController;
    private boolean showCardTip = false;
    private int cardRate = 0;
    /**
     * One instance kept for the controller's life and updated in place by copyFrom or reset, so a
     * reference from getUserBalance reflects later balance queries.
     */
    private final UserBalance userBalance = new UserBalance();
    /**
     * Discount percentages. A value counts only when strictly between 0 and 100, so 80 means
     * paying 80 percent and is labelled 80 / 10 = 8 折. The handler's chapter-list case sets them
     * from the book, and the book's reason type chooses between reasonOne and reasonOther.
     */
    private int vipDiscount, reasonOneDiscount, reasonOtherDiscount, pendingDiscount;
    /**
     * Whole-book percentage. When it is active, the whole-book candidate price is the book's
     * available limit price minus what was already bought, not a percentage of a sum.
     */
    private int wholeBookDiscount;
    /**
     * Per-chapter percentage, applied chapter by chapter and truncated before summing.
     */
    private int chapterDiscount;
    private String bookDiscountText;
    private String bookPriceLabel;
    /**
     * Prefix put before the reason-one percentage in option labels.
     */
    private String discountLabel;
    /**
     * When non-empty, fillChapterList replaces the label with the avi whole-book price once that
     * candidate wins.
     */
    private String wholeBookLabel;
    private String cachedText;
    /**
     * Last result of getChapterSumFrom, valid for the start index stored in lastStartIndex.
     */
    private int cachedChapterSum;
    /**
     * Handler message codes; msgDoDownload routes to doDownload and msgShowBuyView to showBuyView.
     */
    private final int msgDoDownload = 9999991;
    private final int msgShowBuyView = 9999992;
    /**
     * Delay before the completion message is delivered once a task first enters the Installing
     * state.
     */
    private final long messageDelayMs = 500;
    /**
     * Shared book download manager; the constructor registers stateChangeListener on it for every
     * task state.
     */
    private DownloadBookManagerDelegate downloadManager = null;
    /**
     * Bound to the main looper, so work posted from download-state, worker and network callbacks
     * runs on the UI thread before touching the view callback.
     */
    private Handler handler;
    /**
     * Starts at -1, which no start index matches, so the first getChapterSumFrom call computes the
     * sum.
     */
    private int lastStartIndex = -1;
    private volatile boolean installing = false;
    /**
     * Amount the user has already paid for the book, read from the 'paid' field by checkUserPaid
     * or by handleNeedPayResult on code 1. The balance-based price builders subtract it from every
     * candidate.
     */
    private int paidAmount;
    /**
     * Selects the direct-buy path: the chapter-list case calls startDownloadByMode, and purchase
     * replies open the book buy view instead of the batch buy view.
     */
    private boolean directBuyMode = false;
    /**
     * When set, the whole-book download started by a URL result takes its name, author, URL and
     * cover from this mark instead of the tag.
     */
    private Mark mark;
    /**
     * Receives the balance from showBuyBookView on success and, after a reset, on failure; nothing
     * is sent while it is null.
     */
    private IBuyBookViewCallback buyBookViewCallback;
    private final int msgUpdateBuyView = 9999996;
    /**
     * Copied from includeChapterVip when a whole-book URL download is started, then passed with
     * every whole-book progress update.
     */
    private boolean showVipDiscount = false;
    private boolean ready = false;

    /**
     * Optional delegate told about each download-URL outcome before the handler message is posted.
     */
    private ObtainDownloadUrlListener downloadUrlListener;

    /**
     * Replaced by each downloadIds or startChapterBatDownload call, so only the latest batch is
     * referenced.
     */
    private ChapterBatHandle chapterBatHandle;
    /**
     * Optional delegate that receives the chapter pay and download callbacks this controller gets
     * from its batch handles.
     */
    private ChapterBatListener chapterBatListener;
    /**
     * Turns download-manager state changes for this book into handler messages. Started states
     * give a start notice plus a percentage, and entering Installing gives a delayed completion
     * notice.
     */
    private TaskStateChangeListener stateChangeListener = new TaskStateChangeListener() {

        @Override
        public void stateChanged(TaskStateContext taskStateContext) {
            TaskStateEnum currentState = taskStateContext.getCurrentState();
            TaskStateEnum lastState = taskStateContext.getLastState();
            QRLogger.info("ronaldo*stateChanged*currentState*" + currentState + "*laststate*" + lastState);
            // Both started states report progress. Once the book is known, tasks whose id differs
            // from its numeric book id are ignored; before that, no task is filtered out.
            if (currentState == TaskStateEnum.Started || currentState == TaskStateEnum.DeactiveStarted) {
                DownloadBookTask task = (DownloadBookTask) taskStateContext.getTask();
                if (task == null) {
                    return;
                }
                if (book != null && task.getId() != Long.parseLong(book.getBookId())) {
                    return;
                }
                handler.sendEmptyMessage(msgUpdateBuyView);
                Message msg = Message.obtain();
                msg.what = 8001;
                int percent = 0;
                // A size of zero or less leaves the percentage at 0 and avoids a division by zero.
                // With 2,500 of 10,000 bytes read, the message carries (int) (2500 * 100f / 10000)
                // = 25.
                if (task.getSize() > 0) {
                    long fullSize = task.getSize();
                    long currentSize = task.getCurrentSize();

                    percent = (int) (currentSize * 100f / fullSize);
                }
                QRLogger.info("ronaldo*percent*" + percent);
                msg.obj = percent;
                handler.sendMessage(msg);
            }

            if (currentState == TaskStateEnum.Installing) {
                // Only the transition into Installing posts the completion message, so repeated
                // Installing reports for the same task do not trigger several 100 percent updates.
                if (lastState != TaskStateEnum.Installing) {
                    DownloadBookTask task = (DownloadBookTask) taskStateContext.getTask();

                    Message msg = Message.obtain();
                    installing = false;
                    msg.what = 8003;
                    msg.obj = task.getId();
                    handler.sendMessageDelayed(msg, messageDelayMs);
                }
            }
        }
    };
    private String bookFormat;

    /**
     * Allocates every list up front so later methods can clear and fill them without null checks.
     * It registers the state listener with the book download manager and builds the main-looper
     * handler. The registration keeps this controller reachable from the manager until
     * unregisterStateListener is called.
     */
    public BatDownloadDataController(BatDownloadTotalController controller) {
        this.totalController = controller;

        allChapters = new ArrayList<OnlineChapter>();
        pricedChapters = new ArrayList<OnlineChapter>();
        needPayIds = new ArrayList<Integer>();
        pendingIds = new ArrayList<Integer>();
        afterIds = new ArrayList<Integer>();
        afterChapters = new ArrayList<OnlineChapter>();
        purchasedIds = new ArrayList<Integer>();
        allIds = new ArrayList<Integer>();
        // The activity supplies the context for chapter loading and book payment and is passed to
        // whole-book downloads.
        activity = controller.getActivity();
        fromIndexIds = new ArrayList<Integer>();
        normalIds = new ArrayList<Integer>();
        normalChapters = new ArrayList<OnlineChapter>();

        typeTwoChapters = new ArrayList<OnlineChapter>();
        typeOneChapters = new ArrayList<OnlineChapter>();
        typeTwoIds = new ArrayList<Integer>();
        typeOneIds = new ArrayList<Integer>();

        downloadManager = (DownloadBookManagerDelegate) TaskModuleCenter.getTaskManager(TaskModuleTypeBook.class);
        downloadManager.addStateListener(TaskStateEnum.values(), stateChangeListener);

        // Every message code this controller handles is processed here on the main thread; several
        // codes come from network replies posted by the methods below.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                QRLogger.debug("ronaldo*handleMessage" + msg.what);
                QRLogger.debug("ronaldo*" + msg.what);
                switch (msg.what) {
                    case 21000://get bookOperator
                        // Handles the chapter-list load; the operator must be present and arg2
                        // must differ from 4. A non-empty list replaces all chapter lists, and
                        // then the book, tag, discount percentages and labels are taken from the
                        // operator's book.
                        if (msg.obj != null && msg.arg2 != 4) {
                            QRLogger.debug("ronaldo*getChapterList finish");
                            OnlineBookOperator operator = (OnlineBookOperator) msg.obj;
                            if (operator != null) {
                                bookOperator = operator;
                                List<OnlineChapter> list = operator.getChapterList();
                                // An empty list keeps the lists from any earlier load, but the
                                // book fields below are still replaced.
                                if (list != null && list.size() > 0) {
                                    setChapters(operator.getChapterList());
                                }
                                OnlineBook book = operator.getBook();
                                BatDownloadDataController.this.book = book;
                                onlineTag = operator.getOnlineTag();
                                setVipDiscount(book.getVipDiscount());
                                setChapterDiscount(book.getAviDiscount());
                                setWholeBookDiscount(book.getFinishLimitDiscount());
                                setPendingDiscount(book.getAvailableLimitPrice());
                                // The book-level discount only applies when strictly between 0 and
                                // 100. Reason type 1 stores it as reasonOneDiscount, any other
                                // non-zero type as reasonOtherDiscount, and type 0 stores nothing.
                                int discount = book.getDiscount();
                                if (discount > 0 && discount < 100) {
                                    int reasonType = book.getReasonType();
                                    if (reasonType != 0) {
                                        if (reasonType == 1) {
                                            setReasonOneDiscount(discount);
                                        } else {
                                            setReasonOtherDiscount(discount);
                                        }
                                    }
                                }
                                BatViewLogger.log(TAG, "getVipDiscount: " + book.getVipDiscount());
                                BatViewLogger.log(TAG, "getAviDiscount: " + book.getAviDiscount());
                                BatViewLogger.log(TAG, "getFinishLimitDiscount: " + book.getFinishLimitDiscount());
                                BatViewLogger.log(TAG, "getAvaliableLimitPrice: " + book.getAvailableLimitPrice());
                                BatViewLogger.log(TAG, "getDiscount: " + book.getDiscount());
                                BatViewLogger.log(TAG, "getReasonType: " + book.getReasonType());

                                // The download format comes from the book's hardcover info. An
                                // empty format stops the flow with a network error message unless
                                // direct-buy mode is on.
                                HardCoverChecker hardCoverChecker = new HardCoverChecker();
                                hardCoverChecker.parseData(BatDownloadDataController.this.book.getHardCoverInfo());
                                bookFormat = hardCoverChecker.getBookDownload_Format();

                                BatViewLogger.log(TAG, "format: " + bookFormat);
                                BatViewLogger.log(TAG, "bookformat: " + BatDownloadDataController.this.book.getBookFormat());
                                BatViewLogger.log(TAG, "downloadtype: " + BatDownloadDataController.this.book.getDownloadType());
                                BatViewLogger.log(TAG, "buytype: " + BatDownloadDataController.this.book.getBuyType());
                                if (TextUtils.isEmpty(bookFormat) == false) {
                                    TextUtils.isEmpty(BatDownloadDataController.this.book.getBookFormat());
                                }
                                BatViewLogger.log(TAG, "final format: " + bookFormat);
                                bookDiscountText = book.getDiscountText();
                                bookPriceLabel = book.getPriceLabel();
                                discountLabel = book.getDiscountLabel();
                                wholeBookLabel = book.getWholeBookLabel();

                                // Routing: direct-buy mode follows the buy type, 'txt' takes the
                                // text path, and any other non-empty format takes the hardcover
                                // path.
                                if (directBuyMode) {
                                    startDownloadByMode();
                                } else {
                                    if (!TextUtils.isEmpty(bookFormat)) {
                                        if (bookFormat.equals("txt")) {
                                            startBookDownload();
                                        } else {
                                            startHardCoverDownload();
                                        }
                                    } else {
                                        if (buyViewCallback != null) {
                                            buyViewCallback.showMessage("网络异常，请稍后重试", true);
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    // Load failure: the view gets the network error message.
                    case 21001:
                        if (buyViewCallback != null) {
                            buyViewCallback.showMessage("网络异常，请稍后重试", true);
                        }
                        break;
                    // Posted by checkFreeAdDownload with the raw reply text of the VIP-tip query
                    // as obj.
                    case 80000007:
                        if (msg.obj instanceof String) {
                            showOpenVipGuide((String) msg.obj);
                        }
                        break;
                    case msgDoDownload:
                        doDownload();
                        break;

                    case msgShowBuyView:
                        showBuyView();
                        break;
                    // Posted when the need-pay query fails, returns an unknown code or cannot be
                    // parsed.
                    case 10000505:
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(), "购买验证失败", 0).show();
                        break;
                    // Posted by the state listener with every started-state report, before the
                    // matching progress message.
                    case msgUpdateBuyView:
                        if (buyViewCallback != null) {
                            buyViewCallback.onDownloadStarted();
                        }
                        break;
                    case 8001:
                        if (msg == null) {
                            return;
                        }
                        if (msg.obj == null) {
                            return;
                        }

                        // obj is the Integer percentage from the state listener. A book status of
                        // 1 is passed to the view as a boolean flag, together with the book id and
                        // buy type.
                        int percent = (int) msg.obj;
                        QRLogger.debug("ronaldo*dataController*percent*" + percent);

                        if (buyViewCallback != null && book != null) {
                            buyViewCallback.onBookDownloadProgress(percent, (book.getBookStatus() == 1), book.getBookId(), book.getBuyType(), showVipDiscount);
                        }

                        break;
                    // Completion from the Installing transition: progress is reported as 100 with
                    // the same flags as above.
                    case 8003:
                        //下载完成
                        QRLogger.debug("ronaldo*dataController*下载完成");
                        if (buyViewCallback != null && book != null) {
                            buyViewCallback.onBookDownloadProgress(100, (book.getBookStatus() == 1), book.getBookId(), book.getBuyType(), showVipDiscount);
                        }

                        break;
                    // Posted by getDownloadUrlSuccess. The download starts only when the tag's
                    // book id equals the result's book id, so a result for another book starts
                    // nothing.
                    case 1203:
                        //MESSAGE_OBTAIN_BOOK_DOWNLOAD_URL_SUCCESS
                        ObtainDownloadUrlResult result = (ObtainDownloadUrlResult) msg.obj;
                        OnlineTag tag = onlineTag;
                        // The URL is stored on the tag before the id check, so an unmatched result
                        // still overwrites the tag's URL.
                        tag.setDownloadUrl(result.getDownloadUrl());

                        if (String.valueOf(tag.getBookId()).equals(result.getBookId())) {
                            try {
                                long bookId = Long.parseLong(tag.getBookId());
                                if (mark != null) {
                                    JSDownLoad.downLoadBookWithOutToast(new DownloadBookTask(bookId, mark.getBookShortName(), mark.getAuthor(), mark.getDownloadUrl(),
                                            mark.getImageURI(), 0,
                                            "", 1, -1), (DownloadBookManagerDelegate) TaskModuleCenter.getManager(TaskModuleTypeBook.class), activity);

                                } else {
                                    // Without a mark, the tag supplies the task fields. The format
                                    // from the hardcover info is used unless the tag's own format
                                    // is 'teb'.
                                    String downloadFormat = bookFormat;
                                    if (tag.getFormat().equals("teb")) {
                                        downloadFormat = "teb";
                                    }

                                    QRLogger.debug("ronaldo*final downloadformat*" + downloadFormat);
                                    JSDownLoad.downLoadBookWithOutToast(new DownloadBookTask(bookId, tag.getBookName(), tag.getAuthor(), tag.getDownloadUrl(),
                                            tag.getCoverUrl(), tag.getDownloadType(), downloadFormat, tag.getDownloadSource(), -1), (DownloadBookManagerDelegate) TaskModuleCenter.getManager(TaskModuleTypeBook.class), activity);
                                }
                            } catch (NumberFormatException e) {
                                // A book id that is not a number is logged, and no download is
                                // started.
                                Logger.e(TAG, Logger.formatLogMsg("handleMessageImp", "MESSAGE_OBTAIN_BOOK_DOWNLOAD_URL_SUCCESS", "downLoadWholeBook NumberFormatException : " + e.toString()));
                            }
                        }
                        break;
                    // Posted by getDownloadUrlFailed: a failure toast is shown.
                    case 1204:
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.download_faile), 0).show();
                        break;
                    // Posted by getDownloadUrlNeedBuy: the book must be bought first, so the buy
                    // view opens.
                    case 1205:
                        showBuyView();
                        break;
                    // Posted when the need-pay reply has code 0. Every chapter is downloaded with
                    // confirmNeedPay set, which picks the free-chapters wording if nothing is
                    // left.
                    case 1260:
                        startDownloadFlow(true, null, true, true, false);
                        break;
                    // Posted when the need-pay reply has code 1, after paidAmount is stored; the
                    // purchased chapter ids are fetched next.
                    case 1261:
                        if (onlineTag != null) {
                            queryChapterBuyInfo(onlineTag.getBookId(), onlineTag.getFinishMask());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Direct-buy entry. Buy type 1 fetches purchased chapter ids, whose reply reaches
     * applyPurchasedIds and then showBuyBookView. Buy type 2 fetches the paid amount, whose reply
     * also opens the book buy view. Other buy types do nothing.
     */
    private void startDownloadByMode() {
        int buyType = book.getBuyType();
        if (buyType == 1) {
            queryChapterBuyInfo(onlineTag.getBookId(), onlineTag.getFinishMask());
        } else if (buyType == 2) {
            checkUserPaid(book.getBookId());
        }
    }

    /**
     * Buy type 1 prices the book from chapter sums; every other buy type uses the book's total
     * price and paidAmount.
     */
    public BatDownloadChapterItem getBuyItem() {
        if (book.getBuyType() == 1) {
            return buildBookPriceItem();
        } else {
            return buildBalancePriceItem();
        }
    }

    /**
     * Builds the whole-book option for buy type 1 by computing one candidate price per active
     * discount and keeping the lowest. Candidates are tried in a fixed order; a later one wins
     * when strictly cheaper, or when equal with a percentage no larger than the current one.
     * Example: after-chapters priced 100, 200 and 300 with chapter discount 80 give 480, labelled
     * 8 折. A VIP user with VIP discount 70 gets 420, which wins against an original 600.
     */
    private BatDownloadChapterItem buildBookPriceItem() {
        // The original price is the sum over every non-free chapter, while the per-chapter
        // candidates below are summed over afterChapters only.
        int originalPrice = totalChapterSize;
        BatDownloadChapterItem item = new BatDownloadChapterItem();
        if (book.getChapterList() != null && book.getChapterList().size() > 0) {
            item.setTitle("整本共" + book.getChapterList().size() + "章");
        } else {
            item.setTitle("整本");
        }

        int chapterPrice = 0;
        // Each chapter's discounted price is truncated before summing, so three chapters of 15 at
        // 50 percent give 7 + 7 + 7 = 21, not 22. The result is floored at 0.
        if (chapterDiscount > 0 && chapterDiscount < 100) {
            for (int j = 0; j < afterChapters.size(); j++) {
                chapterPrice += (int) (afterChapters.get(j).getPrice() * chapterDiscount / 100.0F);
            }
            if (chapterPrice < 0) {
                chapterPrice = 0;
            }
        }

        int wholeBookPrice = 0;
        if (wholeBookDiscount > 0 && wholeBookDiscount < 100) {
            // Chapters already bought reduce the whole-book price. With an available limit price
            // of 1000 and 300 already bought, the candidate is 700; negative results become 0.
            wholeBookPrice = book.getAvailableLimitPrice() - purchasedSize;
            if (wholeBookPrice < 0) {
                wholeBookPrice = 0;
            }
        }

        int reasonOnePrice = 0;
        if (reasonOneDiscount > 0 && reasonOneDiscount < 100) {
            for (int j = 0; j < afterChapters.size(); j++) {
                reasonOnePrice += (int) (afterChapters.get(j).getPrice() * reasonOneDiscount / 100.0F);
            }
            if (reasonOnePrice < 0) {
                reasonOnePrice = 0;
            }
        }

        int aviPrice = 0;
        // The avi candidate is the book's avi price less purchasedSize, floored at 0. It exists
        // only when the book's avi flag is 1.
        if (isAviBook()) {
            aviPrice = book.getAviPrice() - purchasedSize;
            if (aviPrice < 0) {
                aviPrice = 0;
            }
        }

        int reasonOtherPrice = 0;
        if (reasonOtherDiscount > 0 && reasonOtherDiscount < 100) {
            for (int j = 0; j < afterChapters.size(); j++) {
                reasonOtherPrice += (int) (afterChapters.get(j).getPrice() * reasonOtherDiscount / 100.0F);
            }
            if (reasonOtherPrice < 0) {
                reasonOtherPrice = 0;
            }
        }

        int vipPrice = 0;
        // The VIP candidate is computed only for a logged-in VIP user, with the same per-chapter
        // truncation as the others.
        if (isVipUser()) {
            if (vipDiscount > 0 && vipDiscount < 100) {
                for (int j = 0; j < afterChapters.size(); j++) {
                    vipPrice += (int) (afterChapters.get(j).getPrice() * vipDiscount / 100.0F);
                }
                if (vipPrice < 0) {
                    vipPrice = 0;
                }
            }
        }

        String lowestLabel;
        int minNum = chapterPrice;
        int discount = chapterDiscount;
        // The per-chapter discount is the starting candidate. When it is inactive or above the
        // original price, the start is the full original price with an effective discount of 100,
        // so any active percentage can beat it on a tie.
        if (discount > 0 && discount < 100 && minNum >= 0 && minNum <= originalPrice) {
            if (minNum != originalPrice) {
                lowestLabel = chapterDiscount / 10 + "折";
                item.setDiscountType(5);
            } else if (discount <= 100) {
                lowestLabel = chapterDiscount / 10 + "折";
                item.setDiscountType(5);
            } else {
                lowestLabel = "";
                minNum = originalPrice;
                discount = 100;
            }
        } else {
            lowestLabel = "";
            minNum = originalPrice;
            discount = 100;
        }

        // Whole-book candidate. The label shows the available limit price divided by 100 in 元, and
        // the tag shows the percentage in tenths.
        if (wholeBookDiscount > 0 && wholeBookDiscount < 100 && wholeBookPrice >= 0 && wholeBookPrice <= minNum) {
            if (wholeBookPrice == minNum) {
                if (wholeBookDiscount <= discount) {
                    lowestLabel = "整本" + book.getAvailableLimitPrice() / 100.0F + "元";
                    item.setDiscountTag(wholeBookDiscount / 10 + "折");
                    item.setDiscountType(6);
                    minNum = wholeBookPrice;
                    discount = wholeBookDiscount;
                }
            } else {
                lowestLabel = "整本" + book.getAvailableLimitPrice() / 100.0F + "元";
                item.setDiscountTag(wholeBookDiscount / 10 + "折");
                item.setDiscountType(6);
                minNum = wholeBookPrice;
                discount = wholeBookDiscount;
            }
        }

        // Reason-one candidate, labelled with discountLabel before the percentage.
        if (reasonOneDiscount > 0 && reasonOneDiscount < 100 && reasonOnePrice >= 0 && reasonOnePrice <= minNum) {
            if (reasonOnePrice == minNum) {
                if (reasonOneDiscount <= discount) {
                    lowestLabel = discountLabel + reasonOneDiscount / 10 + "折";
                    item.setDiscountType(2);
                    discount = reasonOneDiscount;
                    minNum = reasonOnePrice;
                }
            } else {
                lowestLabel = discountLabel + reasonOneDiscount / 10 + "折";
                item.setDiscountType(2);
                discount = reasonOneDiscount;
                minNum = reasonOnePrice;
            }
        }

        boolean aviFree;
        // The avi candidate wins at any price not above the current minimum, with no percentage
        // tie-break, and it leaves the running percentage unchanged. aviFree records this win so
        // the next two candidates can replace it at any price not above it.
        if (isAviBook() && aviPrice >= 0 && aviPrice <= minNum) {
            lowestLabel = "整本" + book.getAviPrice() / 100.0F + "元";
            item.setDiscountType(4);
            minNum = aviPrice;
            aviFree = true;
        } else {
            aviFree = false;
        }

        // Reason-other candidate; after an avi win it replaces the avi choice on a tie as well as
        // when cheaper.
        if (reasonOtherDiscount > 0 && reasonOtherDiscount < 100 && reasonOtherPrice >= 0 && reasonOtherPrice <= minNum) {
            if (aviFree) {
                lowestLabel = reasonOtherDiscount / 10 + "折";
                item.setDiscountType(3);
                discount = reasonOtherDiscount;
                minNum = reasonOtherPrice;
                aviFree = false;
            } else if (reasonOtherPrice == minNum) {
                if (reasonOtherDiscount <= discount) {
                    lowestLabel = reasonOtherDiscount / 10 + "折";
                    item.setDiscountType(3);
                    discount = reasonOtherDiscount;
                    minNum = reasonOtherPrice;
                }
            } else {
                lowestLabel = reasonOtherDiscount / 10 + "折";
                item.setDiscountType(3);
                discount = reasonOtherDiscount;
                minNum = reasonOtherPrice;
            }
        }

        if (isVipUser()) {
            if (vipDiscount > 0 && vipDiscount < 100 && vipPrice >= 0 && vipPrice <= minNum) {
                if (aviFree) {
                    // Member types 1 and 2 pick different label prefixes. Any other type keeps the
                    // previous label, while the discount type still becomes 1.
                    int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                    lowestLabel = member == 1 ? "会员" + vipDiscount / 10 + "折" : member == 2 ? "年费" + vipDiscount / 10 + "折" : lowestLabel;
                    item.setDiscountType(1);
                    minNum = vipPrice;
                } else if (vipPrice == minNum) {
                    if (vipDiscount <= discount) {
                        int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                        lowestLabel = member == 1 ? "会员" + vipDiscount / 10 + "折"
                                : member == 2 ? "年费" + vipDiscount / 10 + "折" : lowestLabel;
                        item.setDiscountType(1);
                        minNum = vipPrice;
                    }
                } else {
                    int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                    lowestLabel = member == 1 ? "会员" + vipDiscount / 10 + "折" : member == 2 ? "年费" + vipDiscount / 10 + "折" : lowestLabel;
                    item.setDiscountType(1);
                    minNum = vipPrice;
                }
            }
        }

        int finalPrice;
        // Final override: if the per-chapter discount won but the whole-book price is positive and
        // below every other candidate, the whole-book price is used. Inactive candidates stay 0,
        // so this needs all four of them active and higher than the whole-book price.
        if (item.getDiscountType() == 5 && wholeBookPrice > 0 && wholeBookPrice < reasonOnePrice && wholeBookPrice < reasonOtherPrice
                && wholeBookPrice < vipPrice && wholeBookPrice < aviPrice) {
            lowestLabel = "整本" + book.getAvailableLimitPrice() / 100.0F + "元";
            item.setDiscountTag(wholeBookDiscount / 10 + "折");
            item.setDiscountType(6);
            finalPrice = wholeBookPrice;
        } else {
            finalPrice = minNum;
        }

        // A discount is shown only when it is cheaper than the original price; otherwise the item
        // just shows the original price less purchasedSize.
        if (finalPrice < originalPrice) {
            item.setDiscountPrice(finalPrice);
            item.setDiscountLabel(lowestLabel);
            item.setOriginalPrice(originalPrice);
        } else {
            item.setOriginalPrice(originalPrice - purchasedSize);
        }
        // hasPaid tells the view that part of the book was already bought.
        if (purchasedSize > 0) {
            item.setHasPaid(true);
        } else {
            item.setHasPaid(false);
        }
        item.setChapterIds(afterIds);
        item.setChapters(afterChapters);
        return item;
    }


    /**
     * Starts loading for the batch-download flow without direct-buy mode.
     */
    public void prepareDownload(OnlineTag tag, Mark mark) {
        prepareDownload(tag, mark, false);
    }

    /**
     * The mark is stored even when the tag is null. A null tag returns before loading and leaves
     * directBuyMode unchanged. directBuyMode is read when the load result is handled, not here.
     */
    public void prepareDownload(OnlineTag tag, Mark mark, boolean directBuy) {
        this.mark = mark;
        if (tag == null) {
            return;
        }
        loadChapters(tag);
        directBuyMode = directBuy;
    }

    public void setBuyViewCallback(IBatDownloadBuyViewCallback callback) {
        buyViewCallback = callback;
    }

    /**
     * Queries the user's balance in the background. The result is copied into the shared
     * userBalance and reported to the batch buy view; on failure, the shared object is reset
     * before being reported.
     */
    public void refreshBalance(String mBookId) {

        QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.UserBalanceResultListner() {
            @Override
            public void onSuccess(UserBalance userBalance) {
                QRLogger.debug("ronaldo*refreshBalance finish");
                BatDownloadDataController.this.userBalance.copyFrom(userBalance);
                if (buyViewCallback != null) {
                    buyViewCallback.onBalanceLoaded(BatDownloadDataController.this.userBalance);
                }
            }

            @Override
            public void onFailed() {
                userBalance.reset();
                if (buyViewCallback != null) {
                    buyViewCallback.onBalanceFailed(userBalance);
                }
            }
        }, mBookId, 0);
        ReaderTaskHandler.getInstance().addTask(queryUserBalanceTask);
    }

    public UserBalance getUserBalance() {
        return this.userBalance;
    }

    /**
     * Fetches the ids of chapters the user has bought. On code 0, the ids are applied through
     * applyPurchasedIds and saved to the local bought-chapters table. A non-zero code, a parse
     * error or a connection error ends the flow without further callbacks.
     */
    public void queryChapterBuyInfo(final String bookId, int finishMask) {
        QueryChapterBuyInfoTask mTask = new QueryChapterBuyInfoTask(bookId, finishMask);
        mTask.registerNetTaskListener(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long connectionId) {
                QRLogger.debug("ronaldo*queryChapterBuyInfo finish");
                try {
                    JSONObject json = new JSONObject(str);
                    int code = json.optInt("code");
                    if (code != 0) {
                        return;
                    }

                    String cids = json.optString("cids");
                    // Utility.parseIntList turns the 'cids' text into ids; a null result is still
                    // passed on but not saved.
                    ArrayList<Integer> chapterIds = Utility.parseIntList(cids);
                    // applyPurchasedIds accepts null and an empty list. Both leave purchasedIds as
                    // it was but still re-run the sorting and routing.
                    applyPurchasedIds(chapterIds);
                    if (chapterIds != null)
                        ChapterPayDBHandle.getInstance(ReaderApplication.getApplicationImp()).saveBoughtChapters(bookId, chapterIds);
                } catch (Exception e) {
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(mTask);
    }

    /**
     * Loads the chapter list for the tag; the result comes back through this controller's handler
     * rather than as a return value.
     */
    private void loadChapters(OnlineTag onlineTag) {
        OnlineChapterHandle handle = new OnlineChapterHandle(activity.getApplicationContext(), onlineTag);
        handle.setHandler(handler);
        handle.load(true);
    }


    /**
     * Rebuilds every chapter list from a non-empty list; a null or empty list leaves all lists
     * untouched. Chapter ids, not positions, are compared with getFreeLimit(). Example with free
     * limit 3, chapters 1 and 2 free, and chapters 3 to 5 at 10 each: allIds is [1..5],
     * fromIndexIds, afterIds and normalIds are [3,4,5], pricedChapters holds chapters 1 and 2, and
     * totalChapterSize is 30.
     */
    public void setChapters(List<OnlineChapter> list) {
        if (list != null && list.size() > 0) {

            allChapters.clear();
            allChapters.addAll(list);
            afterIds.clear();
            afterChapters.clear();
            pricedChapters.clear();
            needPayIds.clear();
            pendingIds.clear();
            allIds.clear();
            fromIndexIds.clear();

            normalIds.clear();
            normalChapters.clear();
            typeTwoChapters.clear();
            typeOneChapters.clear();
            typeTwoIds.clear();
            typeOneIds.clear();

            // The total restarts at 0 so a reload does not add to the previous sum.
            totalChapterSize = 0;
            for (OnlineChapter chapter : allChapters) {
                int idx = chapter.getChapterId();
                allIds.add(chapter.getChapterId());
                if (idx >= getFreeLimit()) {
                    fromIndexIds.add(chapter.getChapterId());
                }
                if (!chapter.isFree()) {
                    totalChapterSize = (int) (totalChapterSize + chapter.getPrice());
                    if (idx >= getFreeLimit()) {
                        afterIds.add(chapter.getChapterId());
                        afterChapters.add(chapter);
                    }
                    normalIds.add(chapter.getChapterId());
                    normalChapters.add(chapter);
                } else {
                    pricedChapters.add(chapter);
                    // Free chapters not downloaded yet go to needPayIds; free chapters neither
                    // paid nor charged go to pendingIds.
                    if (!new OnlineChapterPayItem(chapter).isDownloaded()) {
                        needPayIds.add(chapter.getChapterId());
                    }
                    if (!chapter.isPaid() && !chapter.isCharged()) {
                        pendingIds.add(chapter.getChapterId());
                    }
                }

                // Chapter types 1 and 2 are tracked in their own lists whatever their price.
                // downloadIds drops these ids from a batch, and type-2 ids switch the option menu.
                if (chapter.getChapterType() == 2) {
                    typeTwoChapters.add(chapter);
                    typeTwoIds.add(chapter.getChapterId());
                }
                if (chapter.getChapterType() == 1) {
                    typeOneChapters.add(chapter);
                    typeOneIds.add(chapter.getChapterId());
                }

            }
        }
    }

    public ArrayList<Integer> getNormalIds() {
        return normalIds;
    }

    /**
     * Read on each use, so a start index that changes between setChapters and applyPurchasedIds
     * gives the two calls different boundaries.
     */
    public int getFreeLimit() {
        return totalController.getStartIndex();
    }

    /**
     * Fetches how much the user has paid for the book; a missing 'paid' field counts as 0. The
     * reply opens the book buy view in direct-buy mode and the batch buy view otherwise; a parse
     * error is only logged.
     */
    private void checkUserPaid(final String bookId) {
        CheckUserPaidTask mTask = new CheckUserPaidTask(bookId, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long connectionId) {
                QRLogger.debug("ronaldo*checkUserPaid finish");
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    paidAmount = jsonObject.optInt("paid");
                    if (directBuyMode) {
                        showBuyBookView();
                    } else {
                        showBuyView();
                    }

                } catch (Exception e) {
                    Logger.e("Err", e.getMessage());
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(mTask);
    }


    /**
     * Opens the batch buy view first and then refreshes the balance, which arrives later through
     * onBalanceLoaded or onBalanceFailed. Needs the book loaded.
     */
    public void showBuyView() {
        QRLogger.debug("ronaldo*batdownload*showBuyView");
        if (buyViewCallback != null) {
            buyViewCallback.onShowBuyView();
        }
        refreshBalance(book.getBookId());
    }


    /**
     * Balance query for the direct-buy book view. Unlike refreshBalance, it reports success and
     * failure through the same onBalanceResult call.
     */
    public void showBuyBookView() {
        QRLogger.debug("ronaldo*batdownload*showBuyBookView");
        QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.UserBalanceResultListner() {
            @Override
            public void onSuccess(UserBalance userBalance) {
                QRLogger.debug("ronaldo*refreshBalance finish");
                BatDownloadDataController.this.userBalance.copyFrom(userBalance);
                if (buyBookViewCallback != null) {
                    buyBookViewCallback.onBalanceResult(BatDownloadDataController.this.userBalance);
                }
            }

            @Override
            public void onFailed() {
                userBalance.reset();
                if (buyBookViewCallback != null) {
                    buyBookViewCallback.onBalanceResult(userBalance);
                }
            }
        }, book.getBookId(), 0);
        ReaderTaskHandler.getInstance().addTask(queryUserBalanceTask);
    }


    /**
     * Drops purchased ids from the typed id lists. The typed chapter lists keep their entries, so
     * only the id lists shrink.
     */
    private void removeFromTypeLists(List<Integer> ids) {
        for (Integer id : ids) {
            for (OnlineChapter chapter : typeTwoChapters) {
                if (chapter != null && chapter.getChapterId() == id) {
                    // id is an Integer, so remove(Object) deletes the matching value rather than
                    // the entry at that index.
                    typeTwoIds.remove(id);
                    break;
                }
            }
            for (OnlineChapter chapter : typeOneChapters) {
                if (chapter != null && chapter.getChapterId() == id) {
                    typeOneIds.remove(id);
                    break;
                }
            }
        }
    }

    /**
     * For free chapters that are charged and have a positive chapter type, the id leaves
     * needPayIds unless it is among the given purchased ids.
     */
    private void removeFromNeedPay(List<Integer> ids) {
        if (pricedChapters != null && needPayIds != null) {
            for (OnlineChapter chapter : pricedChapters) {
                if (chapter != null && chapter.isCharged() && chapter.getChapterType() > 0) {
                    Integer id = chapter.getChapterId();
                    if (!ids.contains(id)) {
                        needPayIds.remove(id);
                    }
                }
            }
        }
    }

    /**
     * Records the purchased chapter ids and moves them out of the still-to-buy lists. It then
     * re-sorts the pay and pending lists and decides the next screen. Example: with normalIds
     * [3,4,5] at 10 each, free limit 3 and purchased [4], afterIds and normalIds become [3,5] and
     * purchasedSize becomes 10.
     */
    public void applyPurchasedIds(List<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            purchasedIds.clear();
            purchasedIds.addAll(ids);
            // purchasedSize is recomputed from scratch only when a non-empty list arrives.
            purchasedSize = 0;
            for (Integer id : purchasedIds) {
                if (normalIds.contains(id)) {
                    if (id >= getFreeLimit()) {
                        afterIds.remove(id);
                    }
                    normalIds.remove(id);

                    // The chapter is removed while iterating, so the loop breaks right after the
                    // removal; the iterator is never advanced again, which avoids a
                    // ConcurrentModificationException.
                    for (OnlineChapter chapter : normalChapters) {
                        int idx = chapter.getChapterId();
                        if (id != idx) {
                            continue;
                        }
                        if (idx >= getFreeLimit()) {
                            afterChapters.remove(chapter);
                        }
                        // Only chapters still listed in normalIds reach this sum, so an id already
                        // removed by an earlier entry is not counted twice.
                        purchasedSize = (int) (purchasedSize + chapter.getPrice());
                        normalChapters.remove(chapter);
                        break;
                    }
                }
                if (!isChapterBought(id)) {
                    needPayIds.add(id);
                }
                // Every purchased id goes into pendingIds, even one that is already there.
                pendingIds.add(id);
            }
        }

        removeFromTypeLists(purchasedIds);
        removeFromNeedPay(purchasedIds);

        // needPayIds is kept ascending so downloadUpTo can stop at the first id past its limit.
        if (needPayIds != null && needPayIds.size() > 0) {
            Collections.sort(needPayIds);
        }
        if (pendingIds != null && pendingIds.size() > 0) {
            Collections.sort(pendingIds);
            maxChapterIndex = pendingIds.get(pendingIds.size() - 1);
            int pending = pendingIds.size();
            if (pending == 1) {
                discontinuous = false;
            } else {
                int first = pendingIds.get(0);
                int last = pendingIds.get(pending - 1);
                // A sorted run is consecutive when last - first equals count - 1.
                if ((last - first) == pending - 1) {
                    discontinuous = false;
                } else {
                    discontinuous = true;
                }
            }
        }

        // Next step. Direct-buy mode opens the book buy view. Otherwise, unbought typed chapters
        // or remaining after-chapters open the batch buy view. When nothing after the free limit
        // remains, the download starts at once: over all ids for buy type 2 and over ids from the
        // free limit for other types.
        if (directBuyMode) {
            showBuyBookView();
        } else {

            if (showBuyViewIfTypeTwo()) {
                return;
            }

            if (afterIds.size() > 0) {
                checkAfterChapters();
                showBuyView();
            } else {
                if (book.getBuyType() == 2) {
                    // downloadIds filters the list it receives in place, so passing allIds or
                    // fromIndexIds removes the filtered ids from those fields.
                    downloadIds(allIds, true, false);
                } else {
                    downloadIds(fromIndexIds, true, false);
                }

            }
        }

    }

    /**
     * Opens the buy view when typed chapters exist and some non-free chapter is still unbought;
     * the return value tells the caller to stop.
     */
    private boolean showBuyViewIfTypeTwo() {
        if (typeTwoIds.size() > 0 && normalIds.size() > 0) {
            showBuyView();
            return true;
        }
        return false;
    }

    public boolean isDiscontinuous() {
        return discontinuous;
    }


    /**
     * Starts a download for the loaded book. Buy type 1, and buy type 2 with download type 2,
     * download chapter ids: all of them when downloadAll is set, otherwise the given ids. Buy type
     * 2 with download type 1 fetches a whole-book URL. Other combinations stop after clearing the
     * message, and ids is ignored when downloadAll is true.
     */
    public void startDownloadFlow(boolean downloadAll, ArrayList<Integer> ids, boolean confirmDownloadAll, boolean confirmNeedPay, boolean includeChapterVip) {
        if (book == null) {
            return;
        }
        if (buyViewCallback != null) {
            buyViewCallback.showMessage("", true);
        }
        int downloadType = book.getDownloadType();
        int buyType = book.getBuyType();
        if (buyType == 2) {
            if (downloadType == 2) {
                if (downloadAll) {
                    downloadIds(allIds, confirmDownloadAll, confirmNeedPay);
                } else {
                    downloadIds(ids, confirmDownloadAll, confirmNeedPay);
                }

            } else if (downloadType == 1) {
                // Remembered for the progress updates of this whole-book download.
                showVipDiscount = includeChapterVip;
                obtainDownloadUrl(book.getBookId());
            }
        } else if (buyType == 1) {
            if (downloadAll) {
                downloadIds(allIds, confirmDownloadAll, confirmNeedPay);
            } else {
                downloadIds(ids, confirmDownloadAll, confirmNeedPay);
            }
        }
    }

    private void checkAfterChapters() {
        ArrayList<OnlineChapter> afterChapters = this.afterChapters;
        if (afterChapters != null && afterChapters.size() < 1) {
        }
    }

    /**
     * Ids of chapters whose id is at or above the free limit, free or not; used for the immediate
     * download when nothing after the limit is left to buy.
     */
    private ArrayList<Integer> fromIndexIds;
    /**
     * Ids of non-free chapters not yet purchased, in list order; normalChapters holds the matching
     * chapters.
     */
    private ArrayList<Integer> normalIds;
    private ArrayList<OnlineChapter> normalChapters;
    /**
     * Taken from the owner controller in the constructor.
     */
    private ReaderBaseActivity activity;
    /**
     * Chapters of type 2 and type 1. Their id lists lose purchased ids, but these chapter lists
     * are only used for matching.
     */
    private ArrayList<OnlineChapter> typeTwoChapters;
    private ArrayList<OnlineChapter> typeOneChapters;
    private ArrayList<Integer> typeTwoIds;
    private ArrayList<Integer> typeOneIds;

    /**
     * Total price of the chapters removed from normalChapters by the latest non-empty purchased-id
     * list; the whole-book and avi candidates subtract it.
     */
    private int purchasedSize;

    public String getCachedText() {
        return cachedText;
    }

    /**
     * Valid after applyPurchasedIds has sorted a non-empty pendingIds.
     */
    public int getMaxChapterIndex() {
        return maxChapterIndex;
    }

    /**
     * A single option covering every unbought non-free chapter, or null when none remain.
     */
    public BatDownloadChapterItem buildRemainingItem(boolean confirmNeedPay) {
        if (normalChapters.size() == 0) {
            return null;
        }
        int count = normalChapters.size();
        BatDownloadChapterItem item = new BatDownloadChapterItem();
        item.setTitle("还需购买" + count + "章");
        item.setCustom(false);
        item.setToEnd(true);
        item.setFullSubscribe(true);
        item.setChecked(true);
        fillChapterList(normalChapters, purchasedSize, item, confirmNeedPay);
        return item;
    }

    /**
     * Option list used when typed chapters exist. It hands over to buildDefaultItemList when no
     * type-2 ids remain, and that method hands back only when some do, so the two cannot loop.
     * Returns null when no non-free chapter is unbought. Every tier ends with the
     * full-subscription and custom options and checks its first option. Example: 35 after-chapters
     * give next 10 (checked), next 20, all 35 after, all N, and custom.
     */
    public ArrayList<BatDownloadChapterItem> buildTypeTwoItemList(boolean confirmNeedPay) {
        if (typeTwoIds.size() <= 0) {
            return buildDefaultItemList(confirmNeedPay);
        }
        // afterPosition counts the still-unbought chapters at or after the free limit. It picks
        // one of six tiers: 0, up to 10, up to 20, up to 50, up to 100, or more.
        int afterPosition = afterIds.size();
        int normalSize = normalIds.size();
        if (normalSize <= 0) {
            return null;
        }
        ArrayList<BatDownloadChapterItem> list = new ArrayList<BatDownloadChapterItem>();

        // Nothing is unbought after the free limit, so only the full subscription, pre-checked,
        // and the custom option are offered.
        if (afterPosition == 0) {
            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("全订" + normalSize + "章");
            item2.setFullSubscribe(true);
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(true);
            fillChapterList(normalChapters, purchasedSize, item2, confirmNeedPay);
            list.add(item2);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("自定义");
            item.setCustom(true);
            item.setChecked(false);
            list.add(item);

        } else if (afterPosition <= 10) {
            // Ten or fewer: one option covers all after-chapters, so no fixed-size option is
            // offered.
            BatDownloadChapterItem item1 = new BatDownloadChapterItem();
            item1.setTitle("后续" + afterPosition + "章");
            item1.setCustom(false);
            item1.setToEnd(true);
            item1.setChecked(true);
            fillAllAfterItem(item1, confirmNeedPay);
            list.add(item1);

            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("全订" + normalSize + "章");
            item2.setFullSubscribe(true);
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(false);
            fillChapterList(normalChapters, purchasedSize, item2, confirmNeedPay);
            list.add(item2);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("自定义");
            item.setCustom(true);
            item.setChecked(false);
            list.add(item);

        } else if (afterPosition <= 20) {
            // 11 to 20: a fixed next-10 option plus the all-after option.
            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("后10章");
            item.setCustom(false);
            item.setToEnd(false);
            item.setChecked(true);
            fillAfterItem(item, 10, confirmNeedPay);
            list.add(item);

            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("后续"+ afterPosition+"章");
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(false);
            fillAllAfterItem(item2, confirmNeedPay);
            list.add(item2);

            BatDownloadChapterItem item3 = new BatDownloadChapterItem();
            item3.setTitle("全订"+normalSize+"章");
            item3.setFullSubscribe(true);
            item3.setCustom(false);
            item3.setToEnd(true);
            item3.setChecked(false);
            fillChapterList(normalChapters, purchasedSize, item3, confirmNeedPay);
            list.add(item3);

            BatDownloadChapterItem item0 = new BatDownloadChapterItem();
            item0.setTitle("自定义");
            item0.setCustom(true);
            item0.setChecked(false);
            list.add(item0);
        } else if (afterPosition <= 50) {
            // 21 to 50 adds a next-20 option.
            BatDownloadChapterItem item4 = new BatDownloadChapterItem();
            item4.setTitle("后10章");
            item4.setCustom(false);
            item4.setToEnd(false);
            item4.setChecked(true);
            fillAfterItem(item4, 10, confirmNeedPay);
            list.add(item4);

            BatDownloadChapterItem item3 = new BatDownloadChapterItem();
            item3.setTitle("后20章");
            item3.setCustom(false);
            item3.setToEnd(false);
            item3.setChecked(false);
            fillAfterItem(item3, 20, confirmNeedPay);
            list.add(item3);

            BatDownloadChapterItem item1 = new BatDownloadChapterItem();
            item1.setTitle("后续"+afterPosition+"章");
            item1.setCustom(false);
            item1.setToEnd(true);
            item1.setChecked(false);
            fillAllAfterItem(item1, confirmNeedPay);
            list.add(item1);

            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("全订"+normalSize+"章");
            item2.setFullSubscribe(true);
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(false);
            fillChapterList(normalChapters, purchasedSize, item2, confirmNeedPay);
            list.add(item2);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("自定义");
            item.setCustom(true);
            item.setChecked(false);
            list.add(item);

        } else if (afterPosition <= 100) {

            // 51 to 100 adds a next-50 option.
            BatDownloadChapterItem item4 = new BatDownloadChapterItem();
            item4.setTitle("后10章");
            item4.setCustom(false);
            item4.setToEnd(false);
            item4.setChecked(true);
            fillAfterItem(item4, 10, confirmNeedPay);
            list.add(item4);

            BatDownloadChapterItem item3 = new BatDownloadChapterItem();
            item3.setTitle("后20章");
            item3.setCustom(false);
            item3.setToEnd(false);
            item3.setChecked(false);
            fillAfterItem(item3, 20, confirmNeedPay);
            list.add(item3);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("后50章");
            item.setCustom(false);
            item.setToEnd(false);
            item.setChecked(false);
            fillAfterItem(item, 50, confirmNeedPay);
            list.add(item);

            BatDownloadChapterItem item1 = new BatDownloadChapterItem();
            item1.setTitle("后续"+afterPosition+"章");
            item1.setCustom(false);
            item1.setToEnd(true);
            item1.setChecked(false);
            fillAllAfterItem(item1, confirmNeedPay);
            list.add(item1);

            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("全订"+normalSize+"章");
            item2.setFullSubscribe(true);
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(false);
            fillChapterList(normalChapters, purchasedSize, item2, confirmNeedPay);
            list.add(item2);

            BatDownloadChapterItem item0 = new BatDownloadChapterItem();
            item0.setTitle("自定义");
            item0.setCustom(true);
            item0.setChecked(false);
            list.add(item0);
        } else {

            // More than 100 offers next 10, 20 and 100.
            BatDownloadChapterItem item4 = new BatDownloadChapterItem();
            item4.setTitle("后10章");
            item4.setCustom(false);
            item4.setToEnd(false);
            item4.setChecked(true);
            fillAfterItem(item4, 10, confirmNeedPay);
            list.add(item4);

            BatDownloadChapterItem item3 = new BatDownloadChapterItem();
            item3.setTitle("后20章");
            item3.setCustom(false);
            item3.setToEnd(false);
            item3.setChecked(false);
            fillAfterItem(item3, 20, confirmNeedPay);
            list.add(item3);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("后100章");
            item.setCustom(false);
            item.setToEnd(false);
            item.setChecked(false);
            fillAfterItem(item, 100, confirmNeedPay);
            list.add(item);

            BatDownloadChapterItem item1 = new BatDownloadChapterItem();
            item1.setTitle("后续" + afterPosition + "章");
            item1.setCustom(false);
            item1.setToEnd(true);
            item1.setChecked(false);
            fillAllAfterItem(item1, confirmNeedPay);
            list.add(item1);


            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("全订"+normalSize+"章");
            item2.setFullSubscribe(true);
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(false);
            fillChapterList(normalChapters, purchasedSize, item2, confirmNeedPay);
            list.add(item2);

            BatDownloadChapterItem item0 = new BatDownloadChapterItem();
            item0.setTitle("自定义");
            item0.setCustom(true);
            item0.setChecked(false);
            list.add(item0);

        }


        return list;
    }


    /**
     * Default option list without a full-subscription option. The flag is passed as
     * includeChapterVip to the fill methods and, when type-2 ids exist, as confirmNeedPay to
     * buildTypeTwoItemList, which uses it the same way. Returns null when nothing after the free
     * limit is unbought. The tiers use the same bounds as the typed list, with next 50 in the 51
     * to 100 tier and both next 50 and next 100 above it.
     */
    public ArrayList<BatDownloadChapterItem> buildDefaultItemList(boolean includeChapterVip) {
        if (typeTwoIds.size() > 0) {
            return buildTypeTwoItemList(includeChapterVip);
        }
        int position = afterIds.size();
        if (position == 0) {
            return null;
        }
        ArrayList<BatDownloadChapterItem> list = new ArrayList<BatDownloadChapterItem>();
        if (position <= 10) {
            BatDownloadChapterItem item1 = new BatDownloadChapterItem();
            item1.setTitle("后续"+position+"章");
            item1.setCustom(false);
            item1.setToEnd(true);
            item1.setChecked(true);
            fillAllAfterItem(item1, includeChapterVip);
            list.add(item1);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("自定义");
            item.setCustom(true);
            item.setChecked(false);
            list.add(item);
        } else if (position <= 20) {
            BatDownloadChapterItem item1 = new BatDownloadChapterItem();
            item1.setTitle("后10章");
            item1.setCustom(false);
            item1.setToEnd(false);
            item1.setChecked(true);
            fillAfterItem(item1, 10, includeChapterVip);
            list.add(item1);

            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("后续"+position+"章");
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(false);
            fillAllAfterItem(item2, includeChapterVip);
            list.add(item2);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("自定义");
            item.setCustom(true);
            item.setChecked(false);
            list.add(item);
        } else if (position <= 50) {

            BatDownloadChapterItem item10 = new BatDownloadChapterItem();
            item10.setTitle("后10章");
            item10.setCustom(false);
            item10.setToEnd(false);
            item10.setChecked(true);
            fillAfterItem(item10, 10, includeChapterVip);
            list.add(item10);

            BatDownloadChapterItem item1 = new BatDownloadChapterItem();
            item1.setTitle("后20章");
            item1.setCustom(false);
            item1.setToEnd(false);
            item1.setChecked(false);
            fillAfterItem(item1, 20, includeChapterVip);
            list.add(item1);


            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("后续"+position+"章");
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(false);
            fillAllAfterItem(item2, includeChapterVip);
            list.add(item2);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("自定义");
            item.setCustom(true);
            item.setChecked(false);
            list.add(item);
        } else if (position <= 100) {

            BatDownloadChapterItem item10 = new BatDownloadChapterItem();
            item10.setTitle("后10章");
            item10.setCustom(false);
            item10.setToEnd(false);
            item10.setChecked(true);
            fillAfterItem(item10, 10, includeChapterVip);
            list.add(item10);

            BatDownloadChapterItem item1 = new BatDownloadChapterItem();
            item1.setTitle("后20章");
            item1.setCustom(false);
            item1.setToEnd(false);
            item1.setChecked(false);
            fillAfterItem(item1, 20, includeChapterVip);
            list.add(item1);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("后50章");
            item.setCustom(false);
            item.setToEnd(false);
            item.setChecked(false);
            fillAfterItem(item, 50, includeChapterVip);
            list.add(item);

            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("后续"+position+"章");
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(false);
            fillAllAfterItem(item2, includeChapterVip);
            list.add(item2);


            BatDownloadChapterItem item0 = new BatDownloadChapterItem();
            item0.setTitle("自定义");
            item0.setCustom(true);
            item0.setChecked(false);
            list.add(item0);
        } else {
            BatDownloadChapterItem item10 = new BatDownloadChapterItem();
            item10.setTitle("后10章");
            item10.setCustom(false);
            item10.setToEnd(false);
            item10.setChecked(true);
            fillAfterItem(item10, 10, includeChapterVip);
            list.add(item10);

            BatDownloadChapterItem item1 = new BatDownloadChapterItem();
            item1.setTitle("后20章");
            item1.setCustom(false);
            item1.setToEnd(false);
            item1.setChecked(false);
            fillAfterItem(item1, 20, includeChapterVip);
            list.add(item1);

            BatDownloadChapterItem item = new BatDownloadChapterItem();
            item.setTitle("后50章");
            item.setCustom(false);
            item.setToEnd(false);
            item.setChecked(false);
            fillAfterItem(item, 50, includeChapterVip);
            list.add(item);

            BatDownloadChapterItem item11 = new BatDownloadChapterItem();
            item11.setTitle("后100章");
            item11.setCustom(false);
            item11.setToEnd(false);
            item11.setChecked(false);
            fillAfterItem(item11, 100, includeChapterVip);
            list.add(item11);

            BatDownloadChapterItem item2 = new BatDownloadChapterItem();
            item2.setTitle("后续"+position+"章");
            item2.setCustom(false);
            item2.setToEnd(true);
            item2.setChecked(false);
            fillAllAfterItem(item2, includeChapterVip);
            list.add(item2);


            BatDownloadChapterItem item0 = new BatDownloadChapterItem();
            item0.setTitle("自定义");
            item0.setCustom(true);
            item0.setChecked(false);
            list.add(item0);
        }
        return list;
    }

    /**
     * Prices the first count unbought after-chapters.
     */
    private void fillAfterItem(BatDownloadChapterItem item1, int count, boolean includeChapterVip) {
        fillChapterRange(afterChapters, item1, count, includeChapterVip);
    }

    /**
     * Collects unbought chapters from the list until count of them are gathered, and only then
     * prices them and fills the item; if the list runs out first, the item is left as the caller
     * built it. The cascade runs chapter, reason-one, reason-other, then VIP. Each stage carries
     * the running best forward, so vipNum ends as the final price. There are no whole-book or avi
     * candidates here.
     */
    private void fillChapterRange(ArrayList<OnlineChapter> list, BatDownloadChapterItem item, int count, boolean includeChapterVip) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<OnlineChapter> chapters = new ArrayList<OnlineChapter>();
        int discountType = 0;
        int price = 0;
        int pushCount = 0;
        for (int i = 0; i < list.size(); i++) {
            OnlineChapter chapter = list.get(i);
            // Chapters already purchased are skipped and do not count towards the requested
            // number.
            if (!purchasedIds.contains(chapter.getChapterId())) {
                ids.add(chapter.getChapterId());
                int size = (int) chapter.getPrice();
                chapters.add(chapter);
                price += size;
                // Pricing happens once, on the chapter that brings the gathered count to the
                // requested number.
                if (++pushCount == count) {
                    int chapterNum = 0;
                    // The per-chapter discount only counts when includeChapterVip is set.
                    if (chapterDiscount > 0 && chapterDiscount < 100 && includeChapterVip) {
                        for (int j = 0; j < chapters.size(); j++) {
                            chapterNum += (int) (chapters.get(j).getPrice() * chapterDiscount / 100.0F);
                        }
                        if (chapterNum < 0) {
                            chapterNum = 0;
                        }
                    }

                    int reasonOneNum = 0;
                    if (reasonOneDiscount > 0 && reasonOneDiscount < 100) {
                        for (int j = 0; j < chapters.size(); j++) {
                            reasonOneNum += (int) (chapters.get(j).getPrice() * reasonOneDiscount / 100.0F);
                        }
                        if (reasonOneNum < 0) {
                            reasonOneNum = 0;
                        }
                    }

                    int reasonOtherNum = 0;
                    if (reasonOtherDiscount > 0 && reasonOtherDiscount < 100) {
                        for (int j = 0; j < chapters.size(); j++) {
                            reasonOtherNum += (int) (chapters.get(j).getPrice() * reasonOtherDiscount / 100.0F);
                        }
                        if (reasonOtherNum < 0) {
                            reasonOtherNum = 0;
                        }
                    }

                    int vipNum = 0;
                    if (isVipUser()) {
                        if (vipDiscount > 0 && vipDiscount < 100) {
                            for (int j = 0; j < chapters.size(); j++) {
                                vipNum += (int) (chapters.get(j).getPrice() * vipDiscount / 100.0F);
                            }
                            if (vipNum < 0) {
                                vipNum = 0;
                            }
                        }
                    }

                    // Example: ten chapters of 10 with chapter discount 90 give 90, labelled 9 折.
                    // A reason-one discount of 80 gives 80, labelled discountLabel plus 8 折. With
                    // no reason-other discount and a non-VIP user, both later stages inherit 80,
                    // so the item shows 80 against 100.
                    item.setDiscountType(0);
                    int discount = chapterDiscount;
                    String lowestLabel;
                    if (discount > 0 && discount < 100 && chapterNum >= 0 && chapterNum <= price && includeChapterVip) {
                        if (chapterNum == price) {
                            if (discount > 100) {
                                lowestLabel = "";
                                chapterNum = price;
                                discount = 100;
                            } else {
                                lowestLabel = chapterDiscount / 10 + "折";
                                discountType = 5;
                            }
                        } else {
                            lowestLabel = chapterDiscount / 10 + "折";
                            discountType = 5;
                        }
                    } else {
                        lowestLabel = "";
                        chapterNum = price;
                        discount = 100;
                    }

                    // A candidate wins when cheaper, or when equal with a percentage not above the
                    // current one. When it loses, its variable is overwritten with the running
                    // best so the next stage compares against that.
                    if (reasonOneDiscount > 0 && reasonOneDiscount < 100 && reasonOneNum >= 0 && reasonOneNum <= chapterNum) {
                        if (reasonOneNum == chapterNum) {
                            if (reasonOneDiscount > discount) {
                                reasonOneNum = chapterNum;
                            } else {
                                lowestLabel = discountLabel + reasonOneDiscount / 10 + "折";
                                discount = reasonOneDiscount;
                                discountType = 2;
                            }
                        } else {
                            lowestLabel = discountLabel + reasonOneDiscount / 10 + "折";
                            discount = reasonOneDiscount;
                            discountType = 2;
                        }
                    } else {
                        reasonOneNum = chapterNum;
                    }

                    if (reasonOtherDiscount > 0 && reasonOtherDiscount < 100 && reasonOtherNum >= 0 && reasonOtherNum <= reasonOneNum) {
                        if (reasonOtherNum == reasonOneNum) {
                            if (reasonOtherDiscount > discount) {
                                reasonOtherNum = reasonOneNum;
                            } else {
                                lowestLabel = reasonOtherDiscount / 10 + "折";
                                discount = reasonOtherDiscount;
                                discountType = 3;
                            }
                        } else {
                            lowestLabel = reasonOtherDiscount / 10 + "折";
                            discount = reasonOtherDiscount;
                            discountType = 3;
                        }
                    } else {
                        reasonOtherNum = reasonOneNum;
                    }

                    // For the VIP stage the label changes only for member types 1 and 2. Other
                    // types keep the previous label but still set discount type 1.
                    if (vipDiscount > 0 && vipDiscount < 100 && vipNum >= 0 && vipNum <= reasonOtherNum && isVipUser()) {
                        if (vipNum == reasonOtherNum) {
                            if (vipDiscount > discount) {
                                vipNum = reasonOtherNum;
                            } else {
                                int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                                if (member == 1) {
                                    lowestLabel = "会员" + vipDiscount / 10 + "折";
                                } else if (member == 2) {
                                    lowestLabel = "年费" + vipDiscount / 10 + "折";
                                }
                                discountType = 1;
                            }
                        } else {
                            int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                            if (member == 1) {
                                lowestLabel = "会员" + vipDiscount / 10 + "折";
                            } else if (member == 2) {
                                lowestLabel = "年费" + vipDiscount / 10 + "折";
                            }
                            discountType = 1;
                        }
                    } else {
                        vipNum = reasonOtherNum;
                    }

                    item.setChapterIds(ids);
                    item.setChapters(chapters);
                    item.setOriginalPrice(price);
                    // The discount price is set even when no discount applied, in which case it
                    // equals the original price.
                    item.setDiscountPrice(vipNum);
                    // An empty label leaves the item's label unset.
                    if (!TextUtils.isEmpty(lowestLabel)) {
                        item.setDiscountLabel(lowestLabel);
                    }
                    item.setDiscountType(discountType);
                    return;
                }
            }
        }
    }

    /**
     * Prices every unbought after-chapter as one option.
     */
    private void fillAllAfterItem(BatDownloadChapterItem item1, boolean includeChapterVip) {
        fillChapterList(afterChapters, purchasedSize, item1, includeChapterVip);
    }

    /**
     * Prices every unbought chapter in the list as one option, adding whole-book and avi
     * candidates to the per-chapter ones. Candidates are tried in the order chapter, whole-book,
     * reason-one, avi, reason-other, VIP. A later one wins when cheaper, or when equal with a
     * percentage not above the running one; avi is the exception and wins any tie. The
     * purchasedSize parameter is what the whole-book and avi prices subtract.
     */
    private void fillChapterList(ArrayList<OnlineChapter> list, int purchasedSize, BatDownloadChapterItem item, boolean includeChapterVip) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<OnlineChapter> chapters = new ArrayList<OnlineChapter>();
        int price = 0;
        for (int i = 0; i < list.size(); i++) {
            OnlineChapter chapter = list.get(i);
            if (!purchasedIds.contains(chapter.getChapterId())) {
                ids.add(chapter.getChapterId());
                int size = (int) chapter.getPrice();
                chapters.add(chapter);
                price += size;
            }
        }
        // Ids, chapters and the undiscounted sum are set before pricing, so they are in place
        // whichever candidate wins.
        item.setChapterIds(ids);
        item.setChapters(chapters);
        item.setOriginalPrice(price);

        int chapterNum = 0;
        if (chapterDiscount > 0 && chapterDiscount < 100 && includeChapterVip) {
            for (int i = 0; i < chapters.size(); i++) {
                chapterNum += (int) (chapters.get(i).getPrice() * chapterDiscount / 100.0F);
            }
            if (chapterNum < 0) {
                chapterNum = 0;
            }
        }

        // The assignment inside the condition runs only after the discount and flag checks pass,
        // and a negative result falls to 0. Whole-book pricing also needs includeChapterVip.
        int wholeBookNum;
        if (wholeBookDiscount <= 0 || wholeBookDiscount >= 100 || !includeChapterVip
                || (wholeBookNum = book.getAvailableLimitPrice() - purchasedSize) < 0) {
            wholeBookNum = 0;
        }

        int reasonOneNum = 0;
        if (reasonOneDiscount > 0 && reasonOneDiscount < 100) {
            for (int i = 0; i < chapters.size(); i++) {
                reasonOneNum += (int) (chapters.get(i).getPrice() * reasonOneDiscount / 100.0F);
            }
            if (reasonOneNum < 0) {
                reasonOneNum = 0;
            }
        }

        // Avi candidate: the avi price less purchasedSize when the avi flag is 1, else 0.
        int aviNum;
        if (!isAviBook() || (aviNum = book.getAviPrice() - purchasedSize) < 0) {
            aviNum = 0;
        }

        int reasonOtherNum = 0;
        if (reasonOtherDiscount > 0 && reasonOtherDiscount < 100) {
            for (int i = 0; i < chapters.size(); i++) {
                reasonOtherNum += (int) (chapters.get(i).getPrice() * reasonOtherDiscount / 100.0F);
            }
            if (reasonOtherNum < 0) {
                reasonOtherNum = 0;
            }
        }

        int vipNum = 0;
        if (isVipUser()) {
            if (vipDiscount > 0 && vipDiscount < 100) {
                for (int i = 0; i < chapters.size(); i++) {
                    vipNum += (int) (chapters.get(i).getPrice() * vipDiscount / 100.0F);
                }
                if (vipNum < 0) {
                    vipNum = 0;
                }
            }
        }

        // The discount type starts at 0, so a list with no winning discount reports none.
        item.setDiscountType(0);
        int minNum = price;
        int discount = chapterDiscount;
        String plain;
        // The full sum starts as the candidate; the per-chapter discount replaces it when active,
        // included and not above it.
        if (discount > 0 && discount < 100 && chapterNum >= 0 && chapterNum <= minNum && includeChapterVip) {
            if (chapterNum == minNum) {
                if (discount > 100) {
                    plain = "";
                    discount = 100;
                } else {
                    plain = chapterDiscount / 10 + "折";
                    item.setDiscountType(5);
                    minNum = chapterNum;
                }
            } else {
                plain = chapterDiscount / 10 + "折";
                item.setDiscountType(5);
                minNum = chapterNum;
            }
        } else {
            plain = "";
            discount = 100;
        }

        if (wholeBookDiscount > 0 && wholeBookDiscount < 100 && wholeBookNum >= 0 && wholeBookNum <= minNum && includeChapterVip) {
            if (wholeBookNum == minNum) {
                if (wholeBookDiscount <= discount) {
                    plain = "整本" + book.getAvailableLimitPrice() / 100.0F + "元";
                    item.setDiscountTag(wholeBookDiscount / 10 + "折");
                    item.setDiscountType(6);
                    minNum = wholeBookNum;
                    discount = wholeBookDiscount;
                }
            } else {
                plain = "整本" + book.getAvailableLimitPrice() / 100.0F + "元";
                item.setDiscountTag(wholeBookDiscount / 10 + "折");
                item.setDiscountType(6);
                minNum = wholeBookNum;
                discount = wholeBookDiscount;
            }
        }

        if (reasonOneDiscount > 0 && reasonOneDiscount < 100 && reasonOneNum >= 0 && reasonOneNum <= minNum) {
            if (reasonOneNum == minNum) {
                if (reasonOneDiscount <= discount) {
                    plain = discountLabel + reasonOneDiscount / 10 + "折";
                    item.setDiscountType(2);
                    minNum = reasonOneNum;
                    discount = reasonOneDiscount;
                }
            } else {
                plain = discountLabel + reasonOneDiscount / 10 + "折";
                item.setDiscountType(2);
                minNum = reasonOneNum;
                discount = reasonOneDiscount;
            }
        }

        // When avi wins with a non-empty wholeBookLabel, the label becomes the avi price in 元.
        // Otherwise a non-empty current label is written to the item at once. The running
        // percentage is not updated.
        boolean aviFree;
        if (isAviBook() && aviNum >= 0 && aviNum <= minNum) {
            if (!TextUtils.isEmpty(wholeBookLabel)) {
                plain = "整本" + book.getAviPrice() / 100.0F + "元";
            } else if (!TextUtils.isEmpty(plain)) {
                item.setDiscountLabel(plain);
            }
            item.setDiscountType(4);
            minNum = aviNum;
            aviFree = true;
        } else {
            aviFree = false;
        }

        // After an avi win, the reason-other candidate replaces it on a tie as well.
        if (reasonOtherDiscount > 0 && reasonOtherDiscount < 100 && reasonOtherNum >= 0 && reasonOtherNum <= minNum) {
            if (aviFree) {
                plain = reasonOtherDiscount / 10 + "折";
                item.setDiscountType(3);
                discount = reasonOtherDiscount;
                minNum = reasonOtherNum;
                aviFree = false;
            } else if (reasonOtherNum == minNum) {
                if (reasonOtherDiscount <= discount) {
                    plain = reasonOtherDiscount / 10 + "折";
                    item.setDiscountType(3);
                    discount = reasonOtherDiscount;
                    minNum = reasonOtherNum;
                }
            } else {
                plain = reasonOtherDiscount / 10 + "折";
                item.setDiscountType(3);
                discount = reasonOtherDiscount;
                minNum = reasonOtherNum;
            }
        }

        if (isVipUser()) {
            if (vipDiscount > 0 && vipDiscount < 100 && vipNum >= 0 && vipNum <= minNum) {
                if (aviFree) {
                    int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                    if (member == 1) {
                        plain = "会员" + vipDiscount / 10 + "折";
                    } else if (member == 2) {
                        plain = "年费" + vipDiscount / 10 + "折";
                    }
                    item.setDiscountType(1);
                    minNum = vipNum;
                } else if (vipNum == minNum) {
                    if (vipDiscount <= discount) {
                        int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                        if (member == 1) {
                            plain = "会员" + vipDiscount / 10 + "折";
                        } else if (member == 2) {
                            plain = "年费" + vipDiscount / 10 + "折";
                        }
                        item.setDiscountType(1);
                        minNum = vipNum;
                    }
                } else {
                    int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                    if (member == 1) {
                        plain = "会员" + vipDiscount / 10 + "折";
                    } else if (member == 2) {
                        plain = "年费" + vipDiscount / 10 + "折";
                    }
                    item.setDiscountType(1);
                    minNum = vipNum;
                }
            }
        }

        // Same final override as buildBookPriceItem, but it also requires includeChapterVip.
        int finalPrice;
        if (item.getDiscountType() == 5 && includeChapterVip && wholeBookNum > 0 && wholeBookNum < reasonOneNum
                && wholeBookNum < reasonOtherNum && wholeBookNum < vipNum && wholeBookNum < aviNum) {
            plain = "整本" + book.getAvailableLimitPrice() / 100.0F + "元";
            item.setDiscountTag(wholeBookDiscount / 10 + "折");
            item.setDiscountType(6);
            finalPrice = wholeBookNum;
        } else {
            finalPrice = minNum;
        }

        // hasPaid is written only when avi is the final discount type.
        if (item.getDiscountType() == 4) {
            if (purchasedSize > 0) {
                item.setHasPaid(true);
            } else {
                item.setHasPaid(false);
            }
        }
        // The discount price is written in every case; with no discount it equals the undiscounted
        // sum.
        item.setDiscountPrice(finalPrice);
        if (!TextUtils.isEmpty(plain)) {
            item.setDiscountLabel(plain);
        }
    }


    /**
     * Whole-book option for buy types other than 1, priced from the book's total price. Each
     * percentage candidate is percent * total / 100 - paidAmount, multiplied before dividing.
     * Example: total 2000, paid 500 and chapter discount 80 give 1100. A VIP user with discount 70
     * gets 900, which wins. Since 900 is below the remaining 1500, the item shows 900 against the
     * full 2000.
     */
    public BatDownloadChapterItem buildBalancePriceItem() {
        int totalPrice = book.getTotalPrice();
        BatDownloadChapterItem item = new BatDownloadChapterItem();
        if (book.getChapterList() != null && book.getChapterList().size() > 0) {
            item.setTitle("整本共" + book.getChapterList().size() + "章");
        } else {
            item.setTitle("整本");
        }

        int chapterPrice;
        // Each condition short-circuits: the price is computed only when the percentage is active,
        // and a negative result becomes 0.
        if (chapterDiscount <= 0 || chapterDiscount >= 100 || (chapterPrice = chapterDiscount * totalPrice / 100 - paidAmount) < 0) {
            chapterPrice = 0;
        }

        int wholeBookPrice;
        if (wholeBookDiscount <= 0 || wholeBookDiscount >= 100 || (wholeBookPrice = book.getAvailableLimitPrice() - paidAmount) < 0) {
            wholeBookPrice = 0;
        }

        int otherPrice;
        if (reasonOtherDiscount <= 0 || reasonOtherDiscount >= 100 || (otherPrice = reasonOtherDiscount * totalPrice / 100 - paidAmount) < 0) {
            otherPrice = 0;
        }

        int vipPrice;
        if (!isVipUser() || vipDiscount <= 0 || vipDiscount >= 100 || (vipPrice = vipDiscount * totalPrice / 100 - paidAmount) < 0) {
            vipPrice = 0;
        }

        int reasonOnePrice;
        if (reasonOneDiscount <= 0 || reasonOneDiscount >= 100 || (reasonOnePrice = reasonOneDiscount * totalPrice / 100 - paidAmount) < 0) {
            reasonOnePrice = 0;
        }

        int aviPrice;
        if (!isAviBook() || (aviPrice = book.getAviPrice() - paidAmount) < 0) {
            aviPrice = 0;
        }

        // remainPrice is what is left to pay at full price; it is the baseline when the chapter
        // discount is inactive or above it.
        int remainPrice = book.getTotalPrice() - paidAmount;
        int minNum = chapterPrice;
        int discount = chapterDiscount;
        String lowestLabel;
        if (discount > 0 && discount < 100 && minNum >= 0 && minNum <= remainPrice) {
            if (minNum != remainPrice) {
                lowestLabel = chapterDiscount / 10 + "折";
                item.setDiscountType(5);
            } else if (discount <= 100) {
                lowestLabel = chapterDiscount / 10 + "折";
                item.setDiscountType(5);
            } else {
                lowestLabel = "";
                minNum = remainPrice;
                discount = 100;
            }
        } else {
            lowestLabel = "";
            minNum = remainPrice;
            discount = 100;
        }

        // The whole-book candidate here is the available limit price less paidAmount.
        if (wholeBookDiscount > 0 && wholeBookDiscount < 100 && wholeBookPrice >= 0 && wholeBookPrice <= minNum) {
            if (wholeBookPrice == minNum) {
                if (wholeBookDiscount <= discount) {
                    lowestLabel = "整本" + book.getAvailableLimitPrice() / 100.0F + "元";
                    item.setDiscountTag(wholeBookDiscount / 10 + "折");
                    item.setDiscountType(6);
                    minNum = wholeBookPrice;
                    discount = wholeBookDiscount;
                }
            } else {
                lowestLabel = "整本" + book.getAvailableLimitPrice() / 100.0F + "元";
                item.setDiscountTag(wholeBookDiscount / 10 + "折");
                item.setDiscountType(6);
                minNum = wholeBookPrice;
                discount = wholeBookDiscount;
            }
        }

        if (reasonOneDiscount > 0 && reasonOneDiscount < 100 && reasonOnePrice >= 0 && reasonOnePrice <= minNum) {
            if (reasonOnePrice == minNum) {
                if (reasonOneDiscount <= discount) {
                    lowestLabel = discountLabel + reasonOneDiscount / 10 + "折";
                    item.setDiscountType(2);
                    minNum = reasonOnePrice;
                    discount = reasonOneDiscount;
                }
            } else {
                lowestLabel = discountLabel + reasonOneDiscount / 10 + "折";
                item.setDiscountType(2);
                minNum = reasonOnePrice;
                discount = reasonOneDiscount;
            }
        }

        boolean aviFree;
        // Avi wins at any price not above the running minimum, and aviFree lets reason-other or
        // VIP replace it on a tie.
        if (isAviBook() && aviPrice >= 0 && aviPrice <= minNum) {
            lowestLabel = "整本" + book.getAviPrice() / 100.0F + "元";
            item.setDiscountType(4);
            minNum = aviPrice;
            aviFree = true;
        } else {
            aviFree = false;
        }

        if (reasonOtherDiscount > 0 && reasonOtherDiscount < 100 && otherPrice >= 0 && otherPrice <= minNum) {
            if (aviFree) {
                lowestLabel = reasonOtherDiscount / 10 + "折";
                item.setDiscountType(3);
                discount = reasonOtherDiscount;
                minNum = otherPrice;
                aviFree = false;
            } else if (otherPrice == minNum) {
                if (reasonOtherDiscount <= discount) {
                    lowestLabel = reasonOtherDiscount / 10 + "折";
                    item.setDiscountType(3);
                    discount = reasonOtherDiscount;
                    minNum = otherPrice;
                }
            } else {
                lowestLabel = reasonOtherDiscount / 10 + "折";
                item.setDiscountType(3);
                discount = reasonOtherDiscount;
                minNum = otherPrice;
            }
        }

        if (isVipUser()) {
            if (vipDiscount > 0 && vipDiscount < 100 && vipPrice >= 0 && vipPrice <= minNum) {
                if (aviFree) {
                    int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                    if (member == 1) {
                        lowestLabel = "会员" + vipDiscount / 10 + "折";
                    } else if (member == 2) {
                        lowestLabel = "年费" + vipDiscount / 10 + "折";
                    }
                    item.setDiscountType(1);
                    minNum = vipPrice;
                } else if (vipPrice == minNum) {
                    if (vipDiscount <= discount) {
                        int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                        if (member == 1) {
                            lowestLabel = "会员" + vipDiscount / 10 + "折";
                        } else if (member == 2) {
                            lowestLabel = "年费" + vipDiscount / 10 + "折";
                        }
                        item.setDiscountType(1);
                        minNum = vipPrice;
                    }
                } else {
                    int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                    if (member == 1) {
                        lowestLabel = "会员" + vipDiscount / 10 + "折";
                    } else if (member == 2) {
                        lowestLabel = "年费" + vipDiscount / 10 + "折";
                    }
                    item.setDiscountType(1);
                    minNum = vipPrice;
                }
            }
        }

        // Same final whole-book override as the chapter-based builder; inactive candidates stay 0
        // and block it.
        int finalPrice;
        if (item.getDiscountType() == 5 && wholeBookPrice > 0 && wholeBookPrice < reasonOnePrice && wholeBookPrice < otherPrice
                && wholeBookPrice < vipPrice && wholeBookPrice < aviPrice) {
            lowestLabel = "整本" + book.getAvailableLimitPrice() / 100.0F + "元";
            item.setDiscountTag(wholeBookDiscount / 10 + "折");
            item.setDiscountType(6);
            finalPrice = wholeBookPrice;
        } else {
            finalPrice = minNum;
        }

        // When discounted, the original price shown is the full total; otherwise it is the
        // remaining total after paidAmount.
        if (finalPrice < totalPrice - paidAmount) {
            item.setDiscountPrice(finalPrice);
            item.setDiscountLabel(lowestLabel);
            item.setOriginalPrice(totalPrice);
        } else {
            item.setOriginalPrice(totalPrice - paidAmount);
        }
        if (paidAmount > 0) {
            item.setHasPaid(true);
        } else {
            item.setHasPaid(false);
        }
        return item;
    }

    /**
     * Simpler whole-book option from the book's total price, with only reason-one, avi,
     * reason-other and VIP candidates. Each stage either wins or copies the running best into its
     * own variable, so vipPrice ends as the final price. Example: total 1000, nothing paid and
     * reason-one 90 give 900. A VIP user with discount 80 gets 800, so the item shows 800 against
     * 1000.
     */
    public BatDownloadChapterItem buildSimplePriceItem() {
        int totalPrice = book.getTotalPrice();

        BatDownloadChapterItem item = new BatDownloadChapterItem();
        if (book.getChapterList() != null && book.getChapterList().size() > 0) {
            item.setTitle("整本共" + book.getChapterList().size() + "章");
        } else {
            item.setTitle("整本");
        }

        int reasonOtherPrice;
        if (reasonOtherDiscount <= 0 || reasonOtherDiscount >= 100 || (reasonOtherPrice = reasonOtherDiscount * totalPrice / 100 - paidAmount) < 0) {
            reasonOtherPrice = 0;
        }

        int vipPrice;
        if (!isVipUser() || vipDiscount <= 0 || vipDiscount >= 100 || (vipPrice = vipDiscount * totalPrice / 100 - paidAmount) < 0) {
            vipPrice = 0;
        }

        int reasonOnePrice;
        if (reasonOneDiscount <= 0 || reasonOneDiscount >= 100 || (reasonOnePrice = reasonOneDiscount * totalPrice / 100 - paidAmount) < 0) {
            reasonOnePrice = 0;
        }

        int aviPrice;
        if (!isAviBook() || (aviPrice = book.getAviPrice() - paidAmount) < 0) {
            aviPrice = 0;
        }

        int remainPrice = book.getTotalPrice() - paidAmount;
        // The running percentage starts at reason-one; with no valid reason-one discount, the
        // baseline is the remaining price at 100 percent.
        int discount = reasonOneDiscount;
        String lowestLabel;
        if (discount > 0 && discount < 100 && reasonOnePrice >= 0 && reasonOnePrice <= remainPrice) {
            if (reasonOnePrice != remainPrice) {
                lowestLabel = discountLabel + reasonOneDiscount / 10 + "折";
                item.setDiscountType(2);
            } else if (discount <= 100) {
                lowestLabel = discountLabel + reasonOneDiscount / 10 + "折";
                item.setDiscountType(2);
            } else {
                discount = 100;
                lowestLabel = "";
                reasonOnePrice = remainPrice;
            }
        } else {
            discount = 100;
            lowestLabel = "";
            reasonOnePrice = remainPrice;
        }

        boolean aviFree;
        if (isAviBook() && aviPrice >= 0 && aviPrice <= reasonOnePrice) {
            lowestLabel = "整本" + book.getAviPrice() / 100.0F + "元";
            item.setDiscountType(4);
            aviFree = true;
        } else {
            // When avi loses, aviPrice takes the running best so reason-other compares against it.
            aviPrice = reasonOnePrice;
            aviFree = false;
        }

        // Reason-other replaces an avi win at any price not above it; otherwise ties go to the
        // smaller percentage.
        if (reasonOtherDiscount > 0 && reasonOtherDiscount < 100 && reasonOtherPrice >= 0 && reasonOtherPrice <= aviPrice) {
            if (aviFree) {
                lowestLabel = reasonOtherDiscount / 10 + "折";
                item.setDiscountType(3);
                discount = reasonOtherDiscount;
                aviFree = false;
            } else if (reasonOtherPrice == aviPrice) {
                if (reasonOtherDiscount > discount) {
                    reasonOtherPrice = aviPrice;
                } else {
                    lowestLabel = reasonOtherDiscount / 10 + "折";
                    item.setDiscountType(3);
                    discount = reasonOtherDiscount;
                }
            } else {
                lowestLabel = reasonOtherDiscount / 10 + "折";
                item.setDiscountType(3);
                discount = reasonOtherDiscount;
            }
        } else {
            reasonOtherPrice = aviPrice;
        }

        // A non-VIP user, an inactive VIP discount or a lost VIP tie all leave vipPrice equal to
        // the running best.
        if (isVipUser()) {
            if (vipDiscount > 0 && vipDiscount < 100 && vipPrice >= 0 && vipPrice <= reasonOtherPrice) {
                if (aviFree) {
                    int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                    if (member == 1) {
                        lowestLabel = "会员" + vipDiscount / 10 + "折";
                    } else if (member == 2) {
                        lowestLabel = "年费" + vipDiscount / 10 + "折";
                    }
                    item.setDiscountType(1);
                } else if (vipPrice != reasonOtherPrice) {
                    int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                    if (member == 1) {
                        lowestLabel = "会员" + vipDiscount / 10 + "折";
                    } else if (member == 2) {
                        lowestLabel = "年费" + vipDiscount / 10 + "折";
                    }
                    item.setDiscountType(1);
                } else if (vipDiscount <= discount) {
                    int member = LoginManager.getLoginUser().getVipType(ReaderApplication.getApplicationImp());
                    if (member == 1) {
                        lowestLabel = "会员" + vipDiscount / 10 + "折";
                    } else if (member == 2) {
                        lowestLabel = "年费" + vipDiscount / 10 + "折";
                    }
                    item.setDiscountType(1);
                } else {
                    vipPrice = reasonOtherPrice;
                }
            } else {
                vipPrice = reasonOtherPrice;
            }
        } else {
            vipPrice = reasonOtherPrice;
        }

        // Same display rule as buildBalancePriceItem: the full total when discounted, the
        // remaining total otherwise.
        if (vipPrice < totalPrice - paidAmount) {
            item.setDiscountPrice(vipPrice);
            item.setDiscountLabel(lowestLabel);
            item.setOriginalPrice(totalPrice);
        } else {
            item.setOriginalPrice(totalPrice - paidAmount);
        }
        if (paidAmount > 0) {
            item.setHasPaid(true);
        } else {
            item.setHasPaid(false);
        }
        return item;
    }

    /**
     * False before the book is loaded; otherwise true only for avi flag 1.
     */
    private boolean isAviBook() {
        if (book == null) {
            return false;
        }
        return book.getAviFlag() == 1;
    }

    private void setReasonOtherDiscount(int reasonOtherDiscount) {
        this.reasonOtherDiscount = reasonOtherDiscount;
    }

    private void setVipDiscount(int vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    private void setReasonOneDiscount(int reasonOneDiscount) {
        this.reasonOneDiscount = reasonOneDiscount;
    }

    /**
     * Overrides the per-chapter percentage stored by the chapter-list handler; later price builds
     * use the new value.
     */
    public void setChapterDiscount(int chapterDiscount) {
        this.chapterDiscount = chapterDiscount;
    }

    public int getChapterDiscount() {
        return chapterDiscount;
    }

    public void setWholeBookDiscount(int wholeBookDiscount) {
        this.wholeBookDiscount = wholeBookDiscount;
    }

    public void setPendingDiscount(int pendingDiscount) {
        this.pendingDiscount = pendingDiscount;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    /**
     * Filters ids in place and starts a chapter batch download for what remains; the caller's list
     * loses the filtered ids. With confirmDownloadAll set and nothing left, a completion message
     * replaces the download. It uses the free-chapters wording when confirmNeedPay is set and the
     * free-or-bought wording otherwise.
     */
    public void downloadIds(List<Integer> ids2, boolean confirmDownloadAll, boolean confirmNeedPay) {

        QRLogger.debug("ronaldo*batdownload*doDownload");
        List<Integer> ids = ids2;
        // Iterating from the end keeps index removals from shifting entries not yet visited.
        for (int i = ids.size() - 1; i >= 0; i--) {
            int id = ids.get(i);
            if (isChapterBought(id)) {
                ids.remove(i);
            } else {
                // Ids of type 1 and type 2 chapters are left out of the batch.
                if (typeTwoIds.contains(id) || typeOneIds.contains(id)) {
                    ids.remove(i);
                }
            }
        }

        if (confirmDownloadAll && ids.size() == 0) {
            if (confirmNeedPay) {
                if (buyViewCallback != null) {
                    buyViewCallback.showMessage("已下载全部免费章节", true);
                }
            } else {
                if (buyViewCallback != null) {
                    buyViewCallback.showMessage("已下载全部免费/已购买章节", true);
                }
            }
            return;
        }
        // Full downloads use the same start notice as whole-book downloads; partial ones use their
        // own.
        if (confirmDownloadAll) {
            if (buyViewCallback != null) {
                buyViewCallback.onDownloadStarted();
            }
        } else {
            if (buyViewCallback != null) {
                buyViewCallback.onPartDownloadStarted();
            }
        }

        // Creates a new batch handle per call with the application object. Progress and failures
        // reach the view through the download listener, and pay and download events come back
        // through this controller's listener methods.
        chapterBatHandle = new ChapterBatHandle(onlineTag, ReaderApplication.getApplicationImp());
        chapterBatHandle.setDownloadListener(new ProgressResponseBody.OnDownloadListener() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onProgress(float resultData) {
                QRLogger.debug("ronaldo*update*" + resultData);
                if (buyViewCallback != null) {
                    // The progress fraction is scaled to a percentage and truncated, so 0.375
                    // becomes 37. ids.size() is read after filtering, so it is the number of
                    // chapters in this batch.
                    buyViewCallback.onChapterDownloadProgress((int) (resultData * 100), ids.size(), (book.getBookStatus() == 1), confirmDownloadAll, book.getBookId(), book.getBuyType(), false);
                }

            }

            @Override
            public void onFailed(String msg) {
                if (buyViewCallback != null) {
                    buyViewCallback.showMessage(msg, true);
                }
            }
        });
        chapterBatHandle.setChapterBatListener(BatDownloadDataController.this);
        chapterBatHandle.setChapterIds(ids);
        chapterBatHandle.start();


    }

    public void onBookPayResult(BookPayResult payResult) {
        if (buyViewCallback != null) {
            buyViewCallback.onBookPayResult(payResult);
        }
    }

    public void onBuyViewDismiss() {
        if (buyViewCallback != null) {
            buyViewCallback.dismiss();
        }
    }

    public void onBuyViewRefresh() {
        if (buyViewCallback != null) {
            buyViewCallback.refresh();
        }
    }

    /**
     * Pay success goes to the delegate and then to the view; the other listener methods only reach
     * the delegate.
     */
    @Override
    public void onChapterPaySuccess(ChapterPayResult payResult) {
        if (chapterBatListener != null) {
            chapterBatListener.onChapterPaySuccess(payResult);
        }
        if (buyViewCallback != null) {
            buyViewCallback.onChapterPaySuccess(payResult);
        }
    }

    @Override
    public void onChapterPayConfirm(ChapterPayResult payResult) {
        if (chapterBatListener != null) {
            chapterBatListener.onChapterPayConfirm(payResult);
        }
    }

    @Override
    public void onChapterPayFailed(ChapterPayResult payResult) {
        if (chapterBatListener != null) {
            chapterBatListener.onChapterPayFailed(payResult);
        }
    }

    @Override
    public void onChapterDownloadBegin() {
        if (chapterBatListener != null) {
            chapterBatListener.onChapterDownloadBegin();
        }

    }

    @Override
    public void onChapterDownloadCheckNet() {
        if (chapterBatListener != null) {
            chapterBatListener.onChapterDownloadCheckNet();
        }

    }

    @Override
    public void onChapterDownloadFailed(int curStatus, String message) {
        if (chapterBatListener != null) {
            chapterBatListener.onChapterDownloadFailed(curStatus, message);
        }
    }

    /**
     * Starts the whole-book URL lookup. This controller receives the outcome in one of the three
     * callbacks below, and each posts a handler message so the follow-up runs on the main thread.
     */
    private void obtainDownloadUrl(String bookId) {
        final ObtainDownloadUrlResult reuslt = new ObtainDownloadUrlResult(bookId);
        final ObtainDownloadUrlWorker worker = new ObtainDownloadUrlWorker(ReaderApplication.getApplicationImp(), reuslt);
        worker.setListener(this);
        worker.start();
    }

    /**
     * The delegate is told first, on whatever thread the worker calls back on.
     */
    @Override
    public void getDownloadUrlSuccess(ObtainDownloadUrlResult reuslt) {
        if (downloadUrlListener != null) {
            downloadUrlListener.getDownloadUrlSuccess(reuslt);
        }
        handler.obtainMessage(1203, reuslt).sendToTarget();
    }

    @Override
    public void getDownloadUrlFailed(ObtainDownloadUrlResult reuslt) {
        if (downloadUrlListener != null) {
            downloadUrlListener.getDownloadUrlFailed(reuslt);
        }
        handler.obtainMessage(1204, reuslt).sendToTarget();

    }

    @Override
    public void getDownloadUrlNeedBuy(ObtainDownloadUrlResult reuslt) {
        if (downloadUrlListener != null) {
            downloadUrlListener.getDownloadUrlNeedBuy(reuslt);
        }
        handler.obtainMessage(1205, reuslt).sendToTarget();
    }


    /**
     * Buys and downloads the given chapters, reporting to an external listener instead of this
     * controller. The handle gets the book plus the start and end values and is driven by
     * buyChapters rather than start. Progress is reported with both trailing flags set to true,
     * and any failure shows a fixed retry message. Returns without effect before the tag is
     * loaded.
     */
    public void startChapterBatDownload(final ArrayList<Integer> ids, int start, int end, ChapterBatListener listener) {
        if (onlineTag == null) {
            return;
        }
        if (buyViewCallback != null) {
            buyViewCallback.onDownloadStarted();
        }
        chapterBatHandle = new ChapterBatHandle(onlineTag, ReaderApplication.getApplicationImp());
        chapterBatHandle.setDownloadListener(new ProgressResponseBody.OnDownloadListener() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onProgress(float resultData) {
                QRLogger.debug("ronaldo*update*" + resultData);
                if (buyViewCallback != null) {
                    buyViewCallback.onChapterDownloadProgress((int) (resultData * 100), ids.size(), (book.getBookStatus() == 1), true, book.getBookId(), book.getBuyType(), true);
                }

            }

            @Override
            public void onFailed(String msg) {
                if (buyViewCallback != null) {
                    buyViewCallback.showMessage("下载失败，请稍后重试", true);
                }
            }
        });
        chapterBatHandle.setBook(book);
        chapterBatHandle.setChapterBatListener(listener);
        chapterBatHandle.setChapterIds(ids);
        chapterBatHandle.buyChapters(ids, start, end);


    }

    /**
     * Starts a book payment for the loaded book. The finish mask is added when the tag is known,
     * and the result reaches the given listener.
     */
    public void startBookPay(BookPayListener listener, int chargeMode) {
        final BookPayWorker worker = new BookPayWorker(activity.getApplicationContext(), book.getBookId());
        if (onlineTag != null) {
            worker.setFinishMask(onlineTag.getFinishMask());
        }
        worker.setChargeMode(chargeMode);
        worker.setListener(listener);
        worker.start();
    }

    public boolean hasTypeTwoChapters() {
        return typeTwoIds != null && typeTwoIds.size() > 0;
    }

    /**
     * True for a fee-type-2 book when a user object exists but is not VIP; needs the operator
     * loaded.
     */
    public boolean isVipExpired() {
        if (bookOperator.getFeeType() == 2 && LoginManager.getLoginUser() != null) {
            if (!LoginManager.getLoginUser().isVip(ReaderApplication.getApplicationImp())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Valid only after the chapter-list message has set book.
     */
    public int getBuyType() {
        return book.getBuyType();
    }

    public int getDownloadType() {
        return book.getDownloadType();
    }

    public List<Integer> getAllIds() {
        return this.allIds;
    }

    public OnlineBook getBook() {
        return book;
    }

    /**
     * Downloads the need-pay ids as a partial download; the field itself is passed, so downloadIds
     * filters it in place. Returns false when nothing is listed.
     */
    public boolean downloadNeedPay() {
        List<Integer> needPayIds = this.needPayIds;
        if (needPayIds != null && needPayIds.size() >= 1) {
            downloadIds(needPayIds, false, false);
            return true;
        }
        return false;
    }

    /**
     * Downloads the need-pay ids up to the id of the chapterNum-th chapter in allIds; chapterNum
     * counts from 1. Example: allIds [1..10] and chapterNum 4 give limit 4, so needPayIds [2,5,7]
     * yield [2]. Returns false when the list is empty, allIds is shorter than chapterNum, or no id
     * is within the limit.
     */
    public boolean downloadUpTo(int chapterNum) {
        List<Integer> needPayIds = this.needPayIds;
        if (needPayIds == null || needPayIds.size() <= 0 || allIds.size() < chapterNum) {
            return false;
        }
        int lastId = allIds.get(chapterNum - 1);
        List<Integer> ids = new ArrayList<Integer>();

        // needPayIds is sorted ascending by applyPurchasedIds, so the loop stops at the first id
        // past the limit.
        for (Integer id : this.needPayIds) {
            if (id > lastId) {
                break;
            }

            ids.add(id);
        }

        if (ids.size() > 0) {
            this.downloadIds(ids, false, false);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Builds the card reward hint, or null when the tip is off, the rate is below 1 or the price
     * is below the rate. Example: price 250 and rate 100 give a count of 2, which is inserted into
     * the hint text. The first occurrence of that count in the text is shown in red.
     */
    public SpannableString buildCardTip(int price) {

        if (showCardTip && price >= cardRate && cardRate >= 1) {
            String tip = "购买得" + (price / cardRate) + "卡牌";
            SpannableString s = new SpannableString(tip);
            String key = "" + price / cardRate;
            int start = tip.indexOf(key);
            s.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_red500)), start, start + key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return s;
        } else {
            return null;
        }

    }

    /**
     * The operator's overall discount, or 100 before the chapter list is loaded.
     */
    public int getOverallDiscount() {
        if (bookOperator != null) {
            return bookOperator.getDiscount();
        }
        return 100;
    }

    /**
     * True only for a logged-in user whose account reports VIP; gates every VIP price candidate.
     */
    private boolean isVipUser() {
        return LoginManager.isLogin() && LoginManager.getLoginUser() != null && LoginManager.getLoginUser().isVip(ReaderApplication.getApplicationImp());
    }

    private boolean isFreeType() {
        return bookOperator.getFeeType() == 1;
    }

    private boolean hasCoupon() {
        return bookOperator.hasCoupon();
    }

    /**
     * Fee type 2 with a VIP user object; unlike isVipUser, it does not check isLogin.
     */
    private boolean isVipBook() {
        return bookOperator.getFeeType() == 2 && LoginManager.getLoginUser() != null && LoginManager.getLoginUser().isVip(ReaderApplication.getApplicationImp());
    }

    /**
     * True when the book is fee type 1, has a coupon, or is fee type 2 for a VIP user. In that
     * last case it also shows the price hint, so callers that invoke it also update the view.
     */
    private boolean hasBuyOption() {
        boolean isFree = isFreeType();
        boolean hasCoupon = hasCoupon();
        boolean isVipBook = isVipBook();
        if (isVipBook) {
            if (buyViewCallback != null) {
                buyViewCallback.showPriceHint(getPriceHint());
            }
        }

        return isFree || hasCoupon || isVipBook;
    }

    /**
     * Price type 1 sums chapter prices from the free limit; other types use the operator's whole
     * price. A hint appears only above 1000, shown in 元 by integer division, so 1599 reads as 15.
     * Returns null otherwise.
     */
    private String getPriceHint() {
        int type = bookOperator.getPriceType();
        String message = null;
        if (type == 1) {
            int sum = getChapterSumFrom(getFreeLimit());
            if (sum > 1000) {
                message = "后续全部章节" + sum / 100 + "元";
            }
        } else {
            int priceFull = bookOperator.getWholePrice();
            if (priceFull > 1000) {
                message = "整本原价" + priceFull / 100 + "元";
            }
        }
        return message;
    }

    /**
     * Sums chapter prices from list position index onward, unlike setChapters, which compares ids
     * with the free limit. The sum is cached per index. With no operator or an empty list, the
     * previous cached sum is returned and the index is not recorded.
     */
    public int getChapterSumFrom(int index) {
        if (lastStartIndex != index) {
            if (bookOperator != null) {
                List<OnlineChapter> list = bookOperator.getChapterList();
                if (list != null && list.size() > 0) {
                    cachedChapterSum = 0;
                    lastStartIndex = index;
                    for (int i = 0; i < list.size(); i++) {
                        // Positions before index are skipped one by one rather than starting the
                        // loop at index; null chapters add nothing.
                        if (i >= lastStartIndex) {
                            OnlineChapter chapter = list.get(i);
                            if (chapter != null) {
                                cachedChapterSum = (int) (cachedChapterSum + chapter.getPrice());
                            }
                        }
                    }
                    return cachedChapterSum;
                }
            }
        }
        return cachedChapterSum;
    }


    /**
     * Text-format path. Download type 3 ends with a no-download message. Books with a buy option
     * go to the full download unless checkFreeAdDownload takes over. Otherwise a bought book
     * downloads everything, using the free-or-bought wording if nothing is left. An unbought
     * buy-type-1 book fetches purchased chapter ids, and an unbought buy-type-2 book asks whether
     * payment is needed.
     */
    private void startBookDownload() {
        int buyType = book.getBuyType();
        int downloadType = book.getDownloadType();
        if (downloadType == 3) {
            if (buyViewCallback != null) {
                buyViewCallback.showMessage("本书不提供下载", true);
            }
        } else {
            if (hasBuyOption()) {
                if (!checkFreeAdDownload()) {
                    if (buyViewCallback != null) {
                        buyViewCallback.showMessage("", true);
                    }
                    startDownloadFlow(true, null, true, true, false);
                }

            } else {
                if (buyType == 1) {
                    if (book.isBought()) {
                        if (buyViewCallback != null) {
                            buyViewCallback.showMessage("", true);
                        }
                        startDownloadFlow(true, null, true, false, false);
                    } else {
                        queryChapterBuyInfo(onlineTag.getBookId(), onlineTag.getFinishMask());
                    }
                } else if (buyType == 2) {
                    if (book.isBought()) {
                        if (buyViewCallback != null) {
                            buyViewCallback.showMessage("", true);
                        }
                        startDownloadFlow(true, null, true, false, false);
                    } else {
                        queryNeedPay(Long.parseLong(book.getBookId()));
                    }
                }
            }
        }
    }

    /**
     * Returns true when it has taken over the flow by starting the VIP-tip query. Success posts
     * the reply text to the handler, which shows the open-VIP guide; an error falls back to the
     * full download.
     */
    private boolean checkFreeAdDownload() {
        QRLogger.debug(("checkFreeAdBookDownload* bookForm=" + book.getBookForm() + ";"
                + "isAdBook=" + book.isAdBook() + ";"
                + "isFreeBook=" + isFreeType() + ";"
                + "discount=" + getOverallDiscount() + ";"
                + "isVip=" + isVipUser()));

        // Applies to book form 0 with the ad flag, fee type 1, an overall discount other than 0, a
        // non-VIP user and at least one need-pay id.
        if (book.getBookForm() == 0
                && book.adFlag
                && isFreeType()
                && getOverallDiscount() != 0
                && !isVipUser()
                && (needPayIds.size() > 0)) {

            queryVipTip(Long.parseLong(book.getBookId()), new CommonDataCallback<String>() {
                @Override
                public void onSuccess(String data, int code) {

                    if (BatDownloadDataController.this.buyViewCallback != null) {
                        BatDownloadDataController.this.buyViewCallback.showMessage("", true);
                    }

                    Message msg = Message.obtain();
                    msg.what = 80000007;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(String error, int code) {
                    if (BatDownloadDataController.this.buyViewCallback != null) {
                        BatDownloadDataController.this.buyViewCallback.showMessage("", true);
                    }
                    BatDownloadDataController.this.startDownloadFlow(true, null, true, true, false);
                    Logger.e("queryNeedShowVipTip", "errorMsg : " + error + " code :" + code, true);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 检查是否需要显示开通VIP弹窗
     */
    private void queryVipTip(long bookId, final CommonDataCallback<String> callback) {
        // Calls back with the raw reply on code 0. Other codes give an empty message with that
        // code, and parse or connection errors give the exception message with code -1.
        BookNeedShowOpenVipTip bookNeedShowOpenVipTip = new BookNeedShowOpenVipTip(bookId, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, Exception e) {
                callback.onError(e.getMessage(), -1);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long connectionId) {
                QRLogger.debug("checkNeedShowVipTip*" + str);

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.optInt("code");

                    if (code == 0) {
                        callback.onSuccess(str, 0);
                    } else {
                        callback.onError("", code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage(), -1);
                }

            }
        });
        ReaderTaskHandler.getInstance().addTask(bookNeedShowOpenVipTip);
    }

    public void showOpenVipGuide(String message) {
        QRLogger.debug("ronaldo*batdownload*showOpenVipGuideDlg");
        if (buyViewCallback != null) {
            buyViewCallback.showOpenVipGuide(message);
        }
    }

    /**
     * Asks whether the book still needs payment; a connection error is reported through the same
     * failure message as a bad reply.
     */
    private void queryNeedPay(long bookId) {
        BookNeedPayTask task = new BookNeedPayTask(bookId, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, Exception e) {
                handler.sendEmptyMessage(10000505);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long connectionId) {
                handleNeedPayResult(str);
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Code 0 means nothing is left to pay and starts the full download. Code 1 stores the paid
     * amount and fetches bought chapters. Other codes and parse errors show the verification
     * failure toast. Each outcome goes through the handler so it runs on the main thread.
     */
    private void handleNeedPayResult(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int code = jsonObject.optInt("code");

            if (code == 0) {
                Message msg = Message.obtain();
                msg.what = 1260;
                handler.sendMessage(msg);
            } else if (code == 1) {
                paidAmount = jsonObject.optInt("paid");
                handler.sendEmptyMessage(1261);
            } else {
                handler.sendEmptyMessage(10000505);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(10000505);
        }
    }


    /**
     * Hardcover path. Download type 3 ends with a no-download message. The chapter-hardcover flag
     * from the book's hardcover info decides between a per-chapter check and a whole download.
     * With a buy option or a bought book, chapter hardcovers either report that everything is
     * downloaded or report a pay change, and whole hardcovers start the full download.
     */
    private void startHardCoverDownload() {
        int downloadType = book.getDownloadType();
        if (downloadType == 3) {
            if (buyViewCallback != null) {
                buyViewCallback.showMessage("本书不提供下载", true);
            }
            return;
        }

        if (book == null) {
            return;
        }

        HardCoverChecker checker = new HardCoverChecker();
        checker.parseData(book.getHardCoverInfo());
        final boolean isChapterHardCover = checker.isChapterHardCover();
        QRLogger.debug("ronaldo*isChapterHardCover*" + isChapterHardCover);

        if (hasBuyOption()) {
            if (isChapterHardCover) {
                if (buyViewCallback != null) {
                    buyViewCallback.showMessage("", true);
                }
                // Stops at the first id in allIds that isChapterBought does not report as bought.
                boolean hasPaidAll = true;
                for (Integer id : allIds) {
                    if (!isChapterBought(id)) {
                        hasPaidAll = false;
                        break;
                    }
                }
                if (hasPaidAll) {
                    if (buyViewCallback != null) {
                        buyViewCallback.showMessage("已下载全部免费章节", true);
                    }
                } else {
                    onNeedPayChanged(true);
                }
            } else {
                startDownloadFlow(true, null, true, true, false);
            }
        } else {
            if (book.isBought()) {
                if (isChapterHardCover) {
                    if (buyViewCallback != null) {
                        buyViewCallback.showMessage("", true);
                    }
                    boolean hasPaidAll = true;
                    for (Integer id : allIds) {
                        if (!isChapterBought(id)) {
                            hasPaidAll = false;
                            break;
                        }
                    }
                    if (hasPaidAll) {
                        if (buyViewCallback != null) {
                            buyViewCallback.showMessage("已下载全部免费/已购买章节", true);
                        }
                    } else {
                        onNeedPayChanged(true);
                    }
                } else {
                    startDownloadFlow(true, null, true, false, false);
                }
            } else {
                // An unbought book with a chapter hardcover fetches the paid amount, which opens
                // the batch buy view because this path runs only outside direct-buy mode; other
                // unbought books open the buy view directly.
                if (isChapterHardCover) {
                    checkUserPaid(book.getBookId());
                } else {
                    showBuyView();
                }
            }
        }
    }


    private void doDownload() {
        QRLogger.debug("ronaldo*batdownload*doDownload");
    }

    public OnlineBookOperator getBookOperator() {
        return bookOperator;
    }

    public void onNeedPayChanged(boolean needpay) {

    }


    private boolean isChapterBought(int id) {
        return false;
    }

    /**
     * Removes the listener the constructor registered. Call it when the screen is done so the
     * download manager stops holding this controller and posting to its handler.
     */
    public void unregisterStateListener() {
        downloadManager.removeStateListener(TaskStateEnum.values(), stateChangeListener);
    }
}
