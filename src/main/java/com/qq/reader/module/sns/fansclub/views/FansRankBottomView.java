/*
 * Bottom bar of a fans ranking list. It shows the current user's rank, name, avatar, grade icon
 * and points line, or a login prompt when the user is signed out. initView inflates the layout,
 * caches the children and wires the login prompt and the rank button to an IBottomViewListener.
 * Both read bottomListener at click time, so setting it later through setOnBottomListener works.
 * bindRank fills the logged-in part for one ranking type, setSwitchView picks which of the two
 * parts is visible, and resetView and hideRankEntry clear or hide parts.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.sns.fansclub.item.FansUserInfo;
import com.qq.reader.module.sns.fansclub.manager.FansRankManager;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;

public class FansRankBottomView extends HookLinearLayout {
	private ImageView bottomIcon;
	private ImageView gradeIcon;

	private TextView usernameText;
	private TextView valueText;
	private TextView indexText;

	private Button goRankButton;

	private IBottomViewListener bottomListener;

	private View rootView;

	/**
	 * Kept so that bindRank and resetView can pass it to buildRedSpannable.
	 */
	private Context context;
	private View loggedInLayout;
	private View noLoginLayout;

	public FansRankBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public FansRankBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public FansRankBottomView(Context context) {
		super(context);
		this.initView(context);
	}

	private void initView(Context context) {

		this.context = context;
		this.rootView = LayoutInflater.from(context).inflate(
				R.layout.fans_rank_bottom_view, this, true);
		usernameText = (TextView) rootView.findViewById(R.id.fans_rank_username);

		valueText = (TextView) rootView.findViewById(R.id.fans_rank_value);
		bottomIcon = (ImageView) rootView
				.findViewById(R.id.fans_rank_bottom_icon_img);

		indexText = (TextView) rootView.findViewById(R.id.fans_rank_bottom_index);

		goRankButton = (Button) rootView.findViewById(R.id.fans_rank_gorank_btn);
		loggedInLayout = rootView.findViewById(R.id.logined_layout);
		noLoginLayout = rootView.findViewById(R.id.no_login_layout);
        gradeIcon = rootView.findViewById(R.id.fans_rank_bottom_grade_tv);
		// Clicks go through INoDoubleOnClickListener. With no listener set, a tap does nothing.
		noLoginLayout.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
				if (bottomListener != null) {
					bottomListener.onLogin();
				}
            }
        });

		goRankButton.setOnClickListener(new INoDoubleOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
                // In younger mode the button shows a toast and returns before reaching the
                // listener.
                if (YoungerModeUtil.isYoungerModeOn()) {
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "青少年模式禁止此功能",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
				if (bottomListener != null) {
					bottomListener.onOptRank();
				}
			}
		});
	}

	/**
	 * type selects the ranking: 0, 1 and 2 differ in the fallback rank text and in the prefix of
	 * the points line. Any other value shows the raw ranking and leaves the points line unchanged.
	 * Everything runs inside a catch that drops any exception, so a failure stops binding at that
	 * step and leaves the remaining views as they were.
	 */
	public void bindRank(String type, final FansUserInfo fansUserInfo) {
		if (fansUserInfo == null) {
			return;
		}
		try {
			if (!TextUtils.isEmpty(fansUserInfo.getNick())) {
				usernameText.setText(fansUserInfo.getNick());
			} else {
				// With no nick, the logged-in user's nickname is shown instead.
				usernameText.setText(LoginManager.getLoginUser().getNickname());
			}

			// A missing icon and uid are written back into fansUserInfo from the login user, so
			// the object later passed to onJumpUserCenter carries them.
			if (TextUtils.isEmpty(fansUserInfo.getIcon()) && LoginManager.isLogin()) {
				fansUserInfo.setIcon(LoginManager.getLoginUser().getAvatarUrl());
			}

            if (fansUserInfo.getUid() == 0 && LoginManager.isLogin()) {
                try {
                    // A userId that does not parse as a number leaves uid at 0.
                    fansUserInfo.setUid(Long.parseLong(LoginManager.getLoginUser().getUserId()));
                } catch (Exception e) {
                    // parse error
                }
            }

			// Type 0 is the weekly ranking, and a non-eligible user shows 100+ instead of a rank.
			// Type 1 is monthly, with 200+. Type 2 uses 500+ and has no prefix on the points line.
			if ("0".equals(type)) {
				if (fansUserInfo.isEligible()) {
					indexText.setText(""
							+ FansRankManager.formatTwoDigits(fansUserInfo.getRanking()));
				} else {
					indexText.setText("100+");
				}

                //本周新增
				if (fansUserInfo.getNum() != 0) {
					// buildRedSpannable takes a prefix, the number as text and the 活跃点 suffix.
					valueText.setText(FansRankManager.buildRedSpannable(context, "本周新增", fansUserInfo.getNum() + "", "活跃点"));
				} else {
					valueText.setText(FansRankManager.buildRedSpannable(context, "本周新增", "0", "活跃点"));
				}
			} else if ("1".equals(type)) {
				if (fansUserInfo.isEligible()) {
					indexText.setText(""
							+ FansRankManager.formatTwoDigits(fansUserInfo.getRanking()));
				} else {
					indexText.setText("200+");
				}

                //本月新增
                if (fansUserInfo.getNum() != 0) {
                    valueText.setText(FansRankManager.buildRedSpannable(context, "本月新增", fansUserInfo.getNum() + "", "活跃点"));
                } else {
                    valueText.setText(FansRankManager.buildRedSpannable(context, "本月新增", "0", "活跃点"));
                }
            } else if ("2".equals(type)) {
                if (fansUserInfo.isEligible()) {
                    indexText.setText(""
                            + FansRankManager.formatTwoDigits(fansUserInfo.getRanking()));
                } else {
                    indexText.setText("500+");
                }
                if (fansUserInfo.getNum() != 0) {
                    valueText.setText(FansRankManager.buildRedSpannable(context, "", fansUserInfo.getNum() + "", "活跃点"));
                } else {
                    valueText.setText(FansRankManager.buildRedSpannable(context, "", "0", "活跃点"));
                }

            } else {
				indexText.setText("" + fansUserInfo.getRanking());
			}

			// A titlePos above 0 picks a grade icon through Utility.getFansTitleIconRes. A value
			// of 0 or less hides the icon.
			if (fansUserInfo.getTitlePos() > 0) {
                gradeIcon.setVisibility(VISIBLE);
                gradeIcon.setBackgroundResource(Utility.getFansTitleIconRes(fansUserInfo.getTitlePos()));
            } else {
                gradeIcon.setVisibility(GONE);
            }
			YWImageLoader.loadImage(bottomIcon, fansUserInfo.getIcon(),
                    YWImageOptionUtil.getInstance().userIconDefaultConfig());

			// The listener captures this fansUserInfo, so each bind changes which user a tap
			// passes on.
			loggedInLayout.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (bottomListener != null) {
                        bottomListener.onJumpUserCenter(fansUserInfo);
                    }
                }
            });
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the rank button and the value tip. Each view is checked for null before it is hidden.
	 */
	public void hideRankEntry() {
		if (goRankButton != null) {
			goRankButton.setVisibility(View.GONE);
		}

		View rankValueTip = ViewHolder.findCachedView(rootView, R.id.fans_rank_value_tip);
		if (rankValueTip != null) {
			rankValueTip.setVisibility(GONE);
		}
	}

	/**
	 * Sets an empty name, a zero points line and rank 0, and hides the grade icon. The avatar
	 * image and the logged-in click listener stay as the last bind left them.
	 */
	public void resetView() {
		if (usernameText != null) {
			usernameText.setText("");
		}
		if (valueText != null) {
			valueText.setText(FansRankManager.buildRedSpannable(context, "", "0", "活跃点"));
		}
		if (indexText != null) {
			indexText.setText("0");
		}
		if (gradeIcon != null) {
		    gradeIcon.setVisibility(GONE);
        }

	}

	public void setOnBottomListener(IBottomViewListener listener) {
		this.bottomListener = listener;
	}

	/**
	 * Callbacks for the three taps: the logged-in area, the rank button and the login prompt.
	 */
	public interface IBottomViewListener {
		public void onJumpUserCenter(FansUserInfo userInfo);

		public void onOptRank();

		public void onLogin();
	}

    /**
     * Any value other than 0 counts as logged in. Exactly one of the two layouts is visible
     * afterwards.
     */
    public void setSwitchView(int isLogin) {

	    if (isLogin == 0) {
	        //未登录
            loggedInLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
        } else {
            //已登录
            loggedInLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
        }
    }
}
