/*
 * Hosts a tabbed month-area store page and keeps its title bar, open-VIP button and statistics in
 * step with the selected tab. loadPage creates a page through PageManager, and notifyData turns
 * the page's rank info into one tab per action tag, or into a single tab that holds the page
 * itself. On create, a profile request fills the login user from JSON; refreshVipState then shows
 * or hides the open-VIP button and passes that result to every tab page already created. Pager
 * callbacks fade the title background as the user swipes, depending on whether each tab can see
 * its banner. currentIndex is state shared by the stats, action-tag lookup and fade code; ad and
 * VIP work from doFunction is posted through mHandler and run in handleMessageImp.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.utils.IStatistics;
import com.qq.reader.common.widget.MonthAreaTabStrip;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.AbsLoginUser;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMonthArea;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerMonthAreaPage;
import com.qq.reader.module.bookstore.qnative.view.MonthAreaPopDialog;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.titler.GrayBgEnableImageView;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeMonthAreaActivity extends NativeNewTabTwoLevelActivity implements IStatistics,
		IEventListener, ViewPager.OnPageChangeListener
{

	/**
	 * 未开通VIP
	 */
	public static final int VIP_NONE = 0;
	/**
	 * 包月VIP
	 */
	public static final int VIP_MONTH = 1;
	/**
	 * 包年VIP
	 */
	public static final int VIP_YEAR = 2;
	/**
	 * VIP包月
	 */
	public static final int VIP_SMS = 3;
	private RelativeLayout titleWithoutBgLayout;
	private ImageView tabTitleBgView;
	private MonthAreaTabStrip monthAreaTabStrip;
	private GrayBgEnableImageView backButton;
	private TextView openVipButton;
	private ValueAnimator bgAlphaAnimator;

	/**
	 * Only read in showAdvDialog; the dialog opens just when this is non-null and not already
	 * showing.
	 */
	private MonthAreaPopDialog advDialog = null;

	/**
	 * Filled by notifyData with one title per action tag, in tab order; it stays null until tab
	 * data arrives.
	 */
	private String[] tabTitles = null;
	/**
	 * Set once the first non-null ad info has been posted; it is checked and set inside
	 * synchronized(this), so message 300034 is queued at most once per activity instance.
	 */
	private boolean advShown = false;
	/**
	 * Set by the profile callback once the user JSON has been applied. refreshVipState returns
	 * early until both this and vipRefreshPending are true, so whichever arrives second makes the
	 * button update.
	 */
	private boolean profileLoaded = false;
	/**
	 * Set by function type 11 in doFunction; the other half of the gate described for
	 * profileLoaded.
	 */
	private boolean vipRefreshPending = false;

	/**
	 * Must run after initView has looked up backButton, openVipButton and the strip, because it
	 * dereferences all three.
	 */
	private void bindListeners()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				exitPage();
				EventTrackAgent.onClick(v);
			}
		});

		// Registers this activity's ViewPager.OnPageChangeListener methods with the tab strip
		// instead of directly with the pager.
		monthAreaTabStrip.setOnPageChangeListener(this);

		openVipButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("KEY_ACTION", "detail_2_openvip");
				bundle.putString("type_paysource", "by010");
				// The bundle has no "function_type", so Bundle.getInt returns 0; none of the local
				// cases match, and only super.doFunction handles the open-VIP action.
				doFunction(bundle);

				RDM.stat("event_Z618", null, ReaderApplication.getApplicationImp());
				StatManager.reportClickWithoutColumn("pn_month_area", null, null, "jump",
						"float openvip", null);
				EventTrackAgent.onClick(v);
			}
		});
	}

	/**
	 * Reports event_Z612 with an "origin" code for the current tab, then asks the current tab's
	 * page to report its own stats.
	 */
	private void reportTabStat()
	{
		String originStr = null;
		String actionTag = getCurActionTag();
		if(actionTag != null) {
			if("monthareaboy".equals(actionTag))
				originStr = "0";
			else if("monthareagirl".equals(actionTag))
				originStr = "1";
			else if("monthareapub".equals(actionTag))
				originStr = "2";
		}

		// Fallback when the tag is missing or not one of the three known tags: index 0 gives "0",
		// index 2 gives "1", and any other index, including 1, gives "2".
		if(TextUtils.isEmpty(originStr)) {
			switch(currentIndex) {
				case 0:
					originStr = "0";
					break;
				case 2:
					originStr = "1";
					break;
				default:
					originStr = "2";
			}
		}
		Map<String, String> params = new HashMap<>(1);
		params.put("origin", originStr);
		RDM.stat("event_Z612", params, this);
		NativePageFragment currentFragment = (NativePageFragmentForMonthArea) getCurFragment();
		if(currentFragment != null && currentFragment.mHoldPage != null) {
			currentFragment.mHoldPage.reportStat();
		}
	}

	private void showAdvDialog(MonthAreaPopDialog.AdvInfo advInfo)
	{
		if(advInfo != null && advDialog != null && !advDialog.isShowing()) {
			advDialog.show();
		}
	}

	/**
	 * Only a logged-in user whose VIP type is VIP_NONE counts as not-VIP; logged-out users and
	 * every VIP type hide the button.
	 */
	private void refreshVipState()
	{
		if(!profileLoaded || !vipRefreshPending)
			return;
		LoginUser loginUser = LoginManager.getLoginUser();
		boolean isLoggedIn = LoginManager.isLogin();
		boolean isNotVip = isLoggedIn && getVipType(loginUser) == VIP_NONE;

		// The show statistics fire only on the change from GONE to visible, so repeated refreshes
		// while the button is already shown are not counted again.
		if(openVipButton.getVisibility() == View.GONE && isNotVip) {
			RDM.stat("event_Z617", null, ReaderApplication.getApplicationImp());
			StatManager.reportShowWithoutPos("pn_month_area", null, null, "jump",
					"float openvip", null);
		}
		openVipButton.setVisibility(isNotVip ? View.VISIBLE : View.GONE);

		if(mAdapter == null)
		{
			return;
		}
		int count = mAdapter.getCount();
		// Positions whose fragment or held page is still null are skipped; only tab pages already
		// created receive the offset flag.
		for(int i = 0; i < count; i++)
		{
			NativePageFragmentForMonthArea fragment = (NativePageFragmentForMonthArea) mAdapter.getFragmentOrNull(i);
			if(fragment != null)
			{
				NativeServerMonthAreaPage page = (NativeServerMonthAreaPage) fragment.mHoldPage;
				if(page != null)
				{
					page.setTopOffset(isNotVip);
				}
			}
		}
	}

	/**
	 * Maps the user to a VIP constant. Not phone-bound gives VIP_NONE; level 1 gives VIP_SMS;
	 * level 2 with login type 1 gives VIP_MONTH, and with login type 2 gives VIP_YEAR. Any other
	 * level or login type falls through to VIP_NONE. loginUser must be non-null.
	 */
	public static int getVipType(LoginUser loginUser)
	{
		if(!loginUser.isPhoneBound(ReaderApplication.getApplicationImp()))
		{
			return VIP_NONE;
		} else if(loginUser.getVipLevel(ReaderApplication.getApplicationImp()) == 1)
		{
			return VIP_SMS;
		} else if(loginUser.getVipLevel(ReaderApplication.getApplicationImp()) == 2)
		{
			if(loginUser.getLoginType(ReaderApplication.getApplicationImp()) == 1)
			{
				return VIP_MONTH;
			} else if(loginUser.getLoginType(ReaderApplication.getApplicationImp()) == 2)
			{
				return VIP_YEAR;
			}
		}

		return VIP_NONE;
	}

	private void initView()
	{
		titleWithoutBgLayout = (RelativeLayout) findViewById(com.xx.reader.R.id.rl_tab_title_without_bg);
		tabTitleBgView = (ImageView) findViewById(com.xx.reader.R.id.iv_tab_title_bg);
		backButton = (GrayBgEnableImageView) findViewById(com.xx.reader.R.id.iv_title_back);
		// tabStrip comes from the parent activity and is assumed to be a MonthAreaTabStrip in this
		// layout.
		monthAreaTabStrip = (MonthAreaTabStrip) tabStrip;
		openVipButton = (TextView) findViewById(com.xx.reader.R.id.tv_open_paymonth_bottom);
		bindListeners();
		adjustLayoutMargins();
		backButton.setDrawableSize(com.xx.reader.R.dimen.month_area_tab_height);

		// The titles come with the page data (notifyData); before it loads the strip pads from the pager.
		if(tabTitles != null) monthAreaTabStrip.setTabStrList(tabTitles);
		monthAreaTabStrip.setViewPager(viewPager);

		// The 0 to 1 range is only a placeholder; showTabTitleBg and hideTabTitleBg replace it
		// with the current alpha and the target before each start.
		bgAlphaAnimator = ValueAnimator.ofFloat(0, 1);
		bgAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				tabTitleBgView.setAlpha((float) animation.getAnimatedValue());
			}
		});
		bgAlphaAnimator.setDuration(200L);
	}

	private void exitPage()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * An empty body is ignored and a parse failure is only logged; onConnectionError does nothing.
	 * In those cases profileLoaded stays false, so refreshVipState keeps returning early.
	 */
	private void requestProfile()
	{
		final ProfileNetTask netTask = new ProfileNetTask(new ReaderJSONNetTaskListener()
		{

			@Override
			public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l)
			{
				try
				{
					if(TextUtils.isEmpty(s))
					{
						return;
					}
					final JSONObject data = new JSONObject(s);
					AbsLoginUser.fillUserFromJson(LoginManager.getLoginUser(), data);
					profileLoaded = true;
					// The VIP refresh is posted through mHandler instead of being called from
					// inside the network callback.
					mHandler.obtainMessage(300035).sendToTarget();
				} catch(JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e)
			{

			}
		});

		ReaderTaskHandler.getInstance().addTask(netTask);
	}

	@Override
	protected int getLayoutId()
	{
		return com.xx.reader.R.layout.activity_month_area;
	}

	/**
	 * On API 19 and above, the content is pulled up by the status bar height so it draws beneath
	 * the status bar. The tab bar grows by the same amount and the title row is pushed down to
	 * match. Example: a 48px title bar with a 24px status bar gives a 72px tab bar and a 24px
	 * title margin.
	 */
	private void adjustLayoutMargins()
	{
		RelativeLayout contentLayout = (RelativeLayout) findViewById(com.xx.reader.R.id.content_wrap_layout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		if(Build.VERSION.SDK_INT >= 19)
		{
			params.setMargins(0, -CommonConstant.statusBarHeight, 0, 0);
		} else
		{
			params.setMargins(0, 0, 0, 0);
		}
		contentLayout.setLayoutParams(params);

		ViewGroup.LayoutParams tabsParams = tabsLayout.getLayoutParams();
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleWithoutBgLayout.getLayoutParams();
		if(Build.VERSION.SDK_INT >= 19)
		{
			tabsParams.height = getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.original_titlerbar_height) + CommonConstant.statusBarHeight;
			titleParams.setMargins(0, CommonConstant.statusBarHeight, 0, 0);
		} else
		{
			tabsParams.height = getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.original_titlerbar_height);
			titleParams.setMargins(0, 0, 0, 0);
		}
		tabsLayout.setLayoutParams(tabsParams);
		titleWithoutBgLayout.setLayoutParams(titleParams);
	}

	/**
	 * Handles function types 4, 11 and 13 locally; every call, handled here or not, is then passed
	 * on to super.doFunction.
	 */
	@Override
	public void doFunction(Bundle args)
	{

		switch(args.getInt("function_type"))
		{
			case 4:
			{
				boolean reload = args.getBoolean("need_reload");
				if(getCurFragment() == null)
					break;
				// A forced reload marks the current page for reload and resets reloadedPages to
				// just the current index. onPageSelected then refreshes each other tab once, the
				// first time it is selected.
				if(reload)
				{
					NativePageFragmentforOther fragment = (NativePageFragmentforOther) getCurFragment();
					NativeBasePage phPage = fragment.mHoldPage;
					if(phPage != null && phPage.getArguments() != null)
					{
						phPage.getArguments().putBoolean("need_reload", true);
					}
					reloadAll = true;
					reloadedPages.clear();
					reloadedPages.add(currentIndex);
				}
                ((NativePageFragment) getCurFragment()).refresh();
				break;
			}
			case 11:
			{
				vipRefreshPending = true;
				reportTabStat();
				mHandler.obtainMessage(300035).sendToTarget();
				break;
			}
			// Function type 13 hands the ad info to the handler as message 300034, which opens the
			// dialog; a null ad info leaves advShown false so a later call can still try.
			case 13:
			{
				synchronized(this)
				{
					if(!advShown)
					{
						MonthAreaPopDialog.AdvInfo advInfo = (MonthAreaPopDialog.AdvInfo) args.getSerializable("KEY_EXTRA_INFO");
						if(advInfo != null)
						{
							Message msg = Message.obtain(mHandler);
							msg.what = 300034;
							msg.obj = advInfo;
							mHandler.sendMessage(msg);
							advShown = true;
						}
					}
				}
				break;
			}
		}
		super.doFunction(args);
	}

	/**
	 * Returns the tag at currentIndex, or null when there is no rank info, the tag list is null or
	 * empty, or the index is past its end. page must already be set.
	 */
	public String getCurActionTag()
	{
		PageRankInfo info = page.getRankInfo();
		if(info != null)
		{
			List<PageRankInfo.ActionTag> actionTags = info.getActionTags();
			if(actionTags != null && !actionTags.isEmpty() && currentIndex < actionTags.size())
			{
				PageRankInfo.ActionTag mActionTag = actionTags.get(currentIndex);
				return mActionTag.tag;
			}
		}
		return null;
	}

	/**
	 * Prefers an explicit jump page name from the extras and otherwise derives one from
	 * KEY_ACTION; it returns null when the activity had no extras.
	 */
	@Override
	public String getStatisticsPageName()
	{
		if(pageArgs == null)
		{
			return null;
		} else
		{
			String pn = pageArgs.getString("KEY_JUMP_PAGENAME");
			if(pn == null || pn.length() == 0)
			{
				pn = NativeAction.getPageName(pageArgs.getString("KEY_ACTION"));
			}
			return pn;
		}
	}

	/**
	 * This is the height set in adjustLayoutMargins, so on API 19 and above it includes the status
	 * bar.
	 */
	public int getTabTitleHeight()
	{
		return tabsLayout.getLayoutParams().height;
	}

	@Override
	protected boolean handleMessageImp(Message msg)
	{
		switch(msg.what)
		{
			case 300034:
				showAdvDialog((MonthAreaPopDialog.AdvInfo) msg.obj);
				return true;

			case 300035:
				refreshVipState();
				return true;
		}

		return super.handleMessageImp(msg);
	}

	/**
	 * The running animation is cancelled first so it cannot overwrite the new alpha. When already
	 * fully transparent, or when animate is false, the alpha is set directly to 0.
	 */
	public void hideTabTitleBg(boolean animate)
	{
		bgAlphaAnimator.cancel();
		if(animate && tabTitleBgView.getAlpha() != 0.0f)
		{
			bgAlphaAnimator.setFloatValues(tabTitleBgView.getAlpha(), 0.0f);
			bgAlphaAnimator.start();
		} else
		{
			tabTitleBgView.setAlpha(0.0f);
		}
		monthAreaTabStrip.setTransparent(true);
		backButton.setEnable(true);
	}

	/**
	 * The page is built from a copy of arg; a null arg leaves the current page and tabs untouched.
	 */
	@Override
	public void loadPage(Bundle arg)
	{
		if(arg != null)
		{
			Bundle bundle = new Bundle(arg);
			page = PageManager.getInstance().createPage(bundle, this);
			notifyData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The current fragment sees the result before the parent activity does.
		Fragment curFragment = getCurFragment();
		if(curFragment != null)
		{
			curFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void notifyAdapterChanged()
	{
		mAdapter.notifyDataSetChanged();
		// The strip is checked for null because the adapter can change before initView has
		// assigned it.
		if(monthAreaTabStrip != null)
		{
			monthAreaTabStrip.refreshTabs();
		}
	}

	/**
	 * With action ids present, each action tag becomes a tab. Its args are a copy of pageArgs,
	 * with the tag as both action tag and jump page id, plus the shared action id. Without action
	 * ids, a single untitled tab carries the page itself under LOCAL_STORE_HOLD_PAGE.
	 */
	@Override
	public void notifyData()
	{
		if(page == null)
		{
			return;
		}
		Class fragment = page.getFragmentClass();
		PageRankInfo info = page.getRankInfo();
		tabList.clear();
		List<PageRankInfo.ActionID> actions = null;
		if(info != null)
		{
			actions = info.getActionIds();
		}
		if(actions != null && actions.size() > 0)
		{
			tabsLayout.setVisibility(View.VISIBLE);
			List<PageRankInfo.ActionTag> actionTags = info.getActionTags();
			String actionId = info.getActionId();
			tabTitles = new String[actionTags.size()];
			for(int i = 0; i < actionTags.size(); i++)
			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				PageRankInfo.ActionTag mActionTag = actionTags.get(i);
				Bundle bundle = new Bundle(pageArgs);
				bundle.putString("KEY_ACTIONTAG", mActionTag.tag);
				bundle.putString("KEY_ACTIONID", actionId);
				bundle.putString("KEY_JUMP_PAGEDID", mActionTag.tag);
				hashMap.put("key_data", bundle);
				TabInfo tabInfo = new TabInfo(fragment, mActionTag.tag, mActionTag.title, hashMap);
				tabList.add(i, tabInfo);

				tabTitles[i] = mActionTag.title;
			}
			notifyAdapterChanged();
			// The first tag flagged selected sets the pager position and currentIndex. Only when
			// that tag is tab 0 is a level-1 stat reported here, using the tag's title when the
			// tab's action tag is empty.
			for(int i = 0; i < actionTags.size(); i++)
			{
				final PageRankInfo.ActionTag mActionTag = actionTags.get(i);
				if(mActionTag.selected)
				{
					viewPager.setCurrentItem(i);
					currentIndex = i;
					if(i == 0)
					{
						HashMap<String, Object> args = tabList.get(0).args;
						if(args != null)
						{
							Bundle bundle = (Bundle) args.get("key_data");
							if(TextUtils.isEmpty(bundle.getString("KEY_ACTIONTAG")))
							{
								bundle.putString("KEY_ACTIONTAG", mActionTag.title);
							}
							StatisticsManager.getInstance().setStatLevel(1).setBundle(bundle).report(true);
						}
					}

					break;
				}
			}
		} else
		{
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("LOCAL_STORE_HOLD_PAGE", page);
			data.put("key_data", pageArgs);
			TabInfo tabInfo = new TabInfo(fragment, "", "", data);
			tabList.add(tabInfo);
			notifyAdapterChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pageArgs = getIntent().getExtras();
		if(getLayoutId() != 0)
		{
			initView();
		}
		// Runs after initView, so openVipButton exists by the time the profile result leads to
		// refreshVipState.
		requestProfile();
	}

	/**
	 * The menu key is swallowed. Back is first offered to the current fragment if it is a
	 * BaseFragment; when the fragment does not consume it, the page exits. Either way the back key
	 * is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Fragment curFragment = getCurFragment();
			if(curFragment instanceof BaseFragment && ((BaseFragment) curFragment).onBackPress())
			{
				return true;
			}
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Example: with currentIndex 2 and a drag toward tab 1, position 1 and positionOffset 0.3
		// give an offset of 1.3, which takes the left-neighbour branch. If only the left tab can
		// see its banner, the alpha becomes 0.3 and falls to 0 as that tab arrives.
		float offset = position + positionOffset;
		NativePageFragmentForMonthArea currentFragment = (NativePageFragmentForMonthArea) getCurFragment();
		boolean isCanSeeBanner = currentFragment.isCanSeeBanner();
		if(offset < currentIndex && offset > currentIndex - 1 && currentIndex - 1 >= 0)
		{
			boolean isOtherCanSeeBanner = ((NativePageFragmentForMonthArea) mAdapter.getFragmentOrNull(currentIndex - 1)).isCanSeeBanner();
			// When both tabs agree on banner visibility, the background keeps its current alpha
			// during the swipe.
			if(isCanSeeBanner == isOtherCanSeeBanner)
			{
				return;
			} else if(isOtherCanSeeBanner)
			{
				tabTitleBgView.setAlpha(positionOffset);
			} else
			{
				tabTitleBgView.setAlpha(1 - positionOffset);
			}
		} else if(offset > currentIndex && offset < currentIndex + 1)
		{
			// The right neighbour is checked against the adapter count so the last tab has no
			// neighbour to compare with. Example: currentIndex 1 and offset 1.3 give an alpha of
			// 0.7 when the right tab can see its banner.
			if(currentIndex + 1 < mAdapter.getCount())
			{
				boolean isOtherCanSeeBanner = ((NativePageFragmentForMonthArea) mAdapter.getFragmentOrNull(currentIndex + 1)).isCanSeeBanner();
				if(isCanSeeBanner == isOtherCanSeeBanner)
				{
					return;
				} else if(isOtherCanSeeBanner)
				{
					tabTitleBgView.setAlpha(1 - positionOffset);
				} else
				{
					tabTitleBgView.setAlpha(positionOffset);
				}
			}
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		if(!TextUtils.isEmpty(pageName) && pageName.equals("pn_month_area"))
		{
			RDM.stat("event_F332", null, ReaderApplication.getApplicationImp());
		}
		NativePageFragmentForMonthArea currentFragment = (NativePageFragmentForMonthArea) getCurFragment();
		if(currentFragment == null)
		{
			return;
		}
		// Each tab is refreshed at most once per reload cycle started by function type 4.
		if(reloadAll && !reloadedPages.contains(position))
		{
			reloadedPages.add(position);
			currentFragment.refreshWithoutPulldown(true);
		}
		// On selection the background switches at once, without animation, to match the fragment's
		// banner state.
		if(currentFragment.isCanSeeBanner())
		{
			hideTabTitleBg(false);
		} else
		{
			showTabTitleBg(false);
		}

		// Exposure, banner movement and the tab stat run only when the index actually changes, so
		// a repeat callback for the same tab does not report twice.
		if(currentIndex != position)
		{
			currentIndex = position;
			currentFragment.pageExposure();
			currentFragment.startAdvBannerMoving();
			reportTabStat();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{

		super.onRestoreInstanceState(savedInstanceState);
		// Expects the "adapter" state written by onSaveInstanceState.
		Parcelable parcelable = savedInstanceState.getParcelable("adapter");
		mAdapter.restoreState(parcelable, null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{

		super.onSaveInstanceState(outState);
		Parcelable parcelable = mAdapter.saveState();
		outState.putParcelable("adapter", parcelable);
	}

	@Override
	protected void prepareData(Bundle savedInstanceState)
	{

	}

	@Override
	public void reLoadData()
	{
		page.setPageLimit(1000);
	}

	@Override
	public void showProgress(@StringRes int strId)
	{
		ProgressDialogHelper.show(this, strId);
	}

	/**
	 * Mirror of hideTabTitleBg: it fades to fully opaque, makes the strip non-transparent and
	 * calls setEnable(false) on the back button.
	 */
	public void showTabTitleBg(boolean animate)
	{
		bgAlphaAnimator.cancel();
		if(animate && tabTitleBgView.getAlpha() != 1.0f)
		{
			bgAlphaAnimator.setFloatValues(tabTitleBgView.getAlpha(), 1.0f);
			bgAlphaAnimator.start();
		} else
		{
			tabTitleBgView.setAlpha(1.0f);
		}
		monthAreaTabStrip.setTransparent(false);
		backButton.setEnable(false);
	}

	@Override
	public Activity getFromActivity()
	{
		return this;
	}

	@Override
	public boolean isNeedStatistics()
	{

		return true;
	}

	@Override
	public void onUserInteraction() {
		// The monitor is notified before the parent activity handles the interaction.
		SilentCallMonitor.onUserInteraction();

		super.onUserInteraction();
	}
}
