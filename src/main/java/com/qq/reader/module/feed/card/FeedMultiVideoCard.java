/*
 * Feed card playing a row of short videos in a horizontally paged RecyclerView. attachView copies
 * the parsed items into videoItems, binds each page through CardAdapter, and wires helper
 * listeners that share state through this card's package-private fields. The pager listener sets
 * videoPlayer, pagerSelected, currentItem, isLastItem and currentPosition, and the task listener
 * fills recListJson. The title-icon and release listeners pass recListJson to the video list page,
 * and the item-child click listener reads videoItems by adapter position and calls
 * reportStatParams before some jumps.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.view.HorizontalScrollView;
import com.qq.reader.view.videoplayer.manager.PagerLayoutManager;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.common.monitor.channel.StatParam;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.pageframe.adapter.base.BaseMultiItemQuickAdapter;
import com.qq.reader.pageframe.adapter.base.BaseViewHolder;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.videoplayer.controller.CommonMultiVideoController;
import com.qq.reader.view.videoplayer.manager.HttpProxyCacheServerManager;
import com.qq.reader.view.videoplayer.manager.VideoPreLoadManager;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现页视频卡片（频道、推荐）
 */
public class FeedMultiVideoCard extends FeedCommonBaseCard {

    /**
     * Raw JSON of the video list response. It stays null until a request whose code is "0"
     * returns, and it is passed as is to the video list page.
     */
    String recListJson;

