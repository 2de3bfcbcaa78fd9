/*
 * Shows one recommended video on the find page. parseData keeps the first rec_list entry as a
 * FeedVideoItem, starts preloading its video if the proxy cache lacks it, and requests a video
 * list in the background. attachView then sizes the player to a 16:9 box, gives it a
 * CommonVideoController bound to that item, fills the book text views and starts playback. The
 * list response reaches the controller only once attachView has created it. So parseData must run
 * before attachView, and the two share videoItem, title and videoPlayer; taps on the book cover or
 * intro open the book's page.
 */
package com.qq.reader.module.findpage.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.fragment.FindNativeCommonSwipeRefreshListFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.videoplayer.controller.CommonVideoController;
import com.qq.reader.view.videoplayer.manager.HttpProxyCacheServerManager;
import com.qq.reader.view.videoplayer.manager.VideoPreLoadManager;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPageVideoCard extends BaseCommentCard implements View.OnClickListener {
    /**
     * Set only by parseData from the first rec_list entry and stays null when parsing fails;
     * attachView and onClick both read it.
     */
    private FeedVideoItem videoItem;
    /**
     * Card heading taken from the top-level title field, shown in video_title rather than as the
     * book name.
     */
    private String title;
    /**
     * Assigned in attachView; until then any list response in fetchVideoList is discarded.
     */
    private VideoPlayerView videoPlayer;

    public FindPageVideoCard(NativeBasePage bindPage, String cardId, int style) {
        super(bindPage, cardId, style);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_video;
    }

    @Override
    public void attachView() {
        // Expects parseData to have returned true: videoItem is dereferenced below without a null
        // check, so a card with no rec_list entry would throw here.
        final TextView videoTitle = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.video_title);
        final RelativeLayout bookIntro = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.book_intro);
        final ImageView videoIcon = (QRImageView) ViewHolder.findCachedView(getCardRootView(), R.id.fullscreen_book_cover);
        final TextView bookName = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.book_name);
        final TextView bookType = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.book_type);
        final TextView bookScore = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.book_score);
        final TextView hotNum = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.hot_num);
        videoPlayer = (VideoPlayerView) ViewHolder.findCachedView(getCardRootView(), R.id.play_view);
        final LinearLayout linearLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), R.id.enter_layout);
        // The enter layout is always hidden on this card.
        linearLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
        // Reads the default display through the event listener's activity, so that listener must
        // be attached before the view is bound.
        WindowManager manager = (WindowManager) getEvnetListener().getFromActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // The width is the screen width minus twice the value returned by YWCommonUtil.dpToPx(32.0F).
        params.width = display.getWidth() - YWCommonUtil.dpToPx(32.0F);
        // Height is 9/16 of the same width, but the width is divided by 16 before multiplying, so
        // integer division rounds it down to a multiple of 9; for example a width of 1000 px gives
        // 62 * 9 = 558 px rather than 562.
        params.height = ((display.getWidth() - YWCommonUtil.dpToPx(32.0F)) / 16) * (9);
        videoPlayer.setLayoutParams(params);
        videoPlayer.showCoverImage(videoItem.videoframeurl);
        if (!TextUtils.isEmpty(videoItem.bid + "")) {
            YWImageLoader.loadImage(videoIcon, UniteCover.getCoverUrl(videoItem.bid));
        }
        // A new controller is built on every bind and replaces any earlier one on the player; it
        // is the controller that fetchVideoList later hands the list to.
        CommonVideoController controller = new CommonVideoController(getEvnetListener().getFromActivity(), "0", false);
        controller.setVideoItem(videoItem);
        videoPlayer.setController(controller);
        // This is a static flag on the fragment class, so it is shared by all instances rather
        // than owned by this card.
        FindNativeCommonSwipeRefreshListFragment.isDisplay = true;
        StatisticsBinder.bindStatistical(videoIcon, videoItem);
        StatisticsBinder.bindStatistical(videoPlayer, videoItem);
        StatisticsBinder.bindStatistical(bookIntro, videoItem);
        videoTitle.setText(title);
        bookName.setText(videoItem.title);
        bookType.setText(videoItem.bookType);
        bookScore.setText(videoItem.score);
        hotNum.setText(StringFormatUtil.formatNumber(videoItem.hotNum));
        bookIntro.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        // Playback starts automatically as soon as the card is bound.
        videoPlayer.start();
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // Although it reads like a query, each call also installs zero margins as a side effect,
        // and returning true asks for that custom decoration.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(0, 0, 0, 0);
        setCardDecorationModel(builder.build());
        return true;
    }

    /**
     * 请求视频列表数据，成功后交给播放控制器
     */
    private void fetchVideoList() {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception exc) {

            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String data, long contentLength) {
                try {
                    JSONObject json = new JSONObject(data);
                    // The body goes to the controller only when code is "0" and attachView has
                    // already built a player with a controller; otherwise the result is dropped,
                    // just as connection errors above are ignored.
                    if (json.optString("code").equals("0") && videoPlayer != null && videoPlayer.getController() != null) {
                        ((CommonVideoController) videoPlayer.getController()).setListStr(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // The query is appended directly to OldServerUrl.FEED_VIDEO_LIST_URL, so that URL must
        // already end where a parameter can follow.
        task.setUrl(OldServerUrl.FEED_VIDEO_LIST_URL + "tabtype=0");
        // Queued on the shared task handler, so the response arrives asynchronously and may come
        // before or after attachView.
        ReaderTaskHandler.getInstance().addTask(task);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.book_intro || id == R.id.fullscreen_book_cover) {
            if (videoItem != null && getEvnetListener() != null) {
                try {
                    // Any exception from the jump is swallowed, so a failed navigation leaves the
                    // tap with no visible effect.
                    JumpActivityUtil.M(getEvnetListener().getFromActivity(), videoItem.bid + "", videoItem.statParams, null, null);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }
        }
        // Runs for every click, including ids this card does not handle.
        EventTrackAgent.onClick(view);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        if (json == null) {
            return false;
        }
        title = json.optString("title");
        JSONArray recList = json.optJSONArray("rec_list");
        // A missing or empty rec_list makes the card report failure; only the first entry is used
        // even when more are present.
        if (recList != null && recList.length() != 0) {
            JSONObject firstItem = recList.optJSONObject(0);
            videoItem = new FeedVideoItem();
            videoItem.parseData(firstItem);
            if (!HttpProxyCacheServerManager.getProxyCacheServer().isCached(videoItem.videourl)) {
                //视频未缓存时预加载
                VideoPreLoadManager.getInstance().preload(HttpProxyCacheServerManager.getProxyCacheServer(), videoItem.videourl);
            }
            // Every successful parse issues a new list request.
            fetchVideoList();
            return true;
        }
        return false;
    }
}
