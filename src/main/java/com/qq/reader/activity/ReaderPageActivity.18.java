package com.qq.reader.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.qq.reader.common.db.handle.ChannelReporter;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.drm.DrmHandler;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.channel.ChannelInfo;
import com.qq.reader.common.readertask.protocol.BookNeedPayTask;
import com.qq.reader.common.screenadaptation.ScreenAdaptationHelper;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.web.js.JSDownLoad;
import com.qq.reader.component.download.task.DownloadTaskManager;
import com.qq.reader.component.download.task.TaskManagerDelegate;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.BookBuyHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.download.book.DownloadBookManager;
import com.qq.reader.cservice.download.book.DownloadBookService;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.DownloadUrlResult;
import com.qq.reader.cservice.download.book.DownloadUrlTask;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.loader.ChapterLoader;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.dataloader.RookieDataLoader;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.touch.TouchAreaHelper;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.PageView;
import com.qq.reader.view.common.ViewEventHelper;
import com.qq.reader.view.web.WebCallback;
import com.qq.reader.view.web.WebView;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.ImageLoaderHelper;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import java.util.List;
import java.util.TimerTask;
import org.json.JSONObject;

public class ReaderPageActivity extends ReaderBaseActivity
    implements ServiceConnection, SensorEventListener, DbCallback, DrmHandler.DrmCallback, ScreenAdaptationHelper.ScreenAdapter, ReadPageCallback,
    BookBuyHelper.BuyCallback, BookDownloadListener, PayPageController.PayListener, ReaderPageSwither.SwitchListener, WorldNewsManager.WorldNewsCallback, PageView.PageCallback, ViewEventHelper.ViewCallback, WebCallback
{
    private final String pageTag;
    private QRBook book;
    private int readType;
    private ImageView helpImageView;
    private WebView mRookieView;
    private HelpScrollLayout helpScrollLayout;
    private BookDownloadListener bookDownloadHandler = null;
    public ReaderPageSwither mBookpage;

    Sensor sensor;
    volatile boolean isActive;
    private boolean bookChanged = false;
    private boolean isChapterReady;
    private boolean addHistoryPending = false;
    private boolean hardCoverLoginPending = false;
    private ChapterLoader chapterManager;
    private OnlineBookManager onlineChapterManager; //订阅书籍资源信息的用
    private OnlineReadTask onlineReadManager; //读取在线书的
    private volatile BookParser bookParser;

    // 去帮助页
    private boolean handleHelpViewTouch(View view, float x, float y) {
        if (helpScrollLayout != null && helpScrollLayout.getVisibility() == View.VISIBLE) {
            // Touch area code 2 opens the options menu as the help overlay closes; any other area
            // only closes it. Touches are consumed only while the overlay is visible.
            return hideHelpView(2 == TouchAreaHelper.getTouchArea(view, x, y));
        }
        return false;
    }

    /**
     * Tears the help overlay down fully and returns true only if it was showing. Needs mBookpage
     * to be set, because its pay page status is read afterwards.
     */
    private boolean hideHelpView(boolean isOpenMenu) {
        if (helpScrollLayout != null && helpScrollLayout.getVisibility() == View.VISIBLE) {
            // The menu is opened before the teardown starts.
            if (isOpenMenu) {
                openOptionsMenu();
            }
            // The bitmap is cleared before the view reference is dropped.
            helpImageView.setImageBitmap(null);
            helpImageView = null;
            helpScrollLayout.setVisibility(View.GONE);
            helpScrollLayout.release();
            helpScrollLayout.removeAllViews();
            ((ViewGroup) getWindow().getDecorView().getRootView()).removeView(helpScrollLayout);
            helpScrollLayout = null;
            PayPageController payPageController = mBookpage.getBookCore().getPayPageController();
            // When the pay page is in status 1005, the rookie data loads only after help has been
            // dismissed.
            if (payPageController != null && payPageController.getStatus() == 1005) {
                RookieDataLoader.load(this);
            }
            return true;
        }
        return false;
    }

    public boolean isShowHelpView() {
        if (helpScrollLayout == null) {
            return false;
        }
        return helpScrollLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Any exception along the controller chain, such as a null controller, counts as "not 1000".
     */
    protected boolean isPayPageStatus1000() {
        try {
            if (mBookpage.getBookCore().getPayPageController().getStatus() == 1000) {
                return true;
            }
        } catch (Exception e2) {
        }
        return false;
    }

    /**
     * Only book type 0 is handled; other types return false. A true result means the request was
     * taken over, either by a pending login, a wait dialog, a download or a pay or batch flow.
     */
    public boolean downLoadWholeBook(final OnlineTag onlineTag) {
        int type = onlineTag.getBookType();
        boolean isDownloadOver = false;
        if (type != 0) {
            return false;
        } else {
            if (!LoginManager.isLogin()) {
                // This callback runs after login. Only result code 1 with an existing manager
                // refetches book info; otherwise it does nothing.
                mLoginNextTask = new LoginCallback() {
                    @Override
                    public void doTask(int resultCode) {
                        if (resultCode == 1) {
                            if (onlineChapterManager != null) {
                                showWaitDialog();
                                onlineChapterManager.fetchBookInfo(new NetTaskListener() {
                                    @Override
                                    public void onConnectionError(final ReaderProtocolTask readerProtocolTask, Exception e2) {
                                        if (mHandler != null) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A toast or a retry happens only if
                                                    // cancelObtainProgress() reports the progress was
                                                    // still open.
                                                    if (cancelObtainProgress()) {
                                                        showToast("获取书籍资源失败");
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onConnectionRecieveData(final ReaderProtocolTask readerProtocolTask, String s2, long j2) {
                                        if (mHandler != null) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (cancelObtainProgress()) {
                                                        // The retry re-enters with the tag of
                                                        // onlineReadManager, not with the tag first passed
                                                        // in.
                                                        downLoadWholeBook(onlineReadManager.getOnlineTag());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                };
                startLogin(1);
                return true;
            } else {
                if (onlineChapterManager == null) {
                    // The manager is created once and keeps the chapter source of the first tag it
                    // saw.
                    onlineChapterManager = new OnlineBookManager(getApplicationContext(), onlineTag.getChapterSource());
                }
                int state = onlineChapterManager.checkState();
                onlineChapterManager.setHandler(mHandler);
                // State -2 means the check is still running: the wait dialog is shown, the manager
                // is not cleared, and true is returned.
                if (state != -2) {
                    onlineChapterManager.clear();
                }
                if (state != -2) {
                    switch (state) {
                        case 1:
                            startBookDownload(onlineTag.getBookId());
                            return true;
                        // State 2 downloads the whole book when the chapter helper allows it.
                        // Otherwise pay type 2 asks the server whether payment is needed, and
                        // every other pay type opens the batch chapter screen.
                        case 2:
                            OnlineBookManager onlineBookManager = onlineChapterManager;
                            if (onlineBookManager != null && onlineBookManager.getChapterHelper().canDownloadWhole()) {
                                isDownloadOver = true;
                            }
                            if (isDownloadOver) {
                                startBookDownload(onlineTag.getBookId());
                            } else {
                                if (onlineChapterManager.getChapterHelper().getPayType() == 2) {
                                    requestBookNeedPay(onlineChapterManager.getChapterHelper(), onlineTag);
                                } else {
                                    openChapterBatchDownload(onlineTag);
                                }
                            }
                            return true;
                        // Any other state leaves the request unhandled and returns false.
                        default:
                            break;
                    }
                } else {
                    showWaitDialog();
                    return true;
                }
                return false;
            }
        }

    }
    private void requestBookNeedPay(OnlineChapterHelper chapterHelper , final OnlineTag onlineTag) {
        // The book id must be numeric, or Long.parseLong throws before any task is queued.
        BookNeedPayTask task = new BookNeedPayTask(Long.parseLong(onlineTag.getBookId()), new NetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e2) {
                // A network failure is reported as message 10000505, the same as an unknown
                // response code.
                mHandler.sendEmptyMessage(10000505);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String o, long l) {
                parseBookNeedPay(o, onlineTag);
            }
        });

        ReaderTaskHandler.getInstance().addTask(task);
        showWaitDialog();
    }

    private void parseBookNeedPay(String body, OnlineTag tag) {
        try {
            JSONObject json = new JSONObject(body);
            // optInt returns 0 when "code" is missing, so a body without it is treated like code
            // 0.
            int code = json.optInt("code");
            if (code == 0) {
                Message msg = Message.obtain();
                msg.what = 1260;
                msg.obj = tag;
                mHandler.sendMessage(msg);

            } else if (code == 1) {
                String bookId = "";
                if(onlineReadManager != null && onlineReadManager.getOnlineTag() != null) {
                    bookId = onlineReadManager.getOnlineTag().getBookId();
                }
                DownloadUrlResult data = new DownloadUrlResult(bookId);
                data.setPaid(json.optInt("paid"));
                mHandler.obtainMessage(1261, data).sendToTarget();

            } else {
                mHandler.sendEmptyMessage(10000505);
            }

        } catch(Exception e) {
            Logger.e("ReadPageLog", Logger.formatLogMsg("parseBookNeedPay", "error", e.getMessage()));
        }
    }

    private void openChapterBatchDownload(OnlineTag onlineTag) {
        Intent intent = new Intent();
        intent.putExtra("com.xx.reader.OnlineTag", onlineTag);
        intent.setClass(getApplicationContext(), ChapterBatDownloadActivity.class);
        // A null tag is passed as an empty page id instead of failing here.
        intent.putExtra("KEY_JUMP_PAGEDID",onlineTag!=null?onlineTag.getBookId():"");
        // The result comes back with request code 11008.
        startActivityForResult(intent,11008);

        RDM.stat("event_B57", null, getApplicationContext());
        StatisticsManager.getInstance().report("event_B57", null);
        com.qq.reader.common.stat.commstat.CommStatReporter.report(56, 1);
    }

    /**
     * With no download URL, the book goes through login and the chapter loader. With a URL, it is
     * queued directly as a "qteb" download and its path is stored on the shelf, which needs book
     * to be set.
     */
    public boolean downLoadHardCoverBook(Mark mark) {
        long bookId = mark.getBookId();
        Logger.e("ReadPageLog", Logger.formatLogMsg("downLoadHardCoverBook", "start", ""));
        if (TextUtils.isEmpty(mark.getDownloadUrl())) {
            if (!LoginManager.isLogin()) {
                // Stops repeated calls from stacking login callbacks while a login is already
                // pending.
                if (hardCoverLoginPending) {
                    return true;
                } else {
                    mLoginNextTask = new LoginCallback() {
                        @Override
                        public void doTask(int resultCode) {
                            if (resultCode == 1) {
                                // After a successful login the same mark is tried again.
                                downLoadHardCoverBook(mark);
                            }
                        }
                    };
                    startLogin();
                    hardCoverLoginPending = true;
                    return true;
                }
            } else {
                // The chapter loader is created once, so later marks reuse the loader built from
                // the first mark's book id.
                OnlineTag onlineTag = new OnlineTag(String.valueOf(mark.getBookId()), "", 0);
                if (chapterManager == null) {
                    chapterManager = new ChapterLoader(getApplicationContext(), onlineTag);
                }
                chapterManager.setHandler(mHandler);
                int state = chapterManager.checkState();
                // State -2 keeps the pending check and shows the wait dialog; only state 1 starts
                // a download, and other states return false.
                if (state != -2) {
                    chapterManager.clear();
                }
                if (state != -2) {
                    switch (state) {
                        case 1:
                            startBookDownload(onlineTag.getBookId());
                            return true;
                        default:
                            break;
                    }
                } else {
                    showWaitDialog();
                    return true;
                }
                return false;
            }
        } else {
            String bookShortName = mark.getBookShortName();
            JSDownLoad.downLoadBook(new DownloadBookTask(bookId, bookShortName, mark.getAuthor(), mark.getDownloadUrl(), mark.getImageURI(), 0, "qteb", 1, -1), (DownloadBookManager) DownloadTaskManager.getManager(DownloadBookService.class), this, true);
            BookshelfDbHelper.getInstance().updateBookPath(bookId, book.getBookPath());
        }
        return true;
    }

    public void openOnlineBook(final OnlineTag onlineTag) {
        // Posted to the UI thread, so callers may invoke it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a book already open, the current chapter becomes the read chapter and the
                // existing tag is flagged for refresh; otherwise -12 is passed as the chapter.
                if (onlineReadManager != null) {
                    onlineTag.setReadChapter(onlineTag.getCurChapter());
                    onlineReadManager.getOnlineTag().setNeedRefresh(true);
                    readOnlineBook(onlineTag, onlineTag.getCurChapter());
                } else {
                    readOnlineBook(onlineTag, -12);
                }
            }
        });
    }

    /**
     * True only when an online book with a loaded parser is absent from the shelf database and has
     * no download task. Only type 0 books are looked up in the download manager, so other types
     * count as not downloaded whenever they are off the shelf.
     */
    private boolean isBookNotDownloaded() {
        OnlineTag onlineTag = null;
        if (this.onlineReadManager != null) {
            onlineTag = this.onlineReadManager.getOnlineTag();
        }
        if (onlineTag != null && hasOnlineTag() && this.bookParser != null) {
            if (BookshelfDbHelper.getInstance().queryBook(onlineTag.getBookId(), true, false) == null) {
                DownloadBookTask downloadBookTask = null;
                if (onlineTag.getBookType() == 0) {
                    TaskManagerDelegate task = DownloadTaskManager.getManager(DownloadBookService.class);
                    if (task instanceof DownloadBookManager) {
                        downloadBookTask = ((DownloadBookManager) task).getTaskById(Long.parseLong(onlineTag.getBookId()));
                    }
                }

                if (downloadBookTask == null) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasOnlineTag() {
        if (this.onlineReadManager == null) {
            return false;
        }

        return this.onlineReadManager.getOnlineTag() != null;

    }

    private void reportOnlineTagStats() {
        if (this.onlineReadManager == null) {
            return;
        }

        OnlineTag onlineTag = this.onlineReadManager.getOnlineTag();
        // Cover preloading is limited to type 0 books, but stats are committed for any tag.
        if(onlineTag != null && onlineTag.getBookType() == 0){
            ImageLoaderHelper.loadImage(getApplicationContext(),onlineTag.getCoverUrl());
        }

        if (onlineTag != null) {
            ChannelInfo info = ChannelReporter.getInstance().getChannelInfo(onlineTag.getBookId());
            // Without channel info the qurl is reported as an empty string.
            String mFromQurl = "";
            if(info != null) {
                mFromQurl = info.getQurl();
            }
            StatisticsManager.getInstance().setBookId(onlineTag.getBookId()).setQurl(mFromQurl).setFromType(8).commit();
        }
    }

    private class StateFlags
    {
        boolean loaded;
        boolean visible;
    }

    private void startBookDownload(String mBookId) {
        DownloadUrlResult downloadUrlResult = new DownloadUrlResult(mBookId);

        // Read type 0 asks for the "qteb" format; other types leave the format unset.
        if (readType == 0) {
            downloadUrlResult.setFormat("qteb");
        }
        DownloadUrlTask downloadUrlTask = new DownloadUrlTask(getApplicationContext(), downloadUrlResult);
        downloadUrlTask.setListener(this);
        // The wait dialog is shown before start(), so a fast result callback always finds it open.
        showWaitDialog();
        downloadUrlTask.start();
    }

    /**
     * TimerTask runs on the timer thread, so the hide request goes through mHandler as message
     * 1208's counterpart, 1209.
     */
    private class AdHideTask extends TimerTask {
        @Override
        public void run()
        {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    }

    private class AdPollTask extends TimerTask
    {
        public void run()
        {
            AdvManager advManager = AdvManager.getInstance(getApplicationContext());
            // Only the first entry of slot "100101" is shown on each poll.
            List<AdvItem> advList = advManager.getAdvList("100101");
            if (advList != null && advList.size() > 0) {
                AdvItem advItem = advList.get(0);

                if (advItem != null) {
                    // The status is reset and saved before the show message is posted, and the ad
                    // is hidden 15000 ms (15 s) later.
                    advItem.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(advItem);

                    Message msg = mHandler.obtainMessage();
                    msg.obj = advItem;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }
    }

}
