/*
 * Shows one book-square post and its paged replies inside a page-frame fragment. On launch it
 * reads a parameter bundle. It may build the post items at once from passed data, then loads the
 * post detail and after that the reply list, writing the request part, cursor and batch direction
 * into paramBundle before each loadData call. Reply batches arrive in onDataAddMore, which splices
 * them around placeholder reply items marked with option types 3001 and 3002. Actions go through a
 * login check and then a network task whose callback posts list changes to the root view, while
 * refreshBottomUi keeps the bottom counters in step with enterPostData.
 */
package com.qq.reader.module.booksquare.post.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booksquare.post.BookSquarePostThumbUpTask;
import com.qq.reader.module.booksquare.post.PostData;
import com.qq.reader.module.booksquare.reply.ReplyData;
import com.qq.reader.module.booksquare.reply.commit.BookSquareCommitPostReplyDialog;
import com.qq.reader.module.booksquare.reply.list.BookSquarePostReplyDeleteTask;
import com.qq.reader.module.booksquare.reply.list.BookSquarePostReplyListItemView;
import com.qq.reader.module.booksquare.reply.list.BookSquarePostReplyListNetResponse;
import com.qq.reader.module.booksquare.reply.list.BookSquarePostReplyOptionPopupWindow;
import com.qq.reader.module.booksquare.reply.list.BookSquarePostReplySetGodTask;
import com.qq.reader.module.booksquare.utils.LoginUtil;
import com.qq.reader.module.booksquare.utils.UIUtil;
import com.qq.reader.module.bookstore.report.UnifyReport;
import com.qq.reader.module.sns.authority.FansAuthorityConstant;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.pageframe.CommonViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BlueCircleBlackBGDialog;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Reached through its router path. Every launch parameter lives in one nested Bundle stored under
 * FRAGMENT_PARAMS, and each key inside that bundle is FRAGMENT_PARAMS with a suffix added.
 */
@Route(path = "/book_square/post_main")
public final class BookSquarePostMainFragment extends BasePageFrameFragment<BookSquarePostMainViewDelegate, BookSquarePostMainViewModel> {
    /**
     * Log tag shared by every Logger call in this class, including the network callbacks.
     */
    private static final String TAG = "BookSquarePostFragment";

    /**
     * Key of the outer bundle that initData and onRefresh read from mPageInfo. delPost also uses
     * it as the Intent extra name when it returns the deleted post.
     */
    public static final String FRAGMENT_PARAMS = "BookSquarePostDetailFragment/params";

    public static final String FRAGMENT_PARAM_TOPIC_ID = YWStringUtil.concat(FRAGMENT_PARAMS, "/topicId");

    /**
     * Value for FRAGMENT_PARAM_REQUEST_PART when the post detail is requested. onLaunchSuccess and
     * onRefresh set it before their loads.
     */
    public static final String REQUEST_PART_DETAIL = "request_part_detail";

    /**
     * Value for FRAGMENT_PARAM_REQUEST_PART when replies are requested. onDataInit sets it before
     * the first reply load.
     */
    public static final String REQUEST_PART_REPLY = "request_part_reply";

    public static final String FRAGMENT_PARAM_REQUEST_PART = YWStringUtil.concat(FRAGMENT_PARAMS, "/requestPart");

    public static final String FRAGMENT_PARAM_POST_ID = YWStringUtil.concat(FRAGMENT_PARAMS, "/postId");

    public static final String FRAGMENT_PARAM_POST_DATA = YWStringUtil.concat(FRAGMENT_PARAMS, "/postData");

    /**
     * Cursor key. It holds an int reply index for paged loads and an empty String when the reply
     * list starts from the beginning. It also carries the entry reply index that initData reads.
     */
    public static final String FRAGMENT_PARAM_REPLY_CURSOR = YWStringUtil.concat(FRAGMENT_PARAMS, "/replyCursor");

    public static final String FRAGMENT_PARAM_REPLY_DATA = YWStringUtil.concat(FRAGMENT_PARAMS, "/replyData");

    /**
     * Batch direction sent together with the cursor. Previous-page loads pair it with the clicked
     * reply's index minus one.
     */
    public static final String BATCH_TYPE_PREV_PAGE = "-1";

    /**
     * Batch direction for loads that continue after the last loaded reply, and also for the first
     * reply load.
     */
    public static final String BATCH_TYPE_NEXT_PAGE = "1";

    public static final String FRAGMENT_PARAM_BATCH_TYPE = YWStringUtil.concat(FRAGMENT_PARAMS, "/batchType");

    /**
     * Bottom menu of actions on a reply. onOptionMenuLogin clears and refills it each time before
     * showing it.
     */
    private LinearMenuOfBottom bottomMenu;

    /**
     * Title-bar "more" icon. It stays null when the title view or the icon view is missing.
     * onDataInit makes it visible once the detail loads.
     */
    private ImageView ivTitleBarMore;

    /**
     * Option popup for reply items, created in initUI. It feeds reply events into
     * replyEventReceiver and is handed to every reply item this class builds.
     */
    private BookSquarePostReplyOptionPopupWindow popupOption;

    /**
     * Last measured soft-keyboard height in pixels, updated only when the layout gap is above 50.
     * It is passed to the reply dialog when the dialog is first built.
     */
    private int softInputPanelHeight;

    /**
     * Tracks whether the keyboard was open at the last layout pass, so the show and hide callbacks
     * fire only on a change of state.
     */
    private boolean isSoftInputPanelShown;

    /**
     * Post id from the launch bundle, or empty. bindStat uses it only when no post data is
     * available.
     */
    @NonNull
    private String enterPostId = "";

    /**
     * Reply index the page was opened at. It is -1 when the page opens at the top. A value of 0 or
     * more makes preShow show loading and makes onDataInit load replies from that cursor.
     */
    private int enterReplyIndex = -1;

    /**
     * Post shown by this page. It comes from the launch bundle, is replaced by server data in
     * onDataInit, and its counters are changed in place by the reply, delete and thumb flows.
     */
    @Nullable
    private PostData enterPostData;

    /**
     * Request parameters read by the loads. initData replaces the empty default with the launch
     * bundle, and later writes change that same object.
     */
    @NonNull
    private Bundle paramBundle = new Bundle();

    /**
     * Reply composer, created lazily on the first successful login check and then reused. Its
     * reply target and mode are changed for each later use.
     */
    private BookSquareCommitPostReplyDialog commitPostReplyDialog;

    /**
     * Set once a load reports no further page, and reset when the detail loads again. While it is
     * set, addReplyToList leaves a new reply's option type unchanged.
     */
    private boolean isLoadEnd = false;

    /**
     * One receiver for every reply event. It is registered with the view model, the option popup
     * and the reply dialog, and all events arrive in onReplyEvent.
     */
    private final EventReceiver<ReplyData> replyEventReceiver = this::onReplyEvent;

    private final LinearBaseMenu.OnLinearMenuListener onMenuSelectListener = (id, bundle) -> onMenuItemSelected(id, bundle);

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener onClickListener = v -> onViewClick(v);

    /**
     * Runs on every layout pass of the root view to detect the soft keyboard from where the bottom
     * anchor sits.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = () -> onGlobalLayoutChanged();

    /**
     * The Context argument is ignored and the fragment's own context is passed instead.
     */
    @Override
    protected BookSquarePostMainViewDelegate onCreatePageFrameViewDelegate(Context activity) {
        return new BookSquarePostMainViewDelegate(getContext());
    }

