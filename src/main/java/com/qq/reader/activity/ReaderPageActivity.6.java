package com.qq.reader.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.DbHandler;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.screenadaptation.ScreenAdapter;
import com.qq.reader.common.stat.commstat.ReadStatHelper;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.FileUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.BuyHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.bookchapter.online.OnlineChapterList;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.message.ReadPageMessage;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.PageView;
import com.qq.reader.view.callback.ViewCallbackHost;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.readbase.model.ReadPosition;

import java.io.File;
import java.util.List;
import java.util.TimerTask;

/**
 * Reading screen. initData uses the launching intent to open a shared local file, an online book
 * or a local book from the extras. It records the result in openSource (2, 1 or 0),
 * areaClickEnabled and errorCode.
 */
public class ReaderPageActivity extends ReaderBaseActivity
        implements ServiceConnection, SensorEventListener, DbCallback, DrmManager.DrmCallback, ScreenAdapter.AdaptationListener, ReadPageCallback,
        BuyHelper.BuyListener, BookDownloadListener, PayPageController.PayListener, ReaderPageSwither.SwitchListener, WorldNewsManager.WorldNewsListener, PageView.PageChangeListener, ViewCallbackHost.ViewCallback, WebCallback
{

    /**
     * Values stored in errorCode: 9 when the intent has no extras, 8 when no usable OnlineTag is
     * found, 2 when building the online book throws, and 1 when no book file is returned.
     */
    protected static final int ERROR_TYPE_ONLINE_ERROR_1 = 1001;
    protected static final int ERROR_TYPE_ONLINE_ERROR_2 = 1002;
    protected static final int ERROR_TYPE_ONLINE_ERROR_8 = 1008;
    protected static final int ERROR_TYPE_ONLINE_ERROR_9 = 1009;


    /**
     * Scheduled by AdPollTask 15 s after an ad is shown. It only sends message 1209 to mHandler.
     */
    private class AdHideTask extends TimerTask
    {

        @Override
        public void run()
        {
            Message m = mHandler.obtainMessage();
            m.what = 1209;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Runs on the Timer's thread and uses only the first item of the "100101" list. Display work
     * is handed to mHandler as messages.
     */
    private class AdPollTask extends TimerTask
    {

        @Override
        public void run()
        {
            List<AdvItem> list = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
            if (null != list && list.size() > 0)
            {
                AdvItem item = list.get(0);
                if (null != item)
                {
                    item.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(item);
                    Message m = mHandler.obtainMessage();
                    m.obj = item;
                    m.what = 1208;
                    mHandler.sendMessage(m);
                    // The hide task runs 15 * 1000 = 15000 ms after the show message. The item is
                    // set to status 0 and saved before that message is sent.
                    adTimer2.schedule(new AdHideTask(), 15 * 1000);
                }
            }
        }

    }

    private class StateFlags
    {
        boolean loaded;
        boolean visible;
    }

    private final String pageTag;

    /**
     * 在线数据处理
     */
    private OnlineReadTask onlineReadManager;
    /**
     * 电子书解析器
     */
    private volatile BookParser bookParser;

    private int readType; // 阅读类型
    private int bookType; // 书籍类型

    /**
     * 电子书
     */
    private QRBook book;
    private String bookShortName;
    /**
     * 是否成功读取改书
     */
    private boolean areaClickEnabled;

    public PageFooter mPageFooter;
    public ReaderPageSwither mBookpage;
    private OnlineChapterHelper onlineChapterLoader;
    private ProgressDialog progressDialog;
    private PageToolbar pageToolbar;
    private int openSource;
    private Mark currentMark;
    private boolean isChapterSwitching = false;
    private BroadcastReceiver chapterUpdateReceiver;
    private BroadcastReceiver networkReceiver;
    Sensor sensor;
    private int errorCode;

    volatile boolean isActive;

    /**
     * Runs the setup only when no chapter switch is in progress or isRetry is true. initOnlineBook
     * sets isChapterSwitching when it starts a switch, so later calls without isRetry only record
     * the timing split and the end log.
     */
    public void initData(boolean isRetry) {
        Logger.i("ReadPageLog", Logger.formatLogMsg("initData", "start", "retry is " + isRetry), true);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initData start");
        if (!isChapterSwitching || isRetry) {
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri uri = null;
            Bundle bundle = null;
            RDM.stat("event_readbook", null, getApplicationContext());
            StatisticsManager.getInstance().onEvent("event_readbook", null);
            try {
                bundle = intent.getExtras();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("ReadPageLog", Logger.formatLogMsg("initData", "get bundle error", "Exception is " + e.getMessage()));
            }
            // Throwable is caught because the stream extra may not be a Uri (ClassCastException)
            // or may fail to unparcel. In either case uri stays null and the action checks below
            // still apply.
            try {
                if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
                    uri = (Uri) bundle.get(Intent.EXTRA_STREAM);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.e("ReadPageLog", Logger.formatLogMsg("initData", "get key STREAM", "Exception is " + e.getMessage()));
            }
            // The uri is taken from the first source that has one: the bundle's EXTRA_STREAM, then
            // the intent data, then getParcelableExtra(EXTRA_STREAM).
            if (Intent.ACTION_VIEW.equals(action) || uri != null || Intent.ACTION_SEND.equals(action)) {
                if (uri == null) {
                    uri = intent.getData();
                    if (uri == null) {
                        uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    }
                }
                String filePath = FileUtil.getPathFromUri(getApplicationContext(), uri);
                // "/root" is 5 characters, so substring(5) keeps the slash that follows:
                // "/root/sdcard/a.txt" becomes "/sdcard/a.txt".
                if (filePath != null && filePath.startsWith("/root")) {
                    // 去掉路径前多出的 /root
                    filePath = filePath.substring(5, filePath.length());
                }
                int statu = intent.getIntExtra("fileencrypt", 2);
                String fileID = intent.getStringExtra("fileid");
                // A null or empty path opens nothing, yet openSource is still set to 2.
                if (filePath != null && !filePath.equals("")) {
                    // Keeps the text after the last "/", so "/sdcard/a.txt" gives "a.txt". With no
                    // slash, lastIndexOf returns -1 and the whole path is kept.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    this.openBook(filePath, fileName, "", -1, statu, fileID);
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initData", "read Local Book", "filePath is " + filePath + ",fileName is " + fileName), true);
                }
                openSource = 2;
            } else if (bundle == null) {
                errorCode = ERROR_TYPE_ONLINE_ERROR_9;
                areaClickEnabled = false;
                Logger.e("ReadPageLog", Logger.formatLogMsg("initData", "ERROR_TYPE_ONLINE_ERROR_9", "bundle is null"));
                return;
            } else {

                boolean isOnline = bundle.getBoolean("com.xx.reader.fromonline");

                Logger.i("ReadPageLog", Logger.formatLogMsg("initData", "check ONLINETAG_FLAG", "fromOnline is " + isOnline), true);

                if (isOnline) {
                    openSource = 1;
                    bookShortName = bundle.getString("com.xx.reader.fromonline_addfrom");
                    String bid = bundle.getString("filepath");
                    Parcelable onlineTag = bundle.getParcelable("com.xx.reader.OnlineTag");
                    boolean isFromWebChapter = bundle.getBoolean("com.xx.reader.OnlineTag.web.chapter");

                    // Tag precedence: an existing onlineReadManager's tag replaces the one from
                    // the extras. The database is searched only when neither exists, using the
                    // "filepath" extra as the book id.
                    if (null != onlineReadManager) {
                        onlineTag = onlineReadManager.getOnlineTag();
                    }

                    if (null == onlineTag) {
                        onlineTag = OnlineTagDbHelper.getInstance().getOnlineTag(bid);
                    }

                    if (null != onlineTag && onlineTag instanceof OnlineTag) {
                        OnlineTag tag = (OnlineTag) onlineTag;
                        ReaderApplication.timeLog.addSplit("ReaderPageActivity initOnlineBook start");

                        initOnlineBook(tag, isFromWebChapter);
                        ReaderApplication.timeLog.addSplit("ReaderPageActivity initOnlineBook end");

                        // initOnlineBook sets areaClickEnabled. A treasure is opened only for a
                        // positive id and a current chapter above 0.
                        if (areaClickEnabled) {
                            mBookpage.getTopPage().setBookInfo(book, readType, bookType);
                            int tid = bundle.getInt("key_treasure_id", -1);
                            if (tid > 0 && tag.getCurChapter() > 0) {
                                this.openTreasure(tag.getCurChapter(), tid);
                            }
                            Logger.i("ReadPageLog", Logger.formatLogMsg("initData", "after initOnlineBook", "initOnlineBook success,mIsSuccessReaded is " + areaClickEnabled + ",tid is " + tid), true);
                        } else if (errorCode == ERROR_TYPE_ONLINE_ERROR_8) {
                            Logger.e("ReadPageLog", Logger.formatLogMsg("initData", "ERROR_TYPE_ONLINE_ERROR_8", "initOnlineBook fail,mIsSuccessReaded is " + areaClickEnabled));
                        }
                    } else {

                        errorCode = ERROR_TYPE_ONLINE_ERROR_8;
                        areaClickEnabled = false;
                        Logger.e("ReadPageLog", Logger.formatLogMsg("initData", "ERROR_TYPE_ONLINE_ERROR_8", "onlinetag is null or onlinetag type error"));
                    }
                    // Sent on both success and failure, so the handler for 1128 can receive null
                    // or a Parcelable that is not an OnlineTag.
                    final Message msg = Message.obtain(getHandler(), 1128, onlineTag);
                    msg.sendToTarget();

                } else {
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity initLoacalBook start");
                    openBookFromBundle(bundle);
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity initLoacalBook end");

                    openSource = 0;
                }
            }
        }
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initData end");
        Logger.i("ReadPageLog", Logger.formatLogMsg("initData", "end", ""), true);
    }

    /**
     * Returns false only in two cases: buildOnlineBook throws while book is still null, or
     * fetchOnlineChapter has been started for a missing or empty book file. Every other path
     * returns true, so callers must read areaClickEnabled and errorCode for the outcome.
     */
    protected boolean initOnlineBook(final OnlineTag tag, final boolean isFromWebChapter) {
        OnlineTag onlinetag = OnlineTagDbHelper.getInstance().getOnlineTag(tag.getBookId());
        // The incoming tag has type 4 and the stored tag for the same book has another type. The
        // stored row is then deleted, given type 4 and saved again, so the database matches the
        // incoming type.
        if (null != onlinetag && tag.getType() == 4 && onlinetag.getType() != tag.getType()) {
            OnlineTagDbHelper.getInstance().deleteOnlineTag(onlinetag);
            onlinetag.setType(4);

            OnlineTagDbHelper.getInstance().saveOnlineTag(onlinetag);
        }
        if (isFromWebChapter) {
            if (null != onlinetag) {
                tag.setBaseUrl(onlinetag.getBaseUrl());
            }

        } else if (null != tag) {
            tag.getType();
            if (tag.getType() == 4) {
                tag.getType();
            }
        }

        // Chapter 0 means no chapter has been chosen yet, so reading starts at chapter 1.
        if (tag.getCurChapter() == 0) {
            tag.setCurChapter(1);
            tag.setCurChapterName(onlineChapterLoader.getChapterName(1));
        }
        int count = tag.getChapterList().size();
        if (count <= 0) {
            if (onlineChapterLoader != null) {
                OnlineChapterList list = onlineChapterLoader.getOnlineChapterList();
                if (null != list) {
                    tag.setChapterList(list.getChapters());
                }
            }
        }

        // Type 4 becomes readType 3 (online epub, see below) with bookType 2. Every other type
        // uses 1 and 1.
        if (tag.getType() == 4) {
            readType = 3;
            bookType = 2;
        } else {
            readType = 1;
            bookType = 1;
        }
        Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "book info", "bid is " + tag.getBookId() + ",type is " + tag.getType() + ",chapter is " + tag.getCurChapter()), true);

        if (readType == 3) {
            //epub 在线
            if (!loadEpubWithCallback(tag.getBookId(), tag.getFilePath(), true)) {
                Logger.w("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "epub prepareMetaContent false", "file path" + tag.getFilePath()));
                return true;
            }
        }

        reportReadBookOnline(tag.getBookId());
        currentMark = BookshelfDbHelper.getInstance().getMark(tag.getBookId(), true, false);
        // If buildOnlineBook throws after book was assigned, errorCode is
        // ERROR_TYPE_ONLINE_ERROR_2 and areaClickEnabled is false, but the method carries on with
        // that book. Only a null book ends it here.
        try {
            buildOnlineBook(tag);
            if (book != null)
                DbHandler.getInstance().addRecord(0, "" + book.getBookNetId(), book.getBookName());
        } catch (Exception e1) {
            errorCode = ERROR_TYPE_ONLINE_ERROR_2;
            areaClickEnabled = false;
            Logger.e("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "ERROR_TYPE_ONLINE_ERROR_2", "buildOnlineBook error,book is " + (book == null ? "null" : book.getBookNetId()) + "exp is" + e1.getMessage()));
            e1.printStackTrace();
            if (null == book) {
                return false;
            }
        }

        ReadStatHelper.reportReadProgress(tag.getBookId(), tag.getCurChapter());


        // DRM-checked books return here with areaClickEnabled set to true, before the book-file
        // checks below run. The Runnable repeats checkDrmAndOpen once and gives that repeat no
        // follow-up.
        if (readType == 3 && null != book) {
            checkDrmAndOpen(new Runnable() {
                @Override
                public void run() {
                    checkDrmAndOpen(null);
                }
            });
            areaClickEnabled = true;
            Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "epub after DRMIdentify", ""), true);
            return true;
        }
        File file = onlineReadManager.getBookFile(-12);
        if (file == null) {
            errorCode = ERROR_TYPE_ONLINE_ERROR_1;
            areaClickEnabled = false;
            Logger.e("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "ERROR_TYPE_ONLINE_ERROR_1", "book is null"));
        } else if (!file.exists() || file.length() <= 0) {
            // Only login results 1, 2 and 3 are handled. Result 1 reopens this tag, 2 and 3 both
            // go to judgeShouldFinish, and any other value does nothing.
            if (isFromWebChapter) {
                mLoginNextTask = new LoginCallback() {
                    @Override
                    public void onLoginResult(int result) {
                        if (result == 1) {
                            openOnlineBook(tag);
                        } else if (result == 2) {
                            judgeShouldFinish();
                        } else if (result == 3) {
                            judgeShouldFinish();
                        }
                    }
                };
                Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "isFromWebChapter", "current chapter" + tag.getCurChapter()), true);
            }
            // 要取的章节超出已解析的章节数时，直接发消息跳转目标章节，否则先拉取章节
            if (book != null && bookParser != null && tag.getFetchChapterId() > ((BookFileParser) bookParser).getChapterCount() && tag.getFetchMode() == 1) {
                Logger.w("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "post initRest", "fetch id is " + tag.getFetchChapterId() + "count is " + ((BookFileParser) bookParser).getChapterCount()));
                ReadPosition position = new ReadPosition();
                position.setPosition(tag.getFetchChapterId(), 0L);
                ReadPageMessage data = new ReadPageMessage();
                data.pageIndex = PageIndex.current;
                data.position = position;
                Message m2 = Message.obtain();
                m2.what = 1129;
                m2.obj = data;
                m2.arg1 = 1004;
                getHandler().sendMessage(m2);
                requestBookRefresh(false, true);
                isChapterSwitching = true;
                Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "send MESSAGE_OPEN_ONLINE_TXT_LOADING", "current index is " + PageIndex.current), true);
            } else {
                // A mark with getSynBook() == 1 turns off the tag's refresh before the chapter is
                // fetched.
                if (null != currentMark) {
                    if (currentMark.getSynBook() == 1) {
                        tag.setNeedRefresh(false);
                    }
                }
                Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "fetchOnlineChapter", "current index is " + PageIndex.current), true);
                fetchOnlineChapter(tag, PageIndex.current);
                return false;
            }
        } else if (tag.getType() == 1) {
            // The assignment stores inputOnlineBook's result in areaClickEnabled, and the footer
            // and chapter list are filled only when it succeeds. Other types with an existing file
            // leave areaClickEnabled unchanged.
            if ((areaClickEnabled = inputOnlineBook(tag))) {
                mPageFooter.setmFootInfo(getChapterName(tag.getCurChapter()));
                initChapterList((Object) onlineReadManager.getOnlineTag());
            }
        }

        return true;
    }

}
