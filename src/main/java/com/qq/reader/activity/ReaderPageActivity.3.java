package com.qq.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.constant.CommonConstant;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.screenadaptation.ScreenAdaptationManager;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.adv.FixBottomAdvCacheData;
import com.qq.reader.cservice.adv.FixBottomAdvCacheManager;
import com.qq.reader.cservice.buy.BuyManager;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.cservice.onlineread.handler.OnlineReadHelper;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.readengine.kernel.page.ExtraPage;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.MoreSettingDialog;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.ReaderMenuView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.DialogHelper;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.R;
import com.ixlefen.utils.StatusBarUtil;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
		ServiceConnection, SensorEventListener, DbCallback,
		DrmManager.DrmListener, ScreenAdaptationManager.ScreenAdaptationListener,
		ReadPageCallback, BuyManager.BuyListener,
		BookDownloadListener, PayPageController.PayPageListener,
		ReaderPageSwither.OnPageSwitchListener,
		WorldNewsManager.WorldNewsListener, PageListener.PageCallback,
		DialogHelper.DialogListener,
		WebCallback {

	public ReaderPageSwither mBookpage;
	private PageFixedBottomView fixedBottomView;
	private ImageView coverImage;
	private boolean fromAdvFlag;
	private HelpScrollLayout helpScrollLayout;
	private ImageView helpImageView;
	private String bookKey;
	private PageDialog bottomBar;
	private boolean bookChanged;
	private AlertDialog alertDialog;
	private long lastPayTime;
	private boolean isMenuVisible;
	Sensor sensor;
	volatile boolean isActive;
	private QRBook book;
	private int readType;
	private MoreSettingDialog moreSettingDialog;
	private boolean addHistoryPending;

	private BroadcastReceiver decoReceiver;

	private BroadcastReceiver adActionReceiver;
	private boolean areaClickEnabled;
	private int bookmarkHeight;
	private ReaderMenuView bottomMenuView;
	private OnlineReadHelper mOnlineReadHandler;
	private FlipContainerLayout flipContainer;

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
			int btype = mBookpage.getBookCore().getCurrentBook().getBookInfo().getPayType();
			if (type == 2
					&& (btype == 1009 || btype == 1003 || btype == 1005))
				showOnlineChapterBuyDialog();
			if (type == 2
					&& (mBookpage.getBookCore().getReaderInput().getCurrentPage() instanceof ExtraPage)) {
				rebuildAfterOpenAdVip2();
			}
			showRookieGuide();
		}
	}

	private class StateFlags {
		boolean loaded;
		boolean visible;
	}

	/**
	 * Shows the first "100101" ad: its show state is reset to 0 and saved, message 1208 carries
	 * the item, and a hide task is queued.
	 */
	private class AdPollTask extends TimerTask {
		@Override
		public void run() {
			List<AdvItem> items = AdvManager.getInstance(
					ReaderPageActivity.this.getApplicationContext()).getAdvList("100101");
			if ((items != null) && (items.size() > 0)) {
				AdvItem item = items.get(0);
				if (item != null) {
					item.setShowState(0);
					AdvManager
							.getInstance(ReaderPageActivity.this.getApplicationContext())
							.updateAdv(item);
					Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
					msg.obj = item;
					msg.what = 1208;
					ReaderPageActivity.this.mHandler.sendMessage(msg);
					// hide the ad again after 15 seconds
					ReaderPageActivity.this.adTimer2
							.schedule(new ReaderPageActivity.AdHideTask(),
									15000L);
				}
			}
		}
	}

	/**
	 * Sends message 1209 through the activity handler to hide the ad.
	 */
	private class AdHideTask extends TimerTask {
		@Override
		public void run() {
			Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
			msg.what = 1209;
			ReaderPageActivity.this.mHandler.sendMessage(msg);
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
				public void onScroll(View paramView, float paramFloat1,
						float paramFloat2) {
					handleHelpViewTouch(paramView, paramFloat1, paramFloat2);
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
					bftype = onlineTag.getBookFileType();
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
		int rightSize = StatusBarUtil.getScreenWidth();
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
					rightSize += StatusBarUtil.getNavigationBarHeight();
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
			screenHeight = AppConfigTimestamp.ScreenConfig.getScreenHeight();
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
						&& StatusBarUtil.hasNavigationBar(getApplicationContext())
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
					filePath = onlineTag.getBookId();
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("ReadPageLog", "preCheckNeedShow Exception is " + e.getMessage());
		}
		
		FixBottomAdvCacheData cacheData = FixBottomAdvCacheManager.getInstance().getCacheData(filePath);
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

}
