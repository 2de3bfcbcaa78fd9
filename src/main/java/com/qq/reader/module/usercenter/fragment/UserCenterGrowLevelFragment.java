/*
 * Drives the user growth-level screen: a header with the level image and star count, two linked
 * ViewPagers of per-level privilege titles and bodies, and a bottom bar of entry points. It is the
 * view side of UserLevelPresenter, which is built in onCreate and asked to refresh on every
 * onResume; the contract's set* and show* methods then fill the views that onCreateView looked up.
 * The title pager holds one extra blank page at its start, so title page i+1 always matches
 * content page i. setDefaultStatus, both pager listeners and the title clicks all keep that
 * offset.
 */
package com.qq.reader.module.usercenter.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.usercenter.adapter.PrivalegeViewPagerAdapter;
import com.qq.reader.module.usercenter.adapter.TitleAdapter;
import com.qq.reader.module.usercenter.model.GrowLevel;
import com.qq.reader.module.usercenter.model.IndicatorTitle;
import com.qq.reader.module.usercenter.model.PrivilegeInfo;
import com.qq.reader.module.usercenter.model.PrivilegeItem;
import com.qq.reader.module.usercenter.model.UserGradeInfo;
import com.qq.reader.module.usercenter.presenter.UserLevelContract;
import com.qq.reader.module.usercenter.presenter.UserLevelPresenter;
import com.qq.reader.module.usercenter.view.IndicatorViewPager;
import com.qq.reader.module.usercenter.view.PrivilegeBodyView;
import com.qq.reader.module.usercenter.view.PrivilegeLineView;
import com.qq.reader.module.usercenter.view.StarLevelView;
import com.qq.reader.module.usercenter.view.UserPrivilegeDialog;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.widget.FixedSpeedScroller;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the contract's view interface so the presenter can push level, privilege and
 * bottom-bar data and switch between the loading, failed and content states.
 */
public class UserCenterGrowLevelFragment extends BaseFragment implements UserLevelContract.IView
{

	// 最多有6阶
	private static final int MAX_LEVEL = 6;

	// 最多5颗星
	private static final int MAX_STARS = 5;

	/**
	 * Root inflated in onCreateView. Every other view field is looked up from it or its children,
	 * so they stay null until onCreateView has run.
	 */
	private View mRoot;

	// 头部
	private View mHeaderView;

	// 中部
	private View mContentView;

	// 底部
	private View mBottomView;

	// 失败页面
	private View mFailedLayout;

	// 加载条
	private View mLoadingProgress;

	/**
	 * Area switched by the three show*Page methods together with the loading and failed layouts.
	 */
	private View mContent;

	/**
	 * Lottie view inside the loading layout. Its animation is applied both in showLoadingPage and
	 * on every onResume.
	 */
	private LottieAnimationView progressBar;

	// 包月礼物入口
	private ImageView mGiftMothly;

	// 到6阶显示的内容
	private LinearLayout mReachSixView;

	// 未到6阶显示的内容
	private LinearLayout mUnReachSixView;

	// 阶梯结构
	private StarLevelView levelView;

	// 阶梯背景阶梯
	private ImageView mHeaderLevelImg;

	// 阶梯详情
	private TextView mHeaderGraderDetail;

	// 星级积分问题
	private ImageView mHeaderQuestionIntro;

	// 当前总共星级个数
	private TextView mHeaderStarCount;

	// 到下一阶还差的个数
	private TextView mHeaderGapCount;

	// 已经获得的星级总数
	private TextView mAllCount;

	// 礼包入口
	private View mDecorateGift;

	// 阅读故事
	private View mReadStory;

	// 查看积分详情
	private View mRule;

	// 开通vip包月
	private View mOpenMonthly;

	// 底部开通/续费会员文字
	private TextView mBottonVipMonth;

	// 底部提示，小红点
	private ImageView mBottomRedTip;

	// 数据请求的Presenter
	private UserLevelPresenter mPresenter;

	// 内容页对应的标题指示标题
	private IndicatorViewPager mTitleViewPager;

	// 内容页面ViewPager
	private ViewPager mContentViewPager;

	// 用户的等级信息
	private UserGradeInfo mUserGrowLevelInfo;

	/**
	 * One entry per level parsed from the privilege message. Entry i feeds content page i and
	 * title page i+1.
	 */
	private List<PrivilegeInfo> privilegeInfos;

	// 点的宽度
	private int dotWidth = 18;

	// item的左边margin
	private int leftMarginWidth = 30;

