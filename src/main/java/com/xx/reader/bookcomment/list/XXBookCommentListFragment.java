/*
 * Shows the comment list for one book and lets the user sort, page, delete and post comments.
 * Launch parameters supply the transfer info, whose cbid feeds each list request, the page
 * statistics and the time-report argument. The saved sort type picks the starting order. loadData
 * builds each request from the cbid, the current page index, a page size of 10 and the sort value.
 * onRefresh resets the page and onLoadMoreRequested advances it. When data arrives, onDataInit
 * sets the title, the empty or write-comment state and the delete handler. A successful post
 * refreshes the list after a short delay.
 */
package com.xx.reader.bookcomment.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.stat.StatisticsUtils;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.NotificationsUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.view.AlertDialog;
import com.xx.reader.R;
import com.xx.reader.bookcomment.helper.CommentDelHelper;
import com.xx.reader.bookcomment.list.XXBookCommentListViewModel.SortType;
import com.xx.reader.bookcomment.list.bean.BookCommentListBean;
import com.xx.reader.bookcomment.list.item.XXBookCommentEmptyItem;
import com.xx.reader.bookcomment.post.PostBookCommentActivity;
import com.xx.reader.config.XXUserConfig;
import com.xx.reader.ugc.UgcLocalConfig;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;

public class XXBookCommentListFragment extends BasePageFrameFragment<XXBookCommentListViewDelegate, XXBookCommentListViewModel> {

    /**
     * Request code matched in onActivityResult to recognise a return from the post-comment screen.
     */
    private static final int REQUEST_CODE_POSTCOMMENT = 1;

    /**
     * One-based page number sent with every load. It is reset to 1 on refresh and incremented
     * before each load-more request.
     */
    private int pageIndex = 1;
    private static final String TAG = "XXBookCommentListFragment";
    /**
     * Set by onDataInit from the response. It stays null until valid data arrives, and
     * startPostCommentActivity does nothing while it is null.
     */
    private BookCommentListBean.BookInfo bookInfo;
    /**
     * Current ordering sent in each request. It is overwritten in onLaunchSuccess from the saved
     * config and again whenever the sort LiveData changes.
     */
    private SortType sortType = SortType.TREND;

    @NonNull
    @Override
    protected XXBookCommentListViewDelegate onCreatePageFrameViewDelegate(@NonNull Context context) {
        return new XXBookCommentListViewDelegate(context);
    }

    @NonNull
    @Override
    protected Class<XXBookCommentListViewModel> onCreatePageFrameViewModel(@Nullable Bundle savedInstanceState) {
        return XXBookCommentListViewModel.class;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createReportTimeArg();
        configBgListHead();
    }

