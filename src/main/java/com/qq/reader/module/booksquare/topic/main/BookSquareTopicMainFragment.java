/*
 * Shows a book-square topic: a header with title, description, tags, post count, publisher and
 * follow button above a two-tab pager of post lists, with pull-to-refresh, a more menu for
 * deleting or reporting, and a submit-post button. The topic from the arguments paints the header
 * at once; requestTopicDetail fetches the full detail into topicDetailData and posts message 5001
 * so refreshDetailUi redraws it. Follow and unfollow flip the focus flag before the request and
 * restore it on failure. Commit and post-detail results arrive through activityEventReceiver, and
 * a login broadcast re-requests the detail, which a pending follow waits for through
 * topicDetailLiveData.
 */
package com.qq.reader.module.booksquare.topic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booksquare.BookSquareBridge;
import com.qq.reader.module.booksquare.BookSquareConfig;
import com.qq.reader.module.booksquare.base.BookSquareNoListBaseFragment;
import com.qq.reader.module.booksquare.data.User;
import com.qq.reader.module.booksquare.post.PostData;
import com.qq.reader.module.booksquare.post.list.BookSquarePostListFragment;
import com.qq.reader.module.booksquare.post.list.BookSquarePostListTabIndicatorDelegate;
import com.qq.reader.module.booksquare.post.main.BookSquarePostMainFragment;
import com.qq.reader.module.booksquare.topic.TopicData;
import com.qq.reader.module.booksquare.topic.commit.BookSquareTagSelectorDialog;
import com.qq.reader.module.booksquare.utils.LoginUtil;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.bookstore.report.UnifyReport;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BubbleDrawable;
import com.qq.reader.view.CollapseExpandTextView;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.FlowLayout;
import com.qq.reader.view.sticky.CanScrollVerticallyDelegate;
import com.qq.reader.view.sticky.ScrollableLayout;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.adapter.SlipedFragmentStatePagerAdapter;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWHandlerMsgUtil;
import com.ixlefen.baseutil.YWKotlinExtensionKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.reader.zebra.utils.GSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/book_square/topic_main")
public final class BookSquareTopicMainFragment
        extends BookSquareNoListBaseFragment {
    private static final String TAG = "BookSquareTopicFragment";
    /**
     * Handler message id that opens the follow guide dialog; handleMessageImp also handles 5001,
     * which redraws the header from the boolean in msg.obj, and 5002, which stops the refresh
     * spinner.
     */
    private static final int MW_SHOW_FOLLOW_DIALOG = 1000;

    /**
     * 该值用于将话题的详细信息传递到话题首页
     */
    public static final String FRAGMENT_PARAMS = "BookSquarePostListFragment/params";
    /**
     * FRAGMENT_PARAMS keys three bundles: the incoming arguments that hold the topic under this
     * key, the arguments built for each child list page, and the result intent sent back after a
     * delete.
     */
    public static final String FRAGMENT_PARAM_TOPIC_DATA = "BookSquarePostListFragment/params/topicData";

    /**
     * Read once in initData and kept while non-null; supplies the topic id and the fallback header
     * content until a detail response has been parsed.
     */
    private TopicData paramTopicData;

    private ImageView ivTitleBarBack;
    private ImageView ivTitleBarMore;

    private ImageView ivPic;
    private TextView tvPostCount;
    private Group groupPostCount;
    private TextView tvTitle;
    private TextView tvFollowBtn;
    private ImageView ivPublisherAvatar;
    private TextView tvPublisherName;
    private CollapseExpandTextView tvDesc;
    private FlowLayout flTagContainer;
    private ScrollableLayout slContainer;
    private MagicIndicator miPostListTab;
    private ViewPager vpPostListContainer;
    private Group groupPostListTab;
    private SwipeRefreshLayout srlContainer;
    private EmptyView evError;
    private EmptyView evErrorFullscreen;
    private TextView tvSubmitPostBtn;

    /**
     * Arguments captured in onViewCreated; initData reads the topic bundle from it.
     */
    private Bundle enterBundle;
    private View viewRoot;

    /**
     * Latest parsed detail, or null before the first successful response or when parsing returned
     * null; follow, unfollow and the event receiver change its count and focus flag in place and
     * then redraw from it.
     */
    private TopicDetailData topicDetailData;
    /**
     * Carries a detail to the one-shot observer set up after a login started for following;
     * requestTopicDetail posts to it only while an observer is attached.
     */
    private final MutableLiveData<TopicDetailData> topicDetailLiveData = new MutableLiveData<>();

    /**
     * Built in initUi; the post lists are read from it by fixed index, 0 for the first tab and 1
     * for the second.
     */
    private PostListPageAdapter pageAdapter;
    private BookSquarePostListTabIndicatorDelegate indicatorDelegate;

    /**
     * Registered in onCreate for the login and logout broadcasts; either one re-fetches the detail
     * so the follow button and ownership checks match the current user.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestTopicDetail();
        }
    };

    /**
     * 获取发帖页面和帖子详情页面的返回数据回调
     */
    @SuppressWarnings("Convert2Lambda")
    public final EventReceiver<Object> activityEventReceiver = new EventReceiver<Object>() {
        // Ignores any event other than 1001 carrying an ActivityResult. Request 5101 with result
        // 5301 returns a PostData in the intent; a non-empty id adds one to childNum, redraws the
        // header and puts the post on top of both tabs. Request 5104 with result 5304 returns a
        // bundle holding a PostData; a non-empty id subtracts one and removes the post from both
        // tabs. The receiver detaches itself whenever either pair matches and is attached again on
        // each submit click.
        @Override
        public void onEvent(int what, @Nullable Object obj) {
            if (what != 1001) {
                return;
            }
            if (!(obj instanceof ReaderBaseActivity.ActivityResult)) {
                return;
            }
            ReaderBaseActivity.ActivityResult result = (ReaderBaseActivity.ActivityResult)obj;
            if (result.requestCode == 5101 && result.resultCode == 5301) {
                result.activity.removeEventReceiver(this);
                PostData postData = result.data.getParcelableExtra("BookSquareCommitPostFragment/params/postData");
                if (postData != null && !TextUtils.isEmpty(postData.getId())) {
                    topicDetailData.childNum++;
                    refreshDetailUi(true);
                    // Indices 0 and 1 are the two tabs added in initUi, in that order, so the new
                    // post shows in both sort orders.
                    BookSquarePostListFragment allPostListFragment =
                            (BookSquarePostListFragment) pageAdapter.getFragmentOrNull(0);
                    BookSquarePostListFragment topPostListFragment =
                            (BookSquarePostListFragment) pageAdapter.getFragmentOrNull(1);
                    allPostListFragment.addPostToTop(postData);
                    topPostListFragment.addPostToTop(postData);
                }
            } else if (result.requestCode == 5104
                    && result.resultCode == 5304) {
                result.activity.removeEventReceiver(this);
                Bundle postBundle =
                        result.data.getBundleExtra("BookSquarePostDetailFragment/params");
                // A missing bundle ends handling without touching the count; the receiver has
                // already been removed above.
                if (postBundle == null) {
                    return;
                }
                PostData postData =
                        postBundle.getParcelable(BookSquarePostMainFragment.FRAGMENT_PARAM_POST_DATA);
                if (postData != null && !TextUtils.isEmpty(postData.getId())) {
                    // Example: a topic with childNum 1 drops to 0 here, and the redraw below
                    // switches the page to the empty-list state with its post button.
                    topicDetailData.childNum--;
                    refreshDetailUi(true);
                    BookSquarePostListFragment allPostListFragment =
                            (BookSquarePostListFragment) pageAdapter.getFragmentOrNull(0);
                    BookSquarePostListFragment topPostListFragment =
                            (BookSquarePostListFragment) pageAdapter.getFragmentOrNull(1);
                    allPostListFragment.delPostFromList(postData);
                    topPostListFragment.delPostFromList(postData);
                }
            }
        }
    };

    /**
     * Shared by every clickable view so that all clicks go through the single switch in
     * onViewClicked and its click tracking.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener onClickListener = v -> BookSquareTopicMainFragment.this.onViewClicked(v);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.xx.reader.R.layout.fragment_book_square_topic, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        enterBundle = getArguments();
        // Arguments are checked before any view lookup; when initData rejects them the activity is
        // finished and nothing below runs, so no view fields are bound.
        if (!initData()) {
            return;
        }
        viewRoot = rootView;

        srlContainer = rootView.findViewById(com.xx.reader.R.id.srl_container);

        View titleBarContainer = rootView.findViewById(com.xx.reader.R.id.common_titler);
        // Clearing the title bar background lets the prefer-based background that refreshDetailUi
        // sets on viewRoot show behind it.
        titleBarContainer.setBackground(null);
        ivTitleBarBack = titleBarContainer.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        ivTitleBarMore = titleBarContainer.findViewById(R.id.profile_header_right_image);

        View topicDetailContainer = rootView.findViewById(com.xx.reader.R.id.layout_topic_detail);
        ivPic = topicDetailContainer.findViewById(com.xx.reader.R.id.iv_pic);
        tvPostCount = topicDetailContainer.findViewById(com.xx.reader.R.id.tv_post_count);
        groupPostCount = topicDetailContainer.findViewById(com.xx.reader.R.id.group_post_count);
        tvTitle = topicDetailContainer.findViewById(com.xx.reader.R.id.tv_title);
        tvFollowBtn = topicDetailContainer.findViewById(com.xx.reader.R.id.tv_follow_btn);
        ivPublisherAvatar = topicDetailContainer.findViewById(com.xx.reader.R.id.iv_publisher_avatar);
        tvPublisherName = topicDetailContainer.findViewById(com.xx.reader.R.id.tv_publisher_name);
        tvDesc = topicDetailContainer.findViewById(com.xx.reader.R.id.tv_desc);
        flTagContainer = topicDetailContainer.findViewById(com.xx.reader.R.id.fl_tag_container);

        slContainer = rootView.findViewById(com.xx.reader.R.id.sl_container);
        View clPostContainer = slContainer.findViewById(com.xx.reader.R.id.cl_post_container);
        miPostListTab = clPostContainer.findViewById(com.xx.reader.R.id.mi_post_list_tab);
        vpPostListContainer = clPostContainer.findViewById(com.xx.reader.R.id.vp_post_list_container);
        groupPostListTab = clPostContainer.findViewById(com.xx.reader.R.id.group_post_list_tab);
        evError = clPostContainer.findViewById(com.xx.reader.R.id.ev_error);
        tvSubmitPostBtn = rootView.findViewById(com.xx.reader.R.id.tv_submit_post_btn);
        evErrorFullscreen = rootView.findViewById(com.xx.reader.R.id.ev_error_fullscreen);

        // initUi must run before the requests: it creates pageAdapter, which requestPostList
        // reads, and paints the header from the arguments.
        initUi();

        // The list pages are built with auto-load off, so requestPostList is what asks them to
        // load alongside the detail request.
        requestTopicDetail();
        requestPostList();
        bindStat();
    }

    /**
     * Only a login result code of 1 goes on. The observer is bound to the activity's lifecycle and
     * removes itself after the first value it receives, so only that value reaches
     * followIfNotFollowed.
     */
    private void observeLoginForFollow(ReaderBaseActivity baseActivity, int resultCode) {
        if (resultCode != 1) {
            return;
        }
        // Drops earlier observers on this activity so repeated login attempts leave a single
        // pending follow.
        topicDetailLiveData.removeObservers(baseActivity);
        topicDetailLiveData.observe(baseActivity, new Observer<TopicDetailData>() {
            @Override
            public void onChanged(TopicDetailData data) {
                topicDetailLiveData.removeObserver(this);
                followIfNotFollowed(data);
            }
        });
    }

    private void followIfNotFollowed(TopicDetailData topicDetailData) {
        // Skips the request when the detail fetched after login already reports focus as true, so
        // the login path never sends a follow for a topic already followed.
        if (topicDetailData.focus) {
            return;
        }
        followTopic();
    }

    /**
     * 给相关控件绑定统计
     */
    private void bindStat() {
        try {
            // The page stat needs the topic id; it uses the id from the arguments while no detail
            // has been parsed.
            JSONObject env = new JSONObject();
            env.put("topicId",
                    topicDetailData == null ? paramTopicData.getId() : topicDetailData.topic.getId());
            StatisticsBinder.bindPageStat(viewRoot, new AppStaticPageStat("topic_detail_page", env.toString()));
        } catch (JSONException ex) {
            Logger.e(TAG, "bindStat | error = " + ex.getMessage());
        }
        StatisticsBinder.bindButtonStat(tvFollowBtn,
                new AppStaticButtonStat("attention_topic"));
        // One stat object is bound to both the avatar and the name, so a click on either reports
        // the same event.
        AppStaticButtonStat avatarStat = new AppStaticButtonStat("head_portrait_topic");
        StatisticsBinder.bindButtonStat(ivPublisherAvatar, avatarStat);
        StatisticsBinder.bindButtonStat(tvPublisherName, avatarStat);
        StatisticsBinder.bindButtonStat(tvSubmitPostBtn, new AppStaticButtonStat("post"));
    }

    /**
     * Callback for LoginUtil.requireLogin, returning Unit for the Kotlin function type; false
     * means login did not complete and nothing happens. The topic's publisher gets the delete
     * dialog; anyone else gets the report stat bound to the more button and a report started with
     * fixed identifiers built from the topic id.
     */
    private Unit handleMoreAfterLogin(Boolean confirmed) {
        if (!confirmed) {
            return Unit.INSTANCE;
        }
        if (topicDetailData.user.getUid().equals(LoginManager.getLoginUser().getUid())) {
            showDelDialog(getActivity());
        } else {
            StatisticsBinder.bindButtonStat(ivTitleBarMore,
                    new AppStaticButtonStat("report"));
            UnifyReport report = new UnifyReport(getActivity(), "cus188" + topicDetailData.topic.getId());
            report.reportPost("666937400752209920", -1);
        }
        return Unit.INSTANCE;
    }

    private void cancelRefreshing() {
        // Network callbacks call this; off the main thread the spinner is stopped by message 5002
        // through the handler instead of touching the view directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            srlContainer.setRefreshing(false);
        } else {
            YWHandlerMsgUtil.sendEmptyMessage(getHandler(), 5002);
        }
    }

    /**
     * Deletes the topic on the server. Code 0 shows a toast, sets result 5303 with the topic
     * stored under FRAGMENT_PARAM_TOPIC_DATA inside a FRAGMENT_PARAMS bundle, and finishes the
     * activity; a non-zero code shows the server's msg when present, else a generic error, and the
     * page stays open.
     */
    private void delTopic() {
        BookSquareDeleteTopicTask deleteTopicTask = new BookSquareDeleteTopicTask(topicDetailData.topic.getId()
                , new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception ex) {
                QRToastUtil.showNetErrorToast();
                Logger.e(TAG, "delTopic | connect error = " + ex.getMessage());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String result, long internalCode) {
                try {
                    JSONObject data = new JSONObject(result);
                    // The default of -1 makes a response without a code count as a failure.
                    int code = data.optInt("code", -1);
                    String msg = data.optString("msg", "");
                    if (code == 0) {
                        QRToastUtil.showToast("已删除");
                        Logger.i(TAG, "delTopic | success");
                        Intent resultIntent = new Intent();
                        Bundle resultBundle = new Bundle();
                        resultBundle.putParcelable(FRAGMENT_PARAM_TOPIC_DATA, topicDetailData.topic);
                        resultIntent.putExtra(FRAGMENT_PARAMS, resultBundle);
                        setActivityResult(5303, resultIntent);
                        finishActivity(false);
                    } else if (!TextUtils.isEmpty(msg)) {
                        QRToastUtil.showToast(msg);
                        Logger.e(TAG, "delTopic | error = " + msg);
                    } else {
                        QRToastUtil.showErrorToast();
                        Logger.e(TAG, "delTopic | error = unknown error");
                    }
                } catch (Exception ex) {
                    QRToastUtil.showErrorToast();
                    Logger.e(TAG, "delTopic | error = " + ex.getMessage());
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(deleteTopicTask);
    }

    /**
     * Pull-to-refresh handler: reloads the header detail and both post lists together.
     */
    private void requestAll() {
        requestTopicDetail();
        requestPostList();
    }

    /**
     * Follows optimistically: returns with no request for a missing id or for the user's own
     * topic, otherwise sets focus and redraws before sending. Every failure path, whether
     * connection error, non-zero code or unparsable response, restores focus to false and posts
     * 5001 with true so the redraw runs on the handler.
     */
    private void followTopic() {
        TopicData topicData = topicDetailData.topic;
        if (topicData == null || TextUtils.isEmpty(topicData.getId())) {
            return;
        }
        // The publisher cannot follow their own topic; the follow button is also hidden for them
        // in refreshDetailUi.
        if (topicDetailData.user.getUid().equals(LoginManager.getLoginUser().getUid())) {
            return;
        }
        Logger.i(TAG, "followTopic: start", true);
        topicDetailData.focus = true;
        refreshDetailUi(true);
        BookSquareFollowTopicTask followTopicTask = new BookSquareFollowTopicTask(topicDetailData.topic.getId()
                , true, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception ex) {
                QRToastUtil.showNetErrorToast();
                topicDetailData.focus = false;
                Handler handler = getHandler();
                YWHandlerMsgUtil.MessageBuilder builder = new YWHandlerMsgUtil.MessageBuilder(getHandler(), 5001);
                builder.setObj(true);
                YWHandlerMsgUtil.sendMessage(handler, builder.build());
                Logger.e(TAG, "followTopic | connect error = " + ex.getMessage());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String result, long internalCode) {
                try {
                    JSONObject data = new JSONObject(result);
                    int code = data.optInt("code", -1);
                    String msg = data.optString("msg", "");
                    if (code == 0) {
                        // A positive stored time shows a plain toast; otherwise the guide dialog
                        // is shown through MW_SHOW_FOLLOW_DIALOG on the handler. The success
                        // branch returns early so the rollback below is skipped.
                        long showDialogTime = BookSquareConfig.getShowTopicFollowDialogTime();
                        if (showDialogTime > 0L) {
                            QRToastUtil.showToast("关注成功");
                        } else {
                            YWHandlerMsgUtil.sendEmptyMessage(getHandler(), MW_SHOW_FOLLOW_DIALOG);
                        }
                        Logger.i(TAG, "followTopic | success");
                        return;
                    } else if (!TextUtils.isEmpty(msg)) {
                        QRToastUtil.showToast(msg);
                        Logger.e(TAG, "followTopic | error = " + msg);
                    } else {
                        QRToastUtil.showErrorToast();
                        Logger.e(TAG, "followTopic | error = unknown error");
                    }
                } catch (Exception ex) {
                    QRToastUtil.showErrorToast();
                    Logger.e(TAG, "followTopic | error = " + ex.getMessage());
                }
                // Reached only after a failure branch above: undoes the optimistic focus and
                // redraws.
                topicDetailData.focus = false;
                Handler handler = getHandler();
                YWHandlerMsgUtil.MessageBuilder builder = new YWHandlerMsgUtil.MessageBuilder(getHandler(), 5001);
                builder.setObj(true);
                YWHandlerMsgUtil.sendMessage(handler, builder.build());
            }
        });
        ReaderTaskHandler.getInstance().addTask(followTopicTask);
    }

    /**
     * Tells the sticky ScrollableLayout whether the visible tab's list can still scroll in
     * direction; a page not yet created, or one that is not a CanScrollVerticallyDelegate, reports
     * false.
     */
    private boolean canCurrentListScrollVertically(int direction) {
        BaseFragment currentPostListFragment = pageAdapter.getFragmentOrNull(vpPostListContainer.getCurrentItem());
        if (currentPostListFragment instanceof CanScrollVerticallyDelegate) {
            CanScrollVerticallyDelegate delegate = (CanScrollVerticallyDelegate) currentPostListFragment;
            return delegate.canScrollVertically(direction);
        }
        return false;
    }

    /**
     * Needs a ReaderBaseActivity. When logged out it registers a task to run after login and
     * starts the login; the follow then happens only through observeLoginForFollow once the
     * re-fetched detail arrives. When logged in it toggles on the current focus flag, unfollowing
     * a followed topic. Nothing happens while the detail is still null.
     */
    private void handleFollow() {
        if (!(getActivity() instanceof ReaderBaseActivity)) {
            return;
        }
        ReaderBaseActivity baseActivity = (ReaderBaseActivity) getActivity();
        if (!LoginManager.isLogin()) {
            baseActivity.setLoginNextTask(resultCode -> {
                observeLoginForFollow(baseActivity, resultCode);
            });
            baseActivity.startLogin();
            return;
        }
        if (topicDetailData == null) {
            return;
        }
        if (topicDetailData.focus) {
            unfollowTopic();
        } else {
            followTopic();
        }
    }

    private void handleMore() {
        // Delete and report both need a logged-in user, so the choice is made in
        // handleMoreAfterLogin after requireLogin reports the outcome.
        LoginUtil.requireLogin(getBaseActivity(), this::handleMoreAfterLogin);
    }

    private void onViewClicked(View view) {
        switch (view.getId()) {
        case com.qq.reader.ad.R.id.profile_header_left_back:
            finishActivity(false);
            break;
        case R.id.profile_header_right_image:
            handleMore();
            break;
        // The empty-state button and the submit button share one path; the receiver is attached
        // before the jump so the commit screen's result reaches activityEventReceiver.
        case R.id.empty_page_button:
        case com.xx.reader.R.id.tv_submit_post_btn:
            if (getActivity() instanceof ReaderBaseActivity && topicDetailData != null
                    && topicDetailData.topic != null) {
                ReaderBaseActivity baseActivity = (ReaderBaseActivity) getActivity();
                baseActivity.addEventReceiver(activityEventReceiver);
                BookSquareBridge.jumpToCommitPost(getActivity(), topicDetailData.topic);
            }
            break;
        case com.xx.reader.R.id.tv_publisher_name:
        case com.xx.reader.R.id.iv_publisher_avatar:
            if (getActivity() != null && topicDetailData != null
                    && topicDetailData.user != null) {
                BookSquareBridge.jumpToAuthorProfile(getActivity(), topicDetailData.user);
            }
            break;
        case com.xx.reader.R.id.tv_follow_btn:
            handleFollow();
            break;
        default:
            break;
        }
        // Every click, handled in the switch or not, is reported to EventTrackAgent afterwards.
        EventTrackAgent.onClick(view);
    }

    /**
     * Reads the topic only when none is held yet, so a later call keeps the earlier one. A missing
     * topic or empty id finishes the activity and returns false, which makes onViewCreated stop
     * before binding any view.
     */
    private boolean initData() {
        Bundle superParams = enterBundle.getBundle(FRAGMENT_PARAMS);
        if (superParams != null && paramTopicData == null) {
            paramTopicData = superParams.getParcelable(FRAGMENT_PARAM_TOPIC_DATA);
        }
        if (paramTopicData == null || TextUtils.isEmpty(paramTopicData.getId())) {
            Logger.e(TAG, "initData | error = no topicData or topic id is null or empty");
            finishActivity(true);
            return false;
        }
        return true;
    }

    private void initUi() {
        srlContainer.setOnRefreshListener(this::requestAll);
        ivTitleBarMore.setImageResource(com.xx.reader.R.drawable.titlebar_icon_more_detail);
        ivTitleBarMore.setOnClickListener(onClickListener);
        ivTitleBarBack.setOnClickListener(onClickListener);
        tvFollowBtn.setOnClickListener(onClickListener);
        // Builds the two tabs in a fixed order, first then second, which the event receiver and
        // requestPostList rely on. Each tab's map holds launch params with auto-load off and a
        // bundle with the topic id and a sort type; PostListPageAdapter copies both entries into
        // the page arguments.
        List<TabInfo> pageTabList = new ArrayList<>(2);
        {
            HashMap<String, Object> superParamsMap = new HashMap<>(2);
            Bundle superParamsBundle = new Bundle(2);
            LaunchParams.Builder allPostLaunchParamsBuilder = new LaunchParams.Builder();
            allPostLaunchParamsBuilder.setAutoLoad(false);
            superParamsMap.put("PAGE_FRAME_FRAGMENT_PARAMS",
                    allPostLaunchParamsBuilder.build());
            superParamsBundle.putString("BookSquarePostListFragment/params/topicId",
                    paramTopicData.getId());
            // 111: 默认
            superParamsBundle.putString("BookSquarePostListFragment/params/sortType", "111");
            superParamsMap.put(FRAGMENT_PARAMS, superParamsBundle);
            pageTabList.add(new TabInfo(BookSquarePostListFragment.class, "", "默认", superParamsMap));
        }
        {
            HashMap<String, Object> superParamsMap = new HashMap<>(2);
            Bundle superParamsBundle = new Bundle(2);
            LaunchParams.Builder topPostLaunchParamsBuilder = new LaunchParams.Builder();
            topPostLaunchParamsBuilder.setAutoLoad(false);
            superParamsMap.put("PAGE_FRAME_FRAGMENT_PARAMS",
                    topPostLaunchParamsBuilder.build());
            superParamsBundle.putString("BookSquarePostListFragment/params/topicId",
                    paramTopicData.getId());
            // 100: 最新
            superParamsBundle.putString("BookSquarePostListFragment/params/sortType", "100");
            superParamsMap.put(FRAGMENT_PARAMS, superParamsBundle);
            pageTabList.add(new TabInfo(BookSquarePostListFragment.class, "", "最新", superParamsMap));
        }
        // The sticky container asks the visible list page before deciding whether a vertical drag
        // scrolls the header or the list.
        slContainer.setCanScrollVerticallyDelegate(direction -> {
            return BookSquareTopicMainFragment.this.canCurrentListScrollVertically(direction);
        });
        // Binds the tab indicator to the pager with the same tab list, so tab titles and pages
        // stay in the same order.
        indicatorDelegate =
                new BookSquarePostListTabIndicatorDelegate(getContext(),
                        miPostListTab, vpPostListContainer, pageTabList);
        indicatorDelegate.initNavigator();

        // Uses the child fragment manager so the list pages live inside this fragment.
        pageAdapter = new PostListPageAdapter(getChildFragmentManager(), pageTabList);
        pageAdapter.setParentFragment(this);
        vpPostListContainer.setAdapter(pageAdapter);

        // Sizes the empty view's button to 132 by 40 dp, reusing its margin params when it has
        // them and creating new ones otherwise; the 24 dp top margin is applied in both cases.
        TextView evErrorButton = evError.getButtonView();
        if (evErrorButton != null) {
            ViewGroup.LayoutParams originalLayoutParams = evErrorButton.getLayoutParams();
            ViewGroup.MarginLayoutParams newLayoutParams;
            if (originalLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                newLayoutParams = (ViewGroup.MarginLayoutParams) originalLayoutParams;
                newLayoutParams.width = YWCommonUtil.dpToPx(132f);
                newLayoutParams.height = YWCommonUtil.dpToPx(40f);
            } else {
                newLayoutParams = new ViewGroup.MarginLayoutParams(
                        YWCommonUtil.dpToPx(132f),
                        YWCommonUtil.dpToPx(40f));
            }
            newLayoutParams.topMargin = YWCommonUtil.dpToPx(24f);
            evErrorButton.setLayoutParams(newLayoutParams);
        }

        tvSubmitPostBtn.setOnClickListener(onClickListener);

        // false paints only the parts taken from the arguments' topic; the rest waits for the
        // detail response.
        refreshDetailUi(false);
    }

    /**
     * Opens the check-help URL from the detail; a failure is logged and the click is still
     * tracked.
     */
    private void openCheckHelp(Activity activity, View view) {
        try {
            URLCenter.excuteURL(activity, topicDetailData.checkHelpUrl);
        } catch (Exception ex) {
            Logger.e(TAG, "refreshDetailUi | error = " + ex.getMessage());
        }
        EventTrackAgent.onClick(view);
    }

    /**
     * Positive button of the delete dialog: starts the server delete, then tracks the dialog
     * click.
     */
    private void onDelTopicConfirmed(DialogInterface dialogInterface, int position) {
        delTopic();
        EventTrackAgent.trackDialogButtonClick(dialogInterface, position);
    }

    /**
     * Redraws the page. It first stops the refresh spinner, so each redraw after a request also
     * ends refreshing. With isSuccess false, or while no detail is parsed, only background, title,
     * description and tags are set from the arguments' topic; tabs, count, follow button and
     * publisher keep their state.
     */
    private void refreshDetailUi(boolean isSuccess) {
        Activity activity = getActivity();
        // A fragment without an activity cannot inflate tag views or resolve colors, so the
        // activity is finished instead.
        if (activity == null) {
            Logger.e(TAG, "initUi | error = no activity");
            finishActivity(true);
            return;
        }
        srlContainer.setRefreshing(false);
        TopicData topicData = isSuccess && topicDetailData != null
                ? topicDetailData.topic
                : paramTopicData;
        // prefer 2 picks the red skin and any other value the blue one; the unfollowed
        // follow-button color below uses the same test.
        int prefer = topicData.getPrefer();
        if (prefer == 2) {
            viewRoot.setBackgroundResource(R.drawable.skin_red150);
        } else {
            viewRoot.setBackgroundResource(R.drawable.skin_blue150);
        }
        tvTitle.setText(Html.fromHtml(topicData.getTitle()));
        final String desc = topicData.getDesc();
        // An empty description hides the view instead of leaving a blank block; a non-empty one
        // has emoticon codes converted at the view's text size.
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setContentText(
                    EmoUtils.parseEmoText(activity, desc,
                            tvDesc.getContentTextSize(),
                            0));
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        List<BookSquareTagSelectorDialog.TagItem> tagList = topicData.getSelectedTagList();
        // Tags are rebuilt from scratch on each call; removeAllViews keeps repeated redraws from
        // stacking duplicates. Each tag is a single-line text on a bubble of gray700 at 5% alpha
        // with an 8 dp radius.
        if (!tagList.isEmpty()) {
            flTagContainer.setVisibility(View.VISIBLE);
            flTagContainer.removeAllViews();
            for (BookSquareTagSelectorDialog.TagItem item : tagList) {
                TextView tag =
                        new HookTextView(new ContextThemeWrapper(activity, R.style.common_textview_single_line));

                tag.setId(com.xx.reader.R.id.tv_book_square_tag);
                ViewGroup.LayoutParams layoutParams =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tag.setLayoutParams(layoutParams);

                tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.ixlefen.baseutil.YWResUtil.getDimension2(activity, R.dimen.text_size_class_2));
                tag.setTextColor(ContextCompat.getColor(activity, R.color.common_color_gray700));
                tag.setText(item.getName());
                tag.setPadding(YWCommonUtil.dpToPx(10f), YWCommonUtil.dpToPx(8f), YWCommonUtil.dpToPx(10f), YWCommonUtil.dpToPx(8f));
                tag.setBackground(new BubbleDrawable(YWKotlinExtensionKt.adjustColorAlpha(YWKotlinExtensionKt.getColorFromRes(R.color.common_color_gray700, activity), 0.05f), YWCommonUtil.dpToPx(8f)));

                flTagContainer.addView(tag);
            }
        } else {
            flTagContainer.setVisibility(View.GONE);
        }

        // Starts from the normal state, with tabs and submit button shown and the error view
        // hidden, then the status checks below override it. Example: topicStatus 2 hides tabs and
        // submit button and shows the review empty view; the follow button is hidden too, since
        // only status 1 shows it.
        if (isSuccess && topicDetailData != null) {
            groupPostListTab.setVisibility(View.VISIBLE);
            evError.setVisibility(View.GONE);
            tvSubmitPostBtn.setVisibility(View.VISIBLE);
            final int postCount = topicDetailData.childNum;
            // A count of 0 or less hides the count group instead of showing zero posts.
            if (postCount > 0) {
                tvPostCount.setText(YWStringUtil.concat(
                        StringFormatUtil.formatNumber(postCount), "帖子"));
                groupPostCount.setVisibility(View.VISIBLE);
            } else {
                groupPostCount.setVisibility(View.GONE);
            }
            ivTitleBarMore.setVisibility(View.VISIBLE);
            // 2: 审核中, 3: 未通过审核
            if (topicDetailData.topicStatus == 2) {
                evError.setContentText("话题审核中");
                evError.setViewType(1);
                groupPostListTab.setVisibility(View.GONE);
                evError.setVisibility(View.VISIBLE);
                tvSubmitPostBtn.setVisibility(View.GONE);
            } else if (topicDetailData.topicStatus == 3) {
                // Status 3 covers the page with the fullscreen empty view, whose retry link opens
                // the check-help URL, and returns before the follow button and publisher are set.
                evErrorFullscreen.setVisibility(View.VISIBLE);
                evErrorFullscreen.setViewType(2);
                evErrorFullscreen.setIconResource(R.drawable.img_removal);
                evErrorFullscreen.setContentTitle("话题未通过审核");
                evErrorFullscreen.setReloadText("怎样创建高质量的话题?");
                evErrorFullscreen.setRetryClickListener(v -> openCheckHelp(activity, v));
                viewRoot.setBackgroundColor(YWKotlinExtensionKt.getColorFromRes(R.color.common_color_gray0, activity));
                return;
            } else if (topicDetailData.childNum <= 0) {
                evError.setIconResource(R.drawable.img_empty);
                evError.setContentTitle("暂无帖子，赶快抢沙发吧");
                evError.setButtonText("发帖");
                evError.setButtonClickListener(onClickListener);
                evError.setViewType(3);
                evError.setVisibility(View.VISIBLE);
                groupPostListTab.setVisibility(View.GONE);
                tvSubmitPostBtn.setVisibility(View.GONE);
            }
            // isMine is computed only for a logged-in user with a non-empty uid; otherwise the
            // topic counts as someone else's.
            boolean isMine = false;
            String uid = LoginManager.getLoginUser().getUid();
            if (LoginManager.isLogin() && !TextUtils.isEmpty(uid)) {
                isMine = uid.equals(topicDetailData.user.getUid());
            }
            // The follow button shows only for someone else's topic in status 1.
            if (isMine) {
                tvFollowBtn.setVisibility(View.GONE);
            } else if (topicDetailData.topicStatus != 1) {
                tvFollowBtn.setVisibility(View.GONE);
            } else {
                if (topicDetailData.focus) {
                    tvFollowBtn.setTextColor(
                            YWKotlinExtensionKt.getColorFromRes(R.color.common_color_gray400, activity));
                    tvFollowBtn.setText("已关注");
                } else {
                    tvFollowBtn.setTextColor(
                            YWKotlinExtensionKt.getColorFromRes(prefer == 2 ? R.color.common_color_red500 : R.color.common_color_blue500, activity));
                    tvFollowBtn.setText("关注");
                }
                // Night mode uses the same base color at 80% alpha; both variants use a 14 dp
                // radius.
                if (NightModeUtil.isNightMode()) {
                    tvFollowBtn.setBackground(
                            new BubbleDrawable(
                                    YWKotlinExtensionKt.adjustColorAlpha(ContextCompat.getColor(activity, R.color.keep_gray0), 0.8F),
                                    YWCommonUtil.dpToPx(14f)));
                } else {
                    tvFollowBtn.setBackground(
                            new BubbleDrawable(ContextCompat.getColor(activity, R.color.keep_gray0),
                            YWCommonUtil.dpToPx(14f)));
                }
                tvFollowBtn.setVisibility(View.VISIBLE);
            }
            // Publisher avatar, name and their click listeners are set only once a detail exists,
            // since the arguments' topic carries no user.
            YWImageLoader.loadImage(ivPublisherAvatar,
                    topicDetailData.user.getAvatarUrl(),
                    YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
            tvPublisherName.setText(topicDetailData.user.getNickname());
            ivPublisherAvatar.setOnClickListener(onClickListener);
            tvPublisherName.setOnClickListener(onClickListener);
        }
    }

    /**
     * Asks each tab page to load; a page the adapter has not created yet is null, fails the
     * instanceof check and is skipped.
     */
    private void requestPostList() {
        BaseFragment allPostListFragment = pageAdapter.getFragmentOrNull(0);
        if (allPostListFragment instanceof BookSquarePostListFragment) {
            BookSquarePostListFragment postListFragment =
                    (BookSquarePostListFragment) allPostListFragment;
            postListFragment.requestData();
        }
        BaseFragment topPostListFragment = pageAdapter.getFragmentOrNull(1);
        if (topPostListFragment instanceof BookSquarePostListFragment) {
            BookSquarePostListFragment postListFragment =
                    (BookSquarePostListFragment) topPostListFragment;
            postListFragment.requestData();
        }
    }

    /**
     * Prefers the id from the parsed detail and falls back to the arguments' id. On code 0 the
     * data object is parsed, handed to any waiting login-follow observer, and 5001 with true
     * triggers a redraw; if parsing returned null, refreshDetailUi falls back to the arguments.
     * Failures show a toast and keep the previous detail. Every outcome ends by stopping the
     * spinner through cancelRefreshing.
     */
    private void requestTopicDetail() {
        String topicId;
        if (topicDetailData == null || topicDetailData.topic == null
                || TextUtils.isEmpty(topicDetailData.topic.getId())) {
            topicId = paramTopicData.getId();
        } else {
            topicId = topicDetailData.topic.getId();
        }
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        Logger.i(TAG, "requestTopicDetail: start | topicId = " + topicId);
        BookSquareRequestTopicDetailTask requestTopicDetailTask = new BookSquareRequestTopicDetailTask(topicId, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception ex) {
                Logger.e(TAG, "requestTopicDetail | connect error = " + ex.getMessage());
                QRToastUtil.showNetErrorToast();
                cancelRefreshing();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String result, long internalCode) {
                try {
                    JSONObject data = new JSONObject(result);
                    int code = data.optInt("code", -1);
                    String msg = data.optString("msg", "");
                    if (code == 0) {
                        Logger.i(TAG, "requestTopicDetail | success");
                        topicDetailData =
                                TopicDetailData.parse(data.optString("data"));
                        // Posting only while an observer is attached means only a follow waiting
                        // on a login receives this detail.
                        if (topicDetailLiveData.hasObservers()) {
                            topicDetailLiveData.postValue(topicDetailData);
                        }
                        Handler handler = getHandler();
                        YWHandlerMsgUtil.MessageBuilder builder = new YWHandlerMsgUtil.MessageBuilder(getHandler(), 5001);
                        builder.setObj(true);
                        YWHandlerMsgUtil.sendMessage(handler, builder.build());
                    } else if (!TextUtils.isEmpty(msg)) {
                        Logger.e(TAG, "requestTopicDetail | error = " + msg);
                        QRToastUtil.showToast(msg);
                    } else {
                        Logger.e(TAG, "requestTopicDetail | unknown error");
                        QRToastUtil.showErrorToast();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "requestTopicDetail | error = " + ex.getMessage());
                    QRToastUtil.showErrorToast();
                }
                cancelRefreshing();
            }
        });
        ReaderTaskHandler.getInstance().addTask(requestTopicDetailTask);
    }

    /**
     * Confirmation for deleting the topic; the positive button runs onDelTopicConfirmed and the
     * negative one only closes the dialog.
     */
    private void showDelDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(com.xx.reader.R.drawable.alert_dialog_icon);
        builder.setTitle(com.xx.reader.R.string.bookstand_menu_del);
        builder.setMessage("删除本话题吗？");
        builder.setPositiveButton(com.xx.reader.R.string.bookclub_reply_delete,(d, w) -> onDelTopicConfirmed(d, w));
        builder.setNegativeButton(com.xx.reader.R.string.alert_dialog_cancel, null);
        builder.create().show();
    }

    /**
     * Unfollows optimistically: clears focus and redraws before the request. A connection error,
     * non-zero code or unparsable response restores focus to true and posts 5001 with true to
     * redraw.
     */
    private void unfollowTopic() {
        TopicData topicData = topicDetailData.topic;
        if (topicData == null || TextUtils.isEmpty(topicData.getId())) {
            return;
        }

        Logger.i(TAG, "unfollowTopic: start", true);
        topicDetailData.focus = false;
        refreshDetailUi(true);

        BookSquareFollowTopicTask followTopicTask = new BookSquareFollowTopicTask(topicDetailData.topic.getId()
                , false, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                QRToastUtil.showNetErrorToast();
                topicDetailData.focus = true;
                Handler handler = getHandler();
                YWHandlerMsgUtil.MessageBuilder builder = new YWHandlerMsgUtil.MessageBuilder(getHandler(), 5001);
                builder.setObj(true);
                YWHandlerMsgUtil.sendMessage(handler, builder.build());
                Logger.e(TAG, "unfollowTopic | connect error = " + e.getMessage());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                try {
                    JSONObject jSONObject = new JSONObject(s);
                    int code = jSONObject.optInt("code");
                    String msg = jSONObject.optString("msg");
                    if (code == 0) {
                        QRToastUtil.showToast("已取消关注");
                        Logger.i(TAG, "unfollowTopic | success", true);
                        return;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        QRToastUtil.showToast(msg);
                        Logger.e(TAG, "unfollowTopic | error = " + msg);
                    } else {
                        QRToastUtil.showErrorToast();
                        Logger.e(TAG, "unfollowTopic | error = unknown error");
                    }
                } catch (Exception e) {
                    QRToastUtil.showErrorToast();
                    Logger.e(TAG, "unfollowTopic | error = " + e.getMessage());
                }
                topicDetailData.focus = true;
                Handler handler = getHandler();
                YWHandlerMsgUtil.MessageBuilder builder = new YWHandlerMsgUtil.MessageBuilder(getHandler(), 5001);
                builder.setObj(true);
                YWHandlerMsgUtil.sendMessage(handler, builder.build());
            }
        });
        ReaderTaskHandler.getInstance().addTask(followTopicTask);
    }

    /**
     * Called from both onActivityFinish and onDestroy; unregistering a receiver that is no longer
     * registered throws IllegalArgumentException on Android, so the second call only logs.
     */
    private void unregisterReceiver() {
        if (getActivity() == null) {
            return;
        }
        try {
            getActivity().unregisterReceiver(loginReceiver);
        } catch (Exception ex) {
            Logger.e(TAG, "onActivityFinish | error = " + ex.getMessage());
        }
    }

    @Override
    protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcesser.Callback() {
            @Override
            public void onPreThemeChanged() {}

            @Override
            public void onPostThemeChanged() {
                refreshDetailUi(true);
            }
        };
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // 5001 expects a Boolean in msg.obj for the redraw; every message is then passed on to
        // super.
        switch (msg.what) {
        case 5001:
            // refresh the topic detail ui
            refreshDetailUi((boolean) msg.obj);
            break;
        case 5002:
            // for other thread refresh
            srlContainer.setRefreshing(false);
            break;
        case MW_SHOW_FOLLOW_DIALOG:
            if (getActivity() != null) {
                new BookSquareFollowTopicGuideDialog(getActivity()).show();
            }
            break;
        default:
            break;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        unregisterReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden and registers loginReceiver; both are skipped when there
        // is no activity or window.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xx.reader.loginok");
            filter.addAction("com.xx.reader.login.out");
            getActivity().registerReceiver(loginReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Left empty: loading here is started by requestTopicDetail and requestPostList.
     */
    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onPreLoad() {

    }

    /**
     * Pager adapter over its own copy of the tab list; a null or empty list leaves it with no
     * pages, and positions outside the range give null from both lookups.
     */
    private static class PostListPageAdapter
            extends SlipedFragmentStatePagerAdapter<TabInfo> {
        private final List<TabInfo> tabs = new ArrayList<>(2);

        public PostListPageAdapter(
                FragmentManager fragmentManager, List<TabInfo> fragments) {
            super(fragmentManager);
            if (fragments != null && !fragments.isEmpty()) {
                tabs.clear();
                tabs.addAll(fragments);
            }
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public TabInfo getItemKey(int pos) {
            if (pos < 0 || pos >= tabs.size()) {
                return null;
            }
            return tabs.get(pos);
        }

        /**
         * Reuses the tab's existing fragment or creates one by reflection from its class, then
         * rebuilds its arguments on every call from the tab's two map entries. Any failure, such
         * as a class without a public no-argument constructor, is logged and yields null.
         */
        @Override
        public BaseFragment getFragment(int pos) {
            if (pos < 0 || pos >= tabs.size()) {
                return null;
            }
            TabInfo tab = tabs.get(pos);
            try {
                BaseFragment fragment = tab.mFragment;
                if (fragment == null) {
                    fragment = (BaseFragment) tab.cls.newInstance();
                }
                Bundle fragmentArguments = new Bundle(2);
                fragmentArguments.putBundle(FRAGMENT_PARAMS,
                        (Bundle) tab.args.get(FRAGMENT_PARAMS));
                fragmentArguments.putParcelable(
                        "PAGE_FRAME_FRAGMENT_PARAMS",
                        (LaunchParams) tab.args.get("PAGE_FRAME_FRAGMENT_PARAMS"));
                fragment.setArguments(fragmentArguments);
                return fragment;
            } catch (Exception ex) {
                Logger.e("BookSquarePLPageAdapter", YWStringUtil.concat("getItem | error = ", ex.getMessage()));
                return null;
            }
        }
    }

    /**
     * Parsed detail: the topic, its post count, the publisher, whether the current user follows
     * it, the review status and the check-help URL. Fields are public and changed in place by the
     * fragment.
     */
    private static class TopicDetailData {
        public TopicData topic;
        public int childNum;
        public User user;
        public boolean focus;
        public int topicStatus;
        public String checkHelpUrl;

        /**
         * Returns null when dataStr is not a JSON object or any step throws. Absent fields take
         * defaults: topicStatus 1, childNum 0, focus false, prefer 1. Example: tagList
         * ["a","","b"] yields two tag items, a and b, with the empty string skipped.
         */
        @Nullable
        public static TopicDetailData parse(String dataStr) {
            TopicDetailData self = new TopicDetailData();
            try {
                JSONObject data = new JSONObject(dataStr);

                self.topicStatus = data.optInt("topicStatus", 1);

                List<BookSquareTagSelectorDialog.TagItem> selectedTagList = new ArrayList<>(5);
                JSONArray tags = data.optJSONArray("tagList");
                if (tags != null) {
                    for (int tagIndex = 0, tagCount = tags.length(); tagIndex < tagCount; ++tagIndex) {
                        String tag = tags.optString(tagIndex, "");
                        if (TextUtils.isEmpty(tag)) {
                            continue;
                        }
                        BookSquareTagSelectorDialog.TagItem item = new BookSquareTagSelectorDialog.TagItem("", tag, true);
                        selectedTagList.add(item);
                    }
                }
                // Builds the topic from the response fields; the slots filled with an empty
                // string, 0L and false are not read from the response.
                self.topic = new TopicData(
                        data.optString("topicId", ""),
                        data.optString("title", ""),
                        data.optString("content", ""),
                        "",
                        data.optString("picUrl",""),
                        0L,
                        0L,
                        0L,
                        selectedTagList,
                        false,
                        data.optInt("prefer", 1),
                        data.optBoolean("isOffice", false));

                self.childNum = data.optInt("childNum", 0);

                self.focus = data.optBoolean("focus", false);

                // Parsed with Gson from the "user" string; refreshDetailUi and the follow and
                // delete checks read its uid, avatar and nickname.
                self.user = GSONUtil.fromJson(
                        data.optString("user"),
                        User.class);

                // Read when the status-3 view's link is clicked; an absent key gives an empty
                // string.
                self.checkHelpUrl = data.optString("checkHelpQurl", "");

                return self;
            } catch (Exception ex) {
                Logger.e("TopicDetailData", "parseJsonStr | error = " + ex.getMessage());
            }
            return null;
        }
    }
}