	// 当前系统记录的等级，用于确定位置
	private int currentLevel = 1;

	/**
	 * Title views in pager order. Position 0 is the blank begin view, and the title pager's
	 * selection listener walks the whole list to restyle each entry.
	 */
	List<PrivilegeLineView> titleViewList = new ArrayList<PrivilegeLineView>();

	/**
	 * Content pages, one per privilege entry, rebuilt from scratch each time setContentViewData
	 * gets a non-empty message.
	 */
	List<View> viewConentList = new ArrayList<View>();

	public int getLayoutResourceId() {
		return R.layout.user_center_grade_info_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists, so onResume and the contract callbacks can rely on it.
		mPresenter = new UserLevelPresenter(UserCenterGrowLevelFragment.this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		// Inflated without a parent, so it is not attached here. The fragment attaches the
		// returned view.
		mRoot = inflater.inflate(getLayoutResourceId(), null);
		initView();
		// Placeholder until setreBindData replaces it. The title and body builders read its grade
		// level, so real data must arrive before setContentViewData.
		mUserGrowLevelInfo = new UserGradeInfo();
		privilegeInfos = new ArrayList<PrivilegeInfo>();
		return mRoot;
	}

	private void initView() {
		// Without the root or an attached activity none of the child view fields get assigned.
		if (mRoot != null && getActivity() != null) {
			// Root children are looked up first because the header, content and bottom lookups
			// search inside mHeaderView, mContentView and mBottomView.
			initRootChildView();
			initHeadChildView();
			initContentChildView();
			initBottomChildView();
			initClickListener();
		}
	}

	private void initRootChildView() {
		mHeaderView = mRoot.findViewById(R.id.user_grade_header);
		mContentView = mRoot.findViewById(R.id.user_grade_body);
		mBottomView = mRoot.findViewById(R.id.user_grade_bottom);
		mGiftMothly = (ImageView) mRoot.findViewById(R.id.user_grade_gifts);
		mLoadingProgress = mRoot.findViewById(R.id.loading_layout);
		progressBar = (LottieAnimationView) mLoadingProgress.findViewById(R.id.default_progress);
		mFailedLayout = mRoot.findViewById(R.id.loading_failed_layout);
		mContent = mRoot.findViewById(R.id.conntent_rl);
	}

	private void initBottomChildView() {
		mDecorateGift = mBottomView.findViewById(R.id.user_grade_gift_rl);
		mReadStory = mBottomView.findViewById(R.id.read_story);
		mRule = mBottomView.findViewById(R.id.user_grade_rule_ll);
		mOpenMonthly = mBottomView.findViewById(R.id.user_grade_openmonth_ll);
		mBottonVipMonth = (TextView) mBottomView.findViewById(R.id.user_grade_month_title);
		mBottomRedTip = (ImageView) mBottomView.findViewById(R.id.user_grade_gift_redtip);
	}

	private void initContentChildView() {
		mTitleViewPager = (IndicatorViewPager) mContentView.findViewById(R.id.user_grade_vp_title);
		mContentViewPager = (ViewPager) mContentView.findViewById(R.id.user_grade_vp_body);
		// Both pagers get the same fixed-speed scroller so the title strip and the bodies animate
		// together.
		setScrollerelocity(mTitleViewPager);
		setScrollerelocity(mContentViewPager);
		setPageChangeListener();
	}

	// 通过反射替换ViewPager的Scroller，固定翻页速度
	private void setScrollerelocity(ViewPager viewPager) {
		try {
			// Reads ViewPager's private scroller field by name. If the field is missing or cannot
			// be set, the exception is only printed and the pager keeps its own scroller.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext(), null);
			mField.set(viewPager, mScroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	// 设置两个ViewPager的联动监听
	private void setPageChangeListener() {
		mContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The content pager's current item plus one
				// gives the matching title page. The title pager is only moved when that index
				// exists in its adapter.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					// Adds one for the blank leading title page. For example, content page 2
					// settling moves the title pager to page 3.
					int nextPosition = mContentViewPager.getCurrentItem() + 1;
					// Bounds the index against the title adapter's page count before moving the
					// title pager.
					if (nextPosition >= 0 && nextPosition < mTitleViewPager.getAdapter().getCount()) {
						mTitleViewPager.setCurrentItem(nextPosition);
					}
				}
			}
		});
		mTitleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Restyles every title on each selection: the selected one gets the larger class_2
				// text size and a selected background, the rest get class_1. The background colour
				// variant in both cases follows isArrived.
				for (int i = 0; i < titleViewList.size(); i++) {
					PrivilegeLineView lineView = titleViewList.get(i);
					TextView textView = (TextView) lineView.getmTitleView();
					if (textView != null) {
						if (position == i) {
							if (lineView.isArrived()) {
								textView.setBackgroundResource(R.drawable.round_privlege_title_arrive_sel_bg);
							} else {
								textView.setBackgroundResource(R.drawable.round_privlege_title_unarrive_sel_bg);
							}
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_2));
						} else {
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_1));
							if (lineView.isArrived()) {
								textView.setBackgroundResource(R.drawable.round_privlege_title_arrive_bg);
							} else {
								textView.setBackgroundResource(R.drawable.round_privlege_title_unarrive_bg);
							}
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initHeadChildView() {
		mHeaderLevelImg = (ImageView) mHeaderView.findViewById(R.id.user_grade_level_img);
		mHeaderGraderDetail = (TextView) mHeaderView.findViewById(R.id.user_grade_detail);
		mHeaderQuestionIntro = (ImageView) mHeaderView.findViewById(R.id.user_grade_intro);
		mHeaderStarCount = (TextView) mHeaderView.findViewById(R.id.user_grade_count);
		mHeaderGapCount = (TextView) mHeaderView.findViewById(R.id.user_grade_gap_count);
		mAllCount = (TextView) mHeaderView.findViewById(R.id.user_grade_all_count);
		mUnReachSixView = (LinearLayout) mHeaderView.findViewById(R.id.user_grade_unreach_six_ll);
		mReachSixView = (LinearLayout) mHeaderView.findViewById(R.id.user_grade_reach_six_ll);
		levelView = (StarLevelView) mHeaderView.findViewById(R.id.user_grade_levelview);
	}

