package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.charge.voucher.VoucherDialogManager;
import com.qq.reader.common.charge.voucher.model.PayReward;
import com.qq.reader.common.config.ReadCounter;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.debug.DebugLog;
import com.qq.reader.common.dialog.TipDialog;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.screenadaptation.callback.ScreenAdaptationListener;
import com.qq.reader.common.stat.commstat.CommonStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ActivityUtils;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvBannerView;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.bookfollow.BookFollowHelper;
import com.qq.reader.cservice.buy.base.AutoBuyResult;
import com.qq.reader.cservice.buy.base.BuyListener;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.cservice.onlineread.helper.OnlineReadHelper;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.batDownload.callback.BatDownloadCallback;
import com.qq.reader.module.batDownload.manager.BatDownloadManager;
import com.qq.reader.module.batDownload.view.BatDownloadBuyView;
import com.qq.reader.module.batDownload.view.BuyViewConfig;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.readpage.ReadPageHelper;
import com.qq.reader.module.readpage.ReadingTimeTracker;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.business.paypage.model.IdeaInfo;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.worldnews.listener.WorldNewsListener;
import com.qq.reader.module.worldnews.view.WorldNewsDialog;
import com.qq.reader.plugin.PluginHelper;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ToastView;
import com.qq.reader.view.TopbarDialog;
import com.qq.reader.view.dialog.EndPageDialog;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.readbase.model.ReadPoint;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
    DbCallback,
    DrmManager.Callback,
    ScreenAdaptationListener,
    ReadPageCallback,
    BuyListener,
    BookDownloadListener,
    PayPageController.OnStatusChangedListener,
    ReaderPageSwither.OnPageSwitchListener,
    WorldNewsListener,
    PageListener.Callback,
    EndPageDialog.Listener,
    WebCallback {

  /**
   * Volatile so writes are seen by other threads without locking.
   */
  volatile boolean isActive;

  public ReaderPageSwither mBookpage;
  public PageFooter mPageFooter;
  private HelpScrollLayout helpScrollLayout;
  private long lastShowTime;
  private PageToolbar pageToolbar;

  private Mark currentMark;
  private QRBook book;

  private final String pageTag;

  private PluginHelper pluginLoader;
  private OnlineChapterHelper onlineChapterLoader;
  private OnlineBookManager onlineChapterManager;
  private BatDownloadBuyView batDownloadBuyView;
  private BatDownloadManager batDownloadManager;

  private BroadcastReceiver decoReceiver;

  private WorldNewsListener mWorldNewsListener;
  private int currentChapterIndex;
  private boolean chapterDownloadOk;
  private boolean autoBuyFlag;
  private boolean autoBuyPending;
  /**
   * True while a user-started batch download runs. It blocks a new buy view and gates the one-time
   * completion toast, resume and stats.
   */
  private boolean immersiveFlag;
  private int readType;

  private int bookmarkHeight;
  private AdvBannerView adManager2;
  Sensor sensor;
  private OnlineReadHelper mOnlineReadHandler;
  private PageDialog bottomBar;
  private OnlineReadTask onlineReadManager;
  private ReadingTimeTracker mReadPageHelper;
  private ToastView balanceDialog;
  private ReadPageHelper mReadPageHelper2;

  private int mReadFrom;
  private EndPageDialog endPageDialog;
  private boolean isChapterReady;
  private PageFixedBottomView fixedBottomView;
  private final PayReward voucherManager;

  /**
   * Volatile so threads reading the parser see the latest assignment.
   */
  private volatile BookParser bookParser;

  // Shows the first "100101" advertisement and schedules hiding it after 15 seconds.
  private class AdvShowTask extends TimerTask {
    @Override
    public void run() {
      List<AdvItem> list = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext())
          .getAdvList("100101");
      if (list != null && list.size() > 0) {
        AdvItem advItem = list.get(0);
        if (advItem != null) {
          // The ad's show state is stored through AdvManager before the 1208 message is sent.
          advItem.setShowState(0);
          AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).updateAdv(advItem);
          Message message = ReaderPageActivity.this.mHandler.obtainMessage();
          message.obj = advItem;
          message.what = 1208;
          ReaderPageActivity.this.mHandler.sendMessage(message);
          // The hide task sends 1209 after 15000 ms on the same timer.
          ReaderPageActivity.this.advTimer.schedule(new AdvHideTask(), 15000L);
        }
      }
    }
  }

  private class AdvHideTask extends TimerTask {
    @Override
    public void run() {
      Message message = ReaderPageActivity.this.mHandler.obtainMessage();
      message.what = 1209;
      ReaderPageActivity.this.mHandler.sendMessage(message);
    }
  }

  private class FlagPair {
    boolean first;
    boolean second;
  }

  /**
   * Opens the batch-download buy view. It does nothing without an online read task or a mark, or
   * while a progress dialog, the buy view or a running download (immersiveFlag) is already up, so
   * repeated taps cannot stack dialogs.
   */
  private void showBatDownloadDialog(final boolean showBookDownNotice) {
    DebugLog.log((Object) "kestrel*showBuyView");
    DebugLog.log((Object) ("kestrel*isProgressDialogShowing*" + isProgressDialogShowing()));
    DebugLog.log((Object) ("kestrel*isBookDownloading*" + immersiveFlag));
    if (onlineReadManager == null && currentMark == null) {
      return;
    }
    if (isProgressDialogShowing()) {
      return;
    }
    if (batDownloadBuyView != null &&
        batDownloadBuyView.getVisibility() == View.VISIBLE) {
      return;
    }
    if (immersiveFlag) {
      return;
    }

    showPorgress("正在加载...");

    if (onlineReadManager != null) {
      if (batDownloadManager == null) {
        batDownloadManager = new BatDownloadManager(this);
      }

      // The online path starts the batch at the chapter being read, while the local path below
      // always starts at chapter 0.
      batDownloadManager.setStartChapter(onlineReadManager.getOnlineTag().getCurrentChapter());
      batDownloadManager.init(onlineReadManager.getOnlineTag(), null);
    } else {
      if (batDownloadManager == null) {
        batDownloadManager = new BatDownloadManager(this);
      }

      batDownloadManager.setStartChapter(0);

      // A local book has no online tag, so one is built from the mark's book id with an empty
      // second argument and 0L.
      OnlineTag onlineTag = new OnlineTag(String.valueOf(currentMark.getBookId()), "", 0L);
      batDownloadManager.init(onlineTag, currentMark);
    }

    showBatDownloadView();
    // The field is looked up only after showBatDownloadView(); onShowBuyView dereferences it
    // without a null check.
    batDownloadBuyView = (BatDownloadBuyView) findViewById(R.id.batdownload_buyview);

    batDownloadManager.setCallback(new BatDownloadCallback() {

      @Override
      public void onStartDownload() {
        Logger.i("ReaderPageActivity", "startDownload: ");
        addToBookShelf();

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The immersiveFlag check makes the toast and progressCancel() run once even if the
            // manager reports the start more than once.
            if (!immersiveFlag) {
              immersiveFlag = true;
              chapterDownloadOk = false;

              progressCancel();

              ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                  "开始下载", Toast.LENGTH_SHORT).show();
            }
          }
        });
      }


      @Override
      public void onStartAutoDownload() {
        Logger.i("ReaderPageActivity", "startAutoDownload: ");
        addToBookShelf();
        chapterDownloadOk = false;
      }

      @Override
      public void onMessage(final String message) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            batDownloadManager.handleMessage(message);
          }
        });
      }

      @Override
      public void onDownloadFailed() {
        immersiveFlag = false;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                "下载失败", Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void onDownloadStopped() {
        immersiveFlag = false;
      }

      @Override
      public void onShowTipDialog(final String message) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!WorldNewsDialog.isShowing()) {
              // The tip shows only when no world-news dialog is open, the read count is over its
              // limit, the user is logged in and the chapter index is exactly 2. It then shows at
              // most once per 24 h (24*60*60*1000 = 86,400,000 ms).
              if (ReadCounter.count > ReadCounter.limit) {
                if (LoginManager.getInstance().isLoggedIn(ReaderApplication.getApplicationImp())) {
                  if (currentChapterIndex == 2) {
                    if ((System.currentTimeMillis() - AppConfigTimestamp.ReadGuide.getLastShowTime()) > 24 * 60 * 60
                        * 1000) {
                      // The timestamp is saved before the dialog is built, so a failed show still
                      // counts toward the 24 h window.
                      AppConfigTimestamp.ReadGuide.setLastShowTime(System
                          .currentTimeMillis());
                      new TipDialog(ReaderPageActivity.this, "read")
                          .show(
                              ReaderPageActivity.this
                                  .getResources().getString(R.string.yk),
                              buildPriceText());
                    }
                  }
                }
              }
            }
          }
        });
      }


      @Override
      public void updateChapterDownloadProgress(final int task, final int chapters,
                    final boolean isFirstCharpter, final boolean isDownloadFinish,
                    final String bookId, final int fromId, final boolean isPremium) {
        DebugLog.log((Object) ("kestrel*updateChapterDownloadProgress" + task));
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (isDownloadFinish) {
              TopbarDialog topbarDialog = getTopbarDialog();

              if (topbarDialog != null) {
                // Any task value of 100 or more counts as finished; below that the value is shown
                // as a percent, e.g. 42 becomes "42%".
                if (task < 100) {
                  topbarDialog.showProgress();
                  topbarDialog.setProgressText(task + "%");
                } else {
                  topbarDialog.showChapterDone();

                  // Only the first completion while immersiveFlag is set toasts, resumes reading
                  // and reports stats. Clearing the flag keeps later progress calls from repeating
                  // them.
                  if (immersiveFlag) {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                        "成功下载" + chapters + "章", Toast.LENGTH_SHORT)
                        .show();
                    immersiveFlag = false;
                    // When an online chapter was blocked by a type-1003 pay page, the tag is moved
                    // to that chapter and it is re-read, so the freshly downloaded content
                    // replaces the pay page.
                    if (QRBook.isOnlineChapterRead(readType) &&
                        mBookpage.getBookCore().getPayPageController().getPayPage().getPayType() == 1003) {
                      PayPageController.PayPage payPage = mBookpage.getBookCore().getPayPageController().getPayPage();
                      int toBuyChapterId = payPage.getChapterInfo().getChapterId();
                      OnlineTag toBuyTag = onlineReadManager.getOnlineTag();
                      toBuyTag.setCurrentChapter(toBuyChapterId);
                      toBuyTag.setChapterName(onlineChapterLoader.getChapterName(toBuyTag.getChapterKey()));
                      // This is cleared before readOnlineBook so the re-read does not start an
                      // auto-buy.
                      autoBuyPending = false;
                      payPage.setStatusText(getString(R.string.vn));
                      readOnlineBook(toBuyTag, toBuyChapterId);
                    }

                    HashMap<String, String> arg = new HashMap<String, String>();
                    arg.put("pn", "阅读页");
                    arg.put("bid", bookId);
                    // fromId 1 reports p67 (p69 when premium) and fromId 2 reports p70 (p72 when
                    // premium). Any other fromId reports nothing.
                    if (fromId == 1) {
                      if (isPremium) {
                        RDM.stat("event_p69", arg, ReaderApplication.getApplicationImp());
                      } else {
                        RDM.stat("event_p67", arg, ReaderApplication.getApplicationImp());
                      }
                    } else if (fromId == 2) {
                      if (isPremium) {
                        RDM.stat("event_p72", arg, ReaderApplication.getApplicationImp());
                      } else {
                        RDM.stat("event_p70", arg, ReaderApplication.getApplicationImp());
                      }
                    }
                  }
                }
              }

            } else {
              // Outside the finished branch only exactly 100 completes. It hides the buy view,
              // notifies the manager and reports p68 or p71 by fromId.
              if (task == 100) {
                if (batDownloadBuyView != null) {
                  batDownloadBuyView.hide();
                }
                batDownloadManager.onDownloadComplete();
                HashMap<String, String> arg = new HashMap<String, String>();
                arg.put("pn", "阅读页");
                arg.put("bid", bookId);
                if (fromId == 1) {
                  RDM.stat("event_p68", arg, ReaderApplication.getApplicationImp());
                } else if (fromId == 2) {
                  RDM.stat("event_p71", arg, ReaderApplication.getApplicationImp());
                }
              }
            }
          }
        });
      }

      @Override
      public void updateBookDownloadProgress(final int task, final boolean allDownloaded,
                    final String bookId, final int fromId, final boolean isPremium) {
        DebugLog.log((Object) ("kestrel*updateBookDownloadProgress" + task));
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            TopbarDialog topbarDialog = getTopbarDialog();
            if (topbarDialog != null) {
              if (task < 100) {
                topbarDialog.showProgress();
                topbarDialog.setProgressText(task + "%");
              } else {
                if (immersiveFlag) {
                  // allDownloaded picks the whole-book or chapter-done state, but the toast always
                  // says the whole book was downloaded.
                  if (allDownloaded) {
                    topbarDialog.showBookDone();
                  } else {
                    topbarDialog.showChapterDone();
                  }
                  ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                      "成功下载整本", Toast.LENGTH_SHORT).show();
                  immersiveFlag = false;
                  // A completed whole-book download also adds the book to the shelf by id.
                  new JSAddToBookShelf(ReaderPageActivity.this).addById(
                      bookId, "0");

                  HashMap<String, String> arg = new HashMap<String, String>();
                  arg.put("pn", "阅读页");
                  arg.put("bid", bookId);
                  if (fromId == 1) {
                    if (isPremium) {
                      RDM.stat("event_p69", arg, ReaderApplication.getApplicationImp());
                    } else {
                      RDM.stat("event_p67", arg, ReaderApplication.getApplicationImp());
                    }
                  } else if (fromId == 2) {
                    if (isPremium) {
                      RDM.stat("event_p72", arg, ReaderApplication.getApplicationImp());
                    } else {
                      RDM.stat("event_p70", arg, ReaderApplication.getApplicationImp());
                    }
                  }
                }
              }
            }
          }
        });
      }


      @Override
      public void onShowBuyView() {
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            progressCancel();
            batDownloadBuyView.setVisibility(View.VISIBLE);
            BuyViewConfig view = null;

            // The two branches differ only in the config type: 4 when the book-download notice is
            // wanted, 0 otherwise.
            if (showBookDownNotice) {
              view = new BuyViewConfig(4);
              view.setActivity(ReaderPageActivity.this);
              view.setDownloadManager(batDownloadManager);
              view.setEnabled(true);
              view.setChapterUuid(getChapterUUIDNew(
                      getCurrentChapterIndex()));
              view.setSource(0);
            } else {
              view = new BuyViewConfig(0);
              view.setActivity(ReaderPageActivity.this);
              view.setDownloadManager(batDownloadManager);
              view.setEnabled(true);
              view.setChapterUuid(getChapterUUIDNew(
                      getCurrentChapterIndex()));
              view.setSource(0);
            }

            batDownloadBuyView.bindConfig(view);
          }

        });
      }

      @Override
      public void onVoucherLoaded(final PayReward voucher) {
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            if (batDownloadBuyView != null) {
              batDownloadBuyView.setVoucher(voucher);
            }
          }

        });

      }

      @Override
      public void onVoucherChanged(final PayReward voucher) {
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            if (batDownloadBuyView != null) {
              batDownloadBuyView.setVoucher(voucher);
            }
          }

        });
      }


      @Override
      public void onError(final String error, final boolean cancelDialog) {
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            if (cancelDialog) {
              progressCancel();
            }

            if (!TextUtils.isEmpty(error)) {
              ReaderToast.makeText(ReaderApplication
                      .getApplicationImp(), error,
                  Toast.LENGTH_SHORT).show();
            }
          }

        });
      }

      @Override
      public void onChapterPayResult(final ChapterPayResult payResult) {
        // Pay and auto-buy results go through the handler as 80000012 and 80000013 so they are
        // handled there rather than on the callback's thread. With no handler the result is
        // dropped.
        if (getHandler() == null) {
          return;
        }
        Message message = new Message();
        message.what = 80000012;
        message.obj = payResult;
        getHandler().sendMessage(message);
      }

      @Override
      public void onAutoBuyResult(final AutoBuyResult buyResult) {
        if (getHandler() == null) {
          return;
        }
        Message message = new Message();
        message.what = 80000013;
        message.obj = buyResult;
        getHandler().sendMessage(message);
      }
    });
  }


  private void showVoucherDialog() {
    try {
      // Any null along this chain throws, lands in the catch and skips the dialog entirely.
      PayReward payReward = mBookpage.getBookCore().getPayPageController().getPayPage().getPayInfo().getVoucher();
      // The shared voucher list is refreshed only when the pay page carries a voucher; otherwise
      // the previous items are shown.
      if (payReward != null) {
        voucherManager.update(payReward);
      }
      VoucherDialogManager.getInstance().show(
          ReaderPageActivity.this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
          }, voucherManager.items);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void payPageStatusChanged() {
    final PayPageController payController = mBookpage
        .getBookCore().getPayPageController();
    switch (payController.getPayPage().getPayType()) {
      // 1008 always hides the red packet. Every other type shows it only when the book has one and
      // always clears the head-page bitmap.
      case 1008:
        displayRedPacket(false);
        break;
      default:
        if (null != book) {
          if (book.hasRedpacket()) {
            displayRedPacket(true);
          }
          book.setHeadPageBitmap(null);
        }
        break;
    }
    int status = payController.getPayPage().getPayType();
    switch (status) {
      // 1000 and 999 reset the reading-time tracker so a later paid or free end page tracks anew.
      case 1000:
        mBookpage.getTopPage().showJumpState();
        if (mReadPageHelper != null) {
          mReadPageHelper.reset();
        }
        break;
      case 1001:
      case 10042:
        mBookpage.getTopPage().showNormalState();
        break;
      case 999:
        mBookpage.getTopPage().showDownloadedState();
        if (mReadPageHelper != null) {
          mReadPageHelper.reset();
        }
        break;
      case 1004:
        mBookpage.getTopPage().showNeedPayState();
        break;
      case 1005:
        mBookpage.getTopPage().showNeedLoginState();
        break;
      case 1006:
        mBookpage.getTopPage().showNeedBothState();
        break;
      case 1003:
      case 1009:
      case 10038:
      // These four types share the VIP state; a missing manager counts as non-VIP.
      case 10039: {
        ReaderTextPageView topPage = mBookpage.getTopPage();
        topPage.setVipState(onlineChapterManager != null
            && onlineChapterManager.getOnlineBook().getBookDetail().isVip());
      }
      break;
      default:
        break;
    }

    // The same four types report B86, and B85 only when the pay page is downloaded.
    if (status == 1003
        || status == 1009
        || status == 10038
        || status == 10039) {
      HashMap<String, String> mapArgs = new HashMap<String, String>();
      // Without a book the event carries only the idea flag, with no bid or chapter_id.
      if (null != book) {
        mapArgs.put("bid",
            String.valueOf(book.getBookNetId()));
        mapArgs.put("chapter_id", String.valueOf(getCurrentChapterIndex()));
      }

      boolean hasIdea = false;

      if (payController.getPayPage().getPayInfo() != null) {
        IdeaInfo commentInfo = payController
            .getPayPage().getPayInfo().getIdeaInfo();
        if (commentInfo != null
            && commentInfo.getIdea() != null) {
          hasIdea = true;
        }
      }


      // "1" only when pay info exists and its idea info has a non-null idea.
      mapArgs.put("idea", hasIdea ? "1" : "0");

      CommonStat.addCount(85, 1);
      RDM.stat("event_B86", mapArgs, getApplicationContext());
      StatisticsManager.getInstance().report("event_B86", mapArgs);

      if (payController.getPayPage().isDownloaded()) {
        CommonStat.addCount(84, 1);
        RDM.stat("event_B85", null, getApplicationContext());
        StatisticsManager.getInstance().report("event_B85", null);
      }

      // Tracking is skipped while the end-page dialog is showing, so the end page is not counted
      // twice.
      if (endPageDialog == null || !endPageDialog.isShowing()) {
        if (payController.getPayPage().getPayType() == 1009
            || payController.getPayPage().getPayType() == 1003) {
          // The tracker is created on first use with the page info of that moment and then reused;
          // later resets do not rebuild it.
          if (mReadPageHelper == null) {
            mReadPageHelper = new ReadingTimeTracker(
                this, mBookpage.getBookCore().getPayPageController()
                .getPageInfo());
          }
          // 1003 counts as a free end and 1009 as a paid one. A null book is tracked as id 0L.
          boolean isFreeEnd = payController.getPayPage().getPayType() == 1003;
          long readingTime = mPageFooter.getReadingTime();
          mReadPageHelper.track(
              book != null ? book.getBookNetId() : 0L,
              isFreeEnd,
              readingTime,
              onlineChapterManager != null
                  && onlineChapterManager.getOnlineBook().getBookDetail().isVip());

          // The rookie guide waits until the chapter is ready, so an end page reached before
          // loading finishes shows no guide.
          if (isChapterReady) {
            showRookieGuide();
          }
        }

      }
    }
    updateFooterInfo();
    // runOnUiThread runs inline on the UI thread and posts otherwise. The pay type is read again
    // inside, so it reflects the state when the runnable runs.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mBookpage.getTopPage().invalidate();
        if (payController.getPayPage().getPayType() == 1003 ||
            payController.getPayPage().getPayType() == 1009) {
          adManager2.setNoticeText("订阅须知");
          adManager2.setNoticeVisible(true);
        } else {
          // Ads are enabled and shown only on 999; other types outside 1003/1009 disable them.
          if (payController.getPayPage().getPayType() != 999) {
            adManager2.setAdEnabled(false);
          } else {
            adManager2.setAdEnabled(true);
            adManager2.showAd();
          }
        }
      }
    });
  }


  /**
   * Needs onlineReadManager to be non-null. Unsubscribing also drops the follow before the 1004
   * status page is shown at the current chapter, offset 0, as the next page.
   */
  private void showBookFollowDialog(boolean isSubForUpdate) {
    OnlineTag tag = onlineReadManager.getOnlineTag();
    int from = tag.getCurrentChapter();
    final String msg;
    if (!isSubForUpdate) {
      BookFollowHelper.removeFollow(tag.getBookId());
      msg = getString(R.string.w8);
    } else {
      msg = getString(R.string.w7);
    }
    ReadPoint point = new ReadPoint();
    point.set(from, 0L);
    showStatusPage(1004, point, "",
        -1, getString(R.string.vx), "", PageIndex.next, msg, null);
  }


  @Override
  public void finish() {
    Logger.i("ReadPageActivity", "onFinish");
    Intent intent = getIntent();
    // A caller-set flag sends the user back to the main screen regardless of readfrom.
    boolean needBackToMain = intent.getBooleanExtra("need_back_main_act",
        false);
    if (needBackToMain) {
      ActivityUtils.backToMain(this, true);
    } else {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        // readfrom defaults to 11000 when absent; only 11002 also returns to the main screen.
        mReadFrom = extras.getInt("readfrom", 11000);
      } else {
        mReadFrom = 11000;
      }
      switch (mReadFrom) {
        case 11002:
          ActivityUtils.backToMain(this, true);
          break;
      }
    }
    // The exit counters are updated on every finish, before the chapter manager is released and
    // super.finish() runs.
    CommonStat.exitCount++;
    CommonStat.exited = true;
    if (onlineChapterManager != null) {
      onlineChapterManager.release();
    }
    if (mWorldNewsListener != null) {
      mWorldNewsListener = null;
    }
    super.finish();

  }

}
