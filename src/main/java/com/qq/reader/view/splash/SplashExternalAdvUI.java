/*
 * Shows a third-party splash ad and decides when the splash closes. show needs adConfig; with none
 * it dismisses at once. Otherwise it arms a 5-second force-close message and calls loadAd, which
 * builds the ad wrapper with its extra views and asks AdManager to show it with a
 * SplashAdShowListener. dismiss reaches the activity only while resumed and once the activity is
 * ready; otherwise pendingDismiss keeps the request for onResume. onPause cancels the timer, and
 * onDestroy sends the stat when due and releases views and the ad handler.
 */
package com.qq.reader.view.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.common.monitor.ActivityLeakSolution;
import com.qq.reader.common.utils.ChannelUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.interf.IAdStatInfoGetter;
import com.ixlefen.cooperate.adsdk.model.AdSplashAdWrapper;
import com.ixlefen.cooperate.adsdk.model.request.SplashAdRequestParam;
import com.ixlefen.cooperate.adsdk.util.AdDisplayUtils;
import com.ixlefen.cooperate.adsdk.view.AdLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashExternalAdvUI extends BaseSplash {

	/**
	 * activity, splashImage, adLayout, skipView and failed are package-private because
	 * SplashAdShowListener and SplashSkipViewStyler read or set them.
	 */
	SplashBaseActivity activity;
	ImageView splashImage;
	private long startTime;
	private JSONObject adConfig;
	private boolean resumed = false;

	/**
	 * Gates the ad stat in onDestroy and the 2-second force close in onResume; show clears it.
	 */
	private boolean reportPending = false;

	// 请求广告是否有异常，如果有异常则不需要统计广告相关
	boolean failed = false;
	
	private int count = 0;
	
	long maxDelay = Long.MAX_VALUE;
	private String posId = "";
	private String experimentId = "";
	AdLayout adLayout;
	TextView skipView;
	/**
	 * Consumes only message 111; any other message returns false and is left to the handler.
	 */
	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 111: force-close message
			if (msg.what == 111) {
				Logger.i("SplashExternalAdvUI", "SplashExternalAdvUI.mHandler.handleMessage() -> msg.what == SPLASH_FORCE_CLOSE", true);
				dismiss();
				return true;
			}
			return false;
		}
	};
	/**
	 * Set to null in onDestroy, which is why scheduling and cancelling check it first.
	 */
	private Handler handler = new WeakReferenceHandler(callback);
	/**
	 * Set by every dismiss call and cleared only when the dismiss message is really sent to the
	 * activity.
	 */
	private boolean pendingDismiss = false;

	private View createPreloadView(Context context) {
		TextView preloadAdHintView = new HookTextView(context);
		//设置文字
		preloadAdHintView.setText("已Wi-Fi预加载");
		preloadAdHintView.setTextColor(Color.parseColor("#FFFFFF"));
		//文字居中对齐
		preloadAdHintView.setGravity(Gravity.CENTER);
		//字体大小
		preloadAdHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		preloadAdHintView.setBackgroundResource(R.drawable.splash_gdt_skip);
		// Hint box of 122 x 28 dp, placed 24 dp from the left and 36 dp from the top.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(YWCommonUtil.dpToPx(122f), YWCommonUtil.dpToPx(28f));
		layoutParams.setMargins(YWCommonUtil.dpToPx(24f), YWCommonUtil.dpToPx(36f), 0, 0);
		RelativeLayout layout = new HookRelativeLayout(context);
		layout.addView(preloadAdHintView, layoutParams);
		return layout;
	}

	private View createDefaultAdLogoView(Context context) {
		ImageView imageView = new HookImageView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				YWCommonUtil.dpToPx(19f), YWCommonUtil.dpToPx(10f));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Image of 19 x 10 dp at the bottom-right, 2 dp from the right edge and 73 dp above the
		// bottom.
		lp.setMargins(0, 0, YWCommonUtil.dpToPx(2f), YWCommonUtil.dpToPx(73f));
		RelativeLayout relativeLayout = new HookRelativeLayout(context);
		relativeLayout.addView(imageView, lp);
		return relativeLayout;
	}

	private View createDefaultFloatView(Context context) {
		LinearLayout linearLayout = new HookLinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView logoView = new HookImageView(context);
		logoView.setBackgroundColor(Color.WHITE);
		logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Full-width white band 70 dp high for the logo.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT, YWCommonUtil.dpToPx(70f));
		linearLayout.addView(logoView, lp);
		return linearLayout;
	}

	private View createInteractiveFloatView(Context context) {
		RelativeLayout imageLayout = new HookRelativeLayout(context);
		RelativeLayout.LayoutParams logoLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, YWCommonUtil.dpToPx(30f));
		logoLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		logoLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		logoLP.setMargins(AdDisplayUtils.dp2px(context, 20f), AdDisplayUtils.dp2px(context, 30f),
				0, 0);

		ImageView logoImageView = new HookImageView(context);
		logoImageView.setImageResource(R.drawable.ic_splash_logo_white);
		logoImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageLayout.addView(logoImageView, logoLP);


		imageLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return imageLayout;
	}

	private View createInteractiveAdLogoView(Context context) {
		TextView adlogoView = new HookTextView(context);
		adlogoView.setGravity(Gravity.CENTER);
		adlogoView.setText("互动广告｜已Wi-Fi预加载");
		adlogoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		adlogoView.setTextColor(Color.parseColor("#FFFFFF"));
		adlogoView.setBackgroundResource(R.drawable.gdt_bg_logo_round_60);
		RelativeLayout.LayoutParams logoViewLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, YWCommonUtil.dpToPx(22f));
		logoViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		logoViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoViewLP.setMargins(0, AdDisplayUtils.dp2px(context, 34f), 0, 0);
		RelativeLayout adLogoLayout = new HookRelativeLayout(context);
		adLogoLayout.addView(adlogoView, logoViewLP);
		return adLogoLayout;
	}

	private void loadAd() {
		// Without an ad container the request counts as a failure and the splash closes.
		if (adLayout == null) {
			failed = true;
			dismiss();
			return;
		}
		AdSplashAdWrapper adWrapper = new AdSplashAdWrapper(adLayout, splashImage);
		adWrapper.setSkipView(skipView);
		adWrapper.setPreloadView(createPreloadView(activity));
		adWrapper.setDefaultFloatView(createDefaultFloatView(activity));
		adWrapper.setInteractiveAdFloatView(createInteractiveFloatView(activity));
		adWrapper.setDefaultAdLogoView(createDefaultAdLogoView(activity));
		adWrapper.setInteractiveAdLogoView(createInteractiveAdLogoView(activity));
		SplashAdRequestParam requestParam = new SplashAdRequestParam(20L);
		Map<String,String> map  = new HashMap<>();
		// The app channel is passed through to the ad request under str_source_from.
		map.put("str_source_from", ChannelUtil.getChannel(ReaderApplication.getApplicationImp()));
		requestParam.setPassThroughMap(map);
		requestParam.setLoadType(2);
		AdManager.getInstance().showSplashAd(requestParam, adWrapper, new SplashAdShowListener(this));
	}

	@Override
	public void onStatusChanged(int newStatus) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public long getRemainingDelay() {
		return 0;
	}

	@Override
	public void show() {
		if (adConfig != null) {
			experimentId = adConfig.optString("tencentExperimentId");
			startTime = System.currentTimeMillis();
			Logger.i("SplashExternalAdvUI", "SplashExternalAdvUI.setSplashImage() -> TGSplashAD loading with Appid : <APP_ID>, posId : " + posId,
					true);
			// 5 * 1000 ms: if nothing dismisses sooner, message 111 closes the splash after 5
			// seconds.
			scheduleForceClose(5 * 1000);
			loadAd();
			reportPending = false;
		} else {
			dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// The stat is sent only when a report is pending and the ad request did not fail.
		if (reportPending && !failed) {
			Map<String, String> adInfoMap = new HashMap<>();
			if (adLayout != null) {
				IAdStatInfoGetter adStatInfoGetter = adLayout.getAdStatInfoGetter();
				if (adStatInfoGetter != null) {
					adInfoMap.putAll(adStatInfoGetter.getAdStatPositionInfo());
				}
			}
			RDM.stat("event_p47", adInfoMap, ReaderApplication.getApplicationImp());
		}
		cancelForceClose();
		// Cleared after cancelling so later schedule or cancel calls do nothing.
		handler = null;
		callback = null;
		
		// Enabling the drawing cache makes getDrawingCache return a bitmap that can be recycled
		// below, before the image drawable is cleared.
		splashImage.setDrawingCacheEnabled(true);
		Bitmap bitmap = null;
		try {
			bitmap = splashImage.getDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityLeakSolution.fixActivityLeak(activity);
		if (bitmap != null) {
			bitmap.recycle();
		}
		if (splashImage != null) {
			splashImage.setImageDrawable(null);
		}
		if (adLayout != null) {
			adLayout.removeAllViews();
		}
		AdManager.getInstance().releaseAdHandler();
	}

	@Override
	public void onPause() {
		Logger.i("SplashExternalAdvUI", "SplashExternalAdvUI.onPause()", true);
		resumed = false;
		cancelForceClose();
	}

	@Override
	public void onResume() {
		Logger.i("SplashExternalAdvUI", "SplashExternalAdvUI.onResume()", true);
		resumed = true;
		// Repeats a dismiss that was held back while the screen was not resumed.
		if (failed || pendingDismiss) {
			dismiss();
		}

		if (reportPending) {
			// 2 * 1000 ms: a pending report closes the splash 2 seconds after resuming.
			scheduleForceClose(2 * 1000);
		}
	}

	private void scheduleForceClose(long delayTime) {
		// Cancelling first keeps at most one force-close message queued.
		cancelForceClose();
		if (handler != null) {
            Logger.i("SplashExternalAdvUI", "SplashExternalAdvUI.cloceSplashForce() -> delayTime=" + delayTime,	true);
			handler.sendEmptyMessageDelayed(111, delayTime);
		}
	}

	private void cancelForceClose() {
		if (handler != null) {
			Logger.i("SplashExternalAdvUI", "SplashExternalAdvUI.cancelCloceSplashForce()", true);
			handler.removeMessages(111);
		}
	}

	final void dismiss() {
		Logger.i("SplashExternalAdvUI", "SplashExternalAdvUI.doDismiss() -> start", true);
		pendingDismiss = true;
		// When not resumed, the request stays in pendingDismiss for onResume.
		if (resumed) {
			cancelForceClose();
			Logger.i("SplashExternalAdvUI", "SplashExternalAdvUI.doDismiss() -> end", true);
			// If the activity is not ready, pendingDismiss stays true so the next onResume tries
			// again.
			if (activity.isReady) {
				pendingDismiss = false;
				Logger.i("SplashExternalAdvUI", "SplashExternalAdvUI.doDismiss() -> bindActivity.sendDismissMsg()", true);
				activity.sendDismissMsg();
			}
		}

	}

}
