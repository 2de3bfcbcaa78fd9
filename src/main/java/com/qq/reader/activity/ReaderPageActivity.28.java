package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import com.qq.reader.common.charge.voucher.model.UserBalance;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.LoginResponseHandler;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.readertask.protocol.RentBookTask;
import com.qq.reader.common.readertask.protocol.VoteTypeQueryTask;
import com.qq.reader.common.screenadaptation.adapter.ScreenAdaptationListener;
import com.qq.reader.common.setting.theme.ReaderTheme;
import com.qq.reader.common.utils.ActivityUtils;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.task.BookBuyListener;
import com.qq.reader.cservice.buy.task.BookBuyTask;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.cservice.onlineread.helper.OnlineReadHelper;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.readpage.business.endpage.ui.controller.EndPageController;
import com.qq.reader.module.readpage.business.endpage.ui.data.EndPageData;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.model.RookieItem;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.listener.WorldNewsListener;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.DialogManager;
import com.qq.reader.view.menu.ReaderMenu;
import com.qq.reader.view.web.WebCallback;
import com.qq.reader.view.web.WebView;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;
import com.ixlefen.readbase.model.ReadPosition;
import com.ixlefen.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network and timer callbacks in this class pass their results to mHandler, either as coded
 * messages or as posted Runnables.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
        DbCallback, DrmManager.DrmCallback, ScreenAdaptationListener, ReadPageCallback,
        BookBuyListener, BookDownloadListener, PayPageController.PayListener,
        ReaderPageSwither.PageSwitchListener, WorldNewsListener,
        PageListener.Callback, ReaderMenu.MenuListener, WebCallback {
    private BroadcastReceiver receiver;
    private AlertDialog alertDialog;
    private ImageView coverImage;
    private WebView mRookieView;
    private OnlineBookManager onlineChapterManager;
    private FlipContainerLayout flipContainer;
    private WorldNewsListener mWorldNewsListener;
    private long recordTime;
    private EndPageController endPageController;
    private EndPageData endPageData;
    private OnlineReadHelper onlineReadHelper;
    public QRBook.VoteInfo mBookVoteInfo;
    private OnlineReadTask onlineReadManager;
    private PageDialog pageDialog;
    private PageFixedBottomView fixedBottomView;
    private volatile BookParser bookParser;
    private QRBook book;
    public ReaderPageSwither mBookpage;
    private Mark currentMark;
    volatile boolean popMenuFlag;
    public boolean addOnlineHistoryToShelf;
    Sensor sensor;
    private int readType;
    private final UserBalance voucherManager;
    private boolean addHistoryPending;
    private Mark[] chapterMarks;
    private int chargeAmount;

    public void getUserBalanceForRent(final AlertDialog dialog) {
        ReaderTaskHandler.getInstance().addTask(new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
            @Override
            public void onSuccess(UserBalance b) {
                // The balance is updated before the message is sent, so the handler sees the new
                // value. The dialog travels with the message. On failure nothing happens, and the
                // dialog is left as it was.
                voucherManager.update(b);
                Message message = mHandler.obtainMessage(8000012);
                message.obj = dialog;
                mHandler.sendMessage(message);

            }

            @Override
            public void onFailure() {

            }
        }, String.valueOf(book.getBookNetId()), 0));
    }

    public void getUserBalanceAfterChargeSuccess() {
        ReaderTaskHandler.getInstance().addTask(new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
            @Override
            public void onSuccess(UserBalance b) {
                // The balance is updated before message 400008 is sent.
                voucherManager.update(b);

                Message message = Message.obtain();
                message.what = 400008;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure() {

            }
        }, String.valueOf(book.getBookNetId()), 0));
    }

    public void goBuy() {
        int balance = getBalance();
        // Buying needs a positive balance. When chargeAmount is set, the balance must cover it:
        // balance 50 with chargeAmount 80 returns without buying. A chargeAmount of 0 skips the
        // second check.
        if (balance <= 0) {
            return;
        } else if (chargeAmount > 0 && balance < chargeAmount) {
            return;
        }

        String bookId = null;
        int buyType = 1;

        // The book id and buy type come from the online task when there is one. Otherwise the id
        // comes from the current mark and the buy type stays 1.
        OnlineReadTask task = onlineReadManager;
        if (task != null) {
            OnlineTag tag = task.getOnlineTag();
            bookId = tag.getBookId();
            buyType = tag.getBuyType();
        } else {
            if (currentMark != null)
                bookId = String.valueOf(currentMark.getBookId());
        }

        // With no book id, no purchase starts, no stat is sent and no dialog is shown.
        if (!TextUtils.isEmpty(bookId)) {
            BookBuyTask nqtask = new BookBuyTask(
                    getApplicationContext(), bookId);
            nqtask.setBuyType(buyType);
            nqtask.setListener(this);
            nqtask.start();

            Map<String, String> map = new HashMap<String, String>();
            map.put("bid", bookId);
            map.put("word", "0");
            RDM.stat("event_P137", map, ReaderApplication.getApplicationImp());

            showBuyingDialog();
        }
    }

    public void goBuyForOnePrice(int payState, int orderWay) {
        int balance = getBalance();
        if (balance <= 0) {
            return;
        } else if (chargeAmount > 0 && balance < chargeAmount) {
            return;
        }

        String bookId = null;
        int buyType = 1;
        OnlineReadTask task = onlineReadManager;
        if (task != null) {
            OnlineTag tag = task.getOnlineTag();
            bookId = tag.getBookId();
            buyType = tag.getBuyType();
        } else {
            if (currentMark != null) {
                bookId = String.valueOf(currentMark.getBookId());
            }
        }

        if (!TextUtils.isEmpty(bookId)) {
            BookBuyTask nqtask = new BookBuyTask(
                    getApplicationContext(), bookId);
            // Pay mode is set only for these two state combinations; any other state leaves the
            // task's own default.
            if (payState == 10019) {
                nqtask.setPayMode(0);
            } else if(payState == 10037 && orderWay == 6){
                nqtask.setPayMode(1);
            }
            nqtask.setBuyType(buyType);
            nqtask.setListener(this);
            nqtask.start();

            Map<String, String> map = new HashMap<String, String>();
            map.put("bid", bookId);
            map.put("word", "0");
            RDM.stat("event_P137", map, ReaderApplication.getApplicationImp());

            showBuyingDialog();
        }
    }

    private void rentBook() {
        NetTaskListener listener = new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask paramReaderProtocolTask, String data, long param) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    Logger.i(
                            "ReadPageLog",
                            Logger.formatLogMsg(
                                    "startRentBook",
                                    "RentBookTask.onConnectionRecieveData",
                                    data));

                    // A response without "code" defaults to 0 and is treated as a successful
                    // rental.
                    int code = dataJson.optInt("code", 0);
                    final String msg = dataJson.optString("msg", "");
                    if (0 == code) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeText(ReaderPageActivity.this, "租书成功", 0).show();
                                // The shelf flag is set before the stats report and the history
                                // save that follow it.
                                addOnlineHistoryToShelf = true;
                                reportOnlineTagStats();
                                saveReadingHistory();
                            }
                        });

                        // Reloads the current page 150 ms later, passing its page info and arg1
                        // 101.
                        Message message = Message.obtain();
                        message.what = 1212;
                        message.obj = mBookpage.getBookCore().getCurrentPage().getPageInfo();
                        message.arg1 = 101;
                        mHandler.sendMessageDelayed(message, 150);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeText(ReaderPageActivity.this, msg, 0).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged. The user gets no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask paramReaderProtocolTask, Exception ex) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderPageActivity.this, "网络链接失败！", 0).show();
                    }
                });
            }
        };
        ReaderTaskHandler.getInstance().addTask(new RentBookTask(listener, book.getBookNetId()));
    }

    private void loadVoteInfo() {
        mBookVoteInfo = book.getBookVoteInfo();
        // A placeholder with all three positions enabled is stored before the query. Later calls
        // return at once instead of querying again. The placeholder stays if the request fails,
        // returns a code other than 0 or 8000, or lacks "results" or "TMR".
        if (mBookVoteInfo == null) {
            book.setBookVoteInfo(true, true, true);
        } else {
            return;
        }
        mBookVoteInfo = book.getBookVoteInfo();
        VoteTypeQueryTask voteTypeQueryTask = new VoteTypeQueryTask(book.getBookNetId(), new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask paramReaderProtocolTask, String results, long l) {
                Logger.i("ReadPageLog", Logger.formatLogMsg("setIfBookCanVote", "VoteTypeQueryTask.onConnectionRecieveData", results));
                try {
                    JSONObject resultJson = new JSONObject(results);
                    LoginResponseHandler.handle(resultJson);
                    int code = resultJson.optInt("code");
                    if (0 == code) {
                        JSONObject subject = resultJson.getJSONObject("results");
                        JSONObject tmrJson = subject.getJSONObject("TMR");
                        // A flag missing from "TMR" counts as disabled.
                        boolean ifFirstPosEnable = tmrJson.optBoolean("first", false);
                        boolean ifSecondPosEnable = tmrJson.optBoolean("second", false);
                        boolean ifThirdPosEnable = tmrJson.optBoolean("third", false);
                        book.setBookVoteInfo(ifFirstPosEnable, ifSecondPosEnable, ifThirdPosEnable);
                        mBookVoteInfo = book.getBookVoteInfo();
                    } else if (8000 == code) {
                        // Code 8000 disables all three positions.
                        book.setBookVoteInfo(false, false, false);
                        mBookVoteInfo = book.getBookVoteInfo();
                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask paramReaderProtocolTask, Exception ex) {
            }
        });
        ReaderTaskHandler.getInstance().addTask(voteTypeQueryTask);
    }

    @Override
    public void excuteOnSwitchAccount(Context context) {
        super.excuteOnSwitchAccount(context);
        // After an account switch, the chapter is downloaded again only when the current page has
        // type 1005.
        if (mBookpage.getBookCore().getCurrentPage().getPageType() == 1005) {
            downloadChapter();
        }
    }

    /***
     * 自动阅读时的继续提示弹窗
     */
    private AlertDialog getAutoReadContinueDialog() {
        // The dialog is built once and reused on every later call.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setIcon(com.xx.reader.R.drawable.am)
                    .setTitle(com.xx.reader.R.string.k4)
                    .setMessage(com.xx.reader.R.string.k3)
                    .setPositiveButton(com.xx.reader.R.string.k1,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (!isFinishing() && !alertDialog.isShowing())
                                        alertDialog.dismiss();

                                    // Stopping ends auto reading. Cancelling the dialog does the
                                    // same below, but records no click statistic.
                                    mBookpage.setAutoReadStop(true);
                                    mBookpage.stopAutoRead();
                                    mBookpage.resume();
                                    EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                                }
                            })
                    .setNegativeButton(com.xx.reader.R.string.k2,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    int which) {
                                    if (!isFinishing() && !alertDialog.isShowing())
                                        alertDialog.dismiss();

                                    mBookpage.resume();
                                    // Choosing to continue removes any pending prompt before
                                    // scheduling one more. This keeps exactly one prompt queued,
                                    // due 30 × 60 × 1000 = 1,800,000 ms (30 minutes) later.
                                    mHandler.removeMessages(1244);
                                    mHandler.sendEmptyMessageDelayed(1244,
                                            30 * 60 * 1000);
                                    Logger.e(
                                            "ReadPageLog",
                                            Logger.formatLogMsg(
                                                    "getAutoReadContinueDialog",
                                                    "NegativeButton click",
                                                    "send msg MESSAGE_READER_PAGE_SHOW_AUTO_READ_CONTINUE_DIALOG"));

                                    EventTrackAgent.trackDialogButtonClick(dialog, which);
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (!isFinishing() && !alertDialog.isShowing())
                                alertDialog.dismiss();

                            mBookpage.setAutoReadStop(true);
                            mBookpage.stopAutoRead();
                            mBookpage.resume();
                        }
                    }).create();

        }
        return alertDialog;

    }

    /**
     * 显示红包
     *
     * @param display true为显示 false为不显示
     */
    private void displayRedPacket(boolean display) {
        // The view is looked up only once. It is the inflated stub if present, otherwise the
        // red_package view. The click listener is attached only at that point, so later calls only
        // change visibility.
        if (null == coverImage) {
        	View view = findViewById(com.xx.reader.R.id.red_package_stub_view);
        	if (null != view && view instanceof ViewStub) {
        		view = ((ViewStub) findViewById(com.xx.reader.R.id.red_package_stub_view)).inflate();
        	}
        	if (null != view && view instanceof ImageView) {
        		coverImage = (ImageView) view;
        	} else {
        		coverImage = (ImageView) findViewById(com.xx.reader.R.id.red_package);
        	}
        	if (null == coverImage) {
        		Logger.e("ReadPageLog", "displayRedPacket mRedPacketView is null return!");
        		return;
        	}
        	coverImage.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
                    String title = book.getBookName();
        	        long bookNetId = book.getBookNetId();
        	        long chapterNetId = 0000;
        	        boolean isFromOnline = true;
        	        ActivityUtils.openRedPacket(ReaderPageActivity.this, title, bookNetId, chapterNetId, isFromOnline, null);
                    RDM.stat("event_D208", null, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);
        		}
        	});
        }
        if (display) {
        	coverImage.setVisibility(View.VISIBLE);
            if (ReaderTheme.isNightMode)
            	coverImage.setImageResource(com.xx.reader.R.drawable.ar3);
            else
            	coverImage.setImageResource(com.xx.reader.R.drawable.ar2);
            // The stat is recorded on every call that shows the packet, not only the first.
            RDM.stat("event_D207", null, ReaderApplication.getApplicationImp());
        } else {
        	coverImage.setVisibility(View.GONE);
        }
    }
    /**
     * 是否弹出新手弹框
     */
    private void showRookieDialog() {
        // No rookie dialog is offered while another rookie dialog or a DialogManager dialog is up.
        // Any exception from the page or book lookups is only logged.
        if (!RookiePresenter.getInstance().isDialogShowing() && !DialogManager.getInstance().isShowing()) {
            try {
            	boolean isFree = mBookpage.getBookCore().getCurrentPage().getPageInfo().getOnlineType() == 1003;
                RookieItem rookieItem = RookiePresenter.getInstance().getRookieItem("p2", book.getBookNetId(), isFree,
                        -1,onlineChapterManager != null&&onlineChapterManager.getBookInfo().getDetail().isPayChapter());
                if (rookieItem == null) {
                    return;
                }
                mRookieView = WebView.create(this, rookieItem);
                if (mRookieView == null) {
                    return;
                }
                if (mHandler!=null) {
                    mRookieView.show(rookieItem, mHandler, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}


    /**
     * 延时发送新手引导弹框消息
     */
    private void showRookieGuide() {
        // The guide applies only to online chapter reading, on pages of online type 1009 or 1003.
        if (!RookiePresenter.getInstance().isGuideEnabled()) {
            return;
        }
        if (!RookiePresenter.getInstance().isDialogShowing() && !DialogManager.getInstance().isShowing()
                && (mHandler != null) && QRBook.isOnlineChapterRead(readType)) {
            try {
                int type = mBookpage.getBookCore().getCurrentPage().getPageInfo().getOnlineType();
                if (type == 1009 || type == 1003) {
                    // Removing before sending merges repeated calls into a single message,
                    // delivered 100 ms after the last one.
                    mHandler.removeMessages(300029);
                    mHandler.sendEmptyMessageDelayed(300029,100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return;
        }
        Bundle myBundle = resultIntent.getExtras();
        if (myBundle == null) {
            return;
        }
        if (readType == 0) {
            // A hard-cover book whose chapter is not free stops here. It is downloaded only when
            // logged in, and it neither jumps nor reaches the showReader step below. A missing
            // "resultChapterFree" counts as free.
            if (currentMark != null && currentMark.getBookId() > 0 && BookFileUtils.isHardCover(currentMark.getId())
                    && !myBundle.getBoolean("resultChapterFree", true)) {
                if (LoginManager.isLogin())
                    downLoadHardCoverBook(currentMark);
                return;
            }
            // A missing "resultBookmark" reads as 0, the start of the book.
            long point = myBundle.getLong("resultBookmark");
            ReadPosition mark = new ReadPosition();
            mark.setPoint(point);
            if (book != null) {
                // The page-turn command is set before the jump so that it applies to this jump.
                book.mTurePageCmd = 101;
            }
            jumpToPoint(mark, false, false, true);
        } else {
            final OnlineTag tag = myBundle
                    .getParcelable("resultOnlinetag");
            if (tag != null) {
                // The same jump is kept as the task to run after login. It repeats only when login
                // type is 1.
                mLoginNextTask = new LoginCallback() {

                    @Override
                    public void onLoginResult(int loginType) {
                        if (1 == loginType) {
                            tag.setForceUpdate(false);
                            ReadPosition mark = new ReadPosition();
                            mark.setOnline(true);
                            mark.setChapterPosition(tag.getChapterIndex(), tag.getChapterOffset());
                            jumpToPoint(mark, false, true, false);
                        }
                    }

                };
                tag.setForceUpdate(false);
                ReadPosition mark = new ReadPosition();
                mark.setChapterPosition(tag.getChapterIndex(), tag.getChapterOffset());
                mark.setOnline(true);
                jumpToPoint(mark, false, true, false);
            }
        }
        // The reader is shown only when the flip container is not already in state 101. The call
        // is posted to mHandler rather than made inline.
        if (flipContainer.getCurrentState() != 101)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    flipContainer.showReader();
                }
            });
    }

    // 广告轮询
    private class AdPollTask extends TimerTask {

        @Override
        public void run() {
            // Only the first ad of position "100101" is used. Its status is stored as 0 before it
            // is sent for display. A hide is then scheduled 15 × 1000 = 15,000 ms later on
            // adTimer2.
            List<AdvItem> adItemList = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
            if (null != adItemList) {
                if (adItemList.size() > 0) {
                    AdvItem advItem = adItemList.get(0);
                    if (null != advItem) {
                        advItem.setStatus(0);
                        AdvManager.getInstance(getApplicationContext()).updateAdv(advItem);
                        Message msg = mHandler.obtainMessage();
                        msg.obj = advItem;
                        msg.what = 1208;
                        mHandler.sendMessage(msg);
                        adTimer2.schedule(new AdHideTask(), 15 * 1000);
                    }
                }
            }
        };
    }

    // 广告隐藏
    private class AdHideTask extends TimerTask {

        @Override
        public void run() {
            // Message 1209 carries no ad; it only asks for the shown ad to be hidden.
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    };

    private class StateFlags {
        boolean visible;
        boolean loaded;
    }

    // 查找位置所在章节书签的下标
    private int getChapterMarkIndex(ReadPosition chapterBegin) {
        // Returns the index of the chapter mark whose range holds the position, or 0 when there
        // are no marks or the first mark is "首页". With start points [0, 100, 250]: offset 120
        // gives 1, offset 250 gives 2, and offset 300 gives 2.
        String desc = "";
        int i = 0;
        long chapterOffset = chapterBegin.getPoint();
        if (null != chapterMarks && chapterMarks.length > 0) {
            if (!chapterMarks[0].getDescriptionStr().equalsIgnoreCase("首页")) {
                for (i = 1; i < chapterMarks.length; i++) {
                    if (chapterOffset < chapterMarks[i].getStartPoint()) {
                        // The first start point past the offset ends the search, so the containing
                        // chapter is the one before it.
                        i--;
                        desc = chapterMarks[i].getDescriptionStr();
                        break;
                    } else if (chapterOffset == chapterMarks[i].getStartPoint()) {
                        desc = chapterMarks[i].getDescriptionStr();
                        break;
                    }
                }
                // The loop ran off the end without a match. Reset to 0 here so the check below can
                // pick the last chapter instead.
                if (i >= chapterMarks.length) {
                    i = 0;
                }

                if (desc.equalsIgnoreCase("")) {
                    // Offsets past the last start point belong to the last chapter. Without this
                    // they would fall back to index 0.
                    if (chapterOffset > chapterMarks[chapterMarks.length - 1].getStartPoint()) {
                        desc = chapterMarks[chapterMarks.length - 1].getDescriptionStr();
                        i = chapterMarks.length - 1;
                    }
                }
            }
        }
        return i;
    }


    private void deleteChapterCache(int index, boolean withSwitchingChapter) {
        if (onlineReadManager == null)
            return;
        final OnlineTag onlineTag = onlineReadManager.getOnlineTag();
        long ccid = toCcid(index);
        String path = OnlineTagDbHelper.getChapterFilePath(onlineTag.getBookId(), ccid);
        File src = new File(path);
        // The cached file is renamed before the background delete. This frees the original path at
        // once, so a fresh copy of the chapter can be written there while the old one is still
        // being removed.
        final File desc = new File(path + "del");
        src.renameTo(desc);
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                FileUtil.deleteFile(desc);
            }
        });

        // The page cache and top page still hold content drawn from the removed file, so both are
        // reset.
        mBookpage.clearPageCache();
        mBookpage.getTopPage().invalidate();
        if (withSwitchingChapter) {
            ReadPosition mark = new ReadPosition();
            long point = 0;
            // Here index is 1-based: index 3 reads the start point from chapterMarks[2]. Only
            // readType 3 jumps to a chapter start point; other types jump to offset 0 of the
            // chapter.
            if (readType == 3 && chapterMarks != null
                    && index <= chapterMarks.length) {
                point = chapterMarks[index - 1].getStartPoint();
            }
            mark.setChapterPosition(index, point);
            jumpToPoint(mark, false, true, false);
        }
    }

    /**
     * The shorter form always passes false as the third argument.
     */
    public void showVoteDialogFragment(int bookNetId, int monthNum) {
        showVoteDialogFragment(bookNetId, monthNum, false);
    }
}
