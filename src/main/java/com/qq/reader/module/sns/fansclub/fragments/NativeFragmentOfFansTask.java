/*
 * Shows a fan-club task list in a swipe-refresh list fragment, with a custom title bar that
 * changes colour and content as the list scrolls. initViews binds the title-bar views and reads
 * their heights once the title group is laid out. initViewsDataEvent reads the page arguments
 * (title, scroll target, opening component, book id) and makes the right button open the
 * activity-record screen, behind a login check. After an update that has cards, onUpdateEnd
 * scrolls once to the daily task card if a target was given. onActivityResult for request 60001,
 * each onResume after the first, and doFunction type 4 all reload through onUpdate.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.EmptyView;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.List;

public class NativeFragmentOfFansTask extends NativeCommonSwipeRefreshListFragment {
    /**
     * Argument key naming where to scroll after the first load; scrollToTargetPos acts only on the
     * value SCROLL_DAY_TASK.
     */
    public static String TYPE_SCROLL_TO = "type_scroll_to";
    public static String SCROLL_DAY_TASK = "daytask";
    /**
     * Argument key for the class name of the component that opened the page; doFunction type 9
     * compares it before finishing the activity.
     */
    public static String FROM_COMPONENT_NAME = "from_component_name";
    LottieAnimationView progressBar;
    /**
     * True until the first onResume, so only later resumes reload the page.
     */
    private boolean firstResume = true;
    protected TextView mTitleView;
    protected EmptyView mEmptyView;
    private View mTitleGroup;
    private Button mTitleRightBtn;
    private ImageView backView;
    private SwipeRefreshLayout mSwipeFresh;
    private String scrollPos;
    /**
     * Set in initViewsDataEvent when a scroll target was passed, and cleared after the first
     * update with cards has scrolled.
     */
    private boolean needScroll = false;
    /**
     * Both heights stay 0 until the runnable posted in initViews runs after layout; while
     * mScrollHeight is 0 the scroll listener never takes the show branch for the first row.
     */
    private float mTitleHeight;
    private float mScrollHeight;
    private int mTitleBarStartColor;
    private int mTitleBarEndColor;
    /**
     * True at start and after showTitleGroup, false after hideTitleGroup; hide acts only when it
     * is true and show only when it is false, so repeated scroll callbacks change the bar once per
     * switch.
     */
    private boolean mIsTitleBarInvisible = true;
    private String mFromComponentName;
    /**
     * Book id from the arguments, 0 if absent, passed as a string to the record and vote screens.
     */
    private long mBid;

    @Override
    protected String getListViewCrashTag() {
        return "NativePageFragmentOfFansTask";
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mSwipeFresh = rootView.findViewById(R.id.pull_down_list);
        mSwipeFresh.setBackgroundColor(getResources().getColor(R.color.skin_set_fansclub_and_task_color));
        mSwipeFresh.setRefreshAnimationStyle(1);

        backView = rootView.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backView.setImageResource(R.drawable.titlebar_icon_back_press_white);
        backView.setColorFilter(new LightingColorFilter(-16777216, 0));
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean binded = onBackPress();
                    if (!binded) {
                        getActivity().finish();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
        mTitleView = rootView.findViewById(com.xx.reader.R.id.profile_header_title);
        mTitleRightBtn = rootView.findViewById(R.id.profile_header_right_button);
        mTitleRightBtn.setVisibility(View.VISIBLE);
        mTitleRightBtn.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.keep_gray0));
        mEmptyView = rootView.findViewById(com.xx.reader.R.id.noresult_layout);
        mTitleGroup = rootView.findViewById(com.xx.reader.R.id.common_titler);
        progressBar = rootView.findViewById(com.xx.reader.R.id.default_progress);
        View titleLineView = rootView.findViewById(R.id.title_bar_line);
        titleLineView.setVisibility(View.GONE);
        // The title group has no height until it is laid out, so both heights are read in a posted
        // runnable; 74 dp is how far the first row must scroll before the bar switches to its
        // shown state.
        mTitleGroup.post(new Runnable() {
            @Override
            public void run() {
                mScrollHeight = YWCommonUtil.dpToPx(74.0F);
                mTitleHeight = mTitleGroup.getHeight();
            }
        });
        mTitleBarStartColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_fansclub_and_task_color);
        mTitleBarEndColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.skin_set_bookshelf_scroll_title_bar_end_color);

        // The event's origin is "1" when the page arguments carry CTYPE 9 and "0" otherwise; with
        // no page or arguments the map is sent empty.
        HashMap<String, String> map = new HashMap<>();
        if (mHoldPage != null && mHoldPage.getArguments() != null) {
            int ctype = mHoldPage.getArguments().getInt("CTYPE");
            map.put("origin", ctype == 9 ? "1" : "0");
        }
        RDM.stat("event_Z226", map, ReaderApplication.getApplicationImp());
    }

    @Override
    public int getLayoutResId() {
        return com.xx.reader.R.layout.nativebookstore_fansclub_task_fragment;
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        Bundle data = mHoldPage.getArguments();
        String title = data.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        mTitleRightBtn.setText("活跃点记录");
        scrollPos = data.getString(TYPE_SCROLL_TO);
        // Any non-empty value arms the one-time scroll, but only "daytask" moves the list.
        needScroll = !TextUtils.isEmpty(scrollPos);
        mFromComponentName = data.getString(FROM_COMPONENT_NAME);
        mBid = data.getLong("URL_BUILD_PERE_BOOK_ID", 0);

        mTitleRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_Z319", null, ReaderApplication.getApplicationImp());
                final Activity activity = getFromActivity();
                if (activity != null) {
                    if (LoginManager.isLogin()) {//已经登录过
                        goFansRecord(activity);
                    } else {
                        // When logged out, the jump waits for login: a next-step task is set on
                        // the activity before login starts, and it opens the record screen only on
                        // result 1. An activity that is not a ReaderBaseActivity gets no jump and
                        // no login.
                        if (activity instanceof ReaderBaseActivity) {
                            ILoginNextTask loginNextTask = new ILoginNextTask() {
                                @Override
                                public void onNextStep(int loginResult) {
                                    if (loginResult == 1) {//登录成功
                                        goFansRecord(activity);
                                    }
                                }
                            };
                            ((ReaderBaseActivity) activity).setLoginNextTask(loginNextTask);
                            ((ReaderBaseActivity) activity).startLogin();
                        }
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    private void goFansRecord(Activity activity) {
        JumpActivityUtil.goFansActiveRecord(activity, String.valueOf(mBid), "acquire", null);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // Posted by onActivityResult for request code 60001; reloads the page and reports the
            // message handled.
            case 1232:
                onUpdate();
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    @Override
    protected void loadPage() {
        tryObtainDataWithNet(false, false);
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        // With an empty page the footer is hidden and the empty view replaces the list content;
        // any other result hides the empty view again.
        if (mHoldPage != null && mHoldPage.isEmpty()) {
            mXListView.hideFooter();
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Type 4 reloads, type 1 opens the vote screen for the medal id in KEY_TASK_KEY, and type
        // 9 may close the activity; other types do nothing.
        int nFun = bundle.getInt("function_type");
        switch (nFun) {
            case 4:
                onUpdate();
                break;
            case 1:
                int nMedalId = bundle.getInt("KEY_TASK_KEY");
                showVoteDialog(nMedalId);
                break;
            case 9:
                // Finishes only when the page was opened from the fans-club activity, matched by
                // its class name.
                if (NativeBookstoreFansClubActivity.class.getName().equals(mFromComponentName)) {
                    if (this.getActivity() != null) {
                        this.getActivity().finish();
                    }
                }
                break;
        }
    }

    /**
     * 投票
     */
    private void showVoteDialog(int nMedalId) {
        JumpActivityUtil.goVote(getActivity(), String.valueOf(mBid), String.valueOf(nMedalId), 5, 0, null);
    }


    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }


    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            // False before the first hide, so that hide sets the start colour at once and every
            // later hide animates from the end colour.
            boolean titleHidden = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int count = view.getChildCount();
                int pos = firstVisibleItem;
                // Example: if 74 dp comes to 222 px, the bar shows once the first row's top passes
                // -222 (say -230) and hides at -100. Any first visible position above 0 shows it.
                if (0 == pos && count > 0) {
                    View firstView = view.getChildAt(0);
                    if (mScrollHeight > 0 && Math.abs(firstView.getTop()) > mScrollHeight) {
                        showTitleGroup(true);
                    } else {
                        hideTitleGroup(titleHidden);
                        titleHidden = true;
                    }
                } else {
                    showTitleGroup(true);
                }
            }
        };
    }

    /**
     * Switches the bar to its hidden look: title gone, button and back icon recoloured, and
     * background back to the start colour, animated over 200 ms when hasScroll is true.
     */
    private void hideTitleGroup(boolean hasScroll) {
        if (mIsTitleBarInvisible) {
            mIsTitleBarInvisible = false;
            mTitleView.setVisibility(View.GONE);
            mTitleRightBtn.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.keep_gray0));
            backView.setColorFilter(new LightingColorFilter(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray0), 0));
            if (hasScroll) {
                ObjectAnimator anim = ObjectAnimator.ofObject(mTitleGroup, "backgroundColor",
                        new ArgbEvaluator(),
                        mTitleBarEndColor,
                        mTitleBarStartColor);
                anim.setDuration(200).start();
            } else {
                mTitleGroup.setBackgroundColor(mTitleBarStartColor);
            }
        }
    }

    /**
     * Switches the bar to its shown look with a visible title and the darker gray; every caller
     * passes true, so the background always animates from the start to the end colour.
     */
    private void showTitleGroup(boolean hasScroll) {
        if (!mIsTitleBarInvisible) {
            mIsTitleBarInvisible = true;
            mTitleView.setVisibility(View.VISIBLE);
            mTitleRightBtn.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray900));
            backView.setColorFilter(new LightingColorFilter(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray900), 0));
            if (hasScroll) {
                ObjectAnimator anim = ObjectAnimator.ofObject(mTitleGroup, "backgroundColor",
                        new ArgbEvaluator(),
                        mTitleBarStartColor,
                        mTitleBarEndColor);
                anim.setDuration(200).start();
            } else {
                mTitleGroup.setBackgroundColor(mTitleBarEndColor);
            }
        }
    }

    /**
     * Finds the first card typed "daytask"; if none matches, index stays 0 and the list goes to
     * its first row.
     */
    private void scrollToTargetPos(String scrollPos) {
        if (SCROLL_DAY_TASK.equals(scrollPos)) {
            List<BaseCard> cardCollection = mHoldPage.getCards();
            if (cardCollection != null) {
                int index = 0;
                for (int i = 0; i < cardCollection.size(); i++) {
                    BaseCard card = cardCollection.get(i);
                    if ("daytask".equals(card.getType())) {
                        index = i;
                        break;
                    }
                }
                // The target row sits 8 dp above the bar's bottom edge; e.g. a 150 px title bar
                // and 8 dp = 24 px give an offset of 126 px from the list top.
                int offset = (int) (mTitleHeight - YWCommonUtil.dpToPx(8f));
                mXListView.setSelectionFromTop(index, offset);
            }

        }
    }

    @Override
    protected boolean showFooter() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes through the handler instead of reloading here; handleMessageImp maps 1232 to
        // onUpdate.
        if (requestCode == 60001) {
            mHandler.sendEmptyMessage(1232);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading animation is applied again on every resume.
        LottieUtil.applyLoadingAnimation(getFromActivity(), progressBar);
        // The first resume follows the initial load, so only returns to the page refresh the data.
        if(firstResume) firstResume=false;
        else onUpdate();
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        // Runs once: the flag is cleared after the first update with cards, so later refreshes
        // keep the user's scroll position.
        if (needScroll && mHoldPage != null && !mHoldPage.isEmpty()) {
            scrollToTargetPos(scrollPos);
            needScroll = false;
        }
    }
}