	@Override
	public ObjectAnimator getImageAnimator(PropertyValuesHolder... values) {
		// Builds a 4000 ms animator on the monthly gift image from the supplied property holders.
		// The caller decides when to start it.
		return ObjectAnimator.ofPropertyValuesHolder(mGiftMothly, values).setDuration(4000);
	}

	/**
	 * Load-stage hooks required by the contract. All three are left empty here.
	 */
	@Override
	public void onPreLoad() {

	}

	@Override
	public void onLoading() {

	}

	@Override
	public void onLoadFinished() {

	}

	@Override
	public void showLoadingPage() {
		mLoadingProgress.setVisibility(View.VISIBLE);
		LottieUtil.applyLoadingAnimation(getActivity(),progressBar);
		mFailedLayout.setVisibility(View.GONE);
		// INVISIBLE keeps the content's layout space while loading, whereas the failed page uses
		// GONE.
		mContent.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showContentView() {
		mLoadingProgress.setVisibility(View.GONE);
		mFailedLayout.setVisibility(View.GONE);
		mContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void showFailedPage() {
		mLoadingProgress.setVisibility(View.GONE);
		mFailedLayout.setVisibility(View.VISIBLE);
		mContent.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the presenter after the fragment's own teardown.
		mPresenter.destroy();
	}

	public boolean isLogin() {
		return LoginManager.isLogin();
	}

	@Override
	public void onResume() {
		super.onResume();
		LottieUtil.applyLoadingAnimation(getActivity(),progressBar);
		// Restarts the loading animation and reloads on every resume, so returning to the screen
		// always refetches.
		mPresenter.refresh();
	}

	@Override
	public void setRootViewData() {
		// The root is loaded before the data request is issued.
		mPresenter.loadRoot(getActivity());
		mPresenter.loadData();
	}

	@Override
	public void setreBindData(UserGradeInfo bean) {
		mUserGrowLevelInfo = bean;
	}

	@Override
	public void setHeaderViewData(GrowLevel growLevel) {
		// Picks the drawable level of the header image from the grade level. The same level is
		// kept in currentLevel for positioning the pagers later.
		mHeaderLevelImg.setImageLevel(growLevel.getLevel());
		currentLevel = growLevel.getLevel();
		levelView.setLevel(growLevel.getStars(), MAX_STARS);
		String title = mPresenter.getLevelDetail(growLevel.getLevel(), growLevel.getStars());
		mHeaderGraderDetail.setText(title);

		// Only level 6 with all 5 stars shows the top-level panel with the total. For example,
		// level 6 with 4 stars still shows the total plus the gap to the next step.
		if (growLevel.getLevel() == MAX_LEVEL && growLevel.getStars() == MAX_STARS) {
			mReachSixView.setVisibility(View.VISIBLE);
			mUnReachSixView.setVisibility(View.GONE);
			mAllCount.setText(growLevel.getTotalStars() + "");
		} else {
			mReachSixView.setVisibility(View.GONE);
			mUnReachSixView.setVisibility(View.VISIBLE);
			mHeaderStarCount.setText(growLevel.getTotalStars() + "");
			mHeaderGapCount.setText(growLevel.getGapStars() + "");
		}
	}

	@Override
	public void setContentViewData(String msg) {
		// A null or empty message hides the whole content area and leaves any earlier pager data
		// in place.
		if (TextUtils.isEmpty(msg)) {
			setContentVisible(View.GONE);
		} else {
			setContentVisible(View.VISIBLE);
			privilegeInfos = mPresenter.parsePrivileges(msg, MAX_LEVEL);
			setViewPagerData();
		}
	}

	private void setViewPagerData() {
		setTitleViewPageData();
		setBodyViewPagerData();
		// Runs after both adapters are set because it compares currentLevel with their page
		// counts.
		setDefaultStatus();
	}

	private void setDefaultStatus() {
		if (mTitleViewPager != null && mTitleViewPager.getAdapter() != null) {
			// Level 0 selects title page 1, the first real level, and leaves the content pager
			// alone because its check needs a level above 0. With n entries the title pager has
			// n+1 pages and the content pager has n. Level 3 therefore selects title page 3 and
			// content page 2, and both checks accept levels 1 to n.
			if (currentLevel == 0) {
				mTitleViewPager.setCurrentItem(1);
			} else if (currentLevel > 0 && currentLevel < mTitleViewPager.getAdapter().getCount()) {
				mTitleViewPager.setCurrentItem(currentLevel);
			}
		}
		if (mContentViewPager != null && mContentViewPager.getAdapter() != null) {
			if (currentLevel > 0 && currentLevel <= mContentViewPager.getAdapter().getCount()) {
				mContentViewPager.setCurrentItem(currentLevel - 1);
			}
		}
	}

	// 设置ViewPage的内容
	private void setBodyViewPagerData() {
		if (getActivity() == null) {
			return;
		}
		if (privilegeInfos != null && privilegeInfos.size() > 0) {
			// Cleared before rebuilding so pages do not pile up across refreshes.
			viewConentList.clear();
			mContentViewPager.removeAllViews();
			for (int i = 0; i < privilegeInfos.size(); i++) {
				PrivilegeInfo privilegeInfo = privilegeInfos.get(i);
				// Each body gets the user's current level so it can compare that level with its
				// own entry.
				PrivilegeBodyView bodyView = new PrivilegeBodyView(getActivity(), mUserGrowLevelInfo.getGradeLevel().getLevel(), privilegeInfo);
				bodyView.setOnItemClick(new PrivilegeBodyView.onItemClick() {
					@Override
					public void onItemClicked(View view, int position, PrivilegeItem item) {
							// The dialog is built only while attached and shown only if the
							// activity is not finishing. The stat event is logged either way.
							if (getActivity()!=null){
								UserPrivilegeDialog dialog = new UserPrivilegeDialog(getActivity());
								dialog.setPrivilegeItem(item);

								if (getActivity() != null && !getActivity().isFinishing()) {
									dialog.show();
								}
							}
						RDM.stat("event_Z132", null, ReaderApplication.getApplicationImp());
					}
				});

				viewConentList.add(bodyView);
			}
			PrivalegeViewPagerAdapter contentAdapter = new PrivalegeViewPagerAdapter(viewConentList);
			mContentViewPager.setAdapter(contentAdapter);
			// Keeps up to three pages on each side of the current one alive.
			mContentViewPager.setOffscreenPageLimit(3);
		}
	}

	// 显示此页面所有的内容信息
	@Override
	public void setContentVisible(int visible) {
		if (mContentView != null) {
			mContentView.setVisibility(visible);
		}
	}

	// 设置ViewPage的标题
	private void setTitleViewPageData() {
		if (getActivity() != null && privilegeInfos != null && privilegeInfos.size() > 0) {
			titleViewList.clear();
			mTitleViewPager.removeAllViews();
			// One width is shared by every title page. The presenter computes it from the dot
			// width and the left margin.
			int perTitleWidth = mPresenter.calculateTitleWidth(getActivity(), dotWidth, leftMarginWidth);
			// Starts at -1 to insert the blank begin title, which is what shifts every real title
			// to index i+1.
			for (int i = -1; i < privilegeInfos.size(); i++) {
				PrivilegeLineView lineView = null;
				if (i == -1) {
					IndicatorTitle title = new IndicatorTitle(-1, "");
					lineView = new PrivilegeLineView(getActivity(), title, perTitleWidth);
					// The begin title is compared against level 0 and then marked as the start of
					// the line.
					lineView.setViewStatus(mUserGrowLevelInfo.getGradeLevel().getLevel(), 0);
					lineView.setBeginViewStatus();
				} else {
					PrivilegeInfo item = privilegeInfos.get(i);
					IndicatorTitle title = new IndicatorTitle(i, mPresenter.getLevelTitle(item.level) + "阶");
					lineView = new PrivilegeLineView(getActivity(), title, perTitleWidth);
					lineView.setViewStatus(mUserGrowLevelInfo.getGradeLevel().getLevel(), item.level);

					// Final copy for the listener. A tap moves the title pager to position+1 and
					// the content pager to position, and any exception thrown by either move is
					// swallowed.
					final int position = i;
					lineView.setIClickListener(new PrivilegeLineView.IClickTextView() {
						@Override
						public void onTextClicked() {
							try {
								mTitleViewPager.setCurrentItem(position + 1);
								mContentViewPager.setCurrentItem(position);
							} catch (Exception e) {

							}

						}
					});
					// The last real level is marked as the end of the line.
					if (i == privilegeInfos.size() - 1) {
						lineView.setEndViewStatus();
					}
				}

				titleViewList.add(lineView);
			}

			TitleAdapter titleAdapter = new TitleAdapter(titleViewList);
			mTitleViewPager.setAdapter(titleAdapter);
			mTitleViewPager.setOffscreenPageLimit(3);

			// 设置ViewPage的左右留白
			int padWidth;
			if (getActivity() != null) {
				// Padding on each side is (18+30) dp converted to pixels plus one title width.
				padWidth = YWCommonUtil.dpToPx(dotWidth + leftMarginWidth) + perTitleWidth;
			} else {
				padWidth = YWCommonUtil.dpToPx(110.0F);
			}
			mTitleViewPager.setPadding(padWidth, 0, padWidth, 0);
		}
	}

	@Override
	public void setBottomViewData(int payState) {
		String vipMonth = "";
		// A pay state of 0 shows the text for opening membership. Any other value shows the text
		// for renewing.
		if (payState == 0) {
			vipMonth = "开通会员";
		} else {
			vipMonth = "续费会员";
		}
		mBottonVipMonth.setText(vipMonth);
		// Bottom data is requested only after the label has been set.
		mPresenter.loadBottomData();
	}

	@Override
	public void setBottomRedTipVisible(int visible) {
		if (mBottomRedTip != null) {
			mBottomRedTip.setVisibility(visible);
		}
	}

	private void initClickListener() {
		mGiftMothly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each entry hands the presenter a URL and its own event id, then reports the
				// click. The question icon and the rule row open the same rule URL with different
				// ids.
				mPresenter.openUrl(getActivity(), OldServerUrl.UserGrowLevelUrl.GIFT_URL, "event_Z136");
				EventTrackAgent.onClick(v);
			}
		});
		mHeaderQuestionIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.openUrl(getActivity(), OldServerUrl.UserGrowLevelUrl.RULE_URL, "event_Z129");
				EventTrackAgent.onClick(v);
			}
		});
		mDecorateGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.openGift(getActivity());
				EventTrackAgent.onClick(v);
			}
		});
		mReadStory.setOnClickListener(new INoDoubleOnClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Unlike the other entries, this one makes no EventTrackAgent call.
				mPresenter.openUrl(getActivity(), OldServerUrl.UserGrowLevelUrl.READ_STORY_URL, "event_Z127");
			}
		});
		mRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.openUrl(getActivity(), OldServerUrl.UserGrowLevelUrl.RULE_URL, "event_Z133");
				EventTrackAgent.onClick(v);
			}
		});

		// The stat binding is attached before the click listener is set.
		StatisticsBinder.bind(mOpenMonthly, new DefaultItemStat());
		mOpenMonthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.openMonthly(getActivity());
				EventTrackAgent.onClick(v);
			}
		});
		if (mFailedLayout != null) {
			mFailedLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the failed layout retries through the same refresh path that
					// onResume uses.
					mPresenter.refresh();
					EventTrackAgent.onClick(v);
				}
			});
		}
		// With no network at setup the failed page shows at once, although the next onResume still
		// calls refresh.
		if (!NetWorkUtil.isNetworkAvailable(getApplicationContext()))
			showFailedPage();
	}


}