    @Override
    protected void onLaunchSuccess(
            @NonNull View contentView, @Nullable Bundle savedInstanceState, @Nullable Bundle launchParams
    ) {
        BookCommentListTransferInfo transferInfo = BookCommentListTransferInfo.fromBundle(mLaunchParams.getExtras());
        // The stored int is compared only with TREND's value, so any other stored value, including
        // an unknown one, selects LATEST.
        if(XXUserConfig.getBookCommentSortType() == SortType.TREND.getValue()){
            sortType = SortType.TREND ;
        } else {
            sortType = SortType.LATEST;
        }
        // The sort type is pushed into the view model before the observer below is registered, so
        // other observers of the same LiveData see the restored choice.
        mViewModel.getSortTypeLiveData().setValue(sortType);
        mViewModel.setTransferInfo(transferInfo);
        BookCommentListUtil.log("transferInfo: " + transferInfo);
        mPageFrameView.titleView.setText("书评列表页");
        // The title set above is a placeholder. safeConfigBookInfo replaces it with the book name
        // once data loads.
        loadData(0);
        // Tapping the error view swaps in the loading view and repeats the first-page load.
        mPageFrameView.errorView.setOnClickListener(v -> {
            mPageFrameView.showView(mPageFrameView.loadingView);
            loadData(0);
        });
        configClickTopScrollTop();
        statRDM(contentView);
        // Each new sort value is saved to user config, becomes the request sort and triggers a
        // refresh with the spinner shown. A null value is ignored.
        mViewModel.getSortTypeLiveData().observe(this , new Observer(){

            @Override
            public void onChanged(Object data) {
                applySortType((SortType)data);
            }
            private void applySortType(SortType type){
                if(type == null) return;
                XXUserConfig.setBookCommentSortType(type.getValue());
                sortType = type;
                mPageFrameView.swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        } );
    }

    @Override
    public void onDataInit(ObserverEntity entity) {
        super.onDataInit(entity);
        // Each null level (root, data or book info) stops setup early, which leaves the
        // placeholder title and the write button unconfigured.
        BookCommentListBean.RootBean rootBean = (BookCommentListBean.RootBean) entity.zebra.getData();
        if(rootBean == null){
            return;
        }
        BookCommentListBean.Data data = rootBean.getData();
        if(data == null) {
            return;
        }
        bookInfo = data.getBookInfo();
        if(bookInfo == null){
            return;
        }
        List<BookCommentListBean.BookComment> bookCommentList = data.getBookCommentList() ;
        // A null or empty list shows the empty-state item instead of the write button. Either way,
        // the title and delete handler are then set.
        if(bookCommentList == null || bookCommentList.isEmpty()){
            configEmptyCommentList();
        }else {
            safeConfigWriteButton();
        }
        safeConfigBookInfo(bookInfo);
        safeConfigViewModelObserver();
    }

    @Override
    public void loadData(int type, @Nullable Bundle launchParams) {
        // The launchParams argument is ignored. The bundle is always rebuilt from the cbid,
        // pageIndex, a fixed page size of 10 and the sort value; for example, after two load-more
        // calls this requests page 3 with 10 items per page.
        super.loadData(type ,
               new CommonLoadInfo(
                       mViewModel.transferInfo.getCbid() ,
                       pageIndex ,
                       10 ,
                       sortType.getValue()
               ).toBundle());
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // The page is reset before the base refresh runs, so that refresh's loadData call asks for
        // page 1.
        pageIndex = 1;
        super.onRefresh();
    }

    //上拉加载
    @Override
    public void onLoadMoreRequested() {
        // The page is incremented before delegating, so the base class's load request carries the
        // next page number.
        pageIndex ++;
        super.onLoadMoreRequested();
    }

    private void configBgListHead(){
        // The int emitted by the view model is applied directly as the list header's background
        // colour, scoped to the view lifecycle.
        mViewModel.getPageIndexLiveData().observe(getViewLifecycleOwner(),
                pageIndex -> mPageFrameView.bgListHead.setBackgroundColor(pageIndex));
    }

    private void configEmptyCommentList(){
        // Puts the adapter into empty mode and adds a single item whose click opens the post
        // screen. The bottom write-comment bar is hidden, so the empty item is the only entry
        // point.
        mAdapter.setEmptyMode(true);
        XXBookCommentEmptyItem xxBookCommentEmptyItem = new XXBookCommentEmptyItem();
        xxBookCommentEmptyItem.setClickListener(v -> {
            startPostCommentActivity();
            EventTrackAgent.onClick(v);
        });
        mAdapter.addData(xxBookCommentEmptyItem);
        mPageFrameView.llWriteComment.setVisibility(View.GONE);
    }

    private void safeConfigBookInfo(BookCommentListBean.BookInfo bookInfo) {
        mPageFrameView.titleView.setText(bookInfo.getName());
    }

    private void safeConfigWriteButton() {
        mPageFrameView.llWriteComment.setVisibility(View.VISIBLE);
        mPageFrameView.llWriteComment.setOnClickListener(v -> startPostCommentActivity());

        // The hint toast is shown at most once, because the local flag is set right after the
        // first display.
        if(!UgcLocalConfig.INSTANCE.isNewTagHintShown()) {
            showHintToast();
            UgcLocalConfig.INSTANCE.setNewTagHintShown(true);
        }
    }
    private void showHintToast(){
        // Builds the toast view in code. It is a horizontal row with 12dp padding on a rounded
        // (8dp) scrim background, an 18dp icon and a wrap-content label, shown briefly in the
        // screen centre.
        HookToast toast = new HookToast(getContext());
        LinearLayout linearLayout = new HookLinearLayout(getContext());

        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        int paddingDp = ((int) YWResUtil.getDimension2(getContext(), R.dimen.common_dp_12));
        linearLayout.setPadding(paddingDp,paddingDp,paddingDp,paddingDp);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        int bgColor = YWResUtil.getColor(getContext(), R.color.extension_scrim_strong_p72);
        int cornerDp = (int)YWResUtil.getDimension2(getContext(), R.dimen.common_dp_8);
        linearLayout.setBackground(new ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(bgColor).setCornerRadius(cornerDp).build());

        ImageView imageView = new HookImageView(getContext());
        imageView.setImageDrawable(YWResUtil.getDrawable2(getContext(), R.drawable.ic_award_ugc_new_tag_hint));
        int imageSize = ((int) YWResUtil.getDimension2(getContext(), R.dimen.common_dp_18));
        LinearLayout.LayoutParams imageViewParam = new LinearLayout.LayoutParams(imageSize, imageSize);
        linearLayout.addView(imageView , imageViewParam);
        // The layout is attached before the text view is added. This works because the toast holds
        // the same layout object, so later children still appear.
        toast.setView(linearLayout);
        TextView textView = new HookTextView(getContext());
        textView.setText("书友称号全新升级～");
        textView.setTextColor(YWResUtil.getColor(getContext(), R.color.neutral_nonadaptive_content_on_inverse));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // -2 is LayoutParams.WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(-2 , -2 );
        linearLayout.addView(textView ,textViewParam);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    //配置置顶按钮点击事件
    private void configClickTopScrollTop(){
        // Tapping the title bar smooth-scrolls the list back to its first item.
        mPageFrameView.titlerView.setOnClickListener(v ->{
            mPageFrameView.recyclerView.smoothScrollToPosition(0);
        });
    }

    //开启发布评论界面
    private void startPostCommentActivity(){
        // Nothing happens before book info has loaded or when no base activity is attached.
        if(bookInfo == null) return;
        ReaderBaseActivity activity = getBaseActivity();
        if(activity == null) return;
        // When logged out, a follow-up task is registered that calls this method again when login
        // reports code 1, so the login check runs a second time before the screen opens.
        if(!LoginManager.isLogin()) {
            activity.setLoginNextTask(code -> {
                if (code == 1) {
                    startPostCommentActivity();
                }
            });
            activity.startLogin();
            return;
        }
        Intent intent = new Intent(getActivity(), PostBookCommentActivity.class);
        // The cbid is passed as a string extra, and the result comes back under
        // REQUEST_CODE_POSTCOMMENT.
        intent.putExtra("cbid", String.valueOf(bookInfo.getCbid()));
        startActivityForResult(intent ,REQUEST_CODE_POSTCOMMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled or failed returns leave the list
        // untouched.
        if(resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_POSTCOMMENT:
                // After a post, the notification prompt runs first; then the case drops into the
                // 10000 branch so the list refreshes too.
                handleFirstPostComment();
                // falls through to refresh the list
            case 10000:
                Logger.i(TAG, "post comment success, refresh list.");
                // The refresh is posted on the handler with a 500 ms delay rather than run
                // immediately.
                getHandler().postDelayed(this::onRefresh, 500);
                break;
        }
    }

    private void handleFirstPostComment() {
        // Returns early when notifications are already enabled, so the prompt appears only to
        // users who have them off.
        if (NotificationsUtils.isNotificationEnabled(XXBookCommentListFragment.this.getContext())) {
            Logger.w(TAG, "handleFirstPostComment failed.");
            return;
        }
        if (XXUserConfig.isFirstPostBookComment()) {
            Logger.i(TAG, "handleFirstPostComment show dialog.");
            new AlertDialog.Builder(mContext)
                    .setTitle("你可能错过重要消息")
                    .setMessage("开启消息通知，不错过互动消息")
                    .setPositiveButton("打开通知", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotificationsUtils.openNotificationSettings(XXBookCommentListFragment.this.getActivity());
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, null)
                    .create()
                    .show();
            // The first-post flag is cleared as soon as the dialog is shown, whichever button the
            // user taps, so the prompt appears at most once.
            XXUserConfig.setFirstPostBookComment(false);
        }
    }

    private void safeConfigViewModelObserver(){

        // Each delete request from the view model is passed to CommentDelHelper. On confirmed
        // deletion, the item is removed from the adapter; if the list obtained from the adapter
        // has no items, the empty state is rebuilt. A failed deletion changes nothing. The
        // callback returns null as its required result value.
        mViewModel.setDelObserver( entity ->
                new CommentDelHelper().deleteReply(entity ,(isDeleted) -> {
            if (!isDeleted) return null;
            List<?> allItem = mAdapter.getData();
            mAdapter.removeItem(entity.getItem());
            if (allItem.size() < 1) {
                configEmptyCommentList();
            }
            return null;
        }));
    }

    private void statRDM(View view){
        // Binds one page stat and two button stats (write comment and back), each tagged with the
        // book's cbid.
        StatisticsBinder.bindPageStat(view,
                new AppStaticPageStat("book_review_list", StatisticsUtils.buildCbidParam(mViewModel.transferInfo.getCbid())));
        StatisticsBinder.bindButtonStat(mPageFrameView.llWriteComment ,
                new AppStaticButtonStat("review", StatisticsUtils.buildCbidParam(mViewModel.transferInfo.getCbid())));
        StatisticsBinder.bindButtonStat(mPageFrameView.backButton ,
                new AppStaticButtonStat("return", StatisticsUtils.buildCbidParam(mViewModel.transferInfo.getCbid())));
    }

    private void createReportTimeArg(){
        // Stores the cbid in a nested bundle under "TIME_REPORT_ARG". It creates the fragment
        // arguments when there are none, otherwise it adds to the existing ones so other arguments
        // are kept.
        Bundle timeReportArg = new Bundle();
        timeReportArg.putString("TIME_CONTROLLER_C_BID",
                mViewModel.transferInfo.getCbid());
        if (getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putBundle("TIME_REPORT_ARG", timeReportArg);
            setArguments(bundle);
        } else {
            getArguments().putBundle("TIME_REPORT_ARG", timeReportArg);
        }
    }
}
