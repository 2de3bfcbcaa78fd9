/*
 * Drives a book detail screen: it reads the book id and alias from the arguments, requests a
 * first-screen page and an add-more page, merges their view items into one adapter list, and
 * splices a comment section in after the second item. The two page loads can finish in either
 * order, so add-more items that arrive before the first screen are held in mMoreData and merged
 * when the first screen is built. The decoded book data in dataRootBean drives the top share menu,
 * the bottom read and add-to-shelf buttons, browsing history and the notification prompt after
 * adding to the shelf. Alongside this it preloads book content, checks for multi-role TTS voices
 * to show a badge and a one-time bubble, fetches an ad config, and between onStart and onStop
 * listens for a share-result broadcast that reports mission progress.
 */
package com.xx.reader.bookdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.channel.StatParam;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.NotificationsUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.report.UnifyReport;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.pageframe.PageFrameUtil;
import com.qq.reader.pageframe.define.LoadSignal;
import com.ixlefen.reader.zebra.utils.CastUtils;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.IShareDialog;
import com.qq.reader.share.request.IShareDlgAdapter;
import com.qq.reader.share.request.MultiPageProvider;
import com.qq.reader.share.request.ShareRequestForBookDetail;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.advertise.BookAdServiceImpl;
import com.xx.reader.api.bean.BookAdConfigBean;
import com.xx.reader.api.listener.CommonCallback;
import com.xx.reader.api.listener.IBookShelfListener;
import com.xx.reader.api.tts.TtsStartParams;
import com.xx.reader.bookcomment.list.CommonLoadInfo;
import com.xx.reader.bookcomment.list.XXBookCommentListViewModel;
import com.xx.reader.bookcomment.list.bean.BookCommentListBean;
import com.xx.reader.bookdetail.handler.XXDetailBookHandler;
import com.xx.reader.bookdetail.viewbinditems.XXBookAuthorRecBindItem;
import com.xx.reader.bookdetail.viewbinditems.XXBookCommentTopBindItem;
import com.xx.reader.bookdetail.viewbinditems.XXBookHor8BindItem;
import com.xx.reader.bookdetail.viewbinditems.XXCommonBookCommentListItem;
import com.xx.reader.bookreader.ContentServiceImpl;
import com.xx.reader.bookshelf.BookshelfServiceImpl;
import com.xx.reader.common.ui.widget.HintBubbleWindow;
import com.xx.reader.config.XXUserConfig;
import com.xx.reader.mission.common.XXMissionLogger;
import com.xx.reader.mission.manager.XXMissionManger;
import com.xx.reader.mission.manager.XXShareBookManager;
import com.xx.reader.profilehistory.RecordBean;
import com.xx.reader.profilehistory.XXProfileHistoryHandle;
import com.xx.reader.read.ReaderModule;
import com.xx.reader.reader.api.StartParams;
import com.xx.reader.ttsplay.FinishXxTtsActUtil;
import com.xx.reader.ttsplay.XxTtsLocalConfig;
import com.xx.reader.ttsplay.XxTtsPlayManager;
import com.xx.reader.utils.JsonUtilKt;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.ZebraLiveData;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Page-frame fragment whose list is fed by XXBookDetailViewModel; onDataInit handles the
 * first-screen result and onDataAddMore handles the extra recommendation items.
 */
public class XXBookDetailFragment extends BasePageFrameFragment<XXBookDetailViewDelegate, XXBookDetailViewModel> {
    public static final String TAG = "XXBookDetailFragment";
    /**
     * Server result code that shows the off-shelf message with no retry action; any other non-zero
     * code except BOOK_INFO_YOUNGER_MODE gets the generic retry view.
     */
    private static final int BOOK_INFO_OFF_SHELF = -3001;
    private static final int BOOK_INFO_YOUNGER_MODE = -3003;

    /**
     * Starts as the "BID" argument and is replaced by the server's cbid once a successful first
     * screen arrives, so later share, read, shelf and report actions use the server value.
     */
    private long mBid = 0L;
    private String mName = "";
    private String mIntro = "";
    private XXDetailBookHandler mDetailBookInfoHandler;
    private String bookAlias = "";

    /**
     * Receives every add-more response, including failed or null ones, and is handed to the view
     * model through setNotifyItem so bound items can observe the extra data.
     */
    private MutableLiveData<XXBookDetailResponseBean> mExtraDataLiveData = new MutableLiveData<>();


    /**
     * Null until the first successful first-screen response; shelf toasts, the notification
     * prompt, the add-shelf statistics and history recording all skip their book-specific work
     * while it is null.
     */
    private DataRootBean dataRootBean;

    private String statParams = "";
    /**
     * Stays false on the first resume so the initial load is not repeated; from then on each
     * resume refreshes the page unless setNextNotRefreshOnResume cleared it just before.
     */
    private boolean needRefreshOnResume = false;

    /**
     * Set when the reader is opened and consumed on the next resume to scroll the list to its last
     * item.
     */
    private boolean backFromReader = false;

