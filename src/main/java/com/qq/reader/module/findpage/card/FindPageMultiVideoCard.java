/*
 * Shows a horizontally paged strip of short videos that plays the selected page and rewinds the
 * others. parseData turns each "rec_list" entry into a FeedVideoItem, picks its layout type,
 * preloads the first video and starts a tab request. attachView then wires the title, the pager,
 * the adapter and the click handlers over the same videoItems list. The pager callbacks share
 * currentVideoView, currentVideoItem, autoPlayEnabled, lastItemFocused and currentPosition. The
 * tab response saved in responseJson is handed to the video list page when the title icon is
 * tapped or the strip is released.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.monitor.channel.StatParam;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.view.HorizontalScrollView;
import com.qq.reader.pageframe.adapter.base.BaseMultiItemQuickAdapter;
import com.qq.reader.pageframe.adapter.base.BaseQuickAdapter;
import com.qq.reader.pageframe.adapter.base.BaseViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.controller.CommonMultiVideoController;
import com.qq.reader.view.videoplayer.listener.OnPagerListener;
import com.qq.reader.view.videoplayer.manager.HttpProxyCacheServerManager;
import com.qq.reader.view.videoplayer.manager.PagerLayoutManager;
import com.qq.reader.view.videoplayer.manager.VideoPreLoadManager;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPageMultiVideoCard extends BaseCommentCard {

    /**
     * Raw body of the latest tab response whose code was "0". It stays null until such a response
     * arrives and is passed unchanged to the video list page.
     */
    private String responseJson;
    private CardAdapter adapter;
    private RecyclerView recyclerView;
    private PagerLayoutManager pagerLayoutManager;

    private HorizontalScrollView scrollView;
    /**
     * Filled by parseData and shared by reference with the adapter, so pager positions index
     * straight into it. parseData appends without clearing it first.
     */
    private List<FeedVideoItem> videoItems = new ArrayList<>();

    private String title;

    /**
     * Direction of the swipe that last detached a page (true for forward); onTwoPagesSelected
     * reads it to decide whether to also rewind the page before the last.
     */
    private boolean autoPlayEnabled = true;

    /**
     * Player remembered from the last detached page; onTwoPagesSelected rewinds it before starting
     * the newly selected page.
     */
    private VideoPlayerView currentVideoView;

    private FeedVideoItem currentVideoItem;

    private boolean lastItemFocused; // 当前定位在列表末尾

    /**
     * Updated only by onTwoPagesSelected, and only when the selected page's player has a
     * controller.
     */
    private int currentPosition; //当前定位

    public int getCurrentPosition() {
        return currentPosition;
    }

    public boolean isLastItemFocused() {
        return lastItemFocused;
    }

    public FindPageMultiVideoCard(NativeBasePage bindPage, String cardId, int cardStyle) {
        super(bindPage, cardId, cardStyle);
        // Every new card resets the shared multi-video volume flag to false.
        Config.MultiVideoVolumeConfig.setVolumeState(false);
    }

    /**
     * Registers the item's bid with its statParams only when statParams is non-empty; a null item
     * is ignored and any exception is swallowed. Called before opening the reader page.
     */
    private void reportItemStat(FeedVideoItem item) {
        try {
            if (item == null) {
                return;
            }
            long bid = item.bid;
            String statParam = item.statParams;
            if (!TextUtils.isEmpty(statParam)) {
                StatParam sParam = new StatParam(String.valueOf(bid), statParam);
                StatParamsHandler.getInstance().addStatParam(sParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the store tab with tabtype=0 asynchronously. Only a response whose code is "0"
     * replaces responseJson; errors and other codes keep the previous value. Both parseData and
     * attachView call this, so one bind usually sends two requests.
     */
    private void requestTabData() {
        ReaderNetTask storeTabTask = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String jsonStr, long contentLength) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    String code = object.optString("code");
                    // optString returns "" for a missing key, so equals cannot hit null here.
                    if (code.equals("0")) {
                        responseJson = jsonStr;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exc) {

            }
        });
        storeTabTask.setUrl(OldServerUrl.STORE_TAB_URL + "tabtype=0");
        ReaderTaskHandler.getInstance().addTask(storeTabTask);
    }

    @Override
    public void attachView() {
        scrollView = ViewHolder.get(getCardRootView(), R.id.scroll_view);
        recyclerView = ViewHolder.get(getCardRootView(), R.id.recycler);
        UnifyCardTitle cardTitle = ViewHolder.get(getCardRootView(), com.xx.reader.R.id.card_title);
        cardTitle.setVisibility(View.VISIBLE);
        cardTitle.setStyle(16);
        cardTitle.setTitle(title);
        cardTitle.setPadding(YWCommonUtil.dpToPx(12), 0, YWCommonUtil.dpToPx(12), 0);
        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list page opens only after some video has been focused and while the network
                // is available; the click is tracked in every case.
                if (currentVideoItem != null) {
                    if (!NetworkChangeReceiver.isNetworkUnavailable()) {
                        JumpActivityUtil.goVideoListPage(getEvnetListener().getFromActivity(), "0", "", 0, responseJson, "-1");
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });

        // The item count is read once here, so videoItems must already be filled by parseData
        // before attachView runs.
        pagerLayoutManager = new PagerLayoutManager(getEvnetListener().getFromActivity(), 0, videoItems.size());
        recyclerView.setLayoutManager(pagerLayoutManager);

        pagerLayoutManager.setOnPagerListener(new OnPagerListener() {
            @Override
            public void onLastPageReached() {

            }

            @Override
            public void onPageDetached(View v, boolean swipeDown, int position) {
                if(v == null){
                    return;
                }
                // A forward swipe remembers the detached view itself. A backward swipe looks up
                // the page at position - 1 instead, and if that page is not laid out,
                // currentVideoView keeps its old value.
                autoPlayEnabled = swipeDown;
                if (swipeDown) {
                    //正向滑动
                    BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(v);
                    currentVideoView = viewHolder.getView(com.xx.reader.R.id.play_view);
                } else {
                    //反向滑动，需要另外处理下
                    View itemView = recyclerView.getLayoutManager().findViewByPosition(position - 1);
                    if (itemView != null) {
                        currentVideoView = itemView.findViewById(com.xx.reader.R.id.play_view);
                    }
                }

            }

            @Override
            public void onFirstPageReached() {

            }

            @Override
            public void onPageSelected(View v, int position) {

            }

            @Override
            public void onSinglePageSelected(View v, int position, boolean isBottom) {

            }

            @Override
            public void onTwoPagesSelected(View v, int position) {
                // Rewinds the previously remembered player to 0 and resets its controller view
                // before anything starts playing.
                if (currentVideoView != null && currentVideoView.getController() != null) {
                    currentVideoView.setVideoPosition(0);
                    ((CommonMultiVideoController) currentVideoView.getController()).setViewState();
                }
                if (autoPlayEnabled) {
                    // A forward swipe onto the last item also rewinds the page before it. With 5
                    // items, selecting position 4 resets the player at position 3.
                    if (position == videoItems.size() - 1) {
                        View itemView = recyclerView.getLayoutManager().findViewByPosition(position - 1);
                        if (itemView != null) {
                            VideoPlayerView videoPlayerView = itemView.findViewById(com.xx.reader.R.id.play_view);
                            if (videoPlayerView != null && videoPlayerView.getController() != null) {
                                videoPlayerView.setVideoPosition(0);
                                ((CommonMultiVideoController) videoPlayerView.getController()).setViewState();
                            }
                        }
                    }
                }

                //重置其它已经播放的视频
                if(position != videoItems.size() - 1){
                    View itemView = recyclerView.getLayoutManager().findViewByPosition(videoItems.size() - 1);
                    if (itemView != null) {
                        VideoPlayerView videoPlayerView = itemView.findViewById(com.xx.reader.R.id.play_view);
                        if (videoPlayerView != null && videoPlayerView.getController() != null) {
                            videoPlayerView.setVideoPosition(0);
                            ((CommonMultiVideoController) videoPlayerView.getController()).setViewState();
                        }
                    }
                }

                // The selected page records its item, whether it is the last one, and its
                // position, then resumes its controller and starts playing. Nothing is recorded if
                // the player has no controller.
                if (v != null) {
                    BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(v);
                    VideoPlayerView videoPlayerView = viewHolder.getView(com.xx.reader.R.id.play_view);
                    if (videoPlayerView.getController() != null) {
                        currentVideoItem = videoPlayerView.getController().getVideoItem();
                        if (position == videoItems.size() - 1) {
                            lastItemFocused = true;
                        } else {
                            lastItemFocused = false;
                        }
                        currentPosition = position;
                        ((CommonMultiVideoController) videoPlayerView.getController()).onResume();
                        videoPlayerView.start();
                    }
                }
            }

            @Override
            public void onPageAttached(View v) {
                // A newly attached page starts from position 0 and becomes currentVideoItem, but
                // lastItemFocused and currentPosition are left alone.
                if (v != null) {
                    BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(v);
                    VideoPlayerView videoPlayerView = viewHolder.getView(com.xx.reader.R.id.play_view);
                    if (videoPlayerView.getController() != null) {
                        ((CommonMultiVideoController) videoPlayerView.getController()).onResume();
                        currentVideoItem = videoPlayerView.getController().getVideoItem();
                        videoPlayerView.startFromPosition(0);
                    }
                }
            }
        });

        adapter = new CardAdapter(videoItems);
        recyclerView.setAdapter(adapter);

        // Releasing the scroll view opens the video list without the network and focused-item
        // checks the title icon makes.
        scrollView.setOnReleaseListener(new HorizontalScrollView.OnReleaseListener() {
            @Override
            public void onRelease() {
                JumpActivityUtil.goVideoListPage(getEvnetListener().getFromActivity(), "0", "", 0, responseJson, "-1");
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only clicks on a RelativeLayout child navigate. A jumptype of 1 opens book
                // detail with the item's statParams; any other value reports the stat and opens
                // the reader. Integer.parseInt throws on a null or non-numeric jumptype.
                FeedVideoItem item = videoItems.get(position);
                if (item != null) {
                    if (view instanceof RelativeLayout) {
                        int jumpType = Integer.parseInt(item.jumptype);
                        if (jumpType == 1) {
                            JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(), item.bid + "", item.statParams, null, null);
                        } else {
                            reportItemStat(item);
                            JumpActivityUtil.goReaderPage(getEvnetListener().getFromActivity(), item.bid + "", -1, -1L, null);
                        }
                    }
                }
            }
        });

        requestTabData();
    }

    @Override
    public int getResLayoutId() {
        return com.xx.reader.R.layout.qr_card_layout_find_multivideo;
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // Sets a bottom margin of 12 as a side effect and always asks for the custom decoration.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(0, 0, 0, 12);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return false;
        } else {
            JSONArray jsonArray = jsonObject.optJSONArray("rec_list");
            if (jsonArray != null && jsonArray.length() >= 2) {

                title = jsonObject.optString("title");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject userObject = jsonArray.optJSONObject(i);
                    FeedVideoItem item = new FeedVideoItem();
                    item.parseData(userObject);

                    // Called for each item, so the last item's origin is the column id that
                    // remains.
                    setColumnId(item.origin);

                    // A videoStyle of "1" gives type 2, which CardAdapter maps to
                    // horizontal_item_layout; every other value gives type 1, the vertical layout.
                    if (item.videoStyle.equals("1")) {
                        item.setmFieldType(2);
                    } else {
                        item.setmFieldType(1);
                    }

                    videoItems.add(item);
                    // Only the first video is preloaded here; the others are preloaded when
                    // convert binds them.
                    if (i == 0) {
                        if (!HttpProxyCacheServerManager.getProxyCacheServer().isCached(item.videourl)) {
                            VideoPreLoadManager.getInstance().preload(HttpProxyCacheServerManager.getProxyCacheServer(), item.videourl);
                        }
                    }


                }
                requestTabData();
                return true;
            }
            return false;
        }

    }

    /**
     * Lets a controller ask the card to scroll the strip horizontally by a pixel distance.
     */
    public interface OnAutoSmoothScrollListener {
        void onScrollBy(int pixel);
    }

    /**
     * Chooses between the two item layouts by each item's field type (1 or 2) and builds a fresh
     * player and controller for each bind.
     */
    public class CardAdapter extends BaseMultiItemQuickAdapter<FeedVideoItem, BaseViewHolder> {

        public CardAdapter(List<FeedVideoItem> data) {
            super(data);

            addItemType(1, com.xx.reader.R.layout.vertical_item_layout);
            addItemType(2, com.xx.reader.R.layout.horizontal_item_layout);
        }

        @Override
        protected void convert(BaseViewHolder helper, FeedVideoItem item) {
            // Binding is skipped when there is no activity, since the controller is built from it.
            if (getEvnetListener().getFromActivity() == null) {
                return;
            }

            StatisticsBinder.bindStatistical(helper.itemView, item);
            StatisticsBinder.bindStatistical(helper.itemView.findViewById(com.xx.reader.R.id.multi_layout), item);

            // Registering these ids routes their clicks to the card's onItemChildClick.
            helper.addOnClickListener(com.xx.reader.R.id.play_view);
            helper.addOnClickListener(com.xx.reader.R.id.multi_layout);

            VideoPlayerView videoPlayerView = helper.getView(com.xx.reader.R.id.play_view);
            // Each bind re-inits the player and gives it a new controller for this item, so a
            // recycled holder does not keep the previous item.
            videoPlayerView.init();

            // Plays through the proxy-cache URL and starts a preload when the original URL is not
            // cached yet.
            String videoPath = HttpProxyCacheServerManager.getProxyCacheServer().getProxyUrl(item.videourl);
            videoPlayerView.setPath(videoPath);

            CommonMultiVideoController controller = new CommonMultiVideoController(getEvnetListener().getFromActivity(), "0");
            controller.setVideoItem(item);
            videoPlayerView.setController(controller);

            if (!HttpProxyCacheServerManager.getProxyCacheServer().isCached(item.videourl)) {
                VideoPreLoadManager.getInstance().preload(HttpProxyCacheServerManager.getProxyCacheServer(), item.videourl);
            }

            controller.setAutoSmoothScrollListener(new OnAutoSmoothScrollListener() {
                @Override
                public void onScrollBy(int pixel) {
                    if (recyclerView != null) {
                        // Adds 16dp to the requested distance. For example, a request of 300px
                        // scrolls by 300px plus the pixel value of 16dp.
                        recyclerView.smoothScrollBy(pixel + YWCommonUtil.dpToPx(16), 0);
                    }
                }
            });

            QRImageView cover = helper.getView(com.xx.reader.R.id.fullscreen_book_cover);

            helper.setText(com.xx.reader.R.id.book_name, item.title);
            helper.setText(com.xx.reader.R.id.book_type, item.bookType);

            // A long concatenated with "" is never empty, so the cover derived from bid is always
            // loaded.
            if (!TextUtils.isEmpty(item.bid + "")) {
                YWImageLoader.loadImage(cover, UniteCover.getCoverUrl(item.bid));

            }


        }

    }


}
