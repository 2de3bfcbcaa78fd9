/*
 * Feed card playing a single video, taken from the first parsed item, in a 16:9 player with the
 * book's cover, name, type, score and heat number. attachView binds everything, requests the video
 * list and starts playback. FeedOptVideoCardRecListTaskListener stores the list in recListJson and
 * hands it to the player's controller, and FeedOptVideoCardTitleIconClickListener opens the list
 * page with it. Taps on the book intro or cover run onClick, which opens the book by qurl, detail
 * page or reader depending on the item.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.videoplayer.controller.CommonVideoController;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.common.monitor.channel.StatParam;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 发现页视频卡片
 */
public class FeedOptVideoCard extends FeedCommonBaseCard implements View.OnClickListener{

    /**
     * Stays null until the list request succeeds while the player has a controller.
     */
    String recListJson;

    /**
     * Saves stat params keyed by the bid as a string, so bid 42 gives "42", with the same effect
     * as commitStatParams but taking the item. A null item or empty params save nothing.
     */
    private void reportStatParams(FeedVideoItem currentItem) {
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
     * Always returns a FeedVideoItem, which attachView's cast of the first item depends on. It
     * also sets the column id from the item's origin.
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
     * As a side effect, sets a model whose only margin is 12 at the bottom, then answers true.
     */
    @Override
    public boolean isNeedCustomCardDecoration() {

        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(0,0,0,12);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_opt_video;
    }

    /**
     * The intro and the cover run the same three-way jump on currentItem. A qurl the URL center
     * accepts is opened, with stat params committed first only for the fixed read-page prefix.
     * jumptype 1 opens the book detail page with the stat params, and any other number saves stat
     * params and opens the reader. A non-numeric jumptype throws inside the try, so nothing opens,
     * and taps before attachView sets currentItem only reach the tracking call.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.book_intro){
            if(currentItem != null && getEvnetListener() != null){
                try {
                    if (URLCenter.isMatchQURL(currentItem.mBookQurl)) {
                        if (currentItem.mBookQurl.startsWith("uniteqqreader://nativepage/client/readepage?simpleDetail=1")) {
                            commitStatParams("" + currentItem.bid,currentItem.statParams);
                        }
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),currentItem.mBookQurl,null);
                    } else if(Integer.parseInt(currentItem.jumptype) == 1){
                        JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(),
                                "" + currentItem.bid,currentItem.statParams,null,null);
                    } else {
                        reportStatParams(currentItem);
                        JumpActivityUtil.readBook(getEvnetListener().getFromActivity(),
                                "" + currentItem.bid,-1,-1L,null);
                    }
                } catch (Exception e) {
                    // A failed jump here is logged.
                    e.printStackTrace();
                }
            }
        }else if(v.getId() == R.id.fullscreen_book_cover){
            if(currentItem != null && getEvnetListener() != null){
                try {
                    if (URLCenter.isMatchQURL(currentItem.mBookQurl)) {
                        if (currentItem.mBookQurl.startsWith("uniteqqreader://nativepage/client/readepage?simpleDetail=1")) {
                            commitStatParams("" + currentItem.bid,currentItem.statParams);
                        }
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),currentItem.mBookQurl,null);
                    } else if(Integer.parseInt(currentItem.jumptype) == 1){
                        JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(),
                                "" + currentItem.bid,currentItem.statParams,null,null);
                    } else {
                        reportStatParams(currentItem);
                        JumpActivityUtil.readBook(getEvnetListener().getFromActivity(),
                                "" + currentItem.bid,-1,-1L,null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Tracked for every click, including view ids not handled above.
        EventTrackAgent.onClick(v);
    }

    public FeedOptVideoCard(NativeBasePage nativePage, int index, int columnIndex) {
        super(nativePage, "FeedOptVideoCard", index, columnIndex);
    }

    /**
     * Saves stat params keyed by the bid; empty params are skipped and failures only logged.
     */
    private void commitStatParams(String bid, String statParams) {
        try {
            if (!TextUtils.isEmpty(statParams)) {
                StatParamsHandler.getInstance().saveStatParam(new StatParam(bid, statParams));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the first item to the player (cover first, then playback), the title's icon to the
     * video list, and requests the list that the full-screen player pages through.
     */
    @Override
    public void attachView() {
        // With no items, nothing is bound, no list request is sent and currentItem keeps its
        // earlier value.
        if (getItemList().isEmpty()) {
            return;
        }
        // Only the first item is shown; the cast relies on createItem.
        currentItem = (FeedVideoItem) getItemList().get(0);
        RelativeLayout bookIntro = ViewHolder.get(getCardRootView(), R.id.book_intro);
        QRImageView bookCover = ViewHolder.get(getCardRootView(), R.id.fullscreen_book_cover);
        TextView bookName = ViewHolder.get(getCardRootView(), R.id.book_name);
        TextView bookType = ViewHolder.get(getCardRootView(), R.id.book_type);
        TextView bookScore = ViewHolder.get(getCardRootView(), R.id.book_score);
        TextView hotNum = ViewHolder.get(getCardRootView(), R.id.hot_num);
        videoPlayer = ViewHolder.get(getCardRootView(), R.id.play_view);
        UnifyCardTitle titleView = ViewHolder.get(getCardRootView(), R.id.card_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setStyle(16);
        titleView.setTitle(mServerTitle);
        titleView.setRightIconClickListener(new FeedOptVideoCardTitleIconClickListener(this));
        ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
        // Pixel width of the default display, read through the activity's window service.
        int width = ((WindowManager) getEvnetListener().getFromActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        layoutParams.width = width - YWCommonUtil.dpToPx(32f);
        // Height is 16:9 of the width with the integer division done first. For a 1080px screen
        // where 32dp is 96px, the width is 984, and the height is 984 / 16 = 61, times 9 = 549
        // rather than 553.
        layoutParams.height = (width - YWCommonUtil.dpToPx(32f)) / 16 * 9;
        videoPlayer.setLayoutParams(layoutParams);
        // The frame image stays as the player's cover until playback starts at the end of this
        // method.
        videoPlayer.showCoverImage(currentItem.videoframeurl);
        YWImageLoader.loadImage(bookCover, UniteCover.getCoverUrl(currentItem.bid));
        // The controller carries currentItem and later receives the list response through
        // setListStr.
        CommonVideoController controller = new CommonVideoController(getEvnetListener().getFromActivity(), "3", true);
        controller.setVideoItem(currentItem);
        videoPlayer.setController(controller);
        StatisticsBinder.bindStatistical(bookCover, currentItem);
        StatisticsBinder.bindStatistical(videoPlayer, currentItem);
        StatisticsBinder.bindStatistical(bookIntro, currentItem);
        bookName.setText(currentItem.title);
        bookType.setText(currentItem.bookType);
        bookScore.setText(currentItem.score);
        hotNum.setText(StringFormatUtil.formatNumber(currentItem.hotNum));
        bookIntro.setOnClickListener(this);
        bookCover.setOnClickListener(this);
        // The task listener drops the result unless the player and the controller set above exist.
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new FeedOptVideoCardRecListTaskListener(this));
        task.setUrl(OldServerUrl.FEED_VIDEO_LIST + "tabtype=3");
        ReaderTaskHandler.getInstance().addTask(task);
        // Playback starts last, after the player has its size, cover and controller.
        videoPlayer.start();
    }

    /**
     * Set in attachView and read by the list task listener.
     */
    VideoPlayerView videoPlayer;

    /**
     * The first item once attachView has run. While it is null, onClick and the title icon do
     * nothing but track the click.
     */
    FeedVideoItem currentItem;
}
