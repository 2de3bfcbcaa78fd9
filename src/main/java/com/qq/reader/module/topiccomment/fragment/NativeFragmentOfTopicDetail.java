/*
 * Shows one topic's detail page as a pull-to-refresh list backed by a
 * NativeServerPageOfTopicDetail held in mHoldPage. New server pages either replace the held page
 * or, for load-more pages, are restamped with this topic's id and name and appended to it. The
 * title bar switches between a banner state (title hidden) and an opaque state (title shown) once
 * the list scrolls past the header height reported through doFunction. The entry bundle supplies
 * the topic id, name and origin in initViewsDataEvent, and these fields are then reused by
 * sharing, stats, comment posting and notifications. Comments returned from the compose screen go
 * to a CommentPublisher, are added to the held page at once, and handler messages later insert or
 * refresh the cards.
 */
package com.qq.reader.module.topiccomment.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.fragment.NativeGeneralRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.view.GeneralXListFooter;
import com.qq.reader.module.sns.fansclub.views.AlphaAnimView;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.page.NativeServerPageOfTopicDetail;
import com.qq.reader.module.topiccomment.util.TopicCommentUtil;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.ShareRequestForPage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.router.YWRouter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NativeFragmentOfTopicDetail extends NativeGeneralRefreshListFragment {

    /**
     * True while the title bar is in its opaque state with the title shown: showTitleGroup sets it
     * and hideTitleGroup clears it. Starting at true means the first hide call takes effect and
     * the first show call does nothing.
     */
    private boolean mIsTitleBarInvisible = true;
    private ImageView backView, rightCollectImage;
    private AlphaAnimView mTopicSubmit;
    private View mTitleGroup;
    /**
     * Background colour used while the title is hidden over the banner; mTitleBarEndColor is the
     * opaque colour. Both are read once in initViews.
     */
    private int mTitleBarStartColor;
    private int mTitleBarEndColor;
    /**
     * Last header height accepted by refreshTitleAndHeaderHeight, used to skip recomputing
     * mScrollHeight when the same height is reported again.
     */
    private int mLastTopHeight;
    /**
     * How far the header's top must move up before the title bar turns opaque. It stays 0 until a
     * positive header height arrives, and while it is 0 the bar stays in its banner state whenever
     * the header row is on screen.
     */
    private int mScrollHeight;
    /**
     * Stays 0 when the entry bundle has no id or a non-numeric one.
     */
    private long mTopicId = 0;
    private String mTopicName;
    private int mFromOrigin;
    
    /**
     * function_type value that doFunction handles by applying the banner background and refresh
     * animation style.
     */
    public final static int KEY_TOPIC_DETAIL_SET_BACKGROUND = 2222;
    public final static String KEY_TOPIC_DETAIL_BACKGROUND_STYLE = "key_topic_detail_background_style";
    public final static String KEY_TOPIC_DETAIL_BANNER_IMAGE_URL = "key_topic_detail_banner_image_url";
    public final static String KEY_TOPIC_DETAIL_REFRESH_ANIMATION_STYLE = "key_topic_detail_refresh_animation_style";
    LottieAnimationView progressBar;

    /**
     * Content type passed to CommentPublisher; the same 14 appears as the ctype parameter of the
     * share link.
     */
    private int getCtype() {
        return 14;
    }
    
    /**
     * Returns 0 until the title group has been found and laid out, so callers that run before
     * layout get no offset.
     */
    public int getTitleBarHeight(){
    	int titleBarHeight = 0;
    	if(mTitleGroup != null){
    		titleBarHeight = mTitleGroup.getHeight();
    	}
    	return titleBarHeight;
    }

    @Override
    protected boolean onHandleNewData(NativeCommonServerPage page, boolean isLoadCache) {
        if (page.isLoadMorePage()) {
            reAssignForceTopicBean(page);
            mHoldPage.addMore(page);
        } else {
            mHoldPage.copyFrom(page);
        }
        return true;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return com.xx.reader.R.layout.nativebookstore_topic_detail_fragment;
    }

    @Override
    protected void initViews(View view) {

        super.initViews(view);
        // The title group's background and height drive both the scroll colour change and the
        // banner offsets in doFunction.
        mTitleGroup = view.findViewById(com.xx.reader.R.id.common_titler);
        backView = (ImageView) view.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                EventTrackAgent.onClick(v);
            }
        });
        backView.setImageResource(R.drawable.titlebar_icon_back);

        mTopicSubmit = (AlphaAnimView) view.findViewById(com.xx.reader.R.id.topic_submit);
        
        // The divider under the title bar is hidden so the bar blends into the banner.
        View line = view.findViewById(R.id.title_bar_line);
        line.setVisibility(View.GONE);
        
        progressBar = view.findViewById(com.xx.reader.R.id.default_progress);

        mTopicSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The compose action needs a logged-in user: when logged in it proceeds directly,
                // otherwise it registers a next task that proceeds only when login reports code 1,
                // then starts login. The cast assumes the host is a ReaderBaseActivity.
                Activity activity = getFromActivity();

                if (activity != null) {
                    if (LoginManager.isLogin()) {
                        goCommitCommentAct(activity);
                    } else {
                        ILoginNextTask nextTask = new ILoginNextTask() {
                            @Override
                            public void onNextStep(int code) {
                                if (code == 1) {
                                    goCommitCommentAct(activity);
                                }
                            }
                        };
                        ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) activity;
                        readerBaseActivity.setLoginNextTask(nextTask);
                        readerBaseActivity.startLogin();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });

        rightCollectImage = view.findViewById(R.id.profile_header_right_collect);
        rightCollectImage.setImageResource(com.xx.reader.R.drawable.titlebar_icon_more_selector);
        rightCollectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (null == activity) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                // Sharing needs the topic page's id, title and summary, so a missing or
                // differently typed held page just records the click and returns.
                if(NativeFragmentOfTopicDetail.this.mHoldPage == null ||
                		!(NativeFragmentOfTopicDetail.this.mHoldPage instanceof NativeServerPageOfTopicDetail)){
                	EventTrackAgent.onClick(v);
                	return;
                }
                NativeServerPageOfTopicDetail holdPage = (NativeServerPageOfTopicDetail)NativeFragmentOfTopicDetail.this.mHoldPage;
                // The share title is the formatted string filled with the page's comment id
                // wrapped by TopicCommentUtil.wrapWithHash.
                String title = getString(com.xx.reader.R.string.comment_topic_detail_share, TopicCommentUtil.wrapWithHash(holdPage.getCommentId()));
                // The image URL comes from getTopicTitle and falls back to a fixed icon URL when
                // that value is empty.
                String sourceUrl = holdPage.getTopicTitle();
                String summary = ReplyUtil.stripHtml(holdPage.getTopicSummary());
                if (TextUtils.isEmpty(sourceUrl)) {
                    sourceUrl = "https://static.cdn.example/cover/100icon.png";
                }
                // The summary is stripped of HTML first and then cut to 300 characters; for
                // example, a 450-character stripped summary keeps its first 300.
                if (!TextUtils.isEmpty(summary) && summary.length() > 300) {
                    summary = summary.substring(0, 300);
                }
                // The share link is the topic comment base URL plus this page's topic id and fixed
                // ctype and app-version query parameters.
                String url = OldServerUrl.TopicCommentUrl.e
                		+ "?topicId=" + holdPage.getTopicId()
                		+ "&ctype=14&appversion=xxreader_2.3.15.888_android";
                IShareClientApi shareClient = YWRouter.getProvider(IShareClientApi.class);
                ShareRequestAction action = (ShareRequestAction) new ShareRequestForPage(ReaderApplication.getApplicationImp())
                        .setShareUrl(url).setImageUrl(sourceUrl).setTitle(title).setSummary(summary).setSourceName(null);
                shareClient.createShareDialog(activity, action).show();
                // The share stat is keyed by the held page's topic id, not by mTopicId.
                Map<String, String> statMap = new HashMap<>();
                statMap.put("topic_id", String.valueOf(holdPage.getTopicId()));
                RDM.stat("event_C336", statMap, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });

        // The start colour is the banner-state background and the end colour is the opaque one;
        // the animations below run between these two.
        mTitleBarStartColor = ReaderApplication.getApplicationImp().getResources()
                .getColor(com.xx.reader.R.color.skin_set_bookshelf_scroll_title_bar_start_color);
        mTitleBarEndColor = ReaderApplication.getApplicationImp().getResources()
                .getColor(com.xx.reader.R.color.skin_set_bookshelf_scroll_title_bar_end_color);
        // The pull-down view needs the banner height to lay out its header background.
        mPullDownView.setBannerHeight(getResources().getDimensionPixelOffset(
                com.xx.reader.R.dimen.common_banner_height));
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            // This starts false so that the first hide, which runs when the list first reports a
            // scroll at the top, applies the banner colour instantly. Every later hide animates.
            boolean scrollAnimated = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state is forwarded so the compose button can run its own fade on scroll.
                mTopicSubmit.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // While the header row is first and more than one child is laid out, the header's
                // scrolled distance decides the bar state. For example, with mScrollHeight 280, a
                // header top of -350 gives 350 > 280 and shows the bar, while -120 hides it. Once
                // the header row has left the screen, the bar always shows.
                int childCount = view.getChildCount();
                if (firstVisibleItem == 0 && childCount > 1) {
                    View child = view.getChildAt(0);
                    int top = Math.abs(child.getTop());
                    if (mScrollHeight > 0 && top > mScrollHeight) {
                        showTitleGroup(true);
                    } else {
                        hideTitleGroup(scrollAnimated);
                        scrollAnimated = true;
                    }
                } else {
                    showTitleGroup(true);
                }
                // The pull-down view gets the current offset after every scroll so it can follow
                // the list.
                mPullDownView.setListScrollDist(getListScrollDist());
            }
        };
    }

    /**
     * Returns 0 for an empty list, Integer.MIN_VALUE once the first row has scrolled off, and
     * otherwise the first child's top, which is 0 or negative while scrolling the header. For
     * example, a header scrolled up 90 px gives -90.
     */
    public int getListScrollDist() {
        if (this.mAdapter == null || this.mAdapter.getCount() <= 0) {
            return 0;
        }

        if (this.mXListView.getFirstVisiblePosition() > 0) {
            return Integer.MIN_VALUE;
        }

        View firstView = this.mXListView.getChildAt(0);
        return firstView == null ? 0 : firstView.getTop();
    }

    /**
     * The flag check makes repeated calls from each scroll event idempotent, so the animation is
     * not restarted. A white multiply with a zero add leaves the icons' own colours, and the
     * background fades from the opaque colour to the banner colour over 200 ms.
     */
    private void hideTitleGroup(boolean animated) {
        if (mIsTitleBarInvisible) {
            mIsTitleBarInvisible = false;
            mTitleView.setVisibility(View.GONE);
            backView.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
            rightCollectImage.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
            if (animated) {
                ObjectAnimator bgColor = ObjectAnimator.ofObject(mTitleGroup, "backgroundColor",
                        new ArgbEvaluator(), mTitleBarEndColor, mTitleBarStartColor);
                bgColor.setDuration(200);
                bgColor.start();
            } else {
                mTitleGroup.setBackgroundColor(mTitleBarStartColor);
            }
        }
    }

    /**
     * This mirrors hideTitleGroup: it shows the title, tints both icons with gray900 by
     * multiplication, and moves the background to the opaque colour, animated over 200 ms or set
     * at once.
     */
    private void showTitleGroup(boolean animated) {
        if (!mIsTitleBarInvisible) {
            mIsTitleBarInvisible = true;
            mTitleView.setVisibility(View.VISIBLE);
            backView.setColorFilter(new LightingColorFilter(getResources().getColor(
                    R.color.common_color_gray900), 0x00000000));
            rightCollectImage.setColorFilter(new LightingColorFilter(getResources().getColor(
                    R.color.common_color_gray900), 0x00000000));
            if (animated) {
                ObjectAnimator bgColor = ObjectAnimator.ofObject(mTitleGroup, "backgroundColor",
                        new ArgbEvaluator(), mTitleBarStartColor, mTitleBarEndColor);
                bgColor.setDuration(200);
                bgColor.start();
            } else {
                mTitleGroup.setBackgroundColor(mTitleBarEndColor);
            }
        }
    }

    @Override
    protected GeneralXListFooter.XListFooterParams createFooterParams() {
        return new GeneralXListFooter.XListFooterParams(supportPagination()).setEmptyTitle(
                getString(com.xx.reader.R.string.bookclub_none_reply)).setUnavailableHint(
                getString(com.xx.reader.R.string.comment_topic_detail_noneavailable));
    }

    /**
     * The base setup runs first; the topic fields are then filled from the entry bundle, and the
     * entry is reported with the topic id and origin.
     */
    @Override
    protected void initViewsDataEvent() {

        super.initViewsDataEvent();
        if (this.mEnterBundle != null) {
            String topicIdStr = this.mEnterBundle.getString("topic_comment_id");
            if (!TextUtils.isEmpty(topicIdStr)) {
                try {
                    // A non-numeric id resets to 0 instead of failing the page.
                    mTopicId = Long.parseLong(topicIdStr);
                } catch (NumberFormatException e) {
                    mTopicId = 0;
                }
            }
            mTopicName = this.mEnterBundle.getString("LOCAL_STORE_IN_TITLE");
            if (!TextUtils.isEmpty(mTopicName)) {
                // The title is shown wrapped by TopicCommentUtil.wrapWithHash, the same form used
                // by refreshTitleAndHeaderHeight.
                mTitleView.setText(TopicCommentUtil.wrapWithHash(mTopicName));
            }
            // Bundle.getInt gives 0 when the origin key is absent.
            mFromOrigin = mEnterBundle.getInt("topic_comment_origin_from");
            Map<String, String> statMap = new HashMap<>();
            statMap.put("topic_id", String.valueOf(mTopicId));
            statMap.put("origin", String.valueOf(mFromOrigin));
            RDM.stat("event_C334", statMap, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected boolean handleUnAvailableData(NativeCommonServerPage nativeCommonServerPage) {
        if (nativeCommonServerPage instanceof NativeServerPageOfTopicDetail) {
            NativeServerPageOfTopicDetail nativeServerPageOfTopicDetail = (NativeServerPageOfTopicDetail) nativeCommonServerPage;
            if (nativeServerPageOfTopicDetail.getCode() < 0) {
                return true;
            }
        }
        return super.handleUnAvailableData(nativeCommonServerPage);
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        boolean bool = (mFailedLayout.getVisibility() == View.VISIBLE) || (mXListView.getXListFooter().getState() == 6) ? false : true;
        if(bool){
        	mTopicSubmit.setVisibility(View.VISIBLE);
        	rightCollectImage.setVisibility(View.VISIBLE);
        }else{
        	mTopicSubmit.setVisibility(View.GONE);
        	rightCollectImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20100: {
                handleOpenTopic(resultCode, data);
                break;
            }
            case 1002: {
                handleSendComment(resultCode, data);
                break;
            }
        }
    }

    /**
     * On RESULT_OK, data must be non-null because it is read right away. A result that is not a
     * deletion is submitted through CommentPublisher with this topic's id, name and ctype. A
     * deletion, or any other result code, only refreshes the list.
     */
    private void handleSendComment(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            boolean isDeleteComment = data.getBooleanExtra("DELETE_COMMENT", false);
            if (!isDeleteComment) {
                new CommentPublisher(mHandler, mTopicId, mTopicName, getCtype()) {
                    @Override
                    public void onCommentPosted(String localCommentStr, String signal) {
                        // The locally posted comment is shown immediately, keyed by its signal,
                        // before the server confirms it.
                        handleFakeComment(localCommentStr, signal);
                    }

                    @Override
                    public void reportResult(Context context, byte status, long notifiId,
                            String topicName, int taskCount) {
                        Intent intent = JumpActivityUtil.getTopicDetailIntent(ReaderApplication.getApplicationImp(),
                                NativeFragmentOfTopicDetail.this.mTopicName,
                                String.valueOf(NativeFragmentOfTopicDetail.this.mTopicId), 0);
                        NotificationManager notifimanager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notifimanager != null) {
                            notifimanager.cancel((int) notifiId);
                        }
                        String title = "\u8bdd\u9898:" + topicName;
                        String text = null;
                        // 30: finished, no notification; 31: failed
                        if (status != 30) {
                            if (status == 31) {
                                text = CommentPublisher.getFailedTaskCount(
                                        String.valueOf(NativeFragmentOfTopicDetail.this.mTopicId), taskCount)
                                        + "\u6761\u8bdd\u9898\u53d1\u9001\u5931\u8d25";
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Request code 25 with FLAG_UPDATE_CURRENT means every report reuses
                            // one PendingIntent and replaces its extras with the newest intent.
                            PendingIntent pdintent = PendingIntent.getActivity(context, 25,
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder builder = Utility.createNotificationBuilder(context);
                            builder.setTicker(text);
                            builder.setContentTitle(title);
                            builder.setContentText(text);
                            builder.setContentIntent(pdintent);
                            Notification notifi = builder.build();
                            // FLAG_AUTO_CANCEL removes the notification once it is tapped.
                            notifi.flags |= Notification.FLAG_AUTO_CANCEL;
                            notifimanager.notify((int) notifiId, notifi);
                        }
                    }
                }.submitComment(data);
            } else {
                refresh();
            }
        } else {
            refresh();
        }
    }

    /**
     * Only a RESULT_OK with the delete action, returned while a topic page is held, triggers a
     * refresh; every other result is ignored.
     */
    private void handleOpenTopic(int resultCode, Intent data) {
        if (this.mHoldPage == null || !(this.mHoldPage instanceof NativeServerPageOfTopicDetail)
                || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        String action = data.getStringExtra("operation_comment_action");
        if (!"operation_comment_action_del".equalsIgnoreCase(action)) {
            return;
        }

        String commentId = data.getStringExtra("operation_comment_id");
        ((NativeServerPageOfTopicDetail) mHoldPage).getCardIndex(commentId);
        refresh();
    }

    /**
     * Held pages of another type drop the local comment without refreshing.
     */
    private void handleFakeComment(String localCommentStr, String signal) {
        if (mHoldPage instanceof NativeServerPageOfTopicDetail) {
            NativeServerPageOfTopicDetail hold = (NativeServerPageOfTopicDetail) mHoldPage;
            hold.addCommentFromJson(signal, localCommentStr, new TopicCommentBean(mTopicName,
                    mTopicId));
            refresh();
        }
    }

    @Override
    public void notifyData() {
        if (this.mHoldPage != null && this.mHoldPage instanceof NativeServerPageOfTopicDetail) {
            NativeServerPageOfTopicDetail holdPage = (NativeServerPageOfTopicDetail) this.mHoldPage;
            holdPage.addFailedCards();
        }
        super.notifyData();
    }

    private void goCommitCommentAct(Activity activity, Bundle bundle) {
    }

    private void goCommitCommentAct(Activity activity) {
    }

    /**
     * Each card on an appended page is set to the current topic id and name, so the whole list
     * points to the same topic.
     */
    private void reAssignForceTopicBean(NativeCommonServerPage page) {
        if (page != null && page instanceof NativeServerPageOfTopicDetail) {
            ((NativeServerPageOfTopicDetail) page).updateCardTopic(mTopicId, mTopicName);
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        String signal = "";
        switch (msg.what) {
            case 6000014:
                try {
                    if (!isDetached()) {
                        ReaderToast.makeText(getApplicationContext(), com.xx.reader.R.string.comment_send_success, Toast.LENGTH_SHORT).show();
                        // The message object must be a JSONObject; a cast or parse failure is
                        // caught and only logged.
                        JSONObject localComment = (JSONObject) msg.obj;
                        if (this.mHoldPage != null
                                && this.mHoldPage instanceof NativeServerPageOfTopicDetail) {
                            NativeServerPageOfTopicDetail page = (NativeServerPageOfTopicDetail) this.mHoldPage;
                            int row = page.getCardIndex(localComment.optString("signal"));
                            // An unknown signal gives -1, which is passed on as Integer.MAX_VALUE
                            // instead of a negative row.
                            if (row == -1) {
                                row = Integer.MAX_VALUE;
                            }
                            // The "comment" object from the message is inserted at that row.
                            page.insertCard(row, localComment.optJSONObject("comment"));
                            refresh();
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
                return true;
            // This refreshes only when the signal string matches a card already on the held page.
            case 6000015:
                if (!isDetached()) {
                    if (this.mHoldPage != null
                            && this.mHoldPage instanceof NativeServerPageOfTopicDetail) {
                        if (msg.obj != null && msg.obj instanceof String) {
                            signal = (String) msg.obj;
                            NativeServerPageOfTopicDetail page = (NativeServerPageOfTopicDetail) this.mHoldPage;
                            int row = page.getCardIndex(signal);
                            if (row != -1) {
                                refresh();
                            }
                        }
                    }
                }
                break;
            // This refreshes whenever a topic page is held, with no check of the message object.
            case 6000021:
                if (!isDetached()) {
                    if (this.mHoldPage != null
                            && this.mHoldPage instanceof NativeServerPageOfTopicDetail) {
                        refresh();
                    }
                }
                break;
            default:
                break;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public void doFunction(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        int type = bundle.getInt("function_type");
        switch (type) {
            case 1: {
                int topHeight = bundle.getInt("topic_header_top_height");
                String title = bundle
                        .getString("aggtopicName");
                // The name is stored before the title is refreshed, so later shares, posts and
                // notifications use the name reported here.
                mTopicName = title;
                refreshTitleAndHeaderHeight(title, topHeight);
                break;
            }
            case 5: {
                Activity topActivity = getFromActivity();
                if (topActivity != null) {
                    if (LoginManager.isLogin()) {
                        goCommitCommentAct(topActivity, bundle);
                    } else {
                        ILoginNextTask nextTask = new ILoginNextTask() {
                            @Override
                            public void onNextStep(int code) {
                                if (code == 1) {
                                    goCommitCommentAct(topActivity, bundle);
                                }
                            }
                        };
                        ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) topActivity;
                        readerBaseActivity.setLoginNextTask(nextTask);
                        readerBaseActivity.startLogin();
                    }
                }
                break;
            }
            case KEY_TOPIC_DETAIL_SET_BACKGROUND:
                // The banner is padded down by the title bar height and the refresh view pulled up
                // by the same amount. For example, a 56 px bar gives padding 56 and margin -56;
                // before layout both are 0.
                mPullDownView.setmBannerPaddingTop(getTitleBarHeight());
                mPullDownView.setmRefeshViewMarginBottom(-getTitleBarHeight());
                String imageUrl = bundle.getString(KEY_TOPIC_DETAIL_BANNER_IMAGE_URL);
                int style = bundle.getInt(KEY_TOPIC_DETAIL_BACKGROUND_STYLE);
                int refresh_style = bundle.getInt(KEY_TOPIC_DETAIL_REFRESH_ANIMATION_STYLE);
                mPullDownView.setRefreshAnimationStyle(refresh_style);
                // An empty or missing image URL returns after the refresh style has been applied,
                // leaving the current background unchanged.
                if(imageUrl == null || imageUrl.length() == 0){
                	return ;
                }
                mPullDownView.setBackground(imageUrl, style);
                break;
        }
    }

    /**
     * A non-empty title is shown wrapped when it differs from the current text. A positive height
     * gives mScrollHeight as the height minus the title group's height; for example, 400 - 120 =
     * 280. A non-positive height or a repeated height leaves mScrollHeight unchanged.
     */
    private void refreshTitleAndHeaderHeight(String title, int topHeight) {
        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.equals(title, mTitleView.getText())) {
                mTitleView.setText(TopicCommentUtil.wrapWithHash(title));
            }
        }
        if (topHeight > 0) {
            if (mLastTopHeight == topHeight) {
                return;
            }
            mLastTopHeight = topHeight;
            mScrollHeight = topHeight - mTitleGroup.getHeight();
        }
    }

    
    @Override
    protected void initNextPageBundle(Bundle nextBundle) {
        super.initNextPageBundle(nextBundle);
        final ServerPageCursorLoader pressPage = (ServerPageCursorLoader) this.mHoldPage;
        String tag = pressPage.getCursor();
        if (!TextUtils.isEmpty(tag)) {
            nextBundle.putString("KEY_PAGE_CURSOR", tag);
            nextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
        }
    }

	@Override
	public void onResume() {
		// The loading animation is applied to the progress view on every resume, before the base
		// resume runs.
		LottieUtil.applyLoadingAnimation(getFromActivity(), progressBar);
		super.onResume();
	}
}