    public BookAdConfigBean mBookAdConfigBean;

    /**
     * Add-more items that arrive while the adapter is still empty; buildFirstScreen inserts them
     * into the first screen and then clears the list.
     */
    private List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> mMoreData = new ArrayList<>();

    /**
     * Kept as a field so the listen button's click handler can dismiss the bubble if it is still
     * showing.
     */
    private HintBubbleWindow ttsHintBubble;

    @Override
    protected XXBookDetailViewDelegate onCreatePageFrameViewDelegate(Context context) {
        return new XXBookDetailViewDelegate(getContext());
    }

    @Override
    protected Class<XXBookDetailViewModel> onCreatePageFrameViewModel(Bundle bundle) {
        return XXBookDetailViewModel.class;
    }

    @Override
    protected void onLaunchSuccess(View bodyView, Bundle argument, Bundle savedInstanceState) {
        Logger.d(TAG, "onLaunchSuccess: ");
        //埋点：进入书籍详情页
        StatisticsBinder.bindPageStat(bodyView, new AppStaticPageStat("book_detail_page"));
        mPageFrameView.backButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if(activity != null && activity instanceof XXBookDetailActivity){
                ((XXBookDetailActivity) activity).exitBookDetail();
            }
        });
        // A missing "BID" argument leaves the id at 0, and refreshBottomWidget then keeps the
        // bottom bar hidden.
        mBid = argument.getLong("BID", 0);
        bookAlias = argument.getString("alias", "");
        // The alias becomes the comment key; with no argument it is the empty string.
        mViewModel.setCommentKey(bookAlias);
        // Must run after mBid is read, because the fallback stat lookup is keyed by the book id.
        initStatParams();
        // Click handlers and statistics bound here read mBid now, so they hold the argument id and
        // not a cbid that arrives later.
        initSelfUI();

        // Must exist before any first-screen result reaches onDataInit, which calls updateBookInfo
        // on it.
        mDetailBookInfoHandler = new XXDetailBookHandler(getActivity());

        loadDetailData();

        // Hands the view model a supplier for the add-more LiveData rather than the data itself,
        // so observers see later values as onDataAddMore posts them.
        mViewModel.setNotifyItem(() -> mExtraDataLiveData);
        //提前缓存书籍正文
        preloadBookInfo();
        loadAdConfig();
    }

    /**
     * Asks the ad service for the single position id 161001 and stores the first returned bean
     * whose position id matches; with no match, an empty list or a failure, mBookAdConfigBean
     * keeps its previous value.
     */
    private void loadAdConfig() {
        final ArrayList<Integer> positionIds = new ArrayList<>();
        positionIds.add(161001);//书籍详情固定入口
        BookAdServiceImpl.INSTANCE.getAdConfigs(positionIds, new CommonCallback<List<BookAdConfigBean>>() {
            @Override
            public void onSuccess(List<BookAdConfigBean> bookAdConfigBeans) {
                if (bookAdConfigBeans != null && bookAdConfigBeans.size() > 0) {
                    for (int i = 0; i < bookAdConfigBeans.size(); i++) {
                        BookAdConfigBean bookAdConfigBean = bookAdConfigBeans.get(i);
                        if (bookAdConfigBean != null && bookAdConfigBean.getPositionId() != null
                                && bookAdConfigBean.getPositionId() == 161001) {
                            mBookAdConfigBean = bookAdConfigBean;
                            // Returning here makes the first matching bean win when the service
                            // returns several with the same position id.
                            return;
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * Takes stat params from the "stat_params" argument first; if that is empty it reuses the
     * params saved for this book id, which onClickRead stores when the reader is opened.
     */
    private void initStatParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            statParams = bundle.getString("stat_params", "");
        }
        // getStatParam is called twice, once for the null check and once for the value, so both
        // calls must return the same entry for the fallback to work.
        if (TextUtils.isEmpty(statParams) && StatParamsHandler.getInstance().getStatParam(String.valueOf(mBid)) != null) {
            statParams = StatParamsHandler.getInstance().getStatParam(String.valueOf(mBid)).getParams();
        }
        mViewModel.setBid(statParams);
        StatisticsManager.getInstance().setPageName("pn_bookdetailpage")
                .setBundle(bundle)
                .setAction(1)
                .commit();
    }

    /**
     * Starts a content lookup for the book, then on a database task checks whether book info for
     * this id is already stored; only then is the multi-role voice query made.
     */
    private void preloadBookInfo() {
        ContentServiceImpl.INSTANCE.queryBookInfo(mBid, null);

        // 查询TTS数据是否存在
        ReaderTaskHandler.getInstance().addTask(new ReaderTask() {
            @Override
            public int getTaskExecutorType() {
                return TYPE_DB;
            }

            @Override
            public void run() {
                if (ContentServiceImpl.INSTANCE.getBookInfo(mBid) != null) {
                    queryTtsVoice();
                }
            }
        });
    }

    /**
     * Any outcome other than an explicit TRUE, including null data or a failure, hides the
     * multi-role badge, though the first-time bubble can still appear with the generic listen
     * text.
     */
    private void queryTtsVoice() {
        XxTtsPlayManager.INSTANCE.queryMultiRoleVoice(getContext(), mBid, null, new CommonCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (Boolean.TRUE.equals(data)) {
                    // 有配音，显示提示气泡，显示TA
                    showTtsHint(true);
                } else {
                    // 无配音，隐藏多角色角标
                    showTtsHint(false);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                showTtsHint(false);
            }
        });
    }

    /**
     * 设置tts气泡和tts角标展示
     *
     * @param show 是否有多角色配音
     */
    private void showTtsHint(boolean show) {
        // Work is posted with runOnUiThread so views are touched on the main thread whatever
        // thread the voice callback uses; a detached fragment only logs an error.
        if (getContext() != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMultiVoiceBubble(show);
                    // 右上角多角色点击词展示
                    TextView actionView = mPageFrameView.getRightAudioTips();
                    if (actionView != null) {
                        if (show) {
                            float radius = YWResUtil.getDimension2(getContext(), R.dimen.common_dp_7);
                            int bgColor = YWResUtil.getColor(getContext(), R.color.secondary_surface_emphasis);
                            int textColor = YWResUtil.getColor(getContext(), R.color.secondary_content_on_emphasis);
                            // Three corners get the 7dp radius and the fourth gets 0, giving a
                            // tag-like badge shape.
                            actionView.setBackground(new ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadii(radius, radius, radius, 0).setSolidColor(bgColor).build());
                            actionView.setText("多角色");
                            actionView.setTextColor(textColor);
                            actionView.setVisibility(View.VISIBLE);
                        } else {
                            actionView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            Logger.e(TAG, "showTtsHint failed.", true);
        }
    }

    /**
     * The bubble appears at most once across sessions: the local config flag is checked first and
     * set only after the bubble is actually shown, so if the listen view is missing the flag stays
     * unset and a later visit tries again.
     */
    private void showMultiVoiceBubble(boolean hasTAVoice) {
        if (XxTtsLocalConfig.hasShownMultiVoiceInDetail()) {  // 只显示一次
            return;
        }

        ttsHintBubble = new HintBubbleWindow(getContext()) {
            @Override
            public View createView(final Context context, final HintBubbleWindow window) {
                // With voices the text advertises multi-role dubbing; otherwise it suggests
                // listening instead of reading.
                String hintText = hasTAVoice ? "多角色配音，身临其境" : "眼睛没空，试试听书";
                View bubbleView = LayoutInflater.from(context).inflate(R.layout.xx_text_bubble_layout, null);
                View hintClose = bubbleView.findViewById(R.id.bubble_hint_close);
                TextView hintTextView = bubbleView.findViewById(R.id.bubble_hint_text);
                hintTextView.setText(hintText);
                hintClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                        EventTrackAgent.onClick(view);
                    }
                });

                return bubbleView;
            }
        };

        int bgColor = YWResUtil.getColor(getContext(), R.color.extension_scrim_strong_p72);
        ttsHintBubble.setBubbleColor(bgColor);

        View view = mPageFrameView.getRightAudio();
        if (view != null) {
            // The 50 ms post lets the anchor view settle before the popup is attached to it.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ttsHintBubble.show(view, 3);
                    XxTtsLocalConfig.saveHasShownMultiVoiceInDetail(true); // 第一次弹出后禁止在弹出
                }
            }, 50);
        }
    }

    /**
     * Registered as not exported, so only broadcasts sent from inside the app reach the receiver;
     * any exception during registration is printed and ignored.
     */
    private void registerShareBroadcast() {
        try {
            if (getActivity() == null) {
                XXMissionLogger.logError(TAG, "registerShareBroadcast getActivity is null");
                return;
            }
            IntentFilter sxFilter = new IntentFilter();
            sxFilter.addAction("com.xx.reader.share.respon");
            getActivity().registerReceiver(shareBroadcastReceiver, sxFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paired with registerShareBroadcast through onStart and onStop; an exception, such as
     * unregistering a receiver that was never registered, is printed and swallowed.
     */
    private void unRegisterShareBroadcast() {
        try {
            if (getActivity() == null) {
                XXMissionLogger.logError(TAG, "registerShareBroadcast getActivity is null");
                return;
            }
            getActivity().unregisterReceiver(shareBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every matching broadcast marks the share as complete with code 1402, but the mission request
     * for this book is made only when the "success" extra is exactly 1; a missing extra counts as
     * 0.
     */
    private final BroadcastReceiver shareBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.xx.reader.share.respon".equals(intent.getAction())) {
                XXShareBookManager.Companion.getInstance().shareComplete(1402);
                int success = intent.getIntExtra("success", 0);
                if (!(success == 1)) {
                    return;
                }
                XXMissionManger.Companion.getInstance().requestMission(String.valueOf(mBid), 2, 0);
            }
        }
    };

    /**
     * Clearing mMoreData first stops add-more items from an earlier load merging into the new
     * first screen; then the first-screen load (signal 0), the add-more load (signal 2) and the
     * comment load are all started without waiting for each other.
     */
    private void loadDetailData() {
        Logger.d(TAG, "loadDetailData: ");
        mMoreData.clear();
        Bundle requireBundleLoadFirstScreen = new Bundle();
        loadData(0,
                requireBundleLoadFirstScreen);

        Bundle requireBundleLoadMore = new Bundle();
        loadData(2,
                requireBundleLoadMore);

        loadCommentData();
    }

    /**
     * Requests comment data for the current mBid with the TREND sort; the result is delivered
     * through the view model's comment LiveData that buildCommentList observes.
     */
    public void loadCommentData(){
        Bundle commentBundle = LoadSignal.createSignal(2);
        CommonLoadInfo info = new CommonLoadInfo(String.valueOf(mBid), 1, 3, XXBookCommentListViewModel.SortType.TREND.getValue());
        commentBundle.putBundle("LOAD_INFO",info.toBundle());
        mViewModel.getCommentLiveData(this,commentBundle);
    }

    /**
     * Pull-to-refresh reloads only the add-more section and comments; the first screen already in
     * the adapter is kept.
     */
    @Override
    public void onRefresh() {
        Logger.d(TAG, "onRefresh: ");
        loadData(2, new Bundle());
        loadCommentData();
    }

    /**
     * Handles the first-screen result: a failed load shows the network-error view only when
     * nothing is displayed yet, so existing content survives a failed reload, and a result code of
     * 0 builds the list and updates the book state.
     */
    @Override
    public void onDataInit(ObserverEntity entity) {
        Logger.d(TAG, "entity.zebra.isCache(): " + entity.zebra.isCache()
                + " entity.throwable： " + entity.throwable, true);
        if (!checkDataStatus(entity)) {
            if (mAdapter.getData().isEmpty()) {
                mPageFrameView.showView(mPageFrameView.emptyView);
                if (mPageFrameView.emptyView instanceof EmptyView) {
                    ((EmptyView)mPageFrameView.emptyView).setViewType(4)
                            .setButtonText("重新加载")
                            .setContentTitle("网络不好,请检查网络设置")
                            .setContentText((CharSequence) null);
                }
            }
            return;
        }
        // A null payload after a successful status is ignored, leaving the page as it was.
        XXBookDetailResponseBean bean = (XXBookDetailResponseBean) entity.zebra.getData();
        Logger.d(TAG, String.valueOf(entity.zebra.getData()));
        if (bean == null) {
            return;
        }
        Integer code = bean.getCode();
        // A null code goes to showCodeErrorView as well and gets the generic retry view.
        if (code != null && code == 0) {
            // If the first screen cannot be built (fewer than two items), the empty view is
            // already showing and the book state is left untouched.
            if (!buildFirstScreen(entity))
                return;
            // Comments are merged only for network data, so a cached first screen does not splice
            // comments into a list that is about to be replaced.
            if(!entity.zebra.isCache()){
                buildCommentList();
            }
            dataRootBean = bean.getData();
            if (dataRootBean != null) {
                Long cbid = dataRootBean.getCbid();
                if (cbid != null) {
                    mBid = cbid;
                }
                mName = dataRootBean.getTitle();
                mIntro = dataRootBean.getIntro();
            }
            mDetailBookInfoHandler.updateBookInfo(bean);
            // Bottom buttons depend on mBid, so this must come after the cbid update above.
            refreshBottomWidget();
            refreshTopWidget();
            //添加历史记录
            addProfileHistory();
        } else {
            showCodeErrorView(code);
        }
    }

    /**
     * Builds the adapter list from the first-screen items in one of three ways. With parked
     * add-more items, those are inserted before the last first-screen item and the parking list is
     * cleared; with an empty adapter and nothing parked, the base class shows the items unchanged;
     * with an existing list (a reload), the author-recommendation and Hor8 items already shown are
     * carried over into the new first screen so they are not lost. Returns false when the new data
     * has fewer than two items.
     */
    private boolean buildFirstScreen(ObserverEntity entity) {
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> firstScreenData = entity.zebra.getViewBindItems();
        // Copied so the scan below does not touch the adapter's own list.
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> adapterData = new ArrayList<>(mAdapter.getData());
        if(mMoreData.isEmpty()){
            if (!adapterData.isEmpty()) {
                Iterator<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> iterator = adapterData.iterator();
                List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> tGroupMoreViewBindItems = new ArrayList<>();
                while (iterator.hasNext()) {
                    BaseViewBindItem<?, ? extends RecyclerView.ViewHolder> next = iterator.next();
                    if (next instanceof XXBookAuthorRecBindItem || next instanceof XXBookHor8BindItem) {
                        tGroupMoreViewBindItems.add(next);
                    }
                }
                if (!updateMoreData(firstScreenData, tGroupMoreViewBindItems))
                    return false;
            }else{
                super.onDataInit(entity);
            }
        }else{
            // mMoreData is cleared only when the merge succeeds, so a failed merge keeps the
            // parked items for the next first-screen result.
            if (!updateMoreData(firstScreenData, mMoreData)) {
                return false;
            }else{
                mMoreData.clear();
            }
        }
        return true;
    }

    /**
     * Registers an observer on the view model's comment LiveData. Each result removes earlier
     * comment items from a copy of the list and inserts a header item plus the comment items at
     * index 2. For example, [A, B, C, D] becomes [A, B, Top, c1, c2, C, D]. Lists with fewer than
     * two items are left alone, since index 2 would be out of range.
     */
    private void buildCommentList() {
        ZebraLiveData commentLiveData = mViewModel.getCommentLiveData();
        if(commentLiveData == null){
            return;
        }
        commentLiveData.observe(this,baseData->{
            Logger.d(TAG,"buildCommentList observe receiver");
            if(mAdapter.getData().size() < 2){
                return;
            }
            List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> adapterDataCopy = PageFrameUtil.copyDataExcluding(mAdapter,XXBookCommentTopBindItem.class, XXCommonBookCommentListItem.class);
            ObserverEntity commentEntity = (ObserverEntity) CastUtils.cast(baseData);
            if(!checkDataStatus(commentEntity)){
                //评论接口错误，插入一个空的评论布局
                insertEmptyCommentItem(2, adapterDataCopy);
                return;
            }
            BookCommentListBean.RootBean commentRoot = (BookCommentListBean.RootBean) commentEntity.zebra.getData();
            if (commentRoot == null){
                insertEmptyCommentItem(2,adapterDataCopy);
                return;
            }
            BookCommentListBean.Data commentData = commentRoot.getData();
            if(commentData == null){
                insertEmptyCommentItem(2,adapterDataCopy);
                return;
            }

            List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> commentViewBinds = commentEntity.zebra.getViewBindItems();
            // A successful comment result must carry a view-item list; a null one throws here
            // instead of at the add below.
            Objects.requireNonNull(commentViewBinds);
            // The header goes first so it appears above the comment rows once the whole block is
            // inserted at index 2.
            commentViewBinds.add(0,new XXBookCommentTopBindItem(mBid, commentData));
            adapterDataCopy.addAll(2,commentViewBinds);
            mAdapter.setNewData(adapterDataCopy);
        });
    }

    /**
     * Inserts a header item with no comment data at the given position and replaces the adapter
     * contents with the copy.
     */
    private void insertEmptyCommentItem(int position, List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> adapterDataCopy) {
        adapterDataCopy.add(position,new XXBookCommentTopBindItem(mBid, null));
        mAdapter.setNewData(adapterDataCopy);
    }

    /**
     * Chooses the error view by result code: the off-shelf code shows a message with its click
     * listener removed, the younger-mode code offers to turn that mode off, and anything else,
     * null included, shows a generic retry. All three paths hide the top and bottom controls and
     * switch to the empty view.
     */
    private void showCodeErrorView(Integer code) {
        if (code != null && code == BOOK_INFO_OFF_SHELF) {
            if (mPageFrameView.emptyView instanceof EmptyView) {
                ((EmptyView)mPageFrameView.emptyView).setViewType(1)
                        .setContentTitle("本书已下架，相关内容无法查看")
                        .setContentText((CharSequence) null);
                mPageFrameView.emptyView.setOnClickListener(null);
            }
        } else if (code != null && code == BOOK_INFO_YOUNGER_MODE) {
            if (mPageFrameView.emptyView instanceof EmptyView) {
                ((EmptyView)mPageFrameView.emptyView).setViewType(4)
                        .setContentTitle("提示")
                        .setButtonText("关闭青少年模式")
                        .setContentText("青少年模式已开启，无法查看");
                // Only a close result of 0 reloads: the loading view is shown and the full detail
                // load starts 300 ms later; other results leave the message on screen.
                mPageFrameView.emptyView.setOnClickListener(v -> YoungerModeUtil.closeYoungerMode(getActivity(),result -> {
                    if (result == 0) {
                        mPageFrameView.showView(mPageFrameView.loadingView);
                        v.postDelayed(() -> {
                            loadDetailData();
                        },300);
                    }
                }));
            }
        } else {
            if (mPageFrameView.emptyView instanceof EmptyView) {
                ((EmptyView)mPageFrameView.emptyView).setViewType(4)
                        .setButtonText("重新加载")
                        .setContentTitle("出错啦,请稍后重试")
                        .setContentText((CharSequence) null);
                setErrorViewCommonListener();
            }
        }
        setBottomVisibleStatus(false);
        setTopVisibleStatus(false);
        mPageFrameView.showView(mPageFrameView.emptyView);
    }

    /**
     * Inserts the extra items just before the last item of the first-screen list, then shows that
     * list. For a 5-item list, i is 5 and the items go in at index 4, so the last first-screen
     * item stays at the end. A list with fewer than two items shows the empty view and returns
     * false.
     */
    private boolean updateMoreData(List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> adapterData, List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> moreViewBindItems) {
        if (adapterData == null) {
            return false;
        }
        int i = adapterData.size();
        if (i < 2) {
            mPageFrameView.showView(mPageFrameView.emptyView);
            return false;
        }
        // 插在最后一项之前
        adapterData.addAll(i - 1, moreViewBindItems);
        mAdapter.setNewData(adapterData);
        mPageFrameView.showView(mPageFrameView.recyclerView);
        return true;
    }

    /**
     * Handles the add-more result. If the adapter is still empty the items are parked for
     * buildFirstScreen; otherwise the author-recommendation and Hor8 items already shown are
     * removed and the new ones are inserted before the last remaining item.
     */
    @Override
    public void onDataAddMore(ObserverEntity entity) {
        Logger.d(TAG, "onDataAddMore: ");
        // Posted before the status check, so observers of the extra data also receive failed or
        // null payloads.
        mExtraDataLiveData.setValue((XXBookDetailResponseBean)entity.zebra.getData());

        if (!checkDataStatus(entity))
            return;
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> moreViewBindItems = entity.zebra.getViewBindItems();
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> adapterData = new ArrayList<>(mAdapter.getData());
        if (adapterData.isEmpty()) {
            mMoreData.addAll(moreViewBindItems);
        } else {
            Iterator<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> iterator = adapterData.iterator();
            while (iterator.hasNext()) {
                BaseViewBindItem<?, ? extends RecyclerView.ViewHolder> next = iterator.next();
                if (next instanceof XXBookAuthorRecBindItem  || next instanceof XXBookHor8BindItem) {
                    iterator.remove();
                }
            }
            // Math.max keeps the index at 0 when the removal left the list empty, where size() - 1
            // would be -1 and addAll would throw.
            adapterData.addAll(Math.max(adapterData.size() - 1, 0), moreViewBindItems);
            Logger.d(TAG, "adapterData: " + adapterData.size(), true);
            Logger.d(TAG, "moreViewBindItems: " + moreViewBindItems.size(), true);
            mAdapter.setNewData(adapterData);
        }
    }

    private void initSelfUI() {
        initTopWidget();
        initBottomWidget();
        setErrorViewCommonListener();
    }

    /**
     * Retry on the error view shows the loading view and repeats the full detail load 300 ms
     * later.
     */
    private void setErrorViewCommonListener() {
        if(mPageFrameView.errorView != null){
            mPageFrameView.errorView.setOnClickListener(v -> {
                mPageFrameView.showView(mPageFrameView.loadingView);
                v.postDelayed(() -> loadDetailData(),300);
            });
        }
    }

    /**
     * The bottom bar is refreshed only while the list is visible, which updates the shelf button
     * after the book was added elsewhere, for example from the reader.
     */
    @Override
    public void IOnResume() {
        super.IOnResume();
        if (mPageFrameView.recyclerView != null && mPageFrameView.recyclerView.getVisibility() == View.VISIBLE) {
            refreshBottomWidget();
        }
        if (needRefreshOnResume) {
            onRefresh();
        } else {
            needRefreshOnResume = true;
        }

        if (backFromReader) {
            backFromReader = false;
            // 返回列表最后一项
            anchorToSimilarBook();
        }
    }

    /**
     * Scrolls to the adapter's last item, the end of the list where the inserted recommendation
     * items sit.
     */
    private void anchorToSimilarBook() {
        if (mPageFrameView != null && mPageFrameView.recyclerView != null
                && mPageFrameView.recyclerView.getAdapter() != null) {
            int itemCount = mPageFrameView.recyclerView.getAdapter().getItemCount();
            mPageFrameView.recyclerView.scrollToPosition(itemCount - 1);
        }
    }

    /**
     * Lets the caller skip the refresh on the next resume only; IOnResume sets the flag back to
     * true after that skipped resume.
     */
    public void setNextNotRefreshOnResume() {
        needRefreshOnResume = false;
    }

    @Override
    protected void onPostThemeChanged() {
        super.onPostThemeChanged();
        mPageFrameView.initTitleGradient();
    }

    /**
     * Hides the share entry until a successful first screen arrives, and wires the share menu,
     * whose report entry needs a login, and the listen button, which starts TTS playback.
     */
    private void initTopWidget() {
        setTopVisibleStatus(false);
        //右上角点击
        if (mPageFrameView.getRightImage() != null) {
            mPageFrameView.getRightImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //埋点上报
                    if (getActivity() == null) {
                        // With no activity only the click is tracked and no dialog is built.
                        EventTrackAgent.onClick(view);
                        return;
                    }

                    String shareTitle = "我正在读《" + mName + "》，觉得很赞，推荐给你";

                    // Title, intro and mini-app path use mName and mIntro read at click time, so
                    // they are empty strings before the first successful load.
                    ShareRequestForBookDetail shareRequest = (ShareRequestForBookDetail) new ShareRequestForBookDetail(getActivity()).setBookId(String.valueOf(mBid)).setSourceName(shareTitle).setText(mIntro).setMiniAppPath(mName);
                    IShareDlgAdapter iShareDlgAdapter = new IShareDlgAdapter() {
                        @Override
                        public int getShareUIType() {
                            return 1;
                        }

                        @Override
                        public Integer getDialogLayoutId() {
                            return R.layout.share_report_dialog;
                        }

                        @Override
                        public View getTipsView() {
                            return null;
                        }

                        @Override
                        public int getOnClickView() {
                            return R.id.report_area;
                        }

                        @Override
                        public MultiPageProvider getMultiProvider() {
                            return null;
                        }

                        @Override
                        public void collect(DataSet dataSet) {
                            dataSet.put("pdid", "book_detail_more_window");
                            dataSet.put("x2", "1");
                            dataSet.put("x5", "{bid:" + mBid + "}");// x5:json数据，分享/举报的数据
                        }

                    };

                    IShareDialog shareDialog = YWRouter.getService(IShareClientApi.class).createShareDialogWithOptions(getActivity(), shareRequest, null, iShareDlgAdapter, null);
                    View clickArea = shareDialog.getClickableArea();
                    shareDialog.show();
                    // Without a clickable area there is no report entry to hook up, so only the
                    // click is tracked.
                    if (clickArea == null) {
                        EventTrackAgent.onClick(view);
                        return;
                    }

                    // The report opens only for a logged-in user; otherwise the login flow starts
                    // and the report runs after it reports success.
                    clickArea.setOnClickListener(v -> doTaskNeedLogin(() -> toReport()));
                    StatisticsBinder.bind(clickArea, new AppStaticButtonStat("report"));
                    EventTrackAgent.onClick(view);
                }
            });
        }

        ImageView rightAudioView = mPageFrameView.getRightAudio();
        if (rightAudioView != null) {
            rightAudioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ttsHintBubble != null) {
                        ttsHintBubble.dismiss(); // 点击时关闭气泡
                    }
                    // Any TTS activity already open is finished before playback starts for this
                    // book.
                    FinishXxTtsActUtil.finishTtsActivity();

                    TtsStartParams params = new TtsStartParams();
                    params.setBookId(mBid);
                    XxTtsPlayManager.INSTANCE.startPlay(getContext(), params);
                    EventTrackAgent.onClick(view);
                }
            });
            // The bid is written into the statistics data when the widget is set up, not when it
            // is clicked.
            Map<String, Object> map = new HashMap<>();
            map.put("bid", mBid);
            //上报埋点
            StatisticsBinder.bind(rightAudioView, new AppStaticButtonStat("listen", JsonUtilKt.toJson3(map)));
        }
    }

    private void toReport() {
        String bid = String.valueOf(mBid);
        UnifyReport unifyReport = new UnifyReport(getActivity(),bid);
        unifyReport.reportType1();
    }

    /**
     * Runs the task at once when logged in; otherwise it queues the task as the next step after
     * login and runs it only if login reports code 1. A null task does nothing.
     */
    private void doTaskNeedLogin(final Runnable taskAfterLogin) {
        if (taskAfterLogin == null)
            return;
        if (!LoginManager.isLoggedIn()) {
            setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int code) {
                    if (code == 1) {
                        taskAfterLogin.run();
                    }
                }

            });
            startLogin();
        } else {
            taskAfterLogin.run();
        }
    }

    private void initBottomWidget() {
        View readBtn = mPageFrameView.getReadBtn();
        if (readBtn != null) {
            readBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRead();
                    EventTrackAgent.onClick(v);
                }
            });
            //上报埋点
            StatisticsBinder.bind(readBtn, new AppStaticButtonStat("read_now", AppStaticUtils.buildBidJson(String.valueOf(mBid))));
        }
        View addBookshelfBtn = mPageFrameView.getAddBookshelfBtn();
        if (addBookshelfBtn != null) {
            addBookshelfBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add2Shelf();
                    EventTrackAgent.onClick(v);
                }
            });
            //上报埋点
            StatisticsBinder.bind(addBookshelfBtn, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("pdid", "book_detail_page");
                    dataSet.put("dt", "button");
                    dataSet.put("did", "add_bookshelf");
                    dataSet.put("x2", "3");
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("bid", mBid);
                    // x5 is added only after the book data has loaded, because preCollection comes
                    // from it.
                    if (dataRootBean != null) {
                        jsonObject.addProperty("preCollection", dataRootBean.getPreCollect());
                        dataSet.put("x5", jsonObject.toString());
                    }
                }
            });
        }
        setBottomVisibleStatus(false);
    }

    /**
     * Shows the bottom bar and sets the shelf button from the local bookmark store: a stored
     * bookmark for this id disables the button with the already-added text, otherwise it is
     * enabled. An id of 0 or below leaves the bar as it was.
     */
    private void refreshBottomWidget() {
        if (mBid <= 0) {
            return;
        }
        setBottomVisibleStatus(true);
        Object bookInfo = (mBid != 0 ? BookmarkHandle.getInstance().getBookMark(String.valueOf(mBid)) : null);
        if (bookInfo != null) {
            setBookShelfBtnStatus(mContext.getResources().getString(R.string.bookinfo_add2bookshelf_already), false);
        } else {
            setBookShelfBtnStatus(mContext.getResources().getString(R.string.bookinfo_add2bookshelf_ok), true);
        }
    }

    private void refreshTopWidget() {
        setTopVisibleStatus(true);
    }

    private void setTopVisibleStatus(boolean visible) {
        if (mPageFrameView.getRightImage() != null) {
            if (visible) {
                mPageFrameView.getRightImage().setVisibility(View.VISIBLE);
            } else {
                mPageFrameView.getRightImage().setVisibility(View.GONE);
            }
        }
    }

    private void setBottomVisibleStatus(boolean visible) {
        if (mPageFrameView.getBottomGroup() != null) {
            if (visible) {
                mPageFrameView.getBottomGroup().setVisibility(View.VISIBLE);
            } else {
                mPageFrameView.getBottomGroup().setVisibility(View.GONE);
            }
        }
    }

    private void setBookShelfBtnStatus(String text, boolean enable) {
        if (mPageFrameView.getAddBookshelfBtn() != null) {
            if (enable) {
                mPageFrameView.setAddBookshelfEnabled(true);
            } else {
                mPageFrameView.setAddBookshelfEnabled(false);
            }
            mPageFrameView.getAddBookshelfBtn().setText(text);
        }
    }

    /**
     * Saves the stat params under the book id before opening the reader, so initStatParams can
     * find them on a later visit without arguments, then marks the fragment so the next resume
     * scrolls to the end.
     */
    private void onClickRead() {
        //服务端需要的埋点
        StatParamsHandler.getInstance().saveStatParam(new StatParam(String.valueOf(mBid), statParams));

        StartParams startParams = new StartParams();
        startParams.setBookId(mBid);
        startParams.setBookAlias(bookAlias);
        ReaderModule.INSTANCE.openReader(getActivity(), startParams);
        backFromReader = true;
        //埋点
        StatisticsManager.getInstance().setBookId(String.valueOf(mBid)).setStatParams(statParams).setAction(2).commit();
    }

    /**
     * Adds the book through the bookshelf service; on success the follow-up UI work is posted to
     * the main thread and is skipped if the fragment has no activity by then. A failure is only
     * logged.
     */
    private void add2Shelf() {
        BookshelfServiceImpl.INSTANCE.addToBookshelf(mBid, new IBookShelfListener() {
            @Override
            public void onSuccess() {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No toast is shown if the book data has not loaded, but the button
                        // refresh, report and prompt below still run.
                        if (dataRootBean != null) {
                            if (dataRootBean.getPreCollect() == 1) {
                                ReaderToast.makeText(mContext, "已加入书架，开更后会第一时间通知", 0).show();
                            } else {
                                ReaderToast.makeText(mContext, "已加入书架", 0).show();
                            }
                        }
                        refreshBottomWidget();
                        reportAddToBookShelf();
                        handleFirstAddShelf();
                    }
                });
            }

            @Override
            public void onFail() {
                Logger.i(TAG, "加入书架失败");
            }
        });
    }

    // 加入书架后引导开启消息通知
    private void handleFirstAddShelf() {
        if (dataRootBean != null && !NotificationsUtils.isNotificationEnabled(getContext())) {
            boolean isFinished = (dataRootBean.getFinished() == 1);
            if (!isFinished && XXUserConfig.isFirstAddShelf()) {
                Logger.i(TAG, "handleFirstAddShelf show dialog.");
                new AlertDialog.Builder(mContext)
                        .setTitle("你可能错过重要消息")
                        .setMessage("开启消息通知，不错过互动消息")
                        .setPositiveButton("打开通知", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                NotificationsUtils.openNotificationSettings(getActivity());
                                EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, null)
                        .create()
                        .show();

                XXUserConfig.setFirstAddShelf(false);
            }
        } else {
            // Reached when the book data is missing or notifications are already enabled, so in
            // the normal enabled case a warning is logged as well.
            Logger.w(TAG, "handleFirstAddShelf failed.");
        }
    }

    private void reportAddToBookShelf() {
        try {
            StatisticsManager.getInstance().setBookId(String.valueOf(mBid)).setStatParams(statParams).setAction(4).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits share results to the time the
        // fragment is started.
        registerShareBroadcast();
    }


    @Override
    public void onStop() {
        super.onStop();
        unRegisterShareBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes a browsing-history record from the loaded book data, keyed by cbid with its title and
     * author; nothing is written when the data or its cbid is null.
     */
    private void addProfileHistory() {
        if (dataRootBean != null) {
            Long cbid = dataRootBean.getCbid();
            if (cbid == null) {
                Logger.e(TAG, "addProfileHistory cbid is null");
                return;
            }
            RecordBean recordBean = new RecordBean();
            recordBean.setCbid(cbid);
            recordBean.setTitle(dataRootBean.getTitle());
            recordBean.setAuthor(dataRootBean.getAuthor());
            XXProfileHistoryHandle.getInstance().addRecord(recordBean, true);
        }
    }
}
