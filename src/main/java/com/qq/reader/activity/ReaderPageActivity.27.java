package com.qq.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.qq.reader.common.charge.voucher.model.UserBalance;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.dialog.BuyDialog;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginInfo;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.screenadaptation.core.ScreenAdaptationListener;
import com.qq.reader.common.utils.ActivityUtils;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.listener.BuyListener;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.batDownload.callback.BatDownloadCallback;
import com.qq.reader.module.batDownload.manager.BatDownloadManager;
import com.qq.reader.module.batDownload.view.BatDownloadBuyView;
import com.qq.reader.module.batDownload.view.BatDownloadFullBuy;
import com.qq.reader.module.batDownload.view.BatDownloadPanel;
import com.qq.reader.module.batDownload.view.BatDownloadView;
import com.qq.reader.module.bookchapter.loader.ChapterLoader;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterInfo;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.listener.WorldNewsListener;
import com.qq.reader.readengine.kernel.epublib.EpubLibUtils;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.PageBottomMenu;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.ToastView;
import com.qq.reader.view.gesture.GestureHelper;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
        ServiceConnection, SensorEventListener, DbCallback,
        DrmManager.DrmListener, ScreenAdaptationListener, ReadPageCallback, BuyListener,
        BookDownloadListener, PayPageController.PayListener, ReaderPageSwither.SwitchListener,
        WorldNewsListener, PageListener.PageChangeListener, GestureHelper.GestureCallback,
        WebCallback {
    private ToastView toastView;
    private PageDialog pageDialog;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Shared by every buy, rent and batch view in this screen. A negative balance is treated as
     * "not loaded yet": the rent dialog then shows a spinner and no amount.
     */
    private final UserBalance voucherManager;
    private ChapterLoader chapterManager;
    private int readType;

    private BatDownloadBuyView batDownloadBuyView;

    private BatDownloadManager batDownloadManager;

    private PageBottomMenu bottomMenuView;
    private PageToolbar pageToolbar;
    private PageFixedBottomView pageFixedBottomView;
    private QRBook book;
    private OnlineReadTask onlineReadManager;
    private WorldNewsListener worldNewsListener;
    private int currentChapterIndex;
    private String currentChapterId;

    private BuyDialog buyDialog2;
    private boolean autoBuyFlag;
    private OnlineBookManager onlineChapterManager;
    private int chargeAmount;
    /**
     * Set, together with chargeAmount, just before a charge is started from one of the buy views.
     */
    boolean buyPending;
    private boolean isChapterReady;
    private boolean needRefresh;

    boolean isSwitching;
    int onePriceAmount;
    int chapterTurnCount;
    boolean autoBuyRetry;

    private ImageView activeTextView;
    private boolean fromAdvFlag;
    private final String pageTag;
    private int currentState;
    public ReaderPageSwither mBookpage;
    private Mark currentMark;
    private String bookKey;
    private boolean fullFreeBlack;
    /**
     * Volatile because it is read and written from more than one thread.
     */
    volatile boolean isActive;
    Sensor sensor;

    /**
     * Queued on ReaderTaskHandler so the file and database work stays off the UI thread. Nothing
     * is queued unless a mark exists and hasLocalFile reports a local copy.
     */
    private void deleteBookCache() {
        if ((this.currentMark != null) && (BookFileUtils.hasLocalFile(this.currentMark.getId()))) {
            ReaderShortTask task = new ReaderShortTask() {
                public void run() {
                    super.run();
                    try {
                        String path = BookFileUtils.getLocalPath(ReaderPageActivity.this.currentMark
                                .getId());
                        // Existence is checked again when the task runs, because the file may be
                        // gone by the time the queued task starts.
                        if (new File(path).exists()) {
                            // Order is bookshelf record, epub cache, book file, then the DRM and
                            // key files beside it. Any exception stops the remaining steps and is
                            // only printed.
                            BookshelfDbHelper.getInstance()
                                    .deleteBook(path, false);
                            EpubLibUtils.clearCache(path);
                            FileUtils.delete(new File(path));
                            FileUtils.delete(new File(DrmManager.getDrmPath(path)));
                            FileUtils.delete(new File(DrmManager.getKeyPath(path)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ReaderTaskHandler.getInstance().addTask(task);
        }
    }

    /**
     * Needs either an online read task or a mark, and does nothing if both are null. The online
     * tag is preferred. Otherwise a tag is built from the mark's book id with an empty name and 0.
     * The manager is created once and reused, and each call replaces its callback.
     */
    private void showBatDownload() {
        if ((this.onlineReadManager != null) || (this.currentMark != null)) {
            showWaitDialog();
            if (this.onlineReadManager != null) {
                if (this.batDownloadManager == null) {
                    this.batDownloadManager = new BatDownloadManager(this);
                }
                this.batDownloadManager.setType(0);
                this.batDownloadManager.load(this.onlineReadManager.getOnlineTag(), null, true);
            } else {
                if (this.batDownloadManager == null) {
                    this.batDownloadManager = new BatDownloadManager(this);
                }
                this.batDownloadManager.setType(0);
                OnlineTag onlineTag = new OnlineTag(
                        String.valueOf(this.currentMark.getBookId()), "", 0L);
                this.batDownloadManager.load(onlineTag, this.currentMark, true);
            }
            showBatDownloadView();
            this.batDownloadBuyView = ((BatDownloadBuyView) findViewById(R.id.batdownload_buyview));
            this.batDownloadManager.setCallback(new BatDownloadCallback() {
                // The voucher is updated on the callback's thread. All view work is posted to the
                // UI thread.
                public void onVoucher(final UserBalance balance) {
                    ReaderPageActivity.this.voucherManager.update(balance);
                    ReaderPageActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ReaderPageActivity.this.cancelObtainProgress();
                            ReaderPageActivity.this.batDownloadBuyView.setVisibility(0);
                            BatDownloadView batDownloadView = new BatDownloadView(2);
                            batDownloadView.setManager(ReaderPageActivity.this.batDownloadManager);
                            batDownloadView.setBalance(balance);
                            batDownloadView
                                    .setChargeListener(new BatDownloadPanel.ChargeListener() {
                                        public void onCharge(int totalPrice,
                                                             int chargeNeeded, int chapterCount) {
                                            // If a top-up is needed, the total price is stored and
                                            // buyPending is set before charging. Otherwise the
                                            // purchase runs at once.
                                            if (chargeNeeded > 0) {
                                                ReaderPageActivity.this.chargeAmount = totalPrice;
                                                ReaderPageActivity.this.buyPending = true;
                                                new JSPay(
                                                        ReaderPageActivity.this
                                                ).startChargeDirectly(
                                                        ReaderPageActivity.this, chargeNeeded, "3");
                                            } else {
                                                ReaderPageActivity.this.chargeAmount = totalPrice;
                                                ReaderPageActivity.this.goBuy();
                                            }
                                        }
                                    });
                            batDownloadView
                                    .setChapterUUID(ReaderPageActivity.this
                                            .getChapterUUIDNew(ReaderPageActivity.this
                                                    .getCurrentChapterIndex()));
                            batDownloadView.setMode(0);
                            ReaderPageActivity.this.batDownloadBuyView.bind(batDownloadView);
                        }
                    });
                }
            });
        }
    }

    /**
     * Same loading path as showBatDownload. It also stores price, chapter count and isSwitching
     * before a charge, so the one-price purchase has what it needs afterwards. The voucher is
     * updated only when the user confirms, not when the balance arrives.
     */
    private void showBatBuyDialog(final int price) {
        if ((this.onlineReadManager != null) || (this.currentMark != null)) {
            showWaitDialog();
            if (this.onlineReadManager != null) {
                if (this.batDownloadManager == null) {
                    this.batDownloadManager = new BatDownloadManager(this);
                }
                this.batDownloadManager.setType(0);
                this.batDownloadManager.load(this.onlineReadManager.getOnlineTag(), null, true);
            } else {
                if (this.batDownloadManager == null) {
                    this.batDownloadManager = new BatDownloadManager(this);
                }
                this.batDownloadManager.setType(0);
                OnlineTag onlineTag = new OnlineTag(
                        String.valueOf(this.currentMark.getBookId()), "", 0L);
                this.batDownloadManager.load(onlineTag, this.currentMark, true);
            }
            showBatDownloadView();
            this.batDownloadBuyView = ((BatDownloadBuyView) findViewById(R.id.batdownload_buyview));
            this.batDownloadManager.setCallback(new BatDownloadCallback() {
                public void onVoucher(final UserBalance balance) {
                    ReaderPageActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ReaderPageActivity.this.cancelObtainProgress();
                            ReaderPageActivity.this.batDownloadBuyView.setVisibility(0);
                            BatDownloadView batDownloadView = new BatDownloadView(2);
                            batDownloadView.setManager(ReaderPageActivity.this.batDownloadManager);
                            batDownloadView.setBalance(balance);
                            batDownloadView.setChargeListener(new BatDownloadPanel.ChargeListener() {
                                public void onCharge(int totalPrice,
                                                     int chargeNeeded, int chapterCount) {
                                    // Uses the balance captured in onVoucher, i.e. the value from
                                    // when the batch data loaded, not a later refresh.
                                    ReaderPageActivity.this.voucherManager.update(balance);
                                    if (chargeNeeded > 0) {
                                        ReaderPageActivity.this.chargeAmount = totalPrice;
                                        ReaderPageActivity.this.buyPending = true;
                                        ReaderPageActivity.this.isSwitching = true;
                                        ReaderPageActivity.this.onePriceAmount = price;
                                        ReaderPageActivity.this.chapterTurnCount = chapterCount;
                                        new JSPay(
                                                ReaderPageActivity.this
                                        ).startChargeDirectly(
                                                ReaderPageActivity.this, chargeNeeded, "3");
                                    } else {
                                        ReaderPageActivity.this.chargeAmount = totalPrice;
                                        ReaderPageActivity.this.goBuyForOnePrice(
                                                price, chapterCount);
                                    }
                                }
                            });
                            batDownloadView
                                    .setChapterUUID(ReaderPageActivity.this
                                            .getChapterUUIDNew(ReaderPageActivity.this
                                                    .getCurrentChapterIndex()));
                            batDownloadView.setMode(0);
                            ReaderPageActivity.this.batDownloadBuyView.bind(batDownloadView);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns without showing anything if there is no dialog, if an online read has no chapter
     * manager, or if a local read has no mark.
     */
    private void showBuyDialog(int charge) {
        if (this.buyDialog2 == null) {
            return;
        }

        BuyDialog.Info info = new BuyDialog.Info();
        OnlineChapterInfo chapter = null;

        if (QRBook.isOnlineChapterRead(this.readType)) {
            if (this.onlineChapterManager == null) {
                return;
            }
            chapter = this.onlineChapterManager
                    .getController().getChapter();

            info.init(chapter, this.voucherManager, 4, 1001, charge);
            // Relies on onlineReadManager being non-null whenever readType is an online chapter
            // read.
            String bookName = this.onlineReadManager.getOnlineTag()
                    .getBookName();
            info.setBookName(bookName);
        } else {
            if (this.currentMark == null) {
                return;
            }
            // Without book info, info is not initialised and chapter stays null, so the dialog is
            // treated as not bought.
            if ((this.chapterManager != null) && (this.chapterManager.getBookInfo() != null)) {
                chapter = this.chapterManager.getBookInfo().getChapter();
                info.init(chapter, this.voucherManager, 2, 1001, charge);
            }
            String shortName = this.currentMark.getBookShortName();
            info.setBookName(shortName);
        }
        this.buyDialog2.setCallback(new BuyDialog.Callback() {
            public void onBuyResult(boolean needCharge, int chargeAmount, int costAmount,
                                    boolean chapterChanged) {
                // Four outcomes. Charge needed with a cost: charge("3"). Charge needed with no
                // cost: buy. No charge flag but a cost: direct top-up of costAmount. Otherwise:
                // buy.
                if (needCharge) {
                    if (costAmount > 0) {
                        ReaderPageActivity.this.chargeAmount = chargeAmount;
                        ReaderPageActivity.this.buyPending = true;
                        ReaderPageActivity.this.charge("3");
                    } else {
                        ReaderPageActivity.this.goBuy();
                    }
                } else if (costAmount > 0) {
                    ReaderPageActivity.this.chargeAmount = chargeAmount;
                    ReaderPageActivity.this.buyPending = true;
                    new JSPay(ReaderPageActivity.this).startChargeDirectly(
                            ReaderPageActivity.this, costAmount, "3");
                } else {
                    ReaderPageActivity.this.goBuy();
                }
            }

            public void onHelp() {
                ActivityUtils.reportClick(ReaderPageActivity.this, "by000");
            }

            public void onClose() {
                // Closing the dialog leaves the reader only when readType is 2.
                if (ReaderPageActivity.this.readType == 2) {
                    ReaderPageActivity.this.finish();
                }
            }

            public void onExtra() {
            }
        });

        boolean bought = (chapter != null) ? chapter.isBought() : false;
        BuyDialog.DialogOptions options = buildBuyState(bought, charge > 0);
        this.buyDialog2.show(info, options);
        // The balance is refreshed after the dialog is shown, so the dialog first shows the cached
        // voucher values.
        getUserBalance();
    }

    /**
     * The incoming free flag is replaced by the book's discount flag for logged-in reads whose
     * type is not 1, and becomes false when no book info exists. Logged-out users get default
     * options. The balance tip appears only for free, unbought chapters. Otherwise the tip needs
     * login status 0 and currentChapterIndex == 2, and falls back to a string resource when
     * currentChapterId is empty.
     */
    private BuyDialog.DialogOptions buildBuyState(boolean bought, boolean free) {
        BuyDialog.DialogOptions options = new BuyDialog.DialogOptions();
        boolean showTip = false;
        if (LoginManager.isLogin()) {
            if (this.readType != 1) {
                if ((this.chapterManager != null) && (this.chapterManager.getBookInfo() != null)) {
                    free = this.chapterManager.getBookInfo().isDiscounted();
                } else {
                    free = false;
                }
            }
            if ((free) && (!bought)) {
                options.showBalanceTip = true;
                options.balanceTip = getString(R.string.q9);
            } else {
                LoginInfo loginInfo = LoginManager.getLoginInfo();
                if ((loginInfo != null) && (loginInfo.getLoginStatus(ReaderApplication.getApplicationImp()) == 0)) {
                    showTip = true;
                }
                if ((this.currentChapterIndex == 2) && (showTip)) {
                    options.showTip = true;
                    if (!TextUtils.isEmpty(this.currentChapterId)) {
                        options.tipText = this.currentChapterId;
                    } else {
                        options.tipText = getString(R.string.q8);
                    }
                }
            }
        }
        return options;
    }

    private int getBalance() {
        return this.voucherManager.getBalance();
    }

    public void getUserBalance() {
        // With no book, the query is sent with id "0".
        long id = (this.book != null) ? this.book.getBookNetId() : 0L;
        QueryUserBalanceTask task = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
            public void onBalance(UserBalance balance) {
                ReaderPageActivity.this.voucherManager.update(balance);
                Message message = ReaderPageActivity.this.mHandler.obtainMessage(8000011);
                ReaderPageActivity.this.mHandler.sendMessage(message);
            }

            // Failures are ignored. No message is sent and the voucher keeps its previous values.
            public void onFail() {
            }
        }, String.valueOf(id), 0);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Same query, but a is passed back in arg1 of message 8000011 so the handler can tell the
     * caller apart.
     */
    public void getUserBalance(final int a) {
        long l1 = (this.book != null) ? this.book.getBookNetId() : 0L;
        QueryUserBalanceTask task = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
            public void onBalance(UserBalance balance) {
                ReaderPageActivity.this.voucherManager.update(balance);
                Message message = ReaderPageActivity.this.mHandler.obtainMessage(8000011);
                message.arg1 = a;
                ReaderPageActivity.this.mHandler.sendMessage(message);
            }

            public void onFail() {
            }
        }, String.valueOf(l1), 0);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    public void updateBuyDialog() {
        if (this.buyDialog2 == null) {
            return;
        }
        this.buyDialog2.update(this.voucherManager);
    }

    /**
     * Only touches a dialog that is currently showing. It hides the balance spinner and then
     * rewires the buttons from the fresh balance.
     */
    public void updateRentDialog(final AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        if (!dialog.isShowing()) {
            return;
        }

        TextView balanceTextView = (TextView) dialog.findViewById(R.id.tv_user_balance);
        if (balanceTextView != null) {
            balanceTextView.setText(this.voucherManager.balance + "书币");
        }
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.pb_user_balance);
        if (progressBar != null)
            progressBar.setVisibility(8);

        final Map<String, String> rdm = new HashMap();
        rdm.put("origin", "1");
        // -1 and -2 are the positive and negative buttons of DialogInterface.
        Button okButton = dialog.getButton(-1);
        Button cancelButton = dialog.getButton(-2);
        if ((okButton == null) || (cancelButton == null))
            return;
        int price = this.mBookpage.getBookCore().getBookDetail().getPriceInfo().getPrice();
        int balance = this.voucherManager.balance;
        // A negative balance (still unknown) counts as enough, so renting is offered directly.
        // Example: price 300, balance 300 gives the rent button.
        if ((balance < 0) || (balance >= price)) {
            okButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                    ReaderPageActivity.this.rentBook();
                    RDM.stat("event_C224", rdm, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);
                }
            });
            okButton.setText(getString(R.string.b5));
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(getString(R.string.aw));
            cancelButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                    RDM.stat("event_C225", rdm, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);

                }
            });
        } else {
            // chargeAmount keeps the full price while only the difference is charged. Example:
            // price 300, balance 120 charges 180, and the button text shows 180.
            this.chargeAmount = price;
            int i = price - balance;
            okButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                    // autoBuyRetry is set before the charge starts.
                    ReaderPageActivity.this.autoBuyRetry = true;
                    ReaderPageActivity.this.chargeDirectly(i);
                    RDM.stat("event_C227", rdm, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);
                }
            });
            okButton.setText(getString(R.string.b4, new Object[]{Integer.valueOf(i)}));
            cancelButton.setVisibility(8);

            RDM.stat("event_C226", rdm, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * The buy view is looked up only on first use and then reused. Needs book and the book detail
     * price info to be non-null.
     */
    private void showBatBuyView() {
        showBatDownloadView();
        if (this.batDownloadBuyView == null) {
            this.batDownloadBuyView = ((BatDownloadBuyView) findViewById(R.id.batdownload_buyview));
        }
        this.batDownloadBuyView.setVisibility(View.VISIBLE);
        String bookName = this.book.getBookName();

        int totalPrice = this.mBookpage.getBookCore().getBookDetail().getPriceInfo().getPrice();
        int freeCount = this.mBookpage.getBookCore().getBookDetail().getPriceInfo().getFreeCount();

        BatDownloadView batDownloadView = new BatDownloadView(1);
        batDownloadView.setBookName(bookName);
        batDownloadView.setStartChapter(0);
        batDownloadView.setChapterCount(totalPrice);
        batDownloadView.setFreeCount(freeCount);
        batDownloadView.setBalance(this.voucherManager);
        batDownloadView.setBuyAllListener(new BatDownloadFullBuy.BuyAllListener() {
            public void onBuyAll() {
                int balance = ReaderPageActivity.this.voucherManager.balance;
                // 余额不足时先充值差额
                if (balance >= 0 && (balance < totalPrice)) {
                    ReaderPageActivity.this.chargeAmount = totalPrice;
                    final int i = totalPrice - balance;
                    ReaderPageActivity.this.autoBuyRetry = true;
                    ReaderPageActivity.this.chargeDirectly(i);
                    final Map<String, String> rdm = new HashMap();
                    rdm.put("origin", "1");
                    RDM.stat("event_C227", rdm, ReaderApplication.getApplicationImp());
                    return;
                }
                ReaderPageActivity.this.rentBook();
            }
        });
        batDownloadView
                .setChapterUUID(getChapterUUIDNew(getCurrentChapterIndex()));
        batDownloadView.setMode(0);
        this.batDownloadBuyView.bind(batDownloadView);

    }

    /**
     * Buttons are chosen from the balance known at build time. getUserBalanceForRent then triggers
     * updateRentDialog, which rewires them once the real balance arrives.
     */
    private void setupRentDialog(final AlertDialog dialog, Activity activity) {
        final Map<String, String> rdm = new HashMap();
        rdm.put("origin", "1");
        RDM.stat("event_C223", rdm, ReaderApplication.getApplicationImp());
        View view = LayoutInflater.from(activity).inflate(R.layout.book_rent_view, null);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_user_balance);
        TextView priceView = (TextView) view.findViewById(R.id.tv_rent_price);
        TextView dayView = (TextView) view.findViewById(R.id.tv_rent_day);
        String bookName = this.book.getBookName();
        int price = this.mBookpage.getBookCore().getBookDetail().getPriceInfo().getPrice();
        int freeCount = this.mBookpage.getBookCore().getBookDetail().getPriceInfo().getFreeCount();

        priceView.setText(String.valueOf(price));
        dayView.setText(String.valueOf(freeCount));
        String format = getString(R.string.h0);

        ((TextView) view.findViewById(R.id.book_name)).setText(String.format(format, bookName));

        int balance = this.voucherManager.balance;
        String b = balance + "书币";
        // A negative balance means not yet loaded, so the spinner is shown and the amount left
        // blank.
        if (balance < 0) {
            progressBar.setVisibility(View.VISIBLE);
            b = "";
        } else {
            progressBar.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.tv_user_balance)).setText(b);
        dialog.setView(view);
        dialog.setTitle(getString(R.string.b3));
        // Here a negative balance gets the rent and cancel buttons, matching updateRentDialog.
        if ((balance >= 0) && (balance < price)) {
            chargeAmount = price;
            int i = price - balance;
            dialog.setPositiveButton(getString(R.string.b4, new Object[]{Integer.valueOf(i)}), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    ReaderPageActivity.this.autoBuyRetry = true;
                    ReaderPageActivity.this.chargeDirectly(i);
                    RDM.stat("event_C227", rdm, ReaderApplication.getApplicationImp());
                    EventTrackAgent.trackDialogButtonClick(dialogInterface, which);
                }
            });
            RDM.stat("event_C226", rdm, ReaderApplication.getApplicationImp());
        } else {
            dialog.setPositiveButton(R.string.b5, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    ReaderPageActivity.this.rentBook();

                    RDM.stat("event_C224", rdm, ReaderApplication.getApplicationImp());
                    EventTrackAgent.trackDialogButtonClick(dialogInterface, which);
                }
            });
            dialog.setNegativeButton(R.string.aw, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    RDM.stat("event_C225", rdm, ReaderApplication.getApplicationImp());
                    EventTrackAgent.trackDialogButtonClick(dialogInterface, which);
                }
            });
        }
        // -1 is the positive button, whichever branch set it.
        dialog.setButtonIcon(-1, R.drawable.i1);
        getUserBalanceForRent(dialog);
    }

    /**
     * Dereferences book without a null check. The result is posted as message 8000012 after the
     * voucher is updated.
     */
    public void getUserBalanceForRent() {
        QueryUserBalanceTask task = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
            public void onBalance(UserBalance balance) {
                ReaderPageActivity.this.voucherManager.update(balance);
                Message message = ReaderPageActivity.this.mHandler.obtainMessage(8000012);
                ReaderPageActivity.this.mHandler.sendMessage(message);
            }

            public void onFail() {
            }
        }, String.valueOf(this.book.getBookNetId()), 0);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 定时抽取广告
     */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> advItems = AdvManager.getInstance(
                    getApplicationContext()).getAdvList(
                    "100101");
            if ((advItems != null) && (advItems.size() > 0)) {
                AdvItem advItem = advItems.get(0);
                // A null first entry ends the run without posting or scheduling the hide.
                if (advItem == null) {
                    return;
                }

                advItem.setShowCount(0);
                AdvManager.getInstance(getApplicationContext()).updateAdv(
                        advItem);
                Message msg = mHandler.obtainMessage();
                msg.obj = advItem;
                msg.what = 1208;
                mHandler.sendMessage(msg);
                adTimer2.schedule(new AdHideTask(), 15000L);
            }
        }
    }

    /**
     * Only posts message 1209. Any hiding work happens in the handler on the UI side.
     */
    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    }

    private class StateFlags {
        boolean loaded = false;
        boolean visible = false;
    }
}