    /**
     * Saves the item's stat params keyed by its bid as a string, so bid 123 gives the key "123". A
     * null item or empty params save nothing, and any exception is only logged. The method is
     * package-private so the item-child click listener can call it.
     */
    final void reportStatParams(FeedVideoItem currentItem) {
        try {
            if (currentItem != null) {
                long longBid = currentItem.bid;
                String statinfo = currentItem.statParams;
                if (TextUtils.isEmpty(statinfo)) {
                    return;
                }
                StatParam param = new StatParam(String.valueOf(longBid), statinfo);
                StatParamsHandler.getInstance().saveStatParam(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in attachView; the pager listener resolves child view holders and layout positions
     * through it.
     */
    RecyclerView recyclerView;
    /**
     * Player chosen by onPageDetached; onTwoPagesSelected rewinds it before starting the selected
     * page.
     */
    VideoPlayerView videoPlayer;
    /**
     * Every parsed item is a FeedVideoItem, which attachView relies on when it casts the item
     * list. Each call also sets the column id from that item's origin.
     */
    @Override
    protected Item createItem(int position, JSONObject itemObj) {
        FeedVideoItem item = new FeedVideoItem();
        item.parseData(itemObj);
        //用于频道
        setColumnId(item.origin);
        return item;
    }

    @Override
    protected String getListName() {
        return "rec_list";
    }

    @Override
    protected int getDisplayCount() {
        return 0;
    }

    /**
     * Besides answering true, this sets a decoration with no side margins and the page
     * decoration's top and bottom margins, so calling it has a side effect.
     */
    @Override
    public boolean isNeedCustomCardDecoration() {

        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(0, getBindPage().getDecoration().getMarginTop(), 0, getBindPage().getDecoration().getMarginBottom());
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_find_multivideo;
    }

    //单页和最后一页上下滑动
    boolean pagerSelected;

    /**
     * Item of the page the pager started last, set when a page is attached or selected. It is null
     * until then, which keeps the title icon from jumping.
     */
    FeedVideoItem currentItem;

    /**
     * True when the selected page is the last in videoItems, for example position 4 of 5 items.
     */
    boolean isLastItem;
    int currentPosition;

    /**
     * Rebuilt from getItemList on each attach; the adapter's data and the list the listeners index
     * by position.
     */
    List<FeedVideoItem> videoItems;

    /** True once the pager has started a page's video. */
    public boolean hasPlayingVideo() {
        return currentItem != null;
    }

    /** The pager position of the video started last. */
    public int getPlayingPosition() {
        return currentPosition;
    }

    /**
     * Binds one FeedVideoItem per page; card supplies the activity for controllers.
     */
    public class CardAdapter extends BaseMultiItemQuickAdapter<FeedVideoItem,BaseViewHolder> {
        FeedMultiVideoCard card;
        /**
         * Skips binding entirely when there is no activity. Otherwise each bind creates a new
         * controller for the item and points the player at the cache proxy's URL for the video. It
         * starts a preload when the video isn't cached yet, then fills the cover, name and type.
         */
        @Override
        protected void convert(BaseViewHolder holder, FeedVideoItem item) {

            if(card.getEvnetListener().getFromActivity() == null){
                return;
            }

            StatisticsBinder.bindStatistical(holder.itemView,item);
            StatisticsBinder.bindStatistical(holder.itemView.findViewById(R.id.multi_layout),item);
            // Clicks on these two children go to the adapter's item-child listener, which
            // attachView sets.
            holder.addOnClickListener(R.id.play_view);
            holder.addOnClickListener(R.id.multi_layout);

            VideoPlayerView videoPlayer = (VideoPlayerView) holder.getView(R.id.play_view);
            videoPlayer.init();

            videoPlayer.setPath(HttpProxyCacheServerManager.getProxyCacheServer().getProxyUrl(item.videourl));
            CommonMultiVideoController controller = new CommonMultiVideoController(card.getEvnetListener().getFromActivity(), "3");
            controller.setVideoItem(item);

            videoPlayer.setController(controller);

            if(!HttpProxyCacheServerManager.getProxyCacheServer().isCached(item.videourl)){
                VideoPreLoadManager.getInstance().preload(HttpProxyCacheServerManager.getProxyCacheServer(),item.videourl);
            }

            final QRImageView bookcover = (QRImageView) holder.getView(R.id.fullscreen_book_cover);
            holder.setText(R.id.book_name, item.title);
            holder.setText(R.id.book_type, item.bookType);
            if (!TextUtils.isEmpty("" + item.bid)) {
                YWImageLoader.displayImage(bookcover, UniteCover.getCoverUrl(item.bid));
            }
        }

        /**
         * Items of type 1 use the vertical layout, and items of type 2 use the horizontal one.
         */
        public CardAdapter(FeedMultiVideoCard card, List<FeedVideoItem> data) {
            super(data);
            this.card = card;
            addItemType(1, R.layout.vertical_item_layout);
            addItemType(2, R.layout.horizontal_item_layout);
        }
    }

    public FeedMultiVideoCard(NativeBasePage nativePage, int index, int columnIndex) {
        super(nativePage, "FeedMultiVideoCard", index, columnIndex);
    }

    /**
     * The title's icon and a release past the list's end open the video list; the pager plays the
     * selected page; the list of the video page is requested once per attach.
     */
    @Override
    public void attachView() {
        // A fresh list on each attach, so the adapter and listeners work only on the items bound
        // now.
        videoItems = new ArrayList<>();
        for (Item item : getItemList()) {
            videoItems.add((FeedVideoItem) item);
        }
        UnifyCardTitle cardTitle = ViewHolder.get(getCardRootView(), R.id.card_title);
        cardTitle.setVisibility(View.VISIBLE);
        cardTitle.setStyle(16);
        cardTitle.setTitle(mServerTitle);
        cardTitle.setRightIconClickListener(new FeedMultiVideoCardTitleIconClickListener(this));
        HorizontalScrollView scrollView = ViewHolder.get(getCardRootView(), R.id.scroll_view);
        scrollView.setOnReleaseListener(new FeedMultiVideoCardReleaseListener(this));
        recyclerView = ViewHolder.get(getCardRootView(), R.id.recycler);
        // The page count passed here is the item count at attach time.
        PagerLayoutManager layoutManager = new PagerLayoutManager(getEvnetListener().getFromActivity(), 0, videoItems.size());
        layoutManager.setOnPagerListener(new FeedMultiVideoCardPagerListener(this));
        recyclerView.setLayoutManager(layoutManager);
        CardAdapter adapter = new CardAdapter(this, videoItems);
        adapter.setOnItemChildClickListener(new FeedMultiVideoCardItemChildClickListener(this));
        recyclerView.setAdapter(adapter);
        // The response reaches recListJson through the task listener. Until it arrives, the
        // release and title-icon jumps pass null for the list.
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new FeedMultiVideoCardRecListTaskListener(this));
        task.setUrl(OldServerUrl.FEED_VIDEO_LIST + "tabtype=3");
        ReaderTaskHandler.getInstance().addTask(task);
    }

}
