package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.text.TextUtils;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.StringUtils;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.screenadaptation.ScreenAdaptationManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.BuyManager;
import com.qq.reader.cservice.download.book.DownloadBookManager;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.download.book.DownloadUrlResult;
import com.qq.reader.cservice.download.book.DownloadUrlTask;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.loader.ChapterLoader;
import com.qq.reader.module.bookchapter.online.OnlineChapterInfo;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.EpubBookParser;
import com.qq.reader.readengine.fileparse.TxtBookParser;
import com.qq.reader.readengine.fileparse.UmdBookParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.epublib.EpubBookCore;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.model.QREPubBook;
import com.qq.reader.readengine.model.QRTxtBook;
import com.qq.reader.readengine.model.QRUmdBook;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.TopbarDialog;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.CommonView;
import com.qq.reader.view.panel.PanelController;
import com.qq.reader.view.web.WebCallback;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
        DbCallback, DrmManager.DrmCheckListener, ScreenAdaptationManager.ScreenAdaptationListener, ReadPageCallback,
        BuyManager.BuyListener, BookDownloadListener, PayPageController.PayPageListener,
        ReaderPageSwither.PageSwitchListener, WorldNewsManager.WorldNewsListener, PageListener.PageCallback,
        PanelController.PanelListener, WebCallback {
    private CommonView commonView;
    private TopbarDialog topbarDialog;
    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver chapterUpdateReceiver;
    private BroadcastReceiver syncReceiver;
    private BroadcastReceiver configReceiver;
    private boolean emptyBook;
    private BookDownloadListener bookDownloadHandler;
    private int chapterTicketCount;
    private ChapterLoader chapterManager;
    private OnlineReadTask onlineReadManager;
    private volatile BookParser bookParser;
    private HelpScrollLayout helpScrollLayout;
    private QRBook book;
    private int errorCode;
    public ReaderPageSwither mBookpage;
    private boolean areaClickEnabled;
    private boolean bookChanged;
    private Mark currentMark;
    private int bookType;
    volatile boolean sensorRegistered;
    Sensor sensor;
    private int readType;
    private DownloadBookManager downloadManager;
    private String cacheKey;

    private class StateFlags {
        boolean visible;
        boolean loaded;
    }

    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message message = mHandler.obtainMessage(); // 新建一个message对象,用于发到handler处理
            message.what = 1209;
            mHandler.sendMessage(message);
        }
    }

    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            // Only the first ad of this slot is used. Its status is reset to 0 and saved before it
            // is shown.
            List<AdvItem> adlist = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
            if ((adlist != null) && (adlist.size() > 0)) {
                AdvItem advitem = adlist.get(0);
                if (advitem != null) {
                    advitem.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(advitem);

                    Message message = mHandler.obtainMessage(); // 新建一个message对象,用于发到handler处理
                    message.obj = advitem;
                    message.what = 1208;
                    mHandler.sendMessage(message);

                    // 15秒后，广告隐藏
                    adTimer2.schedule(new AdHideTask(), 15000);
                }

            }
        }

    }

    protected void openBook(final String fileName, final String bookName, final String author, final int encodeFormat,
                            final int encryptType, final String bookLocalId) {
        int encode = encodeFormat;
        try {
            String filePath = fileName;
            boolean byBookPath = true;
            // A non-empty cacheKey takes precedence over the file name and is looked up as a key
            // rather than as a book path.
            if (!TextUtils.isEmpty(cacheKey)) {
                filePath = cacheKey;
                byBookPath = false;
            } else if (fileName.contains("/storage/")) {
                // 去掉无法识别的前缀
                if (!fileName.startsWith("/storage/")) {
                    // Drops whatever precedes the first "/storage/", e.g.
                    // "/x/storage/emulated/0/a.txt" becomes "/storage/emulated/0/a.txt". Paths
                    // already starting there are left alone.
                    filePath = fileName.substring(fileName.indexOf("/storage/"), fileName.length());
                }
            }
            currentMark = BookshelfDbHelper.getInstance().queryMark(filePath, byBookPath, false);

            if (currentMark != null) {
                // The encoding saved in the mark overrides the encodeFormat argument.
                encode = currentMark.getEncoding();
            } else {// 取试读记录
                boolean isTrialReading = getIntent().getBooleanExtra("detailpage_trial_read", false);
                if (isTrialReading && BookFileUtils.isTrialSupported(filePath)) {
                    // Swaps the extension for ".trial", e.g. "/storage/b/x.epub" becomes
                    // "/storage/b/x.trial". A path without a dot would make substring throw and
                    // land in the generic catch.
                    filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".trial";
                    currentMark = BookshelfDbHelper.getInstance().queryMark(filePath, true, false);
                }
            }
            // The retries below capture this resolved path, not fileName, so a reopen reuses any
            // trial or stripped path. With cacheKey set, a reopen still looks the mark up by
            // cacheKey.
            final String bookPath = filePath;

            // -1 means the encoding is unknown, so it is detected from the file.
            if (-1 == encode) {
                // 检测编码方式
                encode = BookFileUtils.detectEncoding(bookPath);
            }
            // 1 is the default type; the EPUB branch changes it to 2. The value is passed to
            // bindBook.
            bookType = 1;

            // 文件类型不同，处理不同
            if (100 == encode) {// UMD
                book = new QRUmdBook(bookName, bookPath, author);
                bookParser = new UmdBookParser((QRUmdBook) book);
                applyMarkToBook();
            } else if (101 == encode) {// EPUB
                long eBookId = 0;
                if (currentMark != null) {
                    eBookId = currentMark.getBookId();
                }
                book = QREPubBook.createBookForFile(bookPath, eBookId);

                // Releasing the old parser and installing the new EPUB core share one class-wide
                // lock, so a reopen never leaves two cores alive.
                synchronized (ReaderPageActivity.class) {
                    if (bookParser != null) {
                        bookParser.release();
                    }

                    EpubBookCore mEpub = new EpubBookCore(book);
                    bookParser = mEpub;
                }
                bookType = 2;
                // A null book with a download mark means the EPUB is not yet on disk, so hand off
                // to the download flow. The return is required because everything below
                // dereferences book.
                if ((currentMark instanceof DownloadMark) && (book == null)) {
                    prepareBookCore();
                    return;
                }
            } else {// 文本
                long eBookId = 0;
                if (currentMark != null) {
                    eBookId = currentMark.getBookId();
                }
                book = new QRTxtBook(bookName, bookPath, author, encode, "", eBookId);
                applyMarkToBook();
                bookParser = new TxtBookParser((QRTxtBook) book);
            }
            if (currentMark != null) {
                long bid = currentMark.getBookId();
                if (bid > 0) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("bid", String.valueOf(currentMark.getBookId()));

                    RDM.stat("event_readBookonline", data, getApplicationContext());
                    StatisticsManager.getInstance().report("event_readBookonline", data);
                }
            }

            // This runs before any null check on book. A null EPUB book without a DownloadMark
            // throws here and ends in the generic catch with error 1004.
            book.setEncrypted_flag(encryptType);
            book.setBookLocalId(bookLocalId);
            book.setReadType(0);
            mBookpage.setInput(bookParser);

            // Only books with a positive net id load a chapter list. The loader is created once
            // and reused across reopens, but its handler is reset every time.
            if ((book != null) && (book.getBookNetId() > 0l)) {
                OnlineTag onlinTag = new OnlineTag("" + book.getBookNetId(), "", 0);
                if (chapterManager == null) {
                    chapterManager = new ChapterLoader(getApplicationContext(), onlinTag);
                }
                this.chapterManager.setHandler(mHandler);

                this.chapterManager.loadChapters();
            }

            // Books with no net id get a ticket count of 3 and hide paragraph notes.
            if ((book != null) && (book.getBookNetId() <= 0l)) {
                chapterTicketCount = 3;
                this.setParagraphNoteVisible(false);
            }

            if (bookParser != null) {
                if (bookParser instanceof EpubBookParser) {
                    if (book.getLength() == 0) {
                        emptyBook = true;
                    } else if (currentMark != null) {
                        if (book.getLength() > 0) {
                            long markIndex = currentMark.getStartPoint();
                            com.ixlefen.readbase.point.ReadPoint e = new com.ixlefen.readbase.point.ReadPoint();
                            // A mark past the current end means the file changed since it was
                            // saved. For example, a mark at 5000 in a 4000-long book restarts at 0
                            // and sets bookChanged.
                            if (markIndex < book.getLength()) {
                                e.setPoint(markIndex);
                            } else {
                                bookChanged = true;
                                e.setPoint(0);
                            }
                            e.setPointStr(currentMark.getStarPointStr());
                            // The point string is used for this one jump only, then cleared on the
                            // mark.
                            currentMark.setStarPointStr(null);
                            this.jumpToPoint(e, true, false, true);
                        } else {
                            // This branch is reached only when the length is negative, since zero
                            // and positive lengths are handled above.
                            areaClickEnabled = false;
                        }
                    } else {
                        if (((EpubBookParser) bookParser).isReadable()) {
                            areaClickEnabled = true;
                        } else {
                            areaClickEnabled = false;
                        }
                    }
                    // 1128 is sent whether or not a jump happened. Both catch blocks send it as
                    // well.
                    getHandler().obtainMessage(1128).sendToTarget();
                    if (currentMark != null) {
                        // The task reads the currentMark field when it runs on the task thread,
                        // not when it is queued.
                        ReaderShortTask localMarkTask = new ReaderShortTask() {
                            @Override
                            public void run() {
                                super.run();
                                applyLocalMark(currentMark);
                            }
                        };
                        ReaderTaskHandler.getInstance().addTask(localMarkTask);
                    }

                } else {
                    if (bookParser.getOnlineSource() == null) {
                        // A plain local file disables area clicks unless it came from a download
                        // mark.
                        if ((currentMark == null) || !(currentMark instanceof DownloadMark)) {
                            areaClickEnabled = false;
                        }
                    } else {
                        OnlineChapterInfo onlineChapterInfo = ChapterDbHandler
                                .getInstance("" + book.getBookNetId()).queryChapterInfo(
                                        "" + book.getBookNetId());
                        OnlineChapterInfo onlineChapterInfoNoDRM = ChapterDbHandler
                                .getInstance("" + book.getBookNetId()).queryNoDrmChapterInfo(
                                        "" + book.getBookNetId());
                        // The flag name does not match its branches. If a chapter record exists,
                        // the DRM check runs only while its expiry time is still ahead. An expired
                        // record, or no record with a valid book id, goes to the download URL
                        // request instead. With neither record, the DRM check always runs.
                        boolean needPay = (onlineChapterInfo == null) ? ((onlineChapterInfoNoDRM == null) ? true
                                : !StringUtils.isValidBookId("" + book.getBookNetId()))
                                : (onlineChapterInfo.getExpireTime() > System.currentTimeMillis());
                        // The resolved encoding is captured so a reopen skips detection.
                        final int encoding = encode;
                        if (needPay) {
                            checkDrmAndOpen(new Runnable() {
                                @Override
                                public void run() {
                                    openBook(bookPath, bookName, author, encoding, encryptType, bookLocalId);
                                }
                            });
                        } else {
                            // The download URL request is made only when logged in. Otherwise the
                            // whole open is retried after a successful login.
                            if (!LoginManager.isLoggedIn()) {
                                waitForLogin(new Runnable() {
                                    @Override
                                    public void run() {
                                        openBook(bookPath, bookName, author, encoding, encryptType, bookLocalId);
                                    }
                                });
                                return;
                            }

                            showLoading();
                            DownloadUrlResult result = new DownloadUrlResult(bookLocalId);
                            DownloadUrlTask task = new DownloadUrlTask(getApplicationContext(), result);
                            // An existing handler is reused, keeping the arguments of the call
                            // that created it. Every callback path clears it so the next request
                            // builds a fresh one.
                            if (bookDownloadHandler == null) {
                                bookDownloadHandler = new BookDownloadListener() {

                                    @Override
                                    public void getDownloadUrlSuccess(DownloadUrlResult resultX) {
                                        int status = resultX.getStatus();
                                        // Statuses 0, 2 and 6 store the ids of already downloaded
                                        // chapters as the ccid list, then reopen.
                                        if ((status == 0) || (status == 2)) {
                                            List<Integer> downloadChapters = ChapterDbHandler
                                                    .getInstance(
                                                            "" + book.getBookNetId()).queryDownloadedChapterIds(
                                                            "" + book.getBookNetId());
                                            List<Long> ccids = toCcidList(downloadChapters);
                                            ChapterDbHandler
                                                    .getInstance("" + book.getBookNetId()).saveCcidList(
                                                            ("" + book.getBookNetId()),
                                                            ccids);
                                            postOpenBook(bookPath, bookName, author, encoding, encryptType,
                                                    bookLocalId);
                                            bookDownloadHandler = null;
                                        } else if (status == 1) {
                                            // Statuses 1 and 5 store status and expiry. On the
                                            // reopen, queryChapterInfo returns this record, and
                                            // its expiry decides the route through the check
                                            // above.
                                            OnlineChapterInfo onlineChapterInfo = new OnlineChapterInfo(""
                                                    + book.getBookNetId());
                                            onlineChapterInfo.setStatus(resultX.getStatus());
                                            onlineChapterInfo.setExpireTime(resultX.getExpireTime());
                                            ChapterDbHandler
                                                    .getInstance(
                                                            "" + book.getBookNetId()).saveChapterInfo(onlineChapterInfo);
                                            postOpenBook(bookPath, bookName, author, encoding, encryptType,
                                                    bookLocalId);
                                            bookDownloadHandler = null;
                                        } else if (status == 4) {
                                            postOpenBook(bookPath, bookName, author, encoding, encryptType,
                                                    bookLocalId);
                                            bookDownloadHandler = null;
                                        } else if (status == 5) {
                                            OnlineChapterInfo onlineChapterInfo = new OnlineChapterInfo(""
                                                    + book.getBookNetId());
                                            onlineChapterInfo.setStatus(resultX.getStatus());
                                            onlineChapterInfo.setExpireTime(resultX.getExpireTime());
                                            ChapterDbHandler
                                                    .getInstance(
                                                            "" + book.getBookNetId()).saveChapterInfo(onlineChapterInfo);
                                            postOpenBook(bookPath, bookName, author, encoding, encryptType,
                                                    bookLocalId);
                                            bookDownloadHandler = null;
                                        } else if (status == 6) {
                                            List<Integer> downloadChapters = ChapterDbHandler
                                                    .getInstance(
                                                            "" + book.getBookNetId()).queryDownloadedChapterIds(
                                                            "" + book.getBookNetId());
                                            List<Long> ccids = toCcidList(downloadChapters);
                                            ChapterDbHandler
                                                    .getInstance("" + book.getBookNetId()).saveCcidList(
                                                            ("" + book.getBookNetId()),
                                                            ccids);
                                            postOpenBook(bookPath, bookName, author, encoding, encryptType,
                                                    bookLocalId);
                                            bookDownloadHandler = null;
                                        } else {
                                            bookDownloadHandler = null;
                                        }
                                    }

                                    @Override
                                    public void getDownloadUrlFailed(DownloadUrlResult result) {
                                        onIdentifyError(3);
                                        bookDownloadHandler = null;
                                    }

                                    @Override
                                    public void getDownloadUrlNeedBuy(DownloadUrlResult resultY) {
                                        // A need-buy result with status 1 still opens. Any other
                                        // status switches readType to 2 and posts 1246.
                                        if (resultY.getStatus() == 1) {
                                            postOpenBook(bookPath, bookName, author, encoding, encryptType,
                                                    bookLocalId);
                                        } else {
                                            readType = 2;
                                            mHandler.sendMessage(mHandler.obtainMessage(1246));
                                        }
                                        bookDownloadHandler = null;
                                    }
                                };
                            }

                            task.setListener(bookDownloadHandler);
                            task.start();
                            // Binding and footer update are left to postOpenBook, which runs once
                            // the URL callback arrives.
                            return;
                        }
                    }

                }
                mBookpage.getTopPage().bindBook(book, 0, bookType);
                this.updateFooterInfo();
            }

        } catch (FileNotFoundException localIOException) {
            localIOException.printStackTrace();
            areaClickEnabled = false;
            errorCode = 1003;
            getHandler().obtainMessage(1128).sendToTarget();
            localIOException.printStackTrace();
            Logger.e("ReadPageLog",
                    Logger.formatLogMsg("readLoacalBook", "ReadFile failed ERROR_TYPE_ONLINE_ERROR_3",
                            localIOException.toString()));
        } catch (Exception localException) {
            areaClickEnabled = false;
            errorCode = 1004;
            getHandler().obtainMessage(1128).sendToTarget();
            localException.printStackTrace();
            Logger.e("ReadPageLog",
                    Logger.formatLogMsg("readLoacalBook", "ReadFile failed ERROR_TYPE_ONLINE_ERROR_4",
                            localException.toString()));
        }
    }

    /**
     * Both the DRM check and the rebind run on mHandler's thread. The reopen runnable is used only
     * if the check asks for login.
     */
    private void postOpenBook(final String fileName, final String bookName, final String author,
                              final int encodeFormat, final int encryptType, final String bookLocalId) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                openBook(fileName, bookName, author, encodeFormat, encryptType, bookLocalId);
            }
        };
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                checkDrmAndOpen(runnable);
                // The rebind runs right after the check, even while a license request or login is
                // still pending.
                mBookpage.getTopPage().bindBook(book, 0, bookType);
                updateFooterInfo();
            }
        });
    }

    /**
     * Only books with encrypted flag 0 get a license check; any other flag opens directly. Check
     * results 1 and -2 request a license asynchronously, reporting to this activity. -3 posts
     * 1123, and 2 waits for login. Other codes do nothing.
     */
    private void checkDrmAndOpen(final Runnable runnable) {
        if (book.getEncrypted_flag() == 0) {
            DrmManager drmManager = new DrmManager(ReaderPageActivity.this, book.getBookPath());
            int checkDrmCode = drmManager.checkLicense();
            if (checkDrmCode == 0) {
                openBookByReadType();
            } else if ((checkDrmCode == 1) || (checkDrmCode == -2)) {
                drmManager.setListener(ReaderPageActivity.this);
                showLoading();
                String path = book.getBookPath();
                boolean isQRBook = BookFileUtils.isQRBook(path);
                boolean isQRBookPath = BookFileUtils.isQRBookPath(path);
                drmManager.requestLicense("" + book.getBookNetId(), isQRBook, isQRBookPath);
            } else if (checkDrmCode == -3) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1123;
                mHandler.sendMessage(msg);
            } else if (checkDrmCode == 2) {
                waitForLogin(runnable);
            }
        } else {
            openBookByReadType();
        }
    }

    private void showLoading() {
        // The loading message is sent only while the current page is of type 999.
        if (mBookpage.getBookCore().getCurrentPage().getPageType() == 999) {
            getHandler().obtainMessage(1131).sendToTarget();
        }
    }

    private void resetLoadState() {
        if (mBookpage.getBookCore().getCurrentPage().getPageType() != 999) {
            this.updatePayInfo(999, null, "", 0, "", "", PageIndex.current, "", null);
        }
    }

    /**
     * Login result 1 runs the retry, or runs the finish check when there is none. Results 2 and 3
     * run the finish check, and other codes are ignored.
     */
    private void waitForLogin(final Runnable runnable) {
        Message msg = mHandler.obtainMessage();
        msg.what = 1124;
        mHandler.sendMessage(msg);
        mLoginNextTask = new LoginCallback() {
            @Override
            public void onLoginResult(int code) {
                switch (code) {
                    case 2:
                        judgeShouldFinish();
                        break;
                    case 1:
                        if (runnable != null) {
                            runnable.run();
                        } else {
                            judgeShouldFinish();
                        }
                        break;
                    case 3:
                        judgeShouldFinish();
                        break;
                }
            }
        };
    }

    /**
     * This does nothing without a mark. Otherwise it copies the saved paging state onto the book
     * and sets the page command to 100.
     */
    private void applyMarkToBook() {
        if (currentMark != null) {
            book.mTruePageBytes = currentMark.getTurePageBytes();
            book.mCurBufferPageIndex = currentMark.getTurePageCurIndex();
            book.mTruePageFont = currentMark.getTurePageFont();
            book.mTurePageCmd = 100;
        }
    }

    private void loadOnlineBookPage() {
        // 执行线上阅读
        if ((this.onlineReadManager != null) && (onlineReadManager.getOnlineTag() != null)) {
            getHandler().obtainMessage(1131).sendToTarget();
            final OnlineTag tag = onlineReadManager.getOnlineTag();
            ReaderIOTask ioThread = new ReaderIOTask() {
                @Override
                public void run() {
                    super.run();
                    // The load runs on an IO task. 1132 carries the tag on success; 1117 reports
                    // failure, including when bookParser is null.
                    if (mBookpage.getBookCore().loadOnlineBook() && (bookParser != null)) {
                        Message message = Message.obtain();
                        message.what = 1132;
                        message.obj = tag;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = 1117;
                        mHandler.sendMessage(message);
                    }
                }
            };
            ReaderTaskHandler.getInstance().addTask(ioThread);
        }
    }

    private void openBookByReadType() {
        // readType 3 loads online; every other value opens the local core.
        if (readType == 3) {
            loadOnlineBookPage();
        } else {
            prepareBookCore();
        }
    }

    private void prepareBookCore() {
        boolean shouldRead = true;
        // Area clicks are enabled up front, even when the book then waits for a download.
        areaClickEnabled = true;
        if ((currentMark != null) && (currentMark instanceof DownloadMark)) {
            // 如果Mark是downloadmark,则先准备下载
            DownloadBookTask task = null;
            // Without a download manager no task is found, which reports 1117 and skips reading.
            if (downloadManager != null) {
                task = downloadManager.findTask(currentMark.getBookId());
                if (task == null) {
                    task = downloadManager.findHistoryTask(currentMark.getBookId());
                }
            }
            if (task != null) {
                Message message = Message.obtain();
                message.what = 1130;
                message.obj = task;
                getHandler().sendMessage(message);
                switch (task.getState()) {
                    // 下载准备阶段
                    case DeactiveStarted:
                    case DeactivePrepared: {
                        task.setIsOnlyDownLoadIcon(false);
                        downloadManager.startTask(task);
                        shouldRead = false;// 等待下载
                        break;
                    }
                    // 中断、错误
                    case Failed:
                    case Paused: {
                        task.setIsOnlyDownLoadIcon(false);
                        downloadManager.resumeTask(task);
                        shouldRead = false;// 等待下载
                        break;
                    }
                    case InstallCompleted:
                    case Installing: {
                        // An installed task whose file has gone is restarted rather than read.
                        if (!new File(task.getFilePath()).exists()) {
                            task.setIsOnlyDownLoadIcon(false);
                            downloadManager.restartTask(task);
                            shouldRead = false;// 等待下载
                        }
                        break;
                    }
                    // Any other state leaves the download running and skips reading for now.
                    default:
                        shouldRead = false;
                        break;
                }
            } else {
                Message message = Message.obtain();
                message.what = 1117;
                mHandler.sendMessage(message);
                shouldRead = false;
            }
        }
        if (shouldRead) {
            // An input that is already set is kept.
            if (this.mBookpage.getBookCore().getInput() == null) {
                mBookpage.setInput(bookParser);
            }
            if (currentMark == null) {
                // Without a mark, a fresh LocalMark is created so openAtMark always gets one.
                currentMark = new LocalMark(book.getBookName(), book.getBookPath(), book.getLength(), 1, false);
            }
            Message.obtain(getHandler(), 1131).sendToTarget();
            ReaderIOTask ioThread = new ReaderIOTask() {
                @Override
                public void run() {
                    super.run();
                    // openAtMark runs on an IO task and reads currentMark when it runs.
                    mBookpage.getBookCore().openAtMark(currentMark);
                }
            };
            ReaderTaskHandler.getInstance().addTask(ioThread);
        }
        // Chapter buy info is requested even when reading is deferred for a download.
        requestChapterBuyInfo();
    }

}
