package com.qq.reader.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.dialog.BuyDialogWrapper;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.exception.ErrorInfo;
import com.qq.reader.common.exception.ErrorMessages;
import com.qq.reader.common.exception.ErrorReporter;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.screenadaptation.ScreenAdaptation;
import com.qq.reader.common.stat.commstat.CommonStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.BuyTask;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.batDownload.view.BatDownloadBuyView;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.bookstore.qnative.cache.NativeDataManager;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayInfo;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.readpage.readerui.dialog.ReaderDialogFactory;
import com.qq.reader.module.worldnews.WorldNews;
import com.qq.reader.plugin.PluginTask;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.EpubBookParser;
import com.qq.reader.readengine.kernel.epublib.EpubCache;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataCollector;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.ReaderPopup;
import com.qq.reader.view.ReaderTipBar;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.DialogHelper;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.ReaderApplication;
import com.xx.reader.stat.view.StatHelper;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.readbase.point.PagePoint;
import format.epub.common.utils.PositionUtils;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
        ServiceConnection, SensorEventListener, DbCallback,
        DrmManager.Callback, ScreenAdaptation.Listener,
        ReadPageCallback, BuyTask.Listener,
        BookDownloadListener, PayPageController.Listener,
        ReaderPageSwither.PageSwitchListener, WorldNews.Listener, PageListener.Callback,
        DialogHelper.Callback, WebCallback {
    /**
     * Log tag used for every Logger call in this class.
     */
    private final String pageTag = "ReadPageLog";

    /** 常规阅读的Book **/
    private QRBook book;
    private String bookShortName;
    /** 在线书籍读取时的任务管理 **/
    private OnlineReadTask onlineReadManager;
    /** 在线书籍读取时章节管理 **/
    private OnlineChapterHelper onlineChapterLoader;
    private OnlineBookManager onlineChapterManager;
    /** 页面内容管理 **/
    public ReaderPageSwither mBookpage;
    /** 广播接收 **/
    private BroadcastReceiver receiver;
    private int readType;

    Sensor sensor;
    private int adStatusCode;
    public String CLOUD_SYN_TASK_RESULT_BOOKID;
    public String CLOUD_SYN_TASK_RESULT_CHAPTERID;
    public String CLOUD_SYN_TASK_RESULT_OFFSET;

    boolean buyPending;

    /**
     * Volatile because the parser is read from dialog callbacks and may be replaced on another
     * thread.
     */
    private volatile BookParser bookParser;

    public boolean isJumpOk;
    private boolean bookChanged;

    private ReaderPopup readerPopup;
    private NoteManager noteManager;
    private Intent lastIntent;
    private String extraText;
    private ImageView imageView;
    private boolean pendingFlag;
    private BatDownloadBuyView batDownloadBuyView;
    private BuyDialogWrapper buyDialog2;
    private ReaderTipBar tipBar;
    private int errorCode;
    private boolean isChapterSwitching;
    private Mark currentMark;
    /**
     * Volatile so a change made on one thread is seen by the others without locking.
     */
    volatile boolean running;
    public boolean addOnlineHistoryToShelf;
    private boolean addHistoryPending;

    /**
     * Timer task that takes the first advertisement for the "100101" slot, sets its status to 0
     * and stores it, then posts message 1208 with the item to mHandler. UI work goes through the
     * handler because this runs on the timer's thread.
     */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> advertisments = AdvManager.getInstance(
                    ReaderPageActivity.this.getApplicationContext()).getAdvs(
                    "100101");
            // A null or empty list posts nothing and schedules no hide task.
            if (null != advertisments && advertisments.size() > 0) {
                AdvItem item = advertisments.get(0);
                if (null != item) {
                    item.setStatus(0);
                    AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext())
                            .update(item);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = item;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    // Hides the advertisement after 15 * 1000 = 15000 ms, that is 15 seconds. One
                    // hide task is scheduled for each advertisement shown.
                    adTimer2.schedule(new AdHideTask(), 15 * 1000);
                }
            }
        }
    }

    /**
     * Posts message 1209 through mHandler. Its only job is to end the display that AdPollTask
     * started.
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
        boolean visible;

        boolean loaded;
    }

    @Override
    public Dialog createDialog(int id, Bundle args) {
        // The factory builds the base dialog for every id. Branches 701, 613 and 309 replace it
        // with a dialog from AlertDialog.Builder, and ids with no branch return the factory dialog
        // unchanged.
        AlertDialog dialog = ReaderDialogFactory.create(this, id, args);
        switch (id) {

        case 500: {
            String defaultValue = getString(com.xx.reader.R.string.lz);
            int read_error_type = args.getInt("read_error_type");
            String retry = ErrorMessages.getMessage(read_error_type);
            // Falls back to the default string when no message is known for the error type.
            if (retry != null) {
                defaultValue = retry;
            }

            ErrorInfo errInfo = new ErrorInfo();
            errInfo.setMessage(defaultValue);
            errInfo.setTime(System.currentTimeMillis());
            errInfo.setSource("bookstand_open");
            errInfo
                    .setUserId(AppConfigTimestamp.UserConfig.getUserId(this
                            .getApplicationContext()));
            errInfo.setDetail("");
            errInfo.setRemark("");
            ErrorReporter.getInstance(this.getApplicationContext()).report(errInfo);

            // Creating this dialog always sends one error report and sets errorCode to -1, even
            // when the dialog is never confirmed.
            errorCode = -1;
            dialog.setMessage((CharSequence) defaultValue);
            dialog.setPositiveButton(com.xx.reader.R.string.ly,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    judgeShouldFinish();
                    EventTrackAgent.trackDialogButtonClick(dialog, which);
                }
            });
        }
            break;
        case 912: // 开启广告版
            dialog.setPositiveButton(
                    "开启广告版", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Read mode 2 is stored before the view mode is re-applied, so the
                            // view mode is set after the new read mode is in place.
                            AppConfigTimestamp.ReadConfig.setReadMode(ReaderPageActivity.this.getApplicationContext(),2);
                            if (mBookpage != null) {
                                isJumpOk = true;
                                ReaderTextPageView top = mBookpage.getTopPage();
                                // The cached content is dropped before setSize is called with the
                                // current width and height, so the top page does not keep content
                                // built under the previous read mode.
                                top.cachedContent = null;
                                top.setSize(top.getWidth(), top.getHeight());
                                mBookpage.setViewMode(AppConfigTimestamp.ReadConfig.getViewMode(getApplicationContext()));
                            }
                            PayInfo mpc = new PayInfo();
                            // Action type 10011 is the value onPayByAd receives for this choice.
                            mpc.setActionType(10011);
                            onPayByAd(mpc);
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
            dialog.setNegativeButton(com.xx.reader.R.string.aw,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
            break;

        case 603: {
            dialog.setPositiveButton(com.xx.reader.R.string.yp,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            LoginCallback next = new LoginCallback() {
                                @Override
                                public void doTask(int resultCode) {
                                    // Result 1 reloads the book through initData(true). Results 2
                                    // and 3 go to judgeShouldFinish. Any other code just leaves
                                    // the reader as it is.
                                    if (resultCode == 1) {
                                        initData(true);
                                        return;
                                    }
                                    if (resultCode == 2
                                            || resultCode == 3) {
                                        judgeShouldFinish();
                                    }
                                }
                            };
                            // The callback is stored before startLogin, so it is already in place
                            // when the login result comes back.
                            mLoginNextTask = next;
                            startLogin();
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
        }
            break;

        case 604: {
            dialog.setPositiveButton(com.xx.reader.R.string.s4,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    LoginCallback next = new LoginCallback() {
                                        @Override
                                        public void doTask(int resultCode) {
                                            if (resultCode == 1) {
                                                initData(true);
                                                return;
                                            }
                                            if (resultCode == 2
                                                    || resultCode == 3) {
                                                judgeShouldFinish();
                                            }
                                        }
                                    };
                                    mLoginNextTask = next;
                                    startLogin();
                                    EventTrackAgent.trackDialogButtonClick(dialog,
                                            whichButton);
                                }
                            });
            dialog.setNegativeButton(com.xx.reader.R.string.aw,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any parser other than an EpubBookParser, including none at all,
                            // closes the reader on cancel. With an EPUB parser the reader stays
                            // open.
                            if (bookParser == null
                                    || !(bookParser instanceof EpubBookParser)) {
                                finish();
                            }
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
        }
            break;
        case 610: {
            setupRentDialog(dialog, this);
        }
            break;
        case 701: {
            // Null args gives the file id "0". A bundle without the key gives null.
            final String fileId = args == null ? "0" : args.getString("fileid");
            dialog = new AlertDialog.Builder(this)
                    .setIcon(com.xx.reader.R.drawable.am)
                    .setTitle(com.xx.reader.R.string.yt)
                    .setMessage(com.xx.reader.R.string.yr)
                    .setPositiveButton(com.xx.reader.R.string.ys, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming and cancelling both finish this activity and open the
                            // book from the mark, so backing out of the dialog acts the same as
                            // confirming it.
                            finish();
                            openBookFromMark(fileId);
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }

                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                            openBookFromMark(fileId);
                        }

                    }).create();
        }
            break;
        case 613: {
            // The file name becomes the title and the file id the message. Null args gives empty
            // strings for both.
            String fileName = args == null ? "" : args.getString("filename");
            String fileId = args != null ? args.getString("fileid") : "";
            dialog = new AlertDialog.Builder(this)
                    .setTitle(fileName)
                    .setMessage(fileId)
                    .setPositiveButton(com.xx.reader.R.string.yu, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }

                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        // Cancelling finishes the activity just like the positive button.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }

                    }).create();
        }
            break;
        case 501: {
            dialog.setMessage((CharSequence) args.getString("message"));
            dialog.setPositiveButton(com.xx.reader.R.string.l4,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            judgeShouldFinish();
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
        }
            break;
        case 612: {
            // Needs args to hold "changeChapterid". A missing key reads as 0.
            final int changeChapterId = args.getInt("changeChapterid");
            dialog.setPositiveButton(com.xx.reader.R.string.b1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeChapter(changeChapterId, true);
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
        }
            break;
        case 300: {
            dialog.setMessage((CharSequence) args.getString("message"));
            dialog.setPositiveButton(com.xx.reader.R.string.b1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            openVipPage();
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
            dialog.setNegativeButton(com.xx.reader.R.string.aw,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Cancelling closes the reader only when nothing can be read yet.
                            // Otherwise the user stays on the current page.
                            if (!isInputReady()) {
                                finish();
                            }
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
        }
            break;
        case 301: {
            dialog.setPositiveButton(com.xx.reader.R.string.b1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            startLogin();
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
            dialog.setNegativeButton(com.xx.reader.R.string.aw,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (!isInputReady()) {
                                finish();
                            }
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
        }
            break;
        case 302: {
            dialog.setMessage((CharSequence) args.getString("message"));
            dialog.setPositiveButton(com.xx.reader.R.string.b1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (readType == 1 && onlineReadManager != null) {
                                Intent intent = new Intent();
                                intent.setClass(ReaderPageActivity.this, WebBrowserForContents.class);
                                // Requires the book id of the online tag to parse as a long.
                                intent.putExtra("com.xx.reader.WebContent", AppUrlConfig
                                        .getBookDetailUrl(ReaderPageActivity.this, Long.parseLong(onlineReadManager.getOnlineTag().getBookId())));
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ReaderPageActivity.this.startActivity(intent);
                            }
                            // The activity finishes on confirm whatever the read type is; the
                            // detail page opens first only for online reading.
                            finish();
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
            dialog.setNegativeButton(com.xx.reader.R.string.aw,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (!isInputReady()) {
                                finish();
                            }
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
        }
            break;
        case 304:
        case 305: {
            dialog.setPositiveButton("加入书架", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // This flag is set before the bookshelf handling below runs, so it is already
                    // true on every path out of this click.
                    addOnlineHistoryToShelf = true;
                    ReaderToast.makeText(getApplicationContext(),
                            "已加入书架", Toast.LENGTH_SHORT)
                            .show();

                    reportOnlineTagStats();
                    NativeDataManager.getInstance().refresh();
                    // When handleBookshelfDialogKey handles the click, it replaces the finish
                    // below; only the click stat is still recorded.
                    if (handleBookshelfDialogKey(id, dialog)) {
                        EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        return;
                    }

                    // Id 305 returns to the main activity, and id 304 just finishes this activity.
                    if (id == 305) {
                        backToMainActivity();
                    } else {
                        finish();
                    }
                    EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                }
            });

            dialog.setNegativeButton("退出阅读", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    CommonStat.report(15, 2);
                    RDM.stat("event_C16", null,
                            ReaderPageActivity.this.getApplicationContext());
                    StatisticsManager.getInstance().onEvent("event_C16", null);

                    if (handleBookshelfDialogKey(id, dialog)) {
                        EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        return;
                    }

                    boolean showSimpleDetail = book != null
                            && book.isShowSimpleDetailLayer();
                    // The native data is refreshed only when chapters are not shown inside, when a
                    // history add is pending, or when the simple detail layer is showing.
                    if (!isInnerShowChapters() || addHistoryPending || showSimpleDetail) {
                        NativeDataManager.getInstance().refresh();
                    }

                    if (id == 305) {
                        backToMainActivity();
                    } else {
                        finish();
                    }
                    EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                }
            });
            dialog.setStatCollector(new DataCollector() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("pdid", "read_page_add_bookshelf_window");
                    dataSet.put("x2", "1");
                    // Needs book to be non-null when stats are collected.
                    dataSet.put("x5", "{\"bid\":" + book.getBookNetId() + "}");
                }
            });
            // The dialog variable is reassigned in other branches, so it is not effectively final;
            // this final copy is what lets the show listener below reach it.
            AlertDialog finalDialog = dialog;
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The buttons are looked up when the dialog is shown, not while it is being
                    // set up, and stats are bound to those button instances.
                    Button addBookshelfBtn = finalDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button quitReadingBtn = finalDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    StatHelper.bindStat(addBookshelfBtn, new DataCollector() {
                        @Override
                        public void collect(DataSet dataSet) {
                            dataSet.put("dt", "button");
                            dataSet.put("did", "add_bookshelf");
                            dataSet.put("x2", "3");
                            dataSet.put("x5", "{\"bid\":" + getBookNetID() + "}");
                        }
                    });
                    StatHelper.bindStat(quitReadingBtn, new DataCollector() {
                                @Override
                                public void collect(DataSet dataSet) {
                                    dataSet.put("dt", "button");
                                    dataSet.put("did", "quit_reading");
                                    dataSet.put("x2", "3");
                                    dataSet.put("x5", "{\"bid\":" + getBookNetID() + "}");
                                }
                            });
                }
            });

        }
            break;

        case 306: {
            dialog.setPositiveButton(com.xx.reader.R.string.b1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            startLogin();
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
            dialog.setNegativeButton(com.xx.reader.R.string.aw,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both conditions must hold to finish: the input is not ready and the
                            // parser is not an EpubBookParser.
                            if (!isInputReady()
                                    && (bookParser == null || !(bookParser instanceof EpubBookParser))) {
                                finish();
                            }
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
        }
            break;

        case 307:
            dialog.setPositiveButton(com.xx.reader.R.string.l9,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final PluginTask pluginTask = new PluginTask(
                                    ReaderPageActivity.this.getApplicationContext(), mHandler);
                            // Without a login, the plugin task is deferred until login returns and
                            // is then started whatever the result code is. With a login it starts
                            // at once.
                            if (!LoginManager.isLoggedIn()) {
                                setLoginNextTask(new LoginCallback() {
                                    @Override
                                    public void doTask(int resultCode) {
                                        pluginTask.start();
                                    }
                                });
                                startLogin();
                            } else {
                                pluginTask.start();
                            }
                            // The prompt is marked as done on click, whatever the outcome of the
                            // login or the plugin.
                            AppConfigTimestamp.ReadConfig.setPluginPrompted(
                                    ReaderPageActivity.this.getApplicationContext(), true);
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
            break;

        case 606:
            // One wrapper is kept for the life of the activity and is pointed at each newly
            // created dialog.
            if (buyDialog2 == null) {
                buyDialog2 = new BuyDialogWrapper(this, dialog);
            } else {
                buyDialog2.setDialog(dialog);
            }
            int adLeft = 0;
            // With null args, adStatusCode keeps its previous value and adLeft stays 0. "onlybuy"
            // selects 100, otherwise it is 0.
            if (args != null) {
                if (args.getBoolean("onlybuy")) {
                    adStatusCode = 100;
                } else {
                    adStatusCode = 0;
                }
                adLeft = args.getInt("paid");
            }
            showBuyDialog(adLeft);
            break;
        case 600: {
            dialog.setPositiveButton(com.xx.reader.R.string.ly,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    finish();
                                    EventTrackAgent.trackDialogButtonClick(dialog,
                                            whichButton);
                                }
                            });
        }
            break;
        case 601: {
            dialog.setPositiveButton(com.xx.reader.R.string.yu,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            finish();
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
        }
            break;
        case 602: {
            dialog.setPositiveButton(com.xx.reader.R.string.b1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            exitReader();
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
            dialog.setNegativeButton(com.xx.reader.R.string.aw,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            finish();
                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
        }
            break;
        case 400: {

            dialog.setNegativeButton(com.xx.reader.R.string.l4,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Order matters: the stored content for the mark is removed both by id
                            // and by book id plus id, the mark is flagged as unsaved, and the EPUB
                            // cache is cleared before the text is set again. This way setText
                            // cannot pick up stale content.
                            bookChanged = false;
                            // Requires currentMark to be set whenever dialog 400 can be clicked.
                            BookshelfDbHelper.getInstance().removeContent(
                                    currentMark.getId());
                            BookshelfDbHelper.getInstance().removeContent(
                                    currentMark.getBookId(), currentMark.getId());
                            BookshelfDbHelper.getInstance().setContentSaved(
                                    currentMark.getId(), false);

                            EpubCache.clear(currentMark.getId());

                            try {
                                mBookpage.setText(bookParser);
                                // Set only when setText succeeds. On an encoding failure the error
                                // is logged and the flag keeps its old value.
                                isChapterSwitching = true;
                            } catch (UnsupportedEncodingException e) {
                                Logger.e(
                                        pageTag,
                                        Logger.formatLogMsg("createDialog",
                                                "DIALOG_BOOK_CHANGE",
                                                "setText:" + e.getMessage()));

                            }

                            EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        }
                    });
        }
            break;
        case 321: {
            dialog.setPositiveButton("加入书架", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    addOnlineHistoryToShelf = true;

                    reportOnlineTagStats();
                    Map<String, String> data2 = new HashMap<String, String>();
                    // Needs book to be non-null at click time.
                    data2.put("bid", String.valueOf(book.getBookNetId()));
                    RDM.stat("event_C15", data2,
                            ReaderPageActivity.this.getApplicationContext());
                    if (id == 321) {
                        RDM.stat("event_B369", null,
                                ReaderPageActivity.this.getApplicationContext());
                    }

                    // The origin stat is sent only when a short name is known.
                    if(!TextUtils.isEmpty(bookShortName)){
                        Map<String, String> eventData = new HashMap<String, String>();
                        eventData.put("origin",bookShortName);
                        RDM.stat("event_A156",eventData,ReaderPageActivity.this.getApplicationContext());
                    }
                    if (handleBookshelfDialogKey(id, dialog)) {
                        EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                        return;
                    }
                    if (id == 305) {
                        backToMainActivity();
                    } else {
                        finish();
                    }
                    EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                }
            });
            dialog.setNegativeButton(com.xx.reader.R.string.aw,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommonStat.report(15, 2);
                            RDM.stat("event_C16", null,
                                    ReaderPageActivity.this.getApplicationContext());
                            StatisticsManager.getInstance().onEvent("event_C16", null);
                            // When the click is not handled, cancelling only records the stat and
                            // leaves the reader open.
                            if (handleBookshelfDialogKey(id, dialog)) {
                                EventTrackAgent.trackDialogButtonClick(dialog, which);
                                return;
                            }
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
            // Recorded every time this dialog is created, before any button is pressed.
            RDM.stat("event_C6", null, ReaderApplication.getApplicationImp());
        }
            break;
        case 309: {
            // Null args gives an empty free code. It is used only when login returns result 1.
            final String freeCode = args != null ? args.getString("book_free_code") : "";
            dialog = new AlertDialog.Builder(this)
                    .setTitle("恭喜你，获得本书限免一天")
                    .setMessage("登录后即可领取")
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            setLoginNextTask(new LoginCallback() {

                                @Override
                                public void doTask(
                                        int resultCode) {
                                    if (resultCode == 1) {
                                        showLimitFreeCode(freeCode);
                                    }
                                }
                            });
                            startLogin();
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    }).create();
        }
            break;

        case 909:
            showStopReceivingDialog(dialog);
            break;

        case 910:
            dialog.setPositiveButton(com.xx.reader.R.string.b1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String bookrealid = args.getString("bookrealid");
                            try {
                                OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                                PagePoint point = mBookpage
                                        .getBookCore().getCurrentPoint();
                                if (point != null) {
                                    onlineTag.setChapterId(point.getChapterId());
                                    onlineTag.setChapterIndex(onlineChapterLoader.getChapterIndex(onlineTag
                                            .getChapterId()));
                                    // Keeps only the index part of the old start point and zeroes
                                    // the other three fields, so the reopen starts at the top of
                                    // the chapter.
                                    onlineTag.setStartPoint(PositionUtils.makePosition(
                                            PositionUtils
                                                    .getIndex(onlineTag.getStartPoint()), 0, 0, 0));
                                    onlineTag.setChapterIndex(point.getChapterIndex());
                                    // The updated tag is written back to the activity intent under
                                    // the same key, replacing the previous tag, before
                                    // initData(true) runs.
                                    getIntent().putExtra(
                                            "com.xx.reader.OnlineTag", onlineTag);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OnlineTagDbHelper.getInstance().deleteTag(bookrealid);
                            initData(true);
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
            break;

        case 607:
            dialog.setMessage((CharSequence) args.getString("message"));
            dialog.setPositiveButton(com.xx.reader.R.string.b1,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
            break;

        case 608:
            dialog.setMessage((CharSequence) args.getString("message"));
            dialog.setPositiveButton(com.xx.reader.R.string.hq,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Set before charge so the pending purchase is already marked
                                    // when the charge result comes back.
                                    buyPending = true;
                                    charge("3");
                                    EventTrackAgent.trackDialogButtonClick(dialog, which);
                                }
                            });
            dialog.setNegativeButton(com.xx.reader.R.string.aw,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
            break;

        case 605: // 同步云端阅读进度
            {
                // The bundle keys are the values of the three public instance fields, so whoever
                // builds args has to use those same fields as keys.
                final long bookId = args.getLong(CLOUD_SYN_TASK_RESULT_BOOKID);
                final int chapterId = args.getInt(CLOUD_SYN_TASK_RESULT_CHAPTERID);
                final int offset = args.getInt(CLOUD_SYN_TASK_RESULT_OFFSET);

                dialog.setMessage((CharSequence) args.getString("message"));
                dialog.setTitle("同步上次阅读进度？");
                dialog.setPositiveButton(com.xx.reader.R.string.ax,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Read types other than 1, 0 and 3 do nothing on confirm except
                                // the click stat.
                                if (readType == 1) {
                                    OnlineTag tag;
                                    if (onlineReadManager == null) {
                                        tag = OnlineTagDbHelper.getInstance().getTag(
                                                String.valueOf(bookId));
                                    } else {
                                        // Works on a copy so the live tag of the running task is
                                        // not changed before openOnlineBook takes the new
                                        // position.
                                        tag = onlineReadManager.getOnlineTag().copy();
                                    }
                                    // A bookId with no stored tag skips the jump, and only the log
                                    // line below is written.
                                    if (null != tag) {
                                        tag.setChapterId(chapterId);
                                        tag.setChapterIndex(onlineChapterLoader
                                                .getChapterIndex(chapterId));
                                        tag.setStartPoint((long) offset);
                                        tag.setForceRefresh(false);
                                        openOnlineBook(tag);
                                    }
                                    Logger.i(
                                            pageTag,
                                            Logger.formatLogMsg("createDialog",
                                                    "DIALOG_CLOUD_DOWNLOAD",
                                                    "TYPE_ONLINE  chapter id = " + chapterId + " /  offset = " + offset));
                                } else if (readType == 0) {
                                    long point = getCloudPointWithChapterIdAndOffset(chapterId, offset);
                                    Logger.i(
                                            pageTag,
                                            Logger.formatLogMsg("createDialog",
                                                    "DIALOG_CLOUD_DOWNLOAD",
                                                    "TYPE_LOCAL  chapter id = " + chapterId + " /  offset = " + offset));
                                    PagePoint mark = new PagePoint();
                                    mark.setPoint(point);
                                    if (null != book) {
                                        // Set before jumpToPoint so the jump is made in this
                                        // page-turn mode.
                                        book.mTurePageCmd = 102;
                                    }
                                    jumpToPoint(mark, false, true, false);
                                } else if (readType == 3) {
                                    long point = getCloudPointWithChapterIdAndOffset(chapterId, offset);
                                    PagePoint epubPoint = new PagePoint();
                                    epubPoint.setPoint(point);
                                    int pageIndex = ((BookFileParser) bookParser).getPageIndex(epubPoint);
                                    // Jumps only when the page index is between 1 and the chapter
                                    // count of the online tag. An index out of that range leaves
                                    // the reader where it is.
                                    if (pageIndex >= 1 && pageIndex <= onlineReadManager.getOnlineTag().getChapterCount()) {
                                        epubPoint.setPoint(pageIndex, point);
                                        jumpToPoint(epubPoint, false, true, false);
                                    }
                                }
                                EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                            }
                        });
                dialog.setNegativeButton(com.xx.reader.R.string.aw,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                            }
                        });
            }
            break;

        default:
            break;
        }
        return dialog;
    }


}
