package com.qq.reader.activity;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.qq.reader.ad.AdSwitch;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.dialog.ReadPageOpenVipDlgHelper;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.screenadaptation.ScreenAdaptation;
import com.qq.reader.common.theme.night.NightModeState;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.utils.StylePluginUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvLoader;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.BuyManager;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineBook;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.bookshelf.BookShelfHelper;
import com.qq.reader.module.readpage.ReadingTimeTracker;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.WorldNewsHelper;
import com.qq.reader.plugin.PluginHelper;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;
import com.qq.reader.readengine.model.BookFileUtil;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.BubbleView;
import com.qq.reader.view.CommonSettingDialog;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.ReaderMenuView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.SkipAuthorListener;
import com.qq.reader.view.endpage.EndPageDialog;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.readbase.position.ReadPosition;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reading screen. It acts as the callback target for the page switcher, DRM, purchase,
 * download, pay page, end page and web components.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection,
        SensorEventListener, DbCallback, DrmManager.DrmCallback,
        ScreenAdaptation.AdaptationListener,
        ReadPageCallback, BuyManager.BuyListener, BookDownloadListener,
        PayPageController.PayPageListener, ReaderPageSwither.PageSwitchListener,
        WorldNewsHelper.WorldNewsListener, PageListener.Callback,
        EndPageDialog.Listener, WebCallback
{
    private final String pageTag;
    private boolean autoBuyPending;
    private CommonSettingDialog bubbleView;
    public ReaderPageSwither mBookpage;
    private int readType;
    private boolean hasInitialized;
    private QRBook book;
    private PageDialog bottomBar;
    public boolean isJumpOk;
    private AlertDialog alertDialog;
    private BookmarkView bookmarkView;
    Sensor sensor;
    private PageToolbar pageToolbar;
    /**
     * Volatile so changes to the active flag are seen across threads.
     */
    volatile boolean isActive;
    private boolean hasFocusedOnce;
    private PageFixedBottomView fixedBottomView;
    /**
     * Volatile because the parser is read from threads other than the one that sets it.
     */
    private volatile BookParser bookParser;
    private boolean emptyBook;
    private Mark currentMark;
    private ReadingTimeTracker mReadPageHelper;
    private PluginHelper pluginLoader;
    private EndPageDialog endPageDialog;
    private OnlineBookManager onlineChapterManager;

    private OnlineChapterHelper onlineChapterLoader;

    private AdvLoader.AdSlot adLoader;

    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver localReceiver;
    private BroadcastReceiver systemReceiver;

    private String bookShortName;

    private int lastChapterId;

    private int errorCode;

    private int retryCount;

    private Timer adTimer;

    private CloudSyncHelper cloudManager;

    /** 切换书籍的私密阅读状态 */
    private void toggleBookPrivate() {
        Map<String, String> dataMap = new HashMap<>();
        // Private property 1 means the book is private now, so this branch clears it. The stat
        // value records the state before the toggle, so "1" is sent when privacy is being
        // cancelled.
        if (currentMark.getPrivateProperty() == 1) {
            NetTaskListener netListener = new NetTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String responseStr,
                                                    long networkTime) {
                    // The in-memory mark changes first, in the network callback. The database
                    // write runs later as a queued DB task, which is why that task checks
                    // currentMark for null again.
                    currentMark.setPrivateProperty(0);
                    // 记录到本地数据库
                    ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
                        @Override
                        public void run() {
                            super.run();
                            ReaderToast.makeText(ReaderPageActivity.this, R.string
                                    .yi, 0).show();
                            if (currentMark != null) {
                                BookshelfDbHelper.getInstance().updatePrivateProperty(currentMark.getBookId() + "", 0);
                            }
                        }
                    });
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ReaderToast.makeText(getApplicationContext(),R.string.a69,0).show();
                        }
                    });
                }
            };
            BookShelfHelper.cancelPrivate(this, currentMark.getBookId(), netListener, new Runnable() {
                @Override
                public void run() {
                    // Reopening the chapter after login happens only for readType 1. Other read
                    // types just return after login.
                    if (readType == 1)
                        openChapterAfterLogin();
                }
            });
            dataMap.put("readPrivate", "1");
        } else {
            BookShelfHelper.setPrivate(this, currentMark.getBookId(), new NetTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String responseStr,
                                                    long networkTime) {
                    currentMark.setPrivateProperty(1);
                    // 记录到本地数据库
                    ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
                        @Override
                        public void run() {
                            super.run();
                            ReaderToast.makeText(ReaderPageActivity.this, R.string
                                    .yj, 0).show();
                            if (currentMark != null) {
                                BookshelfDbHelper.getInstance().updatePrivateProperty(currentMark.getBookId() + "", 1);
                            }
                        }
                    });
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeText(getApplicationContext(),R.string
                                        .a69,0).show();
                            }
                        });
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (readType == 1)
                        openChapterAfterLogin();
                }
            });
            dataMap.put("readPrivate", "0");
        }
        // The stat is sent as soon as the request starts, whether or not the server call later
        // succeeds.
        RDM.stat("event_B184", dataMap, ReaderPageActivity.this);
    }


    /**
     * Every call resets isJumpOk, whether the bar is built or reused.
     */
    public PageDialog getMenu() {
        isJumpOk = false;
        // Until the book core has loaded, the cached bar is thrown away and rebuilt on every call.
        // A bar built before loading holds only item 4, so this is how the full set of items
        // replaces it once loading ends.
        if (!hasInitialized) {
            bottomBar = null;
        }
        if (bottomBar == null) {
            bottomBar = new PageDialog(this, 3) {

                @Override
                public void collect(DataSet ds) {
                    super.collect(ds);
                    // The key joins the local and net ids with "$", so local id 12 and net id 3456
                    // give "12$3456".
                    ds.put("pdid",book.getBookLocalId()
                            +"$"+book.getBookNetId());
                }
            };
            if (adLoader != null) {
                // The second argument is true when the book has no positive net id.
                bottomBar.setAdSlot(adLoader, !(book.getBookNetId() > 0));
            }
            if (mBookpage.getBookCore().isLoaded()) {
                // hasInitialized becomes true only here, once the core has loaded. Until then each
                // call takes the rebuild path above.
                hasInitialized = true;
                bottomBar.addMenuItem(11, "\u76ee\u5f55", R.drawable.bbm, false);
                bottomBar.addMenuItem(2, "\u8fdb\u5ea6", R.drawable.bbn, false, 0);
                bottomBar.addMenuItem(9, "\u8bbe\u7f6e", R.drawable.bbo, false);
                bottomBar.layoutItems();
            } else {
                hasInitialized = false;
                bottomBar.addMenuItem(4, "\u8fd4\u56de", R.drawable.b2m, false);
                bottomBar.layoutItems();
            }
            bottomBar.setOnMenuItemClickListener(new PageDialog.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int num) {
                    return handleMenuAction(num);
                }
            });
            bottomBar.setSkipAuthorListener(new SkipAuthorListener() {
                @Override
                public boolean needShow() {
                    if (onlineChapterLoader == null) {
                        Logger.e("ReadPageLog", "setSkipAuthorRtBtnListener needShow " +
                                "mOnlineBookOperator is null", true);
                        return false;
                    }
                    OnlineBook onlineBook =
                            onlineChapterLoader.getOnlineBook();
                    if (onlineBook == null) {
                        Logger.e("ReadPageLog", "setSkipAuthorRtBtnListener needShow " +
                                "onlineBook is null", true);
                        return false;
                    }
                    OnlineChapter curChapter = getChapterTag(getOnlineChapterId());
                    if (curChapter == null) {
                        Logger.e("ReadPageLog", "setSkipAuthorRtBtnListener needShow " +
                                "curChapter is null", true);
                        return false;
                    }
                    String curCVid = curChapter.getmBookletId();
                    if (TextUtils.isEmpty(curCVid)) {
                        Logger.e("ReadPageLog", "setSkipAuthorRtBtnListener needShow curCVid is empty",
                                true);
                        return false;
                    }
                    for (OnlineChapter cptr : onlineBook.getBookletList()) {
                        // Only the first booklet whose id matches decides the result. The button
                        // shows only when that booklet has type 0, and any missing operator, book,
                        // chapter or booklet id hides it.
                        if (cptr != null && cptr.getmBookletId().equals(curCVid)) {
                            return cptr.getBookletType() == 0;
                        }
                    }
                    return false;
                }

                @Override
                public void onClick() {
                    if (onlineChapterLoader == null) {
                        Logger.e("ReadPageLog", "setSkipAuthorRtBtnListener onClickListener " +
                                "mOnlineBookOperator is null", true);
                        return;
                    }
                    OnlineBook onlineBook =
                            onlineChapterLoader.getOnlineBook();
                    if (onlineBook == null) {
                        Logger.e("ReadPageLog", "setSkipAuthorRtBtnListener onClickListener " +
                                "onlineBook is null", true);
                        return;
                    }
                    OnlineChapter curBoox = null;
                    // The jump target is the first booklet of type 1. If there is none, the click
                    // is logged and nothing moves.
                    for (OnlineChapter cptr : onlineBook.getBookletList()) {
                        if (cptr != null && cptr.getBookletType() == 1) {
                            curBoox = cptr;
                            break;
                        }
                    }
                    if (curBoox == null) {
                        Logger.e("ReadPageLog", "setSkipAuthorRtBtnListener firstNormalBookLet is null");
                        return;
                    }
                    // 跳到第一个正文分卷的首章
                    for (OnlineChapter cptr : onlineBook.getChapterList()) {
                        if (cptr != null && (cptr.getmBookletId() != null)
                                && cptr.getmBookletId().equals(curBoox.getmBookletId())) {
                            ReadPosition loc = new ReadPosition();
                            // The position is offset 0 of the first chapter listed under that
                            // booklet. If no chapter belongs to it, no jump happens and the panels
                            // stay open.
                            loc.setPosition(cptr.getChapterId(), 0L);
                            jumpToPoint(loc, false, false, false);
                            dismissAllPanels();
                            break;
                        }
                    }
                }
            });
            bottomBar.setMenuViewProvider(new PageDialog.MenuViewProvider() {

                @Override
                public ReaderMenuView getMenuView(int menuId) {
                    // No menu id gets a custom view; null is returned for every id.
                    return null;
                }

            });
            bottomBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (endPageDialog != null && endPageDialog.isShowing()) {
                        endPageDialog.dismiss();
                    }
                    if(getTopbarDialog().isShowing()){
                        getTopbarDialog().cancel();
                    }
                // After the end page and top bar are closed, listeners in this process are told
                // through a local broadcast that the menu was dismissed.
                getWindow().closeAllPanels();
                Intent intent = new Intent();
                intent.setAction("reader_menu_dismiss");
                LocalBroadcastManager.getInstance(ReaderPageActivity.this)
                    .sendBroadcast(intent);


                }
            });
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // A reused bar relabels item 12 to match the current orientation. Width greater than
            // height is taken as landscape.
            if (dm.widthPixels > dm.heightPixels) {
                bottomBar.updateMenuItem(12, "\u7ad6\u5c4f", R.drawable.b76, false);
            } else {
                bottomBar.updateMenuItem(12, "\u6a2a\u5c4f", R.drawable.b76, false);
            }
            // The badge on item 14 shows the online comment count, or 0 when no result is loaded.
            // The item is updated only for online reading (readType 1) or when the mark has a
            // positive book id.
            int onlineBookCacheSize = 0;
            if (readType == 1) {
                if (onlineChapterManager != null && onlineChapterManager.getResult() != null) {
                    onlineBookCacheSize = onlineChapterManager.getResult().getBookInfo().getCommentCount() ;
                }
                bottomBar.updateMenuItem(14, "\u4e66\u53cb\u5708", R.drawable.ai6, false,
                        onlineBookCacheSize);
            } else if (currentMark != null && currentMark.getBookId() > 0){
                if (onlineChapterManager != null && onlineChapterManager.getResult() != null) {
                    onlineBookCacheSize =
                            onlineChapterManager.getResult().getBookInfo().getCommentCount();
                }
                bottomBar.updateMenuItem(14, "\u4e66\u53cb\u5708", R.drawable.ai6, false,
                        onlineBookCacheSize);
            }
            bottomBar.refreshItems();
        }
        return bottomBar;
    }



    private CommonSettingDialog getCommonSettingDialog() {
        // The dialog is built once and reused. The book type is fixed at creation: 3 for special
        // or fixed-layout formats and for paths ending in ".epub" in any case, 0 otherwise,
        // including when there is no book.
        if (bubbleView == null) {
            int bookType = 0;
            if (book != null) {
                String path = book.getBookPath();
                if (BookFileUtil.isSpecialFormat(path) || BookFileUtil.isFixedLayout(path)
                        || path.toLowerCase().endsWith(".epub")) {
                    bookType = 3;
                }
            }
            bubbleView = new CommonSettingDialog(this, bookType);
            bubbleView.setOnActionListener(new CommonSettingDialog.OnActionListener() {
                @Override
                public void onOpenSetting() {
                    BookCoverUtil.open(ReaderPageActivity.this);
                }

                @Override
                public void onNightModeSwitch() {
                    // The night flag is flipped globally and persisted before the theme is
                    // reapplied. The stat reports the new mode: "N" when night mode has just been
                    // turned on, "D" when it has been turned off.
                    NightModeState.enabled = !NightModeState.enabled;
                    NightModeState.save(ReaderPageActivity.this,
                            NightModeState.enabled);
                    applyThemeSwitch();

                    Map<String, String> map = new HashMap<>();
                    map.put("origin", (!NightModeState.enabled) ? "D" : "N");
                    RDM.stat("event_B41", map, ReaderPageActivity.this);
                }
            });
            bubbleView.setOnZoomListener(new CommonSettingDialog.OnZoomListener() {
                @Override
                public void onZoom(float size) {
                    Logger.i("ReadPageLog", Logger.formatLogMsg("getCommonSettingDialog",
                        "zoom", "size == " + size));
                    if(book != null){
                        book.mTurePageCmd = 102;
                    }
                    mBookpage.setTextZoom(size);
                    RDM.stat("event_B33", null, ReaderPageActivity.this);
                    refreshPageIfNeeded();
                }
            });
            bubbleView.setOnStyleSelectListener(new CommonSettingDialog.OnStyleSelectListener() {
                @Override
                public void onStyleSelect(int id) {
                    if (StylePluginUtil.isEnabled()) {
                        // With the style plugin enabled, the plugin is restored first. Style 7
                        // then only saves the background style and returns, leaving night mode and
                        // the current style untouched.
                        pluginLoader.restore(ReaderPageActivity.this);
                        if (id == 7) {
                            AppConfigTimestamp.ReadSetting.setBackgroundStyle(
                                    getContext().getApplicationContext(), id);
                            return;
                        }
                    }
                    // Picking a style turns night mode off in memory only; nothing is saved here.
                    NightModeState.enabled = false;
                    // Id 10 applies style 9, opens the settings panel and closes this dialog.
                    if (id == 10) {
                        onStyleChange(9);
                        getSettingsPanel().show();
                        bubbleView.dismiss();
                        RDM.stat("event_B13", null, getContext());
                    } else {
                        onStyleChange(id);
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("background_color", "" + id);
                        RDM.stat("event_N16", dataMap, ReaderPageActivity.this);
                    }
                }
            });
            bubbleView.setOnItemClickListener(new CommonSettingDialog.OnItemClickListener() {

                @Override
                public boolean onItemClick(int itemId) {
                    switch (itemId) {
                        case 1:
                            switchScreenOrientation();
                            return true;
                        case 3:
                            toAutoMode();
                            RDM.stat("event_B16", null, ReaderPageActivity.this);
                            return true;
                        case 4:
                            boolean isEpub = bookParser instanceof EpubBookParser;
                            boolean adEnabled = AdSwitch.getInstance().isEnabled();
                            // The setting dialog gets false when the parser is EPUB, ads are
                            // enabled or TTS is playing, and true otherwise.
                            getSettingDialog(!(isEpub || adEnabled || isTtsPlaying()))
                                    .show(getSupportFragmentManager(), null);
                            RDM.stat("event_B15", null, ReaderPageActivity.this);
                            // Item 4 is the only one that returns false. Every other id, including
                            // unknown ones, returns true.
                            return false;
                        default:
                    }
                    return true;
                }

            });
            bubbleView.setOnBubbleClickListener(new BubbleView.OnButtonClickListener() {
                @Override
                public void onButtonClick(int btnId) {
                    // Bubble button clicks are not handled here. Each click is posted to the
                    // handler as message 1216, with the button id in arg1.
                    Message msg = new Message();
                    msg.what = 1216;
                    msg.arg1 = btnId;
                    mHandler.sendMessage(msg);
                }
            });
        }
        // State is refreshed on every call, except for special read engines.
        if (!isSpecialReadEngine())
            bubbleView.updateState();
        return bubbleView;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The options menu is suppressed until the window has gained focus once.
        if (hasFocusedOnce == false)
            return false;
        // Visibility 0 is View.VISIBLE. A shown bookmark is hidden and the page redrawn before the
        // menu opens.
        if (bookmarkView != null && bookmarkView.getVisibility() == 0) {
            bookmarkView.hideBookmark();
            mBookpage.invalidate();
        }
        if (mBookpage != null) {
            // Any text selection on the top page is cancelled and its menu hidden, so it does not
            // stay over the reading menu.
            mBookpage.getTopPage().getSelectController().cancelSelect();


            mBookpage.getTopPage().getSelectController().hideMenu();
        }

        if (AppConstants.DELAY_SHOW_MENU) {
            // With DELAY_SHOW_MENU set, the menu opens 200 ms later through message 1215;
            // otherwise it opens right away.
            mHandler.sendEmptyMessageDelayed(1215, 200);
        } else {
            showMenu();
        }
        RDM.stat("event_B1", null, this);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // System menu items go through the same handler as the bottom bar, keyed by item id.
        return handleMenuAction(item.getItemId());
    }

    private boolean isVipResult(ReadOnline.ReadOnlineResult result) {
        // A result counts as VIP only when its type is 2.
        return result.getResultType() == 2;
    }

    private void showVipDialog() {
        final int zoom = mBookpage.getBookCore().getReadConfig().getZoom();
        // Zoom values above 1000 are scaled down by 100, so 1250 gives 12.5f. Any value of 1000 or
        // less passes 0 to the dialog.
        final float toZoom = zoom > 1000 ? (zoom / 100.f) : 0;
        final ReadPageOpenVipDlgHelper vipDialogHelper = new
                ReadPageOpenVipDlgHelper(this, String.valueOf(book.getBookNetId()));
        vipDialogHelper.setCallbackHandler(mHandler);
        vipDialogHelper.loadVipInfo(new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String responseStr,
                                                long networkTime) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // A missing code reads as -1. The dialog needs code 0 and a "vip" object, and
                    // it is shown only when vipDesc is non-empty; actDesc may be empty.
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        JSONObject dataObj = jsonObject.optJSONObject("vip");
                        if (dataObj == null) {
                            return;
                        }
                        final String vipDesc = dataObj.optString("vipDesc");
                        final String actDesc = dataObj.optString("actDesc");
                        if (!TextUtils.isEmpty(vipDesc)) {
                            // The network callback is not on the UI thread, so the dialog is
                            // updated and shown through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vipDialogHelper.updateDialogContent
                                            (vipDesc,
                                            actDesc,
                                            toZoom);
                                    vipDialogHelper.showDialog();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                if (exception != null)
                    exception.printStackTrace();
            }
        });
    }

    private class StateFlags {
        boolean loaded;
        boolean visible;
    }

    private class AdPollTask extends TimerTask {

        @Override
        public void run() {
            // This runs on a Timer thread, so UI work is handed to mHandler. Only the first ad of
            // slot "100101" is used, and a null first item stops the run.
            List<AdvItem> ads = AdvManager.getInstance(getApplicationContext()).
                    getAdvList("100101");
            if (ads != null && ads.size() > 0) {
                AdvItem ad = ads.get(0);
                if (ad == null) {
                    return;
                }
                // Status 0 is stored before the show message 1208 is sent with the ad as its
                // payload.
                ad.setStatus(0);
                AdvManager.getInstance(getApplicationContext()).update(ad);
                Message msg2 = mHandler.obtainMessage();
                msg2.obj = ad;
                msg2.what = 1208;
                mHandler.sendMessage(msg2);
                // 15 秒后发送隐藏消息
                adTimer2.schedule(new AdHideTask(), 15000L);
            }
        }
    }

    /**
     * Runs on the timer thread and only posts message 1209. Hiding happens in the handler.
     */
    private class AdHideTask extends TimerTask {

        @Override
        public void run() {
            Message msg2 = mHandler.obtainMessage();
            msg2.what = 1209;
            mHandler.sendMessage(msg2);
        }
    }

}
