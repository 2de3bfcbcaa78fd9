package com.qq.reader.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import com.qq.reader.ad.ClickActionHandler;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.mission.MissionInfo;
import com.qq.reader.common.mission.OnRequestMissionListener;
import com.qq.reader.common.mission.readtime.ReadTimeMissionManager;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvBannerView;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdManager2;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.DownloadBookManagerDelegate;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.framework.mark.DownloadMark;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.module.batDownload.view.BatDownloadBuyView;
import com.qq.reader.module.readpage.business.addanmu.AdDanmuHandler;
import com.qq.reader.module.readpage.business.endpage.task.ShareNetTask;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.note.ParagraphNoteFetcher;
import com.qq.reader.module.readpage.ReadingTimeTracker;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.plugin.PluginHelper;
import com.qq.reader.plugin.tts.model.TtsInputHolder;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.MoreSettingDialog;
import com.qq.reader.view.PageAdvertismentView;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.TopbarDialog;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.common.ui.widget.LoadingDialog;
import com.qq.reader.view.CommonView;
import com.qq.reader.view.PageView;
import com.qq.reader.view.ReaderSurfaceView;
import com.qq.reader.view.reader.PageHeader;
import com.qq.reader.view.reader.ReaderPageReadTimeMissionView;
import com.qq.reader.view.ToastView;
import com.qq.reader.view.web.WebCallback;
import com.qq.reader.view.web.BaseWebDialog;
import com.qq.reader.view.web.WebPopupHelper;
import com.qq.reader.view.web.WebView;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.pagebenchmark.PageBenchmark;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.qq.reader.ad.view.AdFeedbackDialog;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.AppSwitch;
import com.qq.reader.common.config.ReaderStatus;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.mission.ReadTimeListener;
import com.qq.reader.common.receiver.BaseBroadcastReceiver;
import com.qq.reader.common.screenadaptation.interfaces.OnAdaptListener;
import com.qq.reader.common.utils.DecoUtils;
import com.qq.reader.common.utils.NotificationsUtils;
import com.qq.reader.common.utils.PushStatusUtils;
import com.qq.reader.common.utils.ReadPageCallbackManager;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.cservice.adv.AdManager2;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.download.book.TaskModuleTypeBook;
import com.qq.reader.cservice.onlineread.OnlineReadConfig;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.login.client.api.LoginClientConstant;
import com.qq.reader.module.readpage.business.chapterbuy.helper.ChapterBuyHelper;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.theme.ReaderUiListener;
import com.qq.reader.module.readpage.readerui.theme.ThemeManager;
import com.qq.reader.module.rookie.data.RookieInfo;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.tts.listener.TtsStartListener;
import com.qq.reader.module.worldnews.listener.WorldNewsListener;
import com.qq.reader.plugin.audiobook.core.BroadcastAction;
import com.qq.reader.plugin.audiobook.core.AudioPlayerClient;
import com.qq.reader.plugin.tts.TtsFacade;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;
import com.qq.reader.utils.config.ReaderConfigCache;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ordinal.ReaderLongTask;
import com.ixlefen.readbase.position.ReadPosition;
import java.util.HashMap;
import java.util.Map;
import android.net.Uri;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.ViewStub;
import com.qq.reader.api.AppConstants;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.screenadaptation.ScreenAdaptationUtil;
import com.qq.reader.cservice.adv.FixBottomAdvCacheData;
import com.qq.reader.cservice.adv.FixBottomAdvCacheHelper;
import com.qq.reader.cservice.buy.book.BookPayWorker;
import com.qq.reader.cservice.onlineread.handler.OnlineReadHelper;
import com.xx.reader.worldnews.WorldNewsManager;
import com.qq.reader.readengine.kernel.page.ExtraPage;
import com.qq.reader.view.ReaderMenuView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWDeviceUtil;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.debug.DebugLog;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.screenadaptation.interfaces.ScreenAdaptationStrategy;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.buy.book.BookPayWorker;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.readpage.ReadPageConfig;
import com.qq.reader.module.readpage.ReadPageFactory;
import com.qq.reader.module.readpage.ReadPageRenderer;
import com.qq.reader.module.readpage.business.endpage.data.controller.EndPageController;
import com.qq.reader.module.readpage.business.endpage.data.log.EndPageLog;
import com.qq.reader.module.readpage.business.endpage.data.welfare.MonthTicketHelper;
import com.qq.reader.module.readpage.business.endpage.data.welfare.WelfareRefreshInfo;
import com.qq.reader.module.readpage.business.endpage.data.welfare.WelfareRefreshListener;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView2;
import com.qq.reader.module.readpage.business.paypage.PayPageHelper;
import com.qq.reader.module.readpage.readerui.ReaderPageViewFactory;
import com.qq.reader.view.dialog.NeedLoginDialog;
import com.qq.reader.readengine.event.PageAreaHelper;
import com.qq.reader.readengine.event.ReadPageFlowLayerOnClickListener;
import com.qq.reader.view.FlipLayout;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.module.readpage.ReadPageConfig;
import com.qq.reader.common.db.handle.DbCallback;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.qq.reader.common.utils.AudioFloatingHelper;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.cservice.cloud.CloudActionManager;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.view.MenuPopupView;
import com.qq.reader.common.db.handle.HistoryInfoHandler;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.stat.commstat.ReadStatHelper;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.ixlefen.baseutil.YWFileUtil;
import com.qq.reader.cservice.buy.book.BookPayWorker;
import com.qq.reader.module.bookchapter.online.OnlineChapterList;
import com.qq.reader.module.readpage.message.ReadPageMessage;
import java.io.File;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.MessageQueue;
import com.qq.reader.ad.ReaderAdManager;
import com.qq.reader.common.config.ReaderConfig;
import com.qq.reader.common.db.handle.BookChannelHandle;
import com.qq.reader.common.db.handle.MarkHandle;
import com.qq.reader.common.db.handle.NoteStyleHandle;
import com.qq.reader.common.db.handle.OnlineBookHandle;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.monitor.channel.BookChannel;
import com.qq.reader.common.utils.DateFormatUtils;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.cservice.buy.book.BookPayWorker;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.module.bookchapter.online.ChapterInfo;
import com.qq.reader.module.bookchapter.loader.ChapterLoader;
import com.qq.reader.module.readpage.business.note.ParagraphNote;
import com.qq.reader.module.readpage.business.vote.RoundBorderDrawable;
import com.qq.reader.readengine.fileparse.ChapterFileParser;
import com.qq.reader.readengine.fileparse.OnlineTxtParser;
import com.qq.reader.readengine.kernel.epublib.EpubLoadCallback;
import com.qq.reader.readengine.kernel.epublib.EpubLoader;
import com.qq.reader.readengine.model.NoteStyle;
import com.qq.reader.utils.helper.ReaderPageHelper;
import com.qq.reader.view.ChapterDownloadTask;
import com.qq.reader.view.ReaderTipView;
import com.ixlefen.component.imageloader.ImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.pagebenchmark.model.YWPageBenchmarkReportModel;
import com.ixlefen.baseutil.YWCommonUtil;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.screenadaptation.interfaces.OnAdaptListener;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.onlineread.OnlineChapterDownloadTask;
import com.qq.reader.cservice.onlineread.OnlineReadListener;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineCacheVerifyResult;
import com.qq.reader.module.readpage.business.paypage.controller.PayPageListener;
import com.qq.reader.module.readpage.loading.ChapterLoadParam;
import com.qq.reader.readengine.kernel.epublib.EpubParser;
import com.qq.reader.utils.ErrorInfoBuilder;
import com.qq.reader.view.ReaderPopup;
import com.ixlefen.component.task.ordinal.ReaderIOTask;
import com.ixlefen.readbase.model.ReadPoint;
import java.util.HashSet;
import com.qq.reader.appconfig.FlavorConfig;
import com.qq.reader.common.db.handle.BookAuthorHandler;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.db.handle.ReadRecordHandler;
import com.qq.reader.common.monitor.app.CrashHandler;
import com.qq.reader.common.utils.OnlineBookBuilder;
import com.qq.reader.common.utils.StringUtils;
import com.qq.reader.cservice.bookfollow.BookFollowManager;
import com.qq.reader.cservice.onlineread.OnlineFileParser;
import com.xx.reader.bookshelf.model.LocalMark;
import com.qq.reader.module.bookchapter.online.LimitFreeInfo;
import com.qq.reader.module.readpage.ReadTimeHelper;
import com.qq.reader.readengine.kernel.epublib.EpubInput;
import com.qq.reader.readengine.model.QRTxtBook;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.page.PageRangeTable;
import format.epub.common.utils.EPubPosUtil;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import com.qq.reader.cservice.download.book.DownloadUrlResult;
import com.qq.reader.cservice.download.book.DownloadUrlTask;
import com.qq.reader.module.bookchapter.loader.ChapterLoader;
import com.qq.reader.module.bookchapter.online.OnlineChapterInfo;
import com.qq.reader.readengine.fileparse.TxtBookParser;
import com.qq.reader.readengine.fileparse.UmdBookParser;
import com.qq.reader.readengine.kernel.epublib.EpubBookCore;
import com.qq.reader.readengine.model.QREPubBook;
import com.qq.reader.readengine.model.QRUmdBook;
import com.qq.reader.ad.AdHelper;
import com.qq.reader.common.theme.skin.SkinHolder;
import com.qq.reader.module.rookie.model.RookieSlot;
import com.qq.reader.readengine.cache.PageCache;
import com.qq.reader.readengine.config.EngineOptions;
import com.qq.reader.readengine.turnpage.animation.AnimationProvider;
import com.qq.reader.view.SeekBarDialog;
import com.ixlefen.readbase.mark.QBookMarkPoint;
import android.hardware.SensorManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ixlefen.reader.framework.YWReaderDebug;
import com.qq.reader.common.stat.commstat.ServerLogUpLoader;
import com.qq.reader.common.utils.AudioFloatingState;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.common.utils.SpecialScreenUtils;
import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.deeplink.DeeplinkHelper;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookstore.qnative.listener.BookstoreClickListener;
import com.qq.reader.module.clipcode.limitfreecode.ClipCodeLimitFreeHandler;
import com.qq.reader.module.clipcode.limitfreecode.ClipLimitFreeInfo;
import com.qq.reader.module.feed.loader.FeedTabInfoPreloadManager;
import com.qq.reader.module.readpage.ReadPageHelper;
import com.qq.reader.module.readpage.layout.PageBinder;
import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.readengine.fileparse.MultiFile;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.online.OnlineBookCore;
import com.qq.reader.view.AudioFloatingWindowView;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixlefen.baseutil.YWCommonUtil;
import java.util.Calendar;
import android.content.pm.ActivityInfo;
import android.os.Build;
import com.qq.reader.common.db.handle.ChannelReporter;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.db.handle.ReadHistoryHelper;
import com.qq.reader.common.display.config.DisplayConfig;
import com.qq.reader.common.mission.MissionManager;
import com.qq.reader.common.monitor.PageMonitor;
import com.qq.reader.common.monitor.channel.ChannelStatParams;
import com.qq.reader.common.screenadaptation.interfaces.OnAdaptListener;
import com.qq.reader.common.utils.ReadPageIntentStore;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.preload.SimpleDetailPreloadManager;
import com.qq.reader.module.batDownload.manager.BatDownloadManager;
import com.qq.reader.module.readpage.ReadTimeHolder;
import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphReadTimeInfo;
import com.qq.reader.module.readpage.listener.ReadPageListenerHelper;
import com.qq.reader.module.readpage.readerui.layer.core.PageLayer;
import com.qq.reader.module.readpage.readerui.layer.core.PageLayers;
import com.qq.reader.module.rookie.dataloader.RookieDataLoader;
import org.json.JSONException;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import com.qq.reader.common.abtest.ABTestWrapper;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.dialog.exit.BookExitDialog;
import com.qq.reader.common.dialog.exit.ExitDialogManager;
import com.qq.reader.common.dialog.readExitComponent.ExitComponent;
import com.qq.reader.common.monitor.ReadMonitor;
import com.qq.reader.common.screenadaptation.ScreenAdaptationUtil;
import com.qq.reader.common.stat.commstat.ServerLog;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.common.utils.SpecialScreenUtils;
import com.qq.reader.common.utils.ThemeUtils;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.fileparse.TxtStreamParser;
import com.qq.reader.readengine.kernel.epublib.EpubFileParser;
import com.qq.reader.readengine.kernel.epublib.EpubStreamParser;
import com.qq.reader.readengine.kernel.epublib.OnlineEpubParser;
import com.qq.reader.view.PanelDialogFactory;
import com.qq.reader.view.panel.PanelView;
import com.qq.reader.view.web.WebDialogHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import format.epub.common.utils.EPubPosUtil;
import android.content.DialogInterface;
import com.qq.reader.ad.AdManager;
import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.common.charge.voucher.ReaderVoucherDialogHelper;
import com.qq.reader.common.screenadaptation.ScreenAdaptationUtil;
import com.qq.reader.common.task.TaskHelper;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.bookchapter.ChapterManager;
import com.qq.reader.module.bookchapter.online.OnlineBookInfo;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.report.BookReportTask;
import com.qq.reader.module.tts.manager.TtsModeManager;
import com.qq.reader.module.tts.player.TtsPlayer;
import com.xx.reader.worldnews.WorldNewsDBHelper;
import com.qq.reader.view.OnNightModeDialogDismissListener;
import com.cydanex.bridge.book.BookBridge;
import com.ixlefen.readbase.model.PagePosition;
import android.view.Menu;
import android.view.MenuItem;
import com.qq.reader.ad.AdSwitchManager;
import com.qq.reader.common.dialog.ReadPageOpenVipDlgHelper;
import com.qq.reader.module.vip.dialog.ReaderPageOpenVipDialog;
import com.qq.reader.common.screenadaptation.ScreenAdaptationConfig;
import com.qq.reader.common.theme.night.NightModeState;
import com.qq.reader.common.utils.StylePluginUtil;
import com.qq.reader.module.bookchapter.online.OnlineBook;
import com.qq.reader.module.bookshelf.BookShelfHelper;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.BubbleView;
import com.qq.reader.view.CommonSettingDialog;
import com.qq.reader.view.SkipAuthorListener;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.cservice.adv.feed.AdSlot;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.module.replyboard.ReplyBoard;
import com.qq.reader.readengine.model.OnlineChapterModel;
import com.qq.reader.readengine.textselect.SelectionController;
import com.xx.reader.chapter.XXDirectoryBottomSheetDialog;
import com.xx.reader.bookreader.ContentServiceImpl;
import com.qq.reader.common.drm.Drm;
import com.qq.reader.common.monitor.channel.ChannelInfo;
import com.qq.reader.common.readertask.protocol.BookNeedPayTask;
import com.qq.reader.common.web.js.JSDownLoad;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.readengine.touch.TouchAreaHelper;
import com.ixlefen.component.imageloader.YWImageLoader;
import android.app.Dialog;
import android.widget.Button;
import com.qq.reader.common.dialog.BuyDialogWrapper;
import com.qq.reader.common.exception.ErrorInfo;
import com.qq.reader.common.exception.ErrorMessages;
import com.qq.reader.common.exception.ErrorReporter;
import com.qq.reader.common.stat.commstat.CommonStat;
import com.qq.reader.cservice.buy.book.BookPayWorker;
import com.qq.reader.module.bookstore.qnative.cache.NativeDataManager;
import com.qq.reader.module.readpage.business.paypage.PayInfo;
import com.qq.reader.module.readpage.readerui.dialog.ReaderDialogFactory;
import com.xx.reader.worldnews.BaseWorldNewsEntity;
import com.qq.reader.plugin.PluginTask;
import com.qq.reader.readengine.kernel.epublib.EpubCache;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.ReaderTipBar;
import com.ixlefen.readbase.point.PagePoint;
import format.epub.common.utils.EPubPosUtil;
import com.qq.reader.ReaderLauncher;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.task.callback.NextTask;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.ad.AdSwitchManager;
import com.qq.reader.ad.dataprovider.AdRewardVideoInfo;
import com.qq.reader.common.route.task.UrlJumpTask;
import com.qq.reader.common.screenadaptation.interfaces.OnAdaptListener;
import com.qq.reader.common.utils.hash.FileHashUtil;
import com.qq.reader.module.readpage.business.importlocalbook.manager.ImportLocalBookManager;
import com.qq.reader.module.readpage.business.kapai.info.KapaiInfo;
import com.qq.reader.module.readpage.business.note.sync.NoteSyncListener;
import com.qq.reader.module.readpage.business.paypage.PayItem;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.readengine.kernel.ReaderEngine;
import com.qq.reader.readengine.turnpage.TurnPageController;
import com.ixlefen.reader.login.server.impl.wxlogin.WXApiManager;
import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;
import com.ixlefen.readbase.model.ChapterContent;
import com.ixlefen.readbase.model.ChapterItem;
import com.ixlefen.readbase.model.ChapterList;
import com.qq.reader.common.config.ScreenConfig;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.db.handle.ReadStyleSyncer;
import com.qq.reader.common.monitor.BookStatusMonitor;
import com.qq.reader.common.utils.PackageUtils;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.buy.book.BookPayResult;
import com.qq.reader.cservice.onlineread.OnlineTagState;
import com.qq.reader.module.readpage.excerpt.ExcerptSource;
import com.qq.reader.module.sns.chaptercomment.manager.ChapterCommentManager;
import com.qq.reader.readengine.model.NoteData;
import com.qq.reader.readengine.search.SearchResult;
import com.ixlefen.readbase.model.Point;
import android.hardware.SensorEvent;
import android.util.LongSparseArray;
import com.qq.reader.ReaderLoginDelegate;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.cservice.adv.AdManager2;
import com.qq.reader.cservice.bookfollow.BookFollowManager;
import com.qq.reader.login.client.impl.LoginClientInitializer;
import com.qq.reader.login.client.impl.XXLoginActivity;
import com.qq.reader.module.bookchapter.ChapterManager;
import com.qq.reader.readengine.model.NoteData;
import com.qq.reader.module.readpage.business.note.NoteSyncManager;
import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphCommentManager;
import com.ixlefen.readbase.model.Chapter;
import android.os.Handler;
import com.qq.reader.ad.callback.AdRequestCallback;
import com.qq.reader.ad.dataprovider.AdDataProvider;
import com.qq.reader.common.login.parser.UserInfoParser;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.readertask.protocol.RentBookQueryTask;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.readpage.business.paypage.PayEvent;
import com.qq.reader.module.readpage.business.paypage.PayPriceEvent;
import com.qq.reader.module.readpage.readerui.dialog.PayTipDialog;
import com.qq.reader.common.charge.voucher.UserBalanceHelper;
import com.qq.reader.common.charge.voucher.model.PayReward;
import com.qq.reader.common.config.ReadCounter;
import com.qq.reader.common.dialog.TipDialog;
import com.qq.reader.cservice.bookfollow.BookFollowManager;
import com.qq.reader.cservice.buy.base.AutoBuyResult;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;
import com.qq.reader.module.batDownload.callback.BatDownloadCallback;
import com.qq.reader.module.batDownload.view.BuyViewConfig;
import com.qq.reader.module.readpage.business.paypage.model.IdeaInfo;
import com.xx.reader.worldnews.WorldNewsManager;
import com.qq.reader.common.db.handle.CopyrightDbHelper;
import com.qq.reader.common.utils.BundleUtil;
import com.qq.reader.common.utils.ReaderEventHub;
import com.qq.reader.cservice.buy.book.BookPayResult;
import com.qq.reader.cservice.onlineread.OnlineReadConfig;
import com.qq.reader.module.bookchapter.ChapterDataManager;
import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphCommentUrls;
import com.qq.reader.module.readpage.business.paypage.PayPage;
import com.qq.reader.module.tts.listener.TtsStateCallback;
import com.qq.reader.module.tts.manager.TtsStartParams;
import com.qq.reader.module.vip.VipManager;
import com.qq.reader.plugin.PluginManager;
import com.qq.reader.readengine.layout.LayoutCache;
import com.tencent.util.WeakReferenceHandler;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.dialog.BuyDialog;
import com.qq.reader.common.login.model.LoginInfo;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.module.batDownload.view.BatDownloadFullBuy;
import com.qq.reader.module.batDownload.view.BatDownloadPanel;
import com.qq.reader.module.batDownload.view.BatDownloadView;
import com.qq.reader.readengine.kernel.epublib.EpubLibUtils;
import com.ixlefen.baseutil.YWFileUtil;
import com.qq.reader.common.login.LoginResponseHandler;
import com.qq.reader.common.readertask.protocol.RentBookTask;
import com.qq.reader.common.readertask.protocol.VoteTypeQueryTask;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.buy.book.BookPayWorker;
import com.qq.reader.module.readpage.business.endpage.ui.data.EndPageData;
import com.qq.reader.module.rookie.model.RookieItem;
import com.qq.reader.view.dialog.Dialog4TabManager;
import com.qq.reader.ad.AdConfigManager;
import com.qq.reader.ad.AdPosition;
import com.qq.reader.ad.AdRequestHelper;
import com.qq.reader.ad.RewardAdManager;
import com.qq.reader.ad.config.AdPositionConfig;
import com.qq.reader.ad.reward.RewardVideoAd;
import com.qq.reader.module.bookchapter.online.ChapterRecord;
import com.qq.reader.module.readpage.business.endpage.data.log.EndPageLogger;
import com.qq.reader.module.readpage.business.paypage.PayPageInfo;
import com.qq.reader.module.readpage.business.paypage.core.PayPageCallback;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.tts.adv.TtsAdManager;
import com.xx.reader.worldnews.DefaultDisplayStrategy;
import com.xx.reader.worldnews.DisplayStrategy;
import com.qq.reader.utils.base.ReaderHelper;
import com.ixlefen.cooperate.adsdk.listener.ConfigRequestListener;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import android.content.ComponentName;
import android.os.IBinder;
import androidx.fragment.app.FragmentActivity;
import com.qq.reader.ad.RewardAdManager;
import com.qq.reader.ad.AdVipManager;
import com.qq.reader.ad.dataprovider.AdVipTipConfig;
import com.qq.reader.ad.utils.AdRewardVideoLogger;
import com.qq.reader.ad.tip.AdVipTipRecorder;
import com.qq.reader.common.charge.ChargeGuide;
import com.qq.reader.common.dialog.VipTipDialog;
import com.qq.reader.common.readertask.protocol.ReaderVipPayInfoTask;
import com.qq.reader.common.readertask.protocol.RewardVideoDeliverNewTask;
import com.qq.reader.module.bookstore.qnative.manager.RecBookManager;
import com.qq.reader.module.vip.VipPayInfoManager;
import com.qq.reader.module.worldnews.dialog.WorldNewsDialogHelper;
import com.xx.reader.worldnews.IWorldNewsDispatcher;
import com.xx.reader.worldnews.AbsWorldNewsAnimView;
import com.qq.reader.utils.DataCallback;
import com.qq.reader.view.BaseDialog;
import com.ixlefen.cooperate.adsdk.listener.AdSdkListener;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection,
        SensorEventListener, DbCallback, com.qq.reader.common.drm.DrmHelper.DrmCallback,
        com.qq.reader.common.screenadaptation.interfaces.CancelScreenAdaptation, ReadPageCallback,
        com.qq.reader.cservice.buy.book.BookPayListener,
        BookDownloadListener, com.qq.reader.module.readpage.business.paypage.controller.PayPageListener,
        ReaderPageSwither.PageSwitchListener, WorldNewsListener,
        PageListener.Callback, com.qq.reader.view.dialog.ReaderDialogManager.Callback, WebCallback,
        com.qq.reader.statistics.data.model.DynamicPageIdProvider {
    public static final int BUYBOOK_FROM_ONE_PRICE_POS = 100;

    public static final String URL_BD_TTS_PLUGIN = "http://static.cdn.example/bd/20170308/bdttsplugin.zip";

    public static boolean isReading = false;

    private MoreSettingDialog moreSettingDialog;


    private SeekBarDialog bottomMenuView;

    private PageToolbar bdView;


    private PageView brightnessView;

    private ProgressDialog progressDialog;


    private LoadingDialog loadingDialog;


    private LoadingDialog buyDialog;

    private ProgressDialog downloadProgressDialog;


    private ReaderSurfaceView surfaceView;


    private ToastView toastView;


    private com.qq.reader.cservice.onlineread.OnlineReadListener onlineListener;

    private CommonView pageMenu;


    private TopbarDialog topbarDialog;


    private BroadcastReceiver networkReceiver, extraReceiver,
            batteryReceiver, chapterUpdateReceiver, adActionReceiver,
            decoBgReceiver;


    private IntentFilter intentFilter;


    private CloudSyncHelper cloudManager;         // 云数据同步管理

    private int buyType;

    private boolean emptyBook;


    private String bookShortName;

    private ReadingTimeTracker mReadPageHelper;

    private AlertDialog alertDialog;

    private boolean autoBuyFlag;


    private ImageView coverImage;


    private BookDownloadListener bookDownloadHandler;

    private WebView mRookieView;


    /**
     * 加入书架弹窗之后执行的任务
     */
    private NextTask bookshelfDialogNextTask;

    private NoteSyncManager.NoteSyncListener mNoteManager;

    private int chapterTicketCount;

    public static final int FROMPAGE_NULL = 11000;

    public static final int FROMPAGE_BOOKSHELF = 11001;

    public static final int FROMPAGE_CATEGORY = 11002;

    public static final int FROMPAGE_WEB = 11003;

    private int explicitSwitchState;

    private ParagraphNoteFetcher mParagraphNoteFetcher;

    private NoteManager mNoteHelper;

    private Intent launchIntent;

    private int currentChapterIndex;

    private String currentChapterId;

    private PageAdvertismentView mAdvertismentView;

	// 广告轮询2
	private Timer adTimer2;

    private int mCurrentAdvIndex;

    private int pageHeight;

    /**
     * Display mode seen at the last syncTtsMode check. It is used to detect a change before the
     * view mode is reapplied.
     */
    private int lastDisplayMode;

    private com.qq.reader.view.dialog.ReaderDialogManager endPageDialog;


	/**
	 * 在线章节管理者
	 */
	private OnlineBookManager onlineChapterManager;

    private com.qq.reader.module.bookchapter.loader.ChapterLoader localChapterLoader;


	/**
	 * 处理在线章节打开
	 */
	private OnlineChapterHelper onlineChapterLoader;

    private boolean isOnlineChapterReady;

    private FlipContainerLayout flipContainer;

    private EndPageView endPageView;

    private ImageView activeTextView;

    private boolean activeTextShown;

    private BroadcastReceiver correctErrorBookReceiver;

    private View batDownloadContainer;

    private BatDownloadBuyView batDownloadBuyView;

    private com.qq.reader.module.batDownload.controller.BatDownloadTotalController batDownloadBuyHelper;

    private int batDownloadCount;

    private String pendingChapterIds;

    private boolean worldNewsShown;

    private com.qq.reader.module.worldnews.controller.WorldNewsListener worldNewsListener;

    private long worldNewsTime;

    private com.qq.reader.module.readpage.business.endpage.data.recommend.RecommendLoader recommendLoader;

    private com.qq.reader.module.readpage.business.endpage.data.card.EndPageCard endPageCard;

    private com.qq.reader.cservice.onlineread.auth.ChapterAuthHelper chapterAuthHelper;

    private long lastAuthTime;

    private com.qq.reader.utils.brightness.BrightnessHelper brightnessHelper;

    private com.qq.reader.readengine.turnpage.TurnPageController turnPageController;

    private long lastTurnPageTime;

    private AdManager2 advLoader;

    private AdManager2.OnSlotReadyListener advLoaderCallback;

    private AdvBannerView advBanner;

    private com.qq.reader.common.dialog.readpage.ReadPageDialogManager dialogManager;

    private com.qq.reader.common.dialog.readpage.ReadPageDialog pendingDialog;

    private com.qq.reader.common.dialog.DialogController dialogController;

    private long lastToastTime;

    private TtsStartListener ttsListener;

    private PluginHelper pluginHelper;

    private com.qq.reader.module.readpage.business.tips.view.ReadTipsController readTipsController;

    private Runnable pendingRunnable;

    private PageListener pageListener;

    private boolean pageListenerShown;

    private com.qq.reader.common.dialog.GuideDialog guideDialog;

    private WebPopupHelper webPopup;

    private LoadingDialog chargeLoadingDialog;

    private String pendingUrl;

    private boolean pendingUrlHandled;

    int lastPageIndex;

    public QRBook.VoteInfo mBookVoteInfo;

    public PageFooter mPageFooter;

    private com.qq.reader.cservice.onlineread.OnlineReadTask onlineReadTask;

    private PageDialog pageDialog;

    /**
     * 底部阅读进度条
     */
    private PageFixedBottomView fixedBottomView;


    /**
     * Volatile because the parser is read from dialog callbacks and may be replaced on another
     * thread.
     */
    private volatile BookParser bookParser;




    private HelpScrollLayout helpScrollLayout;          // 新手引导

    private ImageView helpImage;

    private QRBook currentBook;

    private BookmarkView bookmarkView;

    private int screenWidth;

    private int screenHeight;

    private PageHeader pageHeader;

    private ReaderPageReadTimeMissionView readTimeMissionView;

    /**
     * Log tag used for every Logger call in this class.
     */
    private final String pageTag;

    private DownloadBookManagerDelegate downloadManager = null;

    private BaseWebDialog webDialog = null;

    /**
     * Shared by every buy, rent and batch view in this screen. A negative balance is treated as
     * "not loaded yet": the rent dialog then shows a spinner and no amount.
     */
    private final UserBalance voucherManager = new UserBalance();

    private boolean addHistoryPending = false;

    private long lastShowTime = 0L;

    private boolean changeChapterShown = false;


    private int[] mAccountHintFlags = new int[2];


    private boolean isChapterReady = false;


    private boolean autoBuyAfterCharge = true;


    private final ClickActionHandler adClickHandler = new ClickActionHandler();

    public final AdDanmuHandler mAdDanmuHandler = new AdDanmuHandler();


    private boolean endPageFlipping;



    private boolean isSyncing;


    private int adStatusCode;



    private ReadPageHelper mReadPageHelper2 = new ReadPageHelper();


    private final PageBenchmark pageBenchmark = new PageBenchmark("ReaderPageActivity", 10 * 1000);


    private boolean isFirstOnlineLoad;

    private boolean isBookLoaded = false;


    /**
     * 上一个购买章节id
     */
    private int lastChapterId = -1;


    private boolean isLandscape;

    private boolean bookFreeCodeHandled = false;

    private boolean isMenuVisible = false;

  /**
   * True while a user-started batch download runs. It blocks a new buy view and gates the one-time
   * completion toast, resume and stats.
   */
  private boolean immersiveFlag;

    private boolean chapterDownloadOk = true;


    private boolean needRefresh = false;


    private boolean fullFreeBlack = false;

    public boolean isFullLimitFreeBlackBook = true;


    private boolean endPageInitialized;

    private final com.qq.reader.module.readpage.readerui.theme.ReaderUiListener pageColorHelper = (type, extra) -> {
        // Only event type 1 forwards a page message. Every other type is ignored.
        if (type == 1) {
            dispatchPageMessage();
        }
    };


    private long adLayerLastShowTime = 0L;


    boolean isCloudSyncing = false;


    boolean adPending = false;


    //阅读时长类任务
    private MissionInfo missionHelper = null;

    private final OnRequestMissionListener mReadTimeListener = new OnRequestMissionListener() {
        @Override
        public void onMissionsLoaded(List<MissionInfo> missionInfoList) {
            if (missionInfoList == null) {
                return;
            }
            // Only status 2 entries that come before the first status 0 or 1 entry are collected.
            // Any other status is skipped without stopping the scan.
            List<MissionInfo> serializableList = new ArrayList<>(missionInfoList.size());
            for (MissionInfo info : missionInfoList) {
                if (info.getStatus() == 2) {
                    serializableList.add(info);
                } else if (info.getStatus() == 0 || info.getStatus() == 1) {
                    break;
                }
            }
            if (!serializableList.isEmpty()) {
                // The mission dialog is shown only when at least one status 2 entry was collected.
                ReadTimeMissionManager.showMissions(ReaderPageActivity.this,
                        serializableList.toArray(new MissionInfo[0]));
            }
            // The read timer restarts for every non-null list, even when nothing was shown.
            // Posting to the view runs it on the UI thread.
            readTimeMissionView.post(() -> readTimeMissionView.startReadTimer(true));
        }

        @Override
        public void onError(Exception e) {
            // On error the trace is printed and the read timer is not restarted here.
            e.printStackTrace();
        }
    };

    boolean initDataFinished = false;

    private long fetchStartTime = 0L;

    private String cacheKey = "";

    private TaskStateChangeListener downloadCallback = new TaskStateChangeListener() {
        @Override
        public void onStateChanged(TaskStateContext changedInfo) {
            TaskStateEnum newState = changedInfo.getState();
            TaskStateEnum oldState = changedInfo.getInitialState();
            DownloadBookTask task = (DownloadBookTask) changedInfo.getTask();
            if (task == null) {
                return;
            }
            // Events for other books are dropped. With no current mark every task passes this
            // check, but only the install branch below acts without one.
            if (currentMark != null && task.getId() != currentMark.getBookId()) {
                return;
            }
            // A trial copy is recognised only by the exact format string "trial".
            boolean isTrial = "trial".equals(task.getBookFormat());
            if (newState == TaskStateEnum.Started) {
                int percent = 0;
                if (task.getSize() > 0L) {
                    // The percentage is computed in float and truncated, e.g. 512000 of 2048000
                    // bytes gives 25. When the size is 0 or unknown it stays 0, so there is no
                    // division by zero.
                    percent = (int) ((task.getCurrentSize() * 100f) / task.getSize());
                }
                // Progress is posted only while the current mark is a download mark. Other mark
                // types never see message 8001.
                if (currentMark != null && currentMark instanceof DownloadMark) {
                    Message msg = Message.obtain();
                    msg.what = 8001;
                    msg.arg1 = 1;
                    msg.obj = percent;
                    mHandler.sendMessage(msg);
                }
            } else if (newState == TaskStateEnum.Installing && oldState != TaskStateEnum.Installing) {
                if (isTrial && currentMark != null) {
                    //如果是试读本, 则需要改变下 markid
                    if (BookFileUtils.isTrialFile(currentMark.getId())) {
                        BookshelfDbHelper.getInstance().deleteMark(currentMark.getId());

                        currentMark.setBookName(task.getFullName());
                        currentMark.setId(task.getFilePath());
                        // The order is to update the shelf path, then add the mark under its new
                        // id, then save it. All of this happens before 8003 is posted, so the
                        // handler sees the renamed mark.
                        BookshelfDbHelper.getInstance().updateBookPath(task.getId(), task.getFilePath());
                        BookshelfDbHelper.getInstance().addMark(currentMark);
                        BookshelfDbHelper.getInstance().saveMark(currentMark, true);
                    }
                }
                // This is set for every installing task, trial or not, even when there is no
                // current mark.
                cacheKey = task.getFilePath();
                Message msg = Message.obtain();
                msg.what = 8003;
                // arg1 tells the handler whether the installed file was a trial copy (1) or not
                // (0).
                msg.arg1 = isTrial ? 1 : 0;
                msg.obj = task.getId();
                mHandler.sendMessage(msg);
            } else if ((newState == TaskStateEnum.Failed && oldState != TaskStateEnum.Failed)
                    || (newState == TaskStateEnum.DeactivePrepared && oldState != TaskStateEnum.DeactivePrepared)
                    || (newState == TaskStateEnum.DeactiveStarted && oldState != TaskStateEnum.DeactiveStarted)) {
                // Failures and deactivations are reported only on the transition into the state,
                // not on repeats of the same state.
                Message msg = Message.obtain();
                msg.what = 8018;
                msg.arg1 = 1; //标记异常消息来自书籍下载
                mHandler.sendMessage(msg);
            }
        }
    };


    private boolean chapterJumping;

    /**
     * Single toast reused by toAutoMode, so repeated refusals update one toast.
     */
    private ReaderToast chapterDownloadHolder;

    private boolean hasInitialized = false;




    private boolean hardCoverLoginPending;

    public String CLOUD_SYN_TASK_RESULT_BOOKID = "CLOUD_SYN_TASK_RESULT_BOOKID";

    public String CLOUD_SYN_TASK_RESULT_CHAPTERID = "CLOUD_SYN_TASK_RESULT_CHAPTERID";

    public String CLOUD_SYN_TASK_RESULT_OFFSET = "CLOUD_SYN_TASK_RESULT_OFFSET";


    /**
     * This requires mBookpage to be set, and it starts out null.
     */
    private void dispatchPageMessage() {
        final Message msg = Message.obtain();
        msg.what = 80000015;
        // The message is handed to the page switcher rather than to mHandler.
        mBookpage.dispatchReaderMessage(msg);
    }

    private BroadcastReceiver chapterDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // Actions are matched ignoring case. Results are only forwarded to the handler, so
            // chapter handling runs on the handler's thread.
            if ("com.xx.reader.chapter.DownloadSucess".equalsIgnoreCase(action)) {
                getHandler()
                        .obtainMessage(21007)
                        .sendToTarget();
            } else if ("com.xx.reader.chapter.DownloadFailed"
                    .equalsIgnoreCase(action)) {
                getHandler()
                        .obtainMessage(21008)
                        .sendToTarget();
            }
        }
    };


    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xx.reader.share.respon".equals(action)) {
                // A missing "success" extra reads as 0 and is treated as failure.
                int flag = intent.getIntExtra("success", 0);
                if (flag == 1) {
                    // The share reward is requested only while addHistoryPending is set and the
                    // end page still offers the reward.
                    if (addHistoryPending) {
                        if (!ReaderPageActivity.this.endPageView.isShareRewardAvailable()) {
                            return;
                        }
                        ShareNetTask shareTask = new ShareNetTask(getBookNetID(),
                                new NetTaskListener() {
                                    @Override
                                    public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long bufferSize) {
                                        try {
                                            final JSONObject json = new JSONObject(result);
                                            // A missing retCode defaults to -1, which counts as
                                            // failure. A missing giftcnt defaults to 0, which
                                            // means no toast.
                                            final int retCode = json.optInt("retCode", -1);
                                            final int coupon = json.optInt("giftcnt");
                                            if (retCode == 0 && coupon != 0) {
                                                // This is a network callback, so the end page view
                                                // and the toast are touched only on the UI thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        endPageView.showShareReward();
                                                        ReaderToast.makeText(getApplicationContext(),
                                                                "\u83b7\u5f97" + coupon + "\u4e66\u5238",
                                                                0).show();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                        }
                                        // JSON errors are swallowed above, so this log line runs
                                        // whether parsing succeeded or not.
                                        Logger.i(
                                                pageTag,
                                                Logger.formatLogMsg("shareBroadcastReceiver.onReceive",
                                                        "shareTask.onConnectionRecieveData", "")
                                        );
                                    }

                                    @Override
                                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                                        Logger.e(
                                                pageTag,
                                                Logger.formatLogMsg("shareBroadcastReceiver.onReceive",
                                                        "shareTask.onConnectionError", e.getMessage())
                                        );
                                    }


                                });

                        // The request goes through the shared task handler, and its callbacks
                        // arrive off the UI thread.
                        ReaderTaskHandler.getInstance().addTask(shareTask);
                    }
                }
            }
        }
    };


    private boolean isTouchDown = false;

    private Runnable mTouchEndRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                TtsInputHolder inputHolder = TtsManager.getInstance().getInputHolder();
                // TTS starts only when the TTS range is visible and no selection is active.
                // Otherwise the touch end does nothing.
                if (!isTtsRangeVisible(inputHolder) || !isSelectionInactive()) {
                    return;
                }
                // Selection mode is left before playback starts on the top page.
                mBookpage.exitSelectMode();
                mBookpage.getTopPage().getTtsModeController().startTts(inputHolder);
            } catch (Exception e) {
                // Any exception is printed and swallowed, so this runnable never throws to whoever
                // posted it.
                e.printStackTrace();
            }
        }
    };

    /**
     * 章节书签详细信息
     */
    private Mark[] chapterMarks;


    boolean isCoverShown = false;


    private boolean isFontChanged = false;


    private int pendingFontSize = -1;

    /**
     * Cached charge amount; charge recalculates it only while it is zero or below.
     */
    private int chargeAmount;

    /**
     * Set, together with chargeAmount, just before a charge is started from one of the buy views.
     */
    boolean buyPending;


    boolean isSwitching = false;


    int onePriceAmount = 0;


    int payRetryCount = 0;


    boolean isPayPageShown = false;


    public int mRecBookControlCount = 0;


    public ReaderPageActivity() {
        // pageTag is final and assigned only here. It is the tag for the share request logs.
        pageTag = "ReadPageLog";

    }


    public final int MENU_ID_MARK_DIR = 0;

    public final int MENU_ID_TEXT_SEARCH = 1;

    public final int MENU_ID_JUMP = 2;

    public final int MENU_ID_LIGHT = 3;

    public final int MENU_ID_BACK = 4;

    public final int MENU_ID_BACKGROUND = 5;

    public final int MENU_ID_FONT_ZOOM = 6;

    public final int MENU_ID_AUTOREAD = 7;

    public final int MENU_ID_BACK_LAST = 8;

    public final int MENU_ID_SETTING = 9;

    public final int MENU_ID_DOWNLOAD_ALL = 10;

    public final int MENU_ID_WEB_DIR = 11;

    public final int MENU_ID_ORITATION = 12;

    @Deprecated
    public final int MENU_ID_VOTE = 13;

    public final int MENU_ID_COMMENT = 14;

    public final int MENU_ID_SKIP_AUTHOR_RELEVANT = 15;


    public boolean isJumpOk;


    private int errorCode = -1;



    public ReaderPageSwither mBookpage;                // 阅读view

    public EndPageView readerEndPager = null;

    /**
     * 是否成功读取改书
     */
    private boolean areaClickEnabled = true;

    private boolean bookChanged = false;

    private boolean isChapterSwitching = false;


    private Mark currentMark;

    private int bookType = 0;


  /**
   * Volatile so writes are seen by other threads without locking.
   */
  volatile boolean isActive;

    private BroadcastReceiver batteryListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast this receiver gets triggers a new mission request, and the result
            // goes to mReadTimeListener.
            ReadTimeMissionManager.requestMissions(0L, mReadTimeListener);
        }
    };


    private BroadcastReceiver loginClientReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Message message;
            if (JSLogin.ACTION_LOGIN_OK.equals(action)) {
                // A login broadcast alone is not enough. Message 1285 is sent only when
                // LoginManager confirms a logged-in state.
                if (LoginManager.isLoggedIn()) {
                    message = mHandler.obtainMessage(1285);
                    mHandler.sendMessage(message);
                }
            }
        }
    };



    private int mReadFrom;

    private int openSource = 0;

    private final int ACTION_NONE = 0;

    private final int ACTION_NEXT = 1;



    private final int ACTION_PREV = 2;

    /**
     * Set only by topbar command 1020 in this class.
     */
    public boolean addOnlineHistoryToShelf;

    private boolean hasFocusedOnce = false;


    Sensor sensor;


    /** 阅读类型，0 为本地书 */
    private int readType;

    private int requestCode = -1;

    private final int REQUEST_LOGIN = 10001;

    private final int REQUEST_BUY = 10002;

    private boolean isFirstResume = true;


    /**
     * Out-parameters filled by shouldShowBuyPrompt and passed straight to setEdgeState.
     */
    private class StateFlags {
        boolean loaded;
        boolean visible;
    }


    // Shows the first pending advertisement and schedules hiding it
    private class AdvShowTask extends TimerTask {
        @Override
        public void run() {
            // This runs on a Timer thread and uses only the first item for this position. Views
            // are changed only through mHandler messages.
            List<Advertisement> list = AdvertisementHandle.getInstance(ReaderPageActivity.this.getApplicationContext())
                    .getAdvertisements("100101");
            if (list != null && list.size() > 0) {
                Advertisement item = list.get(0);
                if (item != null) {
                    // The item's status is set to 0 and persisted before the show message is
                    // posted.
                    item.setStatus(0);
                    AdvertisementHandle.getInstance(ReaderPageActivity.this.getApplicationContext()).updateAdvertisement(item);
                    Message message = ReaderPageActivity.this.mHandler.obtainMessage();
                    message.obj = item;
                    message.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(message);
                    // The hide is scheduled 15000 ms (15 s) after the show, on adTimer2. adTimer2
                    // must already exist when this task runs.
                    ReaderPageActivity.this.adTimer2.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }


    private class AdvHideTask extends TimerTask {
        @Override
        public void run() {
            // This also runs on a Timer thread, so hiding is done by the handler on receipt of
            // 1209.
            Message message = ReaderPageActivity.this.mHandler.obtainMessage();
            message.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(message);
        }
    }


    private BroadcastReceiver audioBookReceiver;



    private ReaderConfigCache dataCache;

    private AdManager2 adManager;


    private AdSlot adLoader;


    private AdvBannerView adManager2;

    private ToastView balanceDialog;

    private long advShowTime;

    private PluginHelper pluginLoader;

    private ChapterBuyHelper chapterBuyHelper;

    private Runnable guideRunnable;

    private CommonSettingDialog bubbleView;


    /**
     * 在线数据处理
     */
    private OnlineReadTask onlineReadManager;


    private PageDialog bottomBar;


    /**
     * 电子书
     */
    private QRBook book;

    private int select;


	/**
	 * Shows the first pending ad of position 100101 and schedules hiding it after 15 seconds.
	 */
	private class AdShowTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so display (1208) and hiding (1209) are posted to mHandler
			// for the UI thread.
			List<Advertisement> list = AdvertisementHandle.getInstance(ReaderPageActivity.this.getApplicationContext())
					.getAdvertisements("100101");
			if (list != null && list.size() > 0) {
				Advertisement item = list.get(0);
				if (item != null) {
					// The item's new state is saved before the show message is posted.
					item.setStatus(0);
					AdvertisementHandle.getInstance(ReaderPageActivity.this.getApplicationContext()).updateAdvertisement(item);
					Message message = ReaderPageActivity.this.mHandler.obtainMessage();
					message.obj = item;
					message.what = 1208;
					ReaderPageActivity.this.mHandler.sendMessage(message);
					// Each ad shown schedules its own hide task 15 seconds later.
					ReaderPageActivity.this.adTimer.schedule(new AdHideTask(), 15000L);
				}
			}
		}
	}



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


    private class FlagPair {
        boolean first;
        boolean second;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config cache is read before super.onCreate, so endPageInitialized is already set
        // while the base class initialises.
        dataCache = ReaderConfigCache.getInstance();
        endPageInitialized = dataCache.isEnabled();
        // The time log is reset first so the splits through onCreate cover this launch only.
        ReaderApplication.timeLog.reset();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onCreate");
        super.onCreate(savedInstanceState);
        pageBenchmark.load();
        ReaderApplication.timeLog.addSplit("super ReaderPageActivity onCreate");
        // 设置是否显示黑色遮罩
        setIsShowNightMask(false);
        // 关闭右滑返回
        setSwipeBackEnable(false);
        ttsListener = new TtsStartListener() {

            @Override
            public boolean tryStartTts() {
                // Returns false when TTS belongs to another book, leaving the caller to handle it.
                // For this book it moves the page to the TTS position and closes all panels.
                if (!TtsManager.getInstance().isCurrentBook(book)) {
                    return false;
                }
                handleTtsPlayback();
                dismissAllPanels();
                return true;
            }
        };
        TtsManager.getInstance().addStartListener(ttsListener);
        //获得下载管理器
        downloadManager = (DownloadBookManagerDelegate) TaskModuleCenter.getDelegate(TaskModuleTypeBook.class);
        // DownloadServices may return null. Then no task listener is added and the background init
        // below is skipped as well.
        if(downloadManager != null){
        	downloadManager.addTaskListener(TaskStateEnum.values(), downloadCallback);
        }
        advShowTime = System.currentTimeMillis();
        pluginLoader = PluginHelper.getInstance();
        
        // A failure here is only logged and creation goes on, so readType keeps its earlier value.
        try {
            detectBookType();
        } catch (Exception e) {
            Logger.e("ReadPageLog", Logger.formatLogMsg("onCreate", "readerpage getBookTypeFromIntent", "exception :" + e.toString()));
        }
           
        
        isChapterReady = LoginManager.isLoggedIn();
        hasFocusedOnce = false;
        OnlineReadConfig.readPageActive = true;
        // This reads the stored full-screen flag before initReaderSettings overwrites it with
        // true. So mCurrentAdvIndex reflects the setting from before this launch.
        mCurrentAdvIndex = Config.ReadConfig.isFullScreen(ReaderPageActivity.this.getApplicationContext()) ? 1024
                : 0;

        // This forces full-screen and immersive mode, turns auto-read off and sets page mode 1 in
        // saved config. It runs before pageHeight, lastDisplayMode and initView read config.
        initReaderSettings();
        // pageHeight holds only 1 or 0 here, the header flag, not a measurement.
        pageHeight = Config.UserConfig.isShowHeader(ReaderPageActivity.this.getApplicationContext()) ? 1 : 0;

        setAdLoading(Config.ReadConfig.isFirstRead(ReaderPageActivity.this.getApplicationContext()));

        ReaderStatus.setGuideShowing(false);

        lastDisplayMode = Config.ReadConfig.getDisplayMode(ReaderPageActivity.this
                .getApplicationContext());
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initView start");
        initView();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initView end");
        applyReaderSettings();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initFromUserConfig end");
		// 读取当前电量
		try {
			// A null receiver returns the sticky ACTION_BATTERY_CHANGED intent without registering
			// anything. This gives the footer a value at once. A null result is absorbed by the
			// catch. Scale defaults to 100, so a missing scale extra reads the level as a percent,
			// e.g. 57 of 100.
			Intent batteryStatus = registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE,100);
			mPageFooter.updateBattery(level, scale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This receiver and intentFilter are only built in onCreate; onCreate does not register
		// them.
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,100);
					mPageFooter.updateBattery(level, scale);
				}
			}
		};
		intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		  
		//初始化同步管理器
		cloudManager = new CloudSyncHelper(ReaderPageActivity.this.getApplicationContext(), mHandler, 1);
		// 设置统计参数
		setStatPageName("readerpage");
		// 开启硬件加速
		if (AppSwitch.isHardwareAccelerated()) {
			// 16777216 is 0x01000000, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED. It is
			// passed as both flags and mask, so only that bit changes.
			getWindow().setFlags(16777216, 16777216);
		}
		launchIntent = this.getIntent();
		//在后台线程处理耗时的操作
        ReaderTaskHandler.getInstance().addTask(new ReaderLongTask() {
            @Override
            public void run() {
                super.run();
                if(downloadManager!=null) {
                downloadManager.init(ReaderPageActivity.this.getApplicationContext());
                }
                preLoadData();
            }
        });

		ReadPageCallbackManager.getInstance().addCallback(this);
		ReaderApplication.timeLog.addSplit("ReaderPageActivity oncreate end");
		ScreenModeUtils.initReaderPageBezelLess(this,mPageFooter);
		registerDecoReceiver();
        registerAudioBookReceiver();
        registerAdReceiver();

        chapterBuyHelper = new ChapterBuyHelper(this);

        // Registration failures are printed and ignored so onCreate still completes.
        // batteryListener receives the two login-state actions here.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.xx.reader.loginok");
            intentFilter.addAction("com.xx.reader.login.out");
            registerReceiver(batteryListener, intentFilter);

            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction(LoginClientConstant.REMOTE_LOGOUT_ACTION);
            registerReceiver(loginClientReceiver, intentFilter2);
        } catch (Exception e) {
            e.printStackTrace();
        }

		// 阅读时长任务初始化
		ReadTimeMissionManager.setReaderOpen(true);
		// The reader-open and reading-book flags are set before the first read-time query. The
		// young-mode receiver repeats the same query with 0L.
		ReadTimeMissionManager.setReadingBook(getBookNetID(), true);
		ReadTimeMissionManager.queryReadTime(0L, mReadTimeListener);
		if (PushStatusUtils.needReport(ReaderApplication.getApplicationImp())) {
			Map<String, String> params = new HashMap<String, String>();
			// "1" when notifications are enabled for the app, otherwise "0". This is sent only
			// when needReport returns true.
			params.put("origin", NotificationsUtils.isNotificationEnabled(ReaderApplication.getApplicationImp())?"1":"0");
			RDM.statImmediately("event_push_status", params, this);
		}

		registerYoungerModeReceiver();
        ThemeManager.getInstance().addListener(this.pageColorHelper);
    }


    /**
     * Posts message 1268 only when a guide config exists and the stored show count has not passed
     * showLimit. The test is a strict ">", so a count equal to showLimit still schedules. Nothing
     * is posted unless isCloudSyncing or isAfterCloudSync is true.
     */
    private void scheduleGuideTimer(boolean isAfterCloudSync){
        RookieInfo c = RookiePresenter.getInstance()
                .getRookieInfo(47, "p9");
        if (c == null) {
            return;
        }
        int showCount = c.config.showLimit;
        if (Config.UserConfig.getGuideShowCount() > showCount){
            return;
        }

        long curTime = System.currentTimeMillis();
        // deadline is in seconds and is turned into milliseconds. For example, 2000 s gives
        // 2,000,000 ms.
        long targetTime = c.config.deadline * 1000L;

        // A deadline less than 86,400,000 ms (one day) away gives a show time of now + 180,000 ms
        // (3 min). This includes a deadline already in the past. A later deadline is used as the
        // show time itself. adLayerLastShowTime changes only when isAfterCloudSync is true;
        // otherwise its earlier value is reused.
        if (targetTime - curTime < 86400000L) { // 距离目标时间少于1天
            if (isAfterCloudSync) {
                adLayerLastShowTime = curTime + 180000L; // 3分钟后显示
            }
        } else {
            if (isAfterCloudSync) {
                adLayerLastShowTime = targetTime;
            }
        }
        if (isCloudSyncing || isAfterCloudSync) {
            guideRunnable = new Runnable() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage(1268);
                    mHandler.sendMessage(msg);
                }

            };
            // The delay never drops below 1000 ms. For example, a show time 400 ms away or already
            // past still waits 1 s.
            getHandler().postDelayed(guideRunnable, Math.max(1000L, adLayerLastShowTime - curTime));
        }
    }


    /**
     * Acts only once a guide runnable exists. Setting isCloudSyncing to true lets a later
     * scheduleGuideTimer(false) schedule the guide again.
     */
    private void cancelGuideTimer() {
        if (guideRunnable != null) {
            isCloudSyncing = true;
            getHandler().removeCallbacks(guideRunnable);
        }
    }


	private void initReaderSettings() {
		applyDisplaySettings();
		Config.ReadConfig.setAutoRead(this, false);
		Config.ReadConfig.setPageMode(this, 1);
	}


	private boolean isSpecialBookType() {
		try {
			// Any exception along this chain reads as false, so ads stay off until the book core
			// is available.
			return mBookpage.getBookCore().getBook().getBookType() == 2;
		} catch (Exception e) {
			return false;
		}
	}


    /**
     * 更新朗读状态并上报收听时长
     */
	public void listenTimeUpload(boolean isStart){
	    // isReading is static and shared by every instance. TTS time is uploaded only while
	    // playing. The audio service sync runs whenever the service is set, and a RemoteException
	    // is only printed.
	    isReading = isStart;
        if (TtsFacade.myFacade().isPlaying()) {
            TtsManager.getInstance().uploadListenTime();
        }
        try {
            if(AudioPlayerClient.service != null)
                AudioPlayerClient.service.syncListenTime();
        }catch(RemoteException e){
            e.printStackTrace();
        }
    }


	// 注册少年模式开关状态变化广播
    private void registerYoungerModeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_younger_mode_change");
        // This receiver is registered on the context, unlike the three receivers on
        // LocalBroadcastManager. It has to be removed with unregisterReceiver, not through
        // LocalBroadcastManager.
        networkReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceiveBroadcast(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (TextUtils.equals(action, "broadcast_younger_mode_change")) {
                    startAdFreeCountdown();
                    ReadTimeMissionManager.queryReadTime(0L, mReadTimeListener);
                }
            }
        };
        registerReceiver(networkReceiver, intentFilter);
    }


    private void registerAudioBookReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastAction.actionSetReaderPageAutoPay);
        audioBookReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceiveBroadcast(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (TextUtils.equals(action, BroadcastAction.actionSetReaderPageAutoPay)) {
                    if (onlineReadManager == null) {
                        return;
                    }
                    OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                    if (onlineTag == null) {
                        return;
                    }
                    boolean previousAutoPay = onlineTag.getAutoPay();
                    // The extra defaults to the current value, so a broadcast without "auto_pay"
                    // leaves the tag unchanged.
                    boolean autoPay = intent.getBooleanExtra("auto_pay", previousAutoPay);
                    onlineTag.setAutoPay(autoPay);
                    Logger.d("AUTO_PAY", "onReceiveBroadcast: autoPay: " + autoPay);
                }
            }
        };
        // Registered on LocalBroadcastManager, so only broadcasts sent in this process through it
        // arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(audioBookReceiver, intentFilter);
    }



    private void registerDecoReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_DECO_READING_BG_UPDATE");
        decoBgReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceiveBroadcast(Context context, Intent intent) {
                if ("BROADCAST_DECO_READING_BG_UPDATE".equals(intent.getAction())) {
                    // Resources are refreshed only when the deco plugin is ready. The popup
                    // refresh and style change run either way.
                    if(DecoUtils.isPluginReady()) {
                        pluginLoader.refreshResources(ReaderPageActivity.this);
                    }
                    refreshPopupView();
                    onStyleChange(8);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(decoBgReceiver, intentFilter);
    }


    private void registerAdReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xx.reader.readpage.openvip");
        intentFilter.addAction("com.xx.reader.readpage.playrewardvideo");
        intentFilter.addAction("com.xx.reader.readpage.adfeedback");
        adActionReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceiveBroadcast(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                Bundle bundle = intent.getExtras();
                // The extras bundle is passed on as is and may be null.
                if (TextUtils.equals(action, "com.xx.reader.readpage.openvip")) {
                    showOpenVipDialog(String.valueOf(getBookNetID()), bundle);
                    Logger.d("ADCloseAction", "READ_PAGE_OPEN_VIP_ACTION");
                } else if (TextUtils.equals(action, "com.xx.reader.readpage.playrewardvideo")){
                    showRewardVideoAd(String.valueOf(getBookNetID()), bundle);
                    Logger.d("ADCloseAction", "READ_PAGE_PLAY_REWARD_VIDEO_ACTION");
                } else if (TextUtils.equals(action, "com.xx.reader.readpage.adfeedback")) {
                    new AdFeedbackDialog(ReaderPageActivity.this).show();
                    Logger.d("ADCloseAction", "READ_PAGE_AD_FEED_BACK_ACTION");
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(adActionReceiver, intentFilter);
    }


    private void refreshPopupView() {
        if (bubbleView != null && bubbleView.isShowing()) {
            bubbleView.refreshBackground();
            bubbleView.refreshItems();
            bubbleView.refreshLayout();
        }
    }


    private void unregisterDecoReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(decoBgReceiver);
    }


	/**
	 * readType 1 reopens the online book at the TTS chapter index. readType 0 jumps by chapter id,
	 * with different flags for EPUB parsers. readType 3 maps the id to an index first. Any other
	 * value only resets the flip state.
	 */
	private void handleTtsPlayback() {
		refreshPageIfNeeded();
		if (readType == 1) {
			OnlineTag onlineTag = TtsManager.getInstance().getOnlineTag();
			if(onlineTag != null) {
				onlineTag.setNeedRefresh(false);
				ReadPosition chapterPoint = TtsManager.getInstance().getCurrentPosition();
				if(chapterPoint != null) {
					onlineTag.setCurChapterId(chapterPoint.getChapterIndex());
                    onlineTag.setNeedRefresh(false);
                    onlineTag.setJumpChapter(true);
				}
				openOnlineBook(onlineTag);
			}
		} else if (readType == 0) {
			long chapterId = TtsManager.getInstance().getCurrentPosition().getChapterId();
			Logger.i("ReadPageLog", Logger.formatLogMsg("createDialog",
					"DIALOG_CLOUD_DOWNLOAD", "TYPE_LOCAL  chapter id = "
					+ chapterId));
			ReadPosition chapterPoint = new ReadPosition();
			chapterPoint.setChapterId(chapterId);
			if (book != null) {
				// Set before jumpToPoint so the jump sees this command; skipped when no book is
				// loaded.
				book.mTurePageCmd = 102;
			}
            if (this.bookParser instanceof EpubBookParser) {
                jumpToPoint(chapterPoint, true, true, true);
            } else {
                jumpToPoint(chapterPoint, false, true, false);
            }
		} else if(readType == 3) {
            long chapterId = TtsManager.getInstance().getCurrentPosition().getChapterId();
			ReadPosition chapterPoint = new ReadPosition();
			chapterPoint.setChapterId(chapterId);
			int chapterIndex = ((BookFileParser) this.bookParser).getChapterIndex(chapterPoint);
			// Accepted indexes run from 1 to chapterCount. With 20 chapters, 1..20 jump, while 0
			// or 21 are dropped without a jump.
			if (chapterIndex >= 1 && chapterIndex <= this.onlineReadManager.getOnlineTag().getTotalChapterCount()) {
			    chapterPoint.setChapter(chapterIndex,chapterId);
			    jumpToPoint(chapterPoint,false,true,false);
            }
		}
		// Any flip state other than 100 is reset after the position change.
		if (flipContainer.getCurrentState() != 100) {
			flipContainer.resetState();
		}
	}


	/**
	 * Shows the dialog only for a book whose net id is stored as true. It shows once per logged-in
	 * user id, or once under "nouserlogin" when logged out. The book flag is never cleared here.
	 */
	public void firstShowGuideDialog() {
		SharedPreferences chapterCommentConfig = ReaderApplication
				.getApplicationImp().getSharedPreferences(
						"NAME_CHAPTER_COMMENT_CONFIG",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = chapterCommentConfig.edit();
		if (book != null) {
			if (chapterCommentConfig.getBoolean("" + book.getBookNetId(), false)) {
				if (LoginManager.isLoggedIn()) {
					if (!chapterCommentConfig.getBoolean(LoginManager.getLoginUser().getUserId(), false)) {
						showCommentDialog(ReaderPageActivity.this);
						editor.putBoolean(LoginManager.getLoginUser().getUserId(), true);
					}
				} else {
					if (!chapterCommentConfig.getBoolean("nouserlogin", false)) {
						showCommentDialog(ReaderPageActivity.this);
						editor.putBoolean("nouserlogin", true);
					}
				}
				// commit() writes synchronously on the calling thread. It also runs when nothing
				// was put.
				editor.commit();
			}
		}
	}

	
	public void showCommentDialog(Activity ctx) {
		balanceDialog = new ToastView(ctx);
		balanceDialog.show();
	}

	// 加载广告
	private void loadBookAdv() {
        // Runs once per activity. A missing book or an existing adManager skips the whole setup.
        if (book != null && adManager == null) {
            // Net ids of 0 or below pick the first slot id and positive ids the second. The same
            // test feeds showAdSlot.
            String adId = book.getBookNetId() <= 0L ? "103921" : "103844";
            adManager = new AdManager2(adId, book.getBookNetId(), adManager2);
            adManager.setOnSlotReadyListener(new AdManager2.OnSlotReadyListener() {
                @Override
                public void onSlotReady(AdSlot slot) {
                    if(bottomBar != null) {
                        bottomBar.showAdSlot(slot, book.getBookNetId() <= 0L);
                    } else {
                        // If the bottom bar does not exist yet, the slot is kept in adLoader.
                        adLoader = slot;
                    }
                }
            });
            adManager2.setShowAdv(shouldShowAdv());

            if (mPageFooter != null) {
                mPageFooter.setAdvView(adManager2);
                adManager2.refresh();
            }
        }
	}


	private boolean shouldShowAdv() {
		// All three must hold: special book type, readType not 0, and adLevel within adLevelLimit.
		return this.isSpecialBookType() && this.readType != 0 && ReaderStatus.adLevel <= ReaderStatus.adLevelLimit;
	}


    @Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// On screens larger than LARGE, the whole screenLayout is set to LARGE just while the menu
		// opens. It is then restored from the saved copy.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}


	/**
	 * Forces full-screen and immersive mode in saved config, then reapplies the screen display to
	 * this window.
	 */
	private void applyDisplaySettings() {
		Config.ReadConfig.setFullScreenMode(ReaderPageActivity.this, true);
		Config.UserConfig.setImmersiveMode(ReaderPageActivity.this, true);
		ScreenModeUtils.refreshScreenDisplay(ReaderPageActivity.this,getWindow());
	}

	private boolean fromAdvFlag;

	private ImageView helpImageView;

	private String bookKey;

	private long lastPayTime;


	private BroadcastReceiver decoReceiver;

	private int bookmarkHeight;

	private OnlineReadHelper mOnlineReadHandler;


	/**
	 * While a history add is pending, the whole refresh, including the base class handling, is
	 * skipped.
	 */
	@Override
	public void afterGiftListRefresh(int type) {
		if (addHistoryPending)
			return;

		super.afterGiftListRefresh(type);
		if (type == 1 && fromAdvFlag) {
			// The flag is cleared first so this branch runs at most once per flag set.
			fromAdvFlag = false;
			Logger.d("ReaderPageLayer", "afterGiftListRefresh");
			// When a countdown is configured it is compared with 30 days; otherwise the default
			// day count is.
			if (AppConfigTimestamp.ReadPageConfig.getGiftCountdownDays() > 0) {
				if (AppConfigTimestamp.ReadPageConfig.getGiftCountdownDays() > 30
						|| AppConfigTimestamp.ReadPageConfig.getGiftIntervalDays() > 30)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							AppConfigTimestamp.ReadPageConfig.setGiftTipShown(true);
							ReaderToast
									.makeText(getFromActivity(),
											R.string.xo, 0)
									.show();
							// Message 80000003 is sent to the page layers only when no page
							// animation is running.
							if (!mBookpage.getTopPage().getAnimationProvider().isAnimating())
								mBookpage.getPageLayers().getHandler()
										.sendEmptyMessage(80000003);
						}
					});
				else {
					// A failure to run the URL is logged and swallowed, so the rest of the refresh
					// still runs.
					try {
						URLCenter.excuteURL(getFromActivity(), bookKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (AppConfigTimestamp.ReadPageConfig.getGiftDefaultDays() > 30
					|| AppConfigTimestamp.ReadPageConfig.getGiftIntervalDays() > 30) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						AppConfigTimestamp.ReadPageConfig.setGiftTipShown(true);
						ReaderToast
								.makeText(getFromActivity(),
										R.string.xo, 0).show();
						if (!mBookpage.getTopPage().getAnimationProvider().isAnimating())
							mBookpage.getPageLayers().getHandler()
									.sendEmptyMessage(80000003);
					}
				});
			} else {
				try {
					URLCenter.excuteURL(getFromActivity(), bookKey);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// After a book change only the rookie guide 47 check runs; the pay dialog and ExtraPage
		// rebuild run only when the book is unchanged and type is 2.
		if (bookChanged) {
			bookChanged = false;
			final RookiePresenter rkp = RookiePresenter.getInstance();
			if (rkp.canShow(47)) {
				Message msg = mHandler.obtainMessage(1269);
				mHandler.sendMessage(msg);
			}
		} else {
			int btype = onlineChapterLoader.getPayType();
			if (type == 2
					&& (btype == 1009 || btype == 1003 || btype == 1005))
				showOnlineChapterBuyDialog();
			if (type == 2
					&& (mBookpage.getBookCore().getReaderInput().getCurrentPage() instanceof ExtraPage)) {
				rebuildAfterOpenAdVip();
			}
			showRookieGuide();
		}
	}


	private class AdPollTask extends TimerTask {
		@Override
		public void run() {
			List<Advertisement> metas = AdvertisementHandle.getInstance(getApplicationContext())
					.getAdvertisements("100101");
			// A null list, an empty list or a null first entry ends the poll without a message or
			// a hide task.
			if (metas == null) {
				return;
			}
			if (metas.size() <= 0) {
				return;
			}
			Advertisement meta = metas.get(0);
			if (meta == null) {
				return;
			}
			// The status change is written back through updateAdv before the handler receives the
			// ad.
			meta.setStatus(0);
			AdvertisementHandle.getInstance(getApplicationContext()).updateAdvertisement(meta);
			// This runs on the timer thread, so the ad is passed to mHandler as a message rather
			// than handled here.
			Message msg = mHandler.obtainMessage();
			msg.obj = meta;
			msg.what = 1208;
			mHandler.sendMessage(msg);
			// The hide message follows 15000 ms (15 s) after the show message. It is scheduled
			// only when an ad was actually sent.
			adTimer2.schedule(new AdHideTask(), 15000L);
		}
	}


	private void initHelpView() {
		if (AppConstants.showReadPageHelp) {
			// The flag is cleared before inflating, because a ViewStub can be inflated only once
			// and a second call would throw.
			AppConstants.showReadPageHelp = false;
			( (ViewStub) findViewById(R.id.read_page_help_stub)).inflate();
			helpScrollLayout = ( (HelpScrollLayout) findViewById(R.id.helpScrollView));
			helpScrollLayout.setOnHelpScrollListener(new HelpScrollLayout.OnHelpScrollListener() {
				@Override
				public void onScroll(View view, float distanceX,
						float distanceY) {
					handleHelpViewTouch(view, distanceX, distanceY);
				}

				@Override
				public void onScrollEnd() {
				}
			});
			helpImageView = ((ImageView) findViewById(R.id.helpScrollView_imgview));
			helpScrollLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Sets readType to 0 for local files, 1 for online text and 3 for online epub. An empty shared
	 * path leaves readType unchanged and fileType null.
	 */
	private void detectBookType() {
		Intent intent = getIntent();
		String fileType = null;
		String action = intent.getAction();
		if (("android.intent.action.VIEW".equals(action))
				|| ("android.intent.action.SEND".equals(action))) {
			Uri uri = intent.getData();
			if (uri == null)
				uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
			String filePath = uri.getPath();
			if ((filePath != null) && (!filePath.equals(""))) {
				// Lowercasing makes the ".umd" suffix test case-insensitive.
				filePath = filePath.toLowerCase();
				if (BookFileUtils.getFileFormat(filePath) == 1)
					fileType = "epub";
				else if (filePath.endsWith(".umd"))
					fileType = "umd";
				else
					fileType = "txt";
				this.readType = 0;
			}
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle.getBoolean("com.xx.reader.fromonline")) {
				this.readType = 1;
				Parcelable parcelable = bundle.getParcelable("com.xx.reader.OnlineTag");
				// Without an OnlineTag the book is treated as text.
				int bftype = 1;
				if ((parcelable != null)
						&& ((parcelable instanceof OnlineTag))) {
					OnlineTag onlineTag = (OnlineTag) parcelable;
					bftype = onlineTag.getResourceType();
				}
				// 4 marks an online epub book
				if (bftype != 4) {
					fileType = "txt";
				} else {
					this.readType = 3;
					fileType = "epub";
				}
			} else {
				this.readType = 0;
				String filePath = bundle.getString("filepath");
				filePath = filePath.toLowerCase();
				if (BookFileUtils.getFileFormat(filePath) == 1)
					fileType = "epub";
				else if (filePath.endsWith(".umd"))
					fileType = "umd";
				else
					fileType = "txt";
			}
		}
		// Epub and TTS playback move page turn mode 1 to 2 and read mode 0 to 1 in the stored
		// settings.
		if(("epub".equalsIgnoreCase(fileType)) || isTtsPlaying()){
			if(AppConfigTimestamp.ReadSettingConfig.getPageTurnMode(this.getApplicationContext()) == 1){
				AppConfigTimestamp.ReadSettingConfig.setPageTurnMode(this.getApplicationContext(), 2);
			}
			if(AppConfigTimestamp.ReadSettingConfig.getReadMode(this.getApplicationContext()) == 0){
				AppConfigTimestamp.ReadSettingConfig.setReadMode(this.getContext(), 1);
			}
		}
	}


	/**
	 * Gives the flip container the usable right edge. Orientation 2 is
	 * Configuration.ORIENTATION_LANDSCAPE.
	 */
	private void updateRightSize() {
		int rightSize = YWDeviceUtil.getScreenWidth();
		boolean isLandscape = getResources().getConfiguration().orientation == 2;
		if ((isLandscape) && (AppConfigTimestamp.ReadSettingConfig.isFullScreen(getApplicationContext()))) {
			if ((mBookpage != null)
					&& (mBookpage.getTopPage() != null)) {
				rightSize = mBookpage.getTopPage().getWidth();
			} else {
				// Before the top page exists its width is unknown, so the navigation bar height is
				// added back unless the bar is hidden, e.g. 2340 + 126 = 2466.
				if (!AppConfigTimestamp.ReadPageConfig
						.isHideNavigationBar(getApplicationContext()))
					rightSize += YWDeviceUtil.getNavigationBarHeight();
			}
		}
		flipContainer.setRightSize(rightSize);
	}


	/**
	 * Works out the page break height in CommonConstant.screenHeight and returns true only when
	 * the cached fixed bottom ad for this book is to be shown. Any exception is logged and the
	 * method goes on to the cache lookup with whatever path was read so far.
	 */
	private boolean calculateBreakHeight() {
		int screenHeight = 0;
		String filePath = "";
		try {
			screenHeight = Config.ReaderPageScreenSizeConfig.getScreenHeight();
			if(screenHeight > 0){
				CommonConstant.screenHeight = screenHeight;
			}else{
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
				screenHeight = metrics.heightPixels;
				// The real display height includes system bars. It is stored, minus the navigation
				// bar, only in full screen with a navigation bar that is hidden; otherwise
				// CommonConstant.screenHeight keeps its previous value. For example, 2340 - 126 =
				// 2214.
				if (AppConfigTimestamp.ReadSettingConfig.isFullScreen(getApplicationContext())
						&& YWDeviceUtil.hasNavigationBar(getApplicationContext())
						&& AppConfigTimestamp.ReadPageConfig.isHideNavigationBar(getApplicationContext())) {
					CommonConstant.screenHeight = screenHeight - CommonConstant.navigationBarHeight;
				}
			}
			Bundle bundle = this.getIntent().getExtras();
			filePath = bundle.getString("filepath");
			// Online books have no file path, so the cache key becomes the book id from the
			// OnlineTag.
			if((filePath == null)){
				Parcelable parcelable = bundle.getParcelable("com.xx.reader.OnlineTag");
				if ((parcelable instanceof OnlineTag)) {
					OnlineTag onlineTag = (OnlineTag) parcelable;
					filePath = onlineTag.getId();
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("ReadPageLog", "preCheckNeedShow Exception is " + e.getMessage());
		}
		
		FixBottomAdvCacheData cacheData = FixBottomAdvCacheHelper.getInstance().getCacheData(filePath);
		if(cacheData == null){
			Logger.d("ReadPageLog", "preCheckNeedShow fixBottomAdvCacheData is null");
			return false;
		}
		if(cacheData.isNeedShow()){
			// reserve room for the fixed bottom ad
			int advAreaHeight = (int)getResources().getDimension(R.dimen.rj);
			// The ad area is taken off whichever height was set above, e.g. 2214 - 150 = 2064.
			CommonConstant.screenHeight -= advAreaHeight;
			Logger.d("ReadPageLog", "calculateBreakHeight show bottom adv CommonConstant.screenHeight: " + CommonConstant.screenHeight);
			return true;
		}
		Logger.d("ReadPageLog", "calculateBreakHeight do not show bottom adv CommonConstant.screenHeight: " + CommonConstant.screenHeight);
		return false;
	}

    volatile boolean syncFlag;


    private boolean activeViewPending;

    private BroadcastReceiver broadcastReceiver;

    private PageToolbar pageToolbar;

    private EndPageController endPageController;

    private MonthTicketHelper endPageController2;


    public void initView() {
        // Builds and initialises a ReadPageConfig when the setting manager has no config yet, so
        // the view setup below has a config to read.
        if (ReadPageConfig.getCurrent() == null) {
            ReadPageConfig noLimitBrowseConfig = new ReadPageConfig();
            noLimitBrowseConfig.init(getApplicationContext());
        }
        boolean hideMenuBar = shouldHideMenuBar();

        ReadPageConfig.viewSetting = AppConfig.ReaderConfig.getViewSetting(getApplicationContext());
        flipContainer = new FlipContainerLayout(this);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity inflate start");
        // The layout is inflated without a parent because flipContainer becomes the content view
        // and serves rootView through its ViewProvider.
        final View rootView = getLayoutInflater().inflate(
                R.layout.readerpage, null);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity inflate end");
        updateRightSize();
        flipContainer.setIsSideFlip(false);
        flipContainer.setRightViewFilpEnable(true);
        flipContainer.setCurrentView(new FlipContainerLayout.ViewProvider() {

            @Override
            public boolean isFlipEnabled() {
                return true;
            }

            @Override
            public boolean isFlipped() {
                return activeViewPending;
            }

            @Override
            public View getCurrentView() {
                // Get Current View.
                return rootView;
            }
        });

        flipContainer.setFlipListener(new FlipLayout.FlipListener() {

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onFlipStart() {

                if (endPageView == null) {
                    return;
                }
                // endPageFlipping makes endPageView.onFlipStart fire once per flip, even if the
                // layout reports several flip starts. It is cleared only when the right view is
                // shown.
                if (!endPageFlipping) {
                    endPageFlipping = true;
                    endPageView.onFlipStart();
                }
            }

            @Override
            public void onFlipOffset(float velocityX) {

            }

            @Override
            public void onFlingLeft(float velocityX) {

            }

            @Override
            public void onFlingRight(float velocityX) {

            }

            @Override
            public void onFlipCancel() {

                if (endPageView == null) {
                    return;
                }
                endPageView.onFlipBack();

            }

            @Override
            public void onFlipEnd() {
                // Once a flip has ended, activeViewPending reports the container as flipped and
                // blocks taps through canTap.
                activeViewPending = true;
                resetAdState();
                if (mReadPageHelper != null) {
                    int bookType = mBookpage
                            .getBookCore().getBookLoader().getBook().getBookType();
                    // Reading time is reported only for book types 1009 and 1003, and 1003 is the
                    // one flagged as epub. A missing book reports net id 0.
                    if (bookType == 1009 || bookType == 1003) {
                        boolean isEpub = bookType == 1003;
                        long bookReadTime = mPageFooter.getReadingTime();
                        mReadPageHelper.report(
                                book != null ? book
                                        .getBookNetId() : 0, isEpub, bookReadTime, onlineChapterManager != null && onlineChapterManager.getChapterHelper().getBookInfo().isFinished());
                    }
                }
            }

            @Override
            public void onRightViewShow() {
                if (mReadPageHelper != null) {
                    mReadPageHelper.reset();
                }
                addHistoryPending = true;
                // needRefresh records that end-page mode is already on, so setEndPageMode runs
                // only on the change from hidden to shown, not on every repeated show callback.
                if (!needRefresh) {
                    setEndPageMode(addHistoryPending);
                }
                needRefresh = true;
                endPageFlipping = false;
            }

            @Override
            public void onRightViewHide() {
                addHistoryPending = false;
                // Mirrors onRightViewShow: end-page mode is switched off only if it was switched
                // on, so the saved download-button visibility is restored exactly once.
                if (needRefresh) {
                    setEndPageMode(addHistoryPending);
                }
                needRefresh = false;
                // back to the reader: the pending active view (set when the end page showed) is shown
                showActiveView(false, false);
            }
        });

        flipContainer.setOnTapListener(new FlipLayout.OnTapListener() {

            @Override
            public boolean canTap() {
                return !activeViewPending;
            }
        });

        ReaderApplication.timeLog.addSplit("ReaderPageActivity setContentView s");
        setContentView(flipContainer);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity setContentView e");
        // findViewById only finds these views after setContentView has attached flipContainer, so
        // this order must stay.
        mBookpage = findViewById(R.id.pagetext);

        if (null == mBookpage) {
            Logger.e("ReadPageLog", "mBookPage is null");
        }
        mBookpage.setHandler(getHandler());
        mBookpage.initPageLayers();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initPageLayers");

        mBookpage.setFactory(new ReaderPageViewFactory(getApplicationContext(), this));
        ReaderApplication.timeLog.addSplit("ReaderPageActivity setFactory");

        mBookpage.setViewMode(AppConfig.ReaderConfig.getViewMode(getApplicationContext()));

        mBookpage.setTurnPageListener(this);
        pageHeader = findViewById(R.id.page_header);


        adManager2 = new AdvBannerView(new AdvBannerView.ReadTimeListener() {
            @Override
            public boolean isHidden() {
                return false;
            }
        });
        mBookpage.getBookCore().getLayerManager().setAdvBannerView(adManager2);

        readTimeMissionView = (ReaderPageReadTimeMissionView) rootView.findViewById(R.id.view_read_time_mission);
        readTimeMissionView.setActivity(this);

        mPageFooter = (PageFooter) findViewById(R.id.pagefooter);
        fixedBottomView = (PageFixedBottomView) findViewById(R.id.page_fixed_bottom_view);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The footer is given the full display size from the window metrics, together with the
        // header, fixed bottom view and mission view it coordinates.
        mPageFooter.init(this, dm.widthPixels, dm.heightPixels, mBookpage.getBookCore(), pageHeader, fixedBottomView, readTimeMissionView, mHandler);


        fixedBottomView.init(this, mHandler, mBookpage.getBookCore(), hideMenuBar);
        mBookpage.setFixedBottomView(fixedBottomView);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity mPageFooter.init");

        mBookpage.setPageChangeListener(mPageFooter);

        mBookpage.getmPageContext().setFlowLayerOnClickListener(new ReadPageFlowLayerOnClickListener() {
            @Override
            public boolean handleClick(int eventId, Bundle data) {
                // Event 1000 loads the chapter and returns true; events 1001 and 1002 always fall
                // through to return false.
                if (eventId == 1000) {
                    loadChapter(false);
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initView", "ReadPageFlowLayerOnClickListener.handleClick", "EVENT_ACTIVE"));
                    // when call onCLick method, return has not any
                    // significance
                    return true;
                } else if (eventId == 1001) {
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initView", "ReadPageFlowLayerOnClickListener.handleClick", "EVENT_ACTIVETEXT_APPEAR"));
                    try {
                        // The hint image is added only once per activity. After it is shown,
                        // activeTextShown also stops tap areas from turning pages.
                        if (activeTextShown)
                            return false;
                        float x = data.getFloat("x");
                        float y = data.getFloat("y");
                        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        para.gravity = Gravity.LEFT | Gravity.TOP;
                        // The hint is placed at the x/y carried in the event bundle, measured from
                        // the top-left of the content area.
                        para.leftMargin = (int) x;
                        para.topMargin = (int) y;
                        addContentView(activeTextView, para);


                        // Pulses between 10% and full opacity, 500 ms each way, reversing forever
                        // until the view is removed.
                        final AlphaAnimation alphaAnim = new AlphaAnimation(
                                0.1f, 1.0f);
                        alphaAnim.setDuration(500);
                        alphaAnim.setRepeatCount(Animation.INFINITE);
                        alphaAnim.setRepeatMode(Animation.REVERSE);
                        activeTextView.setAnimation(alphaAnim);
                        alphaAnim.start();
                        activeTextShown = true;
                        // Records in the app config that the hint has been shown.
                        AppConfig.ReadTipConfig.setActiveTextShown(getApplicationContext());
                    } catch (Throwable e) {
                    }
                } else if (eventId == 1002) {
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initView", "ReadPageFlowLayerOnClickListener.handleClick", "EVENT_PAGE_PAINT_CONTEXT_ONCLICK"));
                    handleAuthorIconClick(data);
                }

                return false;
            }
        });



        // Checks run in a fixed order: the enabled flag, then an ongoing page turn, then the back
        // area, then the ad banner, then clickable content, and finally the tap zones. Only a
        // click taken by dispatchClick returns true.
        mBookpage.setOnAreaClickListener(new ReaderPageSwither.OnAreaClickListener() {
            @Override
            public boolean onAreaClick(View view, MotionEvent event) {
                if (!areaClickEnabled) {
                    return false;
                }
                if(mBookpage.isTurningPage()){
                    return false;
                }
                // A back-area hit leaves the page and reports event_A6 with the book id as a small
                // JSON object in x5.
                if(mBookpage.getmPageContext().getBackArea().isHit(event)){
                    back(false);
                    HashMap<String, String> hashMap = new HashMap();
                    hashMap.put("x2", "3");
                    hashMap.put("x5", "{\"bid\":" + getBookNetID() + "}");
                    RDM.stat("event_A6", hashMap, ReaderPageActivity.this);
                    return false;
                }
                // A click on the ad banner is consumed here. A user who is not logged in is shown
                // the login dialog instead.
                if(adManager2 != null && adManager2.handleClick(event)){
                    if(!BookCoverUtil.isLogin()){
                        NeedLoginDialog loginDialog = new NeedLoginDialog(ReaderPageActivity.this);
                        loginDialog.show();
                    }
                    return false;
                }

                int x = (int) event.getX();
                int y = (int) event.getY();

                if (!((ReaderPageSwither) view).dispatchClick(x, y)) {
                    if (activeTextShown) {
                        return false;
                    }
                    // 0: next page, 1: previous page, 2: menu
                    int area = PageAreaHelper.getArea(view,
                            event.getX(), event.getY());
                    // Area 0 goes to the next page and area 2 opens the menu. Area 1 goes back a
                    // page unless the left-tap-forward setting makes it turn forward. Page turns
                    // go through adClickHandler, which receives the chapter id and the turn to
                    // perform.
                    switch (area) {
                        case 0:
                            adClickHandler.handlePageClick(
                                    mHandler,
                                    getBookNetID(),
                                    mBookpage
                                            .getBookCore()
                                            .getLayerManager().getCurrentChapterId(),
                                    () -> nextPage());
                            return false;
                        case 2:
                            openOptionsMenu();
                            RDM.stat("event_B2", null, ReaderPageActivity.this);
                            return false;
                        case 1:
                            if (AppConfig.ReaderConfig.isLeftTapTurnsForward(getApplicationContext())) {
                                mBookpage.turnForward();
                            } else {
                                adClickHandler.handlePageClick(
                                        mHandler,
                                        getBookNetID(),
                                        mBookpage
                                                .getBookCore()
                                                .getLayerManager().getCurrentChapterId(),
                                        () -> lastPage());
                            }
                            return false;
                        default:
                            return false;
                    }
                }
                return true;
            }

        });

        mBookpage.setOnMiddleTouchListener(new ReaderPageSwither.OnMiddleTouchListener() {

            @Override
            public boolean onMiddleTouch(int x) {
                // Sliding in the middle changes brightness only when automatic brightness is off.
                if (!(AppConfig.ReaderConfig.isAutoBrightness(getApplicationContext()))) {
                    BookCoverUtil.adjustBrightness(ReaderPageActivity.this, x);
                }
                return false;
            }
        });


        mBookpage.getBookCore().setHandler(mHandler);
        mBookpage.getBookCore().getBookLoader().setDbCallback(this);

        endPageView = new EndPageView2(this);
        mBookpage.setEndPageView(endPageView);

        if (ReadPageFactory.getRenderer() instanceof ReadPageRenderer) {
            mBookpage.addPageLayer(ReadPageFactory.getRenderer());
        }
        // The end-page controller, month-ticket helper and online-read helper are created only
        // while endPageInitialized is false.
        if (!endPageInitialized) {
            endPageController = new EndPageController(this);
            mBookpage.getTopPage()
                    .addLayer(endPageController.getView());
            endPageController2 = new MonthTicketHelper(new WelfareRefreshListener() {

                @Override
                public void allSubRefresh(WelfareRefreshInfo welfareRefreshInfo) {
                    // Both refresh callbacks reopen the book from the OnlineTag with the given
                    // open type, and log and do nothing if the info or tag is null.
                    if (welfareRefreshInfo == null) {
                        EndPageLog.error("ReadPageLog", "allSubRefresh welfareRefreshInfo is null");
                        return;
                    }
                    OnlineTag onlineTag = welfareRefreshInfo.getOnlineTag();
                    if (onlineTag == null) {
                        EndPageLog.error("ReadPageLog", "allSubRefresh onlineTag is null");
                        return;
                    }
                    readOnlineBook(onlineTag, welfareRefreshInfo.getOpenType());
                }

                @Override
                public void monthTicketRefresh(WelfareRefreshInfo welfareRefreshInfo) {
                    if (welfareRefreshInfo == null) {
                        EndPageLog.error("ReadPageLog", "monthTicketRefresh welfareRefreshInfo is null");
                        return;
                    }
                    OnlineTag onlineTag = welfareRefreshInfo.getOnlineTag();
                    if (onlineTag == null) {
                        EndPageLog.error("ReadPageLog", "monthTicketRefresh onlineTag is null");
                        return;
                    }
                    readOnlineBook(onlineTag, welfareRefreshInfo.getOpenType());
                }

                @Override
                public void showBackToast(String content) {
                    // Empty or null toast text is logged and not shown.
                    if (TextUtils.isEmpty(content)) {
                        EndPageLog.error("ReadPageLog", "showBackToast text is null or empty");
                        return;
                    }
                    showToast(content);
                }
            });
            mOnlineReadHandler = new OnlineReadHelper();
        }
    }


    /**
     * Acts only on the author-words icon event type in the bundle. The stat is sent even when
     * opening the author page throws.
     */
    private void handleAuthorIconClick(final Bundle data) {
        if (data != null
                && "READER_PAGE_AUTHOR_WORDS_ICON_ONCLICK"
                .equals(data
                        .getString("PARA_READER_PAGE_CONTEXT_ONCLICK_EVENT_TYPE"))) {
            String authorId = data
                    .getString("AUTHORPAGE_KEY_AUTHORID");
            String authorName = data
                    .getString("AUTHORPAGE_KEY_AUTHOR_NAME");
            String avatarUrl = data
                    .getString("AUTHORPAGE_KEY_AVATAR_URL");
            String actionUrl = "uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s";
            actionUrl = String.format(actionUrl, authorId, authorName, avatarUrl);
            try {
                JumpActivityUtil.openAuthorPage(this, authorId, authorName, avatarUrl, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> params = new HashMap();
            params.put("origin", "5");
            RDM.stat("event_D139", params, ReaderApplication.getApplicationImp());
        }
    }


    /**
     * Entering the end page saves the download button's visibility in batDownloadCount before
     * hiding it, and leaving restores that saved value. Calls must therefore alternate true/false;
     * a second true would save GONE and the button would stay hidden after leaving. Before any
     * save the field is 0, which is View.VISIBLE.
     */
    private void setEndPageMode(boolean isEndPage) {
        // For readType 1 books that have a batch download id above 0, batch download is disabled
        // while on the end page and re-enabled on leaving.
        if (readType == 1) {
            if (onlineChapterManager != null) {
                OnlineChapterHelper onlineTaskHandler = onlineChapterManager
                        .getChapterHelper();
                if (onlineTaskHandler != null && onlineTaskHandler.getBookInfo().getBatchDownloadId() > 0L) {
                    getTopbarDialog().setBatchDownloadEnabled(!isEndPage);
                }
            }
        }
        TopbarDialog topbarDialog = getTopbarDialog();
        if (topbarDialog != null) {
            ImageView downloadBtn = topbarDialog.getDownloadView();
            if (downloadBtn != null) {
                if (isEndPage) {
                    batDownloadCount = downloadBtn.getVisibility();
                    DebugLog.log((Object) ("readerdev*mDownloadViewVisibility*" + batDownloadCount));
                    downloadBtn.setVisibility(View.GONE);
                } else {
                    DebugLog.log((Object) ("readerdev*handToolsOnEndPage*" + batDownloadCount));
                    downloadBtn.setVisibility(batDownloadCount);
                }
            }
        }
    }

    private MenuPopupView menuPopupView;

    private BroadcastReceiver localReceiver;

    private com.qq.reader.module.batDownload.controller.BatDownloadTotalController batchDownloadController;

    private long lastTimestamp;

    private int positionX;

    private final String logTag = "ReadPageLog";

    volatile boolean loadingFlag;

    private boolean payFlag;

    private int pageState;

    private boolean cacheFlag;

    private final com.qq.reader.common.mission.MissionHandler missionHandler = new com.qq.reader.common.mission.MissionHandler();


    /**
     * Full setup runs only while initDataFinished is false. This method sets it true only on the
     * endPageInitialized branch, so other paths can run the setup again on a later call.
     */
    private void initRest() {
        Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "start", "initDataFinished is " + this.initDataFinished), true);
        if (!this.initDataFinished) {
            this.readTimeMissionView.attachPageSwitcher(this.mBookpage);
            restoreChapterPosition();
            if (this.mBookpage.getBookCore().getLayoutType() == 2) {
                this.pageHeader.setVisibility(View.GONE);
            }
            initPageFooterType();
            setupReaderViews();
            // The view post waits until the decor view is attached. The inner handler post then
            // queues behind messages already pending. Together they move help view, end page and
            // preloading past the first layout instead of running them inside initRest.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    ReaderPageActivity.this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "post--start", ""), true);
                            ReaderPageActivity.this.initHelpView();
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity ReaderEndPager s");
                            ReaderPageActivity.this.endPageView.init();
                            ReaderPageActivity.this.flipContainer.setRightView(ReaderPageActivity.this.endPageView.getView());
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity ReaderEndPager e");
                            // Book info and reloading the read settings and reader config need a
                            // book. With no book they are skipped, but the select controller below
                            // still initializes.
                            if (!(ReaderPageActivity.this.book == null || ReaderPageActivity.this.endPageView == null)) {
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity setBookInfo s");
                                ReaderPageActivity.this.endPageView.setBookInfo(ReaderPageActivity.this.book);
                                Context appContext = ReaderPageActivity.this.getApplicationContext();
                                com.qq.reader.common.setting.cache.ReadSettingCache.current = com.qq.reader.common.setting.cache.ReadSettingCache.load(appContext);
                                com.qq.reader.appconfig.AppConfig.ReaderConfig.load(appContext);
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity setBookInfo e");
                            }
                            // The audio floating state is pushed only once the parser has opened
                            // the file and only while the menu is not yet ready.
                            if (ReaderPageActivity.this.bookParser != null && ReaderPageActivity.this.bookParser.isOpened() && !ReaderPageActivity.this.isMenuReady()) {
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity menu s");
                                ReaderPageActivity.this.onAudioFloatingStateChange(3, AudioFloatingHelper.getInstance().getBookId(), AudioFloatingHelper.getInstance().isShowing(), AudioFloatingHelper.getInstance().getCoverUrl());
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity menu e");
                            }
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity obtainSelectControll s");
                            ReaderPageActivity.this.mBookpage.getTopPage().getSelectController().init();
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity obtainSelectControll e");
                            // Card and page-layer preloading and the read-time mission check run
                            // only on the first setup, before the end page is marked initialized.
                            if (!ReaderPageActivity.this.endPageInitialized) {
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity kapai s");
                                com.cydanex.card.loader.CardPreloader.preload(null);
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity kapai e");
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity pre_load_layer s");
                                ReaderPageActivity.this.mBookpage.getPageLayers().preload();
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity pre_load_layer e");
                                com.qq.reader.common.mission.readtime.ReadTimeMissionChecker.check(ReaderPageActivity.this);
                                ReaderApplication.timeLog.dumpToLog();
                                Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "post--end", ""), true);
                            }
                        }
                    });
                }
            });
            if (com.qq.reader.common.config.CommonConstant.SHOW_ACTIVE_ICON) {
                this.activeTextView = new HookImageView(this);
                this.activeTextView.setImageResource(com.xx.reader.R.drawable.aek);
            }
            // Chapter-update and error-correction receivers matter only for online chapter
            // reading. Local books never register them.
            if (QRBook.isOnlineChapterRead(this.readType)) {
                BroadcastReceiver receiver = getChapterUpdateReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.xx.reader.chapter.updatecount"));
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.xx.reader.chapter.updatefilelist"));
                IntentFilter intentFilter2 = new IntentFilter(com.qq.reader.common.config.CommonConstant.ACTION_ERROR_CORRECT_SUBMIT);
                intentFilter2.addAction(com.qq.reader.common.config.CommonConstant.ACTION_ERROR_CORRECT_SUCCESS);
                intentFilter2.addAction(com.qq.reader.common.config.CommonConstant.ACTION_ERROR_CORRECT_FAIL);
                LocalBroadcastManager.getInstance(this).registerReceiver(getCorrectErrorBookReceiver(), intentFilter2);
            }
            // On a repeated setup only message 1282 is scheduled. The activation link and messages
            // 1221, 1222 and 1286 are skipped.
            if (this.endPageInitialized) {
                this.mHandler.sendEmptyMessageDelayed(1282, 500L);
                this.initDataFinished = true;
                return;
            }
            Intent intent = getIntent();
            if (intent != null) {
                String actionLink = intent.getStringExtra("book_activate");
                // An activation link takes the place of the usual follow-up messages, vote info
                // and book info. This return also leaves initDataFinished false.
                if (actionLink != null && actionLink.length() > 0) {
                    RDM.stat("event_A148", null, ReaderApplication.getApplicationImp());
                    Message msg = Message.obtain();
                    msg.what = 1229;
                    msg.obj = actionLink;
                    this.mHandler.sendMessageDelayed(msg, 500L);
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "send MESSAGE_SHOW_BOOK_ACTIVATE", "linkUrl is " + actionLink), true);
                    return;
                }
            }
            this.mHandler.sendEmptyMessageDelayed(1221, 500L);
            this.mHandler.sendEmptyMessageDelayed(1222, 500L);
            this.mHandler.sendEmptyMessageDelayed(1286, 500L);
            loadVoteInfo();
            sendBookInfoMessage(this.book);
            Logger.i("ReadPageLog", Logger.formatLogMsg("initRest", "finish ", ""), true);
        }
        // TTS sync runs on every call, including after setup has already finished. It needs TTS
        // active, TTS mode on and the same book as this one.
        if (com.qq.reader.module.tts.manager.TtsManager.getInstance().isActive() && TtsFacade.myFacade().isTtsMode() && com.qq.reader.module.tts.manager.TtsManager.getInstance().isSameBook(this.book)) {
            this.mBookpage.syncTtsState();
        }
    }


    private void restoreChapterPosition() {
        com.ixlefen.readbase.model.ReadPoint pendingPoint;
        if (isFreeReadable() && (pendingPoint = getPendingParagraph()) != null) {
            jumpToPoint(pendingPoint, false, false, false);
        }
    }


    private com.ixlefen.readbase.model.ReadPoint getPendingParagraph() {
        Intent intent = this.launchIntent;
        // -1 is both the default and the value written back once used, so it means no paragraph
        // was requested.
        int startParagraphIndex = intent.getIntExtra("book_chapter_paragraph_index", -1);
        if (startParagraphIndex == -1) {
            return null;
        }
        com.qq.reader.readengine.kernel.BookCore bookCore = this.mBookpage.getBookCore();
        if (bookCore instanceof com.qq.reader.readengine.kernel.epubcore.EpubBookCore) {
            format.epub.view.TextArea[] parts = bookCore.getTextCursor().findParagraphAreas(startParagraphIndex);
            // Only an EPUB core can resolve the index. When nothing is found the extra is left in
            // place, so a later call can try again.
            if (parts != null && parts[0] != null) {
                // consume the paragraph index so it is applied only once
                intent.putExtra("book_chapter_paragraph_index", -1);
                return parts[0].getStartPoint();
            }
        }
        return null;
    }


    private boolean isFreeReadable() {
        int i;
        com.qq.reader.module.readpage.business.paypage.PayPageLayer curlayer;
        com.qq.reader.readengine.kernel.BookCore bookCore = this.mBookpage.getBookCore();
        // Anything other than an EPUB core, or a core without a pay layer, counts as freely
        // readable.
        if (!(bookCore instanceof com.qq.reader.readengine.kernel.epubcore.EpubBookCore) || (curlayer = bookCore.getPayPageLayer()) == null) {
            return true;
        }
        com.qq.reader.module.readpage.business.paypage.PayPageLayer.PayPageBusiness payPageBusiness = curlayer.getPayPageBusiness();
        // 999 is the same status that both online and EPUB loading set through updatePayInfo
        // before showing content.
        if (payPageBusiness == null || (i = payPageBusiness.getPayStatus()) == 999) {
            return true;
        }
        return false;
    }


    private void loadChapter(boolean enableLoading) {
        // requestCode records which variant started the active view: 10001 with UI, 10002 silent.
        this.requestCode = 10001;
        showActiveView(true, enableLoading);
    }


    private void loadChapterSilently() {
        this.requestCode = 10002;
        showActiveView(false, false);
    }


    private void initTxtDataFinished() {
        Bundle bundle;
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initTxtDataFinished start");
        Mark mark = this.currentMark;
        // A download mark ends here. This also skips the timing dump and initTtsPlayback at the
        // end of this method.
        if (mark != null && (mark instanceof DownloadMark)) {
            return;
        }
        try {
            boolean loaded = this.areaClickEnabled;
            // areaClickEnabled serves as the loaded flag. readType 3 with a loaded book does
            // nothing in this block.
            if (loaded && this.readType != 3) {
                if (this.bookChanged) {
                    showFragmentDialog(400);
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initTxtDataFinished", "showFragmentDialog", "DIALOG_BOOK_CHANGE"), true);
                } else {
                    // The inner isChapterSwitching check keeps setText and the page-cache reset
                    // from running again on repeated calls. The flag is then set on both branches.
                    if (!this.emptyBook && !this.isChapterSwitching) {
                        ReaderApplication.timeLog.addSplit("ReaderPageActivity mBookpage.setText s");
                        this.mBookpage.setText(this.bookParser);
                        ReaderApplication.timeLog.addSplit("ReaderPageActivity mBookpage.setText e");
                        this.mBookpage.getTopPage().getmPageCache().reset();
                        this.isChapterSwitching = true;
                        setBenchmarkActive(true);
                        Logger.i("ReadPageLog", Logger.formatLogMsg("initTxtDataFinished", "mBookpage setText and mBookpage reset", "id is " + this.bookParser.getBook().getBookNetId() + ",name is " + this.bookParser.getBook().getBookName()), true);
                    }
                    this.isChapterSwitching = true;
                    // A local text book's chapters: kept ones, else the chapter manager finds them.
                    if (this.bookParser instanceof TxtBookParser) {
                        initChapterList(this.currentMark);
                    }
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity initRest s");
                    initRest();
                }
            } else if (!loaded) {
                // No network overrides whatever errorCode was set before, so the error dialog
                // reports 1006.
                if (!com.ixlefen.baseutil.YWNetUtil.isNetworkAvailable(getApplicationContext())) {
                    this.errorCode = 1006;
                }
                // Error 1008 does not show a dialog. It re-fetches the online tag after layout,
                // using the same double post as initRest.
                if (this.errorCode == ERROR_TYPE_ONLINE_ERROR_8) {
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            ReaderPageActivity.this.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ReaderPageActivity.this.fetchOnlineTagFromIntent();
                                }
                            });
                        }
                    });
                } else {
                    Logger.e("ReadPageLog", Logger.formatLogMsg("initTxtDataFinished", "read text failed", "read_error_type : " + this.errorCode));
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("read_error_type", this.errorCode);
                    showFragmentDialog(500, bundle2);
                }
            }
        } catch (Exception ex) {
            com.qq.reader.common.monitor.app.CrashHandler.reportException(ex);
            // A failure here leaves the book marked not loaded and reports error 1005 in the
            // dialog.
            this.areaClickEnabled = false;
            this.errorCode = 1005;
            bundle = new Bundle();
            bundle.putInt("read_error_type", this.errorCode);
            Logger.e("ReadPageLog", Logger.formatLogMsg("initTxtDataFinished", "ERROR_TYPE_ONLINE_ERROR_5", ex.getMessage()));
            showFragmentDialog(500, bundle);
        }
        // Kept in its own try so a failure while logging cannot skip initTtsPlayback.
        try {
            ReaderApplication.timeLog.addSplit("ReaderPageActivity initTxtDataFinished end");
            ReaderApplication.timeLog.dumpToLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTtsPlayback();
    }


    /**
     * Always returns true. Success or failure is shown through the pay page state, not the return
     * value.
     */
    private boolean initOnlineTxtDataFinished(OnlineTag oe) {
        if (!isSpecialBookType()) {
            Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "cancelOnlineProgress", ""), true);
            return true;
        }
        PageIndex pageIndex = this.mBookpage.getBookCore().getPayPageLayer().getPayPageBusiness().getPageIndex();
        // The pay page is reset to status 999 before loading. The failure branch below can replace
        // it with 1001.
        updatePayPage(999, null, "", 0, "", "", pageIndex, "", null);
        boolean issuccess = false;
        try {
            if (QRBook.isOnlineChapterRead(this.readType)) {
                boolean issuccess2 = inputOnlineBook(oe);
                Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "inputOnlineBook", "issuccessed is " + issuccess2), true);
                if (issuccess2) {
                    if (this.readType == 3) {
                        com.ixlefen.readbase.model.ReadPoint position = new com.ixlefen.readbase.model.ReadPoint();
                        long offset;
                        // For an EPUB with a chapter path, the position is rebuilt from three
                        // parts: the file index taken from the last read point, plus the catalog
                        // item's paragraph and element indices, with character offset 0. If the
                        // catalog or item is missing, both indices stay 0, so the jump lands at
                        // the start of that file.
                        if (!TextUtils.isEmpty(oe.getChapterPath()) && (this.bookParser instanceof com.qq.reader.readengine.kernel.epublib.EpubFileParser)) {
                            int fileIndex = format.epub.common.utils.EPubPosUtil.getHtmlIndex(oe.getLastReadPoint());
                            format.epub.common.book.EpubCatalog catalog = ((com.qq.reader.readengine.kernel.epublib.EpubFileParser) this.bookParser).getCatalog();
                            int fileOrder = 0;
                            int id = 0;
                            if (catalog != null) {
                                format.epub.common.book.TocTree.Item item = catalog.findItem(oe.getChapterPath());
                                if (item != null) {
                                    fileOrder = item.paragraphIndex;
                                    id = item.elementIndex;
                                }
                            }
                            offset = format.epub.common.utils.EPubPosUtil.makePosition(fileIndex, fileOrder, id, 0);
                        } else {
                            offset = oe.getLastReadPoint();
                        }
                        position.setOffset(offset);
                        this.mBookpage.getBookCore().gotoPosition(position, false, oe.getOpenFlag(), false);
                        Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "epub gotoPosition", "last point is" + oe.getLastReadPoint()), true);
                    }
                    this.mPageFooter.setmFootInfo(getChapterName(oe.getCurChapterId()));
                    this.mBookpage.setText(this.bookParser, oe.getOpenFlag(), false);
                    this.isChapterSwitching = true;
                    this.areaClickEnabled = true;
                    this.mBookpage.getTopPage().invalidate();
                    setBenchmarkActive(false);
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "mBookpage setText and invalidate", "cur chapter is" + oe.getCurChapterId()), true);
                    // Runs after setText so that a paragraph index passed at launch wins over the
                    // restored read point.
                    restoreChapterPosition();
                }
                issuccess = issuccess2;
            } else {
                issuccess = true;
            }
        } catch (Exception ex) {
            Logger.e("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "readonline failed!", ex.toString()));
        }
        if (!issuccess) {
            // On failure the pay page carries the requested chapter id and read point, so a retry
            // from that page can target the same place.
            this.chapterJumping = true;
            com.ixlefen.readbase.model.ReadPoint point = new com.ixlefen.readbase.model.ReadPoint();
            point.setPosition(oe.getCurChapterId(), oe.getLastReadPoint());
            updatePayPage(1001, point, "", -1, getResources().getString(com.xx.reader.R.string.vy), "获取章节失败！", pageIndex, "", null);
            Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "inputOnlineBook error, changePayPageStatus", "cur chapter id " + oe.getCurChapterId() + "last read point is " + oe.getLastReadPoint()), true);
        } else {
            this.onlineReadManager.getCurrentTag().setCurChapterId(oe.getCurChapterId());
            this.onlineReadManager.getCurrentTag().setCurChapterId(this.onlineChapterLoader.getChapterIndex(oe.getCurChapterId()));
            this.onlineReadManager.getCurrentTag().setChapterName(oe.getChapterName());
            // The chapter list is built here only when the cloud manager has no last sync
            // recorded.
            if (this.cloudManager.getLastSync() == null) {
                initChapterList((Object) this.onlineReadManager.getCurrentTag());
                Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineTxtDataFinished", "inputOnlineBook success, initChapterList", "cur chapter id " + oe.getCurChapterId() + "chapter name is " + oe.getChapterName()), true);
            }
            finishPayChapter();
        }
        try {
            // If TTS is already playing this book, its playback state is left alone. Otherwise TTS
            // is set up for the new text.
            if (com.qq.reader.module.tts.manager.TtsManager.getInstance().isActive() && com.qq.reader.module.tts.manager.TtsManager.getInstance().isSameBook(this.book) && com.qq.reader.module.tts.manager.TtsManager.getInstance().getPlayingInfo() != null) {
                com.qq.reader.module.tts.manager.TtsManager.getInstance().getPlayingInfo();
            } else {
                initTtsPlayback();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }


    private void initEpubDataFinished() {
        // The pay state is reset and any saved mark applied before the page is rebuilt, so the
        // first drawn page already reflects both.
        updatePayPage(999, null, "", 0, "", "", PageIndex.current, "", null);
        Mark mark = this.currentMark;
        if (mark != null) {
            applyMarkToBook();
        }
        this.mBookpage.resetPage();
        this.mBookpage.updatePage();
        restartTts();
        this.mBookpage.getTopPage().invalidate();
        Logger.i("ReadPageLog", Logger.formatLogMsg("initEpubDataFinished", "page refresh", "index is" + PageIndex.current), true);
        QRBook currentBook = this.book;
        // Only books with a positive net id clear their cache and schedule the font check, message
        // 1228, 800 ms later.
        if (currentBook != null && currentBook.getBookNetId() > 0L) {
            deleteBookCache();
            this.mHandler.sendEmptyMessageDelayed(1228, 800L);
            Logger.i("ReadPageLog", Logger.formatLogMsg("initEpubDataFinished", "send MESSAGE_CHECK_EPUB_FONT", ""), true);
        }
        initRest();
        initTtsPlayback();
        // The link touch receiver is installed last, once the page and TTS are ready. Link taps go
        // through checkEpubJump.
        this.mBookpage.getTopPage().setTouchEventReceiver(new com.qq.reader.module.readpage.touch.EpubLinkTouchReceiver(this, point -> checkEpubJump(point)));
    }


    private boolean checkEpubJump(com.ixlefen.readbase.model.ReadPoint point) {
        // Link jumps are handled only for readType 3 with an EPUB parser. Returning false lets the
        // touch go elsewhere.
        if (this.readType != 3 || !(this.bookParser instanceof com.qq.reader.readengine.kernel.epublib.EpubFileParser)) {
            return false;
        }
        long offset = point.getOffset();
        // The offset is kept and only the chapter index is recomputed from the point, so the jump
        // lands in the chapter that holds it.
        point.setPosition(((com.qq.reader.readengine.kernel.epublib.EpubFileParser) this.bookParser).findChapterIndex(point), offset);
        point.setNeedJump(true);
        jumpToPoint(point, false, true, false);
        return true;
    }


    private void initTtsPlayback() {
        if (isTtsPlaying()) {
            com.qq.reader.module.tts.manager.TtsManager.getInstance().setTextCursor(this.mBookpage.getBookCore().getTextCursor());
            com.qq.reader.module.tts.manager.TtsManager.getInstance().setHandler(this.mHandler);
            ensureTurnPageListener();
        }
        // The page refresh runs whether or not TTS is active.
        refreshPageIfNeeded();
    }


    public void preLoadData() {
        Intent intent = null;
        // The stored launch intent takes precedence over the one the activity currently holds.
        if (this.launchIntent == null) {
            intent = getIntent();
        } else {
            intent = this.launchIntent;
        }
        Bundle extras = null;
        try {
            extras = intent.getExtras();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("ReadPageLog", Logger.formatLogMsg("preLoadData", "get bundle error", "Exception is " + e.getMessage()));
        }
        // Missing extras close the screen. A null intent also ends here, because its
        // NullPointerException is caught above.
        if (extras == null) {
            Logger.e("ReadPageLog", "preLoadData bundle is null");
            finish();
        } else if (!extras.getBoolean("com.xx.reader.fromonline")) {
            initData(false);
        } else {
            String bid = extras.getString("filepath");
            Parcelable oe = extras.getParcelable("com.xx.reader.OnlineTag");
            // The online tag is resolved in order: the parcel in the extras, then the stored tag
            // for the file path, then a new tag.
            if (oe == null) {
                oe = OnlineTagHandle.getInstance().getTag(bid);
            }
            if (oe == null) {
                OnlineTag oe2 = new OnlineTag(bid, "", 0L);
                // Missing chapter id or offset extras default to 0.
                int chapterId = extras.getInt("book_chapterid");
                long offset = extras.getLong("book_chapter_offset");
                oe2.setCurChapterId(chapterId);
                oe2.setLastReadPoint(offset);
                oe = oe2;
            }
            Message msg = Message.obtain();
            msg.what = 1214;
            msg.obj = oe;
            // The resolved tag is handed to the handler as message 1214 instead of being loaded
            // here.
            getHandler().sendMessage(msg);
        }
    }


    /**
     * Values stored in errorCode: 9 when the intent has no extras, 8 when no usable OnlineTag is
     * found, 2 when building the online book throws, and 1 when no book file is returned.
     */
    protected static final int ERROR_TYPE_ONLINE_ERROR_1 = 1001;

    protected static final int ERROR_TYPE_ONLINE_ERROR_2 = 1002;

    protected static final int ERROR_TYPE_ONLINE_ERROR_8 = 1008;

    protected static final int ERROR_TYPE_ONLINE_ERROR_9 = 1009;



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
                String filePath = YWFileUtil.getPathFromUri(getApplicationContext(), uri);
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
                            if (tid > 0 && tag.getCurChapterId() > 0) {
                                this.startChapterDownloadTask(tag.getCurChapterId(), tid);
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
        OnlineTag onlinetag = OnlineTagDbHelper.getInstance().getOnlineTag(tag.getId());
        // The incoming tag has type 4 and the stored tag for the same book has another type. The
        // stored row is then deleted, given type 4 and saved again, so the database matches the
        // incoming type.
        if (null != onlinetag && tag.getResourceType() == 4 && onlinetag.getResourceType() != tag.getResourceType()) {
            OnlineTagDbHelper.getInstance().deleteOnlineTag(onlinetag);
            onlinetag.setResourceType(4);

            OnlineTagDbHelper.getInstance().saveOnlineTag(onlinetag);
        }
        if (isFromWebChapter) {
            if (null != onlinetag) {
                tag.setBaseUrl(onlinetag.getUrl());
            }

        } else if (null != tag) {
            tag.getResourceType();
            if (tag.getResourceType() == 4) {
                tag.getResourceType();
            }
        }

        // Chapter 0 means no chapter has been chosen yet, so reading starts at chapter 1.
        if (tag.getCurChapterId() == 0) {
            tag.setCurChapterId(1);
            tag.setChapterName(onlineChapterLoader.getChapterName(1));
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
        if (tag.getResourceType() == 4) {
            readType = 3;
            bookType = 2;
        } else {
            readType = 1;
            bookType = 1;
        }
        Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "book info", "bid is " + tag.getId() + ",type is " + tag.getResourceType() + ",chapter is " + tag.getCurChapterId()), true);

        if (readType == 3) {
            //epub 在线
            if (!loadEpubWithCallback(tag.getId(), tag.getReadFileName(), true)) {
                Logger.w("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "epub prepareMetaContent false", "file path" + tag.getReadFileName()));
                return true;
            }
        }

        reportReadBookOnline(tag.getId());
        currentMark = BookshelfDbHelper.getInstance().getMark(tag.getId(), true, false);
        // If buildOnlineBook throws after book was assigned, errorCode is
        // ERROR_TYPE_ONLINE_ERROR_2 and areaClickEnabled is false, but the method carries on with
        // that book. Only a null book ends it here.
        try {
            buildOnlineBook(tag);
            if (book != null)
                HistoryInfoHandler.getInstance().addHistory(0, "" + book.getBookNetId(), book.getBookName());
        } catch (Exception e1) {
            errorCode = ERROR_TYPE_ONLINE_ERROR_2;
            areaClickEnabled = false;
            Logger.e("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "ERROR_TYPE_ONLINE_ERROR_2", "buildOnlineBook error,book is " + (book == null ? "null" : book.getBookNetId()) + "exp is" + e1.getMessage()));
            e1.printStackTrace();
            if (null == book) {
                return false;
            }
        }

        ReadStatHelper.reportReadProgress(tag.getId(), tag.getCurChapterId());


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
                Logger.i("ReadPageLog", Logger.formatLogMsg("initOnlineBook", "isFromWebChapter", "current chapter" + tag.getCurChapterId()), true);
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
        } else if (tag.getResourceType() == 1) {
            // The assignment stores inputOnlineBook's result in areaClickEnabled, and the footer
            // and chapter list are filled only when it succeeds. Other types with an existing file
            // leave areaClickEnabled unchanged.
            if ((areaClickEnabled = inputOnlineBook(tag))) {
                mPageFooter.setmFootInfo(getChapterName(tag.getCurChapterId()));
                initChapterList((Object) onlineReadManager.getOnlineTag());
            }
        }

        return true;
    }


    private BroadcastReceiver systemReceiver;


    private ReaderTipView tipView;


    private int downloadState;


    private ReaderPageHelper readerPageHelper;


    private int pageMode;


    volatile boolean pageReady;


    private String lastBookId;


    /**
     * The screen's handler (mHandler): each message that the screen, its tasks and helpers send is
     * handed to the method of the screen that does its job; the rest go to the base.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case CloudSyncHelper.MESSAGE_CLOUD_PROGRESS: // 605: the cloud has a newer read point
                showFragmentDialog(605, msg.getData());
                return true;
            case OnlineBookManager.MESSAGE_LOADED: // 21104: the online chapter list is loaded
                handleOnlineChapterOk();
                return true;
            case 1128: // the book (or its online tag) was opened by initData / openBook
                initTxtDataFinished();
                return true;
            case 1133: // the EPUB loader starts reading
                initEpubDataFinished();
                return true;
            case 1110: // OnlineReadListener.getBookSucces: the chapter of the tag is fetched
            case 1132: // loadOnlineBookPage: the online book is loaded
                if (msg.obj instanceof OnlineTag) {
                    initOnlineTxtDataFinished((OnlineTag) msg.obj);
                }
                return true;
            case 1129: // a chapter load posted from another thread (arg1: 1000, 1004)
                if (msg.obj instanceof ChapterLoadParam) {
                    ChapterLoadParam param = (ChapterLoadParam) msg.obj;
                    handleChapterRead(null, new ReadPosition(param.point), param.pageIndex, msg.arg1, "");
                } else if (msg.obj instanceof ReadPageMessage) {
                    ReadPageMessage data = (ReadPageMessage) msg.obj;
                    handleChapterRead(null, data.position, data.pageIndex, msg.arg1, "");
                }
                return true;
            case 1214: // preLoadData: the online tag of the launch intent, loaded here
                if (msg.obj instanceof OnlineTag) {
                    _loadOnlineBook((OnlineTag) msg.obj);
                }
                initData(false);
                return true;
            case 1207: // OnlineReadListener.getBookIsSerialized
                onSerial();
                return true;
            case 1224: // fetchOnlineTagFromIntent: the tag is in the intent now
            case 1235:
                dismissBookInfoDialog();
                initData(true);
                return true;
            case 1225: // fetchOnlineTagFromIntent failed
                dismissBookInfoDialog();
                return true;
            case 1218: // BookPayWorker: the book is bought
                dismissBuyingDialog();
                resumeReadForPayDone((BookPayResult) msg.obj);
                return true;
            case 1219: // BookPayWorker: the purchase failed
                dismissBuyingDialog();
                return true;
            case 8000011: // getUserBalance: the balance is in voucherManager
            case 400008: // getUserBalanceAfterChargeSuccess
                updateBuyDialog();
                return true;
            case 8000012: // getUserBalanceForRent: the rent dialog in obj (or none)
                updateRentDialog((AlertDialog) msg.obj);
                return true;
            case 1200: // PluginFontFragmentReadPage / request 11001: a new font
                applyReaderSettings();
                refreshPage();
                return true;
            case 1215: // onPrepareOptionsMenu with DELAY_SHOW_MENU
                showMenu();
                return true;
            case 1114: // switchScreenOrientation: the requested orientation in arg1
                setScreenOrientation(msg.arg1);
                return true;
            case 1244: // the auto-read continue prompt
                getAutoReadContinueDialog().show();
                return true;
            case 1283: // ReadPageOpenVipDlgHelper's open-VIP button: the pay source in obj
                showOpenVipDialog(String.valueOf(getBookNetID()), (Bundle) msg.obj);
                return true;
            case 1284: // the ad config of the book came (arg1: 0 local book, 1 online)
                scheduleVipAdCheck(msg.arg1);
                return true;
            case 300029: // showRookieGuide
                showRookieDialog();
                return true;
            case 300040: { // handleBookFreeCode without login: the free code in obj
                Bundle args = new Bundle();
                args.putString("book_free_code", (String) msg.obj);
                showFragmentDialog(309, args);
                return true;
            }
            default:
                return super.handleMessageImp(msg);
        }
    }


    /**
     * Handles a finished online chapter load. Each of the four checks below ends the method
     * silently, so nothing is refreshed when any of those objects is missing.
     */
    private void handleOnlineChapterOk() {

        if (onlineReadManager == null) {
            return;
        }

        if (onlineChapterLoader == null) {
            return;
        }
        if (book == null) {
            return;
        }

        if (bookParser == null) {
            return;
        }

        int status = onlineChapterLoader.getReadResult();
        boolean cache = onlineChapterLoader.isFromCache();

        // The chapter index and id are taken from the loader before any status check, so they
        // change even when the read result is 3 and the content block is skipped.
        currentChapterIndex = onlineChapterLoader.getChapterIndex();
        currentChapterId = String.valueOf(onlineChapterLoader.getChapterId());

        // The chapter list is copied so the book and the file list get a snapshot that later
        // changes to the loader's list cannot alter.
        ArrayList items = null;
        if (readType == 1 && onlineChapterLoader.getChapterList() != null) {
            items = new ArrayList<>(onlineChapterLoader.getChapterList());
            book.addChapters(items);
        }

        book.setBookTailInfo(onlineChapterLoader.getBookTailInfo());

        Message message = new Message();
        message.what = 80000017;
        message.obj = onlineChapterLoader.getBookTailInfo();
        mBookpage.handlePageMessage(message);

        int chapterSize = 0;
        // Any failure here, including a missing tail info, is swallowed, and chapterSize stays 0.
        // The online tag's max chapter is rewritten only for readType 1 and only when it differs.
        try {
            chapterSize = onlineChapterLoader.getBookTailInfo().getMaxChapter();
            if (readType == 1 && onlineReadManager.getOnlineTag().getTotalChapterCount() != chapterSize) {
                Logger.i("ReadPageLog", Logger.formatLogMsg("handleMessageImp", "MESSAGE_GET_ONLINE_CHAPTER_OK", "maxchapter:" + chapterSize), true);
                onlineReadManager.getOnlineTag().setTotalChapterCount(chapterSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The end-page and ad setup runs on every call for as long as endPageInitialized stays
        // false.
        if (!endPageInitialized) {
            if (readType == 1 && onlineChapterLoader.getChapterList() != null) {
                if (endPageController != null) {
                    endPageController.setChapterList(onlineChapterLoader.getChapterList());
                    endPageController.setOnlineTag(onlineReadManager.getOnlineTag());
                }
            }
            if (ReaderAdManager.getInstance().isAdEnabled() || ReaderAdManager.getInstance().getPendingAdConfig() != null) {

                loadReadPageAd(getBookNetID());
            }
        }

        // A read result of 3 skips all chapter, book-info and auto-buy updates. The page refresh
        // and buy-info handling below still run.
        if (status != 3) {
            if (QRBook.isOnlineChapterRead(readType)) {
                if (!cache) {
                    // File info is replaced only for network loads. A cached chapter keeps the
                    // file info the parser already has.
                    if (bookParser instanceof OnlineTxtParser) {
                        ((OnlineTxtParser) bookParser).setFileInfo(
                                onlineChapterLoader.getBookTailInfo().getFileInfo());
                    }
                }
                // For online chapter reads the parser must be a ChapterFileParser. The cast has no
                // instanceof guard, unlike the OnlineTxtParser one above. items is null unless
                // readType is 1 with a chapter list, and the second argument is true only for a
                // fresh, non-cached load.
                if (((ChapterFileParser) bookParser).getFileListManager() != null) {
                    ((ChapterFileParser) bookParser).getFileListManager().initFileList(items, !cache);
                }

                updateFooterInfo();

                ReaderAdManager.getInstance().setBookAdInfo(
                        onlineChapterManager.getOnlineBookInfo().getBookTailInfo().getAdInfo());

                updateOnlineTag(onlineReadManager.getOnlineTag());
                mBookpage.refreshPages();
                mBookpage.getTopPage().invalidate();

                if (onlineChapterManager != null && onlineChapterManager.getOnlineBookInfo() != null) {

                    if (onlineReadManager.getOnlineTag() != null) {
                        onlineReadManager.getOnlineTag().setAuthorSign(
                                onlineChapterManager.getOnlineBookInfo().getAuthorSign());
                        onlineReadManager.getOnlineTag().setSignTime(onlineChapterManager.getOnlineBookInfo().getSignTime());
                        onlineReadManager.getOnlineTag().setBookSex(onlineChapterManager.getOnlineBookInfo().getBookSex());
                        onlineReadManager.getOnlineTag().setBookForm(onlineChapterManager.getOnlineBookInfo().getBookForm());
                    }

                    if (book != null) {
                        book.setAuthorSign(onlineChapterManager.getOnlineBookInfo().getAuthorSign());
                        book.setSignTime(onlineChapterManager.getOnlineBookInfo().getSignTime());
                        book.setBookSex(onlineChapterManager.getOnlineBookInfo().getBookSex());
                        book.setBookForm(onlineChapterManager.getOnlineBookInfo().getBookForm());
                    }

                    // The bookmark is updated with the latest limit-free and VIP end times and
                    // saved before the tips are decided.
                    Mark mark = MarkHandle.getInstance().getMarkByBookId(onlineChapterManager.getOnlineBookInfo().getBookId());

                    if (mark != null) {
                        mark.setLimitFreeEndTime(onlineChapterManager.getOnlineBookInfo().getLimitFreeEndTime());
                        mark.setVipEndTime(onlineChapterManager.getOnlineBookInfo().getVipEndTime());
                        MarkHandle.getInstance().saveMark(mark, true);
                    }

                    if (mark != null) {

                        // Limit-free takes precedence: a book that is both limit-free and VIP-free
                        // only gets the limit-free handling. The VIP branch also needs a logged-in
                        // VIP user.
                        if (onlineChapterManager.getOnlineBookInfo().isLimitFree()) {
                            MarkHandle.getInstance().reloadMarks();
                            // the end-time tip is shown only once
                            if (mAccountHintFlags[1] == 0) {
                                // The flag is set before the end time is formatted, so an empty
                                // end time still uses up the single chance for this tip.
                                mAccountHintFlags[1] = 1;
                                String endTime;
                                if (!TextUtils.isEmpty(endTime = DateFormatUtils
                                        .formatEndTime(onlineChapterManager.getOnlineBookInfo().getLimitFreeEndDate()))) {
                                    Resources res = getResources();
                                    String showTip = res.getString(R.string.ws)
                                            + endTime;
                                    ReaderToast.makeText(ReaderPageActivity.this,
                                            showTip, 0).show();
                                }
                            }
                        } else if (onlineChapterManager.getOnlineBookInfo().isVipFree()
                                && LoginManager.getLoginUser() != null
                                && LoginManager.getLoginUser().isVip(ReaderApplication.getApplicationImp())) {
                            if (mAccountHintFlags[0] == 0) {
                                mAccountHintFlags[0] = 1;
                                String endTime;
                                if (!TextUtils.isEmpty(endTime = DateFormatUtils
                                        .formatEndTime(onlineChapterManager.getOnlineBookInfo().getVipEndTime()))) {
                                    Resources res = getResources();
                                    String showTip = res.getString(R.string.wt)
                                            + endTime;
                                    ReaderToast.makeText(ReaderPageActivity.this,
                                            showTip, 0).show();
                                }
                            }

                            try {
                                // Only vipFreeType 1 updates the stored pay info. The write runs
                                // as a DB task, and an empty VIP end time is stored as 0.
                                if (onlineChapterManager.getOnlineBookInfo().getVipFreeType() == 1) {
                                    ReaderDBTask readerDBTask = new ReaderDBTask() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            String bookId = onlineChapterManager
                                                    .getOnlineBookInfo().getBookId();
                                            ChapterInfo chapterInfo = OnlineBookHandle.getInstance(
                                                    bookId).getPayInfo(bookId);
                                            if (chapterInfo != null) {
                                                chapterInfo.setVipFreeFlag(1);
                                                String vipEndTime = onlineChapterManager
                                                        .getOnlineBookInfo().getVipEndTime();

                                                if(TextUtils.isEmpty(vipEndTime)){
                                                	chapterInfo.setVipEndTime(0L);
                                                }else{
                                                	chapterInfo.setVipEndTime(DateFormatUtils.parseTime(vipEndTime).longValue());
                                                }

                                                OnlineBookHandle.getInstance(bookId).savePayInfo(chapterInfo);
                                            }

                                        }
                                    };
                                    ReaderTaskHandler.getInstance().addTask(
                                            readerDBTask);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    final String bannerUrl = onlineChapterManager.getOnlineBookInfo()
                            .getBookTailInfo().getAuthorIconUrl();
                    final String authorId = onlineChapterManager.getOnlineBookInfo()
                            .getBookTailInfo().getAuthorId();
                    if(book!=null){
                        book.setAuthorId(authorId);
                    }

                    if (!TextUtils.isEmpty(bannerUrl)) {
                        YWImageLoader.loadImage(this, bannerUrl,
                                YWImageOptionUtil.getInstance().authorHeadCircleConfig(), new OnImageListener() {
                                    @Override
                                    public void onSuccess(Drawable drawable) {
                                        if (drawable instanceof BitmapDrawable) {
                                            BitmapDrawable mBitmapDrawable = (BitmapDrawable) drawable;
                                            if (mBitmapDrawable.getBitmap() != null) {
                                                RoundBorderDrawable dra = new RoundBorderDrawable(
                                                        mBitmapDrawable.getBitmap(),
                                                        YWCommonUtil.dp2px(14.0F), 0x0FE5E5E5, 1,
                                                        true);
                                                // book is checked again because the icon arrives
                                                // asynchronously and the book may have been cleared
                                                // in the meantime. Only a BitmapDrawable with a
                                                // bitmap reaches this point.
                                                if (book != null) {
                                                    book.setAuthorIconDrawable(dra);
                                                    book.setAuthorId(authorId);
                                                    mBookpage.refreshPages();
                                                    mBookpage.getTopPage()
                                                            .invalidate();
                                                }

                                            }
                                        }

                                    }

                                    @Override
                                    public void onFail(String url) {
                                    }
                                });
                    }

                    applyChapterSwitchesViaOnline();
                }
                if (autoBuyFlag) {
                    // The task reads onlineReadManager and onlineChapterLoader when it runs, not
                    // when it is queued, so it sees whatever chapter is loaded by then.
                    ReaderDBTask checkAutoBuyTask = new ReaderDBTask() {
                        public void run() {
                            super.run();
                            if (onlineReadManager.getOnlineTag() != null) {
                                if (shouldShowBuyPrompt(onlineChapterLoader)) {

                                    List<Integer> chapterIds = OnlineBookHandle.getInstance(
                                            onlineReadManager.getOnlineTag().getId())
                                            .getAutoBuyChapterIds(onlineReadManager.getOnlineTag().getId());
                                    List<Long> autoBuyIds = toCcidList(chapterIds);
                                    OnlineBookHandle.getInstance(
                                            onlineReadManager.getOnlineTag().getId())
                                            .saveAutoBuyCcids(onlineReadManager
                                                            .getOnlineTag().getId(),
                                                    autoBuyIds);
                                }
                            }
                        }
                    };
                    ReaderTaskHandler.getInstance().addTask(checkAutoBuyTask);
                    // The daily VIP tip needs all three conditions: a new day since the last tip,
                    // a VIP user and chapter index 2.
                    if (ReaderConfig.currentDay > ReaderConfig.lastTipDay
                            && LoginManager.getLoginUser().isVip(this)
                            && currentChapterIndex == 2) {
                        showDailyVipTip();
                    }
                }

                // autoBuyFlag is never cleared in this method. The first successful online-chapter
                // pass with the flag false skips the auto-buy check and daily VIP tip, and every
                // later pass runs them.
                autoBuyFlag = true;
            }

        }

        if (fixedBottomView != null) {
            fixedBottomView.setDataStatus(2);
        }

        refreshPage();

        // status is reused here. From this point it holds the buy-info status rather than the read
        // result, so the 3 tested below is a different status from the 3 tested above.
        status = onlineChapterLoader.getBuyInfoStatus();

        if (status == 1) {
            // A download starts only while the loading dialog is still showing. If it was
            // dismissed or never created, the download info is dropped.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                return;
            }
            startBookDownload(onlineChapterLoader.getDownloadInfo());
        } else {
            // Pay, batch-download and error handling run only when cancelObtainProgress reports
            // true; otherwise the method ends here.
            if (!cancelObtainProgress()) {
                return;
            }
            // Buy status 2 asks for payment when the pay status is 2 and otherwise opens batch
            // download. Buy status 3 only shows a toast.
            if (status == 2) {
                if (onlineChapterLoader.getPayStatus() == 2) {
                    requestBookNeedPay(onlineChapterLoader,
                            onlineReadManager.getOnlineTag());
                } else {

                    openChapterBatchDownload(onlineReadManager.getOnlineTag());
                }
            } else if (status == 3) {
                ReaderToast.makeText(this, R.string.uz, 0).show();
            }
        }
    }


    private void setBenchmarkActive(boolean buildPagesFinished) {
        pageBenchmark.setBuildPagesFinished(buildPagesFinished);
    }


    private void setBenchmarkInactive(boolean buildPagesFinished) {
        pageBenchmark.setBuildPagesFinished(buildPagesFinished);
    }


    private void reportBenchmark(YWPageBenchmarkReportModel ywPageBenchmarkReportModel) {
        pageBenchmark.updateBlank(ywPageBenchmarkReportModel);
    }


    /**
     * The origin is added only when a channel is recorded for the book. The same params go to both
     * StatisticsManager and RDM.
     */
    private void reportReadBookOnline(final String bid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bid", bid);

        final BookChannel channel = BookChannelHandle.getInstance().getChannel(bid);

        StatisticsManager statisticsManager = StatisticsManager.getInstance();

        if(channel!=null){
            params.put("origin",channel.getOrigin());
            statisticsManager.setBookId(bid).setOrigin(channel.getOrigin());
        }
        statisticsManager.putAll(params).putParam(
                "event", "event_readBookonline").setType(100).commit();

        RDM.stat("event_readBookonline",
            params, getApplicationContext());
    }


    /**
     * Each loader outcome is sent as a message to the activity handler, so the reaction runs on
     * that handler's thread. The return value is EpubLoader's own result.
     */
    private boolean loadEpubWithCallback(String path, String title, boolean isThirdPartNonVip) {

        return EpubLoader.load(path, title, isThirdPartNonVip,new EpubLoadCallback() {

            @Override
            public void onParsed() {
                Message.obtain(getHandler(),
                        1131).sendToTarget();
            }

            @Override
            public void onStartRead() {
                getHandler().sendEmptyMessage(
                        1133);
            }

            @Override
            public void onDrmError() {
                getHandler().sendEmptyMessage(1134);

            }

            @Override
            public void onParseError() {
                getHandler().sendEmptyMessage(
                        1135);

            }
        });
    }


    /**
     * The task is registered in the top page's download list. Success removes it and redraws,
     * while failure leaves it in the list and only shows a toast.
     */
    private void startChapterDownloadTask(int index, int localId) {
        final ChapterDownloadTask task = new ChapterDownloadTask(this,
                index, localId);
        task.setListener(new ChapterDownloadTask.Listener() {
            @Override
            public void onSuccess(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mBookpage.getTopPage().getDownloadTasks().remove(task);
                        mBookpage.refreshPages();
                        mBookpage.getTopPage().invalidate();
                        ReaderToast.makeText(ReaderPageActivity.this, message, 0).show();
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderPageActivity.this, message, 0).show();
                    }
                });

            }
        });
        mBookpage.getTopPage().getDownloadTasks().add(task);
    }


    /**
     * Loads notes for the whole book. It needs a positive net id and at least one chapter mark,
     * and the mark count is passed as the chapter count.
     */
    private void loadParagraphNotes() {
        if (book == null || book.getBookNetId() <= 0)
            return;
        if (chapterMarks == null || chapterMarks.length == 0)
            return;
        if (mParagraphNoteFetcher == null) {
            mParagraphNoteFetcher = new ParagraphNoteFetcher();
        }

        ParagraphNoteFetcher.FetchListener fetchListener = new ParagraphNoteFetcher.FetchListener() {
            @Override
            public void onFetched(List<ParagraphNote> paragraphNotes,
                                  final int chapterId, List<NoteStyle> style) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setBookNotes replaces all notes on the layer, whereas
                        // applyParagraphNotes adds them chapter by chapter.
                        mBookpage.getTopPage().getNoteLayer().setBookNotes(paragraphNotes);
                        mBookpage.refreshPages();
                        mBookpage.getTopPage().invalidate();
                    }
                });
            }

            @Override
            public void onFetchFailed(int chapterId) {
            }
        };
        // If the online tag or manager is missing, any exception leaves the note chapter id at 0.
        int chapId = 0;
        try {
            chapId = onlineReadManager.getOnlineTag().getCurChapterId();
        } catch (Exception e) {
        }

        mParagraphNoteFetcher.fetchBookNotes(book.getBookNetId(),
                chapterMarks.length, 1, chapId, fetchListener);
    }


    /**
     * Fetches one chapter's public notes. Styles are saved and notes added on the fetch callback's
     * thread, before the UI refresh is posted.
     */
    private void pullParagraphPublicNote(int chapterId,
                                         final int count, final int resourceType, final boolean needPrefetch) {
        Logger.i("ReaderPageActivity", "pullParagraphPublicNote:chapterId" + chapterId + ",count:" + count + ",resourceType:" + resourceType);
        Logger.i("ReaderPageActivity", "mParagraphPublicNoteFetcher == null   " + (mParagraphNoteFetcher == null));
        if (mParagraphNoteFetcher == null) {
            mParagraphNoteFetcher = new ParagraphNoteFetcher();
        }

        final long ccid = toCcid(chapterId);

        ParagraphNoteFetcher.FetchListener fetchListener = new ParagraphNoteFetcher.FetchListener() {
            @Override
            public void onFetched(List<ParagraphNote> paragraphNotes,
                                  final int chapterId, final List<NoteStyle> styleList) {
                applyParagraphNotes(paragraphNotes, chapterId, styleList, resourceType);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty style id on the first style clears the page cache, so cached
                        // pages are re-laid out with the new style.
                        if (styleList != null && styleList.size() > 0
                                && !TextUtils.isEmpty(styleList.get(0).getStyleId())) {
                            mBookpage.getBookCore().getPageCache().clearCache();
                        }

                        refreshPage();
                        if (needPrefetch) {

                            // prefetch the notes of the neighbouring chapters once the UI is idle
                            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                                @Override
                                public boolean queueIdle() {

                                    int prevChapterId = 0;
                                    int nextChapterId = 0;
                                    long prevCcid = 0;
                                    long nextCcid = 0;
                                    // Neighbours are prefetched only for resourceType 1. For
                                    // example, current chapter 5 fetches chapters 4 and 6, and
                                    // chapter 1 fetches only 2. For any other type both ids stay
                                    // at or below 0, so nothing is fetched.
                                    if (resourceType == 1) {
                                        prevChapterId = onlineReadManager.getOnlineTag().getCurChapterId() - 1;
                                        nextChapterId = onlineReadManager.getOnlineTag().getCurChapterId() + 1;
                                        prevCcid = toCcid(prevChapterId);
                                        nextCcid = toCcid(nextChapterId);
                                    } else {
                                        prevChapterId = -1;
                                    }

                                    // A neighbour is fetched only when both its chapter id and its
                                    // ccid are positive, one note batch each.
                                    if (book != null && prevChapterId > 0 && prevCcid > 0) {
                                        mParagraphNoteFetcher.fetchChapterNotes(book.getBookNetId(), prevChapterId, prevCcid, 1, resourceType, new ParagraphNoteFetcher.FetchListener() {
                                            @Override
                                            public void onFetched(List<ParagraphNote> paragraphNotes, int chapterId, List<NoteStyle> style) {
                                                applyParagraphNotes(paragraphNotes, chapterId, style, resourceType);
                                            }

                                            @Override
                                            public void onFetchFailed(int chapterId) {
                                            }
                                        });
                                    }

                                    if (book != null && nextChapterId > 0 && nextCcid > 0) {
                                        mParagraphNoteFetcher.fetchChapterNotes(book.getBookNetId(), nextChapterId, nextCcid, 1, resourceType, new ParagraphNoteFetcher.FetchListener() {
                                            @Override
                                            public void onFetched(List<ParagraphNote> paragraphNotes, int chapterId, List<NoteStyle> style) {
                                                applyParagraphNotes(paragraphNotes, chapterId, style, resourceType);
                                            }

                                            @Override
                                            public void onFetchFailed(int chapterId) {
                                            }
                                        });
                                    }
                                    // Returning false removes the idle handler, so the prefetch
                                    // runs once per fetch.
                                    return false;
                                }
                            });

                        }
                    }
                });

            }

            @Override
            public void onFetchFailed(int chapterId) {
                if (chapterId != onlineReadManager.getOnlineTag().getCurChapterId()) {
                }
            }
        };

        if (book != null) {
            mParagraphNoteFetcher.fetchChapterNotes(book.getBookNetId(), chapterId, ccid, count, resourceType, fetchListener);
        }
    }


    /**
     * Styles are saved only when both the book and the style list exist, but notes are added to
     * the layer regardless.
     */
    private void applyParagraphNotes(List<ParagraphNote> paragraphNotes,
                                     final int chapterId, final List<NoteStyle> styleList, final int resourceType) {
        if(book!=null&&styleList!=null){
            NoteStyleHandle.getInstance().saveNoteStyles(String.valueOf(book.getBookNetId())
                    , chapterId, styleList);
        }
        mBookpage.getTopPage().getNoteLayer().addChapterNotes(paragraphNotes);
    }



    /**
     * Only changes visibility; unlike updateParagraphNoteState it does not refresh or redraw the
     * pages.
     */
    private void setParagraphNoteVisible(boolean visible) {
        mBookpage.getTopPage().getNoteLayer().setNoteVisible(visible);
    }


    /**
     * Pages are refreshed after the state change so the top page redraws with the new note state.
     */
    private void updateParagraphNoteState(boolean visible) {
        mBookpage.getTopPage().getNoteLayer().setNoteState(visible);
        mBookpage.refreshPages();
        mBookpage.getTopPage().invalidate();
    }


    /**
     * Lazily created receiver. "updatecount" forwards the new chapter count (-1 when missing) as
     * message 100002. "updatefilelist" marks new chapter files, but only for the book open in the
     * controller and only when the parser is a BookFileParser with chapter files.
     */
    public BroadcastReceiver getChapterUpdateReceiver() {
        if (this.chapterUpdateReceiver == null) {
            this.chapterUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.xx.reader.chapter.updatecount".equals(action)) {
                        int totalChapterCount = intent.getIntExtra("book_max_chapter", -1);
                        String bookId = intent.getStringExtra("bookId");
                        Message message = Message.obtain();
                        message.what = 100002;
                        message.arg1 = totalChapterCount;
                        message.obj = bookId;
                        getHandler().sendMessage(message);
                    } else if ("com.xx.reader.chapter.updatefilelist".equals(action)) {
                        String bookId = intent.getStringExtra("bookId");
                        OnlineTag tag = null;
                        if (onlineReadManager != null) {
                            tag = onlineReadManager.getOnlineTag();
                            String bookId2 = tag.getId();
                            if (bookId != null && bookId.equals(bookId2)) {
                                List<ReadOnline.ReadOnlineFile> fileList = (List<ReadOnline.ReadOnlineFile>) intent
                                        .getExtras().getSerializable("chapter_file_list");
                                if (bookParser instanceof BookFileParser) {
                                    if (((BookFileParser) bookParser).getChapterFiles() != null) {
                                        for (ReadOnline.ReadOnlineFile file : fileList) {
                                            int chapterId = OnlineTagDbHelper.getChapterIdByCcId(
                                                    onlineReadManager.getOnlineTag(), file.getCcId());
                                            if (chapterId < 0) {
                                                Logger.e("ReadPageLog", "getChapterUpdateReceiver chapterId: "
                                                        + chapterId + " < 0", true);
                                            }
                                            ((BookFileParser) bookParser).getChapterFiles()
                                                    .findNewFile(chapterId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
        return this.chapterUpdateReceiver;
    }


    /**
     * Lazily created receiver for chapter sync broadcasts. Any throwable is caught and printed, so
     * none leaves onReceive.
     */
    private BroadcastReceiver getCorrectErrorBookReceiver() {
        if (this.correctErrorBookReceiver == null) {
            this.correctErrorBookReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();
                        if (action != null) {
                            Logger.w("ReadPageLog",
                                    Logger.formatLogMsg("getCorrectErrorBookReceiver", "ChapterSync",
                                            "correctErrBookReceiver action :" + action));
                        }
                        if (AppConstants.ACTION_SYNC_RESULT.equals(action)) {
                            final OnlineCacheVerifyResult verifyResult = (OnlineCacheVerifyResult) intent
                                    .getSerializableExtra("syncresult");
                            if (verifyResult == null || onlineChapterManager == null) {
                                return;
                            }
                            long receiverTimeStamp = verifyResult.mChapterListTimeStamp;
                            long mTimeStamp = onlineChapterManager.getChapterList().getTimeStamp();
                            // Timestamps are compared only when both are positive; otherwise
                            // nothing is posted.
                            if (receiverTimeStamp > 0 && mTimeStamp > 0) {
                                if (mTimeStamp != receiverTimeStamp) {
                                    // On a mismatch the chapter list is reloaded off the main
                                    // thread. It is then posted as 21000 before 21102, so the
                                    // handler sees the new list first. 21102 waits 500 ms on both
                                    // paths.
                                    ReaderIOTask task = new ReaderIOTask() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            // Rechecked because the task runs later and the field
                                            // may be null by then.
                                            if (onlineChapterManager == null) {
                                                return;
                                            }
                                            onlineChapterManager.getChapterList().reload();
                                            if (mHandler != null) {
                                                Message toChainHandler = Message.obtain();
                                                toChainHandler.what = 21000;
                                                toChainHandler.obj = onlineChapterManager
                                                        .getChapterList();
                                                mHandler.sendMessage(toChainHandler);
                                                Message handlerSync = Message.obtain();
                                                handlerSync.what = 21102;
                                                handlerSync.obj = verifyResult;
                                                mHandler.sendMessageDelayed(
                                                        handlerSync, 500L);
                                            }
                                        }
                                    };
                                    ReaderTaskHandler.getInstance().addTask(task);
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 21102;
                                    message.obj = verifyResult;
                                    mHandler.sendMessageDelayed(message, 500L);
                                }
                            }
                        } else if (AppConstants.ACTION_SYNC_BOOK_SET.equals(action)) {
                            HashSet<String> bidSet = (HashSet<String>) intent
                                    .getSerializableExtra("bidset");
                            if (bidSet == null) {
                                return;
                            }
                            if (onlineChapterManager == null) {
                                return;
                            }
                            // Reacts only when the set holds the book of the current chapter list.
                            if (bidSet.contains(onlineChapterManager.getChapterList().getBookId())) {
                                if (mHandler != null) {
                                    // 1248 is sent only if one is not already queued, so repeated
                                    // broadcasts collapse into one.
                                    if (!mHandler.hasMessages(1248)) {
                                        mHandler.sendEmptyMessage(1248);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return this.correctErrorBookReceiver;
    }


    /**
     * Opens a chapter of an online book. index is either a chapter index or one of three
     * sentinels: -11 for the previous chapter, -10 for the next, and -12 to also copy onlineTag
     * into the controller. Returns 0 when no chapter file is known, 1 when a local file was
     * handled (loaded or reported as failed), and 2 when the chapter must be fetched or the book
     * reloaded.
     */
    public int readOnlineBook(final OnlineTag onlineTag, int index) {
        ReadPoint conentPoint;
        Logger.i("ReadPageLog",
                Logger.formatLogMsg("readOnlineBook", "readOnlineBook type :" + index,
                        "cid:" + onlineTag.getCurChapterId() + " fetchCid:" + onlineTag.getFetchChapterId()), true);
        this.onlineReadManager = getOrCreateOnlineController(onlineTag);
        // The controller is built only once, so on later calls the tag passed in is ignored unless
        // updateTag copies it in.
        if (index == -12) {
            this.onlineReadManager.updateTag(onlineTag);
        }
        this.onlineReadManager.getOnlineTag().setReading(true);
        File ccFile;
        boolean isPurChapter = false;
        // In readType 3 the prev/next sentinels are resolved to a real chapter index through the
        // parser's chapter points, starting from the page core's current point.
        if (this.readType == 3) {
            conentPoint = null;
            int chapterIndex = index;
            if (index == -11) {
                try {
                    conentPoint = ((BookFileParser) this.bookParser)
                            .getPrevChapterPoint(this.mBookpage
                                    .getBookCore().getCurrentPoint());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (bookParser instanceof EpubParser) {
                            HashMap<String, String> dataMaps = new HashMap<String, String>();
                            dataMaps.put("bid",
                                    bookParser.getBookInfo().getBookNetId() + "");
                            dataMaps.put("curchapter", onlineTag.getCurChapterId() + "");
                            RDM.stat("event_readpage_epub_error",
                                    dataMaps, ReaderApplication.getApplicationImp());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    conentPoint = null;
                }
                // If no point was found, chapterIndex keeps the value of index.
                if (conentPoint != null) {
                    chapterIndex = conentPoint.getChapterIndex();
                }
            } else if (index == -10) {
                try {
                    conentPoint = ((BookFileParser) this.bookParser)
                            .getNextChapterPoint(this.mBookpage
                                    .getBookCore().getCurrentPoint());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (bookParser instanceof EpubParser) {
                            HashMap<String, String> dataMaps = new HashMap<String, String>();
                            dataMaps.put("bid",
                                    bookParser.getBookInfo().getBookNetId() + "");
                            dataMaps.put("curchapter", onlineTag.getCurChapterId() + "");
                            RDM.stat("event_readpage_epub_error",
                                    dataMaps, ReaderApplication.getApplicationImp());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    conentPoint = null;
                }
                if (conentPoint != null) {
                    chapterIndex = conentPoint.getChapterIndex();
                }
            }
            if (conentPoint != null) {
                onlineTag.setLastReadPoint(conentPoint.getAbsoluteOffset());
            }
            // With fromChapterStart false, the start point set above is used instead of offset 0.
            onlineTag.setFromChapterStart(false);
            ccFile = this.onlineReadManager.getChapterFile(chapterIndex);
        } else {
            ccFile = this.onlineReadManager.getChapterFile(index);
            if (this.mOnlineReadHandler != null) {
                isPurChapter = this.mOnlineReadHandler
                        .isPurchaseChapter(onlineTag, this.bookParser);
            }
            conentPoint = null;
        }
        // Tells the page handling which side the chapter lands on: previous for -11, next for -10,
        // and current otherwise.
        PageIndex currentPageInex = PageIndex.current;
        if (index == -11) {
            currentPageInex = PageIndex.previous;
        } else if (index == -10) {
            currentPageInex = PageIndex.next;
        }
        if (ccFile == null) {
            return 0;
        } else if (ccFile.exists() && ccFile.length() > 0 && !isPurChapter) {
            final boolean isNextChapter;
            if (index == -11) {
                isNextChapter = false;
            } else if (index == -10) {
                isNextChapter = true;
            } else {
                // For a direct jump the text counts as moving forward unless the start point sits
                // exactly at the end of the file. For example, start 2048 in a 2048-byte file
                // gives false.
                isNextChapter = onlineTag.getLastReadPoint() != ccFile.length();
            }
            // Loading works on a copy aimed at the fetch chapter, so onlineTag keeps its own
            // chapter until the load succeeds.
            final OnlineTag fetchTag = onlineTag.clone();
            fetchTag.setCurChapterId(onlineTag.getFetchChapterId());
            fetchTag.setChapterInfo(this.onlineChapterLoader.getChapterInfo(fetchTag.getCurChapterId()));
            // A saved start point is carried over only when the tag does not ask for the chapter
            // start; otherwise reading begins at offset 0.
            if (!onlineTag.isFromChapterStart()) {
                fetchTag.setLastReadPoint(onlineTag.getLastReadPoint());
            } else {
                fetchTag.setLastReadPoint(0L);
            }
            final boolean flag = inputOnlineBook(fetchTag);
            // After one load the saved start point is used up, and both tags are flagged to begin
            // at the chapter start from now on.
            if (!(onlineTag.isFromChapterStart())) {
                fetchTag.setFromChapterStart(true);
                onlineTag.setFromChapterStart(true);
            }
            if (flag) {
                try {
                    // Only the first successful online load sets the benchmark state, based on
                    // whether it opened beyond chapter 0.
                    if (this.isFirstOnlineLoad) {
                        this.isFirstOnlineLoad = false;
                        setBenchmarkInactive(onlineTag.getFetchChapterId() > 0);
                    }
                    onlineTag.setCurChapterId(fetchTag.getCurChapterId());
                    onlineTag.setChapterInfo(this.onlineChapterLoader.getChapterInfo(onlineTag.getCurChapterId()));
                    onlineTag.setChapterExtra(fetchTag.getChapterExtra());
                    // On a move to the next chapter, the tag is stored with start point 0 so a
                    // reopen begins at that chapter's start. The in-memory tag keeps its offset.
                    if (index == -10) {
                        OnlineTag clearTag = onlineTag.clone();
                        clearTag.setLastReadPoint(0L);
                        OnlineTagDbHelper.getInstance().updateTag(clearTag);
                    }
                    final boolean cleanfoot;
                    // Only a direct chapter jump also rewrites the controller's own tag and clears
                    // the footer. Sentinel moves leave both alone and pass false to setText.
                    if(index!=-12&&index!=-10&&index!=-11){
                        cleanfoot=true;
                    }else{
                        cleanfoot=false;
                    }
                    if (cleanfoot) {
                        this.onlineReadManager.getOnlineTag().setCurChapterId(fetchTag.getCurChapterId());
                        this.onlineReadManager.getOnlineTag().setChapterInfo(this.onlineChapterLoader
                                .getChapterInfo(this.onlineReadManager.getOnlineTag().getCurChapterId()));
                        this.onlineReadManager.getOnlineTag().setChapterExtra(fetchTag.getChapterExtra());
                        this.mBookpage.clearFooter();
                    }
                    // readType 1 only updates the footer with the chapter name. Other types move
                    // the page core to the tag's start point, with the third argument false only
                    // when going back.
                    if (this.readType == 1) {
                        this.mPageFooter.setmFootInfo(getChapterName(onlineTag.getCurChapterId()));
                    } else {
                        ReadPoint point = new ReadPoint();
                        point.setAbsoluteOffset(onlineTag.getLastReadPoint());
                        point.setExtraInfo(onlineTag.getPointInfo());
                        this.mBookpage.getBookCore().jumpToPoint(point, false, index != -11, false);
                    }
                    this.mBookpage.setText(this.bookParser, isNextChapter, cleanfoot);
                    this.mBookpage.getTopPage().postInvalidate();
                    finishPayChapter();
                } catch (Exception e) {
                    Logger.e("ReadPageLog",
                            Logger.formatLogMsg("readOnlineBook", "UnsupportedEncodingException",
                                    e.toString()));
                }
            }
            // A failed load is shown as error 1001 at the fetch chapter and start point. The
            // social pay option is added only if this was the first online load.
            if (!flag) {
                ReadPoint pointMark = new ReadPoint();
                pointMark.setPosition(fetchTag.getCurChapterId(), fetchTag.getLastReadPoint());
                updatePayPage(1001, pointMark, "", -1, getResources()
                        .getString(com.xx.reader.R.string.vy),
                        "获取章节失败！", currentPageInex, "", null);
                if (this.isFirstOnlineLoad) {
                    this.isFirstOnlineLoad = false;
                    addSocialPayOption(ErrorInfoBuilder.build(-1, "获取章节失败！", false));
                }
            }
            return 1;
        } else {
            // A fetch index past the parser's chapter count with fetch type 1 reloads the whole
            // book rather than fetching a single chapter.
            if (onlineTag.getFetchChapterId() > ((BookFileParser) this.bookParser)
                    .getChapterCount() && onlineTag.getFetchMode() == 1) {
                this.loadBookWithOptions(false, true);
            } else {
                // isBookLoaded is set here only on the first online load.
                if (this.isFirstOnlineLoad) {
                    this.isBookLoaded = true;
                }
                this.fetchOnlineChapter(onlineTag, currentPageInex);
            }
            return 2;
        }
    }


    /**
     * Sets the controller tag's start point, then starts the chapter load. The chapter position
     * uses the fetch chapter index, not the tag's chapter index.
     */
    private void fetchOnlineChapter(OnlineTag fetchTag, PageIndex currentPageInex) {
        this.fetchStartTime = System.currentTimeMillis();
        if (fetchTag.isFromChapterStart()) {
            this.onlineReadManager.getOnlineTag().setLastReadPoint(0L);
        } else {
            this.onlineReadManager.getOnlineTag().setLastReadPoint(fetchTag.getLastReadPoint());
            this.onlineReadManager.getOnlineTag().setFromChapterStart(false);
        }
        int platformId = fetchTag.getFetchChapterId();
        ReadPoint point = new ReadPoint();
        point.setAbsoluteOffset(this.onlineReadManager.getOnlineTag().getLastReadPoint());
        point.setPosition(
                platformId,
                this.onlineReadManager.getOnlineTag().getLastReadPoint());
        // Off the main thread the load is posted as message 1129 with arg1 1000. On the main
        // thread handleChapterRead runs directly with the same 1000, so both routes carry the same
        // parameters.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            ChapterLoadParam data = new ChapterLoadParam();
            data.pageIndex = currentPageInex;
            data.point = point;
            Message msg = Message.obtain();
            msg.what = 1129;
            msg.obj = data;
            msg.arg1 = 1000;
            this.getHandler().sendMessage(msg);
            Logger.i("ReadPageLog", Logger.formatLogMsg("fetchOnlineChapter",
                    "send MESSAGE_OPEN_ONLINE_TXT_LOADING", "AbsoluteOffset is " + point.getAbsoluteOffset()
                            + "current index is " + currentPageInex), true);
        } else {
            Logger.i("ReadPageLog", Logger.formatLogMsg("fetchOnlineChapter", "switchChapter",
                    "AbsoluteOffset is " + point.getAbsoluteOffset() + "current index is " + currentPageInex), true);
            handleChapterRead(null, new ReadPosition(point), currentPageInex, 1000, "");
        }
        // Set on either route, after the load is posted or run, and before prefetch starts.
        this.isChapterSwitching = true;
        this.onlineReadManager.prefetch();
        this.refreshParagraphPublicNote();
    }


    /**
     * Creates the controller and attaches the listener only when none exists; notice is used only
     * on that first call.
     */
    private OnlineReadTask getOrCreateOnlineController(
            OnlineTag notice) {
        if (this.onlineReadManager == null) {
            this.onlineReadManager = new OnlineReadTask(getApplicationContext(),
                    notice);
            this.onlineReadManager.setListener(this.getOnlineListener());
        }
        return this.onlineReadManager;
    }


    /**
     * Lazily builds a single listener for the activity. Callbacks become handler messages: 1111
     * for failure, 1110 for success, 1207 for a serialized book, 1112 when pay or VIP is needed,
     * and 100002 for the chapter count.
     */
    public OnlineReadListener getOnlineListener() {
        final Context context = this.getApplicationContext();
        if (this.onlineListener == null) {
            this.onlineListener = new OnlineReadListener() {
                @Override
                public void getBookFailed(OnlineTag extra,
                        ReadOnline.ReadOnlineResult result, OnlineChapterDownloadTask downloadTask) {

                    Message msg = new Message();
                    msg.what = 1111;
                    msg.obj = result;
                    getHandler().sendMessage(msg);
                }

                @Override
                public void getBookSucces(OnlineTag tag,
                        OnlineChapterDownloadTask downloadTask, ReadOnline.ReadOnlineResult result) {
                    // Success carries the tag in obj, the result type in arg1, and the full result
                    // in the data bundle under "result".
                    Message msg = new Message();
                    msg.what = 1110;
                    msg.obj = tag;
                    msg.arg1 = result.getResultType();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", result);
                    msg.setData(bundle);
                    getHandler().sendMessage(msg);
                }

                @Override
                public void getBookIsSerialized(OnlineTag extra, ReadOnline.ReadOnlineResult result) {
                    Message message = getHandler().obtainMessage();
                    message.what = 1207;
                    message.arg1 = result.getFailcode();
                    message.obj = result;
                    ReaderPageActivity.this.getHandler().sendMessage(message);
                }

                @Override
                public void getBookNeedVIPOrPay(OnlineTag extra,
                        ReadOnline.ReadOnlineResult result) {
                    int mChapterIndex = extra.getCurChapterId();
                    int mServerChapterIdex = extra.getFetchChapterId();
                    mBookpage.getBookCore().getPageCache().clear();
                    Message msg = new Message();
                    msg.what = 1112;
                    msg.arg1 = result.getFailcode();
                    msg.obj = result;
                    // arg2 gives how the blocked fetch chapter relates to the tag's chapter: 3
                    // when they match, 6 when they are more than one apart, 2 when the fetch index
                    // is one below, and 1 when it is one above. With chapter 5: fetch 5 gives 3, 8
                    // gives 6, 4 gives 2, and 6 gives 1.
                    int getType = 1;
                    if (mChapterIndex == mServerChapterIdex) {
                        getType = 3;
                    } else if (Math.abs(mServerChapterIdex
                            - mChapterIndex) > 1) {
                        getType = 6;
                    } else if (mChapterIndex >= mServerChapterIdex) {
                        getType = 2;
                    }
                    msg.arg2 = getType;
                    getHandler().sendMessage(msg);
                }

                @Override
                public void loggingVip() {
                    LoginUser loginUser = LoginManager.getLoginUser();
                    // Login is refreshed only when a user exists and its login is no longer valid.
                    if (loginUser != null && !loginUser.isLoginStateOk()) {
                        loginUser.refreshLoginInfo(context);
                    }
                }

                @Override
                public void updateChapterCount(OnlineTag info) {
                    // Uses the same message 100002 as the chapter update broadcast, so both
                    // sources go through one handler path.
                    Message message = Message.obtain();
                    message.what = 100002;
                    message.arg1 = info.getTotalChapterCount();
                    message.obj = info.getId();
                    getHandler().sendMessage(message);
                }

                @Override
                public void updateChapterFileList(List<ReadOnline.ReadOnlineFile> fileList) {
                    // Each ccId is mapped to a chapter id through the controller's tag before the
                    // parser is told of the new file.
                    for (ReadOnline.ReadOnlineFile file : fileList) {
                        int chapterId = OnlineTagDbHelper.getChapterIdByCcId(onlineReadManager.getOnlineTag(),
                                file.getCcId());
                        if (chapterId < 0) {
                            Logger.e("ReadPageLog", "updateChapterCount chapterId: " + chapterId + " < 0", true);
                        }
                        ((BookFileParser) bookParser).getChapterFiles().findNewFile(chapterId);
                    }
                }
            };
        }
        return this.onlineListener;
    }

    private boolean autoBuyPending;

    private long lastReadTime;


    /**
     * Swaps in a new book and parser for the tag. The old parser is released before the
     * isFinishing check, so a finishing activity returns with bookParser left null rather than
     * keeping the old one.
     */
    private void buildOnlineBook(final OnlineTag tag) {
        if (bookParser != null) {
            bookParser.release();
            bookParser = null;
        }
        if (isFinishing()) {
            return;
        }
        OnlineBookBuilder.Result result = OnlineBookBuilder.build(tag,
                getIntent() != null ? getIntent().getExtras() : null);
        book = result.book;
        bookParser = result.parser;
        // A LocalMark is created only for formats other than 1, and only once; a mark that already
        // exists keeps its start point. Long.parseLong throws NumberFormatException for a
        // non-numeric book id.
        if (!"epub".equals(tag.getBookFormat())) {
            if (currentMark == null) {
                currentMark = new LocalMark(book.getBookName(),
                        book.getBookPath(), book.getLength(), 4, true);
                currentMark.setId(tag.getId());
                currentMark.setBookId(
                        Long.parseLong(tag.getId()));
                currentMark.setStartPoint(tag.getLastReadPoint());

            }
            Logger.i("ReadPageLog",
                    Logger.formatLogMsg("buildOnlineBook",
                            "init BookEPub and ReadOnlineEPubInput",
                            "file path is " + tag.getReadFileName()), true);
        }
        // Refreshes the saved ccid list off the main thread, for limit-free books or for books
        // that have a chapter record and a valid id.
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                OnlineTag tag_temp = tag;
                if(tag_temp == null){
                    return;
                }
                String bookid = tag_temp.getId();
                ChapterDbHandler chapterDbHandler = ChapterDbHandler.getInstance(bookid);


                if (chapterDbHandler.isLimitFreeBook(bookid)) {
                    List<Integer> downloadChapterList = ChapterDbHandler.getInstance(tag.getId()).getDownloadChapterList(bookid);
                    List<Long> ids = toCcidList(downloadChapterList);
                    ChapterDbHandler.getInstance(tag.getId()).saveCcidList(bookid, ids);
                } else if(chapterDbHandler.hasChapterRecord(bookid) && StringUtils.isValidBookId(bookid)) {
                    List<Integer> downloadChapterList = ChapterDbHandler.getInstance(tag.getId()).getDownloadChapterList(bookid);
                    List<Long> ids = toCcidList(downloadChapterList);
                    ChapterDbHandler.getInstance(tag.getId()).saveCcidList(bookid, ids);
                }

            }
        });
        if (onlineChapterLoader != null) {
            // Posted, so handleOnlineChapterOk runs after this method has finished setting the
            // parser on the page.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    handleOnlineChapterOk();
                }
            });
        }

        // endPageInitialized gates the per-book requests (author, ad-free countdown, ad control,
        // VIP info, votes, book ads) so that rebuilding the same book does not repeat them.
        if (!endPageInitialized) {
            BookAuthorHandler.queryAuthor(tag.getId(),
                    book.getAuthorId(), getHandler());
            Logger.i("ReadPageLog", "buildOnlineBook", true);
            startAdFreeCountdown();

            requestAdvDisplayControlData();
            fetchVipPayInfo();

        }

        // The simple detail layer always starts at position (0, 0). The cast assumes a QRTxtBook
        // comes with an OnlineTxtParser. setText is posted when not on the main looper, and called
        // directly otherwise.
        if (FlavorConfig.showSimpleDetailLayer && book.isShowSimpleDetailLayer()
                && book instanceof QRTxtBook) {
            try {
                ReadPosition point = new ReadPosition();
                point.set(0, 0L);
                ((OnlineTxtParser) bookParser).seek(point);
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mBookpage.setText(bookParser, true,
                                        false);
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } else {
                    mBookpage.setText(bookParser, true, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mBookpage.setInput(bookParser);
        }

        if (!endPageInitialized) {
            loadVoteInfo();
            loadBookAdv();
        }

        // setCanShow is applied before the footer refresh, so the refresh uses the current ad
        // permission.
        adManager2.setShowAdv(shouldShowAdv());



        if (mPageFooter != null) {
            mPageFooter.setAdvBannerView(adManager2);
            adManager2.refresh();
        }

        HashMap<String,String> map = new HashMap<>();
        map.put("x2","0");
        map.put("x5","{\"bid\":"+getBookNetID()+"}");
        RDM.stat("event_A18", map, ReaderPageActivity.this);
    }


    /**
     * Applies the paragraph index from the launch intent once. The extra is reset to -1 before
     * use, so a later call does nothing even when the parser is not EPUB. Chapter ids are 1-based
     * here; for example, chapter 3 reads list index 2.
     */
    private void adjustParagraphIndex(final OnlineTag tag) {
        if (tag.getLastReadPoint() == 0L && tag.getCurChapterId() != 0
                && launchIntent.getIntExtra("book_chapter_paragraph_index", -1) != -1) {
            int paragraphIndex = launchIntent.getIntExtra("book_chapter_paragraph_index", -1);
            if (paragraphIndex != -1) {
                launchIntent.putExtra("book_chapter_paragraph_index", -1);
                BookParser parser = bookParser;
                if (parser instanceof EpubInput) {
                    EpubInput epubBookParser = (EpubInput) parser;
                    EPubChapter chapter = epubBookParser.getEpubBook()
                            .getChapters().get(tag.getCurChapterId() - 1);

                    final int htmlIndex = chapter.getHtmlIndex();
                    tag.setLastReadPoint(EPubPosUtil.makePosition(htmlIndex, paragraphIndex, 0, 0));
                }

            }
        }
    }


    /**
     * Moves the tag to the chapter and offset of point, loads the chapter file for online chapter
     * reads, then shows the page state given by what (1001, 1000 or 1004).
     */
    private void handleChapterRead(String filePath, ReadPosition point, PageIndex pageIndex,
            int what, String bookOnlineTicket) {
        OnlineTag tag = onlineReadManager.getOnlineTag();
        tag.setCurChapterId(point.getChapterIndex());
        tag.setCurChapterId(point.getChapterIndex());
        tag.setLastReadPoint(point.getChapterOffset());
        int chapterId = tag.getCurChapterId();

        // onlineChapterLoader must be set before this is called.
        tag.setChapterName(onlineChapterLoader.getChapterName(chapterId));

        if (QRBook.isOnlineChapterRead(readType)) {
            try {
                if (bookParser != null) {

                    // The page cache is cleared before loadChapter so pages from the previous
                    // chapter are not reused.
                    mBookpage.getBookCore().getPageController().clearCache();
                    ((BookFileParser) bookParser).loadChapter(filePath, point);
                    // Only readType 3 takes the title from the point's chapter, and only when none was passed in.
                    if (TextUtils.isEmpty(bookOnlineTicket) && readType == 3) {
                        bookOnlineTicket = getChapterNameByPoint(point.getPosition());
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        updateFooterInfo();
        if (what == 1001) {

            updatePayPage(what, point, "", 0,  getString(R.string.pay_page_buy_title),
                    "", pageIndex, bookOnlineTicket, null);

        } else if (what == 1000) {
            ReadOnline.ReadOnlineResult readOnlineResult = null;
            PayPageController payPageController = mBookpage.getBookCore().getPayPageController();

            String topText ;

            if (payPageController != null) {

                readOnlineResult = payPageController.getPayState().getReadOnlineResult();
                if (onlineReadManager != null) {
                    OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                    if (onlineTag != null) {
                        payPageController.getPayState().setChapterId(onlineReadManager.getOnlineTag().getCurChapterId());

                    }
                }
            }
            // Outside auto-buy, the pay tip is cleared so the free title is shown without it.
            if (autoBuyPending) {
                topText = getString(R.string.pay_page_auto_buy_title);
            } else {
                topText = getString(R.string.pay_page_free_title);

                if(readOnlineResult != null){
                    readOnlineResult.setPayTip("");
                }
            }
            updatePayPage(what, point, "", 0, topText, "", pageIndex, bookOnlineTicket, readOnlineResult);
        } else if (what == 1004) {



            String topText;
            String bottomText = "";
            String buyText ;
            if (tag.getFinishFlag() == 1) {
                topText = getString(R.string.chapter_unknown_finished_title);
                buyText = getResources().getString(R.string.chapter_unknown_finished_button);
            } else {
                if (BookFollowManager.isFollowed(tag.getId())) {
                    topText = getString(R.string.chapter_unknown_followed_title);
                    bottomText = getResources().getString(R.string.chapter_unknown_followed_desc);
                } else {
                    topText = getResources().getString(R.string.chapter_unknown_title);
                }
                buyText = getString(R.string.chapter_unknown_button);

            }
            // For 1004 the button text goes in the ticket argument, and the price argument is -1.
            updatePayPage(1004, point, "", -1,
                    topText, bottomText, pageIndex, buyText, null);
        }
    }


    /**
     * Runs off the main thread. A limit-free book that is not on the shelf gets its ccid list
     * rewritten, the ad manager's limit-free flag turned off and ad control requested again.
     */
    private void deleteLimitFree(final int curCid) {

        if (onlineChapterManager != null && onlineReadManager != null) {
            ReaderShortTask delTask = new ReaderShortTask() {
                @Override
                public void run() {
                    super.run();

                    boolean isNeedRemove =
                            !onlineChapterManager.getBookInfo().isInBookshelf() && ChapterDbHandler.getInstance(
                                    onlineReadManager.getOnlineTag().getId()).isLimitFreeBook(
                                    onlineReadManager.getOnlineTag()
                                            .getId());
                    if (isNeedRemove) {
                        List<Integer> downloadChapterList = ChapterDbHandler.getInstance(
                                onlineReadManager.getOnlineTag().getId()).getDownloadChapterList(
                                onlineReadManager.getOnlineTag().getId());

                        List<Long> ids = toCcidList(downloadChapterList);
                        ChapterDbHandler.getInstance(onlineReadManager
                                .getOnlineTag().getId()).saveCcidList(onlineReadManager.getOnlineTag().getId(), ids);

                        ReaderAdManager.getInstance().setLimitFreeBook(false);
                        Logger.i("ReadPageLog", "delteLimitFree()", true);
                        requestAdvDisplayControlData();
                    }

                }
            };
            ReaderTaskHandler.getInstance().addTask(delTask);
        }
    }


    /**
     * Off the main thread, deletes the chapter record of a limit-free book (pay status 0, free
     * type 1) that was added but is not on the shelf. Any missing manager, book info or tag ends
     * the task without action.
     */
    private void cleanupOnlineBook() {
        ReaderShortTask releaseTask = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                if (onlineChapterManager == null ||
                        onlineChapterManager.getBookInfo() == null ||
                        onlineReadManager == null)
                    return;
                if (onlineReadManager.getOnlineTag() == null)
                    return;
                LimitFreeInfo preChapterInfo = onlineChapterManager.getBookInfo().getLimitFreeInfo();
                if (preChapterInfo != null && preChapterInfo.isValid()) {
                    if (preChapterInfo.getPayStatus() == 0 &&
                            preChapterInfo.getFreeType() == 1) {
                        String bookId = onlineReadManager.getOnlineTag().getId();
                        onlineReadManager.getOnlineTag().getCurChapterId();
                        boolean shouldDeletingTempBook = !onlineChapterManager.getBookInfo()
                                .isInBookshelf();
                        boolean isBookAdded = StringUtils.isBookAdded(bookId);
                        if (shouldDeletingTempBook && isBookAdded)
                            ChapterDbHandler.getInstance(bookId).deleteBookRecord(bookId);
                    }
                }
            }
        };

        ReaderTaskHandler.getInstance().addTask(releaseTask);
    }


    /**
     * Returns true only for format 1 after a successful read. Sets errorCode to 1008 for a null
     * tag, 1002 for a failed read, 1003 for a missing file and 1004 for any other exception. Any
     * other format returns false and leaves errorCode unchanged.
     */
    protected boolean inputOnlineBook(final OnlineTag tag) {
        try {

            if (tag == null) {
                errorCode = ERROR_TYPE_ONLINE_ERROR_8;
                Logger.e("ReadPageLog", Logger
                        .formatLogMsg("inputOnlineBook", "ERROR_TYPE_ONLINE_ERROR_8",
                                "tag == null"));
                return false;
            }
            Logger.i("ReadPageLog", Logger
                    .formatLogMsg("inputOnlineBook", "inputOnlineBook start",
                            "cid:" + tag.getCurChapterId() + " lastRead:" + tag.getLastReadPoint() + "  anchor:" + tag.getAnchor()),
                    true);

            File f = OnlineTagDbHelper.getInstance().getChapterFile(tag);

            // The first chapter starts read-time tracking. Later chapters switch it and pass the
            // footer's reading time.
            if (this.mReadPageHelper2 != null) {
                if (this.mReadPageHelper2.getChapterCount() == 0) {
                    this.mReadPageHelper2.setBookId(tag.getId());
                    this.mReadPageHelper2.startChapter(tag.getCurChapterId());
                } else {
                    if (mPageFooter != null && tag != null) {
                        this.mReadPageHelper2.switchChapter(tag.getCurChapterId(),
                                mPageFooter.getCurrentReadingTime());
                    }
                }
            }

            // Queued in the background, so it does not delay opening the chapter.
            deleteLimitFree(tag.getCurChapterId());

            if (!endPageInitialized) {
                updateAdStateByTag(tag);
            }

            boolean isSucces = false;
            if ("epub".equals(tag.getBookFormat())) {
                Logger.d("ReadPageLog", "inputOnlineBook f: " + f.getPath(), true);

                // Stays empty when the chapter file is missing, and the parser is opened with the
                // empty path.
                String filePath = "";

                if (f != null) {
                    if (f.exists()) {
                        filePath = OnlineFileParser.getChapterFilePath(getApplicationContext(), tag);
                        Logger.d("ReadPageLog", "inputOnlineBook filePath: " + filePath, true);

                    }
                }
                ReadPosition point = new ReadPosition();
                point.set(tag.getCurChapterId(), 0L);
                ((OnlineTxtParser) bookParser).open(filePath, point);

                // Resumes at the saved offset only when it is valid and lies inside the file;
                // otherwise reading starts from the chapter end.
                if (tag.isLastReadValid() && f.length() > tag.getLastReadPoint()) {

                    ReadPosition lastReadPoint = new ReadPosition();
                    lastReadPoint.set(tag.getCurChapterId(), tag.getLastReadPoint());
                    lastReadPoint.setAnchor(tag.getAnchor());
                    tag.setChapterName("");

                    // An unchecked tag asks readNext to check the content.
                    if (!tag.isChecked()) {
                        isSucces = ((EpubBookParser) bookParser)
                                .readNext(lastReadPoint, true);
                        Logger.i("ReadPageLog",
                                Logger.formatLogMsg("inputOnlineBook", "readNext",
                                        "isSucces is " + isSucces
                                                + ",isNeedCheck is true"),
                                true);
                    } else {
                        isSucces = ((EpubBookParser) bookParser)
                                .readNext(lastReadPoint, false);
                        Logger.i("ReadPageLog",
                                Logger.formatLogMsg("inputOnlineBook", "readNext",
                                        "isSucces is " + isSucces
                                                + ",isNeedCheck is false"),
                                true);
                    }
                } else {
                    isSucces = ((EpubBookParser) bookParser).readFromEnd();
                    Logger.e("ReadPageLog",
                            Logger.formatLogMsg("inputOnlineBook", "readFromEnd",
                                    "isSucces is " + isSucces));
                }

                // Success resets the pay state to 999, saves the read chapter and pulls the
                // paragraph notes.
                if (isSucces) {
                    updatePayPage(999, null, "", 0, "", "", PageIndex.current, "", null);

                    int cid = tag.getCurChapterId();

                    ReadRecordHandler.getInstance().saveReadChapter(tag.getBookName(),
                            tag.getId(), cid, getChapterUUID(cid), false, mHandler);
                    pullParagraphPublicNote(tag.getCurChapterId(),  1, tag.getReadMode(), true);
                    return true;
                } else {
                    errorCode = ERROR_TYPE_ONLINE_ERROR_2;
                    Logger.e("ReadPageLog", Logger
                            .formatLogMsg("inputOnlineBook", "ERROR_TYPE_ONLINE_ERROR_2",
                                    "read Buff error"));
                    return false;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.e("ReadPageLog", Logger
                    .formatLogMsg("inputOnlineBook", "ReadFile failed ERROR_TYPE_ONLINE_ERROR_3",
                            e.toString()));
            e.printStackTrace();
            errorCode = 1003;

            CrashHandler.reportException(e);
        } catch (Exception e) {
            Logger.e("ReadPageLog", Logger
                    .formatLogMsg("inputOnlineBook", "ReadFile failed ERROR_TYPE_ONLINE_ERROR_4",
                            e.toString()));

            e.printStackTrace();
            errorCode = 1004;

            CrashHandler.reportException(e);
        }
        return false;
    }


    /**
     * Returns null for chapter 1, when there is no read manager, or when no page range table
     * exists.
     */
    private int[] getPageRange(int chapterId, int ppageIndex) {
        if(onlineReadManager != null && chapterId != 1){
            PageRangeTable pageManager = onlineReadManager.getPageRangeTable();
            if (pageManager != null) {
                return pageManager.getPageRange(ppageIndex);
            }
        }
        return null;
    }

    private CommonView commonView;

    private BroadcastReceiver syncReceiver;

    private BroadcastReceiver configReceiver;


	/**
	 * 本地书籍的章节管理者
	 */
	private ChapterLoader chapterManager;

    volatile boolean sensorRegistered;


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
                            // a book on the shelf opens as one without a mark does: once readable
                            areaClickEnabled = ((EpubBookParser) bookParser).isReadable();
                            long markIndex = currentMark.getStartPoint();
                            com.ixlefen.readbase.model.ReadPoint e = new com.ixlefen.readbase.model.ReadPoint();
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
                        // mark, until the licence check below opens it.
                        if ((currentMark == null) || !(currentMark instanceof DownloadMark)) {
                            areaClickEnabled = false;
                        }
                        checkDrmAndOpen(null);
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
                // A plain local text file is read: its first page is set up on the main thread, as
                // for an EPUB above (a file that is gone throws in bindBook: the catch posts it once).
                if (!(bookParser instanceof EpubBookParser) && bookParser.getOnlineSource() == null) {
                    getHandler().obtainMessage(1128).sendToTarget();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            areaClickEnabled = false;
            errorCode = 1003;
            getHandler().obtainMessage(1128).sendToTarget();
            e.printStackTrace();
            Logger.e("ReadPageLog",
                    Logger.formatLogMsg("readLoacalBook", "ReadFile failed ERROR_TYPE_ONLINE_ERROR_3",
                            e.toString()));
        } catch (Exception e) {
            areaClickEnabled = false;
            errorCode = 1004;
            getHandler().obtainMessage(1128).sendToTarget();
            e.printStackTrace();
            Logger.e("ReadPageLog",
                    Logger.formatLogMsg("readLoacalBook", "ReadFile failed ERROR_TYPE_ONLINE_ERROR_4",
                            e.toString()));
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
                mBookpage.getTopPage().setBookInfo(book, 0, bookType);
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
            this.updatePayPage(999, null, "", 0, "", "", PageIndex.current, "", null);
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

    private BroadcastReceiver systemEventReceiver;

    private PageFixedBottomView pageFixedBottomView;


    private void requestChapterBuyInfo() {
        if (currentMark != null) {
            String newIdStr = String.valueOf(currentMark.getBookId());
            // String.valueOf on the book id never returns null.
            if (!TextUtils.isEmpty(newIdStr)) {
                OnlineTag newOnlineTag = new OnlineTag(newIdStr, "", 0L);
                // The loader is created only once. Later calls reuse it and only replace its
                // handler and listener.
                if (chapterManager == null) {
                    chapterManager = new ChapterLoader(getApplicationContext(), newOnlineTag);
                }
                chapterManager.setHandler(mHandler);
                chapterManager.setTaskListener(new NetTaskListener() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask protocaltask,
                            String responsemsg, long sequence) {
                        if (chapterManager != null) {
                            if (chapterManager.getBookInfo() != null) {
                                currentMark.setLimitFreeEndTime(chapterManager.getBookInfo().getLimitFreeEndTime());
                                currentMark.setDiscount(chapterManager.getBookInfo().getDiscount());
                                // vipstate counts two conditions: 1 if the logged-in user is VIP,
                                // plus 1 if the stored mark is VIP-free. Only 2, both true, leads
                                // to the VIP end-time hint.
                                int vipstate = 0;
                                if (LoginManager.getLoginUser() != null) {
                                    if (LoginManager.getLoginUser().isVip(ReaderApplication.getApplicationImp())) {
                                        vipstate = 1;
                                    }
                                }
                                currentMark.setVipEndTime(chapterManager.getBookInfo().getVipEndTime());

                                // The stored shelf mark gets the new VIP end time and is written
                                // back. Its VIP-free state also feeds vipstate.
                                Mark mark = BookshelfDbHelper.getInstance()
                                        .getMarkById(currentMark.getId());
                                if (mark != null) {
                                    mark.setVipEndTime(chapterManager.getBookInfo().getVipEndTime());
                                    BookshelfDbHelper.getInstance().updateMark(mark,
                                            true);
                                    if (mark.isVipFree()) {
                                        vipstate += 1;
                                    }
                                }
                                // The limited-free hint takes priority. When the book is
                                // limited-free, the VIP hint is not considered in this response.
                                if (chapterManager.getBookInfo().isLimitFree()) {
                                    // Each flag is set on the callback's thread before the toast
                                    // is posted, so each hint is requested at most once per
                                    // activity.
                                    if (mAccountHintFlags[1] == 0) {
                                        mAccountHintFlags[1] = 1;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String limitFreeEndTime = BookCoverUtil.formatDate(
                                                        chapterManager.getBookInfo().getLimitFreeEndTime());
                                                // No toast is shown when the end time formats to an
                                                // empty string.
                                                if (!TextUtils.isEmpty(limitFreeEndTime)) {
                                                    ReaderToast.makeText(
                                                            ReaderPageActivity.this,
                                                            getResources()
                                                                    .getString(R.string.ws)
                                                                    + limitFreeEndTime,
                                                            0).show();
                                                }
                                            }
                                        });
                                    }

                                } else if (vipstate == 2) {

                                    if (mAccountHintFlags[0] == 0) {
                                        mAccountHintFlags[0] = 1;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String vipEndTime = BookCoverUtil.formatDate(
                                                        chapterManager.getBookInfo().getVipEndTime());
                                                if (!TextUtils.isEmpty(vipEndTime)) {
                                                    ReaderToast.makeText(
                                                            ReaderPageActivity.this,
                                                            getResources()
                                                                    .getString(R.string.wt)
                                                                    + vipEndTime,
                                                            0).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {

                    }
                });
            }
        }
    }


    private void openBookFromBundle(Bundle mBundle) {
        // readType is reset to 0 for every book opened from a bundle.
        this.readType = 0;
        String path = mBundle.getString("filepath");
        String name = mBundle.getString("filename");
        String author = mBundle.getString("fileauthor");
        // A bundle without an author gets a fixed default name.
        if (author == null) {
            author = "匿名";
        }
        // Missing extras fall back to encoding -1 and encryption 2.
        int enCoding = mBundle.getInt("fileencode", -1);
        int fileEncrypt = mBundle.getInt("fileencrypt", 2);
        String md5 = mBundle.getString("fileid");
        int treasureId = mBundle.getInt("key_treasure_id", -1);
        int chapterId = mBundle.getInt("book_chapterid", -1);
        // The chapter download starts only when both ids are positive, and it starts before the
        // book itself is opened.
        if (treasureId > 0 && chapterId > 0) {
            startChapterDownloadTask(chapterId, treasureId);
        }
        openBook(path, name, author, enCoding, fileEncrypt, md5);
    }


    protected void applyReaderSettings() {
        Context context = getApplicationContext();
        // The skin and colours are kept in static fields, so every reader that reads them sees
        // these values.
        SkinHolder.skin = SkinHolder.loadSkin(context);

        // Page mode and text size go to the page switcher before the colour settings are
        // refreshed.
        final int mode = AppConfigTimestamp.settings.getPageTurnMode(context);
        mBookpage.applyPageMode(mode);
        float fontSize = AppConfigTimestamp.settings.getTextSize(context);
        mBookpage.setTextSize(fontSize);
        AppConfigTimestamp.settings.bgColor = AppConfigTimestamp.settings
                .getBgColor(context);
        AppConfigTimestamp.settings.textColor = AppConfigTimestamp.settings
                .getTextColor(context);
        AppConfigTimestamp.brightnessMode = AppConfigTimestamp.settings
                .getBrightnessMode(context);
        // The font family is read with the application instance, not the local context.
        EngineOptions.setFontFamily(AppConfigTimestamp.settings
                .getFontFamily(ReaderApplication.getApplicationImp()));
    }


    /**
     * Created on first use and reused afterwards.
     */
    private PageView getSettingsPanel() {
        if (brightnessView == null) {
            brightnessView = new PageView(this, this.mBookpage);
        }
        return brightnessView;
    }


    @Override
    public boolean onSearchRequested() {
        // Returns true so the system search is never started; the search goes through menu action
        // 1.
        handleMenuAction(1);
        return true;
    }


    /**
     * Built once and cached. Later ad-free changes do not alter the text of the cached view.
     */
    public CommonView getBottomGiftDialog() {
        if (pageMenu != null) {
            return pageMenu;
        }

        RookieSlot slot = RookiePresenter.getInstance().getSlot(47, "p9");
        // Ad-free users see the slot's title, others its subtitle.
        String strAction = AdHelper.getInstance().isAdFree() ? slot.content.title : slot.content.subtitle;

        pageMenu = new CommonView(this, 1, strAction,
                getBookNetID(), getHandler());
        return pageMenu;
    }


    /**
     * The listener and readType are fixed when the dialog is first built. init runs on every call.
     */
    private SeekBarDialog getSeekBarDialog() {
        if (bottomMenuView == null) {
            bottomMenuView = new SeekBarDialog(this, R.string.r6, readType);
            bottomMenuView.setListener(new SeekBarDialog.SeekBarListener() {

                @Override
                public void onProgressChanged(double progress) {
                    // Unlike onPrevChapter, a flip container in any state other than 101 only gets
                    // a posted layout reset; the seek still goes ahead.
                    if (flipContainer.getCurrentState() != 101) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                flipContainer.resetLayout();
                            }
                        });

                    }
                    long totalLength = mBookpage.getBookCore().getTotalLength();
                    // Offset is progress scaled to the book's length, truncated: progress 0.25 of
                    // 80000 gives 20000. At progress 1.0 it equals totalLength, which the
                    // end-of-book checks below compare against.
                    long offset = (long) (progress * totalLength);
                    QBookMarkPoint mark = mBookpage.getBookCore().getPointByProgress(progress);
                    QBookMarkPoint startPoint = mBookpage.getBookCore().getCurrentPoint();
                    AnimationProvider animationProvider = mBookpage.getTopPage().getAnimationProvider();
                    // Nothing moves, animates or updates the edge state when the seek resolves to
                    // the point already shown.
                    if (!startPoint.equals(mark)) {

                        // With brightness mode 0 and auto-scroll on, the core is moved directly
                        // and the page cache is rebuilt by hand, rather than going through
                        // jumpToPoint and the chapter-jump check.
                        if (AppConfigTimestamp.settings.getBrightnessMode(getApplicationContext()) == 0
                                && AppConfigTimestamp.settings.isAutoScroll(getApplicationContext())
                                ) {
                            try {
                                mBookpage.getBookCore().gotoPoint(mark, true, false, false);
                                mBookpage.reloadPage();
                                // A reload is forced only when the seek went to the very end and
                                // the resolved point sits exactly on that end offset.
                                if (offset >= totalLength && mark.getOffset() == offset) {
                                    mBookpage.getBookCore().reload();
                                }
                                PageCache cache = mBookpage.getTopPage().getmPageCache();
                                cache.reset();
                                cache.invalidate(PageIndex.previous_left);
                                cache.invalidate(PageIndex.current_left);
                                cache.invalidate(PageIndex.next_left);

                                int pageMode = mBookpage.getBookCore().getPageMode();
                                // Left slots are always invalidated. Right slots are invalidated
                                // in page modes 0 and 1 and cleared in every other mode.
                                switch (pageMode) {
                                    case 0:
                                    case 1:
                                        cache.invalidate(PageIndex.previous_right);
                                        cache.invalidate(PageIndex.current_right);
                                        cache.invalidate(PageIndex.next_right);
                                        break;
                                    default:
                                        cache.clear(PageIndex.previous_right);
                                        cache.clear(PageIndex.current_right);
                                        cache.clear(PageIndex.next_right);
                                        break;
                                }
                                mBookpage.getBookCore().reload();
                            } catch (Exception e) {
                                Logger.e("ReadPageLog",
                                        Logger.formatLogMsg("getSeekBarDialog",
                                                "ReaderPage onTurnSeekBar", "exp : "
                                                        + e.getMessage()));
                            }
                        } else {
                            // Only online chapter reads can refuse the jump through
                            // checkChapterJump. Every other read type always jumps.
                            boolean isJump = QRBook.isOnlineChapterRead(readType) ? checkChapterJump(startPoint, mark) : true;
                            if (isJump) {
                                if (book != null) {
                                    // The turn command is set on the book before jumping, so the
                                    // jump runs with it in place.
                                    book.mTurePageCmd = 101;
                                }
                                jumpToPoint(mark, false, true, false);
                                // If the jump left the reader where it started, the seek either
                                // reloads at the exact end or, when not yet at the end, retries
                                // with an explicit point at totalLength.
                                if (isSamePoint(startPoint, mark)) {
                                    if (progress >= 1 && mark.getOffset() == offset) {
                                        mBookpage.getBookCore().reload();
                                        mBookpage.invalidateAll();
                                        restartTts();
                                    } else if (!mBookpage.getBookCore().isAtEnd()) {
                                        QBookMarkPoint endPoint = new QBookMarkPoint();
                                        endPoint.setOffset(totalLength);
                                        jumpToPoint(endPoint, false, true, false);
                                        mBookpage.getBookCore().reload();
                                        mBookpage.invalidateAll();
                                        restartTts();
                                    }
                                }
                            }
                        }
                        final int width = mBookpage.getWidth();
                        final int height = mBookpage.getHeight();
                        // Forward seeks animate from four fifths of the width and scroll left.
                        // Backward seeks start at one fifth and scroll right. With width 1080 the
                        // start x is 864 or 216. Both take 500 ms.
                        if (startPoint.compareTo(mark) < 0) {
                            animationProvider.setStartPoint(width * 4 / 5, height / 2);
                            animationProvider.startScrolling(width, 0, -width, height, AnimationProvider.Mode.ForceScrolling, 500);
                        } else if (startPoint.compareTo(mark) > 0) {
                            animationProvider.setStartPoint(width / 5, height / 2);
                            animationProvider.startScrolling(-width, 0, width, height, AnimationProvider.Mode.ForceScrolling, 500);

                        }
                        mBookpage.getTopPage().invalidate();
                        StateFlags state = new StateFlags();
                        shouldShowBuyPrompt(state);
                        bottomMenuView.setEdgeState(state.loaded, state.visible);
                    }

                }

                @Override
                public void onNextChapter() {
                    if (QRBook.isOnlineChapterRead(readType)) {
                        QBookMarkPoint startPoint = mBookpage.getBookCore().getCurrentPoint();
                        // The target point is built from scratch: a chapter index for readType 1,
                        // or an offset plus its chapter for the other types.
                        QBookMarkPoint current = new QBookMarkPoint();
                        // Nothing happens on a page of type 1000.
                        if (mBookpage.getBookCore().getCurrentPage().getType() == 1000) {
                            return;
                        }
                        if (readType == 1) {
                            int currentIndex = getCurrentChapterIndex();
                            // With readType 1, chapter indexes start at 1, so the last chapter is
                            // reached when the current index reaches the chapter count.
                            if (currentIndex >= ((BookFileParser) bookParser)
                                    .getChapterCount()) {
                                showToast("已到最后一章");
                                bottomMenuView.setEdgeState(true, false);
                                return;
                            }
                            // The next chapter is opened at its start, offset 0.
                            current.setChapter(currentIndex + 1, 0L);

                        } else {
                            // Other online read types locate chapters through chapterMarks
                            // offsets, and the index into that array decides the edge.
                            int index = getChapterMarkIndex(startPoint);
                            if (index == chapterMarks.length - 1) {
                                showToast("已到最后一章");
                                bottomMenuView.setEdgeState(true, false);
                                return;
                            }
                            current.setOffset(chapterMarks[index + 1]
                                    .getStartPoint());
                            current.setChapter(
                                    ((BookFileParser) bookParser)
                                            .getChapterIndexOf(current),
                                    current.getOffset());
                        }
                        // When the jump is refused, the current page is only redrawn and the
                        // position stays put.
                        boolean isJump = checkChapterJump(startPoint, current);
                        if (isJump) {
                            jumpToPoint(current, false, false, false);
                        } else {
                            mBookpage.refreshPage();
                            mBookpage.getTopPage().invalidate();
                        }

                        StateFlags state = new StateFlags();
                        shouldShowBuyPrompt(state);
                        bottomMenuView.setEdgeState(state.loaded, state.visible);
                        bottomMenuView.refreshProgress();
                    }
                }

                @Override
                public void onPrevChapter() {
                    // Unlike onProgressChanged, a flip container in any state other than 101 makes
                    // this a no-op apart from the posted layout reset.
                    if (flipContainer.getCurrentState() != 101) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                flipContainer.resetLayout();
                            }
                        });

                        return;
                    }
                    if (QRBook.isOnlineChapterRead(readType)) {
                        QBookMarkPoint startPoint = mBookpage.getBookCore().getCurrentPoint();
                        QBookMarkPoint current = new QBookMarkPoint();
                        if (mBookpage.getBookCore().getCurrentPage().getType() == 1000) {
                            return;
                        }
                        if (readType == 1) {
                            // The first chapter is index 1 here, so index 1 or lower stops the
                            // move.
                            if (getCurrentChapterIndex() <= 1) {
                                showToast("已到第一章");
                                bottomMenuView.setEdgeState(false, true);
                                return;
                            }
                            current.setChapter(getCurrentChapterIndex() - 1, 0L);
                        } else {
                            int index = getChapterMarkIndex(startPoint);
                            if (index == 0) {
                                showToast("已到第一章");
                                bottomMenuView.setEdgeState(false, true);
                                return;
                            }
                            current.setOffset(chapterMarks[index - 1]
                                    .getStartPoint());
                            current.setChapter(
                                    ((BookFileParser) bookParser)
                                            .getChapterIndexOf(current),
                                    current.getOffset());
                        }
                        boolean isJump = checkChapterJump(startPoint, current);
                        if (isJump) {
                            jumpToPoint(current, false, false, false);
                        } else {
                            mBookpage.refreshPage();
                            mBookpage.getTopPage().invalidate();
                        }

                        StateFlags state = new StateFlags();
                        shouldShowBuyPrompt(state);
                        bottomMenuView.setEdgeState(state.loaded, state.visible);
                        bottomMenuView.refreshProgress();
                        // Only moving to a previous chapter refreshes the recommendation control.
                        updateRecBookControl(mRecBookControlCount, false);
                    }
                }

                @Override
                public Double currentProgress() {
                    return mBookpage.getBookCore().getReadProgress();
                }

                // Online reads name the chapter by index for readType 1, otherwise by offset.
                // Local TXT, EPUB and UMD books name it by offset. Any other book returns null.
                @Override
                public String currentTitle() {
                    if (QRBook.isOnlineChapterRead(readType)) {
                        if (readType == 1) {
                            int currentIndex = getCurrentChapterIndex();
                            return getChapterName(currentIndex);
                        } else {
                            long offset = mBookpage.getBookCore().getCurrentPoint()
                                    .getOffset();
                            return getChapterNameByPoint(offset);
                        }
                    }
                    if (book instanceof QRTxtBook
                            || book instanceof QREPubBook
                            || book instanceof QRUmdBook) {
                        long offset = mBookpage.getBookCore().getCurrentPoint()
                                .getOffset();
                        return getChapterNameByPoint(offset);
                    }
                    return null;
                }

                // Same rules as currentTitle, but for the point at the given progress, without
                // moving the reader.
                @Override
                public String previewTitle(double progress) {

                    if (QRBook.isOnlineChapterRead(readType)) {
                        if (readType == 1) {
                            QBookMarkPoint startPoint = mBookpage.getBookCore().getPointByProgress(progress);
                            int currentIndex = startPoint.getChapterIndex();
                            return getChapterName(currentIndex);
                        } else {
                            long offset = mBookpage.getBookCore().getPointByProgress(progress)
                                    .getOffset();
                            return getChapterNameByPoint(offset);
                        }
                    }
                    if (book instanceof QRTxtBook
                            || book instanceof QREPubBook
                            || book instanceof QRUmdBook) {
                        long offset = mBookpage.getBookCore().getPointByProgress(progress)
                                .getOffset();
                        return getChapterNameByPoint(offset);
                    }

                    return null;
                }
            });
        }
        bottomMenuView.init(ReaderApplication.getApplicationImp());
        return bottomMenuView;
    }

    private PageListener backPopup;


	// 广告轮询
	private Timer adTimer;

    private BroadcastReceiver updateReceiver;

    private BroadcastReceiver refreshReceiver;


    @Override
    public void onAudioFloatingStateChange(final int state, final long time, final boolean isPlaying, final String title) {
        final PageDialog menu = getMenu();
        ViewGroup viewGroup = menu.getFloatingLayout();
        final AudioFloatingWindowView floatingView = (AudioFloatingWindowView) ViewFinder.find(viewGroup,
                R.id.img_audio_floating_container);
        final TextView jumpView = (TextView) ViewFinder.find(viewGroup, R.id.tts_jump);
        final TextView tipView = (TextView) ViewFinder.find(viewGroup, R.id.tv_tts_tip);
        menu.updateLayout();
        // Once the end page is set up, the whole floating group is hidden and the jump view is
        // left as it was.
        if (endPageInitialized) {
            viewGroup.setVisibility(View.GONE);
            return;
        }
        // Each call first resets the jump view to a 52dp square icon with no text, and hides the
        // tip (it shows once). A previous call may have turned the same view into the wider text
        // button, and without this reset it would stay that way.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jumpView.getLayoutParams();
        layoutParams.width = YWCommonUtil.dp2px(52.0F);
        layoutParams.height = layoutParams.width;
        jumpView.setMinWidth(layoutParams.width);
        jumpView.setBackgroundResource(R.drawable.ajm);
        jumpView.setText("");
        jumpView.setPadding(0, 0, 0, 0);
        jumpView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        if (TtsManager.getInstance().isPlaying()) {
            if (floatingView != null)
                BookCoverUtil.updateAudioFloating(state, this, floatingView, time, isPlaying, title);

            // The text-button mode applies only while TTS is reading this very book and the spoken
            // range is off screen. It is sized to its content, 48dp high, with 24dp padding on
            // each side.
            if (TtsFacade.myFacade().isTtsMode() && TtsManager.getInstance().isBookBound(book)) {
                if (isTtsRangeVisible(TtsManager.getInstance().getInputHolder())) {
                    jumpView.setVisibility(View.GONE);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = YWCommonUtil.dp2px(48.0F);
                    jumpView.setMinWidth(layoutParams.height);
                    jumpView.setBackgroundResource(R.drawable.b8);
                    jumpView.setText(getString(R.string.a6n));
                    jumpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.uo));
                    jumpView.setPadding(YWCommonUtil.dp2px(24.0F), 0, YWCommonUtil.dp2px(24.0F), 0);
                }
                tipView.setVisibility(View.GONE);
            } else {
                // The TTS tip is shown at most once, because markShown is recorded here. It
                // appears only while the menu is showing.
                if (!AppConfigTimestamp.TtsTip.isShown() && menu.isShowing()) {
                    tipView.setVisibility(View.VISIBLE);
                    AppConfigTimestamp.TtsTip.markShown();
                }
            }
        } else if (AudioBookPlayer.playingInfo != null) {
            if (floatingView != null)
                BookCoverUtil.updateAudioFloating(state, this, floatingView, time, isPlaying, title);
            if (!AppConfigTimestamp.TtsTip.isShown() && menu.isShowing()) {
                tipView.setVisibility(View.VISIBLE);
                AppConfigTimestamp.TtsTip.markShown();
            }
        } else {
            if (floatingView != null) {
                floatingView.setVisibility(View.GONE);
            }
            if (!AppConfigTimestamp.TtsTip.isShown() && menu.isShowing()) {
                tipView.setVisibility(View.VISIBLE);
                AppConfigTimestamp.TtsTip.markShown();
            }
        }
        jumpView.setOnClickListener(new BookstoreClickListener() {
            @Override
            public void onClick(View v) {
                // The button's mode is read back from its displayed text. Any change to the
                // R.string.a6n text or to how it is set above must stay identical here, or clicks
                // fall through to voice reading.
                if (TextUtils.equals(jumpView.getText().toString(), getString(R.string.a6n))) {
                    startTts(true);
                    BookCore bookCore = mBookpage.getBookCore();
                    if (bookCore instanceof OnlineBookCore) {
                        if (((OnlineBookCore) bookCore).isBuying()) {
                            mBookpage.switchToPage(false, 500);
                        }
                    }
                } else {
                    if (LoginManager.isLoggedIn()) {
                        startVoiceReading();
                    } else {
                        setLoginNextTask(new LoginCallback() {
                            @Override
                            public void onResult(int errStatus) {
                                // Only errStatus 1 is treated as a successful login. Any other
                                // result drops the pending voice reading.
                                if (errStatus == 1) {
                                    startVoiceReading();
                                }
                            }
                        });
                        startLogin();
                    }
                }
            }
        });
    }


    /**
     * cid 转换成 ccid
     */
    @Override
    public long toCcid(int cid) {
        // -1 means no online tag is available, so no mapping can be done.
        if (onlineReadManager != null && onlineReadManager.getOnlineTag() != null) {
            return OnlineTagDbHelper.getCcid(onlineReadManager.getOnlineTag(), cid);
        }
        return -1;
    }


    public List<Long> toCcidList(List<Integer> cidList) {
        List<Long> ccidList = new ArrayList<Long>();
        if (cidList != null && !cidList.isEmpty()) {
            int len = cidList.size();
            for (int i = 0; i < len; i++) {
                Integer val = cidList.get(i);
                if (val != null) {
                    long cid = toCcid(val);
                    // Null entries and results of 0 or below are dropped. The output can therefore
                    // be shorter than the input, and positions do not line up.
                    if (cid > 0) {
                        ccidList.add(cid);
                    }
                }
            }
        }
        return ccidList;
    }


    /**
     * ccid 转换成 cid
     */
    @Override
    public int tocid(long ccid) {
        if (onlineReadManager != null && onlineReadManager.getOnlineTag() != null) {
            return OnlineTagDbHelper.getCid(onlineReadManager.getOnlineTag(), ccid);
        }
        return -1;
    }


    public List<Integer> toCidList(List<Long> ccidList) {
        List<Integer> cidList = new ArrayList<Integer>();
        if (ccidList != null && !ccidList.isEmpty()) {
            int len = ccidList.size();
            for (int i = 0; i < len; i++) {
                Long val = ccidList.get(i);
                if (val != null) {
                    int cid = tocid(val);
                    // Null entries and non-positive cids are dropped, so indices between the input
                    // and output lists do not correspond.
                    if (cid > 0) {
                        cidList.add(cid);
                    }
                }
            }
        }
        return cidList;
    }



    private void shouldShowBuyPrompt(StateFlags firstChapter) {
        // Both flags start false and stay false unless this is an online chapter read backed by a
        // BookFileParser. loaded becomes true when the current chapter is not in the first file,
        // and visible when it is not in the last.
        firstChapter.loaded = false;
        firstChapter.visible = false;
        if (QRBook.isOnlineChapterRead(readType) && (bookParser instanceof BookFileParser)) {
            MultiFile multiFile = ((BookFileParser) bookParser).getMultiFile();
            if (multiFile != null && !multiFile.isFirstFile(getCurrentChapterIndex())) {
                firstChapter.loaded = true;
            }
            if (multiFile != null && !multiFile.isLastFile(getCurrentChapterIndex())) {
                firstChapter.visible = true;
            }
        }
    }



    private String getChapterName(int cid) {
        String chapterName;
        // Precondition: bookParser must be a BookFileParser with a MultiFile, since it is cast
        // without a check.
        BookFileParser bookFileParser = (BookFileParser) bookParser;
        OnlineChapter chapterInfo = bookFileParser.getMultiFile().getChapterInfo(cid);
        if (chapterInfo != null) {
            chapterName = chapterInfo.getChapterName();
        } else {
            // Fallback name built from the number, for example cid 12 gives "第12章".
            chapterName = "第" + cid + "章";
        }
        return chapterName;
    }






    @Override
    protected void onStart() {
        // The time-log splits bracket super.onStart so its cost is measured.
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onStart s");
        super.onStart();
        CrashReport.setUserSceneTag(this, 193864);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onStart e");
    }


    @Override
    public String getDynamicPageId() {
        String jumpPageId = getIntent().getStringExtra("KEY_JUMP_PAGEDID");
        // An empty extra, or the literal text "null" in any case, counts as missing. The book's
        // net id is tried next, and the "fileid" extra after that if the id is empty or "0". If
        // book is null, the extra is returned as it came.
        if (TextUtils.isEmpty(jumpPageId) || "null".equals(String.valueOf(jumpPageId).toLowerCase())) {
            QRBook qrBook = book;
            if (qrBook != null) {
                jumpPageId = String.valueOf(qrBook.getBookNetId());
                if (TextUtils.isEmpty(jumpPageId) || "0".equals(jumpPageId)) {
                    jumpPageId = getIntent().getStringExtra("fileid");
                }
            }
        }
        return jumpPageId;
    }


    @Override
    public void onResume() {
        adPending = false;
        // The callback is removed before posting, so only one touch-end runnable is pending at a
        // time, 500 ms after resume.
        mHandler.removeCallbacks(mTouchEndRunnable);
        mHandler.postDelayed(mTouchEndRunnable, 500);
        lastPayTime = System.currentTimeMillis();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onResume s");
        super.onResume();

        // setFirstOpen(true) makes this branch run once, so lastReadTime is set only on the first
        // open with a pending feed.
        if (FeedTabInfoPreloadManager.getInstance().hasPendingFeed() && !AppConfigTimestamp.Feed.isFirstOpen()) {
            lastReadTime = System.currentTimeMillis();
            AppConfigTimestamp.Feed.setFirstOpen(true);
        }
        SpecialScreenUtils.adaptSpecialScreen(this);
        mBookpage.getTopPage().setRunInBackground(false);
        isActive = true;
        AdHelper.getInstance().refresh();
        BookCoverUtil.attachActivity(this);
        BookCoverUtil.resumeActivity(this);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onShow s");
        startReaderServices();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onShow e");
        StatisticsManager.getInstance().onEvent("event_reader", null);
        RDM.stat("event_reader_rdm_resume", null, ReaderApplication.getApplicationImp());
        hardCoverLoginPending = false;
        mHandler.sendEmptyMessageDelayed(1243, 100);

        // 距上次显示超过五分钟时刷新在线章节
        long currTime = System.currentTimeMillis();
        // The first resume only records the time. Later resumes act only when more than 5 * 60 *
        // 1000 = 300000 ms have passed, and only then move lastShowTime forward, so the gap is
        // counted from the last refresh check rather than from the last resume. With resumes at 0,
        // 3 and 6 minutes, only the one at 6 minutes passes.
        if (lastShowTime > 0 && currTime - lastShowTime > 5 * 60 * 1000) {
            lastShowTime = currTime;
            if (onlineChapterManager != null) {
                if (!NetWorkUtil.isNetworkConnected(getApplicationContext())) {
                    onlineChapterManager.refresh(mHandler);
                }
            }
        } else if (lastShowTime <= 0) {
            lastShowTime = currTime;
        }


        ReaderApplication.timeLog.addSplit("ReaderPageActivity onResume e");
        if (mReadPageHelper2 != null) {
            mReadPageHelper2.resume();
        }
        // The floating-window refresh reads the menu's layout, so it waits until the book is
        // parsed and both the bottom bar and top bar exist.
        if (bookParser != null && bookParser.isLoaded() && isMenuReady()) {
            onAudioFloatingStateChange(3, AudioFloatingState.getInstance().getProgress(),
                    AudioFloatingState.getInstance().isPlaying(), AudioFloatingState.getInstance().getTitle());
        }
        registerDeeplinkIdleHandler();
        listenTimeUpload(true);
        AppConfigTimestamp.ConfigSwitch.setEnabled(false);
        refreshReadState(false);

        if (AppConfigTimestamp.ReadSetting.isEnabled() && !mBookpage.getTopPage().getAnimationProvider().isAnimating()) {
            mBookpage.getPageLayers().getHandler().sendEmptyMessage(80000003);
        }
        notifyLayersStop();

        readTimeMissionView.startReadTimer(true);
        long bookNetId = getBookNetID();
        // The mission is started before it is resumed for the same book id.
        ReadTimeMissionManager.startMission(bookNetId);
        ReadTimeMissionManager.resumeMission(bookNetId, false);
        if (fixedBottomView != null) {
            fixedBottomView.refresh();
        }
    }


    private boolean isMenuReady() {
        // The menu counts as ready only when both the bottom bar and the top bar exist.
        if (bottomBar != null && topbarDialog != null) {
            return true;
        }
        return false;
    }


    private void registerDeeplinkIdleHandler() {
        // Returning false removes the idle handler after one run, so the deeplink is handled once
        // the main queue goes idle after this resume. Each resume adds a fresh one. Exceptions are
        // swallowed so a bad deeplink cannot crash the reader.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                try {
                    DeeplinkHelper.handle(ReaderPageActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }


    private void handleBookFreeCode() {
        // The flag is set on every path, so the code from the launch intent is handled at most
        // once per activity instance. An empty code also counts as handled.
        if (bookFreeCodeHandled) {
            return;
        }

        String code = launchIntent.getStringExtra("book_free_code");
        if (TextUtils.isEmpty(code)) {
            bookFreeCodeHandled = true;
            return;
        }

        if (LoginManager.isLoggedIn()) {
            showLimitFreeCode(code);
        } else {
            // When not logged in, the code travels to mHandler in message.obj instead of being
            // redeemed here.
            Message message = Message.obtain();
            message.what = 300040;
            message.obj = code;
            mHandler.sendMessage(message);
        }

        bookFreeCodeHandled = true;
    }


    private void showLimitFreeCode(String code) {
        ClipCodeLimitFreeHandler.requestInfo(code, new ClipCodeLimitFreeHandler.onDataListener() {
            @Override
            public void onSuccess(final ClipLimitFreeInfo result) {
                // The toast is posted to the UI thread whichever thread the redeem callback
                // arrives on.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderPageActivity.this, result.title, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(final String message, Exception e) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderPageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    private boolean shouldInterceptBack() {
        // With no popup showing, back is always intercepted. Otherwise the popup decides.
        if (backPopup != null && backPopup.isShowing()) {
            return backPopup.handleBackPress();
        }
        return true;
    }


    private void startReaderServices() {
        resumeReadingTime();

        if (YWReaderDebug.enabled) {
            BookCoverUtil.applyWindowFlags(this, false);
        }

        if (null != onlineReadManager) {
            onlineReadManager.setOnlineListener(getOnlineListener());
        }
        try {
            Bundle mBundle = getIntent().getExtras();
            String fileName = null;
            if (mBundle != null) {
                fileName = mBundle.getString("filename");
            }
            if (fileName != null && BookFileUtils.isLocalBookFile(fileName)) {
                // Local book files use setScreenOrientation(1), while other books use the saved
                // orientation.
                setScreenOrientation(1);
            } else {
                setRequestedOrientation(AppConfigTimestamp.screenOrientation);
            }
            // This sits inside the try, so a failure here or in the orientation calls is logged
            // without stopping the rest of startup.
            registerReceiver(batteryReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppConfigTimestamp.ReaderConfig.init(getApplicationContext());
            int cutHeight = BookCoverUtil.getCutoutHeight(getApplicationContext(), false);
            // A negative cutout height goes to the window-flag path, and any other height is bound
            // through PageBinder. Throwable is caught so a binding failure does not abort the
            // stats upload.
            if (cutHeight < 0) {
                BookCoverUtil.setWindowFlags(getWindow(), true);
            } else {
                try {
                    PageBinder.bind(cutHeight, getHandler(), this);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            ServerLogUpLoader mCommStatUploader = new ServerLogUpLoader(getApplicationContext());
            mCommStatUploader.upload();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adTimer = new Timer();
        int adPollPeriod = 10;
        // This is a one-shot delay of 10 * 60 * 1000 = 600000 ms, not a repeating schedule.
        adTimer.schedule(new AdPollTask(), adPollPeriod * 60 * 1000);
        adTimer2 = new Timer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 夜间时段监听环境光线
        if (((hour >= 22 && hour < 24) || (hour >= 0 && hour <= 5))
                && !YWReaderDebug.enabled
                && AppConfigTimestamp.ReadSetting.isNightModeAllowed(getApplicationContext())) {
            try {
                SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
                sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            } catch (Exception e) {
            }
        }
        cloudManager.start();

        // The same receiver is registered twice, once for each action, so it receives both
        // download success and failure.
        LocalBroadcastManager.getInstance(this).registerReceiver(chapterDownloadReceiver, new IntentFilter("com.xx.reader.chapter.DownloadSucess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(chapterDownloadReceiver, new IntentFilter("com.xx.reader.chapter.DownloadFailed"));
        try {
            // 分享完之后的反馈
            registerReceiver(shareReceiver, new IntentFilter("com.xx.reader.share.respon"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (batDownloadBuyView != null && batDownloadBuyView.getVisibility() == View.VISIBLE) {
            batDownloadBuyView.refresh();
        }

    }


    public void resumeReadingTime() {
        mPageFooter.resumeTime();
    }


    /**
     * 上报日活相关内容，每天一次
     */
    private void reportDailyActiveCount() {
        Context context = this.getApplicationContext();
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        int lastday = AppConfigTimestamp.ReaderConfig.getLastDay(context);
        // DAY_OF_YEAR falls back after the year rolls over, for example stored 365 and today 1. In
        // that case only the new day is saved and nothing is reported.
        if (today < lastday) {
            AppConfigTimestamp.ReaderConfig.saveToday(context);
            return;
        }
        // Same day means the report was already sent.
        if (today == lastday) {
            return;
        }
        AppConfigTimestamp.ReaderConfig.saveToday(context);
        // readType 1 is counted as online reading, and every other type goes to the general
        // counter.
        if (readType == 1) {
            RDM.stat("event_report_reader_online_count", true, 0, 0, null, false, true, context);
        } else {
            RDM.stat("event_report_reader_all_count", true, 0, 0, null, false, true, getApplicationContext());
        }
    }

	private Intent mIntent;

	private BatDownloadManager batDownloadManager;

	private long lastAdCheckTime;

	private boolean isTtsPlaying;

	private int orientation;


	@Override
	protected void onPause() {
		adPending = true;
		if (batDownloadManager != null) {
			batDownloadManager.onPause();
		}

		// 上报阅读时间 + 章节信息
		reportBookReadTime();

		Map<String, String> map = new HashMap<String, String>();
		if (lastPayTime != 0) {
			map.put("time", String.valueOf(System.currentTimeMillis()
					- lastPayTime));
			// The time spent since lastPayTime is reported as "time" and added to lastAdCheckTime,
			// which pushes the ad check later by that much. For example, with lastPayTime at
			// 10,000 and a pause at 40,000, "time" is "30000" and lastAdCheckTime grows by 30,000.
			// A value of 0 means there is nothing to count, so it is reset to keep a second pause
			// from counting the same span again.
			lastAdCheckTime += (System.currentTimeMillis() - lastPayTime);
			lastPayTime = 0;
		}
		RDM.stat("event_reader_rdm_pause", map, (ReaderApplication.getApplicationImp()));

		// From API 24 on, a page paused in multi-window mode is not marked as running in the
		// background. It still shares the screen with another window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (!isInMultiWindowMode()) {
				mBookpage.getTopPage().setRunInBackground(true);
			}
		} else {
			mBookpage.getTopPage().setRunInBackground(true);
		}
		isActive = false;
		mBookpage.setInBackground(true);
		mBookpage.onActivityPause();
		if (BookCoverUtil.getBrightness((Context) this, false) < 0) {
			BookCoverUtil.setWindowBrightness(getWindow(), false);
		}

		// Any failure here is swallowed so the rest of the pause steps still run.
		try {
			ReadPageListenerHelper.unregister(getHandler(), this);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		super.onPause();

		AppConfigTimestamp.ReadSettings.saveDisplayMode(getApplicationContext(),
				AppConfigTimestamp.ReadSettings.displayMode);
		AppConfigTimestamp.ReadSettings.saveReadMode(getApplicationContext(),
				AppConfigTimestamp.ReadSettings.readMode);
		if (AppConfigTimestamp.ReadSettings.isOrientationFixed(this)) {
			if (Build.MODEL.contains("LT29i"))
				BookCoverUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		pauseReadingTime();
		// This must run before the intent is stored below. It writes the updated OnlineTag back
		// into getIntent(), so the stored intent carries the latest position.
		saveReadingHistory();
		saveLatestProgress();
		// Unregistering a receiver that is not registered throws. The error is logged and the
		// pause continues.
		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			Logger.e("ReadPageLog", Logger.formatLogMsg("onPause",
					"unregister", e.toString()));
		}

		if (mHandler != null) {
			mHandler.sendEmptyMessage(10009);
		}
		// A cancelled java.util.Timer cannot schedule again, so polling needs new Timer objects to
		// start later.
		if (adTimer != null) {
			adTimer.cancel();
		}
		if (adTimer2 != null) {
			adTimer2.cancel();
		}
		if (mAdvertismentView != null
				&& mAdvertismentView.getVisibility() == View.VISIBLE) {
			mAdvertismentView.setVisibility(View.INVISIBLE);
		}
		if (DisplayConfig.keepBrightness) {
			BookCoverUtil.setActivityBrightness(this, true);
		}

		// The field is set to null so a later pause does not unregister the same sensor again.
		if (sensor != null) {
			SensorManager sm = (SensorManager) this
					.getSystemService(Context.SENSOR_SERVICE);
			sm.unregisterListener(this, sensor);
			sensor = null;
		}

		if (getIntent().getBooleanExtra("widget", false)) {
			if (isTtsPlaying) {
				isTtsPlaying = false;
			}
		}
		// While the activity is only pausing, the intent is stored as a short task. When it is
		// finishing, the stored intent is cleared instead.
		if (!isFinishing()) {
			boolean flag = true;
			// If the intent has no extras, the bundle is null and the exception is caught. flag
			// then stays true, so the intent is still stored.
			try {
				Bundle b = getIntent().getExtras();
				if (b.getBoolean("key_deeplink")) {
					// A deeplink launch paused less than 1500 ms after advShowTime does not store
					// the intent. For example, advShowTime 20,000 and now 21,200 gives 1,200, so
					// nothing is saved. At 1,500 or more it is saved.
					if (System.currentTimeMillis() - advShowTime < 1500) {
						flag = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (flag) {
				ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
					@Override
					public void run() {
						super.run();
						ReadPageIntentStore.save(getIntent(),
								getApplicationContext());
					}
				});
			}
		} else {
			ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
				@Override
				public void run() {
					super.run();
					ReadPageIntentStore.clear(getApplicationContext());
				}
			});
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				chapterDownloadReceiver);

		new ServerLogUpLoader(getApplicationContext()).upload();
		if (endPageDialog != null && endPageDialog.isShowing()) {
			endPageDialog.dismiss();
		}

		if (fixedBottomView != null) {
			fixedBottomView.onPause();
			boolean isDownloaded = !isBookNotDownloaded();
			fixedBottomView.setCacheData(getBookNetID(), isDownloaded);
		}

		// 时长上传
		listenTimeUpload(false);

		cancelGuideTimer();

		notifyLayersPause();

		// Read-time missions get advShowTime along with the book id, not the current time.
		if (book != null) {
			ReadTimeMissionManager.onReadPause(advShowTime, book.getBookNetId());
		}
		//页面可见结束，时间统计
		readTimeMissionView.onPagePause();
	}


	/**
	 * 上报阅读时间
	 */
	private void reportBookReadTime() {
		// lastReadTime of 0 means no pending session. It is reset after reporting, so a repeated
		// call reports nothing. For example, 5,000 to 65,000 reports readtime "60000". cid is "0"
		// when there is no current point.
		if (lastReadTime != 0 && book != null && mBookpage != null) {
			long nowTime = System.currentTimeMillis();

			ReadPoint point = mBookpage.getBookCore().getCurrentPoint();

			ChannelStatParams sourceTrafficReport = ChannelReporter.getInstance()
					.getChannelParams(book.getBookNetId() + "");

			Map<String, String> map = new HashMap<String, String>();
			map.put("bid", String.valueOf(book.getBookNetId()));
			map.put("cid", point == null ? "0" : String.valueOf(point.getChapterId()));
			map.put("readtime", String.valueOf(nowTime - lastReadTime));
			if (sourceTrafficReport != null) {
				map.put("stat_params", sourceTrafficReport.getStatParams());
			}
			RDM.stat("event_P150", map, this);
			lastReadTime = 0;
		}
	}


	private void saveLatestProgress() {
		if (book == null) {
			return;
		}
		JSONObject latestInfo = new JSONObject();
		String latestBid = "";
		String latestBookName = "";
		String latestReadProgress = "";
		// readType 0 takes its values from the current Mark, and online chapter reading takes them
		// from the OnlineTag. In every other case empty strings are still saved.
		if (readType == 0) {
			if (currentMark != null) {
				latestBid = currentMark.getId();
				latestBookName = currentMark.getBookShortName();
				latestReadProgress = currentMark.getPercentStr();
			}
		} else if (QRBook.isOnlineChapterRead(readType)
				&& onlineReadManager != null && bookParser != null) {
			OnlineTag tag = onlineReadManager.getOnlineTag();
			latestBid = tag.getId();
			latestBookName = tag.getBookName();
			latestReadProgress = tag.getCurChapterId() + "";
		}

		try {
			latestInfo.put("bid", latestBid);
			latestInfo.put("bookname", latestBookName);
			latestInfo.put("latestReadProgress", latestReadProgress);
			AppConfigTimestamp.ReadHistory.saveLatestRead(latestInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void pauseReadingTime() {
		mPageFooter.pauseTiming();
		long time = mPageFooter.getReadingTime();
		// Only spans strictly over 5000 ms are reported. 5000 itself is dropped.
		if (time > 5000) {
			if (mReadPageHelper2 != null)
				mReadPageHelper2.addReadTime(time);
			uploadReadTime(time, 0, mReadPageHelper2);
		}
	}


	/**
	 * 阅读时间上报
	 * 
	 * @param readTime
	 *            阅读时长
	 * @param reportSource
	 *            阅读时长来源 0.阅读页 1.段评页
	 * @param uploadHolder
	 *            阅读时长持有对象
	 */
	public void uploadReadTime(long readTime, int reportSource,
			ReadTimeHolder uploadHolder) {
		if (book == null) {
			return;
		}
		String bid = book.getBookNetId() + "";
		String chapterInfo = uploadHolder.getChapterReadTimeInfo();

		// When online book info exists, costType is its pay type. Otherwise it is 1 only for a
		// logged-in user with a buy record for this book. Every value other than 1 is sent as 0.
		int costType = 0;
		if (onlineChapterManager != null
				&& onlineChapterManager.getBookInfo() != null) {
			costType = onlineChapterManager.getBookInfo().getPayType();
		} else if (LoginManager.isLoggedIn()) {
			if (ChapterDbHandler.getInstance(bid).getBuyRecord(bid) != null) {
				costType = 1;
			}
		}

		StatisticsManager manager = StatisticsManager.getInstance().put("readTime", readTime).put("bid", bid)
				.put("actDays", RookiePresenter.getInstance().getActiveDays())
				.put("costType", costType == 1 ? 1 : 0);

		ChannelStatParams channelParams = ChannelReporter
				.getInstance().getChannelParams(bid);
		if (channelParams != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("stat_params", channelParams.getStatParams());
			manager.putAll(params);
		}

		if (!TextUtils.isEmpty(chapterInfo)) {
			manager.put("chapterReadTimeInfo", chapterInfo);
		}

		// 120 marks time from the reading page and 124 time from the paragraph comment page. Any
		// other reportSource leaves the data type unset. pid is added only when the holder is a
		// ParagraphReadTimeInfo.
		if (reportSource == 0) {
			manager.setType(120);
		} else if (reportSource == 1) {
			manager.setType(124);
			if (uploadHolder instanceof ParagraphReadTimeInfo) {
				ParagraphReadTimeInfo paragraphReadTimeInfo = (ParagraphReadTimeInfo) uploadHolder;
				int pid = paragraphReadTimeInfo.getParagraphId();
				manager.put("pid", pid);
			}
		}
		manager.commit();

		// For rookie users with fewer than 3 read days, the rookie state is refreshed after every
		// upload.
		if (RookiePresenter.getInstance().isRookie()
				&& RookiePresenter.getInstance().getReadDays() < 3L) {
			RookiePresenter.getInstance().refreshState(false, false);
		}
	}


	protected void saveReadingHistory() {
		if (book == null)
			return;

		// When history is not added to the shelf and "book_no_history" is set, the latest tag is
		// hidden. If there is none, the tag for "filepath" is deleted. Nothing else is saved in
		// either case.
		if (!addOnlineHistoryToShelf) {
			if (mIntent != null) {
				Bundle b = mIntent.getExtras();
				if (b != null) {
					boolean showBookHistory = b.getBoolean(
							"book_no_history", false);
					OnlineTag tag = OnlineTagDbHelper
							.getInstance().getLatest(true);
					if (showBookHistory) {
						if (tag == null) {
							String fileName = b
									.getString("filepath");
							tag = OnlineTagDbHelper.getInstance()
									.getTag(fileName);
							ReadHistoryHelper.getInstance()
									.deleteHistory(tag);
						} else {
							ReadHistoryHelper.getInstance()
									.hideHistory(tag);
						}
						return;
					}
				}
			}
		}

		if (readType == 0) {
			// A local book already on the shelf keeps its place in its shelf mark, so no history is
			// written for it.
			if (currentMark != null && BookFileUtils.isLocalBook(currentMark.getId())) {
				String id = BookFileUtils.getShelfBookId(currentMark
						.getId());
				Mark storeMark = BookshelfDbHelper.getInstance().getMark(id, false, false);
				if (storeMark != null) {
					applyLocalMark(currentMark);
					return;
				}
			}

			BookCore core = mBookpage.getBookCore();
			Mark history = core.getMark(1);
			ReadPoint point = core.getCurrentPoint();
			// A read point with state 0 has no position worth saving.
			if (history == null || point == null || point.getState() == 0) {
				return;
			} else {
				history.setHasNewContent(false);
				if (currentMark != null
						&& BookFileUtils.isImportBook(currentMark
								.getId())) {
					history.setAuthor(currentMark.getAuthor());
					history.setBookName(currentMark.getBookName());
				}
				if (chapterManager != null && chapterManager.getBookInfo() != null) {
					history.setLimitFreeEndTime(chapterManager.getBookInfo()
							.getLimitFreeEndTime());
					history.setDiscount(chapterManager.getBookInfo()
							.getDiscount());
					history.setVipEndTime(chapterManager.getBookInfo()
							.getVipEndTime());
				}
				BookshelfDbHelper.getInstance().saveMark(history, true);

				// Only books that are not local are committed to the cloud.
				if (currentMark != null && !BookFileUtils.isLocalBook(currentMark.getId())) {
					commitCloudBook(history);
				}
			}
		} else if (QRBook.isOnlineChapterRead(readType)
				&& onlineReadManager != null && bookParser != null) {
			// 在线书籍添加进阅读历史
			OnlineTag idtag = onlineReadManager.getOnlineTag();
			ReadPoint point = mBookpage.getBookCore().getCurrentPoint();
			if (point == null || point.getState() == 0) {
				return;
			}

			if (onlineChapterLoader == null) {
				// 章节加载器为空时不保存阅读历史
				return;
			}

			Logger.i("ReadPageLog", Logger.formatLogMsg("addAutoMark",
					"saveProgress", "cid:" + point.getChapterId() + " lastRead:"
							+ point.getReadOffset() + " anchor:" + point.getAnchor()), true);
			idtag.setCurCCID(point.getChapterId());
			idtag.setLastReadPoint(point.getReadOffset());
			idtag.setAnchor(point.getAnchor());
			idtag.setCurChapterId(onlineChapterLoader.getChapterIndex(point
					.getChapterId()));

			OnlineChapter chapter_History = ((BookFileParser) bookParser)
					.getChapterSource().getChapterInfo(
							point.getChapterId());
			if (chapter_History != null) {
				idtag.setChapterName(chapter_History.getChapterName());
			}
			idtag.setLastTime(System.currentTimeMillis());
			OnlineTagDbHelper.getInstance().save(idtag);
			// The updated tag replaces the one in the intent, so a later restore from the stored
			// intent opens at this position.
			getIntent().putExtra("com.xx.reader.OnlineTag",
					idtag);
			// When history is not added to the shelf, only books already on the shelf get their
			// mark updated.
			if (!addOnlineHistoryToShelf) {
				Mark temp = BookshelfDbHelper.getInstance().getMark(
						idtag.getId(), true, false);
				if (temp == null) {// 如果书架没有，就不加标记了
					return;
				}
			}
			// 检测是否是下载书籍，如果是下载书籍的话，那么不加bookmark
			boolean downloaded = false;
			// An online book with download type 0 and an existing download task gets no bookmark
			// here.
			if (idtag.getDownloadType() == 0) {
				DownloadBookManagerDelegate downloadMgr = (DownloadBookManagerDelegate) TaskModuleCenter
						.getDelegate(TaskModuleTypeBook.class);
				if (downloadMgr.getTask(Long.parseLong(idtag
						.getId())) != null) {
					downloaded = true;
				}
			}

			if (downloaded) {
				return;
			}
			Mark mark = mBookpage.getBookCore().getMark(4);
			if (mark != null) {
				mark.setHasNewContent(false);
				if (addOnlineHistoryToShelf) {
					// A finish state of 0 also copies the last update time and chapter.
					int lastFinishedState = idtag.getFinishFlag();
					mark.setFinished(lastFinishedState);
					if (lastFinishedState == 0) {
						mark.setLastUpdateTime(idtag.getLastUpdateTime());
						mark.setLastUpdateChapter(idtag
								.getLastUpdateChapter());
					}
				}
				mark.setId(idtag.getId());
				mark.setBookId(Long.valueOf(idtag.getId()));
				mark.setCoverUrl(idtag.getIconUrl());

				mark.setLastReadChapterName(getChapterTitle(idtag
						.getCurChapterId()));

				if (onlineChapterManager != null
						&& onlineChapterManager.getBookInfo()
								.isLimitFree()) {
					mark.setLimitFreeEndTime(onlineChapterManager
							.getBookInfo().getLimitFreeEndTime());
					mark.setDiscount(onlineChapterManager
							.getBookInfo().getDiscount());
				}
				if (onlineChapterManager != null
						&& onlineChapterManager.getBookInfo()
								.isVipFree()) {
					mark.setVipEndTime(onlineChapterManager
							.getBookInfo().getVipEndTime());
				}
				if (onlineChapterManager != null) {
					mark.setmIsPrecollection(onlineChapterManager.getBookInfo().isPrecollection());
				}
				if (mark != null) {
					BookshelfDbHelper.getInstance().saveMark(mark,
							true);
					BookshelfDbHelper.getInstance().updateCategoryTime(mark.getCategoryID(),
							mark.getLatestOperateTime());

					if (addOnlineHistoryToShelf) {
						AppConfigTimestamp.ReadHistory.saveLastShelfBook(
								mBookpage.getApplicationContext(),
								String.valueOf(mark.getBookId()));
					}
				}
				// readType 1 commits the tag, and all other online types commit the mark.
				if (readType == 1) {
					commitCloudBook(idtag);
				} else {
					commitCloudBook(mark);
				}
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		RookieDataLoader.release();

		releasePageResources();
		releaseOnExit();
		handleSimpleDetailExtra();
		PageMonitor.onPageDestroy((Context) ReaderPageActivity.this);
		MissionManager.getInstance().release();
	}


	private void handleSimpleDetailExtra() {
		Bundle args = getIntent().getExtras();
		if (args != null && args.getBoolean("BOOK_IS_SHOW_SIMPLE_DETAIL")) {
			String localPath = args.getString("filepath");
			SimpleDetailPreloadManager.remove(localPath);
		}
	}


	/**
	 * The drawer's destroy runs last because the calls before it still reach into the drawer.
	 */
	private void releasePageResources() {
		// 释放缓存等页面资源
		if (mBookpage != null) {
			mBookpage.getTopPage().getmPageCache().clearCache();
			mBookpage.getTopPage().getPageDrawer().recycleBitmaps();
			mBookpage.getTopPage().getPageDrawer().clearPages();
			mBookpage.getTopPage().releaseViews();
			mBookpage.releaseResources();
			mBookpage.getTopPage().getPageDrawer().releaseLayers();
			mBookpage.getTopPage().releaseListeners();
			mBookpage.getTopPage().getPageDrawer().destroy();
		}

		if (chapterDownloadHolder != null) {
			chapterDownloadHolder.cancel();
			// Set to null so a second release call skips it.
			chapterDownloadHolder = null;
		}
	}


	/**
	 * Layers are told in list order. A null or empty list does nothing. The same holds for the
	 * pause and resume variants below.
	 */
	private void notifyLayersStop() {
		PageLayers mPageLayers = mBookpage.getPageLayers();
		if (mPageLayers != null) {
			List<PageLayer> layers = mPageLayers.getLayers();
			if (layers != null && layers.size() > 0) {
				for (int i = 0; i < layers.size(); i++) {
					layers.get(i).onStop();
				}
			}
		}
	}


	private void notifyLayersPause() {
		PageLayers mPageLayers = mBookpage.getPageLayers();
		if (mPageLayers != null) {
			List<PageLayer> layers = mPageLayers.getLayers();
			if (layers != null && layers.size() > 0) {
				for (int i = 0; i < layers.size(); i++) {
					layers.get(i).onPause();
				}
			}
		}
	}


	private void notifyLayersResume() {
		PageLayers mPageLayers = mBookpage.getPageLayers();
		if (mPageLayers != null) {
			List<PageLayer> layers = mPageLayers.getLayers();
			if (layers != null && layers.size() > 0) {
				for (int i = 0; i < layers.size(); i++) {
					layers.get(i).onResume();
				}
			}
		}
	}

	private int bookmarkWidth;

	private PageToolbar nightModeDialog;

	private BroadcastReceiver secondaryReceiver;


	private BookDownloadListener downloadListener;

	private WebDialogHelper webDialogHelper;

	private boolean layoutReady;

	private ExitDialogManager buyDialogManager;

	private BookExitDialog bookExitDialog;


	private class ResultHolder {
		boolean success;
		boolean handled;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		AppMethodBeat.at(this, hasFocus);
		ReaderApplication.timeLog.addSplit("ReaderPageActivity onWindowFocusChanged");
		if (hasFocus) {
			updateFocusViews();
			checkPendingGuide();
		}
		// hasFocusedOnce is set only after super has handled the focus change.
		super.onWindowFocusChanged(hasFocus);
		ReaderApplication.timeLog.addSplit("ReaderPageActivity super onWindowFocusChanged");
		hasFocusedOnce = true;
		// The full screen display is refreshed only when focus is gained with no top bar showing;
		// otherwise the system bar is shown if needed.
		if (hasFocus && (topbarDialog == null || !topbarDialog.isShowing())) {
			ScreenModeUtils.refreshScreenDisplay(this, getWindow());
		} else if (needShowSystemBar()) {
			SpecialScreenUtils.setSystemBarsVisible(this, getWindow(), true);
		}
		ReaderApplication.timeLog.addSplit("ReaderPageActivity onWindowFocusChanged end");
		if (hasFocus) {
			afterWindowFocused();
		}
		ScreenModeUtils.initReaderPageBezelLess(this, mPageFooter);
	}


	public void back(boolean keyDown) {
		// A true argument means the key-down already closed a help view, so this press does
		// nothing more.
		if (keyDown) return;
		if (mBookpage.isAutoReading()) {
			mBookpage.stopAutoRead(true);
			ReaderToast.makeText(this, "自动阅读已关闭", 0).show();
		}
		// Selection state 1 clears both the selection and its popup; state 2 only has a selection
		// to clear. Either way the press is used up and the page stays open.
		if (ReaderTextPageView.selectState == 1) {
			ReaderTextPageView.resetSelectState();
			if (mBookpage.getTopPage().getSelectionHelper().isSelecting()) {
				RDM.stat("event_P12", null, this);
			}
			mBookpage.getTopPage().getSelectionHelper().clearSelection();
			mBookpage.getTopPage().getSelectionHelper().dismissPopup();
			return;
		} else if (ReaderTextPageView.selectState == 2) {
			ReaderTextPageView.resetSelectState();
			mBookpage.getTopPage().getSelectionHelper().clearSelection();
			return;
		}

		// Adds the time since lastPayTime to the running total whenever lastPayTime is nonzero.
		// The exit dialog below receives that total as the read time.
		if (lastPayTime != 0) {
			lastAdCheckTime += System.currentTimeMillis() - lastPayTime;
		}
		if (!endPageInitialized) {
			boolean hasEndPage = this.book != null
					&& this.book.isShowSimpleDetailLayer();
			long bookId = this.book != null
					? this.book.getBookNetId() : 0;
			// The A/B dialog needs both the switch value "1" and a positive book id. Its confirm
			// callback clears the online tag cache before finishing, like every other exit path
			// here.
			if ("1".equals(ABTestWrapper.getInstance().getValue("read_page_backpop",
					"0")) && bookId > 0) {
				if (bookExitDialog == null) {
					bookExitDialog = new BookExitDialog(this, hasEndPage, bookId, () -> {
						clearOnlineTagCache();
						finish();
					});
				}
				bookExitDialog.setReadTime(lastAdCheckTime);
				bookExitDialog.show();
				return;
			}
			if (buyDialogManager == null) {
				buyDialogManager = new ExitDialogManager(this, hasEndPage, bookId, () -> {
					clearOnlineTagCache();
					finish();
				});
			}
			ExitComponent readExitComponent = buyDialogManager.getExitComponent();
			// These two exit component names show the exit dialog before the read-type checks run,
			// so they apply to local books as well.
			if (readExitComponent != null && readExitComponent.getName().equals("D0BookDialogComponent")) {
				buyDialogManager.show();
				return;
			} else if (readExitComponent != null && (TextUtils.equals(readExitComponent.getName(), "MissionDialogComponent_2"))) {
				buyDialogManager.show();
				return;
			}
			// An online chapter read that was neither added from history nor saved on the shelf
			// gets a prompt (dialog 304) instead of closing. The card URL is passed only when card
			// info exists.
			if (QRBook.isOnlineChapterRead(readType)) {
				boolean notShelf = this.isBookNotDownloaded();
				if (!addOnlineHistoryToShelf && notShelf) {
					if (readExitComponent != null) {
						buyDialogManager.show();
					} else if (getBookKapaiInfo() != null) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("getBookKapaiInfo", true);
						bundle.putString("kapaiUrl", getBookKapaiInfo().getUrl());
						showFragmentDialog(304, bundle);
					} else {
						showFragmentDialog(304);
					}
					ServerLog.report(5, 2);

					return;
				} else {
					clearOnlineTagCache();
					finish();
				}
			} else {
				clearOnlineTagCache();
				finish();
			}
		} else {
			if (QRBook.isOnlineChapterRead(readType)) {
				boolean notShelf = this.isBookNotDownloaded();
				if (!addOnlineHistoryToShelf && notShelf) {
					showFragmentDialog(304);
				} else {
					clearOnlineTagCache();
					finish();
				}
			}
		}
	}



	private void clearOnlineTagCache() {
		// Resets the global current book id only when it matches this book's id, so a different
		// book's id is kept.
		OnlineTag tempTag = this.onlineReadManager == null ? null
				: this.onlineReadManager.getOnlineTag();
		if (tempTag != null) {
			String bookId = tempTag.getId();
			if (!TextUtils.isEmpty(bookId)) {
				if (bookId
						.equals(CommonConfig.currentOnlineBookId)) {
					CommonConfig.currentOnlineBookId = "";

				}
			}
		}
	}


	private boolean handleFlipLayoutKey(int keyCode) {

		// Any state other than 101 means the flip container is open and swallows the key. MENU is
		// consumed without closing it; any other key closes it and marks the active view as
		// pending.
		if (flipContainer != null
				&& flipContainer.getCurrentState() != 101) {

			if (keyCode == KeyEvent.KEYCODE_MENU) return true;
			activeViewPending = true;
			flipContainer.close();
			return true;
		} else {
			return false;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK closes the end-page panel and then the batch-download view before any other
		// handling, one layer per press.
		if (keyCode == KeyEvent.KEYCODE_BACK && endPageDialog != null
				&& endPageDialog.isShowing()) {
			endPageDialog.dismiss();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && batDownloadBuyView != null
				&& batDownloadBuyView.getVisibility() == View.VISIBLE) {
			batDownloadBuyView.setVisibility(View.GONE);
			return true;
		}

		if (handleFlipLayoutKey(keyCode)) return true;
		if (mBookpage.getBookCore().getPayPageManager().handleKeyEvent(keyCode, event)) {
			return true;
		}
		// While text-to-speech plays, non-BACK keys go to the platform, so volume keys skip the
		// page-turn branch below.
		if (isTtsPlaying() && keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Must run before the switch: the BACK case passes its result to back().
		boolean hadHandle = hideHelpView(keyCode == KeyEvent.KEYCODE_MENU);
		if (ReaderTextPageView.selectState == 1 && mBookpage != null) {
			mBookpage.getTopPage().getSelectionHelper().clearSelection();
			mBookpage.getTopPage().getSelectionHelper().dismissPopup();
			ReaderTextPageView.resetSelectState();
			mBookpage.invalidate();
			return true;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			RDM.stat("event_B3", null, this);
			this.back(hadHandle);
			return true;
		case KeyEvent.KEYCODE_MENU:
			if (endPageDialog != null && endPageDialog.onMenuKey()) {
				return true;
			}
			if (ReaderTextPageView.selectState == 1) {
				ReaderTextPageView.resetSelectState();
				mBookpage.getTopPage().getSelectionHelper().clearSelection();
				mBookpage.getTopPage().getSelectionHelper().dismissPopup();
			} else if (ReaderTextPageView.selectState == 2) {
				ReaderTextPageView.resetSelectState();
				mBookpage.getTopPage().getSelectionHelper().clearSelection();
			}
			if (mBookpage.handleMenuKey(true)) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_VOLUME_UP:
		// 87 and 88 are the platform's media-next and media-previous key codes; they share the
		// volume keys' page-turn behaviour.
		case 87:
			if (!AppConfigTimestamp.ReadSettings.isVolumeKeyTurnPage(getApplicationContext())) {
				return super.onKeyDown(keyCode, event);
			} else {
				if (mBookpage != null && mBookpage.getTopPage() != null) {
					mBookpage.getTopPage().getSelectionHelper().clearSelection();
				}
				onVolKeyUp();
				return true;
			}
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case 88:
			if (!AppConfigTimestamp.ReadSettings.isVolumeKeyTurnPage(getApplicationContext())) {
				return super.onKeyDown(keyCode, event);
			} else {
				if (mBookpage != null && mBookpage.getTopPage() != null) {
					mBookpage.getTopPage().getSelectionHelper().clearSelection();
				}
				onVolKeyDown();
				return true;
			}

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


	public boolean checkShouldShowAddShelf() {
		if (!QRBook.isOnlineChapterRead(readType)
				|| !isBookNotDownloaded())
			return false;
		RDM.stat("event_B368", null, this);
		showFragmentDialog(321);
		return true;
	}


	public boolean checkShouldShowAddShelf(Bundle bundle) {
		// This overload applies only to read type 1 with a pending history add.
		if (readType != 1 || !addHistoryPending
				|| !isBookNotDownloaded())
			return false;
		RDM.stat("event_B368", null, this);

		showFragmentDialog(321, bundle);
		return true;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Volume key-ups (24, 25) are always consumed, even when volume paging is off; only
		// key-down decides between paging and volume.
		case 24:
		case 25:
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}


	/**
	 * Synchronized so page turns started from keys and other callers do not interleave.
	 */
	public synchronized void nextPage() {
		refreshPageIfNeeded();
		mBookpage.turnToNextPage();
	}



	public synchronized void lastPage() {
		refreshPageIfNeeded();
		mBookpage.turnToPreviousPage();
	}


	public void onVolKeyDown() {

		mBookpage.onVolumeDown();
		// Page turns are not reported while the flip container is closing. Free means: every
		// non-online read, an online read with no manager, or a tag whose free type is 1.
		if (!this.activeViewPending) {

			boolean isCurrentFreeChapter = false;
			if (QRBook.isOnlineChapterRead(readType)) {
				if (onlineReadManager != null) {
					OnlineTag tag = onlineReadManager.getOnlineTag();
					if (tag != null && tag.getFreeType() == 1) {
						isCurrentFreeChapter = true;
					}
				} else {

					isCurrentFreeChapter = true;
				}
			} else {
				isCurrentFreeChapter = true;
			}
			flipContainer.onPageTurned();
			ReadMonitor.reportPageTurn(book.getBookNetId(), isCurrentFreeChapter);
		}
	}


	public void onVolKeyUp() {
		mBookpage.onVolumeUp();
	}


	private boolean checkChapterJump(ReadPoint oldPoint,
			ReadPoint newPoint) {

		// Set at the start and never cleared in this method.
		chapterJumping = true;
		if (QRBook.isOnlineChapterRead(readType)) {
			mBookpage.getBookCore().cancelLoading();
			boolean chapterExist;
			String contentId;
			if (readType == 1) {
				int oldIndex = oldPoint.getChapterIndex();
				int newIndex = newPoint.getChapterIndex();

				chapterExist = ((BookFileParser) bookParser).getChapterManager()
						.checkExist(newIndex);
				// Staying inside the same chapter when that chapter is not stored returns false
				// without starting a download.
				if (newIndex == oldIndex && !chapterExist) {
					return false;
				}
				contentId = "";
			} else {
				EPubPosUtil.getHtmlIndex(oldPoint.getPosition());
				int newChapterIndex = EPubPosUtil.getHtmlIndex(newPoint.getPosition());
				chapterExist = ((OnlineEpubParser) bookParser)
						.isChapterDownloaded(newChapterIndex);
				contentId = getChapterNameByPoint(newPoint.getPosition());
				newPoint.setOnline(true);
			}
			// Returns true only when the target chapter is already local. Otherwise the old
			// online-read result is cleared, the chapter is requested and downloaded, and false is
			// returned.
			if (chapterExist) {
				updatePayPage(999, null, "", 0, "", "", PageIndex.current,
						"", null);
				return true;
			}
			PayPageManager payPageManager = mBookpage
					.getBookCore().getPayPageManager();
			if (payPageManager != null && payPageManager.getViewCreator() != null) {
				payPageManager.getViewCreator().setReadOnlineResult((ReadOnline.ReadOnlineResult) null);
			}

			handleChapterRead(null, new ReadPosition(newPoint), PageIndex.current, 1000,
					contentId);

			downloadChapter();
			return false;
		} else {
			// Non-online reads only refresh the page and never report a jump.
			refreshPageIfNeeded();
			return false;
		}

	}


	private void jumpToPoint(ReadPoint newPoint, boolean directToPoint,
			boolean drawProgress, boolean fromProgress) {
		try {
			boolean hasPreloadPage = true;
			if (readType == 1) {

				// Read type 1 reuses loaded pages only within the current chapter, and only if
				// that chapter is already loaded. Type 3 always reloads online. All other types
				// jump directly.
				hasPreloadPage = newPoint.getChapterIndex() == getCurrentChapterIndex()
						&& ((EpubBookParser) bookParser).isChapterLoaded(newPoint
								.getChapterIndex());
			} else if (readType == 3) {
				newPoint.setOnline(true);
				hasPreloadPage = false;
			}

			// Pending loads are cancelled and pages reset before either path, so old content
			// cannot draw over the new position.
			mBookpage.getBookCore().cancelLoading();
			mBookpage.refreshPages();
			mBookpage.resetScroll();
			if (hasPreloadPage) {
				mBookpage.getBookCore().jumpToPoint(newPoint, drawProgress, fromProgress,
						directToPoint);
			} else {
				// The online path copies the target point into the shared tag and reloads from it;
				// this requires onlineReadManager to be set. A point marked "from start" turns off
				// relocation, so the reader opens at the chapter start.
				OnlineTag tag = onlineReadManager.getOnlineTag();
				tag.setLastReadPoint(newPoint.getChapterOffset());
				tag.setCurChapterId(newPoint.getChapterIndex());
				tag.setLastReadPoint(newPoint.getPageOffset());

				if (newPoint.isFromStart()) {
					tag.setNeedRelocate(false);
				}
				tag.setChapterName(newPoint.getChapterName());
				readOnlineBook(tag, tag.getReadMode());
				if (endPageController != null) {
					endPageController.updateOnlineTag(tag);
				}
			}
			mBookpage.updatePageState();
		} catch (Exception e) {
			Logger.e("ReadPageLog",
					Logger.formatLogMsg("jumpWithPoint", "error",
							"exp : " + e.getMessage()));
		}
	}


	private boolean isSamePoint(ReadPoint newPoint, ReadPoint oldPoint) {
		// Compares chapter indexes only; offsets within a chapter are ignored.
		return newPoint.getChapterIndex() == oldPoint.getChapterIndex();
	}


	private BookmarkView getBookmarkView() {
		// Built once and sized by the orientation at creation time; a later rotation does not
		// resize it.
		if (bookmarkView == null) {
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			int orientation = getResources().getConfiguration().orientation;
			// In landscape the view is 60% of the width and a third of the height, and the height
			// cap becomes the width. Example: 1920x1080 gives 1152x360 with a cap of 1920. In
			// portrait, 1080x1920 gives 864x480 with a cap of 1920.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				bookmarkWidth = width * 60 / 100;
				bookmarkHeight = height / 3;
				height = width;
			} else {
				bookmarkWidth = width * 80 / 100;
				bookmarkHeight = height / 4;
			}
			bookmarkView = new BookmarkView(this, bookmarkWidth,
					bookmarkHeight, width, height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					bookmarkView.getImgWidth(),
					bookmarkView.getImgHeight() <= height ? bookmarkView
							.getImgHeight() : height);
			addContentView(bookmarkView, params);
		}
		return bookmarkView;
	}


	public void showMenu() {

		RDM.stat("event_B2", null, ReaderApplication.getApplicationImp());
		// Cancels the shared chapter toast so it does not sit over the menu.
		if (chapterDownloadHolder != null) {
			chapterDownloadHolder.cancel();
		}
		if (mBookpage != null)
			mBookpage.onMenuShown();
		getMenu().show();
		onAudioFloatingStateChange(3, AudioFloatingHelper.getInstance().getBookId(), AudioFloatingHelper.getInstance()
				.isShowing(), AudioFloatingHelper.getInstance().getCoverUrl());
		getTopbarDialog().show();
		if (!TextUtils.isEmpty(getOnlineActivityId())) {
			RDM.stat("event_C229", null, getApplicationContext());
		}

		SpecialScreenUtils.setSystemBarsVisible(this, this.getWindow(), true);
	}


	private boolean isInBookshelf(boolean noFilter) {
		// An online book added from history counts as shelved without a database query; without a
		// current mark the answer is false.
		if (addOnlineHistoryToShelf)
			return true;
		if (currentMark == null)
			return false;
		return BookshelfDbHelper.getInstance()
				.queryMark(currentMark.getId(), noFilter, false) != null;
	}


	private PanelView createFloatingPanel() {
		// Dismisses the previous panel before replacing the reference, so it is not left on screen
		// unreachable.
		if (endPageDialog != null && endPageDialog.isShowing()) {
			endPageDialog.dismiss();
		}
		endPageDialog = PanelDialogFactory.create(2,
				this);
		endPageDialog.setTopbarDialog(topbarDialog);
		endPageDialog.setListener(this);
		return endPageDialog;
	}


	@Override
	public void onPreShow(int which) {
		// Only panel type 2 resets selection and shows the top bar and menu; every type shows the
		// system bar.
		if (which == 2) {
			resetPageState();
			getTopbarDialog().setPanelShowing(true);
			getTopbarDialog().show();
			this.onAudioFloatingStateChange(3, AudioFloatingHelper.getInstance().getBookId(), AudioFloatingHelper.getInstance()
					.isShowing(), AudioFloatingHelper.getInstance().getCoverUrl());
			getMenu().show();
		}
		SpecialScreenUtils.setSystemBarsVisible(this, this.getWindow(), true);
	}


	@Override
	public void onPostDismiss(int which) {
		getTopbarDialog().setPanelShowing(false);
		dismissAllPanels();
	}


	private void resetPageState() {
		if (bookmarkView != null
				&& bookmarkView.getVisibility() == View.VISIBLE) {
			bookmarkView.hideAnimated();
			mBookpage.invalidate();
		}
		if (mBookpage != null) {
			mBookpage.getTopPage().getSelectionHelper().clearSelection();
			mBookpage.getTopPage().getSelectionHelper().dismissPopup();
		}
	}


	private void dismissAllPanels() {
		getWindow().closeAllPanels();
		getTopbarDialog().dismiss();
		getMenu().dismiss();
	}


	public PageToolbar getNightModeDialog() {
		if (nightModeDialog == null) {
			nightModeDialog = new PageToolbar(this);
			nightModeDialog.setListener(new PageToolbar.Listener() {

				@Override
				public void onChanged() {
					applyThemeSwitch();
				}
			});
		}
		return nightModeDialog;
	}


	private void applyThemeSwitch() {
		BookCoverUtil.onNightModeSwitch(this);
		// Passes the negation of the current flag, so each call toggles night mode.
		BookCoverUtil.setNightMode(this, !NightModeConfig.isNightMode);
		if (bottomBar != null)
			bottomBar.cancel();
		int currStyle = AppConfigTimestamp.ReadSettings.getReadStyle(this);
		if (ThemeUtils.isNightMode()) {
			TopbarDialog.applyNightStatusBar(getFromActivity());
			onStyleChange(currStyle);
		} else {
			TopbarDialog.applyDayStatusBar(getFromActivity());
			// Style 7 is not reapplied when switching to day mode here; onPostThemeChanged
			// reapplies it once the theme change completes.
			if (currStyle != 7) {
				onStyleChange(currStyle);
			}
		}
	}


	@Override
	public void onPostThemeChanged() {
		super.onPostThemeChanged();
		applyNightMode();
		refreshPopupView();
		int currStyle = AppConfigTimestamp.ReadSettings.getReadStyle(this);
		// The counterpart to applyThemeSwitch: style 7 in day mode is applied only after the theme
		// has changed.
		if (!ThemeUtils.isNightMode() && currStyle == 7) {
			onStyleChange(currStyle);
		}
		mBookpage.getBookCore().getPayPageManager().onThemeChanged();

		mBookpage.refreshPages();
		mBookpage.invalidate();
	}


	private void applyNightMode() {
		getTopbarDialog().setNightMode(NightModeConfig.isNightMode);
		getCommonSettingDialog().setNightMode(NightModeConfig.isNightMode);
		getSeekBarDialog().setNightMode(NightModeConfig.isNightMode);
		getSettingsPanel().setNightMode(NightModeConfig.isNightMode);
		mBookpage.setNightMode(NightModeConfig.isNightMode);
		if (coverImage != null) {
			if (NightModeConfig.isNightMode) {

				coverImage.setImageResource(R.drawable.cover_night);
			} else {

				coverImage.setImageResource(R.drawable.cover_day);
			}
		}
	}


	private void showToast(String msg) {
		// One toast is reused, so rapid messages replace the text instead of stacking.
		if (chapterDownloadHolder == null) {
			chapterDownloadHolder = ReaderToast.makeText(getApplicationContext(),
					msg, 1500);
		}
		chapterDownloadHolder.setMessage(msg);
		chapterDownloadHolder.show();
	}


	private boolean isSpecialReadEngine() {
		// True only for the four local txt and epub parsers; online parsers return false.
		return bookParser instanceof TxtBookParser
				|| bookParser instanceof TxtStreamParser
				|| bookParser instanceof EpubFileParser
				|| bookParser instanceof EpubStreamParser;
	}

    private boolean freeChapterAd;

    /** 段评开关：1 开启，2 关闭 */
    private int ticketCount;

    /** 广播接收 **/
    private BroadcastReceiver receiver;


    private class ToggleFlags {
        boolean enabled;
        boolean changed;
    }


    /**
     * 开始听书朗读。
     */
    private boolean startVoiceReading() {
        if (!isSpecialReadEngine()) {
            showToast("当前格式不支持人声朗读");
            return false;
        }

        if (TtsPlayer.getInstance().isLimited(getBookNetID(), getOnlineChapterId(), AdManager.getInstance().getAdState(), isFreeChapterAd())) {
            // The retry callback is this method itself, so a retry from the dialog goes through
            // the format check and the limit check again.
            TtsPlayer.getInstance().showLimitDialog(this, this::startVoiceReading);
            return false;
        }

        boolean zlb = startTts(false);
        if (zlb) {
            String onlieKey = null;
            if (this.readType != 0) {
                if (onlineReadManager != null) {
                    onlieKey = onlineReadManager.getOnlineTag().getId();
                }
            }
            if (this.readType == 0) {
                PagePosition bi = mBookpage.getBookCore().getPager().getCurrentPosition();
                // With no book the method still returns true, but no TTS page is opened and
                // syncTtsMode is skipped.
                if (book == null) {
                    return zlb;
                }
                if (currentMark == null) {
                    // This local variable hides the field, which stays null. Each call on a book
                    // without a mark therefore builds a new LocalMark at the current page point.
                    Mark currentMark = new LocalMark(book.getBookName(),
                            book.getBookPath(), book.getLength(), 1, false);
                    currentMark.setStartPoint(bi.getPoint());
                    JumpActivityUtil.goTtsByMark(this,
                            currentMark, 2, null, false, null);
                } else {
                    currentMark.setStartPoint(bi.getPoint());
                    JumpActivityUtil.goTtsByMark(this,
                            currentMark, 2, null, false, null);
                }
            } else {
                // onlieKey stays null when onlineReadManager is null.
                JumpActivityUtil.goTtsByBookId(this, onlieKey, 2, null, false, null);
            }
            syncTtsMode();
        }

        return zlb;
    }


    private void syncTtsMode() {
        // Page-turn mode 1 is recorded in TtsModeManager and the stored mode is switched to 2.
        // setViewMode below runs only when the display mode has also changed since
        // lastDisplayMode.
        if (AppConfig.ReaderConfig.getPageTurnMode(getApplicationContext()) == 1) {
            TtsModeManager.getInstance().setPageMode(1);
            AppConfig.ReaderConfig.setPageTurnMode(getApplicationContext(), 2);
            int currentMode = AppConfig.ReaderConfig.getDisplayMode(getApplicationContext());
            if (currentMode != lastDisplayMode) {
                lastDisplayMode = currentMode;
                if (book != null) {
                    book.mTurePageCmd = 102;
                }
                // This reads the stored mode after the write above, so the view gets mode 2.
                mBookpage.setViewMode(AppConfig.ReaderConfig.getPageTurnMode(getApplicationContext()));
            }
        } else {
            TtsModeManager.getInstance().setPageMode(0);
        }
    }


    /** 添加/移除书签 */
    private void toggleBookmark() {
        // In online chapter reading, only pages of type 999 can carry a bookmark.
        if (QRBook.isOnlineChapterRead(readType)
                && mBookpage.getBookCore().getCurPage().getPageType() != 999) {
            showToast("当前页面不支持添加书签");
            return;
        }
        // Local books (readType 0) use mark type 0 and every other read type uses 7. hasBookmark
        // picks the type the same way, so the two lookups agree.
        Mark mark = mBookpage.getBookCore().getMark(readType == 0 ? 0 : 7);
        if (mark == null) {
            showToast("添加书签失败");
            return;
        }
        if (readType == 0) {
            int chapterInfo[] = getCloudChapterIdAndOffsetWithPoint(
                    mark.getStartPoint(), false);
            ((UserMark) mark).setChapterId(chapterInfo[0]);
            ((UserMark) mark).setChapterOffset(chapterInfo[1]);
        } else if (readType == 3) {
            PagePosition bi = new PagePosition();
            bi.setPoint(mark.getStartPoint());
            // The chapter index is zero-based and stored chapter ids start at 1, so index 4
            // becomes chapter 5. The offset is the raw start point.
            int index = getChapterMarkIndex(bi);
            ((UserMark) mark).setChapterId(index + 1);
            ((UserMark) mark).setChapterOffset(mark.getStartPoint());
        }
        BookshelfDbHelper bookmarkDb = BookshelfDbHelper.getInstance();
        // This toggles the mark: an existing one is removed, a new one is added and shown. The
        // bottom bar is closed only on add.
        if (bookmarkDb.contains((UserMark) mark)) {
            BookshelfDbHelper.getInstance().delete((UserMark) mark);
            showToast("书签已取消");
        } else {
            BookshelfDbHelper.getInstance().add((UserMark) mark);
            getBookmarkView().show();
            if (bottomBar != null) {
                bottomBar.cancel();
            }
        }
        // Counted for both add and remove, but not for the early returns above.
        RDM.stat("event_B6", null, this);
    }


    private void exitReader2() {
        // bottomBar is used without a null check, so this method, openCatalog and openDownloadPage
        // all require the bottom bar to exist.
        bottomBar.cancel();
        RDM.stat("event_B18", null, this);
        back(false);
    }


    private void openCatalog() {
        bottomBar.cancel();
        handleMenuAction(1);
    }


    private void openContentWebPage() {
        // The jump is wrapped in a task so it can run after the add-to-shelf dialog when that
        // dialog is shown, or at once otherwise. book must be non-null when the task executes.
        TaskHelper.UrlJumpTask urlJumpTask = new TaskHelper.UrlJumpTask() {
            @Override
            public void execute() {
                RDM.stat("event_D105", null,
                        ReaderApplication.getApplicationImp());
                Intent intent = new Intent();
                intent.setClass(ReaderPageActivity.this,
                        WebBrowserForContents.class);
                intent.putExtra(
                        "com.xx.reader.WebContent",
                        AppUrlConfig.getContentUrl(ReaderPageActivity.this,
                                book.getBookNetId()));
                startActivity(intent);
            }
        };
        boolean isAdded;
        // While history is pending, the shelf dialog gets the book name through the bundle. The
        // name is left out if book is null.
        if (addHistoryPending) {
            Bundle bundle = new Bundle();
            if (book != null) {
                bundle.putString("name", book.getBookName());
            }
            isAdded = checkShouldShowAddShelf(bundle);
        } else {
            isAdded = checkShouldShowAddShelf();
        }
        if (isAdded) {
            setBookshelfDialogNextTask(urlJumpTask);
        } else {
            urlJumpTask.execute();
        }
    }


    private void openDownloadPage() {
        bottomBar.cancel();
        handleMenuAction(10);
    }


    private void openBookNotes() {
        JumpActivityUtil.goBookNotes(this, book.getBookName(),
                book.getBookNetId(), -1L, true, null);
        RDM.stat("event_Z563", null,
                ReaderApplication.getApplicationImp());
    }


    private void openBookDetail() {
        long bookId = getBookNetID();
        Intent intent = new Intent();
        intent.putExtra("KEY_JUMP_PAGENAME", "pn_bookdetailpage");
        intent.putExtra("URL_BUILD_PERE_BOOK_ID", bookId);
        intent.setClass(this, NativeBookStoreTwoLevelActivity.class);
        startActivity(intent);
    }


    public long getBookNetID() {
        // 0 means no id could be found. Every exception, including a non-numeric id in parseLong,
        // is swallowed and leaves 0.
        long bookId = 0L;
        try {
            DownloadBookTask task = null;
            // Local books look only at the download task for their path. The intent's OnlineTag
            // extra is read only for non-local books with no online read task.
            if (readType == 0) {
                if (downloadManager != null)
                    task = downloadManager.getTask(book.getBookPath());
                if (task != null)
                    bookId = task.getId();
            } else if (onlineReadManager != null) {
                bookId = Long.parseLong(onlineReadManager.getOnlineTag()
                        .getId());
            } else if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    OnlineTag ot_tmp = (OnlineTag) bundle
                            .getParcelable("com.xx.reader.OnlineTag");
                    if (ot_tmp != null) {
                        bookId = Long.parseLong(ot_tmp.getId());
                    }
                }
            }
        } catch (Exception e) {
        }
        return bookId;
    }


    private int getOnlineChapterId() {
        // -1 when there is no online read task or its tag cannot be read.
        int chapterId = -1;
        try {
            if (onlineReadManager != null) {
                chapterId = onlineReadManager
                        .getOnlineTag().getCurChapterId();
            }
        } catch (Exception e) {
        }
        return chapterId;
    }


    private void sendBookReport() {
        long ccid = toCcid(getReportChapterId());
        // "0" is sent when no book is loaded.
        String bookId = "0";
        if (book != null) {
            bookId = String.valueOf(book.getBookNetId());
        }
        BookReportTask commentReport = new BookReportTask(ReaderPageActivity.this,
                bookId);
        commentReport.report(1,
                ccid);
    }


    public TopbarDialog getTopbarDialog() {
        // The dialog is built once and reused. Later calls only refill missing book info and
        // refresh night mode and the locked state.
        if (topbarDialog == null) {
            topbarDialog = new TopbarDialog(this, readType,
                    mBookpage.getBookCore().isBookOpened(), currentMark,
                    getBookNetID());
            topbarDialog.setBookshelfChecker(() -> isInBookshelf(true));
            OnlineBookInfo info = null;
            // The local chapter manager is asked only when there is no online chapter manager.
            if (onlineChapterManager != null) {
                OnlineChapterHelper helper = onlineChapterManager.getChapterHelper();
                if (helper != null) {
                    info = helper.getBookInfo();
                }
            } else if (chapterManager != null) {
                OnlineChapterHelper helper = chapterManager
                        .getChapterHelper();
                if (helper != null) {
                    info = helper.getBookInfo();
                }
            }
            // Falls back to the book's own fields when no helper gives info with a book id.
            // Without a book, the info set below may be null.
            if (info == null || TextUtils.isEmpty(info.getBookId())) {
                if (book != null) {
                    info = new OnlineBookInfo();
                    info.setBookId(String.valueOf(book.getBookNetId()));
                    info.setBookName(book.getBookName());
                    info.setAuthor(book.getAuthor());
                }
            }
            topbarDialog.setBookInfo(info);

            topbarDialog.setOnlineReadTask(onlineReadManager);
            topbarDialog.setChapterManager(onlineChapterManager);
            topbarDialog.setItemClickListener(new TopbarDialog.ItemClickListener() {

                @Override
                public void onItemClick(int cmd, View view) {
                    // Every command closes the open panels before it runs.
                    dismissAllPanels();
                    switch (cmd) {
                        case 1000:
                            // A failure while exiting is printed and swallowed, so the click
                            // handler returns normally.
                            try {
                                exitReader2();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1012:
                            openCatalog();
                            break;
                        case 1016:
                            openContentWebPage();
                            RDM.stat("event_Z117", null,
                                    ReaderPageActivity.this);
                            break;
                        case 1013:
                            openBookDetail();
                            RDM.stat("event_B45", null,
                                    ReaderPageActivity.this);
                            break;
                        case 1015:
                            onTopbarMoreClick();
                            break;
                        case 1021:
                            RDM.stat("event_B429", null,
                                    ReaderApplication.getApplicationImp());
                            runAfterLogin(new Runnable() {
                                @Override
                                public void run() {
                                    // "" + id turns an unknown id into "0".
                                    BookBridge.open(LoginManager.getLoginUser().getUserId(), "" + getBookNetID(), null);
                                }
                            });
                            break;
                        case 1022:
                            openBookNotes();
                            break;
                        case 1004:
                            openDownloadPage();
                            break;
                        case 1010:
                            // ticketCount 2 means paragraph comments are off, so this call turns
                            // them on, and 1 turns them off. Any other value does nothing.
                            if (ticketCount == 2) {
                                toggleParagraphSpeed(false);
                            } else if (ticketCount == 1) {
                                toggleParagraphSpeed(true);
                            }
                            break;
                        case 1008:
                            JumpActivityUtil.goRewardPage(ReaderPageActivity.this, book.getBookNetId(), 2, -1, -1, null);
                            break;
                        case 1011:
                            toggleBookmark();
                            break;
                        case 1019:

                            setScreenOrientation(1);
                            // The id is read before login starts, so the post-login callback uses
                            // the book id from the moment of the click.
                            final long bookId_ticket = getBookNetID();
                            if (LoginManager.isLoggedIn()) {
                                showLoadingDialog();
                                OnlineTag currentOnlineTag_ticket;
                                if (onlineReadManager != null) {
                                    currentOnlineTag_ticket = onlineReadManager.getOnlineTag();
                                } else {
                                    // Without an online read task, the tag is loaded from the
                                    // database by book id.
                                    currentOnlineTag_ticket = OnlineTagDbHelper.getInstance().query("" + bookId_ticket);
                                }
                                chapterBuyHelper.setOnlineTag(currentOnlineTag_ticket);
                                handleOnlineTag(currentOnlineTag_ticket, chapterBuyHelper.needRefresh());
                                chapterBuyHelper.request(bookId_ticket);
                            } else {
                                setLoginNextTask(new LoginCallback() {
                                    @Override
                                    public void onLoginResult(int result) {
                                        // Only result 1 continues. The steps repeat the logged-in
                                        // branch above.
                                        if (result == 1) {
                                            showLoadingDialog();
                                            OnlineTag currentOnlineTag_ticket_allow;
                                            if (onlineReadManager != null) {
                                                currentOnlineTag_ticket_allow = onlineReadManager.getOnlineTag();
                                            } else {
                                                currentOnlineTag_ticket_allow = OnlineTagDbHelper.getInstance().query("" + bookId_ticket);
                                            }
                                            chapterBuyHelper.setOnlineTag(currentOnlineTag_ticket_allow);
                                            handleOnlineTag(currentOnlineTag_ticket_allow, chapterBuyHelper.needRefresh());
                                            chapterBuyHelper.request(bookId_ticket);
                                        }
                                    }
                                });
                                startLogin();
                            }
                            break;
                        case 1020:
                            // This only sets the flag and shows a tip; nothing is added to the
                            // shelf here.
                            addOnlineHistoryToShelf = true;
                            ReaderToast.makeText(ReaderPageActivity.this, com.xx.reader.R.string.add_to_bookshelf_tip, 0)
                                    .show();
                            break;
                        case 1023:
                            // Does nothing unless an online tag exists. Otherwise it flips
                            // auto-pay, writes the tag to the database and reports a separate
                            // event for each direction.
                            if (onlineReadManager != null
                                    && onlineReadManager.getOnlineTag() != null) {
                                if (onlineReadManager.getOnlineTag().getAutoPay()) {
                                    onlineReadManager.getOnlineTag().setAutoPay(false);
                                    OnlineTagDbHelper.getInstance().update(onlineReadManager.getOnlineTag());
                                    ReaderToast.makeText(ReaderPageActivity.this,
                                            "已关闭自动购买", 0).show();
                                    RDM.stat("event_B120", null,
                                            ReaderApplication.getApplicationImp());
                                } else {
                                    onlineReadManager.getOnlineTag().setAutoPay(true);
                                    OnlineTagDbHelper.getInstance().update(onlineReadManager.getOnlineTag());
                                    ReaderToast.makeText(ReaderPageActivity.this,
                                            "已开启自动购买", 0).show();
                                    RDM.stat("event_B121", null,
                                            ReaderApplication.getApplicationImp());
                                }
                            }
                            break;
                        case 1017:
                            runAfterLogin(new Runnable() {
                                @Override
                                public void run() {
                                    sendBookReport();
                                }
                            });
                            break;
                    }
                }

                @Override
                public TopbarDialog.ItemBuilder configure(
                        TopbarDialog.ItemBuilder builder) {
                    // ticketCount and hasBookmark() are read when this is called, not when the
                    // dialog was created.
                    return builder.setTicketCount(ticketCount)
                            .setHasBookmark(hasBookmark());
                }
            });
            String activityId = getOnlineActivityId();
            // This flag is only ever set to true, and only when the dialog is first built.
            if (!TextUtils.isEmpty(activityId)) {
                topbarDialog.setHasActivity(true);
            }
            topbarDialog
                    .setOnDismissListener(new OnNightModeDialogDismissListener() {

                        @Override
                        public NightModeUtil getNightModeUtil() {
                            return topbarDialog
                                    .getNightModeUtil();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);
                            // The screen display is refreshed only if the dialog is really no
                            // longer showing after the dismissal.
                            if (!topbarDialog.isShowing()) {
                                ScreenModeUtils.refreshScreenDisplay(
                                        ReaderPageActivity.this,
                                        getWindow());
                            }
                        }
                    });
        } else {
            if (book != null) {
                if (topbarDialog.getBookInfo() == null
                        || TextUtils.isEmpty(topbarDialog
                        .getBookInfo().getBookId())) {
                    OnlineBookInfo info = new OnlineBookInfo();
                    info.setBookId(String.valueOf(book.getBookNetId()));
                    info.setBookName(book.getBookName());
                    info.setAuthor(book.getAuthor());
                    topbarDialog.setBookInfo(info);
                }
            }
        }
        topbarDialog
                .updateNightMode(ReaderApplication.getApplicationImp());
        if (mBookpage.getBookCore().isBookOpened()) {
            topbarDialog.showLockedState();
        }
        return topbarDialog;
    }


    private String getOnlineActivityId() {
        String activityId = "";
        // Only readType 1 can have an activity id. "" is returned otherwise, and also when the id
        // is 0 or negative.
        if (readType == 1) {
            if (onlineChapterManager != null) {
                OnlineChapterHelper helper = onlineChapterManager.getChapterHelper();
                if (helper != null) {
                    long id = helper.getBookInfo().getActivityId();
                    if (id > 0) {
                        activityId = String.valueOf(id);
                    }
                }
            }
        }
        return activityId;
    }


    /** 登录成功后再执行指定任务 */
    private void runAfterLogin(final Runnable action) {
        // A null action is ignored.
        if (action != null) {
            if (!LoginManager.isLoggedIn()) {
                // This replaces any task already waiting for login. The action runs only when
                // login reports result 1.
                mLoginNextTask = new LoginCallback() {
                    @Override
                    public void onLoginResult(int result) {
                        if (result == 1) {
                            action.run();
                        }
                    }
                };
                startLogin();
            } else {
                action.run();
            }
        }
    }


    private void toggleParagraphSpeed(boolean isClose) {
        // Only 1 to 2 (close) and 2 to 1 (open) change the state. Any other call leaves
        // ticketCount as it is.
        if (isClose && ticketCount == 1) {
            ticketCount = 2;
            ReaderToast.makeText(this, "段评已关闭", 0).show();
            updateParagraphNoteState(false);
        } else if (!isClose && ticketCount == 2) {
            ticketCount = 1;
            ReaderToast.makeText(this, "段评已开启", 0).show();
            updateParagraphNoteState(true);
        }
        // The value is stored, the page repainted and the event reported even when the state did
        // not change.
        AppConfig.ParagraphConfig.setCommentState(ticketCount);
        mBookpage.getBookCore().getPager().refresh();
        Map<String, String> argMap = new HashMap<String, String>();
        argMap.put("bid", String.valueOf(getBookNetID()));
        argMap.put("chapterid", String.valueOf(getOnlineChapterId()));
        RDM.stat("event_Z43", argMap, ReaderPageActivity.this);
    }


    private boolean hasBookmark() {
        Mark bookMark = mBookpage.getBookCore().getMark(readType == 0 ? 0 : 7);
        // For books using local chapters, the chapter id and offset are filled the same way
        // toggleBookmark does for local books, before the database lookup.
        if (QRBook.isUseLocalChapter(readType)) {
            if (bookMark != null) {
                int chapterInfo[] = getCloudChapterIdAndOffsetWithPoint(
                        bookMark.getStartPoint(), false);
                ((UserMark) bookMark).setChapterId(chapterInfo[0]);
                ((UserMark) bookMark).setChapterOffset(chapterInfo[1]);
            }
        }
        // A null mark counts as no bookmark.
        return bookMark != null && BookshelfDbHelper.getInstance().contains((UserMark) bookMark);
    }


    private int retryCount;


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
                if (BookFileUtils.isSpecialFormat(path) || BookFileUtils.isFixedLayout(path)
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
                            boolean adEnabled = AdSwitchManager.getInstance().isEnabled();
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
            bookmarkView.hideAnimated();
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

    private int mCurrentOrientation;


    private boolean isSubDirPage;


    protected boolean handleMenuAction(int resId) {
        switch (resId) {
            case 1: {
                RDM.stat("event_B32", null, ReaderPageActivity.this);
                StatisticsManager.getInstance().statEvent("event_B32", null);
                // The popup is created once, and the parser and listener are bound only then.
                // refresh and show run on every call.
                if (backPopup == null){
                    backPopup = new PageListener(this);
                    backPopup.setBookParser(bookParser);
                    backPopup.setActionListener(this);
                }
                backPopup.refresh();
                backPopup.show();
                return true;

            }
            case 0:
            case 11:
                // A book without an online id (a local file) lists its own chapters in the catalog.
                if (getBookNetID() <= 0) {
                    return handleMenuAction(1);
                }
                // The toolbar is dismissed before the directory sheet opens.
                if (bdView != null && bdView.isShowing()) {
                    bdView.cancel();
                }
                isTtsPlaying = true;
                XXDirectoryBottomSheetDialog.show(this, ContentServiceImpl.INSTANCE.getBookInfo(getBookNetID()),
                        XXDirectoryBottomSheetDialog.BUNDLE_VALUE_FROM_READ_PAGE, null,
                        chapter -> changeChapter(chapter == null || chapter.getSeq() == null ? 0 : chapter.getSeq(), true));
                return true;
            case 2: {
                double progress = mBookpage.getBookCore().getReadPercent();
                // The read percent is scaled by 100 for the seek bar, e.g. 0.375 becomes 37.5.
                getSeekBarDialog().setProgress(progress * 100.0d);
                if (QRBook.isOnlineChapterRead(readType))
                    getSeekBarDialog().setChapterInfo(((BookFileParser) bookParser).getReadChapterInfo());
                StateFlags flags = new StateFlags();
                // shouldShowBuyPrompt fills the flags, which then set the bottom menu state.
                shouldShowBuyPrompt(flags);
                bottomMenuView.updateState(flags.loaded, flags.visible);
                RDM.stat("event_B9", null, ReaderPageActivity.this);
                return true;
            }

            case 4:
                finish();
                return true;
            // Finishes and then falls through to return true; 5 and 6 return true without doing
            // anything.
            case 8:
                finish();
                // falls through
            case 5:
            case 6:
                return true;
            case 9:
                getCommonSettingDialog().show();
                RDM.stat("event_B39", null, this);
                // Breaks instead of returning, so the method reports false for this action, as it
                // does for 10.
                break;
            case 10:
                Map<String, String> statMap = new HashMap<>();
                statMap.put("bid", String.valueOf(book.getBookNetId()));
                RDM.stat("event_B34", statMap, this);
                if (LoginManager.isLoggedIn()) {
                    refreshAfterPay();
                } else {
                    // The callback is registered before startLogin so it is in place when login
                    // completes. refreshAfterPay is posted to mHandler only for login state 1.
                    setLoginNextTask(new LoginCallback() {

                        @Override
                        public void onLoginResult(final int loginState) {

                            if (loginState == 1) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        refreshAfterPay();

                                    }

                                });
                            }
                        }

                    });
                    startLogin();
                }
                break;
            case 12:
                switchScreenOrientation();
                return true;
            case 14:
                RDM.stat("event_B44", null, this);
                JumpActivityUtil.jumpToFeedback(this, Long.valueOf(book.getBookNetId()), book.getBookName(), 0, false, 6, new JumpActivityParameter().setRequestCode(-1));
                return true;
            default:
                break;
        }

        return false;
    }


    private void switchScreenOrientation() {
        if (book != null) {
            book.mTurePageCmd = 102;
        }
        isJumpOk = true;
        // 0 while the screen is wider than tall, 1 otherwise
        int orientation;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, 1920 by 1080 gives 0, so arg1 and the saved orientation are both 1. The
        // message always asks for the opposite of the current shape.
        if (dm.widthPixels > dm.heightPixels) {
            orientation = 0;
        } else {
            orientation = 1;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = 1114;
        if (orientation == 0) {
            msg.arg1 = 1;
            AppConfigTimestamp.ReaderConfig.setOrientation(getContext(), 1);
        } else {
            msg.arg1 = 0;
            AppConfigTimestamp.ReaderConfig.setOrientation(getContext(), 0);
        }
        mHandler.sendMessage(msg);
        RDM.stat("event_B10", null, this);
        ScreenModeUtils.initReaderPageBezelLess(ReaderPageActivity.this, mPageFooter);

    }


    private boolean isTtsPlaying() {
        // True only when TTS is enabled and the facade also reports playback.
        return TtsManager.getInstance().isEnabled() && TtsFacade.myFacade().isPlaying();
    }


    public void toAutoMode() {
        // Auto reading is refused while TTS is playing.
        if (isTtsPlaying()) {
            ReaderToast.makeText(getApplicationContext(), "人声朗读中无法开启自动阅读模式", 0).show();
            return;
        }
        PayPageController.PageInfo cPage = mBookpage.getBookCore().getPayPageController().getCurrentPage();
        int pageType = cPage.getPageType();
        // Auto reading starts only on page type 999. On any other page one toast instance is
        // reused: it is created with a 1500 duration the first time and only re-texted afterwards.
        if (pageType != 999) {
            if (chapterDownloadHolder == null) {
                chapterDownloadHolder = ReaderToast.makeText(getApplicationContext(), "当前页面下无法开启自动阅读模式", 1500);
            } else {
                chapterDownloadHolder.setMessage("当前页面下无法开启自动阅读模式");
            }
            chapterDownloadHolder.show();
        } else {
            boolean epub = mBookpage.getBookCore() instanceof com.qq.reader.readengine.kernel.epubcore.EpubBookCore;
            // The flag passed is false for EPUB cores and while an ad page is showing.
            mBookpage.startAutoRead(!epub && !ReaderAdManager.getInstance().isAdPageShowing());
        }
    }


    public void stopAutoMode() {
        mBookpage.stopAutoRead(true);
    }


    public void SendSMS(String message) {
        // ACTION_SENDTO opens an SMS composer with the body filled in; sending is left to the
        // user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:13800138000"));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }


    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // Notes load off the main thread. The book info, page refresh and redraw are posted
            // back to mHandler once loading ends.
            ReaderShortTask task = new ReaderShortTask() {
                @Override
                public void run() {
                    super.run();
                    NoteManager.getInstance()
                            .loadNotes(mBookpage.getBookCore(), book, chapterMarks, bookType);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBookpage.getTopPage().setBookInfo(book, readType, bookType);
                            mBookpage.refreshPages();
                            mBookpage.getTopPage().invalidate();
                        }
                    });
                }
            };

            ReaderTaskHandler.getInstance().addTask(task);
            // Redraws at once with the data already in memory; the task above redraws again after
            // the notes load.
            mBookpage.refreshPages();

            mBookpage.getTopPage().invalidate();
            // The selection controller sees every result before the request-specific handling
            // below.
            mBookpage.getTopPage().getSelectionController().onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 60001: {
                    if(resultCode == RESULT_OK){
                        int chapterId = getCurrentChapterIndex();
                        if (LoginManager.isLoggedIn()) {
                            OnlineChapter oc = ChapterDbHandler.getInstance().getChapter(String.valueOf(book.getBookNetId()),
                                    chapterId);
                            if (data != null && oc != null) {
                                boolean isdownLoad = false;
                                // Both counts default to -1 when absent, and only a positive count
                                // updates the chapter. Any update reloads the current chapter info
                                // through mHandler.
                                int tmpCount = data.getIntExtra("result_r_ticket_count", -1);
                                if (tmpCount > 0) {
                                    oc.setSurplusRecommend(tmpCount);
                                    isdownLoad = true;
                                }
                                tmpCount = data.getIntExtra("result_m_ticket_count", -1);
                                if (tmpCount > 0) {
                                    oc.setSurplusMonthTicket(tmpCount);
                                    isdownLoad = true;
                                }
                                if (isdownLoad && onlineReadManager != null) {
                                    OnlineTag curtag = onlineReadManager.getOnlineTag();
                                    int cid = curtag.getCurChapterId();
                                    ChapterDbHandler.getInstance().loadChapterInfo(curtag.getId(),
                                            curtag.getBookName(), cid, getChapterUUID(cid), false, mHandler);
                                }
                            }
                        }
                    }
                    // Runs for every result code, not only RESULT_OK.
                    if (onlineReadManager != null && endPageController2 != null) {
                        WelfareRefreshInfo wri = new WelfareRefreshInfo();
                        wri.setOnlineTag(onlineReadManager.getOnlineTag());
                        wri.setChapterTag(getChapterTag(getCurrentChapterIndex()));
                        endPageController2.refreshWelfare(wri);
                    }
                }
                break;
                case 20001:
                case 20007: {
                    // Only a cancelled result reloads. Force reload is cleared again right after
                    // the call, so it applies to this readOnlineBook only, while auto-buy stays
                    // set on the tag.
                    if (resultCode == RESULT_CANCELED) {
                        OnlineTag tag = onlineReadManager.getOnlineTag();
                        tag.setNeedRefresh(true);
                        tag.setAutoPay(true);
                        readOnlineBook(tag, tag.getCurChapterId());
                        onlineReadManager.getOnlineTag().setNeedRefresh(false);
                    }
                }
                break;
                case 1: {
                    // Returning here also skips the read-time mission restart at the end of the
                    // method.
                    if (getHandler() == null) return;
                    getHandler().sendEmptyMessage(80000012);
                }
                break;
                case 11007: {
                    // Set for this request whatever the result code, as it is for 11006.
                    activeViewPending = true;
                    if (onlineReadManager != null) {
                        OnlineTag tag = onlineReadManager.getOnlineTag();
                        int cid = tag.getCurChapterId();
                        ChapterDbHandler.getInstance().loadChapterInfo(tag.getId(),
                                tag.getBookName(), cid, getChapterUUID(cid), false, mHandler);
                        Message msg = Message.obtain();
                        msg.arg1 = tag.getCurChapterId();
                        // The book page is told the chapter data changed, with the current chapter
                        // in arg1.
                        mBookpage.onChapterDataUpdated(msg);
                    }
                }
                break;
                case 11006:
                    activeViewPending = true;
                    if (resultCode == 1001) {
                        doFinish();
                    }
                    break;
                case 11008: {
                    if (resultCode == 1) {
                        if (mBookpage == null || onlineReadManager == null) {
                            break;
                        }
                        PayPageController.PageInfo page = mBookpage.getBookCore().getPayPageController().getCurrentPage();
                        OnlineTag tag = onlineReadManager.getOnlineTag();
                        tag.setJumpChapter(page.getPayInfo().getChapterId());
                        tag.setAutoPay(page.getPayInfo().isAutoBuy());
                        // Result 1 jumps to the chapter of the current pay page and carries over
                        // its auto-buy setting.
                        readOnlineBook(tag, tag.getJumpChapter());
                    }
                }
                break;
                case 11009:
                    if (resultCode == RESULT_OK && data != null) {
                        String action = data.getStringExtra("operation_comment_action");
                        if (action != null && (action
                                .equals("operation_comment_action_edit")
                                || action.equals("operation_comment_action_del") || action
                                .equals("operation_comment_action_del_reply"))) {
                            // Deleting a comment only shows a toast; edits and reply deletions
                            // pull the paragraph notes again.
                            if (action.equals("operation_comment_action_del")) {
                                ReaderToast.makeText(this, "已删除", 0).show();
                            } else {
                                refreshParagraphPublicNote();
                            }

                        }
                    }
                    break;
                case 11013: {
                    // A resultCode of -1 is RESULT_OK. Any other code, a null intent, or an
                    // already initialized end page leaves this result unhandled.
                    if (endPageInitialized || -1 != resultCode || null == data) {
                        break;
                    }
                    Bundle bundle = data.getExtras();
                    if (null != bundle && null != onlineReadManager) {
                        // Types 1 and 2 refresh the welfare info, 0 reloads the current chapter,
                        // and any other value does nothing.
                        switch (bundle.getInt("refresh_type")) {
                            case 1:
                            case 2:
                                WelfareRefreshInfo wri = new WelfareRefreshInfo();
                                wri.setOnlineTag(onlineReadManager.getOnlineTag());
                                wri.setChapterTag(getChapterTag(getCurrentChapterIndex()));
                                endPageController2.refreshWelfare(wri);
                                break;
                            case 0:
                                OnlineTag tag = onlineReadManager.getOnlineTag();
                                readOnlineBook(tag, tag.getCurChapterId());
                                break;

                        }
                    }
                }
                break;
                case 11000: {
                    if (-1 == resultCode && data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (readType == 0) {
                                Mark mark = currentMark;
                                // A missing "resultChapterFree" extra counts as free, so only an
                                // explicit false starts the hardcover download.
                                if (mark != null && mark.getBookId() > 0L
                                        && currentMark.isHardCoverBook()
                                        && !extras.getBoolean("resultChapterFree", true)) {
                                    downLoadHardCoverBook(currentMark);
                                    // Returning here leaves the menu open and skips the
                                    // recommendation update and the read-time mission restart
                                    // below.
                                    return;
                                }
                                // A negative bookmark, including the default -1 when the extra is
                                // absent, means none was given. The target is then built from
                                // chapter and offset instead.
                                long bookMarkPoint = extras.getLong("resultBookmark", -1L);
                                long targetPoint = bookMarkPoint < 0L
                                        ? getCloudPointWithChapterIdAndOffset(extras.getInt("resultBookChapter"),
                                        extras.getInt("resultBookOffset")) : bookMarkPoint;
                                ReadPoint point = new ReadPoint();
                                point.setCloudPoint(targetPoint);
                                if (book != null) {
                                    book.mTurePageCmd = 101;
                                }
                                jumpToPoint(point, false, false, true);
                            } else {
                                final OnlineTag onlineTag = extras.getParcelable("resultOnlinetag");
                                if (onlineTag != null) {
                                    // Kept so the same jump is repeated after a later login that
                                    // finishes with state 1. The jump below still runs right away.
                                    mLoginNextTask = new LoginCallback() {

                                        @Override
                                        public void onLoginResult(int loginState) {
                                            if (loginState == 1) {
                                                onlineTag.setNeedRelocate(false);
                                                ReadPoint jumppoint = new ReadPoint();
                                                jumppoint.setOnline(true);
                                                jumppoint.setChapterAndOffset(onlineTag.getJumpChapter(),
                                                        onlineTag.getLastReadPoint());
                                                jumpToPoint(jumppoint, false,
                                                        true, false);
                                            }
                                        }
                                    };
                                    onlineTag.setNeedRelocate(false);

                                    ReadPoint jumppoint = new ReadPoint();
                                    if (readType == 3) {
                                        long offset;
                                        // With the relative flag the offset is inside the chapter
                                        // and is converted to a whole-book cloud point; otherwise
                                        // it is used as one already. The chapter index is then
                                        // derived from that point.
                                        if (extras.getBoolean("result_onlinetag_offset_relative", false)) {
                                            offset = getCloudPointWithChapterIdAndOffset(
                                                    onlineTag.getJumpChapter(),
                                                    (int) onlineTag.getLastReadPoint());
                                        } else {
                                            offset = onlineTag.getLastReadPoint();
                                        }
                                        ReadPoint bookPoint = new ReadPoint();
                                        bookPoint.setCloudPoint(offset);
                                        jumppoint.setChapterAndOffset(((BookFileParser) bookParser).getChapterIndex(bookPoint), offset);
                                        jumppoint.setExtraInfo(onlineTag.getPointInfo());
                                    } else {
                                        jumppoint.setChapterAndOffset(onlineTag.getJumpChapter(),
                                                onlineTag.getLastReadPoint());
                                    }
                                    jumppoint.setOnline(true);
                                    jumpToPoint(jumppoint, false, true, false);
                                }
                            }
                            // Unless the container reports state 101, closing the menu is posted
                            // to mHandler.
                            if (flipContainer.getCurrentState() != 101) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        flipContainer.closeMenu();
                                    }
                                });
                            }
                            updateRecBookControl(mRecBookControlCount, false);
                        }
                    }
                }
                break;
                case 11001:
                    if (resultCode == RESULT_OK) {
                        mHandler.sendEmptyMessage(1200);
                    }
                    break;
                case 60003: {
                    PayPageController payPageController = mBookpage.getBookCore().getPayPageController();
                    // Downloads only when logged in and the current pay page has type 1005.
                    if (LoginManager.isLoggedIn() && payPageController.getCurrentPage().getPageType() == 1005) {
                        downloadChapter();
                    }
                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
        // Runs after the try block even when a case threw and was reported. It does not run after
        // the early returns in cases 1 and 11000. The pending flag is cleared before the restart,
        // so one pending request gives one restart.
        if (ReadTimeMissionManager.isMissionOpen() && ReadTimeMissionManager.isPendingRestart()) {
            ReadTimeMissionManager.setPendingRestart(false);
            ReadTimeMissionManager.restart(0L, mReadTimeListener);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SelectionController sc = mBookpage.getTopPage().getSelectionController();
        // Forwarded only when both a selection controller and a reply board exist.
        if (sc != null) {
            ReplyBoard replyBoard = sc.getReplyBoard();
            if (replyBoard != null) {
                replyBoard.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }


    public void refreshParagraphPublicNote() {
        if (onlineReadManager != null) {
            OnlineTag tag = onlineReadManager.getOnlineTag();
            // Read mode 1 pulls notes for the current chapter alone, with a count of 1.
            if (tag.getReadMode() == 1) {
                pullParagraphPublicNote(tag.getCurChapterId(), 1, tag.getReadMode(), false);
            } else {
                // For example, pages {4, 5, 6} pull notes starting at 4 with a count of 3. A null
                // or empty range pulls nothing.
                int[] pages = getPageRange(tag.getReadMode(), tag.getCurChapterId());
                if (pages != null && pages.length > 0) {
                    pullParagraphPublicNote(pages[0], pages.length, tag.getReadMode(), false);
                }
            }
        }
    }




    private void setBookReadProgress(int progress) {
        // Does nothing unless the parser is an online chapter model.
        if (bookParser instanceof OnlineChapterModel) {
            ((OnlineChapterModel) bookParser).setReadProgress(progress);
        }
    }


    /**
     * Returns 0 for any other parser, so callers cannot tell that case from a real index of 0.
     */
    private int getCurrentChapterIndex() {
        if (bookParser instanceof OnlineChapterModel) {
            return ((OnlineChapterModel) bookParser).getCurChapterIndex();
        }
        return 0;
    }


    private void showOnlineChapterBuyDialog() {
        // Does nothing outside online chapter reading.
        if (QRBook.isOnlineChapterRead(readType)) {
            PayPageController.PageInfo cPage = mBookpage.getBookCore().getPayPageController().getCurrentPage();
            String buyDes = getString(R.string.vu);
            if (!cPage.isBatchBuy()) {
                buyDes = getString(R.string.vr);
            }
            String leftBtn = getString(R.string.w5);
            if (cPage.isBatchBuy()) {
                leftBtn = getString(R.string.w3);
            }

            OnlineBookManager mng = onlineChapterManager;
            if (mng != null) {
                // A VIP book overrides both texts, whatever the batch flag.
                if (onlineChapterManager.getBookInfo().isVip()) {
                    buyDes = getString(R.string.vt);
                    leftBtn = getString(R.string.w4);
                }
            }

            updatePayInfo(1003, cPage.getPayInfo(),
                cPage.getPrice(), cPage.getBalance(), buyDes,
                leftBtn, cPage.getDiscountInfo(), "", cPage.getTipText());

            // The current pay page is posted as message 1212, with arg1 and arg2 both 100, after a
            // 150 ms delay.
            Message msg = Message.obtain();
            msg.what = 1212;
            msg.obj = mBookpage.getBookCore().getPayPageController().getCurrentPage();
            msg.arg1 = 100;
            msg.arg2 = 100;
            mHandler.sendMessageDelayed(msg, 150);
        }
    }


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
        int type = onlineTag.getBookForm();
        boolean isDownloadOver = false;
        if (type != 0) {
            return false;
        } else {
            if (!LoginManager.isLoggedIn()) {
                // This callback runs after login. Only result code 1 with an existing manager
                // refetches book info; otherwise it does nothing.
                mLoginNextTask = new LoginCallback() {
                    @Override
                    public void onLoginResult(int resultCode) {
                        if (resultCode == 1) {
                            if (onlineChapterManager != null) {
                                showWaitDialog();
                                onlineChapterManager.fetchBookInfo(new NetTaskListener() {
                                    @Override
                                    public void onConnectionError(final ReaderProtocolTask readerProtocolTask, Exception e) {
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
                                    public void onConnectionRecieveData(final ReaderProtocolTask readerProtocolTask, String data, long contentLength) {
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
                    onlineChapterManager = new OnlineBookManager(getApplicationContext(), onlineTag.getId());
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
                            startBookDownload(onlineTag.getId());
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
                                startBookDownload(onlineTag.getId());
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
        BookNeedPayTask task = new BookNeedPayTask(Long.parseLong(onlineTag.getId()), new ReaderJSONNetTaskListener() {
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
                    bookId = onlineReadManager.getOnlineTag().getId();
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
        intent.putExtra("KEY_JUMP_PAGEDID",onlineTag!=null?onlineTag.getId():"");
        // The result comes back with request code 11008.
        startActivityForResult(intent,11008);

        RDM.stat("event_B57", null, getApplicationContext());
        StatisticsManager.getInstance().report("event_B57", null);
        com.qq.reader.common.stat.commstat.ServerLog.report(56, 1);
    }


    /**
     * With no download URL, the book goes through login and the chapter loader. With a URL, it is
     * queued directly as a "qteb" download and its path is stored on the shelf, which needs book
     * to be set.
     */
    public boolean downLoadHardCoverBook(Mark mark) {
        long bookId = mark.getBookId();
        Logger.e("ReadPageLog", Logger.formatLogMsg("downLoadHardCoverBook", "start", ""));
        if (TextUtils.isEmpty(mark.getDownloadInfo())) {
            if (!LoginManager.isLoggedIn()) {
                // Stops repeated calls from stacking login callbacks while a login is already
                // pending.
                if (hardCoverLoginPending) {
                    return true;
                } else {
                    mLoginNextTask = new LoginCallback() {
                        @Override
                        public void onLoginResult(int resultCode) {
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
                            startBookDownload(onlineTag.getId());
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
            JSDownLoad.downLoadBook(new DownloadBookTask(bookId, bookShortName, mark.getAuthor(), mark.getDownloadInfo(), mark.getImageURI(), 0, "qteb", 1, -1), (DownloadBookManagerDelegate) TaskModuleCenter.getDelegate(TaskModuleTypeBook.class), this, true);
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
                    onlineTag.setCurChapterId(onlineTag.getCurChapterId());
                    onlineReadManager.getOnlineTag().setNeedRefresh(true);
                    readOnlineBook(onlineTag, onlineTag.getCurChapterId());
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
            if (BookshelfDbHelper.getInstance().queryBook(onlineTag.getId(), true, false) == null) {
                DownloadBookTask downloadBookTask = null;
                if (onlineTag.getBookForm() == 0) {
                    ITaskManagerDelegate task = TaskModuleCenter.getDelegate(TaskModuleTypeBook.class);
                    if (task instanceof DownloadBookManagerDelegate) {
                        downloadBookTask = ((DownloadBookManagerDelegate) task).getTask(Long.parseLong(onlineTag.getId()));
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
        if(onlineTag != null && onlineTag.getBookForm() == 0){
            YWImageLoader.loadImage(getApplicationContext(),onlineTag.getIconUrl());
        }

        if (onlineTag != null) {
            ChannelInfo info = ChannelReporter.getInstance().getChannelInfo(onlineTag.getId());
            // Without channel info the qurl is reported as an empty string.
            String mFromQurl = "";
            if(info != null) {
                mFromQurl = info.getQurl();
            }
            StatisticsManager.getInstance().setBookId(onlineTag.getId()).setQurl(mFromQurl).setFromType(8).commit();
        }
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


    private ReaderPopup readerPopup;

    private NoteManager noteManager;

    private Intent lastIntent;

    private String extraText;

    private ImageView imageView;

    private boolean pendingFlag;


    private BuyDialogWrapper buyDialog2;

    private ReaderTipBar tipBar;

    /**
     * Volatile so a change made on one thread is seen by the others without locking.
     */
    volatile boolean running;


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
                    .setUserId(Config.UserConfig.getUserId(this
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
                            Config.ReadConfig.setReadMode(ReaderPageActivity.this.getApplicationContext(),2);
                            if (mBookpage != null) {
                                isJumpOk = true;
                                ReaderTextPageView top = mBookpage.getTopPage();
                                // The cached content is dropped before setSize is called with the
                                // current width and height, so the top page does not keep content
                                // built under the previous read mode.
                                top.cachedContent = null;
                                top.setSize(top.getWidth(), top.getHeight());
                                mBookpage.setViewMode(Config.ReadConfig.getViewMode(getApplicationContext()));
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
                                public void onLoginResult(int resultCode) {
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
                                        public void onLoginResult(int resultCode) {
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
                                        .getBookDetailUrl(ReaderPageActivity.this, Long.parseLong(onlineReadManager.getOnlineTag().getId())));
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
            dialog.setStatistical(new IStatistical() {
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
                    StatisticsBinder.bindStat(addBookshelfBtn, new IStatistical() {
                        @Override
                        public void collect(DataSet dataSet) {
                            dataSet.put("dt", "button");
                            dataSet.put("did", "add_bookshelf");
                            dataSet.put("x2", "3");
                            dataSet.put("x5", "{\"bid\":" + getBookNetID() + "}");
                        }
                    });
                    StatisticsBinder.bindStat(quitReadingBtn, new IStatistical() {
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
                                    public void onLoginResult(int resultCode) {
                                        pluginTask.start();
                                    }
                                });
                                startLogin();
                            } else {
                                pluginTask.start();
                            }
                            // The prompt is marked as done on click, whatever the outcome of the
                            // login or the plugin.
                            Config.ReadConfig.setPluginPrompted(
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
                            exitReader2();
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
                                public void onLoginResult(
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
                                    onlineTag.setCurCCID(point.getChapterId());
                                    onlineTag.setCurChapterId(onlineChapterLoader.getChapterIndex(onlineTag
                                            .getCurChapterId()));
                                    // Keeps only the index part of the old start point and zeroes
                                    // the other three fields, so the reopen starts at the top of
                                    // the chapter.
                                    onlineTag.setLastReadPoint(EPubPosUtil.makePosition(
                                            EPubPosUtil
                                                    .getHtmlIndex(onlineTag.getLastReadPoint()), 0, 0, 0));
                                    onlineTag.setCurChapterId(point.getChapterIndex());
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
                                        tag = onlineReadManager.getOnlineTag().clone();
                                    }
                                    // A bookId with no stored tag skips the jump, and only the log
                                    // line below is written.
                                    if (null != tag) {
                                        tag.setCurChapterId(chapterId);
                                        tag.setCurChapterId(onlineChapterLoader
                                                .getChapterIndex(chapterId));
                                        tag.setLastReadPoint((long) offset);
                                        tag.setNeedRefresh(false);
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
                                    if (pageIndex >= 1 && pageIndex <= onlineReadManager.getOnlineTag().getTotalChapterCount()) {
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
        return dialog != null ? dialog.getMDialog() : null;
    }


   

    /**
     * 设置加入书架弹窗之后执行的任务
     *
     * @param task 任务
     */
    public void setBookshelfDialogNextTask(NextTask task) {
        this.bookshelfDialogNextTask = task;
    }


    
    /**
     * 为对话框设置“不再接收”和“取消”按钮
     */
    private void showStopReceivingDialog(final AlertDialog dialog) {
        dialog.setPositiveButton("不再接收",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only "不再接收" records the refusal. Both buttons dismiss and then report
                        // the click.
                        com.qq.reader.appconfig.AppConfig.PushSetting.setRefused(true);
                        dialog.dismiss();
                        EventTrackAgent.trackDialogButtonClick(dialog, which);
                    }
                });
        dialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EventTrackAgent.trackDialogButtonClick(dialog, which);
                    }
                });
    }


    private boolean handleBookshelfDialogKey(int keyCode,
                                             DialogInterface dialog) {
        if (keyCode == 321) {
            dialog.dismiss();
            if (bookshelfDialogNextTask != null) {
                bookshelfDialogNextTask.execute();
            }
            // Cleared after running, so a set task runs at most once. Keys other than 321 return
            // false and leave the task in place.
            bookshelfDialogNextTask = null;
            return true;
        }
        return false;
    }


    

    /**
     * 从mark打开书
     */
    private void openBookFromMark(String markId) {
        Mark mark = MarkHandle.getInstance().queryMark(markId);
        if (mark == null) {
            return;
        }

        String sdMark = mark.getId();
        File file = new File(sdMark);
        // The mark at index 1 takes the queried mark's id and name and is saved even when the book
        // file is missing.
        Mark sdcardMark = mBookpage.getBookCore().getMarkAt(1);
        if (sdcardMark == null) {
            return;
        }
        sdcardMark.setId(sdMark);
        sdcardMark.setBookName(mark.getBookName());
        MarkHandle.getInstance().saveMark(sdcardMark, true);

        // The book opens only if the mark id names an existing file and the mark type is not 4.
        if (file.exists() && 4 != mark.getType()) {
            Bundle bundle = new Bundle();
            bundle.putString("filepath", mark.getId());
            bundle.putString("filename", mark.getBookName());
            bundle.putString("fileauthor", mark.getAuthor());
            bundle.putInt("fileencode", mark.getEncoding());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            ReaderLauncher.openIntent(intent, this);
        }
    }


    @Override
    public void onFragmentDialogCancel(DialogInterface dialog) {
        judgeShouldFinish();
    }


    public void refreshPage() {
        Runnable refreshTask = new Runnable() {

            @Override
            public void run() {
                mBookpage.refresh();
                mBookpage.getTopPage().invalidate();
            }
        };

        // While the top page is animating, or no handler exists, the refresh is stored on the page
        // instead of posted. Otherwise it is queued on mHandler and runs on the handler's thread.
        if(mBookpage.getTopPage().getAnimationProvider().isAnimating() || mHandler == null) {
            mBookpage.getTopPage().setRefreshRunnable(refreshTask);
        } else {
            mHandler.post(refreshTask);
        }

    }

    private PageToolbar toolbarView;

    private TurnPageController mTurnPageController;

    private BaseWebDialog mWebDialog;


    /**
     * Acts at most once per activity, and only when the launch extra "book_add_shelf" is exactly
     * "1". A missing extra simply fails the equals check.
     */
    private void addHistoryToShelfIfRequested() {
        if (addOnlineHistoryToShelf) {
            return;
        }
        if (!"1".equals(launchIntent.getStringExtra("book_add_shelf"))) {
            return;
        }
        // The flag is set before the report and the save, so a reentrant call returns early.
        addOnlineHistoryToShelf = true;
        reportOnlineTagStats();
        saveReadingHistory();
    }


    /**
     * The price is divided by 100 for display in 元 with integer division, so 1550 becomes "15元".
     * Price mode 1 uses the price of the chapters not yet bought; other modes use the whole-book
     * price. Prices of 1000 or less give null, so callers must handle that.
     */
    private String buildPriceText() {
        String text = null;
        if (onlineChapterManager.getCurrentBook().getPriceMode() == 1) {
            int tailPrice = calculateUnBuyChapterPrice();
            if (tailPrice > 1000) {
                text = "后续全部章节" + tailPrice / 100 + "元";
            }
        } else {
            int totalPrice = onlineChapterManager.getCurrentBook().getTotalPrice();
            if (totalPrice > 1000) {
                text = "整本原价" + totalPrice / 100 + "元";
            }
        }
        return text;
    }


    /**
     * True only for exactly one chapter whose content type is 2000. A null list, chapter or
     * content throws, and that is caught as false.
     */
    private boolean isSingleChapterPage(ReaderEngine readerEngine) {
        try {
            ChapterList cl = readerEngine.getChapterList();
            if ((cl.getCount() == 1) && (cl.getChapter(0).getContent().getType() == 2000)) {
                return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Any pay-page state other than 999 counts as payable at once, before the chapters are looked
     * at. Otherwise the first purchasable chapter returns true. Chapters of content type 10 are
     * skipped while speech is playing.
     */
    private boolean hasPayableContent(final ReaderPageSwither readerPageSwither) {
        // Playback state is read once, so every chapter in the scan is judged against the same
        // value.
        final boolean ttsRunning = com.qq.reader.module.tts.manager.TtsManager.getInstance().isPlaying();
        if (readerPageSwither != null) {
            if (readerPageSwither.getBookCore().getPayPageController().getState() != 999) {
                return true;
            }

            BookCore bookCore = readerPageSwither.getBookCore();
            if (bookCore != null) {
                ReaderEngine readerEngine = bookCore.getEngine();
                if (readerEngine != null) {
                    final ChapterList cl = readerEngine.getChapterList();

                    if (cl != null) {
                        final int chapCount = cl.getCount();
                        if (chapCount > 0) {
                            for (int i = 0; i < chapCount; i++) {
                                ChapterItem chapItem = cl.getChapter(i);
                                if (chapItem != null) {
                                    final ChapterContent chapContent = chapItem.getContent();
                                    if (chapContent != null) {
                                        if (10 == chapContent.getType() && ttsRunning) {
                                            continue;
                                        }
                                        if (chapContent.isPurchasable()) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Returns true only when playback is running and the whole spoken range lies inside the page
     * on screen. It returns false when either bound is -1, the activity is finishing, the pay page
     * is loading, or speech is reading another chapter. Any exception thrown while reading engine
     * positions also gives false.
     */
    private boolean isTtsRangeVisible(TtsInputHolder ttsInputHolder) {
        if (ttsInputHolder == null || ttsInputHolder.getStart() == -1
                || ttsInputHolder.getEnd() == -1) {
            return false;
        }
        if (isFinishing()) {
            return false;
        }
        if (mBookpage.getBookCore().getPayPageController() != null) {
            if (mBookpage.getBookCore().getPayPageController().isLoading()) {
                return false;
            }
        }
        try {
            if (!isTtsPlaying()) {
                return false;
            }

            OnlineTag onlineTag = com.qq.reader.module.tts.manager.TtsManager.getInstance().getCurrentTag();
            // The chapter check runs only when both tags exist. If either is null, the decision
            // falls through to the position comparison.
            if (onlineTag != null && onlineReadManager != null
                    && onlineReadManager.getOnlineTag() != null) {
                final OnlineTag currentReadingTAG = onlineReadManager.getOnlineTag();
                if (onlineTag.getCurChapterId() != currentReadingTAG.getCurChapterId()) {
                    return false;
                }
            }

            final ReadPosition visibleStartPos = mBookpage.getBookCore().getEngine().getStartPoint();
            final ReadPosition visibleEndPos = mBookpage.getBookCore().getEngine().getEndPoint();
            final ReadPosition[] ttsCurrentRange = com.qq.reader.audio.tts.TtsRangeUtil.getRange(ttsInputHolder);
            final ReadPosition ttsStartPos = ttsCurrentRange[1];
            final ReadPosition ttsEndPos = ttsCurrentRange[0];

            // Both bounds are inclusive, so a spoken range that exactly matches the visible page
            // still counts as visible.
            if (ttsStartPos.compareTo(visibleStartPos) >= 0 && ttsEndPos.compareTo(visibleEndPos) <= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Touch tracking runs only when speech is initialized and supports this book. Down cancels the
     * pending touch-end runnable so it cannot fire mid-gesture. Up or cancel reposts it 500 ms
     * later, removing it first so repeated taps leave just one pending. The event always reaches
     * super, so nothing is consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (com.qq.reader.module.tts.manager.TtsManager.getInstance().isInitialized() && com.qq.reader.module.tts.manager.TtsManager.getInstance().isBookSupported(book)) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isTouchDown = true;
                    refreshPageIfNeeded();
                    mHandler.removeCallbacks(mTouchEndRunnable);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchDown = false;
                    mHandler.removeCallbacks(mTouchEndRunnable);
                    mHandler.postDelayed(mTouchEndRunnable, 500);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * True only when a selection exists, no finger is down and the selection is not being dragged.
     */
    private boolean isSelectionInactive() {
        SelectionController selectionController = mBookpage.getTopPage().getSelectionController();
        return !selectionController.isEmpty() && !isTouchDown && !selectionController.isSelecting();
    }


    /**
     * Skipped while rookie feature 21 is enabled, unless isFullLimitFreeBlackBook is set. The
     * option with pay id 10013 is added only when both QQ and WeChat are installed.
     */
    private void addSocialPayOption(PayPageController.PayPage payPage) {
        if (RookiePresenter.getInstance().isEnabled(21) && !isFullLimitFreeBlackBook) {
            return;
        }
        boolean qqInstalled = BookCoverUtil.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq");
        boolean wechatInstalled = WXApiManager.INSTANCE.isWxAppInstalled();
        if (qqInstalled && wechatInstalled) {
            PayItem socialPay = new PayItem();
            socialPay.setTitle(getString(com.xx.reader.R.string.s5));
            socialPay.setPayId(10013);
            payPage.addItem(socialPay);
        }
    }


    /**
     * Returns silently for a null bundle or a missing "reward_video_ad_INFO". The book net id is
     * sent both as the request id and as the "bid" statistic.
     */
    private void showRewardVideoAd(String posId, Bundle params) {
        if (params == null)
            return;
        AdRewardVideoInfo adRewardVideoInfo = (AdRewardVideoInfo) params.getSerializable("reward_video_ad_INFO");
        if (adRewardVideoInfo == null)
            return;

        long rewardPlatformPosid = adRewardVideoInfo.getRewardVideoPositionId();
        RewardVideoAdRequestParam adRequestParam = new RewardVideoAdRequestParam(rewardPlatformPosid, null, "" + getBookNetID());
        Map<String, String> statisticParams = new HashMap<>();
        statisticParams.put("bid", String.valueOf(getBookNetID()));
        adRequestParam.setStatMap(statisticParams);
        adRequestParam.setCloseDialogTips("观看视频%d秒，才能获得奖励", "继续观看", "放弃奖励");
        adRequestParam.setLeftTopTips("看视频得奖励", "看视频得奖励");
        adRequestParam.setLoadType(1);
        AdManager.getInstance().loadRewardVideoAd(this, adRequestParam, new ReadPageRewardVideoListener(adRewardVideoInfo));
    }


    public KapaiInfo getBookKapaiInfo() {
        if (book != null && book.getBookTailInfo() != null) {
            return book.getBookTailInfo().getKapaiInfo();
        }
        return null;
    }


    /**
     * Runs only for books without a net id (zero or below). The file is keyed by its MD5. A
     * missing file or a hashing failure leaves the digest empty, and then nothing is reported or
     * imported.
     */
    private void reportLocalBookImport() {
        if (book != null && book.getBookNetId() <= 0) {

            String bookPath = book.getBookPath();
            String digest = "";
            File bookFile = new File(bookPath);
            if (bookFile.exists()) {
                try {
                    digest = FileHashUtil.computeMd5(bookFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    digest = "";
                }
            }
            if (TextUtils.isEmpty(digest))
                return;

            // A record below 0 means this digest was never reported. It is reported once and then
            // stored as 0.
            int recorded = AppConfigTimestamp.localBookRecords.getRecord(digest);
            if (recorded < 0) {
                HashMap<String, String> commStatDt = new HashMap<String, String>();
                commStatDt.put("B1", book.getBookShortName());
                commStatDt.put("B2", book.getAuthor());
                commStatDt.put("B3", digest);
                StringBuilder dt = new StringBuilder();
                if (chapterMarks != null && chapterMarks.length > 0) {
                    // At most the first 20 chapter titles are joined. With marks "A", "B" and "C"
                    // the result is "A|B|C", after the trailing separator is removed. B5 still
                    // carries the full, uncapped mark count.
                    int count = 20;
                    count = Math.min(chapterMarks.length, count);
                    for (int i = 1; i <= count; i++) {
                        dt.append(chapterMarks[i - 1].getDescriptionStr()).append("|");
                    }
                    int index = dt.lastIndexOf("|");
                    if (index != -1) {
                        dt.deleteCharAt(index);
                    }

                }
                commStatDt.put("B4", dt.toString());
                Logger.i("ReadPageLog", Logger.formatLogMsg("checkAndReportLocalBookInfo", "", "chapter info: " + dt.toString()));
                commStatDt.put("B5", chapterMarks != null ? (chapterMarks.length + "") : "0");
                StatisticsManager.getInstance().recordEvent("IMPORT_NATIVE_BOOK", commStatDt, 112, false);
                AppConfigTimestamp.localBookRecords.setRecord(digest, 0);
            }
            // The record was read before it was set to 0, so a first-time book is reported and
            // imported in the same call. Only a stored value of 1 or more skips the import. The
            // import only applies to plain text books, and it turns the ad switch off first.
            if (recorded < 1) {
                if (book instanceof QRTxtBook) {
                    AdSwitchManager.getInstance().setEnabled(false);
                    ImportLocalBookManager.getInstance().importBook(digest, mHandler);
                }
            }
        }

    }


    private String getChapterTitle(int index) {
        try {
            if (QRBook.isUseOnlineChapter(readType)) {
                return getChapterName(index);
            } else if (QRBook.isUseLocalChapter(readType)) {
                // Local chapter indices start at 1: index 1 reads chapterMarks[0]. An out-of-range
                // index or any exception falls back to the "第N章" text.
                if (chapterMarks != null && index <= chapterMarks.length && index >= 1)
                    return chapterMarks[index - 1].getDescriptionStr();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "第" + index + "章";
    }


    /**
     * Besides returning the prompt, this sets the pay type on the pay page. Login type 1 prefers
     * QQ (1) and then WeChat (2); type 2 prefers WeChat and then QQ. With no matching app or
     * another login type, the pay type is -1 and the generic login text is returned.
     */
    private String getLoginPromptText(final ReadOnline.ReadOnlineResult readOnlineResult) {
        final int loginType = LoginManager.getClientLoginType();
        final boolean qqInstalled = BookCoverUtil.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq");
        final boolean wechatInstalled = WXApiManager.INSTANCE.isWxAppInstalled();
        final PayPageController payPageController = mBookpage.getBookCore().getPayPageController();
        if (loginType == 1) {
            if (qqInstalled) {
                payPageController.getPayPage().setPayType(1);
                return getResources().getString(com.xx.reader.R.string.s1);
            }
            if (wechatInstalled) {
                payPageController.getPayPage().setPayType(2);
                return getResources().getString(com.xx.reader.R.string.s5);
            }
        } else if (loginType == 2) {
            if (wechatInstalled) {
                payPageController.getPayPage().setPayType(2);
                return getResources().getString(com.xx.reader.R.string.s5);
            }
            if (qqInstalled) {
                payPageController.getPayPage().setPayType(1);
                return getResources().getString(com.xx.reader.R.string.s1);
            }
        }
        payPageController.getPayPage().setPayType(-1);
        return "立即登录";

    }


    /**
     * nextPage and lastPage clear this flag whenever they handle online chapter reading.
     */
    public boolean isNeedShowOnlineDialog() {
        return chapterJumping;
    }


    public void initPageFooterType() {
        int footerType = mBookpage.getBookCore().getFooterType();
        mPageFooter.setType(footerType);
    }


    @Override
    public void onMultiWindowModeChanged(boolean isMultiWindow) {
        super.onMultiWindowModeChanged(isMultiWindow);
    }


    /**
     * With gesture navigation (mode 0) and the navigation bar hidden, the page paint gets half the
     * view width. A pending jump runs only while a parser exists and has not finished, isJumpOk is
     * set and the pay state is 999. The flag is cleared only on that path, so a later focus change
     * retries it.
     */
    private void handleFocusChanged() {
        ReaderApplication.timeLog.addSplit("ReaderPageActivity doFocusChanged s");

        int navigationMode = AppConfigTimestamp.screenSettings.getNavigationMode(getContext().getApplicationContext());
        boolean isGesture = navigationMode == 0 ? true : false;
        boolean isNavigationHidden = AppConfigTimestamp.screenSettings.isNavigationBarHidden(getContext().getApplicationContext());
        final int newWidgetWidth = mBookpage.getTopPage().getWidth();
        final int newWidgetHeight = mBookpage.getTopPage().getHeight();
        if (isGesture && isNavigationHidden) {
            mBookpage.getTopPage().setSize(newWidgetWidth / 2, newWidgetHeight);
        }
        if (bookParser == null || bookParser.isFinished()) {
            // do nothing.
        } else {
            if (isJumpOk) {
                if (mBookpage.getBookCore().getPayPageController().getState() == 999) {
                    ReadPosition pagePos = mBookpage.getBookCore().getCurrentPosition();
                    boolean doJump = true;
                    if (QRBook.isOnlineChapterRead(readType)) {
                        doJump = checkChapterJump(pagePos, pagePos);
                    }
                    if (doJump) {
                        jumpToPoint(pagePos, false, false, false);
                    }
                    isJumpOk = false;
                }
            }
        }

        ReaderApplication.timeLog.addSplit("ReaderPageActivity doFocusChanged e");
        ReaderApplication.timeLog.dumpToLog();
    }


    /**
     * Message 103 carries the book net id as text and an empty chapter id.
     */
    private void sendBookInfoMessage(QRBook book) {
        if (book == null)
            return;
        Message msg = Message.obtain();
        msg.what = 103;
        Bundle data = new Bundle();
        data.putString("VGMSG_BOOKID", "" + book.getBookNetId());
        data.putString("VGMSG_CHAPTERID", "");
        msg.setData(data);
        mBookpage.sendBookMessage(msg);
    }


    /**
     * True only for online chapter reading, a result of 3, 4 or 5, and a chapter index at or
     * beyond the chapter count.
     */
    private boolean isLastOnlineChapter(final int resultCode) {
        boolean bLast = false;
        if (QRBook.isOnlineChapterRead(readType)) {
            if (resultCode == 3
                    || resultCode == 4
                    || resultCode == 5) {
                OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                if (onlineTag.getCurChapterId() >= onlineTag.getTotalChapterCount()) {
                    bLast = true;
                }
            }
        }
        return bLast;
    }


    @Override
    public void performLastPage() {
        loadChapterSilently();
    }


    /**
     * Result 3 rereads the current tag with -11 and returns what that read returns. Result 4 steps
     * the chapter index back by one, fetches that chapter asynchronously and returns 2. Everything
     * else, including a null manager on result 3, returns 0.
     */
    @Override
    public int lastPage(int res) {
        int result = 0;
        if (QRBook.isOnlineChapterRead(readType)) {
            chapterJumping = false;
            updateRecBookControl(mRecBookControlCount, false);
            if (res == 3) {
                if (onlineReadManager != null) {
                    resetBuyState();
                    int ret = readOnlineBook(onlineReadManager.getOnlineTag(), -11);
                    if (endPageController != null) {
                        endPageController.bindOnlineTag(onlineReadManager.getOnlineTag());
                    }
                    return ret;
                }
            } else if (res == 4) {
                resetBuyState();
                OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                onlineTag.setForward(false);
                int nextChapterId = onlineTag.getCurChapterId() - 1;
                onlineTag.setCurChapterId(nextChapterId);
                onlineTag.setChapterFilePath(onlineChapterLoader.getChapterFilePath(onlineTag.getCurChapterId()));

                if (endPageController != null) {
                    endPageController.bindOnlineTag(onlineReadManager.getOnlineTag());
                }

                fetchOnlineChapter(onlineTag, PageIndex.previous);
                result = 2;
            }
        }
        return result;
    }


    /**
     * The end of an online book returns 3 before any tag or buy state is touched.
     */
    @Override
    public int nextPage(int res, boolean actionpage) {

        if (isLastOnlineChapter(res)) {
            return 3;
        }

        int result = 0;
        if (QRBook.isOnlineChapterRead(readType)) {
            chapterJumping = false;
            OnlineTag onlineTag = onlineReadManager.getOnlineTag();
            // Loading is shown on result 5 unless the tag's direction is 1.
            boolean needsShowLoading = true;
            if (res == 3) {
                if (onlineReadManager != null) {
                    if (mBookpage.getBookCore().getEngine().getEngineType() == 1) {
                        Message message = mHandler.obtainMessage(2010);
                        message.arg1 = getCurrentChapterIndex();
                        mHandler.sendMessage(message);
                    }

                    resetBuyState();
                    if (onlineTag != null) {
                        onlineTag.setFileEnd(true);
                    }
                    Logger.i("ReadPageLog", Logger.formatLogMsg("nextPage", "TurnPageResult:TurnPageResult.NEXT_FILE_END", "cid:" + onlineTag.getCurChapterId()), true);
                    int ret = readOnlineBook(onlineTag, -10);

                    if (ret == 0 && onlineTag.getLoadState() == 0) {
                        showBookFollowDialog(true);
                    } else if (2 == ret) {
                        setAdLoading(actionpage);
                    }

                    if (endPageController != null) {
                        endPageController.bindOnlineTag(onlineTag);
                    }
                    return ret;
                }
            } else if (res == 4) {
                resetBuyState();
                if (onlineTag != null) {
                    onlineTag.setFileEnd(true);
                }
                Logger.i("ReadPageLog", Logger.formatLogMsg("nextPage", "TurnPageResult:TurnPageResult.NEXT_ONLINE_NULL_FILE", "cid:" + onlineTag.getCurChapterId()), true);
                int nextChapterId = onlineTag.getCurChapterId() + 1;
                onlineTag.setCurChapterId(nextChapterId);
                onlineTag.setChapterFilePath(onlineChapterLoader.getChapterFilePath(onlineTag.getCurChapterId()));
                onlineTag.setForward(true);
                if (endPageController != null) {
                    endPageController.bindOnlineTag(onlineTag);
                }
                fetchOnlineChapter(onlineTag, PageIndex.next);
                setAdLoading(actionpage);
                result = 2;
            } else if (res == 5) {
                loadBookWithOptions(onlineTag.getDirection() == 1 ? false : needsShowLoading, false);
            }
        } else if (readType == 0) {
            DownloadBookTask downloadTask = null;
            if (downloadManager != null) {
                downloadTask = downloadManager.getTask(book.getBookPath());
            }
            if (res == 3) {
                if (downloadTask != null) {
                    boolean isHardCover = false;
                    if (currentMark != null && currentMark.getBookId() > 0) {
                        isHardCover = currentMark.isHardCoverBook();
                    }
                    if (isHardCover) {
                        downLoadHardCoverBook(currentMark);
                        result = 4;
                    } else {
                        showActiveView(false, false);
                    }
                } else {
                    showActiveView(false, false);
                }
            }
        }
        return result;
    }


    private void requestBookRefresh(boolean isSyncData, boolean isFromBookManage) {
        loadBookWithOptions(isSyncData, isFromBookManage);
    }


    private void loadBookWithOptions(boolean isSyncData, boolean isFromBookManage) {
        refreshChapterView(book.getBookNetId(), book.getBookShortName(), isSyncData, isFromBookManage);
    }


    private void refreshChapterView(long bookId, String bookName, boolean isSyncData, boolean isFromBookManage) {
        showActiveView(false, false);
    }


    public void cancelWebDialog() {
        if (mWebDialog != null) {
            mWebDialog.cancel();
        }
    }


    /**
     * Runs at most once per pending request, because the flag is cleared before any work. Any
     * exception is swallowed, so a failure leaves the view as it was and the flag still cleared.
     */
    private void showActiveView(boolean isSingleChapter, boolean issetLastReadChapterId) {
        Logger.i("ReadPageLog", Logger.formatLogMsg("showActiveView", "", "isSingleChapter " + isSingleChapter));
        if (!this.activeViewPending) {
            return;
        }
        this.activeViewPending = false;
        try {
            if (this.mBookpage != null && this.mBookpage.getBookCore().isReady()) {
                // The book counts as finished unless this is online chapter reading with a missing
                // tag or a finish flag other than 1.
                boolean isFinish = true;
                OnlineTag onlineTag = null;
                if (QRBook.isOnlineChapterRead(readType)) {
                    OnlineReadTask onlineReadTask = onlineReadManager;
                    if (onlineReadTask != null) {
                        onlineTag = onlineReadTask.getOnlineTag();
                        if (onlineTag == null || onlineTag.getFinishFlag() != 1) {
                            isFinish = false;
                        }
                    }
                }

                if (isSingleChapter) {
                    long bookIdGlobal = this.book.getBookNetId();
                    // Stays 0 unless readType is 1 and a tag was found, so other read types open
                    // comments with chapter id 0.
                    long chapterId = 0;
                    long chapterNo = this.getChapterUUID(this.onlineReadManager.getOnlineTag().getCurChapterId());
                    JumpActivityParameter param = new JumpActivityParameter();
                    param.setRequestCode(11007);
                    if (this.readType == 1 && onlineTag != null) {
                        chapterId = this.onlineReadManager.getOnlineTag().getCurChapterId();
                    }
                    ExcerptSource.getInstance().setSource(this.bookParser, ExcerptSource.SOURCE_READER);
                    int curChapterIndex = this.getCurrentChapterIndex();
                    OnlineChapter onlineChapter = ChapterDbHandler.getInstance().getChapter(String.valueOf(this.book.getBookNetId()), curChapterIndex);
                    // The comment tab value is 1 only when comments are not disabled for this book
                    // and chapter, the chapter row exists and its comment tab switch is on.
                    // Otherwise it is 0.
                    JumpActivityUtil.openChapterComment(this, !ChapterCommentManager.getInstance().isCommentDisabled(bookIdGlobal, chapterId) && onlineChapter != null && onlineChapter.isChapterCommentTabSwitch() ? 1 : 0, book.getBookShortName(), String.valueOf(bookIdGlobal), String.valueOf(chapterId), String.valueOf(chapterNo), issetLastReadChapterId, true, 2147473647, 20, param);
                } else {
                    this.refreshPageIfNeeded();
                    this.flipContainer.resetState();
                    if (this.book != null) {
                        this.book.setFinish(isFinish);
                    }
                    BookStatusMonitor.reportFinishState(this.book.getBookNetId(), isFinish);
                    // Refreshed again after setFinish, so the page shows the finish state that was
                    // just set.
                    this.refreshPageIfNeeded();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Every launch from this activity comes through here, openVipPage included, and each one sets
     * isTtsPlaying.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        isTtsPlaying = true;
    }


    /**
     * The style is applied to the page before it is stored. The server sync runs only when a book
     * is open. Failures are printed and not rethrown.
     */
    public void onStyleChange(int style) {
        try {
            if (this.mBookpage != null) {
                this.mBookpage.applyStyle(style);
            }
            AppConfigTimestamp.ReaderConfig.setReadStyle(getContext().getApplicationContext(), style);
            if (this.book != null) {
                ReadStyleSyncer.sync(String.valueOf(this.book.getBookNetId()), getHandler());
            }
            if (this.endPageView != null) {
                this.endPageView.onStyleChanged(style);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setScreenOrientation(int orientation) {
        // The global copy is written before the request, so readers of it already see the new
        // value while the activity reconfigures.
        AppConfigTimestamp.screenOrientation = orientation;
        setRequestedOrientation(orientation);
    }


    private void openVipPage() {
        Intent intent2 = new Intent();
        intent2.setClass(getApplicationContext(), VIPBrowser.class);
        intent2.putExtra("com.xx.reader.webbrowser.url", AppUrlConfig.getVipUrl(this));
        intent2.putExtra("com.xx.reader.webbrowser.title", com.xx.reader.R.string.md);
        this.startActivity(intent2);
    }


    private boolean isInputReady() {
        return bookParser != null;
    }


    private void dismissTransientViews() {
        PageView view = brightnessView;
        if (view != null && view.isShowing()) {
            brightnessView.cancel();
        }
        BookmarkView markView = bookmarkView;
        // 0 is View.VISIBLE.
        if (markView != null && markView.getVisibility() == 0) {
            bookmarkView.hideAnimated();
        }
    }


    @Override
    public void onConfigurationChanged(final Configuration config) {
        // The overlays are closed while their references still exist. After the fields are nulled
        // below, nothing here can close them.
        this.dismissTransientViews();
        try {
            this.bookmarkView = null;
            this.brightnessView = null;
            this.mBookpage.relayout(true);
            this.refreshPageIfNeeded();
        } catch (Exception e) {
            Logger.e("ReadPageLog", Logger.formatLogMsg("onConfigurationChanged", "error", e.getMessage()));
            this.areaClickEnabled = false;
            this.errorCode = 1009;
            Bundle b = new Bundle();
            b.putInt("read_error_type", errorCode);
            this.showFragmentDialog(500, b);
        }
        ScreenConfig.screenWidth = YWDeviceUtil.getScreenWidth();
        ScreenConfig.screenHeight = YWDeviceUtil.getScreenHeight();

        // Posted so the size update runs after the page has laid out in the new configuration. In
        // landscape the flip container is reset unless its state is 101.
        this.mBookpage.post(new Runnable() {
            @Override
            public void run() {
                updateRightSize();
                if (flipContainer.getCurrentState() != 101 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    flipContainer.resetState();
                }
            }
        });
        // The end page is told about the change two hops later, after work already queued on the
        // decor view and then on the handler. Its failures are only logged.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            endPageView.onConfigurationChanged(config);
                        } catch (Exception e) {
                            Logger.i("ReadPageLog", Logger.formatLogMsg("onConfigurationChanged", "run mReaderEndPage.onConfigurationChanged", e.getMessage()));
                        }
                    }

                });
            }

        });
        try {
            this.mBookpage.getPageLayers().getLayerHandler().sendEmptyMessage(1000513);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (this.fixedBottomView != null) {
            this.fixedBottomView.relayout();
        }
        if (this.mPageFooter != null) {
            this.mPageFooter.updateLayout();
        }
        // The superclass is called last, after every view here has been relaid out.
        super.onConfigurationChanged(config);
    }


    /**
     * The dialog and its listeners are created once. init runs on every call, so the dialog always
     * reflects the current readType, managers and showAll flag.
     */
    public MoreSettingDialog getSettingDialog(boolean showAll) {
        if (moreSettingDialog == null) {
            moreSettingDialog = new MoreSettingDialog();
            moreSettingDialog.setOnMenuDismissListener(() -> onSettingMenuDismiss());
            // The line spacing is handed to the handler as message 1216, with the value in arg1.
            moreSettingDialog.setOnLineSpaceChangeListener(lineSpace -> {
                Message msg = new Message();
                msg.what = 1216;
                msg.arg1 = lineSpace;
                mHandler.sendMessage(msg);
            });
        }
        moreSettingDialog.init(this, onlineReadManager, showAll, readType, onlineChapterManager);
        moreSettingDialog.initBezelLess();
        return moreSettingDialog;
    }


    private void onSettingMenuDismiss() {
        getMenu().dismiss();
        int displayMode = AppConfigTimestamp.ReaderConfig.getDisplayMode(getApplicationContext());
        // The view mode is reapplied only when the display mode changed while the menu was open.
        // The page-turn command is set to 102 first.
        if (displayMode != lastDisplayMode) {
            lastDisplayMode = displayMode;
            if (this.book != null) {
                this.book.mTurePageCmd = 102;
            }
            this.mBookpage.setViewMode(AppConfigTimestamp.ReaderConfig.getViewMode(getApplicationContext()));
        }
        // Posted so the size is recomputed after any view-mode change has laid out.
        this.mBookpage.post(new Runnable() {
            @Override
            public void run() {
                updateRightSize();
            }
        });
    }


    /**
     * Maps the identify codes -3, -2, -1, 2 and 3 to handler messages. Any other code still sends
     * a message, with what left at its default of 0.
     */
    @Override
    public void onIdentifyError(int code) {
        Logger.e("ReadPageLog", Logger.formatLogMsg("onIdentifyError", "error", "errorCode:" + code));
        resetLoadState();
        Message msg = this.mHandler.obtainMessage();
        switch (code) {
            case -3:
                msg.what = 1123;
                break;
            case -2:
                msg.what = 1122;
                break;
            case -1:
                msg.what = 1121;
                break;
            case 2:
                msg.what = 1124;
                break;
            case 3:
                msg.what = 1120;
                break;
        }
        this.mHandler.sendMessage(msg);
    }


    @Override
    public void onIdentifySuccess() {
        if (this.readType == 3) {
            this.loadOnlineBookPage();
        } else {
            this.mBookpage.getBookCore().openAtMark(this.currentMark);
        }
    }


    private void closePage() {
        finish();
    }


    @Override
    public void jumpToSearchResult(final SearchResult result) {

        final long pos = result.getPosition();
        NoteData info = new NoteData(result.getContent(), result.getStartOffset(), this.book.getBookNetId(), result.getChapterIndex(), result.getContent(), result.getChapterIndex(), result.getStartOffset(), result.getEndOffset());
        info.setAuthor(book.getAuthor());
        info.setOnline(readType == 1);
        // Earlier search marks are cleared, so only the current result stays highlighted.
        this.mBookpage.getTopPage().getNoteLayer().clearSearchMarks();
        this.mBookpage.getTopPage().getNoteLayer().addSearchMark(info);

        if (this.backPopup != null) {
            this.backPopup.cancel();
        }

        this.mBookpage.refreshPages();
        this.mBookpage.getTopPage().invalidate();

        // readType 0 and 3 jump by absolute position. For 3 the chapter position is also filled
        // in, which relies on bookParser being a BookFileParser, and for a local EPUB (whose
        // positions are in its chapters) the hit's chapter. Other read types jump by chapter
        // and offset in chapter mode.
        if (readType == 0 || readType == 3) {
            Point readPoint = new Point();
            readPoint.setPosition(pos);
            if (readType == 3) {
                readPoint.setChapterPosition(((BookFileParser) bookParser).getChapterIndex(readPoint), readPoint.getPosition());
            } else if (bookParser instanceof EpubBookParser) {
                readPoint.setChapterPosition(result.getChapterIndex(), pos);
            }

            if (book != null) {
                // Page-turn command 101 is set only on the absolute-position path.
                book.mTurePageCmd = 101;
            }
            jumpToPoint(readPoint, false, true, false);
        } else {
            Point point = new Point();
            point.setChapterPosition(result.getChapterIndex(), result.getPosition());
            point.setChapterMode(true);
            jumpToPoint(point, false, true, false);
        }
    }


    /** A chapter of the catalog: an EPUB's chapter (from 1), else the text book's chapter mark. */
    @Override
    public void jumpToChapter(int index) {
        Point point = new Point();
        if (bookParser instanceof EpubBookParser) {
            point.setChapterPosition(index + 1, 0);
        } else {
            Mark[] marks = ChapterManager.getInstance().getChapterMarks();
            if (marks == null || index >= marks.length) {
                return;
            }
            point.setPosition(marks[index].getStartPoint());
        }
        jumpToPoint(point, false, true, false);
    }

    /** A bookmark of the catalog: its chapter and offset give the point of the book. */
    @Override
    public void jumpToMark(Mark mark) {
        UserMark userMark = (UserMark) mark;
        Point point = new Point();
        if (bookParser instanceof EpubBookParser) {
            point.setChapterPosition(userMark.getChapterId(), userMark.getChapterOffset());
        } else {
            point.setPosition(getCloudPointWithChapterIdAndOffset(userMark.getChapterId(), (int) userMark.getChapterOffset()));
        }
        jumpToPoint(point, false, true, false);
    }


    /**
     * Returns false and defers initRest when the parser and the book core are ready. Otherwise it
     * finishes the activity and returns true.
     */
    public boolean judgeShouldFinish() {
        if (this.bookParser != null && this.mBookpage.getBookCore().isReady()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initRest();
                }
            });
            Logger.i("ReadPageLog", Logger.formatLogMsg("judgeShouldFinish", "post initRest", ""), true);
            return false;

        } else {
            finish();
            Logger.w("ReadPageLog", Logger.formatLogMsg("judgeShouldFinish", "finish", "mReaderInput == null || !mBookpage.getBookCore().isReady()"));
            return true;
        }

    }


    public void onPayDone(int result, String resource) {
        // Success needs a non-blank resource. It is stored as pay info on the tag and saved before
        // the whole-book download starts. Without an online manager the hard-cover book at
        // currentMark is downloaded instead.
        if (result == 1 && resource != null && resource.trim().length() > 0) {
            if (this.onlineReadManager != null) {
                OnlineTag tag = this.onlineReadManager.getOnlineTag();
                tag.setPayInfo(resource);
                OnlineTagDbHelper.getInstance().updateTag(tag);

                downLoadWholeBook(tag);
            } else {
                this.downLoadHardCoverBook(this.currentMark);
            }
        } else if (result == 2) {
            OnlineTag tag = this.onlineReadManager.getOnlineTag();
            if (tag != null) {
                tag.setDownloadState(OnlineTagState.INITIAL);
            }
        }
        // Message 1202 is sent for every result, including ones that match neither branch.
        this.mHandler.sendEmptyMessage(1202);
    }


    /**
     * Fills the pay page of the book core for the given pay state.
     */
    private void updatePayPage(int payState, com.ixlefen.readbase.model.ReadPoint point, String message, int code, String tip, String notice,
            PageIndex pageIndex, String chapterTitle, ReadOnline.ReadOnlineResult result) {
        // Notice, tip and result are set for every state, even for states the switch below
        // ignores.
        PayPageController controller = this.mBookpage.getBookCore().getPayPageController();
        controller.getPayInfo().setNotice(notice);
        controller.getPayInfo().setTip(tip);
        controller.getPayInfo().setReadOnlineResult(result);
        switch (payState) {
            case 1003:
            case 1009:
                controller.getPayInfo().setMessage(message);
                controller.getPayInfo().setErrorCode(code);
                if (chapterTitle != null && chapterTitle.length() > 0) {
                    controller.getPayInfo().setChapterTitle(chapterTitle);
                }
                // Only 1003, 1009, 10038 and 10039 call onPayPageUpdated.
                controller.setPayState(payState);
                onPayPageUpdated();
                break;
            case 10042:
                controller.setPayState(payState);
                break;
            case 10038:
            case 10039:
                if (chapterTitle != null && chapterTitle.length() > 0) {
                    controller.getPayInfo().setChapterTitle(chapterTitle);
                }
                controller.setPayState(payState);
                onPayPageUpdated();
                break;
            case 999:
                controller.setPayState(payState);
                // 999 is the only state that refreshes the controller explicitly.
                controller.refresh();
                break;
            case 1000:
            case 1001:
                // Code 10000 keeps the page index and an optional title but ignores point.
                if (code == 10000) {
                    controller.getPayInfo().setPageIndex(pageIndex);
                    if (chapterTitle != null && chapterTitle.length() > 0) {
                        controller.getPayInfo().setChapterTitle(chapterTitle);
                    }
                } else {
                    controller.getPayInfo().setPageIndex(pageIndex);
                    if (point != null) {
                        controller.getPayInfo().setPoint(point);
                    }
                    if (chapterTitle != null && chapterTitle.length() > 0) {
                        controller.getPayInfo().setChapterTitle(chapterTitle);
                    } else if (readType == 1) {
                        if (point != null) {
                            int chapterIndex = point.getChapterIndex();
                            OnlineChapter chapter = null;
                            if (this.bookParser instanceof BookFileParser) {
                                chapter = ((BookFileParser) this.bookParser).getChapterManager().getChapterInfo(chapterIndex);
                            }
                            if (chapter != null) {
                                controller.getPayInfo().setChapterTitle(chapter.getChapterName());
                            } else {
                                controller.getPayInfo().setChapterTitle("\u7b2c" + chapterIndex + "\u7ae0");
                            }
                        }
                    } else {
                        Point currentPoint = this.mBookpage.getBookCore().getCurrentPoint();
                        if (currentPoint != null) {
                            String chapterName = getChapterNameByPoint(currentPoint.getPosition());
                            controller.getPayInfo().setChapterTitle(chapterName);
                        } else {
                            // Reached only when the title is null or empty, so the title set here
                            // is null or empty as well.
                            controller.getPayInfo().setChapterTitle(chapterTitle);
                        }
                    }
                }
                controller.setPayState(payState);
                break;
            case 1004: {
                boolean isFinish = true;
                if (QRBook.isOnlineChapterRead(readType)) {
                    OnlineReadTask onlineReadTask = this.onlineReadManager;
                    if (onlineReadTask != null) {
                        OnlineTag tag = onlineReadTask.getOnlineTag();
                        if (tag == null || tag.getFinishFlag() != 1) {
                            isFinish = false;
                        }
                    }
                }
                if (this.book != null) {
                    BookStatusMonitor.reportFinishState(this.book.getBookNetId(), isFinish);
                }
                // The old pay info is cleared first, so nothing from an earlier pay page carries
                // into the finish state.
                controller.resetPayInfo();
                controller.getPayInfo().setPageIndex(pageIndex);
                controller.getPayInfo().setPoint(point);
                controller.getPayInfo().setChapterTitle(chapterTitle);
                controller.setPayState(payState);
                break;
            }
            case 1005:
                controller.getPayInfo().setPageIndex(pageIndex);
                // Sharing is offered only when feature 21 is off, no activity info came back, and
                // the QQ or WeChat app is installed.
                if (!RookiePresenter.getInstance().isFeatureOn(21)
                        && (result == null || result.getActivityInfo() == null)) {
                    if (PackageUtils.isInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
                        controller.getPayInfo().setShareEnabled(true);
                    } else if (WXApiManager.INSTANCE.isWxAppInstalled()) {
                        controller.getPayInfo().setShareEnabled(true);
                    }
                }
                controller.setPayState(payState);
                break;
            case 1006:
                controller.getPayInfo().setPageIndex(pageIndex);
                controller.setPayState(payState);
                break;
            // Any other state leaves the controller's pay state unchanged.
            default:
                break;
        }
    }


    public void onPayCancel() {
        this.mHandler.sendEmptyMessage(1211);
    }


    public void resumeReadForPayDone(final BookPayResult result) {
        if (readType == 1) {
            // mode stays -1 when there is no chapter manager, so nothing is downloaded.
            int mode = -1;
            boolean readTrial = false;
            if (this.onlineChapterManager != null) {
                mode = this.onlineChapterManager.getDownloadMode();
                readTrial = (this.onlineChapterManager != null && this.onlineChapterManager.getBuyInfo().isTrialRead());
                // Batch mode 2 without trial reading stops here.
                if (mode == 2 && !readTrial) {
                    return;
                }
            }
            if (mode == 1) {
                OnlineTag tag = this.onlineReadManager.getOnlineTag();
                tag.setPayInfo(result.getPayInfo());
                OnlineTagDbHelper.getInstance().updateTag(tag);

                downLoadWholeBook(tag);
            }
        } else if (readType == 0) {
            this.downLoadHardCoverBook(this.currentMark);
        } else if (readType == 2) {
            // readType is switched to 0 before the task runs, so code that reads it in the
            // meantime already sees 0.
            readType = 0;
            // The chapter ids are read and saved on the task handler. Only initData(true) is
            // posted back to mHandler once the save is done.
            ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
                @Override
                public void run() {
                    super.run();
                    List<Integer> ccidList = ChapterDbHandler.getInstance("" + book.getBookNetId()).queryChapterIds("" + book.getBookNetId());
                    List chapterList = toCcidList(ccidList);
                    ChapterDbHandler.getInstance("" + book.getBookNetId()).saveChapters("" + book.getBookNetId(), chapterList);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initData(true);
                        }
                    });
                }
            });
        } else if (readType == 3) {
            // For readType 3, batch download opens only when the pay status is not 1 and the
            // chapter manager is in download mode 2.
            if (result.getStatus() != 1) {
                if (this.onlineChapterManager != null && this.onlineChapterManager.getDownloadMode() == 2) {
                    if (onlineReadManager != null) {
                        this.openChapterBatchDownload(this.onlineReadManager.getOnlineTag());
                    }
                }

            }
        }

    }


    /**
     * This is true while the progress dialog is showing.
     */
    public boolean isLoadingNext() {
        return (this.progressDialog != null && this.progressDialog.isShowing());
    }


    @Override
    public void getDownloadUrlSuccess(DownloadUrlResult result) {
        mHandler.obtainMessage(1203, result).sendToTarget();
    }


    @Override
    public void getDownloadUrlFailed(DownloadUrlResult result) {
        mHandler.obtainMessage(1204, result).sendToTarget();
    }


    @Override
    public void getDownloadUrlNeedBuy(DownloadUrlResult result) {
        mHandler.obtainMessage(1205, result).sendToTarget();
    }


    /**
     * The dialog is created once and shown only if it is not already showing. Cancelling it also
     * cancels the online chapter manager.
     */
    private void showWaitDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage(getResources()
                    .getString(com.xx.reader.R.string.q3));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (onlineChapterManager != null) {
                        onlineChapterManager.cancel();
                    }
                }
            });
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }


    /**
     * Same as showWaitDialog but a separate instance with a fixed message, so the two dialogs can
     * be shown and dismissed independently.
     */
    private void showLoadingDialog() {
        if (buyDialog == null) {
            buyDialog = new LoadingDialog(this);
            buyDialog.setCancelable(true);
            buyDialog.setMessage("加载中");
            buyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (onlineChapterManager != null) {
                        onlineChapterManager.cancel();
                    }
                }
            });
        }
        if (!buyDialog.isShowing()) {
            buyDialog.show();
        }
    }

    private AdManager2 advController;

    private AdManager2.OnSlotReadyListener advCallback;


    public boolean cancelAllBuyProgress() {
        try {
            // Returns true only if a showing dialog was cancelled; an exception from cancel counts
            // as false.
            if (buyDialog != null && buyDialog.isShowing()) {
                buyDialog.cancel();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent so later getIntent calls see this one.
        setIntent(intent);
    }



    public boolean cancelObtainProgress() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        sensor.getType();
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null && event.sensor != null && event.values != null) {
            // An empty values array is logged and ignored, since values[0] is read below.
            if (event.values.length <= 0) {
                Logger.e("onSensorChanged", "event.values.length : "
                        + event.values.length + " <= 0");
                return;
            }
            // Only light readings below the threshold count, and only after the window has had
            // focus once, while ReadConfigState.enabled is false and the sensor field is set.
            if (event.sensor.getType() == Sensor.TYPE_LIGHT
                    && hasFocusedOnce
                    && event.values[0] < 33.333332F
                    && !NightModeUtil.isNightMode()) {
                if (sensor != null) {
                    mHandler.sendEmptyMessage(1213);
                }
            }
        } else {
            Logger.e("onSensorChanged", "null error!");
        }
    }


    /**
     * 根据当前offset找到当前章节名
     *
     * @param currentOffset 当前offset
     * @return 章节名字
     */
    private String getChapterNameByPoint(long currentOffset) {
        // Chapter marks are assumed to be sorted by ascending start point. With starts 0, 100 and
        // 250: offset 120 stops at i=2 and returns mark 1, offset 250 returns mark 2 by exact
        // match, and offset 300 falls through to the last-mark check below. An empty string comes
        // back when there are no marks or the first mark is "首页".
        int tempChapterIndex = 0;
        String tempChapterName = "";
        // 检查有无书签
        if (chapterMarks != null && chapterMarks.length > 0) {
            if (chapterMarks[tempChapterIndex].getDescriptionStr().equalsIgnoreCase(
                    "首页")) {
                tempChapterName = "";
            } else {
                for (int i = 1; i < chapterMarks.length; i++) {
                    if (currentOffset < chapterMarks[i].getStartPoint()) {
                        tempChapterIndex = i - 1;
                        tempChapterName = chapterMarks[tempChapterIndex]
                                .getDescriptionStr();
                        break;
                    } else if (currentOffset == chapterMarks[i].getStartPoint()) {
                        tempChapterIndex = i;
                        tempChapterName = chapterMarks[tempChapterIndex]
                                .getDescriptionStr();
                        break;
                    }
                }
                // A single mark never enters the loop, so its name is returned only when the
                // offset is strictly past its start. A mark whose description is itself empty is
                // treated the same as no match.
                if (tempChapterName.equalsIgnoreCase("")) {
                    if (currentOffset > chapterMarks[chapterMarks.length - 1]
                            .getStartPoint()) {
                        tempChapterName = chapterMarks[chapterMarks.length - 1]
                                .getDescriptionStr();
                    }
                }
            }
        }
        return tempChapterName;
    }



    public OnlineChapter getChapterTag(int index) {
        QRBook book = this.book;
        // Index 0 never maps to a chapter tag. The parser is cast to BookFileParser, so this only
        // works while a file-based parser is loaded.
        if (book == null || index == 0 || (book == null)) {
            return null;
        }
        OnlineChapter onlineChapter = null;
        BookFileParser bookFileParser = (BookFileParser) bookParser;
        MultiFile multiFile = bookFileParser.getMultiFile();
        if (multiFile != null) {
            if (multiFile.getChapterInfo(index) != null) {
                onlineChapter = multiFile.getChapterInfo(index);
            }
        }
        return onlineChapter;
    }


    /**
     * 获取章节唯一标识UUID
     *
     * @param bookChapterId 章节ID
     * @return 章节唯一标识UUID
     */
    public long getChapterUUID(int bookChapterId) {
        // Both chapter 0 and an unknown chapter give 0, the same value as a stored UUID of 0.
        if (bookChapterId == 0) {
            return 0L;
        }
        OnlineChapter onlineChapter = getChapterTag(bookChapterId);
        long chapterUUID = 0L;
        if (onlineChapter != null) {
            chapterUUID = onlineChapter.getChapterId();
        }
        return chapterUUID;
    }


    public long getChapterUUIDNew(int bookChapterId) {
        // -1 marks chapter 0 or a missing tag; a UUID from a found tag is returned as is, even 0.
        if (bookChapterId == 0) {
            return -1L;
        }
        OnlineChapter onlineChapter = getChapterTag(bookChapterId);
        long chapterUUID = -1L;
        if (onlineChapter != null) {
            chapterUUID = onlineChapter.getChapterId();
        }
        return chapterUUID;
    }


    /**
     * 获取上报服务端用的chapterId
     */
    public long getReportChapterUUId(int bookChapterId) {
        if (bookChapterId == 0) {
            return 0;
        }
        // Falls back to the local id when there is no tag or its UUID is 0. Chapter 5 with UUID 0
        // reports 5; with UUID 98765 it reports 98765.
        long cid = bookChapterId;
        OnlineChapter tag = getChapterTag(bookChapterId);
        if (tag != null) {
            cid = tag.getChapterId();
            if (cid == 0) {
                cid = bookChapterId;
            }
        }
        return cid;
    }


    /**
     * 从书签中获取当前chapterId
     */
    public int getReportChapterId() {
        // Local books (type 0) turn the mark's point into a cloud chapter id. Other types read the
        // id from the type 7 mark, which must be a UserMark. No mark gives 0.
        Mark mark = mBookpage.getBookCore().getMarkByType(readType == 0 ? 0 : 7);
        return mark != null ? (readType == 0
                ? getCloudChapterIdAndOffsetWithPoint(mark.getStartPoint(), false)[0]
                : ((UserMark) mark).getChapterId()) : 0;
    }


    /**
     * 根据UUID获取章节ID
     *
     * @param UUID 章节唯一标识
     * @return 章节ID
     */
    public int getChapterCid(long UUID) {
        // -1 is returned for UUID 0, when there is no read task, or when the UUID is not in the
        // index map.
        if (UUID == 0) {
            return -1;
        }
        int adChapterId = -1;
        if (onlineChapterManager != null && onlineChapterManager.getReadTask() != null) {
            LongSparseArray<Integer> chapterMaps = onlineChapterManager.getChapterList().getUuidIndexMap();
            if (chapterMaps != null) {
                Integer integer = chapterMaps.get(UUID);
                if (integer != null) {
                    adChapterId = integer;
                }
            }
        }
        return adChapterId;
    }


    /**
     * Synchronized so two callers cannot build and publish chapterMarks at the same time. Read
     * types other than 0, 1 and 3 do nothing.
     */
    private synchronized void initChapterList(final Object tag) {
        if (readType == 1) {
            // Online books (type 1) get message 2001 after a 500 ms delay instead of building
            // chapters here.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(
                            2001,
                            tag),
                    500L);
            Logger.i("ReadPageLog", Logger.formatLogMsg("initChapterList", "send MESSAGE_CLOUD_PREPARE_CHAPTER_OK", "mReadType is TYPE_ONLINE"), true);
        } else if (readType == 0 || readType == 3) {
            chapterMarks = BookshelfDbHelper.getInstance().getChapterMarks(
                    book.getBookPath());
            if (chapterMarks != null) {
                ChapterManager.getInstance().setChapterMarks(chapterMarks);
                List<Chapter> list = new ArrayList<Chapter>(
                        chapterMarks.length);
                for (Mark mark : chapterMarks) {
                    Chapter chapter = new Chapter();
                    chapter.setChapterName(mark.getDescriptionStr());
                    list.add(chapter);
                }
                if (book != null) {
                    // Chapters are added to the book and the cloud helper before message 2001 is
                    // sent, so the handler sees them.
                    book.addChapters(list);
                }
                cloudManager.setChapterMarks(chapterMarks);
                mHandler.obtainMessage(
                        2001, tag).sendToTarget();
                // Type 3 skips paragraph notes and comments; type 0 loads both.
                if (readType != 3) {
                    loadParagraphNotes();
                    ParagraphCommentManager.getInstance()
                            .loadComments(String.valueOf(book.getBookNetId()));
                }
            } else {
                // The listener is registered before parse starts, so a parse that finishes right
                // away still reaches it. Only status 300 is handled; other statuses leave
                // chapterMarks unset.
                ChapterManager.getInstance().addChapterLoadListener(new ChapterManager.ChapterLoadListener() {
                    @Override
                    public void onChapterLoaded(int status, Mark tempCurrentMark) {
                        if (status == 300) {
                            chapterMarks = ChapterManager.getInstance().getChapterMarks();
                            cloudManager.setChapterMarks(chapterMarks);
                            List<Chapter> list = new ArrayList<>(
                                    chapterMarks.length);
                            for (Mark mark : chapterMarks) {
                                Chapter chapter = new Chapter();
                                chapter.setChapterName(mark.getDescriptionStr());
                                list.add(chapter);
                            }
                            if (book != null) {
                                book.addChapters(list);
                            }
                            mHandler.obtainMessage(
                                    2001, tag).sendToTarget();
                            if (readType != 3) {
                                loadParagraphNotes();
                                ParagraphCommentManager.getInstance()
                                        .loadComments(String.valueOf(book.getBookNetId()));
                            }
                        }
                    }
                });
                boolean available;
                // Only local books (type 0) whose path contains "/Download/Books/" are parsed with
                // the flag set to true.
                if (readType == 0 && book.getBookPath() != null && book.getBookPath().indexOf("/Download/Books/") != -1) {
                    available = true;
                } else {
                    available = false;
                }
                // parse is skipped while a parse is running; the listener added above still gets
                // that run's result.
                if (!ChapterManager.getInstance().isParsing()) {
                    ChapterManager.getInstance().parse(book.getEncoding(), book.getBookPath(), book.getBookName(), available);
                }
            }
        }
    }


    private void updateCloudBook(final Object tag) {
        try {
            cloudManager.updateBook(mBookpage.getBookCore(), book, tag);
            // One listener is created and reused for every later sync. Both callbacks refresh note
            // marks.
            if (mNoteManager == null) {
                mNoteManager = new NoteSyncManager.NoteSyncListener() {

                    @Override
                    public void onNotesSynced(List<NoteData> modify) {
                        refreshNoteMarks();
                    }

                    @Override
                    public void onSyncFinished() {
                        refreshNoteMarks();
                    }
                };
            }
            NoteSyncManager.getInstance().syncNotes(book.getBookNetId(), book.getBookPath(),
                    mNoteManager);
        } catch (Exception e) {
            Logger.e(
                    "ReadPageLog",
                    Logger.formatLogMsg("doCloudSynUpdateBook", "Exception", e.toString()));
        }
    }


    private void refreshNoteMarks() {
        // The && binds tighter than ||: online reading (type 1) attaches notes without chapter
        // marks, while types 0 and 3 need chapterMarks loaded first.
        if (readType == 1 || (readType == 0 || readType == 3) && chapterMarks != null) {
            int refreshCount = NoteSyncManager.getInstance()
                    .attachNoteMarks(mBookpage.getBookCore(), book, chapterMarks, bookType);
            NoteSyncManager.getInstance()
                    .updateNoteCache(book.getBookPath(),
                            book.getBookNetId(), readType, bookType);
            // Rebuilding the pages is skipped when no note mark changed. It is posted to the UI
            // thread because sync callbacks can call this method.
            if (refreshCount > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBookpage.getTopPage().setBookInfo(book, readType,
                                bookType);
                        mBookpage.refreshAll();
                        mBookpage.getTopPage().invalidate();
                    }
                });
            }
        }
    }


    private void commitCloudBook(final Object tag) {
        // The commit runs as a queued DB task, off the calling thread.
        ReaderDBTask commitTask = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                try {
                    cloudManager.commitBook(mBookpage.getBookCore(), book, tag);
                } catch (Exception e) {
                    Logger.e(
                            "ReadPageLog",
                            Logger.formatLogMsg("doCloudSynCommitBook", "commitTask Exception", e.toString()));
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(commitTask);
    }


    public int[] getCloudChapterIdAndOffsetWithPoint(long point, boolean isReport) {
        return cloudManager.getChapterIdAndOffsetWithPoint(mBookpage.getBookCore(), book, point, isReport);
    }


    public long getCloudPointWithChapterIdAndOffset(int cloudBookChapterId,
                                                    int cloudBookOffset) {
        return cloudManager.getPointWithChapterIdAndOffset(mBookpage.getBookCore(), book,
                cloudBookChapterId, cloudBookOffset);
    }


    @Override
    public void charge(String chargeAt) {
        // Gift info takes priority; when it is present the gift page opens and no charge happens.
        if (handleGiftAction()) {
            return;
        }
        // The amount is worked out once and then reused by later charges until it is reset to zero
        // or below. With total 300 and discount 240 the charge is 240; with a discount of 0 it
        // stays 300.
        if (chargeAmount <= 0) {
            ReadOnline.ReadOnlineResult result = mBookpage.getBookCore().getPayPageController().getPayPage().getReadOnlineResult();
            // Without a pay page result there is no price, so no charge is started.
            if (result == null) {
                return;
            }
            chargeAmount = result.getTotalPrice();
            int tempChargeAmount = result.getDiscountPrice();
            if (chargeAmount != 0 && tempChargeAmount != 0) {
                if (chargeAmount != tempChargeAmount) {
                    chargeAmount = tempChargeAmount;
                }
            }
        }
        setAutoBuyAfterCharge(true);
        JSPay payHelper = new JSPay(this);
        payHelper.startCharge(this, chargeAmount, "", chargeAt);
    }


    @Override
    public void showWelfareBuyView() {
        if (LoginManager.isLoggedIn()) {
            showBatDownloadDialog(true);
        } else {
            // The dialog opens only when login returns 1, and it is posted through mHandler.
            setLoginNextTask(whichByLogin -> {
                if (whichByLogin == 1) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showBatDownloadDialog(true);
                        }

                    });
                }
            });
            startLogin();
        }

    }


    public void chargeDirectly(int directlyChargeAmount) {
        JSPay payHelper = new JSPay(this);
        payHelper.startChargeDirectly(this, directlyChargeAmount, "3");
    }


    @Override
    public void purchaseChapter(boolean makeupBy) {
        PayPageController.PayPage payPage = mBookpage.getBookCore().getPayPageController().getPayPage();
        // The flag is set on the shared PayPage before message 1212 is sent, because the handler
        // reads the same object later.
        payPage.setMakeupBuy(makeupBy);
        Message message = Message.obtain();
        message.what = 1212;
        message.obj = payPage;
        mHandler.sendMessage(message);
    }


    private boolean handleGiftAction() {
        ReadOnline.GiftInfo chargeText = null;
        if (mBookpage.getBookCore().getPayPageController().getPayPage().getReadOnlineResult() != null) {
            chargeText = mBookpage.getBookCore().getPayPageController().getPayPage().getReadOnlineResult().getGiftInfo();
        }
        if (chargeText != null) {
            Map<String, String> stat = new HashMap<>();
            stat.put("bid", "" + book.getBookNetId());
            switch (chargeText.type) {
                case 0:
                case 1:
                    RDM.stat("event_p58", stat, ReaderApplication.getApplicationImp());
                    break;
                case 2:
                    RDM.stat("event_p60", stat, ReaderApplication.getApplicationImp());
                    break;
                case 3:
                    stat.put("text", "" + chargeText.text);
                    RDM.stat("event_p62", stat, ReaderApplication.getApplicationImp());
                    break;
                default:
                    break;
            }
            String url = AppUrlConfig.ROOKIE_GIFT_URL + "bookId=" + book.getBookNetId() +
                    "&giftId=" + chargeText.giftId + "&prizeId="
                    + chargeText.prizeId;
            RookiePresenter.getInstance().openGiftPage(this, url);
            return true;
        }
        return false;
    }


    @Override
    public void downloadChapter() {
        if (onlineChapterLoader != null) {
            // For type 3, the epub must load first; if it doesn't, nothing else runs.
            if (readType == 3 && onlineReadManager != null) {
                if (!loadEpubWithCallback(onlineReadManager.getOnlineTag().getId(),
                        onlineReadManager.getOnlineTag().getReadFileName(), false)) {
                    return;
                }
            }
            // A download mark resumes its existing task. Nothing happens when there is no manager
            // or no task for the book.
            if (currentMark != null && currentMark instanceof DownloadMark) {
                if (downloadManager == null) {
                    return;
                }
                DownloadBookTask downloadBookTask = downloadManager
                        .getTask(currentMark.getBookId());
                if (downloadBookTask != null) {
                    downloadManager.resumeTask(downloadBookTask);
                }
            } else {
                boolean needpurchaseChapter = false;
                boolean canFreeRead = false;
                PayPageController.PayPage payPage = mBookpage.getBookCore().getPayPageController().getPayPage();
                ReadOnline.ReadOnlineResult result = payPage.getReadOnlineResult();
                if (result != null) {
                    needpurchaseChapter = result.needPurchase();
                    canFreeRead = result.canFreeRead();
                }
                // The book is reopened online only when the result asks for neither a purchase nor
                // free reading; a missing result counts as both false. Everything else goes
                // through purchaseChapter.
                if (!needpurchaseChapter && !canFreeRead) {
                    if (onlineReadManager != null) {
                        ReadPosition position = payPage.getReadPosition();
                        OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                        // The pay page position overrides the tag's chapter and offset, so reading
                        // resumes at the chapter that was blocked.
                        if (position != null) {
                            onlineTag.setCurCCID(position.getChapterId());
                            onlineTag.setLastReadPoint(position.getChapterOffset());
                        }
                        readOnlineBook(onlineTag, onlineTag.getReadMode());
                    }
                } else {
                    purchaseChapter(false);
                }
            }
        } else {
            // With no chapter loader yet, data is preloaded instead of opening a chapter.
            preLoadData();
        }
    }



    @Override
    public void onSerial() {
        OnlineTag mNetTag = onlineReadManager.getOnlineTag();
        // The online tag's book id must be numeric, or parseLong throws before anything is marked
        // updated.
        long bookId = Long.parseLong(onlineReadManager.getOnlineTag().getId());
        onlineReadManager.getOnlineTag().markUpdated();
        // Follow state 1 loads without following. Otherwise the book is followed once if needed,
        // and then it is loaded with the first option set.
        if (mNetTag.getFollowState() == 1) {
            loadBookWithOptions(false, false);
        } else {
            if (!BookFollowManager.isFollowed("" + bookId)) {
                BookFollowManager.follow("" + bookId);
            }
            loadBookWithOptions(true, false);
        }
    }


    @Override
    public void onLogin(String type, boolean isLogin, boolean isAutoSelected) {
        if (RookiePresenter.getInstance().isTaskActive(21)) {
            RDM.stat("event_A271", null, ReaderApplication.getApplicationImp());
        }
        // The next task is set before login starts so the result callback finds it: 1 reopens the
        // chapter, and 2 or 3 checks whether to finish.
        mLoginNextTask = new LoginCallback() {
            @Override
            public void onLoginResult(int whichByLogin) {
                switch (whichByLogin) {
                    case 1: {
                        openChapterAfterLogin();
                    }
                    break;
                    case 2: {
                        judgeShouldFinish();
                    }
                    break;
                    case 3: {
                        judgeShouldFinish();
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        if (isLogin) {
            if (!TextUtils.isEmpty(type) && type.equals("qq")) {
                RDM.stat("event_A300", null,
                        ReaderApplication.getApplicationImp());
                startLogin(1, 10, true);
            } else if (!TextUtils.isEmpty(type) && type.equals("wx")) {
                RDM.stat("event_A302", null,
                        ReaderApplication.getApplicationImp());
                startLogin(2, 10, true);
            } else {
                if (!RookiePresenter.getInstance().isTaskActive(21)) {
                    RDM.stat("event_C350", null, ReaderApplication.getApplicationImp());
                }
                // When already logged in, this returns after replacing the next task, and no login
                // screen opens.
                if (LoginManager.isLoggedIn()) {
                    return;
                }
                // The login client is initialised at most once, before the login activity starts.
                if (!LoginClientInitializer.initialized) {
                    LoginClientInitializer.init(new ReaderLoginDelegate());
                }
                Intent intent = new Intent();
                intent.setClass(this, XXLoginActivity.class);
                intent.putExtra("is_no_display", false);
                intent.putExtra("is_selected_user_protocol", isAutoSelected);
                startActivityForResult(intent, 4098);
            }
        }
    }


    public void openChapterAfterLogin() {
        // The flag is set before downloadChapter so the chapter load sees it.
        chapterJumping = true;
        downloadChapter();
    }


    public void onPayOptionChanged() {
        mBookpage.refreshPage(PageIndex.current);
        mBookpage.getTopPage().invalidate();
    }


    @Override
    public void onOpenVip() {
        // The position code and the "origin" value come from the same check, so they always agree.
        String eventPosCode = currentChapterIndex == 2 ? "by001" : "by002";
        JumpActivityUtil.goOpenVip(this, eventPosCode);
        ServerLog.report(77,
                1);
        Map<String, String> map = new HashMap<String, String>();
        map.put("origin",
                currentChapterIndex == 2 ? "0" : "1");
        RDM.stat(
                "event_B78", map,
                getApplicationContext());

        StatisticsManager.getInstance().commitEvent(
                "event_B78", map);
    }


    public void openBuyPackage() {
        RDM.stat("event_B122", null, ReaderApplication.getApplicationImp());
        mLoginNextTask = BookCoverUtil.openBuyPackage(buyType, this, new BookCoverUtil.BuyPackageListener() {

            @Override
            public void onPackageBought() {
                PayPageController payPageController = mBookpage.getBookCore().getPayPageController();
                // The cached result is cleared before downloadChapter runs. With no result,
                // neither purchase flag is set, so the chapter is reopened online instead of
                // showing the old pay decision again.
                if (payPageController != null && payPageController.getPayPage() != null) {
                    payPageController.getPayPage().setReadOnlineResult((ReadOnline.ReadOnlineResult) null);
                }
                downloadChapter();
            }
        });
    }


    private View bottomBarView;


    int oneePriceCount;


    volatile boolean isRunning;


    private long lastClickTime;


    /**
     * Renting needs a logged-in user. When logged out, the work is parked in mLoginNextTask and
     * login is started; only a login result of 1 continues, by refreshing the profile and asking
     * whether the book can be rented.
     */
    public void onRentBook() {
        if (!LoginManager.isLoggedIn()) {
            mLoginNextTask = new LoginCallback() {
                @Override
                public void onLoginResult(int result) {
                    if (result == 1) {
                        ProfileNetTask profileTask = new ProfileNetTask(new NetTaskListener() {

                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask task, String cmdBack, long id) {
                                // 本地保存用户信息数据
                                try {
                                    JSONObject json = new JSONObject(cmdBack);
                                    UserInfoParser.parse(LoginManager.getLoginInfo(), json);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (LoginManager.getLoginInfo() == null) {
                                                return;
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            @Override
                            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                            }


                        });
                        ReaderTaskHandler.getInstance().addTask(profileTask);
                        // The balance lookup runs only for a book reported as rentable and not yet
                        // rented. It is posted through mHandler rather than called from inside the
                        // listener.
                        ReaderTaskHandler.getInstance().addTask(new RentBookQueryTask(new ReaderJSONNetTaskListener() {

                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask task, String cmdBack, long id) {
                                try {
                                    Logger.i("ReadPageLog", Logger.formatLogMsg("onRentBook",
                                        "RentBookQueryTask.onConnectionRecieveData", cmdBack));
                                    JSONObject json = new JSONObject(cmdBack);
                                    // Missing keys read as false, so a reply without "isRentBook"
                                    // never leads to the balance lookup.
                                    boolean isRentBook = json.optBoolean("isRentBook", false);
                                    boolean isRent = json.optBoolean("isRend", false);
                                    if (isRentBook && !isRent) {
                                        mHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                getUserBalanceForRent();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            @Override
                            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                            }
                        }, book.getBookNetId()));
                    }
                }
            };
            startLogin();
            return;
        }
        // Already logged in: the rent-status query is skipped and the balance is fetched directly.
        getUserBalanceForRent();


    }


    /**
     * Online chapter reads mark a chapter jump and repost pay info with code 1001 for the current
     * point. Download marks return false. Every other case returns true.
     */
    @Override
    public boolean loadingCancelled() {
        if (QRBook.isOnlineChapterRead(readType)) {
            chapterJumping = true;
            updatePayPage(1001, mBookpage.getBookCore().getCurrentPoint(), "", -1, getResources().getString(R.string.vm), "",
                    PageIndex.current, "", null);
            return true;
        } else if (currentMark != null && currentMark instanceof DownloadMark) {
            return false;
        }

        return true;
    }



    @Override
    public void onPayPageEvent(int eventId) {
        // Ids not listed here are ignored. 10034 and 10036 need login; when logged out, the action
        // is replayed only after a login result of 1.
        switch (eventId) {
            case 10034:
                if (LoginManager.isLoggedIn()) {
                    showPayingHint();
                } else {
                    setLoginNextTask(new LoginCallback() {
                        @Override
                        public void onLoginResult(int result) {
                            if (result == 1) {
                                recordPayChapter();
                                openChapterAfterLogin();
                            }
                        }

                    });
                    startLogin();
                }
                break;
            case 10036:
                if (LoginManager.isLoggedIn()) {
                    refreshAfterPay();
                } else {
                    setLoginNextTask(new LoginCallback() {
                        @Override
                        public void onLoginResult(int result) {
                            if (result == 1) {
                                // After a deferred login the refresh is posted through mHandler,
                                // not run inside the login callback.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshAfterPay();
                                    }
                                });
                            }
                        }
                    });
                    startLogin();
                }
                break;
            case 10037:
                handlePayEvent(10037);
                break;
            case 10014:
                mBookpage.refreshPage(PageIndex.current);
                mBookpage.getTopPage().invalidate();
                // Example payload for book 123 and chapter UUID 45: {"bid":123,"UUID":45}. Both
                // values go in unquoted.
                if (!OnlineReadConfig.statDisabled) {
                    HashMap<String, String> EventMap = new HashMap<String, String>();
                    EventMap.put("x2", "3");
                    EventMap.put("x5", "{\"bid\":" + getBookNetID() + ",\"UUID\":" + getChapterUUID(getOnlineChapterId()) + "}");
                    RDM.stat("event_A35", EventMap, ReaderPageActivity.this);
                }
                break;
            case 10016:
                openBuyPackage();
                break;
            case 10017:
                onRentBook();
                break;
            case 10018:
                showFinishHintDialog();
                break;
            case 10019:
                handlePayEvent(10019);
                break;
            case 10020:
                ReaderTextPageView currentPage = mBookpage.getTopPage();
                // The page is marked free only when a chapter manager exists and its book info
                // says free.
                currentPage.setFreeBook(onlineChapterManager != null && onlineChapterManager.getOnlineTag().getSourceType() == 0);
                break;
            case 10015:
            // These three ids all lead to the same VIP flow.
            case 10031:
            case 10042:
                Logger.i("ReadPageLog", Logger.formatLogMsg("onPayPageEvent", "EVENT_BAT_BUY", ""));
                onOpenVip();
                break;
            default:
                break;
        }
    }


    /**
     * lastChapterId == -1 means no chapter is waiting on payment. isLandscape is the "paying hint
     * already shown" flag used by the hint methods below.
     */
    private void resetBuyState() {
        lastChapterId = -1;
        isLandscape = false;
    }


    /**
     * Records the chapter and sets the flag so showPayingHintIfNeeded does not repeat the toast
     * for the same chapter.
     */
    private void showPayingHint() {
        showToast(getResources().getString(R.string.i4));

        recordPayChapter();
        isLandscape = true;
    }



    /**
     * Toasts only when the current chapter is the recorded one and the hint has not been shown
     * yet.
     */
    private void showPayingHintIfNeeded() {
        if (onlineReadManager != null && onlineReadManager.getTag() != null) {
            int tempId = onlineReadManager.getTag().getCurChapterId();
            if (lastChapterId == tempId && !isLandscape) {
                showToast(getResources().getString(R.string.i4));
                isLandscape = true;
            }
        }
    }


    private void recordPayChapter() {
        if (onlineReadManager != null && onlineReadManager.getTag() != null) {
            lastChapterId = onlineReadManager.getTag().getCurChapterId();
        }
    }


    /**
     * Shows the pay layer again only if the reader is still on the recorded chapter. With a tag
     * present the pay state is always cleared; with no tag it is left untouched.
     */
    private void finishPayChapter() {
        if (onlineReadManager != null && onlineReadManager.getTag() != null) {
            int tempId = onlineReadManager.getTag().getCurChapterId();
            if (lastChapterId == tempId) {
                mBookpage.getTopPage().getLayerManager().showPayLayer(getChapterUUIDNew(onlineReadManager.getTag().getCurChapterId()), onlineReadManager.getTag().getCurChapterId(),
                        5, true);
            }
            lastChapterId = -1;
            isLandscape = false;
        }
    }


    @Override
    public void onPayByAd(PayEvent event) {
        // A null event is ignored.
        if (event == null)
            return;
        switch (event.getEventId()) {
            case 10011:
                // If ads are not ready, dialog 912 is shown and nothing is unlocked.
                if (checkAdReady()) {

                    if (onlineReadManager != null && onlineReadManager.getTag() != null) {
                        // The pay state is set on the tag before reloadAfterPay, so the reload
                        // reads the updated state.
                        onlineReadManager.getTag().setPayState(1);
                    }

                    reloadAfterPay();
                    // The tip dialog is skipped while the activity is finishing or once its config
                    // timestamp has expired.
                    if (!isFinishing() && !AppConfigTimestamp.adPayTip.isExpired()) {
                        new PayTipDialog(this).show();
                    }
                }
                break;
            case 10012:
                if (onlineReadManager != null && onlineReadManager.getTag() != null) {
                    AdDataProvider dataProvider = AdManager.getInstance().getDataProvider();
                    if (dataProvider != null) {
                        // The price string must parse as a long. Long.parseLong throws
                        // NumberFormatException otherwise, and nothing here catches it.
                        dataProvider.requestAd(onlineReadManager.getTag().getCurChapterId(), Long.parseLong(event.getPriceString()), new AdRequestCallback() {
                            @Override
                            public void onSuccess(String message) {
                                reloadAfterPay();
                                if (!TextUtils.isEmpty(message)) {
                                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), message, Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(String message) {
                                if (!TextUtils.isEmpty(message)) {
                                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                break;
            case 10033:
                // An event with id 10033 must be a PayPriceEvent, or the cast throws. The price is
                // stored first because payForChapter reads oneePriceCount.
                oneePriceCount = ((PayPriceEvent) event).getPrice();
                payForChapter();
                if (onlineReadManager != null) {
                    HashMap<String, String> markMap = new HashMap<>();
                    markMap.put("pdid", onlineReadManager.getTag().getId());
                    RDM.stat("event_p31", markMap, ReaderApplication.getApplicationImp());
                }
                break;
            default:
                break;
        }
    }


    /**
     * 选择章节购买
     */
    private void payForChapter() {
        // An equal balance counts as enough: balance 50 and price 50 pays directly. Balance 30 and
        // price 50 starts a charge for 50 and marks the buy as pending, without auto-buy.
        int balance = mBookpage.getBookCore().getReadEngine().getPayPage().getPayInfo().getBalanceInfo().balance;
        if (balance < oneePriceCount) {// 余额不足
            JSPay jspay = new JSPay(this);
            jspay.startChargeDirectly(ReaderPageActivity.this, oneePriceCount, "11");
            buyPending = true;
            autoBuyAfterCharge = false;
            isCoverShown = true;
        } else {
            if (onlineReadManager != null) {
                long chapterId = onlineReadManager.getTag().getCurChapterId();
                PayPriceEvent.startPay(mHandler, book.getBookNetId(), chapterId, this.mBookpage.getBookCore().getReadEngine().getPayPage());
            }
        }
    }



    /**
     * 重载数据
     */
    private void reloadAfterPay() {
        // The pay page's current chapter name and id are copied into the tag so the reread opens
        // that chapter. If the pay page has no chapter, the tag keeps its own.
        PayPageController.PayPage payPage = this.mBookpage.getBookCore().getReadEngine().getPayPage();
        if (onlineReadManager != null) {
            ChapterInfo chapter = payPage.getCurrentChapter();
            OnlineTag onlineTag = onlineReadManager.getTag();
            if (chapter != null) {
                onlineTag.setChapterName(chapter.getChapterName());
                onlineTag.setCurCCID(chapter.getChapterId());
            }
            readOnlineBook(onlineTag, onlineTag.getSourceType());

        }
    }


    /**
     * Returns whether ads are ready. When they are not, it also shows dialog 912.
     */
    private boolean checkAdReady() {
        boolean ready = AdManager.getInstance().isReady();
        if (!ready) {
            showFragmentDialog(912);
        }
        return ready;
    }



    private void handlePayEvent(int eventId) {
        showBatBuyDialog(eventId);
    }


    /**
     * The tag's product id is preferred. The mark's book id is the fallback. With neither, nothing
     * is added.
     */
    private void addToBookShelf() {
        String bookid;
        if (onlineReadManager != null && onlineReadManager.getTag() != null && !TextUtils.isEmpty(onlineReadManager.getTag().getId())) {
            bookid = onlineReadManager.getTag().getId();
        } else {
            if (currentMark == null) {
                return;
            }
            bookid = String.valueOf(currentMark.getBookId());
        }
        new JSAddToBookShelf(this).addById(bookid, "0");
    }



    /**
     * 展示批量下载视图
     */
    private void showBatDownloadView() {
        // A ViewStub removes itself from the hierarchy on inflate, so a second lookup by the stub
        // id would find nothing. The null check limits this to a single inflation.
        if (bottomBarView == null) {
            bottomBarView = ((ViewStub) findViewById(R.id.read_page_bat_download_view)).inflate();
        }
    }


    private void showPushMsgView() {
        if (mAdvertismentView == null) {
            ((ViewStub) findViewById(R.id.push_msg_stub_view)).inflate();
            mAdvertismentView = findViewById(R.id.push_msg);
            mAdvertismentView.setCallback(this);
        }
    }


    private void refreshAfterPay() {
        showBatDownloadDialog(false);
    }


  private WorldNewsListener mWorldNewsListener;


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

    showProgress("正在加载...");

    if (onlineReadManager != null) {
      if (batDownloadManager == null) {
        batDownloadManager = new BatDownloadManager(this);
      }

      // The online path starts the batch at the chapter being read, while the local path below
      // always starts at chapter 0.
      batDownloadManager.setStartChapter(onlineReadManager.getOnlineTag().getCurChapterId());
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
            if (!WorldNewsManager.isShowing()) {
              // The tip shows only when no world-news dialog is open, the read count is over its
              // limit, the user is logged in and the chapter index is exactly 2. It then shows at
              // most once per 24 h (24*60*60*1000 = 86,400,000 ms).
              if (ReadCounter.count > ReadCounter.limit) {
                if (LoginManager.isLoggedIn()) {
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
                      int toBuyChapterId = (int) payPage.getChapterInfo().getChapterId();
                      OnlineTag toBuyTag = onlineReadManager.getOnlineTag();
                      toBuyTag.setCurChapterId(toBuyChapterId);
                      toBuyTag.setChapterName(onlineChapterLoader.getChapterName(toBuyTag.getCurChapterId()));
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
      UserBalanceHelper.getInstance().showVoucherDialog(
          ReaderPageActivity.this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
          }, voucherManager.voucherDetail);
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
    int from = tag.getCurChapterId();
    final String msg;
    if (!isSubForUpdate) {
      BookFollowManager.removeFollow(tag.getId());
      msg = getString(R.string.w8);
    } else {
      msg = getString(R.string.w7);
    }
    ReadPoint point = new ReadPoint();
    point.set(from, 0L);
    updatePayPage(1004, point, "",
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
      JumpActivityUtil.goBackToMain(this, null, true);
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
          JumpActivityUtil.goBackToMain(this, null, true);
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

    private BookDownloadListener bookDownloadListener;

    private int pendingState;

    private OnlineChapterHelper mChapterHelper;

    private com.qq.reader.cservice.adv.AdvBannerView advBannerView;

    private ToastView readerToast;

    private com.qq.reader.module.readpage.business.helper.page.PageAssistHelper pageAssistHelper;

    private VipTipDialog progressDialogHolder;

    private LoadingDialog infoDialog;

    private int pendingAction;

    private boolean pendingRefresh;


    private void refreshPageIfNeeded() {
        // Only redraws when the top page already has content; getTopPage must not return null.
        if (mBookpage != null && mBookpage.getTopPage().hasContent()) {
            mBookpage.invalidate();
            mBookpage.refreshDisplay();
        }
    }


    /**
     * The loader's chapter helper wins over the online manager's. With no helper or no book info,
     * there is no restriction.
     */
    private boolean hasBookTtsRestriction() {
        OnlineChapterHelper chapter = null;
        if (chapterManager != null && chapterManager.getChapterHelper() != null) {
            chapter = chapterManager.getChapterHelper();
        } else if (onlineChapterManager != null && onlineChapterManager.getChapterHelper() != null) {
            chapter = onlineChapterManager.getChapterHelper();
        }
        if (chapter != null && chapter.getBookInfo() != null) {
            return chapter.getBookInfo().isTtsForbidden();
        }
        return false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        CrashReport.setUserSceneTag(this, 193867);
        // Resources are released only when the activity is actually going away. An ordinary stop,
        // such as going to the background, keeps the book, TTS and receivers alive.
        if (isFinishing()) {
            releaseOnExit();
        }
    }


    /**
     * Runs at most once per activity. The flag is set before any cleanup, so a second call while
     * finishing does nothing and receivers are never unregistered twice.
     */
    private void releaseOnExit() {
        if (!isFontChanged) {
            isFontChanged = true;
            clearTtsAndPageState();
            releaseAllResources();
        }
    }


    /**
     * Detaches every TTS hook that points back at this activity, so a running TTS engine cannot
     * call into a finished page.
     */
    private void clearTtsAndPageState() {
        TtsManager.getInstance().removeHandler(mHandler);
        TtsManager.getInstance().setPlayListener(null);
        TtsManager.getInstance().setEngine(null);
        TtsManager.getInstance().setCallback(null);
        ReaderEventHub.getInstance().unregister(this);
        chapterMarks = null;
        currentMark = null;
        mHandler.removeCallbacks(mTouchEndRunnable);
        if (mBookpage != null) {
            // sLastPageIndex is static and survives this activity. It is reset to -1 so the next
            // reader does not start from a stale page index.
            ReaderTextPageView.sLastPageIndex = -1;
        }
    }


    /**
     * Each unregisterReceiver call has its own try block because Android throws
     * IllegalArgumentException for a receiver that was never registered. One failure must not skip
     * the rest of the teardown.
     */
    private void releaseAllResources() {
        if (readerToast != null) {
            readerToast.cancel();
        }
        try {
            unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterObservers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(batteryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(loginClientReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    localReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    adActionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReaderEventHub.getInstance().unregister(this);

        // The chapter data and layout caches are process-wide singletons. They outlive this
        // activity unless they are released and reset here.
        ChapterDataManager.getInstance().release(true);
        ChapterDataManager.reset();
        LayoutCache.reset();

        // The chapter-update and error-correction receivers are only unregistered for online
        // chapter reading, and each only when it is non-null.
        if (QRBook.isOnlineChapterRead(readType)) {
            try {
                if (chapterUpdateReceiver != null)
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(
                            chapterUpdateReceiver);
                if (correctErrorBookReceiver != null)
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(correctErrorBookReceiver);
            } catch (Throwable throwable) {
            }
        }
        if (bookParser instanceof EpubBookParser) {
            // epub parsers are released under the class lock
            synchronized (ReaderPageActivity.class) {
                bookParser.release();
            }
        } else if (bookParser != null)
            bookParser.release();

        PluginManager.release();

        AppConfig.Settings.clearKey(getApplicationContext(), AppConfig.timestampKey);

        // This is a static flag, so it stays true across activities unless it is cleared here.
        OnlineReadConfig.readPageActive = false;
        ChapterDataManager.getInstance().clear();

        // Passing null removes every pending message and runnable. Nothing queued earlier is
        // handled after teardown.
        mHandler.removeCallbacksAndMessages(null);
        clearAdState();
        if (downloadManager != null) {
            // Every TaskStateEnum value is passed so the callback is removed from all task states
            // at once.
            downloadManager.unregister(TaskStateEnum.values(), downloadCallback);
        }
        AdHelper.getInstance().release();
        VipManager.getInstance().release();
        if (progressDialogHolder != null) {
            progressDialogHolder.dismiss();
            progressDialogHolder = null;
        }
        if (mReadPageHelper != null) {
            mReadPageHelper.stop();
        }
        if (advBannerView != null) {
            advBannerView.onDestroy();
        }
        if (mNoteHelper != null) {
            mNoteHelper.release();
        }
        ParagraphCommentUrls.clear();
        notifyLayersStop();
        HistoryInfoHandler.getInstance().close();

        if (mReadPageHelper2 != null) {
            mReadPageHelper2.release();
        }
        syncBookNameToDb();
        System.gc();
    }


    /**
     * Only runs for online books that have a chapter helper. The write happens only when the shelf
     * database already holds a non-empty name that differs from the current one. An empty id or
     * name skips it, and any exception is swallowed.
     */
    private void syncBookNameToDb() {
        try {
            String bookName;
            if (onlineChapterManager != null) {
                final OnlineChapterHelper chapterHelper = onlineChapterManager.getChapterHelper();
                if (chapterHelper == null) {
                    return;
                }
                final String bookId = chapterHelper.getBookInfo().getBookId();
                bookName = chapterHelper.getBookInfo().getBookName();
                if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(bookName)) {
                    return;
                }
                String bookNameInDb = BookshelfDbHelper.getInstance().getBookName(bookId);
                if (!TextUtils.isEmpty(bookNameInDb) && !bookNameInDb.equals(bookName)) {
                    final String finalBookName = bookName;
                    // The database update runs as a ReaderDBTask instead of blocking the teardown
                    // thread.
                    ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
                        @Override
                        public void run() {
                            super.run();
                            BookshelfDbHelper.getInstance().updateBookName("" + bookId, finalBookName);
                            OnlineTag chapterTag = OnlineTagDbHelper.getInstance().getTag("" + bookId);
                            if (chapterTag != null) {
                                chapterTag.setBookName(finalBookName);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean startTts(boolean withParams) {
        if (book != null) {
            long bookNetId = book.getBookNetId();
            if (!CopyrightDbHelper.getInstance().isTtsAllowed(this, bookNetId) || hasBookTtsRestriction()) {
                showToast("版权限制，本书不支持人声朗读");
                return false;
            }
        }
        try {
            initTts(withParams);
            return true;
        } catch (Exception e) {
            // On a start failure the stored voice is set back to "xiaohou" before the error toast
            // is shown.
            AppConfig.Settings.setTtsVoice(this, "xiaohou");
            showToast("人声朗读启动出错，请退出重试，或跟客服联系");
            e.printStackTrace();
            return false;
        }
    }


    /**
     * With withParams true, a fresh session is built from the page currently on screen. With
     * false, an existing session only gets this handler and page controller attached again. In
     * both cases mBookpage must be non-null.
     */
    private void initTts(boolean withParams) {
        // The page-turn animation is stopped and audio-book playback is halted before TTS starts,
        // so the starting page is settled and two audio sources never play together.
        mBookpage.abortAnimation();
        AudioBookPlayer.stop(this);
        if (withParams) {
            TtsStartParams params = new TtsStartParams();
            params.pageController = mBookpage.getBookCore().getPageController();
            params.currentPage = mBookpage.getBookCore().getPageController().getCurrentPage();
            if (onlineReadManager != null) {
                params.readInfo = onlineReadManager.getReadInfo();
                // The read info is overwritten with the visible page's chapter index and offset,
                // so speech starts where the reader is looking.
                params.readInfo.setChapterIndex(params.currentPage.getChapterIndex());
                params.readInfo.setChapterOffset(params.currentPage.getChapterOffset());
                params.readInfo.setChapterName(mChapterHelper.getChapterName(params.readInfo.getChapterIndex()));
            }
            if (onlineChapterManager != null) {
                OnlineChapterHelper chapterHelper = onlineChapterManager.getChapterHelper();
                if (chapterHelper != null) {
                    params.chapterList = chapterHelper.getChapterList();
                }
            }
            params.input = mBookpage.getBookCore().getInput();
            params.mark = currentMark;
            params.readType = readType;
            params.marks = chapterMarks;
            params.handler = getHandler();
            TtsManager.getInstance().start(params);
        } else {
            TtsManager.getInstance().addHandler(mHandler);
            TtsManager.getInstance().attachPageController(mBookpage.getBookCore().getPageController());
        }
        // Only acts when the TTS state is 1. It then forces display mode 3, and it reapplies the
        // view mode only when the screen mode differs from the last one recorded.
        TtsStateCallback callback = () -> {
            if (TtsManager.getInstance().getState() == 1) {
                AppConfig.Settings.setDisplayMode(getApplicationContext(), 3);
                int screenMode = AppConfig.Settings.getScreenMode(getApplicationContext());
                if (screenMode != lastDisplayMode) {
                    lastDisplayMode = screenMode;
                    if (book != null) {
                        book.mTurePageCmd = 102;
                    }
                    mBookpage.setViewMode(AppConfig.Settings.getViewMode(getApplicationContext()));
                }
            }
        };
        TtsManager.getInstance().setCallback(callback);
        // The listener is registered at most once, so repeated TTS starts do not stack duplicate
        // rebuild listeners.
        ensureTurnPageListener();
    }


    private void ensureTurnPageListener() {
        if (mTurnPageController == null) {
            // restarts TTS whenever the pages around it are rebuilt
            mTurnPageController = new com.qq.reader.readengine.turnpage.PageBuildListener() {
                @Override
                public void onPageRebuilt(com.ixlefen.readbase.page.ReadPage page) {
                    // Any rebuild while TTS runs restarts it with its stored start params, keeping
                    // speech in step with the new pages.
                    if (ReaderPageActivity.this.isTtsPlaying()) {
                        TtsManager.getInstance().log("REBUILD", "pageHasRebuid");
                        TtsManager.getInstance().start(TtsManager.getInstance().getStartParams());
                    }
                }

                @Override
                public void onNextPageReady(com.ixlefen.readbase.page.ReadPage page) {
                    if (ReaderPageActivity.this.isTtsPlaying()) {
                        TtsManager.getInstance().log("REBUILD", "pageHasNext");
                        TtsManager.getInstance().start(TtsManager.getInstance().getStartParams());
                    }
                }

                @Override
                public void onLastPageReady(com.ixlefen.readbase.page.ReadPage page) {
                    if (ReaderPageActivity.this.isTtsPlaying()) {
                        TtsManager.getInstance().log("REBUILD", "pageHasLast");
                        TtsManager.getInstance().start(TtsManager.getInstance().getStartParams());
                    }
                }
            };
            mBookpage.getBookCore().getPageController().addPageBuildListener(mTurnPageController);
        }
    }


    /**
     * With no pay page the status is 999, which is not in the list below, so the footer shows book
     * info. Any listed pay status clears the footer.
     */
    private void updateFooterInfo() {
        PayPage payPage = mBookpage.getBookCore().getPayPage();
        int status;
        if (payPage != null) {
            status = payPage.getPayInfo().getStatus();
        } else {
            status = 999;
        }
        String emptyInfo = "";
        if (status != 1000 && status != 1008 && status != 1001 && status != 10042 && status != 1005 && status != 1003
                && status != 10038 && status != 10039 && status != 1004) {
            // Read type 1 requires onlineReadManager to be non-null. Read type 0 falls back to the
            // file name when the short name is blank. Other read types leave the footer unchanged.
            if (book != null && book.getReadType() == 1) {
                int chapterIndex = onlineReadManager.getReadInfo().getCurChapterId();
                mPageFooter.setmFootInfo(getChapterName(chapterIndex));
            } else if (book != null && book.getReadType() == 0) {
                String bookShortName = book.getBookShortName();
                if (bookShortName == null || bookShortName.trim().length() == 0) {
                    bookShortName = BookFileUtils.getFileTitle(book.getBookPath());
                }
                mPageFooter.setmFootInfo(bookShortName != null ? bookShortName : emptyInfo);
            }
        } else {
            mPageFooter.setmFootInfo("");
        }
    }


    private void _loadOnlineBook(OnlineTag tag) {
        initOnlineBook(tag, mHandler);
    }


    /**
     * A null tag does nothing. The manager is created once with the first tag's book id, and later
     * calls reuse it even for a different tag.
     */
    private void initOnlineBook(OnlineTag tag, Handler handler) {
        if (tag == null) {
            return;
        }
        if (onlineChapterManager == null) {
            onlineChapterManager = new OnlineBookManager(getApplicationContext(), tag.getId());
        }
        onlineChapterManager.setHandler(handler);
        // On Wi-Fi the Wi-Fi prefetch mode is enabled; on any other connection the plain prefetch
        // mode is used.
        if (NetWorkUtil.isWifiConnected(this)) {
            onlineChapterManager
                    .enableWifiPrefetch(true);
        } else {
            onlineChapterManager.enablePrefetch(true);
        }

        // While endPageInitialized is true, only the handler and prefetch setup above take effect.
        if (endPageInitialized) {
            return;
        }

        boolean isEnd = false;
        if (onlineChapterManager != null && onlineChapterManager.getChapterHelper() != null
                && onlineReadManager != null && onlineReadManager.getReadInfo() != null) {
            // Before the last chapter, the ad helper decides. At or past the chapter count, only
            // pay mode 1 sets the flag.
            if (onlineReadManager.getReadInfo().getCurChapterId() < onlineChapterManager.getChapterHelper().getBookInfo().getChapterCount()) {
                isEnd = AdHelper.getInstance().shouldShowAd();
            } else if (onlineReadManager.getReadInfo().getSourceType() == 1) {
                isEnd = true;
            }
        }
        // The display-mode switch applies only when the current view mode is 1.
        if (isEnd && AppConfig.Settings.getViewMode(getApplicationContext()) == 1) {
            AppConfig.Settings.setDisplayMode(getApplicationContext(), 2);
            if (book != null) {
                book.mTurePageCmd = 102;
            }
            mBookpage.setViewMode(AppConfig.Settings.getViewMode(getApplicationContext()));
        }
    }


    @Override
    public void onPaySuccess(BookPayResult obj) {
        // A null result is ignored. Otherwise the stat is recorded with style "1" and message 1218
        // carries the result to the handler.
        if (obj != null) {
            Map<String, String> arg = new HashMap<>();
            arg.put("bid", obj.getBookId());
            arg.put("word", "0");
            arg.put("style", "1");
            RDM.stat("event_P138", arg, ReaderApplication.getApplicationImp());
            Message message = Message.obtain();
            message.what = 1218;
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }



    @Override
    public void onPayFailed(BookPayResult obj) {
        Map<String, String> arg = new HashMap<>();
        arg.put("bid", obj.getBookId());
        arg.put("word", "0");
        // Same stat as on success but with style "0". Failures post message 1219.
        arg.put("style", "0");
        RDM.stat("event_P138", arg, ReaderApplication.getApplicationImp());
        Message message = Message.obtain();
        message.what = 1219;
        message.obj = obj;
        mHandler.sendMessage(message);
    }


    private void showBuyingDialog() {
        // Only one buying dialog is shown at a time; a visible one is kept as it is. Touches
        // outside it do not cancel it.
        if (downloadProgressDialog == null || !downloadProgressDialog.isShowing()) {
            downloadProgressDialog = ProgressDialog.show(this, "", "正在购买，请稍候...", true);
            downloadProgressDialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Returns true only if a visible dialog was cancelled. Any exception is treated as nothing
     * dismissed.
     */
    private boolean dismissBuyingDialog() {

        try {
            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                downloadProgressDialog.cancel();

                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }



    public void doFinish() {
        if (QRBook.isOnlineChapterRead(readType)) {
            // An online book that is not downloaded shows dialog 305 instead of leaving. The kapai
            // URL is added when getBookKapaiInfo returns something.
            if (isBookNotDownloaded()) {
                if (getBookKapaiInfo() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("getBookKapaiInfo", true);
                    bundle.putString("kapaiUrl", getBookKapaiInfo().getUrl());
                    showFragmentDialog(305, bundle);
                } else
                    showFragmentDialog(305);
            } else {
                backToMainActivity();
            }
        } else {
            backToMainActivity();
        }
    }


    private void backToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and clears activities above it.
        // Then this one finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    // the result is cached: -1 not checked yet, 1 Meizu M3s, 0 any other device
    private boolean isMeizuM3s() {
        // pendingFontSize must hold -1 before the first call, or the cached value is used without
        // checking the device. BRAND and BOARD are compared case-sensitively.
        if (pendingFontSize != -1) return pendingFontSize == 1;
        String brand = Build.BRAND;
        String board = Build.BOARD;
        if (brand.equals("Meizu") && board.equals("M3s")) {
            pendingFontSize = 1;
        } else {
            pendingFontSize = 0;
        }
        return pendingFontSize == 1;
    }


    private boolean dismissBookInfoDialog() {
        try {
            if (infoDialog != null && infoDialog.isShowing()) {
                infoDialog.cancel();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    private void fetchOnlineTagFromIntent() {
        // The fetched tag is written back into the intent so later reads of the intent see it. The
        // boolean selects message 1235 or 1224, and errors post 1225.
        BundleUtil.fetchFromBundle(getIntent().getExtras(), new BundleUtil.BundleCallback() {
            @Override
            public void onResult(OnlineTag onlineTag, boolean fromWebChapter) {
                getIntent().putExtra("com.xx.reader.OnlineTag", onlineTag);
                getIntent().putExtra("com.xx.reader.OnlineTag.web.chapter", true);
                Message msg = Message.obtain();
                msg.obj = onlineTag;
                if (fromWebChapter) {
                    msg.what = 1235;
                } else {
                    msg.what = 1224;
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Exception e) {
                mHandler.sendEmptyMessage(1225);
            }
        });
    }


    private void showBookInfoDialog() {
        // The dialog is created once and then reused; the user can cancel it.
        if (infoDialog == null) {
            infoDialog = new LoadingDialog(this);
            infoDialog.setCancelable(true);
        }
        infoDialog.setMessage("正在拉取书籍信息...");
        infoDialog.show();
    }

    int chapterTurnCount;

    boolean autoBuyRetry;

    private int currentState;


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
                            YWFileUtil.deleteFile(new File(path));
                            YWFileUtil.deleteFile(new File(DrmManager.getDrmPath(path)));
                            YWFileUtil.deleteFile(new File(DrmManager.getKeyPath(path)));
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
                JumpActivityUtil.reportClick(ReaderPageActivity.this, "by000");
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
        if (LoginManager.isLoggedIn()) {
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
        int price = this.onlineChapterLoader.getBookDetail().getPriceInfo().getPrice();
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

        int totalPrice = this.onlineChapterLoader.getBookDetail().getPriceInfo().getPrice();
        int freeCount = this.onlineChapterLoader.getBookDetail().getPriceInfo().getFreeCount();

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
        int price = this.onlineChapterLoader.getBookDetail().getPriceInfo().getPrice();
        int freeCount = this.onlineChapterLoader.getBookDetail().getPriceInfo().getFreeCount();

        priceView.setText(String.valueOf(price));
        dayView.setText(String.valueOf(freeCount));
        String format = getString(R.string.h0);

        ((TextView) view.findViewById(R.id.book_name)).setText(String.format(format, bookName));

        int balance = this.voucherManager.balance;
        String balanceText = balance + "书币";
        // A negative balance means not yet loaded, so the spinner is shown and the amount left
        // blank.
        if (balance < 0) {
            progressBar.setVisibility(View.VISIBLE);
            balanceText = "";
        } else {
            progressBar.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.tv_user_balance)).setText(balanceText);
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

    private long recordTime;

    private EndPageData endPageData;

    private OnlineReadHelper onlineReadHelper;

    volatile boolean popMenuFlag;


    public void getUserBalanceForRent(final AlertDialog dialog) {
        ReaderTaskHandler.getInstance().addTask(new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
            @Override
            public void onBalance(UserBalance b) {
                // The balance is updated before the message is sent, so the handler sees the new
                // value. The dialog travels with the message. On failure nothing happens, and the
                // dialog is left as it was.
                voucherManager.update(b);
                Message message = mHandler.obtainMessage(8000012);
                message.obj = dialog;
                mHandler.sendMessage(message);

            }

            @Override
            public void onFail() {

            }
        }, String.valueOf(book.getBookNetId()), 0));
    }


    public void getUserBalanceAfterChargeSuccess() {
        ReaderTaskHandler.getInstance().addTask(new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
            @Override
            public void onBalance(UserBalance b) {
                // The balance is updated before message 400008 is sent.
                voucherManager.update(b);

                Message message = Message.obtain();
                message.what = 400008;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFail() {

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
            bookId = tag.getId();
            buyType = tag.getBuyType();
        } else {
            if (currentMark != null)
                bookId = String.valueOf(currentMark.getBookId());
        }

        // With no book id, no purchase starts, no stat is sent and no dialog is shown.
        if (!TextUtils.isEmpty(bookId)) {
            BookPayWorker nqtask = new BookPayWorker(
                    getApplicationContext(), bookId);
            nqtask.setPayType(buyType);
            nqtask.setPayListener(this);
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
            bookId = tag.getId();
            buyType = tag.getBuyType();
        } else {
            if (currentMark != null) {
                bookId = String.valueOf(currentMark.getBookId());
            }
        }

        if (!TextUtils.isEmpty(bookId)) {
            BookPayWorker nqtask = new BookPayWorker(
                    getApplicationContext(), bookId);
            // Pay mode is set only for these two state combinations; any other state leaves the
            // task's own default.
            if (payState == 10019) {
                nqtask.setPayMode(0);
            } else if(payState == 10037 && orderWay == 6){
                nqtask.setPayMode(1);
            }
            nqtask.setPayType(buyType);
            nqtask.setPayListener(this);
            nqtask.start();

            Map<String, String> map = new HashMap<String, String>();
            map.put("bid", bookId);
            map.put("word", "0");
            RDM.stat("event_P137", map, ReaderApplication.getApplicationImp());

            showBuyingDialog();
        }
    }


    private void rentBook() {
        ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener() {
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
        VoteTypeQueryTask voteTypeQueryTask = new VoteTypeQueryTask(book.getBookNetId(), new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String results, long l) {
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
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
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
        	        JumpActivityUtil.openRedPacket(ReaderPageActivity.this, title, bookNetId, chapterNetId, isFromOnline, null);
                    RDM.stat("event_D208", null, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);
        		}
        	});
        }
        if (display) {
        	coverImage.setVisibility(View.VISIBLE);
            if (NightModeUtil.isNightMode())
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
        if (!RookiePresenter.getInstance().isDialogShowing() && !Dialog4TabManager.getInstance().isBusy()) {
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
        if (!RookiePresenter.getInstance().isDialogShowing() && !Dialog4TabManager.getInstance().isBusy()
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
            if (currentMark != null && currentMark.getBookId() > 0 && currentMark.isHardCoverBook()
                    && !myBundle.getBoolean("resultChapterFree", true)) {
                if (LoginManager.isLoggedIn())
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
                            tag.setNeedRefresh(false);
                            ReadPosition mark = new ReadPosition();
                            mark.setOnline(true);
                            mark.setChapterPosition(tag.getCurChapterId(), tag.getLastReadPoint());
                            jumpToPoint(mark, false, true, false);
                        }
                    }

                };
                tag.setNeedRefresh(false);
                ReadPosition mark = new ReadPosition();
                mark.setChapterPosition(tag.getCurChapterId(), tag.getLastReadPoint());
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
        String path = OnlineTagDbHelper.getChapterFilePath(onlineTag.getId(), ccid);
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
                YWFileUtil.deleteFile(desc);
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

    /**
     * Path segments appended to the native vote page URL in showVoteDialogFragment, chosen by
     * voteScene 0, 1 or 2.
     */
    private static final String VOTE_TYPE_GIVE = "reward";

    private static final String VOTE_TYPE_MONTHTICKET = "monthlyticket";

    private static final String VOTE_TYPE_RECOMMEND = "recommend";

    private String adPositionId;

    private BroadcastReceiver getdiscountinfo;

    private String pageName;

    volatile boolean volatileFlag;

    private int configValue;

    private int stateCounter;

    private ReaderHelper readerHelper;

    /**
     * Applies the paragraph-note switches from the local chapter loader. The body mirrors
     * applyChapterSwitchesViaOnline, so change both together.
     */
    private void applyChapterSwitchesViaCache() {
        if (chapterManager != null) {
            OnlineChapterHelper tempData = chapterManager.getChapterHelper();
            if (tempData != null) {
                // With the book's note switch off, the mark state is zeroed and notes are hidden.
                // The explicit switch is left as it was.
                if (!tempData.getBookDetail().isNoteSwitchOn()) {
                    chapterTicketCount = 0;
                    setParagraphNoteVisible(false);
                } else if (tempData.getBookDetail().isNoteSwitchOn()) {
                    // Both config reads pass 1 as their argument. Only mark values 1 and 2 change
                    // the note state below; any other value leaves notes visible in their current
                    // state.
                    chapterTicketCount = AppConfigTimestamp.NoteSwitch.getMarkSwitch(1);
                    explicitSwitchState = AppConfigTimestamp.NoteSwitch.getExplicitSwitch(1);

                    // The reported flag is static on the config class, so the switch values are
                    // sent at most once per process, however many times this runs.
                    if (!AppConfigTimestamp.NoteSwitch.reported) {
                        HashMap<String, String> exData = new HashMap<>();
                        exData.put("mark_switch", String.valueOf(chapterTicketCount == 1 ? 1 : 0));
                        exData.put("explicit_switch", String.valueOf(explicitSwitchState == 1 ? 1 : 0));
                        RDM.stat("event_P11", exData, ReaderApplication.getApplicationImp());
                        AppConfigTimestamp.NoteSwitch.reported = true;
                    }
                    setParagraphNoteVisible(true);
                    if (chapterTicketCount == 1) {
                        updateParagraphNoteState(true);
                    } else if (chapterTicketCount == 2) {
                        updateParagraphNoteState(false);
                    }
                }
            }
        }
        // Runs even when no chapter loader exists. Once the end page is initialized, the explicit
        // switch is cleared both in config and locally.
        if (endPageInitialized) {
            AppConfigTimestamp.NoteSwitch.setExplicitSwitch(0);
            explicitSwitchState = 0;
        }
    }

    /**
     * Same rules as applyChapterSwitchesViaCache, but read from the online chapter manager.
     */
    private void applyChapterSwitchesViaOnline() {
        if (onlineChapterManager != null) {
            OnlineChapterHelper tempData = onlineChapterManager.getChapterHelper();
            if (tempData != null) {
                if (!tempData.getBookDetail().isNoteSwitchOn()) {
                    chapterTicketCount = 0;

                    setParagraphNoteVisible(false);
                } else if (tempData.getBookDetail().isNoteSwitchOn()) {
                    chapterTicketCount = AppConfigTimestamp.NoteSwitch.getMarkSwitch(1);
                    explicitSwitchState = AppConfigTimestamp.NoteSwitch.getExplicitSwitch(1);

                    if (!AppConfigTimestamp.NoteSwitch.reported) {
                        HashMap<String, String> exData = new HashMap<>();
                        exData.put("mark_switch", String.valueOf(chapterTicketCount == 1 ? 1 : 0));
                        exData.put("explicit_switch", String.valueOf(explicitSwitchState == 1 ? 1 : 0));
                        RDM.stat("event_P11", exData, ReaderApplication.getApplicationImp());
                        AppConfigTimestamp.NoteSwitch.reported = true;
                    }
                    setParagraphNoteVisible(true);
                    if (chapterTicketCount == 1) {
                        updateParagraphNoteState(true);
                    } else if (chapterTicketCount == 2) {
                        updateParagraphNoteState(false);
                    }
                }
            }
        }
        if (endPageInitialized) {
            AppConfigTimestamp.NoteSwitch.setExplicitSwitch(0);
            explicitSwitchState = 0;
        }
    }

    public PageFooter getPageFooter() {
        return mPageFooter;
    }


    public void setAutoBuyAfterCharge(boolean auto) {
        autoBuyAfterCharge = auto;
        // While TTS is playing, onlineReadManager and its tag are dereferenced without a null
        // check, so they must be set by then.
        if (TtsManager.getInstance().isPlaying()) {
            TtsManager.getInstance().updateReadInfo(onlineReadManager.getOnlineTag().getReadPosition(),
                    onlineReadManager.getOnlineTag().getId());
        }
    }

    /**
     * Does nothing while the activity is finishing, so no dialog is opened on a closing activity.
     */
    public void showCloseWorldNewsDialog() {
        if (isFinishing()) {
            return;
        }
        showFragmentDialog(909, null);
    }

    public DisplayStrategy getShowWorldNewsStrategy() {
        return new DefaultDisplayStrategy();
    }

    public void setAdvLayerWorldNewsCallback(WorldNewsCallback listener) {
        mWorldNewsListener = listener;
    }

    /**
     * Returns null while finishing; callers must handle a null context.
     */
    public Context getWorldNewsContext() {
        if (!isFinishing()) {
            return ReaderPageActivity.this;
        } else {
            return null;
        }
    }

    @Override
    public void WorldNewsPlaying() {
        if (null != mWorldNewsListener) {
            mWorldNewsListener.WorldNewsPlaying();
        }
    }

    @Override
    public void WorldNewsPlayOver() {
        if (null != mWorldNewsListener) {
            mWorldNewsListener.WorldNewsPlayOver();
        }
    }

    public void showVoteDialogFragment(int voteScene, int from, boolean generateUUID) {
        StringBuilder builder = new StringBuilder("uniteqqreader://nativepage/client/");
        switch (voteScene) {
            case 0:
                builder.append(VOTE_TYPE_GIVE);
                break;
            case 1:
                builder.append(VOTE_TYPE_RECOMMEND);
                break;
            case 2:
                builder.append(VOTE_TYPE_MONTHTICKET);
                break;
        }
        builder.append("?bid=").append(book.getBookNetId()).append("&cid=").append(getCurrentChapterIndex())
                .append("&isFrom=").append(from);
        EndPageLogger.log("ReadPageLog", "showVoteDialogFragment isWelfare: " + generateUUID);
        // The uuid parameter is added only when generateUUID is true. It is looked up for the
        // current chapter index.
        if (generateUUID) {
            long uuid = getChapterUUIDNew(getCurrentChapterIndex());
            builder.append("&uuid=").append(uuid);
            EndPageLogger.log("ReadPageLog", "showVoteDialogFragment uuid: " + uuid);
        }
        try {
            // Any exception from opening the URL is printed and swallowed, so a bad URL never
            // crashes the page.
            URLCenter.excuteURL(this, builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onShowSecondBtn(PayPageInfo payPageInfo) {
        // The event is reported only for this one button type; all other types are ignored.
        if (payPageInfo.getButtonType() == 10033) {
            HashMap<String, String> param = new HashMap<>();
            param.put("pdid", String.valueOf(getBookNetID()));
            RDM.stat("event_p30", param, ReaderApplication.getApplicationImp());
        }
    }


    // True when a bought book has expired, or when a chapter record exists without cached info.
    private boolean shouldShowBuyPrompt(OnlineChapterHelper info) {
        // The bought check uses the book's net id. The record check below uses the chapter
        // helper's book id instead.
        boolean isBuy = ChapterDbHandler.getInstance("" + book.getBookNetId()).isBought(String.valueOf(book.getBookNetId()));
        boolean expire = false;
        if (isBuy) {
            long timeBuy = info.getBookDetail().getExpireTime();
            // An expire time of zero or less counts as expired, the same as a past time.
            if (timeBuy <= 0 || timeBuy < System.currentTimeMillis()) {
                expire = true;
            }
        }
        boolean hasRecord = false;
        // A chapter record is looked for only when the helper has no download info. A record whose
        // time is 0 counts as absent.
        if (TextUtils.isEmpty(onlineChapterManager.getChapterHelper().getDownloadInfo())) {
            OnlineChapterInfo chapterinfo = ChapterDbHandler.getInstance(onlineChapterManager.getChapterHelper().getBookId())
                    .getChapterInfo(onlineChapterManager.getChapterHelper().getBookId());
            if (chapterinfo != null && chapterinfo.getTime() != 0) {
                hasRecord = true;
            } else {
                hasRecord = false;
            }
        } else {
            hasRecord = false;
        }
        if (expire || hasRecord)
            return true;
        else
            return false;
    }

    /**
     * Records the current chapter for ad config. The paid flag is updated only when the chapter id
     * is beyond the book's max chapter id; otherwise the previous value stays.
     */
    private void updateAdStateByTag(final OnlineTag onlineTag) {
        if (onlineChapterManager != null && onlineChapterManager.getChapterHelper() != null) {
            boolean needNormalCheck = onlineTag.getCurChapterId()
                    > onlineChapterManager.getChapterHelper().getBookDetail().getMaxChapterId();
            AdConfigManager.getInstance().setCurrentChapterId(onlineTag.getCurChapterId());
            if (needNormalCheck) {
                if (onlineTag.getSourceType() == 1) {
                    // With pay mode 1, the paid flag is looked up on a DB task. It is set later
                    // and asynchronously, so code that runs right after this may still see the old
                    // value.
                    ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {

                        @Override
                        public void run() {
                            super.run();
                            ChapterRecord chapterInfo = ChapterDbHandler.getInstance(onlineTag.getId())
                                    .getChapterRecord(onlineTag.getId(), onlineTag.getCurChapterId());
                            if (chapterInfo != null && chapterInfo.isPaid()) {
                                AdConfigManager.getInstance().setChapterPaid(true);
                            } else {
                                AdConfigManager.getInstance().setChapterPaid(false);
                            }
                        }
                    });
                } else {
                    AdConfigManager.getInstance().setChapterPaid(false);
                }
            }
            // Called whenever a chapter helper exists, whether or not the paid flag changed.
            hideBottomView();
        }
    }

    @Override
    public int calculateUnBuyChapterPrice() {
        // Returns 0 when either manager is missing.
        if (onlineChapterManager != null && onlineReadManager != null) {
            return onlineChapterManager.getUnBuyChapterPrice(onlineReadManager.getOnlineTag().getCurChapterId());
        } else {
            return 0;
        }
    }


    @Override
    public void autoObtainGift() {
        // Page type 1003 is passed as the publish flag. isVip is false when there is no online
        // manager.
        int chapterType = mBookpage.getBookCore().getPageManager().getCurrentPage().getPageType();
        boolean isVip = onlineChapterManager != null && onlineChapterManager.getChapterHelper().getBookDetail().isVip();
        boolean isPublish = chapterType == 1003;
        long readTime = mPageFooter.getReadingTime();
        RookieGift rookiePkg = RookiePresenter.getInstance().getRookieGift("p4", book.getBookNetId(), isPublish, readTime, isVip);
        if (rookiePkg != null) {
            RookiePresenter.getInstance().showGift(this, rookiePkg);
            // Set only when a gift was actually shown.
            fullFreeBlack = true;
        }
    }


    public void onADClose(final RewardVideoAd adInfo) {
        // Acts only for a rewarded close that carries a message. The reload and toast are posted
        // to mHandler rather than run in the callback.
        if (adInfo != null && adInfo.isRewarded() && !TextUtils.isEmpty(adInfo.getMessage())) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    reloadAfterPay();
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), adInfo.getMessage(), 0).show();
                }
            });
        }
    }


    public void onVideoCached(final RewardVideoAd cachedrewardVideoAd) {
        Logger.e("ReadPageLog", Logger.formatLogMsg("RewardVideoAdListener.onVideoCached", "cachedrewardVideoAd video cached", ""));
        // The cache is marked for this position even when the ad is not shown below.
        RewardAdManager.getInstance().markVideoCached("204113");
        // The ad is shown only while the progress dialog is still up, meaning the user is still
        // waiting. Nulling the dialog keeps a later callback from showing it again. show still
        // runs if cancel throws.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.cancel();
                mProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            cachedrewardVideoAd.show(ReaderPageActivity.this);
        }
    }


    public void onReward(RewardVideoAd rewardVideoAd) {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("cl", "204113");
        stringStringMap.put("aid", adPositionId);
        stringStringMap.put("bid", String.valueOf(getBookNetID()));
        stringStringMap.put("returnid", "GDT_POSITION_ID_PLACEHOLDER");
        stringStringMap.put("dsp", "GDT");
        RDM.stat("event_p46", stringStringMap, ReaderApplication.getApplicationImp());
    }


    public void onVideoShow() {
        Logger.e("ReadPageLog", Logger.formatLogMsg("RewardVideoAdListener.onVideoShow", "", ""));

        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("cl", "204113");
        stringStringMap.put("aid", adPositionId);
        stringStringMap.put("bid", String.valueOf(getBookNetID()));
        stringStringMap.put("returnid", "GDT_POSITION_ID_PLACEHOLDER");
        stringStringMap.put("dsp", "GDT");
        RDM.stat("event_B440", stringStringMap, ReaderApplication.getApplicationImp());
    }


    /**
     * The failure is always reported. UI handling happens only while the progress dialog is
     * showing.
     */
    public void onError(int code, String message, final RewardVideoAd rewardVideoAd) {
        Logger.e("ReadPageLog", Logger.formatLogMsg("RewardVideoAdListener.onError", "onError", message));
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("cl", "204113");
        stringStringMap.put("aid", adPositionId);
        stringStringMap.put("bid", String.valueOf(getBookNetID()));
        stringStringMap.put("failed_reason", "" + code);
        stringStringMap.put("returnid", "GDT_POSITION_ID_PLACEHOLDER");
        stringStringMap.put("dsp", "GDT");
        RDM.stat("event_B468", stringStringMap, ReaderApplication.getApplicationImp());
        if (isFinishing() || mProgressDialog == null || !mProgressDialog.isShowing()) {
            return;
        }
        progressCancel();
        // Retries only when the manager allows it for this code and position. Otherwise the user
        // gets a generic retry-later toast.
        if (RewardAdManager.getInstance().shouldRetry(code, "204113")) {
            rewardVideoAd.retry(true);
            Map<String, String> param = new HashMap<>();
            param.put("cl", "204113");
            param.put("aid", adPositionId);
            param.put("bid", String.valueOf(getBookNetID()));
            param.put("returnid", "GDT_POSITION_ID_PLACEHOLDER");
            RDM.stat("event_A325", param, ReaderApplication.getApplicationImp());
        } else {
            ReaderToast.makeText(getApplicationContext(), "出错啦，请稍后重试", 0).show();
        }
    }


    /**
     * Remaining ad-free time in ms. For example, an end time 60,000 ms ahead turns ad-free on now
     * and off after 60 s. At exactly 0 the reset is posted with no delay.
     */
    private void startAdFreeCountdown() {
        long adFreeTime = AppConfigTimestamp.AdFree.getAdFreeEndTime() - System.currentTimeMillis();
        if (0 <= adFreeTime) {
            AdConfigManager.getInstance().setAdFree(true);
            hideBottomView();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AdConfigManager.getInstance().setAdFree(false);
                }
            }, adFreeTime);
        } else {
            AdConfigManager.getInstance().setAdFree(false);
        }
    }

    /**
     * Only when VIP no-ad is active with time left. When that time runs out, ad config is
     * requested again: type 0 uses the local-book request, any other type the online one.
     */
    private void scheduleVipAdCheck(final int type) {
        long adTime = AppConfigTimestamp.AdFree.getVipNoAdEndTime() - System.currentTimeMillis();
        if (AdConfigManager.getInstance().isVipNoAd() && adTime > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.i("ReadPageLog", "checkVipNoADStatue()", true);
                    if (type == 0) {
                        requestLocalBookAdvControl();
                    } else {
                        requestAdvDisplayControlData();
                    }
                }
            }, adTime);
        }
    }


    private void requestLocalBookAdvControl() {
        Logger.i("ReadPageLog", "getLocalBookAdvDisplayControl()", true);
        // The local-book path updates config with mode 0, sends 1284 with arg1 0 and sets bottom
        // view status 3. A failed request changes nothing.
        AdManager.getInstance().requestBookConfig(String.valueOf(getBookNetID()),
                AdRequestHelper.getUserInfo(), AdRequestHelper.getAppInfo(), new ConfigRequestListener() {
                    @Override
                    public void onSuccess() {
                        String bookId = String.valueOf(getBookNetID());
                        AdConfigManager.getInstance().updateBookConfig(bookId, 0);
                        if (AdConfigManager.getInstance().hasAd()
                                || AdConfigManager.getInstance().getAdInfo() != null) {
                            Message msg = Message.obtain();
                            msg.what = 1284;
                            msg.arg1 = 0;
                            getHandler().sendMessage(msg);
                        }
                        if (null != fixedBottomView) {
                            fixedBottomView.setDataStatus(3);
                        }
                    }
                    @Override
                    public void onFail(ErrorBean errorBean) {

                    }
                });
    }


    private void requestAdvDisplayControlData() {
        Logger.i("ReadPageLog", "getAdvDisplayControlData()", true);
        AdManager.getInstance().requestBookConfig(String.valueOf(getBookNetID()),
                AdRequestHelper.getUserInfo(), AdRequestHelper.getAppInfo(), new ConfigRequestListener() {
                    @Override
                    public void onSuccess() {
                        Logger.i("readerpage", "onSuccess");
                        // Book and activity are set on the config manager before updateBookConfig
                        // runs with mode 1.
                        AdConfigManager.getInstance().setBook(book);
                        AdConfigManager.getInstance().setActivity(ReaderPageActivity.this);
                        String bookId = String.valueOf(getBookNetID());
                        AdConfigManager.getInstance().updateBookConfig(bookId, 1);
                        if (AdConfigManager.getInstance().hasAd()
                                || AdConfigManager.getInstance().getAdInfo() != null) {
                            Message msg = Message.obtain();
                            msg.what = 1284;
                            msg.arg1 = 1;
                            getHandler().sendMessage(msg);
                            scheduleGuideTimer(true);
                        }
                        TtsAdManager.getInstance().setAdEnabled(bookId, AdConfigManager.getInstance().hasAd());

                        // Only the first ad position that has a vip rule is considered. The loop
                        // breaks after it, whether or not the pay mode was switched.
                        for (AdPosition model : AdConfigManager.getInstance().getAdPositions()) {
                            String adChapterId = model.getPositionId();
                            AdPositionConfig adConfig = AdConfigManager.getInstance().getPositionConfig(adChapterId);
                            if (adConfig == null || null == adConfig.getRules() || adConfig.getRules().getRule("vip") == null) {
                                continue;
                            }
                            if (onlineReadManager != null && null != onlineReadManager.getOnlineTag()
                                    && onlineReadManager.getOnlineTag().getSourceType() != 1
                                    && AdConfigManager.getInstance().isVipFreeEnabled()
                                    && null != mBookpage) {
                                // Switching the tag to pay mode 1 and reloading on the UI thread
                                // re-renders the current chapter as VIP-free. isSyncing marks that
                                // this reload is pending.
                                onlineReadManager.getOnlineTag().setSourceType(1);
                                isSyncing = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadAfterPay();
                                    }
                                });
                            }
                            break;
                        }
                        if (null != fixedBottomView) {
                            fixedBottomView.setDataStatus(1);
                        }
                        if (null != mBookpage && null != mBookpage.getPageLayers() && null != mBookpage.getPageLayers().getHandler()) {
                            // Sent on both success and failure, so page layers are always notified
                            // once the config request ends.
                            mBookpage.getPageLayers().getHandler().sendEmptyMessage(80000009);
                        }
                    }
                    @Override
                    public void onFail(ErrorBean errorBean) {
                        Logger.e("readerpage", "requestSingleBookConfigData failed." + errorBean.getErrorMsg());
                        if (null != mBookpage && null != mBookpage.getPageLayers() && null != mBookpage.getPageLayers().getHandler()) {
                            mBookpage.getPageLayers().getHandler().sendEmptyMessage(80000009);
                        }
                    }
                });
    }

    private void showRewardAdResult(final String message, final AdRewardVideoInfo videoInfo, final AdContextInfo contextInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (videoInfo != null) {
                    // The reward time is in minutes and is stored as an absolute end time in ms.
                    // For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms from now.
                    AppConfigTimestamp.AdFree.setAdFreeEndTime(videoInfo.getVideoAdFreeTime() * 60 * 1000 + System.currentTimeMillis());
                    AdConfigManager.getInstance().setAdFree(true);
                    refreshPage();
                    // The page cache is cleared after the refresh, so later pages are built with
                    // ad-free already on.
                    mBookpage.getBookCore().getPageCache().clear();
                    hideBottomView();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AdConfigManager.getInstance().setAdFree(false);
                        }
                    }, videoInfo.getVideoAdFreeTime() * 60 * 1000);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("cl", String.valueOf(videoInfo.getRewardVideoPositionId()));
                    hashMap.put("bid", String.valueOf(getBookNetID()));
                    if (null != contextInfo)
                        hashMap.putAll(contextInfo.getAdStatPositionInfo());
                    RDM.stat("event_B466", hashMap, ReaderApplication.getApplicationImp());
                }
                // The toast is shown even when videoInfo is null and nothing was granted.
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), message, 0).show();
            }
        });
    }

    private boolean adVipTipShown;

    private int readActionType;


    /**
     * Asks the server to deliver the no-ad reward for this ad position and book. When giveReward
     * is true, the result is shown at once. When it is false, the message is stored on the
     * listener for onAdClose to show. A body that is not JSON is printed and dropped, and a
     * network error is only logged, so the user sees nothing in either case.
     */
    private void giveNoAdReward(final ReadPageRewardVideoListener rewardListener, final AdRewardVideoInfo rewardVideoInfo, final AdContextInfo adContextInfo, final boolean giveReward) {
        if (rewardVideoInfo != null) {
            AdRewardVideoLogger.logGiveRewardStart("ReaderPageActivity.giveNoAdReward()");
            RewardVideoDeliverNewTask rewardVideoDeliverNewTask = new RewardVideoDeliverNewTask(new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask newWeChatTask, String data, long taskId) {
                    AdRewardVideoLogger.logGiveRewardJson("ReaderPageActivity.giveNoAdReward()", data);
                    try {
                        JSONObject responeObject = new JSONObject(data);
                        int code = responeObject.optInt("code");
                        if (code == 0) {
                            String rewardMessage = responeObject.optString("rewardMessage");
                            // An empty message shows nothing here and also makes onAdClose skip
                            // the result, because it checks for a non-empty message too.
                            if (!TextUtils.isEmpty(rewardMessage)) {
                                // onFail passes true, so the result shows immediately. onReward
                                // passes false and waits for onAdClose, which shows the message
                                // only when the reward was verified.
                                if (giveReward) {
                                    showRewardAdResult(rewardMessage, rewardVideoInfo, adContextInfo);
                                } else {
                                    rewardListener.setRewardMessage(rewardMessage);
                                }
                            }
                            // The stat is sent only on code 0, whether or not a message came back.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("cl", String.valueOf(rewardVideoInfo.getRewardVideoPositionId()));
                            params.put("bid", String.valueOf(getBookNetID()));
                            if (adContextInfo != null) {
                                params.putAll(adContextInfo.getAdStatPositionInfo());
                            }
                            RDM.stat("event_B456", params, ReaderApplication.getApplicationImp());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask newWeChatTask, Exception e) {
                    AdRewardVideoLogger.logGiveRewardError("ReaderPageActivity.giveNoAdReward()", e.getMessage());
                }
            }, rewardVideoInfo.getRewardVideoPositionId(), getBookNetID());
            ReaderTaskHandler.getInstance().addTask(rewardVideoDeliverNewTask);
        } else if (readType == 0) {
            rewardListener.setRewardMessage("开启无广畅读" + rewardVideoInfo.getVideoAdTitle() + "分钟");
        }
    }


    private void hideBottomView() {
        PageFixedBottomView bottomView = fixedBottomView;
        if (bottomView != null) {
            bottomView.hide();
        }
    }


    /**
     * Restarts playback from the current position only when TTS is playing this same book.
     * Otherwise nothing happens.
     */
    private void restartTts() {
        if (TtsManager.getInstance().isPlaying()) {
            if (TtsManager.getInstance().isCurrentBook(book)) {
                TtsManager.getInstance().playFrom(TtsManager.getInstance().getCurrentPosition());
            }
        }
    }


    /**
     * All three must hold: playing, TTS mode, and this book.
     */
    private boolean isTtsReadingCurrentBook() {
        return TtsManager.getInstance().isPlaying() && TtsFacade.myFacade().isTtsMode()
                && TtsManager.getInstance().isCurrentBook(book);
    }


    /**
     * When isSet is false, the count stored earlier is reused. Marking happens only for a positive
     * count, online chapter reading, and a current chapter id no greater than the count. For
     * example, with a count of 3, chapter 2 is marked and chapter 4 is not. Any exception is
     * printed and swallowed.
     */
    private void updateRecBookControl(int mRecBookControlCount, boolean isSet) {
        try {
            if (isSet) {
                this.mRecBookControlCount = mRecBookControlCount;
            }
            if (this.mRecBookControlCount > 0 && QRBook.isOnlineChapterRead(readType) && isInnerShowChapters()) {
                QRBook currentBook = book;
                if (currentBook != null) {
                    String bookId = String.valueOf(currentBook.getBookNetId());
                    RecBookManager.getInstance().markInnerShow(bookId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isInnerShowChapters() {
        return getOnlineChapterId() <= mRecBookControlCount;
    }


    /**
     * This runs only when no world-news view is showing and the user is an ad VIP. The tag's state
     * is set to 1 before the reload is queued, so later calls find it already 1 and do not reload
     * again.
     */
    private void refreshVipStateIfNeeded() {
        if (AbsWorldNewsAnimView.isShowing()) {
            return;
        }
        if (!AdVipManager.getInstance().isAdVip()) {
            return;
        }
        OnlineReadTask readTask = this.onlineReadManager;
        if (readTask != null && readTask.getOnlineTag() != null && this.onlineReadManager.getOnlineTag().getAdvState() != 1
                && mBookpage != null) {
            this.onlineReadManager.getOnlineTag().setAdvState(1);
            isSyncing = true;
            // runOnUiThread runs the reload inline when already on the main thread; otherwise it
            // posts the reload there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadAfterPay();
                }
            });
        }
    }


    /**
     * The tip shows at most once per activity instance because of adVipTipShown. For ad VIPs it
     * also shows once per book through the recorder. Whether it shows depends on the chapter: a
     * charged chapter needs isChargeChapterToast, and a free chapter needs isFreeChapterToast.
     */
    private void showAdVipTip(long bookId) {
        if (adVipTipShown) {
            return;
        }
        if (!AbsWorldNewsAnimView.isShowing()) {
            if (progressDialogHolder == null) {
                progressDialogHolder = new VipTipDialog(this);
            }
            if (AdVipManager.getInstance().isAdVip()) {
                AdVipTipConfig tipConfig = AdVipManager.getInstance().getAdVipTipConfig();
                if (tipConfig != null && !AdVipTipRecorder.getInstance().hasShown(bookId)) {
                    OnlineBookManager chapterManager = this.onlineChapterManager;
                    if (chapterManager != null && chapterManager.getOnlineOperator() != null) {
                        OnlineReadTask readTask = this.onlineReadManager;
                        if (readTask != null && readTask.getOnlineTag() != null) {
                            OnlineChapter chapter = this.onlineChapterManager.getOnlineOperator().getBookInfo()
                                    .getChapter(this.onlineReadManager.getOnlineTag().getCurChapterId());
                            // If the current chapter is not found, the method returns without
                            // marking anything, so a later call can try again.
                            if (chapter == null) {
                                Logger.e("ReadPageLog", "showAdVipTip showAdVipTipError bid: " + bookId);
                                return;
                            }
                            boolean booleanIsFree = chapter.getBooleanIsFree();
                            boolean chargeChapterToast = tipConfig.isChargeChapterToast();
                            boolean freeChapterToast = tipConfig.isFreeChapterToast();
                            if (!booleanIsFree && chargeChapterToast) {
                                progressDialogHolder.showTip(getResources().getString(R.string.ye));
                                AdVipTipRecorder.getInstance().markShown(bookId);
                                adVipTipShown = true;
                            } else if (booleanIsFree && freeChapterToast) {
                                progressDialogHolder.showTip(getResources().getString(R.string.ye));
                                AdVipTipRecorder.getInstance().markShown(bookId);
                                adVipTipShown = true;
                            }
                            Logger.d("ReadPageLog",
                                    "showAdVipTip bid: " + bookId + " isFreeChapter: " + booleanIsFree
                                    + " isChargeChapterToast: " + chargeChapterToast + " isFreeChapterToast: " + freeChapterToast);
                            return;
                        }
                    }
                    Logger.e("ReadPageLog", "showAdVipTip showAdVipTipError bid: " + bookId);
                }
            } else if (AdVipTipRecorder.getInstance().isVipExpired()) {
                progressDialogHolder.showTip(getResources().getString(R.string.yd));
                adVipTipShown = true;
                Logger.d("ReadPageLog", "showAdVipTip vip Expired!");
            }
        }
    }


    // Shown at most once a day
    private void showDailyVipTip() {
        if (AbsWorldNewsAnimView.isShowing()) {
            return;
        }
        // The threshold is 86,400,000 ms. If the clock is set back before the last tip time, the
        // interval is negative and no tip is shown.
        long interval = System.currentTimeMillis() - AppConfig.VipTip.getLastTipTime();
        if (interval > 24 * 60 * 60 * 1000) {
            if (progressDialogHolder == null) {
                progressDialogHolder = new VipTipDialog(this);
            }
            progressDialogHolder.showTipWithPrice(getResources().getString(R.string.yl), buildPriceText());
            // The time is saved only after the tip is shown, so a skipped call does not restart
            // the 24-hour wait.
            AppConfig.VipTip.setLastTipTime(System.currentTimeMillis());
            RDM.stat("event_p33", null, ReaderApplication.getApplicationImp());
        }
    }


    /**
     * A null bundle does nothing. When logged in, the dialog is shown only if this activity is a
     * FragmentActivity, and it opens from init's success callback, not directly here.
     */
    private void showOpenVipDialog(final String vipFromStr, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String openTime = bundle.getString("open_time");
        String costYuan = bundle.getString("cost_yuan");
        int costBookcoin = bundle.getInt("cost_bookcoin");
        String vip_paysource = bundle.getString("vip_paysource");

        final Bundle extraBundle = bundle;
        if (LoginManager.isLoggedIn()) {
            if (getFromActivity() instanceof FragmentActivity) {
                // The month options of the open-VIP offer, shown once its config came.
                final ReaderPageOpenVipDialog readerPageOpenVipDialog = new ReaderPageOpenVipDialog();
                DataCallback<String> onFinishVipCallback = new DataCallback<String>() {
                    @Override
                    public void onSuccess(String itemID, int feeID) {
                        readerPageOpenVipDialog.show(((FragmentActivity) getFromActivity()).getSupportFragmentManager());
                    }

                    @Override
                    public void onFailure(String itemID, int feeID) {
                    }
                };

                if (null == vip_paysource) {
                    vip_paysource = "0";
                }
                readerPageOpenVipDialog.init(getFromActivity(), vip_paysource, onFinishVipCallback);
            }
        } else {
            // When not logged in, the profile is fetched again after login. The user is then
            // rebuilt as an ad VIP, or this method is called again, and now that the user is
            // logged in it takes the dialog branch.
            runAfterLogin(new Runnable() {
                @Override
                public void run() {
                    ProfileNetTask newTask = new ProfileNetTask(new NetTaskListener() {
                        @Override
                        public void onConnectionRecieveData(ReaderProtocolTask newWeChatTask, String data, long taskId) {
                            try {
                                JSONObject json = new JSONObject(data);
                                LoginUser.parseUserData(LoginManager.getLoginUser(), json);

                                // Both outcomes are posted to the main looper, so the rebuild or
                                // the dialog runs on the UI thread whichever thread delivers the
                                // response.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginUser userinfo = LoginManager.getLoginUser();
                                        if (userinfo == null) return;
                                        if (userinfo.isVip(ReaderApplication.getApplicationImp())) {
                                            rebuildAfterOpenAdVip();
                                        } else {
                                            showOpenVipDialog(vipFromStr, extraBundle);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConnectionError(ReaderProtocolTask newWeChatTask, Exception e) {
                        }
                    });
                    ReaderTaskHandler.getInstance().addTask(newTask);
                }
            });
        }
    }


    /**
     * This applies only to online chapter reading.
     */
    public void rebuildAfterOpenVip() {
        if (QRBook.isOnlineChapterRead(readType)) {
            PayPageController payPageController = mBookpage.getBookCore().getPayPageController();
            int errorCode = payPageController.getPayCode();
            // Any pay code outside these four needs only a page refresh and rebuild. These four
            // keep the pay page and rewrite its monthly-pay texts.
            if (errorCode != 1003 && errorCode != 1009 && errorCode != 10038 && errorCode != 10039) {
                refreshPage();
                mBookpage.getBookCore().getPageController().rebuildPage();
                return;
            }
            // Pay popup for the chapter or the whole book, with or without monthly pay
            PayPageController.PayPage payPage = payPageController.getPayPage();
            String monthlyPaid = payPage.isMonthlyUser() ? getString(R.string.vu) : getString(R.string.vr);
            String btn = getString(payPage.isMonthlyUser() ? R.string.w3 : R.string.w5);
            OnlineBookManager chapterManager = this.onlineChapterManager;
            // On a monthly book, both the label and the button text are replaced, whatever
            // isMonthlyUser returned.
            if (chapterManager != null && chapterManager.getOnlineOperator().isMonthlyBook()) {
                monthlyPaid = getString(R.string.vt);
                btn = getString(R.string.w4);
            }

            updatePayInfo(1003, payPage.getPayAmount(), payPage.getMonthlyPaidText(), payPage.getMonthlyButtonCount(),
                    monthlyPaid, btn, payPage.getPageIndex(), "", payPage.getReadResult());
            // The message goes out 150 ms later and carries the pay page read again from the
            // controller.
            Message msg = Message.obtain();
            msg.what = 1212;
            msg.obj = mBookpage.getBookCore().getPayPageController().getPayPage();
            msg.arg1 = 100;
            mHandler.sendMessageDelayed(msg, 150L);
        }
    }


    /**
     * The ad-VIP flag is set before the refresh and rebuild, so both run with it already marked as
     * opened.
     */
    private void rebuildAfterOpenAdVip() {
        AdVipManager.getInstance().setAdVipOpened(true);
        refreshPage();
        mBookpage.getBookCore().getPageController().rebuildPage();
        hideBottomView();
        Logger.i("ReadPageLog", "rebuildAfterOpenAdVip()", true);

        // The ad control request matches the reading mode: online chapters or a local book.
        if (QRBook.isOnlineChapterRead(readType)) {
            requestAdvDisplayControlData();
        } else {
            requestLocalBookAdvControl();
        }
    }


    public long getOnCreateTrigerTime() {
        return advShowTime;
    }


    /**
     * The pay info is applied only when the server returns code 0. Connection errors are ignored,
     * and the earlier pay info stays in place.
     */
    private void fetchVipPayInfo() {
        ReaderVipPayInfoTask newTask = new ReaderVipPayInfoTask(String.valueOf(getBookNetID()), new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask newWeChatTask, String data, long taskId) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") == 0) {
                        VipPayInfoManager.getInstance().parse(jsonObject.optJSONObject("data"));
                        if (mBookpage.getPageLayers() != null && mBookpage.getPageLayers().getHandler() != null)
                            mBookpage.getPageLayers().getHandler().sendEmptyMessage(1268);

                        boolean showGuides = ChargeGuide.shouldShow(VipPayInfoManager.getInstance().getPayInfo().getGuideType());
                        if (showGuides) {
                            // The guide timer is scheduled only when ChargeGuide accepts the guide
                            // type that was just parsed.
                            scheduleGuideTimer(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask newWeChatTask, Exception e) {
            }
        });
        ReaderTaskHandler.getInstance().addTask(newTask);
    }


    /**
     * Returns false whenever the manager, the operator or the book info is null.
     */
    private boolean isFreeChapterAd() {
        if (onlineChapterManager != null
                && onlineChapterManager.getOnlineOperator() != null
                && onlineChapterManager.getOnlineOperator().getBookInfo() != null) {
            OnlineBookInfo BookInfo
                    = onlineChapterManager.getOnlineOperator().getBookInfo();
            if (BookInfo != null
                    && BookInfo.hasFreeChapterAd()) {
                return true;
            }
        }
        return false;
    }


    public boolean canShowGiftObtainSuccessDialog() {
        return fullFreeBlack;
    }


    @Override
    public void startLogin() {
        // Clearing the flag first means the gift dialog check answers false once login has
        // started.
        fullFreeBlack = false;
        super.startLogin();
    }


    /**
     * Whether the current online book is on the bookshelf.
     */
    public boolean isHasBookShelf() {
        // With no tag, this returns false even when addOnlineHistoryToShelf is set.
        OnlineTag tag = onlineReadManager.getOnlineTag();
        if (tag == null) {
            return false;
        }
        // The flag short-circuits the bookshelf database lookup.
        if (addOnlineHistoryToShelf) {
            return true;
        }

        if (BookshelfDbHelper.getInstance().findBook(tag.getId(), true,
                false) != null) {
            return true;
        } else {
            return false;
        }
    }


    private void clearAdState() {
    }


    private void resetAdState() {
    }


    private void showAdvLayout(boolean isShow) {
    }


    public BaseDialog getDialog() {
        return null;
    }


    @Override
    public Activity getFromActivity() {
        return this;
    }


    public int getPageOrigin() {
        return 5;
    }


    public Activity getWorldNewsDialogActivity() {
        return WorldNewsDialogHelper.getDialogActivity(this);
    }


    @Override
    protected boolean isLayoutFillWindow() {
        return false;
    }


    @Override
    public boolean isNeedImmerseMode() {
        return false;
    }


    public boolean isWorldNewsCanShow() {
        return true;
    }


    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    }


    @Override
    public void onServiceDisconnected(ComponentName className) {
    }


    @Override
    public void reload() {
    }


    @Override
    public void setDestUrl(String mUrl) {
    }


    /**
     * One instance per reward video. rewardMessage is filled in later by the reward request, and
     * onAdClose reads it. rewardSuccess is set only on the error path that still grants the
     * reward.
     */
    public class ReadPageRewardVideoListener implements AdSdkListener {
        private String rewardMessage;
        private boolean rewardSuccess;
        private AdRewardVideoInfo rewardVideoInfo;

        public ReadPageRewardVideoListener(AdRewardVideoInfo rewardVideoInfo) {
            this.rewardVideoInfo = rewardVideoInfo;
        }

        public void setRewardMessage(String rewardMessage) {
            this.rewardMessage = rewardMessage;
        }

        public String getRewardMessage() {
            return this.rewardMessage;
        }

        public void setRewardSuccess(boolean rewardSuccess) {
            this.rewardSuccess = rewardSuccess;
        }

        @Override
        public void onAdShow(AdContextInfo adContextInfo) {
            AdRewardVideoLogger.logVideoShow("ReaderPageActivity.ReadPageRewardVideoListener", adContextInfo);
            Map<String, String> params = new HashMap<>();
            if (rewardVideoInfo != null) {
                params.put("cl", String.valueOf(rewardVideoInfo.getRewardVideoPositionId()));
                params.put("bid", String.valueOf(getBookNetID()));
                if (adContextInfo != null) {
                    params.putAll(adContextInfo.getAdStatPositionInfo());
                }
            }

            RDM.stat("event_B440", params, ReaderApplication.getApplicationImp());
        }

        @Override
        public void onReward(AdContextInfo adContextInfo) {
            AdRewardVideoLogger.logVideoPlayToReward("ReaderPageActivity.ReadPageRewardVideoListener", adContextInfo);
            giveNoAdReward(this, rewardVideoInfo, adContextInfo, false);

            Map<String, String> params = new HashMap<>();
            if (rewardVideoInfo != null) {
                params.put("cl", String.valueOf(rewardVideoInfo.getRewardVideoPositionId()));
                params.put("bid", String.valueOf(getBookNetID()));
                if (adContextInfo != null) {
                    params.putAll(adContextInfo.getAdStatPositionInfo());
                }
            }
            RDM.stat("event_p46", params, ReaderApplication.getApplicationImp());
        }

        @Override
        public void onAdClick(AdContextInfo adContextInfo) {
            AdRewardVideoLogger.logVideoClick("ReaderPageActivity.ReadPageRewardVideoListener", adContextInfo);
        }

        @Override
        public void onAdClose(boolean rewardVerify, AdContextInfo adContextInfo) {
            AdRewardVideoLogger.logVideoClose("ReaderPageActivity.ReadPageRewardVideoListener", rewardVerify, adContextInfo);
            if (rewardVerify && !TextUtils.isEmpty(getRewardMessage())) {
                // The top page is taken out of background mode before the result is shown.
                if (null != mBookpage) {
                    mBookpage.getTopPage().setRunInBackground(false);
                }
                showRewardAdResult(getRewardMessage(), rewardVideoInfo, adContextInfo);
            }
        }

        @Override
        public void onFail(ErrorBean errorBean) {
            AdRewardVideoLogger.logVideoPlayFail("ReaderPageActivity.ReadPageRewardVideoListener", errorBean);
            if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                progressCancel();
                // 广告返回错误，上报广告错误，但是给予广告奖励
                if (RewardAdManager.getInstance().isRewardEligible(errorBean.getErrorCode(), String.valueOf(rewardVideoInfo.getRewardVideoPositionId()))) {
                    setRewardSuccess(true);
                    giveNoAdReward(this, rewardVideoInfo, errorBean.getAdContextInfo(), true);

                    Map<String, String> params = new HashMap<>();
                    params.put("cl", String.valueOf(rewardVideoInfo.getRewardVideoPositionId()));
                    params.put("bid", String.valueOf(getBookNetID()));
                    if (errorBean.getAdContextInfo() != null) {
                        params.putAll(errorBean.getAdContextInfo().getAdStatPositionInfo());
                    }
                    RDM.stat("event_A325", params, ReaderApplication.getApplicationImp());
                } else if (!errorBean.isConfigError()) {
                    ReaderToast.makeText(getApplicationContext(), "出错啦，请稍后重试", 0).show();
                }
            }
        }
    }



    // ---------------------------------------------------------------- helpers the pieces call

    /** An ad page is being loaded with the next chapter (or on the first open of the reader). */
    private boolean adLoading;

    private void setAdLoading(boolean loading) {
        this.adLoading = loading;
    }

    /** The system navigation bar stays hidden: full screen with the bar hidden in the settings. */
    private boolean shouldHideMenuBar() {
        return Config.ReadConfig.isFullScreen(getApplicationContext())
                && AppConfigTimestamp.ReadPageConfig.isHideNavigationBar(getApplicationContext());
    }

    /** Outside full screen the system bar is shown. */
    private boolean needShowSystemBar() {
        return !Config.ReadConfig.isFullScreen(getApplicationContext());
    }

    /** The header and footer draw the time and battery again once the window has the focus. */
    private void updateFocusViews() {
        if (pageHeader != null) {
            pageHeader.invalidate();
        }
        if (mPageFooter != null) {
            mPageFooter.invalidate();
        }
    }

    /** A guide that was put off while the window lost the focus is scheduled again. */
    private void checkPendingGuide() {
        if (guideRunnable != null && isCloudSyncing) {
            scheduleGuideTimer(false);
        }
    }

    /** The page is drawn anew once the window has the focus. */
    private void afterWindowFocused() {
        if (mBookpage != null) {
            mBookpage.getTopPage().invalidate();
        }
    }

    /** The reader is in front (again); with rebuild the pages are laid out anew. */
    private void refreshReadState(boolean rebuild) {
        isReading = true;
        if (rebuild && mBookpage != null) {
            mBookpage.resetPage();
            mBookpage.updatePage();
        }
    }

    /** The views the book's data was set into after initRest: the page and its header and footer. */
    private void setupReaderViews() {
        updateFocusViews();
        if (mBookpage != null) {
            mBookpage.getTopPage().invalidate();
        }
    }

    /** The local book's shelf mark records that it was read now, and the place read to. */
    private void applyLocalMark(Mark mark) {
        if (mark == null) {
            return;
        }
        ReadPoint point = mBookpage.getBookCore().getCurrentPoint();
        if (point.getState() != 0) {
            mark.setStartPoint(point.getPosition()).setStarPointStr(String.valueOf(point.getPosition()));
        }
        mark.setReadTime(System.currentTimeMillis());
        BookshelfDbHelper.getInstance().updateMark(mark, true);
    }

    /** The receivers registered with the local broadcast manager in onCreate. */
    private void unregisterObservers() {
        if (audioBookReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(audioBookReceiver);
        }
        unregisterDecoReceiver();
    }

    /** The pay page asks to close the book when it is read to the end. */
    private void showFinishHintDialog() {
        showToast(getString(R.string.chapter_unknown_finished_title));
    }

    /** The pay page's state changed: the page shows it at once. */
    private void onPayPageUpdated() {
        if (mBookpage != null) {
            mBookpage.getTopPage().invalidate();
        }
    }

    /** Loads the book's read page ad: asks for the ad display control of the book first. */
    private void loadReadPageAd(long bookId) {
        if (bookId > 0) {
            requestAdvDisplayControlData();
        }
    }

    /** Opens an online book at another chapter (the chapter-changed dialog). */
    private void changeChapter(int chapterId, boolean jump) {
        if (onlineReadManager == null || chapterId <= 0) {
            return;
        }
        OnlineTag tag = onlineReadManager.getOnlineTag();
        tag.setCurChapterId(chapterId);
        tag.setLastReadPoint(0L);
        if (jump) {
            readOnlineBook(tag, chapterId);
        }
    }

    /**
     * Fills the current pay page's texts: the buy description as its message, the tip and notice,
     * the balance shown beside the price, then sets the pay state.
     */
    private void updatePayInfo(int payState, PayInfo payInfo, int price, int balance, String buyDesc,
            String leftButton, String discountInfo, String notice, String tip) {
        PayPageController controller = this.mBookpage.getBookCore().getPayPageController();
        PayPageController.PageInfo page = controller.getCurrentPage();
        if (page != null) {
            page.setPrice(price);
            page.setBalance(balance);
            page.setDiscountInfo(discountInfo);
            page.setTipText(tip);
        }
        if (payInfo != null) {
            payInfo.setMessage(buyDesc);
            payInfo.setNotice(notice);
            payInfo.setTip(leftButton);
            payInfo.getBalanceInfo().balance = balance;
        }
        controller.setPayState(payState);
        onPayPageUpdated();
    }

    /**
     * Fills the pay page of a monthly or per-chapter book: the amount to pay, the monthly texts,
     * the description and button text, the page index and the read result, then sets the pay state.
     */
    private void updatePayInfo(int payState, int payAmount, String monthlyPaidText, int monthlyButtonCount,
            String desc, String button, PageIndex pageIndex, String chapterTitle, ReadOnline.ReadOnlineResult result) {
        PayPageController controller = this.mBookpage.getBookCore().getPayPageController();
        PayPageController.PayPage payPage = controller.getPayPage();
        payPage.setPayAmount(payAmount);
        payPage.setMonthlyPaidText(monthlyPaidText);
        payPage.setMonthlyButtonCount(monthlyButtonCount);
        controller.getPayInfo().setMessage(desc);
        controller.getPayInfo().setTip(button);
        controller.getPayInfo().setPageIndex(pageIndex);
        controller.getPayInfo().setReadOnlineResult(result);
        if (chapterTitle != null && chapterTitle.length() > 0) {
            controller.getPayInfo().setChapterTitle(chapterTitle);
        }
        controller.setPayState(payState);
        onPayPageUpdated();
    }

    /** Stores the online book's tag (chapter, read point, states) in the tag database. */
    private void updateOnlineTag(OnlineTag tag) {
        if (tag != null) {
            OnlineTagDbHelper.getInstance().updateTag(tag);
        }
    }

    /** The tag of the book whose chapters are about to be bought; with needRefresh its chapters are fetched anew. */
    private void handleOnlineTag(OnlineTag tag, boolean needRefresh) {
        if (tag == null) {
            return;
        }
        tag.setNeedRefresh(needRefresh);
        updateOnlineTag(tag);
    }

    /** The top bar's "more" button opens the setting dialog. */
    private void onTopbarMoreClick() {
        boolean isEpub = bookParser instanceof EpubBookParser;
        getSettingDialog(!(isEpub || isTtsPlaying())).show(getSupportFragmentManager(), null);
    }
}