    @Override
    protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcesser.Callback() {
            @Override
            public void onPreThemeChanged() {

            }

            @Override
            public void onPostThemeChanged() {
                // After a theme switch the bottom counters and every list row are redrawn so they
                // pick up the new skin.
                refreshBottomUi();
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Sets the host activity's result without data, if the fragment is still attached.
     */
    protected void setActivityResult(int resultCode) {
        setActivityResult(resultCode, null);
    }

    protected void setActivityResult(int resultCode, @Nullable Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }

    /**
     * Finishes the host activity when it is attached. Passing true first shows the generic error
     * toast, as happens when the launch bundle is missing.
     */
    protected void finishActivity(boolean isError) {
        if (isError) {
            QRToastUtil.showErrorToast();
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Wires the views after the base class builds them. If the fragment has no activity it returns
     * early, which leaves bottomMenu and popupOption null.
     */
    @Override
    protected void initUI() {
        super.initUI();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The retry button on the empty view reloads the post detail through onRefresh.
        if (mPageFrameView.emptyView instanceof EmptyView) {
            ((EmptyView) mPageFrameView.emptyView).setRetryClickListener(v -> onEmptyViewRetry(v));
        }
        if (mPageFrameView.titlerView != null) {
            // Makes the title bar transparent and turns its right image into the "more" button.
            mPageFrameView.titlerView.setBackgroundColor(0);
            ivTitleBarMore = mPageFrameView.titlerView.findViewById(com.xx.pay.R.id.profile_header_right_image);
            if (ivTitleBarMore != null) {
                ivTitleBarMore.setImageResource(R.drawable.titlebar_icon_more_detail);
                ivTitleBarMore.setOnClickListener(onClickListener);
            }
        }
        // The reply button, the thumb button and the title "more" icon all share onClickListener,
        // which tells them apart by view id.
        mPageFrameView.setReplyClickListener(onClickListener);
        mPageFrameView.setThumbClickListener(onClickListener);
        // The listener stays registered on the root view's observer for as long as that observer
        // lives.
        mPageFrameView.rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        bottomMenu = new LinearMenuOfBottom(activity);
        bottomMenu.setOnMenuListener(onMenuSelectListener);
        popupOption = new BookSquarePostReplyOptionPopupWindow(activity);
        popupOption.addReceiver(replyEventReceiver);
    }

    /**
     * Load types 3001 and 3002 are the previous-page and next-page reply loads that onReplyEvent
     * starts, so their results go to onDataAddMore here.
     */
    @Override
    public void onChanged(ObserverEntity observerEntity) {
        super.onChanged(observerEntity);
        int type = observerEntity.zebra.getLoadType();
        if (type == 3001 || type == 3002) {
            onDataAddMore(observerEntity);
        }
    }

    @Override
    protected Class<BookSquarePostMainViewModel> onCreatePageFrameViewModel(@NonNull Bundle bundle) {
        return BookSquarePostMainViewModel.class;
    }

    /**
     * Registers the reply receiver and popup with the view model before any data loads, so the
     * reply items it builds can report events.
     */
    @Override
    protected void onLaunchSuccess(@NonNull View rootView, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState) {
        mViewModel.registerReplyReceiver(replyEventReceiver);
        mViewModel.setOptionPopupWindow(popupOption);
        // A launch without the FRAGMENT_PARAMS bundle closes the page with an error toast.
        if (!initData()) {
            finishActivity(true);
            return;
        }
        preShow();
        // The first request is for the post detail, with load type 0. Load-more stays off until
        // onDataInit decides how replies should be fetched.
        paramBundle.putString(FRAGMENT_PARAM_REQUEST_PART, REQUEST_PART_DETAIL);
        loadData(0);
        mAdapter.setEnableLoadMore(false);
        bindStat();
    }

    /**
     * Measures the keyboard as the gap between the root view's bottom and the bottom anchor's
     * bottom inside the root.
     */
    private void onGlobalLayoutChanged() {
        View bottomAnchor = mPageFrameView.getBottomAnchor();
        if (bottomAnchor == null) {
            return;
        }
        View rootView = mPageFrameView.rootView;
        // Example: a root 2000 px tall with the anchor bottom at 1200 gives 800, so the keyboard
        // counts as shown and 800 is stored. An anchor bottom at 1980 gives 20, which counts as
        // hidden.
        int softInputPanelHeight = rootView.getHeight() - UIUtil.getRectInContainer(bottomAnchor, rootView).bottom;
        // Gaps of 50 px or less are treated as no keyboard, so small layout differences do not
        // toggle the panel.
        if (softInputPanelHeight > 50) {
            // 键盘弹出，根据位置判断键盘高度
            this.softInputPanelHeight = softInputPanelHeight;
            if (!isSoftInputPanelShown) {
                onSoftInputPanelShow();
            }
            isSoftInputPanelShown = true;
        } else {
            // 键盘收起
            if (isSoftInputPanelShown) {
                onSoftInputPanelHide();
            }
            isSoftInputPanelShown = false;
        }
    }

    /**
     * Asks an open reply dialog to hide its panel when the keyboard goes away. Nothing happens
     * before the dialog exists.
     */
    private void onSoftInputPanelHide() {
        if (commitPostReplyDialog != null) {
            commitPostReplyDialog.hidePanel();
        }
    }

    /**
     * Gives the reply dialog the measured keyboard height before showing its panel, so the panel
     * matches the keyboard.
     */
    private void onSoftInputPanelShow() {
        if (commitPostReplyDialog != null) {
            commitPostReplyDialog.setPopupHeight(softInputPanelHeight);
            commitPostReplyDialog.showPanel();
        }
    }

    /**
     * Handles a choice from the bottom menu built in onOptionMenuLogin. The reply comes back from
     * the bundle attached to each item. Id 62 opens the reply dialog, id 3 deletes the reply, and
     * id 63 toggles god status. Returning true marks the selection as handled.
     */
    private boolean onMenuItemSelected(int id, Bundle params) {
        bottomMenu.cancel();
        ReplyData data = params.getParcelable(FRAGMENT_PARAM_REPLY_DATA);
        switch (id) {
            case 62:
                showReplyDialog(data);
                break;

            case 3:
                delReply(data);
                break;

            case 63:
                handleGod(data);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * The next page starts one past the last loaded reply before the lower placeholder. Example: a
     * last index of 19 gives cursor 20, and an empty list gives -1. The cursor and direction are
     * written before the base load runs.
     */
    @Override
    public void onLoadMoreRequested() {
        BookSquarePostReplyListItemView lastItem = getLastReplyItem();
        if (lastItem == null) {
            paramBundle.putInt(FRAGMENT_PARAM_REPLY_CURSOR, -1);
        } else {
            paramBundle.putInt(FRAGMENT_PARAM_REPLY_CURSOR, lastItem.getItemData().getIndex() + 1);
        }
        paramBundle.putString(FRAGMENT_PARAM_BATCH_TYPE, BATCH_TYPE_NEXT_PAGE);
        super.onLoadMoreRequested();
    }

    /**
     * Appends a reply to the end of the list, scrolls to it and raises the post's reply count by
     * one. A null view model returns before anything changes.
     */
    private void addReplyToList(@NonNull ReplyData data, @ReplyData.OptionType int optionType) {
        if (mViewModel == null) {
            return;
        }
        // For option type 3002, scans from the bottom for an existing item of that type, so at
        // most one such item is created here.
        boolean isHasTopReply=false;
        if (optionType == 3002) {
            for(int i=mAdapter.getData().size()-1;i>=0;i--){
                BaseViewBindItem item=mAdapter.getData().get(i);
                if(item instanceof BookSquarePostReplyListItemView){
                    if(((BookSquarePostReplyListItemView)item).getItemData().getOptionType()==3002){
                        isHasTopReply=true;
                        break;
                    }
                }
            }
        }
        // 未加载到末尾且列表中还没有同类型的回复时，才给新回复设置类型
        if (!isLoadEnd&&!isHasTopReply) {
            // While more pages remain and no 3002 item exists, the new reply becomes that item and
            // load-more is turned off. After the end is reached it keeps its own type.
            data.setOptionType(optionType);
            if (optionType == 3002) {
                mAdapter.setEnableLoadMore(false);
            }
        }
        // Built with the shared popup and the view model's receiver helper, the same as the reply
        // items that come from the network.
        BaseViewBindItem<BookSquarePostReplyListItemView.IBookSquareViewData, CommonViewHolder> viewBindItem = new BookSquarePostReplyListItemView(data, popupOption, mViewModel.getReplyReceiverHelper());
        boolean isReplySet = false;
        for (BaseViewBindItem item : mAdapter.getData()) {
            if (item instanceof BookSquarePostReplyListItemView) {
                isReplySet = true;
                break;
            }
        }
        // When no reply item exists yet, the new one gets the "All replies" section title and
        // starts the section.
        if (!isReplySet) {
            viewBindItem.getItemData().setTitle("全部回复");
        }
        mAdapter.addData(viewBindItem);
        // Scrolls to the last adapter position, where the new item was appended.
        mPageFrameView.recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        if (enterPostData == null) {
            return;
        }
        // The counter is changed only when post data is known. refreshBottomUi then shows the new
        // count.
        enterPostData.addReplyCount(1);
        refreshBottomUi();
    }

    /**
     * Last step of the reply flow after login and the phone check. Every failure path dismisses
     * the loading dialog and shows a toast. On success the loading dialog is dismissed before the
     * composer opens.
     */
    private Unit onCommitDialogLogin(BlueCircleBlackBGDialog loadingDialog, @Nullable ReplyData replyData, Boolean isSuccess, String msg) {
        if (!isSuccess) {
            loadingDialog.safeDismiss();
            QRToastUtil.showToast(msg);
            return Unit.INSTANCE;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            loadingDialog.safeDismiss();
            QRToastUtil.showFailedToast();
            return Unit.INSTANCE;
        }
        // The composer is built from the post, so without post data it cannot open.
        if (enterPostData == null) {
            loadingDialog.safeDismiss();
            QRToastUtil.showFailedToast();
            return Unit.INSTANCE;
        }
        loadingDialog.safeDismiss();
        if (commitPostReplyDialog == null) {
            // Mode 0 replies to the post itself and mode 1 replies to the given reply. A reused
            // dialog gets the same mode through setReplyMode.
            int replyMode = (replyData == null ? 0 : 1);
            commitPostReplyDialog = new BookSquareCommitPostReplyDialog(activity, enterPostData, replyData, replyMode, replyEventReceiver, softInputPanelHeight);
        } else {
            commitPostReplyDialog.setReplyData(replyData);
            commitPostReplyDialog.setReplyMode(replyData != null ? 1 : 0);
        }
        commitPostReplyDialog.show();
        return Unit.INSTANCE;
    }

    /**
     * Thumbs up the post. Posts that are already thumbed and hosts that are not a
     * ReaderBaseActivity are ignored before the login check.
     */
    private void handleThumb() {
        if (enterPostData == null) {
            return;
        }
        if (enterPostData.isThumbUp()) {
            return;
        }
        if (!(getActivity() instanceof ReaderBaseActivity)) {
            return;
        }
        // onThumbLogin runs after the login check finishes.
        LoginUtil.requireLogin(getBaseActivity(), this::onThumbLogin);
    }

    /**
     * Opens the option menu for a reply after a login check. It needs post data because the menu
     * choice depends on the post's publisher.
     */
    private void showOptionMenu(ReplyData data) {
        if (enterPostData == null) {
            return;
        }
        if (!(getActivity() instanceof ReaderBaseActivity)) {
            return;
        }
        LoginUtil.requireLogin(getBaseActivity(), isSuccess -> onOptionMenuLogin(data, isSuccess));
    }

    /**
     * Chooses the bottom-menu items by comparing the logged-in uid with the post publisher and the
     * reply publisher.
     */
    private Unit onOptionMenuLogin(ReplyData data, Boolean isSuccess) {
        if (!isSuccess) {
            return Unit.INSTANCE;
        }
        // The menu is shared across replies, so old items are cleared first.
        bottomMenu.clearItems();
        String loginUid = LoginManager.getLoginUser().getUid();
        boolean postFlag = enterPostData.getPublisher().getUid().equals(loginUid);//帖子发布者
        boolean replyFlag = data.getPublisher().getUid().equals(loginUid);//评论发布者
        Bundle bundle = new Bundle();
        bundle.putParcelable(FRAGMENT_PARAM_REPLY_DATA, data);
        // The post author may reply to and toggle god status on any reply. The reply author may
        // delete their own reply. Anyone else goes straight to the reply dialog.
        if (postFlag && replyFlag) {//帖子和评论都是自己发的:回复，神回复，删除
            bottomMenu.addItem(62, FansAuthorityConstant.getAuthorityTexts(62)[0],bundle);
            // The text array for item 63 is indexed by isGodInt(), so the label depends on whether
            // the reply is already a god reply.
            bottomMenu.addItem(63, FansAuthorityConstant.getAuthorityTexts(63)[data.isGodInt()],bundle);
            bottomMenu.addItem(3, FansAuthorityConstant.getAuthorityTexts(3)[0],bundle);
            bottomMenu.show();
        } else if (postFlag && !replyFlag) {//帖子是自己发的:回复，神回复
            bottomMenu.addItem(62, FansAuthorityConstant.getAuthorityTexts(62)[0],bundle);
            bottomMenu.addItem(63, FansAuthorityConstant.getAuthorityTexts(63)[data.isGodInt()],bundle);
            bottomMenu.show();
        } else if (!postFlag && replyFlag) {//评论是自己发的:回复，删除
            bottomMenu.addItem(62, FansAuthorityConstant.getAuthorityTexts(62)[0],bundle);
            bottomMenu.addItem(3, FansAuthorityConstant.getAuthorityTexts(3)[0],bundle);
            bottomMenu.show();
        } else {//谁都不是:直接回复
            showReplyDialog(data);
        }
        return Unit.INSTANCE;
    }

    /**
     * Retry from the empty view reloads the detail and records the click.
     */
    private void onEmptyViewRetry(View v) {
        onRefresh();
        EventTrackAgent.onClick(v);
    }

    /**
     * Handles events from reply items, the popup and the reply dialog. Null reply data is ignored.
     * Events 2000, 2001 and 2002 open the option menu, the reply dialog and a report. Events 2003
     * and 2004 load earlier or later pages. Event 1000 adds a newly posted reply.
     */
    private void onReplyEvent(int event, ReplyData data) {
        if (data == null) {
            return;
        }
        switch (event) {
            case 2000:
                showOptionMenu(data);
                break;

            case 2001:
                showReplyDialog(data);
                break;

            case 2002:
                reportReply(data);
                break;

            // Example: a placeholder reply with index 20 requests the page that ends at cursor 19
            // in the backward direction, using load type 3001.
            case 2003:
                //加载前面的页
                paramBundle.putInt(FRAGMENT_PARAM_REPLY_CURSOR, data.getIndex() - 1);
                // The direction has to be set with the cursor, because the same keys are reused by
                // every load.
                paramBundle.putString(FRAGMENT_PARAM_BATCH_TYPE, BATCH_TYPE_PREV_PAGE);
                loadData(3001);
                break;

            // Computes the same cursor as onLoadMoreRequested but loads with type 3002, so the
            // result fills the lower placeholder instead of the footer.
            case 2004:
                //加载后面的页
                BookSquarePostReplyListItemView lastItem = getLastReplyItem();
                if (lastItem == null) {
                    paramBundle.putInt(FRAGMENT_PARAM_REPLY_CURSOR, -1);
                } else {
                    paramBundle.putInt(FRAGMENT_PARAM_REPLY_CURSOR, lastItem.getItemData().getIndex() + 1);
                }
                paramBundle.putString(FRAGMENT_PARAM_BATCH_TYPE, BATCH_TYPE_NEXT_PAGE);
                loadData(3002);
                break;

            case 1000:
                // Posted to the root view, so the list change runs in a later pass of the UI
                // thread's queue rather than inside the event callback.
                mPageFrameView.rootView.post(() -> addTopReply(data));
                break;

            default:
                break;
        }
    }

    /**
     * A new reply is added with option type 3002. addReplyToList decides whether that type
     * actually sticks.
     */
    private void addTopReply(ReplyData data) {
        addReplyToList(data, 3002);
    }

    /**
     * Binds the page statistic to the root view. Its extras carry topicId and postId from the post
     * data, or only the launch post id when no data is available. A JSON error is logged and the
     * stat is still bound.
     */
    private void bindStat() {
        JSONObject extras = new JSONObject();
        try {
            if (enterPostData != null) {
                extras.put("topicId", enterPostData.getTopicId());
                extras.put("postId", enterPostData.getId());
            } else {
                extras.put("postId", enterPostId);
            }
        } catch (Exception e) {
            Logger.e(TAG, "bindStat | error = " + e.getMessage());
        }
        StatisticsBinder.bindPageStat(mPageFrameView.rootView, new AppStaticPageStat("invitation_detail_page", extras.toString()));
    }

    private void reportReply(ReplyData data) {
        if (!(getActivity() instanceof ReaderBaseActivity)) {
            return;
        }
        LoginUtil.requireLogin(getBaseActivity(), isSuccess -> onReportLogin(data, isSuccess));
    }

    /**
     * Reports a reply after a successful login, using the reply's id and topic id.
     */
    private Unit onReportLogin(ReplyData data, Boolean isSuccess) {
        if (!isSuccess) {
            return Unit.INSTANCE;
        }
        new UnifyReport(getActivity(), data.getId()).reportPost(data.getTopicId(), -1);
        return Unit.INSTANCE;
    }

    /**
     * Handles the result of a reply page load. The option type is the load type: 3001 for earlier
     * pages, 3002 for later ones, and anything else for the first or footer load.
     */
    @Override
    public void onDataAddMore(ObserverEntity observerEntity) {
        int optionType = observerEntity.zebra.getLoadType();
        // A response of another type counts as a failure for that load type.
        if (!(observerEntity.zebra.getData() instanceof BookSquarePostReplyListNetResponse)) {
            loadMoreFailed(optionType, mAdapter.getData());
            return;
        }
        BookSquarePostReplyListNetResponse netResponse = (BookSquarePostReplyListNetResponse) observerEntity.zebra.getData();
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> viewBindItemList = observerEntity.zebra.getViewBindItems();
        // Success needs a successful load, a response, and code 0.
        if (observerEntity.isSuccess() && netResponse != null && netResponse.getCode() == 0) {
            // An empty batch or an empty next cursor both mean there is no further page. The
            // batch, if any, is still added by noNextPage.
            if (viewBindItemList == null || viewBindItemList.isEmpty()
                    || TextUtils.isEmpty(netResponse.getData().getNextCursor())) {
                noNextPage(optionType, viewBindItemList, mAdapter.getData());
            } else {
                loadNewPage(optionType, viewBindItemList, mAdapter.getData(), netResponse.getData().getNextCursor());
            }
        } else {
            loadMoreFailed(optionType, mAdapter.getData());
        }
        // Load-more is turned back on after every result, including failures, and the list
        // replaces any loading or empty view.
        mAdapter.setEnableLoadMore(true);
        mPageFrameView.showView(mPageFrameView.recyclerView);
    }

    /**
     * Adds the final batch for a load type and clears whichever placeholder started it.
     */
    private void noNextPage(int optionType, List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> viewBindItemList, List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> dataList) {
        // When no 3001 item is found, insertPosition ends at the list size and the batch is
        // appended at the end.
        if (optionType == 3001) {
            // 重置上划占位符状态为普通状态并插入回复数据
            int insertPosition;
            for (insertPosition = 0; insertPosition < dataList.size(); insertPosition++) {
                BaseViewBindItem viewBindItem = dataList.get(insertPosition);
                if (viewBindItem instanceof BookSquarePostReplyListItemView) {
                    BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) viewBindItem;
                    BookSquarePostReplyListItemView.IBookSquareViewData replyData = replyItem.getItemData();
                    // The upper placeholder goes back to a normal reply with load status 4000. Its
                    // section title moves to the first new reply, or setTitle retitles the batch
                    // when that reply is hot, and its own title is cleared.
                    if (replyData.getOptionType() == 3001) {
                        replyData.setLoadStatus(4000);
                        replyData.setOptionType(3000);
                        if(viewBindItemList!=null&&!viewBindItemList.isEmpty()){
                            BookSquarePostReplyListItemView topReplyItem=(BookSquarePostReplyListItemView) viewBindItemList.get(0);
                            if(topReplyItem.getItemData().isHot()){
                                setTitle(viewBindItemList);
                            }else{
                                topReplyItem.getItemData().setTitle(replyData.getTitle());
                            }
                            replyData.setTitle("");
                        }
                        // Redraws the old placeholder before the new batch is inserted above it,
                        // while its index is still correct.
                        mAdapter.notifyItemChanged(insertPosition);
                        break;
                    }
                }
            }
            if(viewBindItemList!=null&&!viewBindItemList.isEmpty()){
                // Inserting at the placeholder's position puts the earlier replies directly above
                // it.
                mAdapter.addData(insertPosition,viewBindItemList );
            }
        } else if (optionType == 3002) {
            // 重置下划占位符状态为普通状态，并移除其后的项
            int deletePosition;
            // Searches from the bottom for the lower placeholder, where the last batch belongs.
            for (deletePosition = dataList.size() - 1; deletePosition >= 0; deletePosition--) {
                BaseViewBindItem viewBindItem = dataList.get(deletePosition);
                if (viewBindItem instanceof BookSquarePostReplyListItemView) {
                    BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) viewBindItem;
                    BookSquarePostReplyListItemView.IBookSquareViewData data = replyItem.getItemData();
                    // The placeholder goes back to type 3000 and hands its title to the first new
                    // reply, unless that reply is hot.
                    if (data.getOptionType() == 3002) {
                        data.setOptionType(3000);
                        //设置data的title
                        if(viewBindItemList!=null&&!viewBindItemList.isEmpty()){
                            BookSquarePostReplyListItemView topReplyItem=(BookSquarePostReplyListItemView) viewBindItemList.get(0);
                            if(topReplyItem.getItemData().isHot()){
                                setTitle(viewBindItemList);
                            }else{
                                topReplyItem.getItemData().setTitle(data.getTitle());
                            }
                            data.setTitle("");
                        }
                        // Removes the placeholder and everything after it, from the end backwards
                        // so indices stay valid. Example: with 10 items and the placeholder at 7,
                        // items 9, 8 and 7 go, and the batch is inserted at 7.
                        for (int j = dataList.size() - 1; j >= deletePosition; j--) {
                            mAdapter.remove(j);
                        }
                        break;
                    }
                }
            }
            if(viewBindItemList!=null){
                mAdapter.addData(deletePosition, viewBindItemList );
            }
            // No later page exists, so the footer shows its end state and addReplyToList stops
            // assigning option types.
            isLoadEnd = true;
            mAdapter.loadMoreEnd();
        } else {
            // First or footer load with nothing returned ends the list.
            if (viewBindItemList == null || viewBindItemList.isEmpty()) {
                isLoadEnd = true;
                mAdapter.loadMoreEnd();
            } else {
                // When the last item is not a reply, no reply is shown yet, so the batch gets
                // section titles. If the page was opened at a reply, the first new reply becomes
                // the 3001 placeholder from which earlier pages can be loaded.
                BaseViewBindItem lastModel = dataList.get(dataList.size() - 1);
                if (!(lastModel instanceof BookSquarePostReplyListItemView)) {
                    setTitle(viewBindItemList);
                    BaseViewBindItem firstModel = viewBindItemList.get(0);
                    if (firstModel instanceof BookSquarePostReplyListItemView && enterReplyIndex >= 0) {
                        ((BookSquarePostReplyListItemView) firstModel).getItemData().setOptionType(3001);
                    }
                }
                mAdapter.addData(viewBindItemList);
                isLoadEnd = true;
                mAdapter.loadMoreEnd();
            }
        }
    }

    /**
     * Marks the placeholder that started a failed load with load status 4002 and redraws that row.
     * Other load types use the footer's failure state.
     */
    private void loadMoreFailed(int optionType, List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> dataList) {
        // The upper placeholder is searched from the top, because it sits at the start of the
        // reply section.
        if (optionType == 3001) {
            // 加载失败, 重置上划占位符的加载状态为失败
            int itemCount = dataList.size();
            for (int i = 0; i < itemCount; i++) {
                BaseViewBindItem viewBindItem = dataList.get(i);
                if (viewBindItem instanceof BookSquarePostReplyListItemView) {
                    BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) viewBindItem;
                    BookSquarePostReplyListItemView.IBookSquareViewData replyData = replyItem.getItemData();
                    if (replyData.getOptionType() == 3001) {
                        replyData.setLoadStatus(4002);
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        } else if (optionType == 3002) {
            // The lower placeholder is searched from the bottom.
            for (int i = dataList.size() - 1; i >= 0; i--) {
                BaseViewBindItem viewBindItem = dataList.get(i);
                if (viewBindItem instanceof BookSquarePostReplyListItemView) {
                    BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) viewBindItem;
                    BookSquarePostReplyListItemView.IBookSquareViewData replyData = replyItem.getItemData();
                    if (replyData.getOptionType() == 3002) {
                        replyData.setLoadStatus(4002);
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        } else {
            mAdapter.loadMoreFail();
        }
    }

    /**
     * Adds a batch when a further page exists, keeping a placeholder at the edge that can still
     * grow.
     */
    private void loadNewPage(int optionType, List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> viewBindItemList, List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> dataList, String nextCursor) {
        // Load type 3001 works on the first 3001 item found from the top of the list.
        if (optionType == 3001) {
            // 上划加载
            int replaceIndex;
            // 占位符的类型和标题移到新加载的第一条回复上，占位符归为普通状态
            for (replaceIndex = 0; replaceIndex < dataList.size(); replaceIndex++) {
                BaseViewBindItem viewBindItem = dataList.get(replaceIndex);
                if (viewBindItem instanceof BookSquarePostReplyListItemView) {
                    BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) viewBindItem;
                    BookSquarePostReplyListItemView.IBookSquareViewData replyData = replyItem.getItemData();
                    if (replyData.getOptionType() == 3001) {
                        // The first new reply takes over type 3001, so the next earlier page is
                        // requested from it. The old placeholder becomes a normal reply with
                        // status 4000.
                        BookSquarePostReplyListItemView.IBookSquareViewData itemData = ((BookSquarePostReplyListItemView) viewBindItemList.get(0)).getItemData();
                        itemData.setOptionType(replyData.getOptionType());
                        replyData.setOptionType(3000);
                        mAdapter.notifyItemChanged(replaceIndex);

                        // The section title moves to the new top reply and leaves the old
                        // placeholder.
                        itemData.setTitle(replyData.getTitle());
                        replyData.setTitle("");
                        replyData.setLoadStatus(4000);
                        break;
                    }
                }
            }
            // If no placeholder was found, replaceIndex equals the list size and the batch is
            // appended.
            mAdapter.addData(replaceIndex, viewBindItemList);
        } else if (optionType == 3002) {
            // 下划加载
            int insertIndex;
            // Load type 3002 works on the last 3002 item found from the bottom.
            for (insertIndex = dataList.size() - 1; insertIndex >= 0; insertIndex--) {
                BaseViewBindItem viewBindItem = dataList.get(insertIndex);
                if (viewBindItem instanceof BookSquarePostReplyListItemView) {
                    BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) viewBindItem;
                    BookSquarePostReplyListItemView.IBookSquareViewData replyData = replyItem.getItemData();
                    // The placeholder keeps type 3002 and gets load status 4000. The batch goes in
                    // at its index and pushes it down, so it stays below the new replies and
                    // getLastReplyItem stops just above it.
                    if (replyData.getOptionType() == 3002) {
                        BookSquarePostReplyListItemView topReplyItem = (BookSquarePostReplyListItemView) viewBindItemList.get(0);
                        if (topReplyItem.getItemData().isHot()) {
                            setTitle(viewBindItemList);
                        } else {
                            topReplyItem.getItemData().setTitle(replyData.getTitle());
                        }
                        replyData.setTitle("");
                        replyData.setLoadStatus(4000);
                        break;
                    }
                }
            }
            // If no placeholder matched, the loop ends at -1 and that index is passed to addData.
            mAdapter.addData(insertIndex, viewBindItemList);
        } else {
            // 首屏加载
            BaseViewBindItem lastModel = dataList.get(dataList.size() - 1);
            // Same first-batch handling as in noNextPage: section titles, plus a 3001 placeholder
            // when the page was opened at a reply.
            if (!(lastModel instanceof BookSquarePostReplyListItemView)) {
                setTitle(viewBindItemList);
                BaseViewBindItem firstModel = viewBindItemList.get(0);
                if (firstModel instanceof BookSquarePostReplyListItemView && enterReplyIndex >= 0) {
                    ((BookSquarePostReplyListItemView) firstModel).getItemData().setOptionType(3001);
                }
            }
            mAdapter.addData(viewBindItemList);
            // More pages remain, so the footer finishes this round without ending.
            mAdapter.loadMoreComplete();
        }
    }

    /**
     * Decides what shows before the detail request returns. The post items are built from the
     * passed data only when that data exists and the page was not opened at a reply. Otherwise the
     * loading view shows.
     */
    private void preShow() {
        if (enterPostData == null) {
            mPageFrameView.showView(mPageFrameView.loadingView);
        } else if (enterReplyIndex >= 0) {
            mPageFrameView.showView(mPageFrameView.loadingView);
        } else {
            // Item order is the detail, one item per picture, one item per linked book, then the
            // time row.
            mAdapter.addData(new BookSquarePostDetailItemView(enterPostData));
            // Each picture item gets the shared picList and its own index i. The list is filled in
            // the same loop that creates the items.
            ArrayList<ImageItem> picList = new ArrayList<>();
            for (int i = 0; i < enterPostData.getPicList().size(); i++) {
                PostData.PicData picData = enterPostData.getPicList().get(i);
                ImageItem imageItem = new ImageItem(picData.getUrl(), picData.getWidth(), picData.getHeight());
                picList.add(imageItem);
                mAdapter.addData(new BookSquarePostDetailPicItemView(imageItem, picList, i));
            }
            for (PostData.BookData book : enterPostData.getBookList()) {
                mAdapter.addData(new BookSquarePostDetailBookItemView(book, enterPostData));
            }
            mAdapter.addData(new BookSquarePostDetailTimeItemView(enterPostData));
            mPageFrameView.showView(mPageFrameView.recyclerView);
        }
    }

    /**
     * Dispatches the shared click listener by view id, then records the click for every view,
     * matched or not.
     */
    private void onViewClick(View v) {
        int id = v.getId();
        if (id == com.xx.pay.R.id.profile_header_right_image) {
            handleMore();
        } else if (id == R.id.view_reply_btn) {
            showReplyDialog(null);
        } else if (id == R.id.view_thumb_btn) {
            handleThumb();
        }
        EventTrackAgent.onClick(v);
    }

    /**
     * Toggles god status on the server. The requested state is the opposite of the current one:
     * isGodInt() != 1 asks to set it.
     */
    private void handleGod(ReplyData data) {
        // The network callbacks only show toasts and logs. The list is changed only after a
        // success response.
        BookSquarePostReplySetGodTask task = new BookSquarePostReplySetGodTask(data.getTopicId(), data.getId(), data.isGodInt() != 1, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                QRToastUtil.showNetErrorToast();
                Logger.e(TAG, "handleGod | connect error = " + e.getMessage());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String response, long requestTime) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing code reads as -1, so a response without code counts as a failure.
                    int code = json.optInt("code", -1);
                    String errMsg = json.optString("msg", "");
                    if (code == 0) {
                        // The toast reads data.isGod() before the local flag is flipped, so a
                        // reply that was a god reply reports the cancel.
                        QRToastUtil.showToast(data.isGod() ? "已取消神回复" : "成功设为神回复");
                        Logger.i(TAG, "handleGod | success");
                        // Posted to the root view so afterHandleGod changes the adapter on the UI
                        // thread.
                        mPageFrameView.rootView.post(() -> afterHandleGod(data));
                    } else {
                        if (!TextUtils.isEmpty(errMsg)) {
                            QRToastUtil.showToast(errMsg);
                            Logger.e(TAG, "handleGod | error = " + errMsg);
                        } else {
                            QRToastUtil.showErrorToast();
                            Logger.e(TAG, "handleGod | error = unknown error");
                        }
                    }
                } catch (Exception e) {
                    QRToastUtil.showErrorToast();
                    Logger.e(TAG, "handleGod | error = " + e.getMessage());
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * The new god state is taken before the loop because the loop flips the flag on list items
     * that equal data. The first loop flips the flag on every matching item and stops at the first
     * non-hot match, so a hot copy placed above the normal reply is flipped too. Adapter changes
     * are posted to the root view and run in the order they were posted. When cancelling, the
     * change notice for the normal reply runs at once, before the hot copy's removal shifts it.
     */
    private void afterHandleGod(ReplyData data){
        // The new state must be read before the loop flips the flag on matching items, including
        // data itself when it is the same object as an item's data.
        boolean isCurGod=!data.isGod();
        // The count is taken once. The loop changes no list size itself, because its removals and
        // inserts are posted.
        int itemCount = mAdapter.getData().size();
        ReplyData hotReplyData=null;
        // 切换列表中该回复的神回复标记，遇到非热门的那条即停止
        for (int i = 0; i < itemCount; i++) {
            BaseViewBindItem viewBindItem = mAdapter.getData().get(i);
            if (viewBindItem instanceof BookSquarePostReplyListItemView) {
                BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) viewBindItem;
                if (data.equals(replyItem.getItemData())) {
                    replyItem.getItemData().setIsGod(!data.isGod());
                    //更新当前回复布局
                    final  int index=i;
                    // Each matching row is redrawn through a posted notice, after this method
                    // returns.
                    mPageFrameView.rootView.post(() -> refreshItemAt(index));
                    if(!replyItem.getItemData().isHot()){
                        break;
                    }
                }
            }
        }
        // Setting god status puts a hot copy of the reply at the top of the reply section.
        if (isCurGod) {
            //当前是设为神回复
            int topItemIndex=0;
            // Only the first reply item in the list is inspected. Its hot flag chooses between
            // replacing an existing hot entry and adding a new one.
            boolean isHotReplyItem=false;
            BookSquarePostReplyListItemView topItem=null;
            // topItemIndex keeps its starting value 0 when no reply item exists, and topItem stays
            // null.
            for(int i=0,size=mAdapter.getData().size();i<size;i++){
                BaseViewBindItem viewBindItem = mAdapter.getData().get(i);
                if(viewBindItem instanceof BookSquarePostReplyListItemView){
                    BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView)viewBindItem;
                    isHotReplyItem=replyItem.getItemData().isHot();
                    topItem=replyItem;
                    topItemIndex=i;
                    break;
                }
            }
            if(topItemIndex>=0&&topItem!=null){
                // When the section starts with a hot reply, a hot entry that is already a god
                // reply is removed, and its normal copy loses the god flag.
                if(isHotReplyItem){
                    //第一条回复是热门回复
                    if (topItem.getItemData().isGod()) {
                        //热门回复是神回复：移除它，并取消普通列表中对应回复的神回复标记
                        final int index=topItemIndex;
                        mPageFrameView.rootView.post(() -> removeItemAt(index));
                        // Finds the non-hot item equal to the hot top item, clears its flag and
                        // posts its redraw.
                        for (int i = 0, size = mAdapter.getData().size(); i < size; i++) {
                            BaseViewBindItem viewBindItem = mAdapter.getData().get(i);
                            if (viewBindItem instanceof BookSquarePostReplyListItemView) {
                                BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) viewBindItem;
                                if (!replyItem.getItemData().isHot() && topItem.getItemData().equals(replyItem.getItemData())) {
                                    replyItem.getItemData().setIsGod(false);
                                    final  int changedIndex=i;
                                    mPageFrameView.rootView.post(() -> updateItemAt(changedIndex));
                                    break;
                                }
                            }
                        }
                    }
                    //替换热门回复数据
                    hotReplyData = new ReplyData(data);
                    // The hot copy is built from data, marked hot, given type 3000 and given the
                    // top item's section title. The top item's title is then cleared.
                    hotReplyData.setOptionType(3000);
                    hotReplyData.setTitle(topItem.getItemData().getTitle());
                    hotReplyData.setHot(true);
                    topItem.getItemData().setTitle("");
                    final  int index=topItemIndex;
                    final ReplyData finalHotReplyData = hotReplyData;
                    // The posted step redraws the top row and inserts the hot copy at its index,
                    // above it.
                    mPageFrameView.rootView.post(() -> replaceReplyItemAt(index,finalHotReplyData));
                }else{
                    //添加热门回复数据
                    hotReplyData = new ReplyData(data);
                    // Without a hot section, the copy becomes the first hot reply and carries the
                    // "Hot replies" title.
                    hotReplyData.setOptionType(3000);
                    hotReplyData.setTitle("热门回复");
                    hotReplyData.setHot(true);
                    final  int index=topItemIndex;
                    final ReplyData finalHotReplyData = hotReplyData;
                    // The posted insert puts the copy above the first reply, which keeps its own
                    // section title.
                    mPageFrameView.rootView.post(() -> insertReplyItemAt(index,finalHotReplyData));
                }
            }
        } else {
            //当前是取消神回复：移除热门区的该回复，普通列表中的该回复去掉神回复标记
            for (int i = 0, size = mAdapter.getData().size(); i < size; i++) {
                // Cancelling walks the list from the top and posts a removal for each matching hot
                // copy above the normal one.
                BaseViewBindItem viewBindItem = mAdapter.getData().get(i);
                if (viewBindItem instanceof BookSquarePostReplyListItemView) {
                    BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) viewBindItem;
                    if (data.equals(replyItem.getItemData())) {
                        // The normal reply is cleared and redrawn at once, then the scan stops.
                        if (!replyItem.getItemData().isHot()) {
                            replyItem.getItemData().setIsGod(false);
                            final  int index=i;
                            notifyItemChangedAt(index);
                            break;
                        }
                        final  int index=i;
                        mPageFrameView.rootView.post(() -> dropItemAt(index));
                    }
                }
            }
        }
    }

    /**
     * Returns the first reply that is neither hot nor the lower placeholder, or null when there is
     * none.
     */
    @Nullable
    private BookSquarePostReplyListItemView getFirstReplyItem() {
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            BaseViewBindItem item = mAdapter.getData().get(i);
            if (item instanceof BookSquarePostReplyListItemView) {
                BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) item;
                if (!replyItem.getItemData().isHot()&&replyItem.getItemData().getOptionType() != 3002) {
                    return replyItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the last reply before the lower placeholder, or the last reply overall when there is
     * no placeholder. Example: replies A, B, then the placeholder returns B. A placeholder as the
     * first reply returns null.
     */
    @Nullable
    private BookSquarePostReplyListItemView getLastReplyItem() {
        BookSquarePostReplyListItemView replyItem = null;
        int itemCount = mAdapter.getData().size();
        for (int i = 0; i < itemCount; i++) {
            BaseViewBindItem item = mAdapter.getData().get(i);
            if (item instanceof BookSquarePostReplyListItemView) {
                BookSquarePostReplyListItemView curItem = (BookSquarePostReplyListItemView) item;
                // 遇到下划占位符时返回它之前的那条回复
                if (curItem.getItemData().getOptionType()==3002) {
                    return replyItem;
                }
                replyItem = curItem;
            }
        }
        return replyItem;
    }

    /**
     * Deletes a reply on the server. Only a code-0 response removes it locally, and that removal
     * is posted to the root view.
     */
    private void delReply(ReplyData data) {
        BookSquarePostReplyDeleteTask task = new BookSquarePostReplyDeleteTask(data.getTopicId(), data.getId(), new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                QRToastUtil.showNetErrorToast();
                Logger.e(TAG, "delReply | connect error = " + e.getMessage());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String response, long requestTime) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code", -1);
                    String errMsg = json.optString("msg", "");
                    if (code == 0) {
                        QRToastUtil.showToast("已删除");
                        Logger.i(TAG, "delReply | success");
                        mPageFrameView.rootView.post(() -> removeLocalReply(data));
                    } else {
                        if (!TextUtils.isEmpty(errMsg)) {
                            QRToastUtil.showToast(errMsg);
                            Logger.e(TAG, "delReply | error = " + errMsg);
                        } else {
                            QRToastUtil.showErrorToast();
                            Logger.e(TAG, "delReply | error = unknown error");
                        }
                    }
                } catch (Exception e) {
                    QRToastUtil.showErrorToast();
                    Logger.e(TAG, "delReply | error = " + e.getMessage());
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void removeLocalReply(ReplyData data) {
        removeReplyFromList(data);
    }

    /**
     * Removes every item equal to the reply, such as a hot copy and the normal entry, walking
     * backwards so removals do not shift unvisited indices. The post's reply count then drops by
     * exactly one.
     */
    private void removeReplyFromList(@NonNull ReplyData data) {
        for (int i = mAdapter.getData().size() - 1; i >= 0; i--) {
            BaseViewBindItem item = mAdapter.getData().get(i);
            if (item instanceof BookSquarePostReplyListItemView) {
                BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) item;
                if (data.equals(replyItem.getItemData())) {
                    mAdapter.remove(i);
                }
            }
        }
        // Without post data the list changes but no counter is updated.
        if (enterPostData == null) {
            return;
        }
        enterPostData.subReplyCount(1);
        refreshBottomUi();
    }

    /**
     * The title "more" action needs post data, because the next step compares the post publisher
     * with the logged-in user.
     */
    private void handleMore() {
        if (enterPostData == null) {
            return;
        }
        LoginUtil.requireLogin(getBaseActivity(), this::onMoreLogin);
    }

    /**
     * After login the post author gets the delete confirmation. Anyone else has the report button
     * stat bound to the icon and then reports the post.
     */
    private Unit onMoreLogin(Boolean isSuccess) {
        if (!isSuccess) {
            return Unit.INSTANCE;
        }
        if (enterPostData.getPublisher().getUid().equals(LoginManager.getLoginUser().getUid())) {
            showDelDialog(getActivity());
        } else {
            StatisticsBinder.bindStatisticalWithTrack(ivTitleBarMore, new AppStaticButtonStat("report"), false);
            new UnifyReport(getActivity(), enterPostData.getId()).reportPost(enterPostData.getTopicId(), -1);
        }
        return Unit.INSTANCE;
    }

    /**
     * Opens the reply composer. A null reply targets the post and a non-null one targets that
     * reply. The loading dialog shows right away and stays up through the login and phone-binding
     * checks.
     */
    private void showReplyDialog(@Nullable ReplyData replyData) {
        if (!(getActivity() instanceof ReaderBaseActivity)) {
            return;
        }
        BlueCircleBlackBGDialog loadingDialog = new BlueCircleBlackBGDialog(getActivity());
        loadingDialog.setMessage("正在加载...");
        loadingDialog.show();
        LoginUtil.requireLogin(getBaseActivity(), isSuccess -> onReplyDialogLogin(loadingDialog, replyData, isSuccess));
    }

    /**
     * A failed login only dismisses the loading dialog. On success the phone-binding check runs,
     * and its result, with any message, goes to onCommitDialogLogin.
     */
    private Unit onReplyDialogLogin(BlueCircleBlackBGDialog loadingDialog, @Nullable ReplyData replyData, Boolean isSuccess) {
        if (!isSuccess) {
            loadingDialog.safeDismiss();
            return Unit.INSTANCE;
        }
        LoginUtil.checkPhoneBound(getBaseActivity(), (finalSuccess, msg) -> onCommitDialogLogin(loadingDialog, replyData, finalSuccess, msg));
        return Unit.INSTANCE;
    }

    /**
     * Confirmation dialog for deleting the post. The negative button has no listener, so it only
     * closes the dialog.
     */
    private void showDelDialog(FragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.bookstand_menu_del);
        builder.setMessage("删除本帖子吗？");
        builder.setPositiveButton(R.string.bookclub_reply_delete, (di, w) -> onDelPostConfirmed(di, w));
        builder.setNegativeButton(R.string.alert_dialog_cancel, null);
        builder.create().show();
    }

    /**
     * Deletes the post and records which dialog button was clicked.
     */
    private void onDelPostConfirmed(DialogInterface dialog, int which) {
        delPost();
        EventTrackAgent.trackDialogButtonClick(dialog, which);
    }

    /**
     * Deletes the post on the server. On success the deleted post is returned to the caller and
     * the page closes.
     */
    private void delPost() {
        if (enterPostData == null) {
            return;
        }
        BookSquareDeletePostTask task = new BookSquareDeletePostTask(enterPostData.getTopicId(), enterPostData.getId(), new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                QRToastUtil.showNetErrorToast();
                Logger.e(TAG, "delPost | connect error = " + e.getMessage());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String response, long requestTime) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code", -1);
                    String errMsg = json.optString("msg", "");
                    if (code == 0) {
                        QRToastUtil.showToast("已删除");
                        Logger.i(TAG, "delPost | success");
                        // 把被删除的帖子带回给上一页
                        Intent intent = new Intent();
                        // The post travels in a nested bundle under the same keys used to launch
                        // the page, so the caller reads it the same way.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(FRAGMENT_PARAM_POST_DATA, enterPostData);
                        intent.putExtra(FRAGMENT_PARAMS, bundle);
                        // Result code 5304 is set before finish, so the caller receives it
                        // together with the post. finishActivity(false) skips the error toast.
                        setActivityResult(5304, intent);
                        finishActivity(false);
                    } else {
                        if (!TextUtils.isEmpty(errMsg)) {
                            QRToastUtil.showToast(errMsg);
                            Logger.e(TAG, "delPost | error = " + errMsg);
                        } else {
                            QRToastUtil.showErrorToast();
                            Logger.e(TAG, "delPost | error = unknown error");
                        }
                    }
                } catch (Exception e) {
                    QRToastUtil.showErrorToast();
                    Logger.e(TAG, "delPost | error = " + e.getMessage());
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Optimistic thumb-up: the old flag and count are saved, and the UI shows the new values
     * before the request runs.
     */
    private Unit onThumbLogin(Boolean isSuccess) {
        if (!isSuccess) {
            return Unit.INSTANCE;
        }
        final boolean isThumbUp = enterPostData.isThumbUp();
        final long thumbCount = enterPostData.getThumbCount();
        enterPostData.setThumbUp(true);
        // Example: a count of 41 shows 42 at once. A connection error or a non-zero code restores
        // 41 and the old flag.
        enterPostData.setThumbCount(enterPostData.getThumbCount() + 1);
        refreshBottomUi();
        BookSquarePostThumbUpTask task = new BookSquarePostThumbUpTask(enterPostData.getTopicId(), enterPostData.getId(), true, new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                Logger.e(TAG, YWStringUtil.concat("thumbUpPost | postId = ", enterPostData.getId(), ", connect error = ", e.getMessage()));
                QRToastUtil.showNetErrorToast();
                // The rollback changes the data here, and the redraw is posted to the root view.
                enterPostData.setThumbUp(isThumbUp);
                enterPostData.setThumbCount(thumbCount);
                mPageFrameView.rootView.post(() -> refreshOnError());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String response, long requestTime) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code", -1);
                    String errMsg = json.optString("msg", "");
                    // Code 0 keeps the optimistic values and ends the callback. Every other path
                    // falls through to the rollback below.
                    if (code == 0) {
                        return;
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        Logger.e(TAG, YWStringUtil.concat("thumbUpPost | postId = ", enterPostData.getId(), ", error = ", errMsg));
                        QRToastUtil.showToast(errMsg);
                    } else {
                        Logger.e(TAG, YWStringUtil.concat("thumbUpPost | postId = ", enterPostData.getId(), ", error = unknown error"));
                        QRToastUtil.showErrorToast();
                    }

                } catch (Exception e) {
                    Logger.e(TAG, YWStringUtil.concat("thumbUpPost | postId = ", enterPostData.getId(), ", error = ", e.getMessage()));
                    QRToastUtil.showErrorToast();
                }
                // Reached after a non-zero code or a parse error, once the toast has been shown.
                enterPostData.setThumbUp(isThumbUp);
                enterPostData.setThumbCount(thumbCount);
                mPageFrameView.rootView.post(() -> refreshOnReceive());
            }

            private void refreshOnError() {
                refreshBottomUi();
            }

            private void refreshOnReceive() {
                refreshBottomUi();
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
        return Unit.INSTANCE;
    }

    /**
     * Copies the reply count, thumb count and thumb state from enterPostData into the bottom bar.
     * It does nothing before post data exists.
     */
    private void refreshBottomUi() {
        if (enterPostData == null) {
            return;
        }
        mPageFrameView.setReplyCount(enterPostData.getReplyCount());
        mPageFrameView.setThumbCount(enterPostData.getThumbCount());
        mPageFrameView.setThumbSelected(enterPostData.isThumbUp());
    }

    /**
     * Returns false when the page has no FRAGMENT_PARAMS bundle. Otherwise it adopts that bundle
     * as paramBundle and reads the entry id, data and reply index, with defaults of "", null and
     * -1.
     */
    private boolean initData() {
        Bundle bundle = this.mPageInfo.getBundle(FRAGMENT_PARAMS);
        if (bundle != null) {
            paramBundle = bundle;
            enterPostId = bundle.getString(FRAGMENT_PARAM_POST_ID, "");
            enterPostData = bundle.getParcelable(FRAGMENT_PARAM_POST_DATA);
            enterReplyIndex = bundle.getInt(FRAGMENT_PARAM_REPLY_CURSOR, -1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reloads the detail with load type 1. It writes the request part into the bundle read from
     * mPageInfo, and does nothing when that bundle is absent.
     */
    @Override
    public void onRefresh() {
        Bundle bundle = this.mPageInfo.getBundle(FRAGMENT_PARAMS);
        if (bundle != null) {
            bundle.putString(FRAGMENT_PARAM_REQUEST_PART, REQUEST_PART_DETAIL);
            loadData(1);
        }
    }

    /**
     * Handles the detail response. A missing response or a failed load shows the empty view. Code
     * -10007 shows the removed-content empty view. Other codes show a toast and switch to the
     * empty view only if the list is empty. Success loads the post and then starts the reply
     * request.
     */
    @Override
    public void onDataInit(ObserverEntity observerEntity) {
        // The cast expects the detail response type for this load.
        BookSquarePostDetailNetResponse netResponse = (BookSquarePostDetailNetResponse) observerEntity.zebra.getData();
        if (netResponse == null) {
            QRToastUtil.showErrorToast();
            mPageFrameView.showView(mPageFrameView.emptyView);
        } else if (!observerEntity.isSuccess()) {
            mPageFrameView.showView(mPageFrameView.emptyView);
        } else if (netResponse.getCode() != 0) {
            // This code gets its own empty-view icon and text instead of a toast.
            if (netResponse.getCode() == -10007) {
                if (mPageFrameView.emptyView instanceof EmptyView) {
                    EmptyView emptyView = (EmptyView) mPageFrameView.emptyView;
                    emptyView.setViewType(0);
                    emptyView.setIconResource(com.xx.pay.R.drawable.img_removal);
                    emptyView.setContentText("内容不存在或已删除");
                }
                mPageFrameView.showView(mPageFrameView.emptyView);
            } else {
                if (!TextUtils.isEmpty(netResponse.getMsg())) {
                    QRToastUtil.showToast(netResponse.getMsg());
                } else {
                    QRToastUtil.showErrorToast();
                }
                // Items already built by preShow stay on screen after a non-zero code.
                if (mAdapter.getItemCount() == 0) {
                    mPageFrameView.showView(mPageFrameView.emptyView);
                }
            }
        } else {
            // Server data replaces any post passed at launch, so later counters and actions use
            // the fresh copy.
            enterPostData = netResponse.getData();
            refreshBottomUi();
            mAdapter.setNewData(observerEntity.zebra.getViewBindItems());
            // setNewData replaces the list with the detail items. Load-more stays off until the
            // reply request mode is chosen below.
            mAdapter.setEnableLoadMore(false);
            mAdapter.loadMoreComplete();
            ivTitleBarMore.setVisibility(View.VISIBLE);
            // When opened at a reply, the replies are fetched from that index with load type 2,
            // and the loading view stays up until the reply result shows the list.
            if (enterReplyIndex >= 0) {
                // 从指定回复进入，从该回复位置开始加载
                paramBundle.putString(FRAGMENT_PARAM_REQUEST_PART, REQUEST_PART_REPLY);
                paramBundle.putInt(FRAGMENT_PARAM_REPLY_CURSOR, enterReplyIndex);
                paramBundle.putString(FRAGMENT_PARAM_BATCH_TYPE, BATCH_TYPE_NEXT_PAGE);
                loadData(2);
            } else {
                // 加载评论列表
                paramBundle.putString(FRAGMENT_PARAM_REQUEST_PART, REQUEST_PART_REPLY);
                // An empty String cursor starts the reply list from the beginning. This path shows
                // the list at once and lets the footer fetch the first page.
                paramBundle.putString(FRAGMENT_PARAM_REPLY_CURSOR, "");
                paramBundle.putString(FRAGMENT_PARAM_BATCH_TYPE, BATCH_TYPE_NEXT_PAGE);
                // The footer asks for the replies as soon as it is in sight, also under a post too short to scroll.
                mPageFrameView.loadMoreView.setAllowLoadMore(true);
                mAdapter.setEnableLoadMore(true);
                mPageFrameView.showView(mPageFrameView.recyclerView);
            }
            // Every successful detail load allows option types to be assigned to new replies
            // again.
            isLoadEnd = false;
        }
    }

    /**
     * Shows the shared progress dialog with the given string resource.
     */
    @Override
    public void showProgress(@StringRes int content) {
        ProgressDialogHelper.show(this, content);
    }

    /**
     * removeItemAt, dropItemAt and the three notify helpers wrap adapter calls so afterHandleGod
     * can post them as separate steps.
     */
    private void removeItemAt(int index){
        mAdapter.remove(index);
    }
    private void dropItemAt(int index){
        mAdapter.remove(index);
    }
    private void refreshItemAt(int index){
        mAdapter.notifyItemChanged(index);
    }
    private void updateItemAt(int index){
        mAdapter.notifyItemChanged(index);
    }
    private void notifyItemChangedAt(int index){
        mAdapter.notifyItemChanged(index);
    }
    /**
     * Redraws the item at index, then inserts a new reply item at that index, which moves the
     * existing item down by one.
     */
    private void replaceReplyItemAt(int index,ReplyData replyData){
        mAdapter.notifyItemChanged(index);
        mAdapter.addData(index,new BookSquarePostReplyListItemView(replyData, popupOption, mViewModel.getReplyReceiverHelper()));
    }
    /**
     * Inserts a new reply item built with the shared popup and receiver helper.
     */
    private void insertReplyItemAt(int index,ReplyData replyData){
        mAdapter.addData(index,new BookSquarePostReplyListItemView(replyData, popupOption, mViewModel.getReplyReceiverHelper()));
    }

    /**
     * Gives section titles to a batch. The first hot reply gets "Hot replies" and the first
     * non-hot reply gets "All replies", and the loop stops there. Example: hot1, hot2, normal1,
     * normal2 titles only hot1 and normal1. Later items keep their titles.
     */
    private void setTitle(List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> dataList) {
        if(dataList==null){
            return ;
        }
        boolean isNotSetHot = true;
        for (BaseViewBindItem model : dataList) {
            if (model instanceof BookSquarePostReplyListItemView) {
                BookSquarePostReplyListItemView replyItem = (BookSquarePostReplyListItemView) model;
                // isNotSetHot ensures only the first hot reply is titled. Other hot replies are
                // skipped without a change.
                if (replyItem.getItemData().isHot() && isNotSetHot) {
                    isNotSetHot = false;
                    replyItem.getItemData().setTitle("热门回复");
                } else if (!replyItem.getItemData().isHot()) {
                    replyItem.getItemData().setTitle("全部回复");
                    break;
                }
            }
        }
    }
}
