/*
 * Shows one featured video from a server card as an autoplaying player, with the book's cover,
 * name, type, score and heat count under it, and opens that book when the cover or info block is
 * tapped. parseData takes the first entry of rec_list into a FeedVideoItem, starts preloading its
 * video into the proxy cache if it is not cached yet, and sends a request for a wider video list.
 * attachView then sizes the player to the screen, builds a CommonVideoController for the item and
 * starts playback. The list response is written into the current controller and kept in
 * videoListJson, and attachView hands that stored JSON to each new controller it creates.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.monitor.channel.StatParam;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.fragment.FindNativeCommonSwipeRefreshListFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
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
import com.ixlefen.component.task.ordinal.ReaderNetTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPageOptVideoCard extends BaseCommentCard implements View.OnClickListener {
    /**
     * Filled only by parseData; attachView and the click handlers read it afterwards.
     */
    private FeedVideoItem videoItem;
    /**
     * The card's "title" field, shown in the card header.
     */
    private String title;
    /**
     * Bound in attachView; the list callback uses it to find the controller that should receive
     * the list.
     */
    private VideoPlayerView videoPlayer;
    /**
     * Raw body of a successful video list response. It is stored only while a player with a
     * controller exists, so a response that arrives before the first attachView is not kept.
     */
    private String videoListJson;

    public FindPageOptVideoCard(NativeBasePage bindPage, String ecardId, int screenState) {
        super(bindPage, ecardId, screenState);
    }

    /**
     * Records the item's statParams under its bid as a string, ahead of opening the reader. Empty
     * statParams means nothing is recorded, and any exception is printed and swallowed so the
     * navigation that follows still runs.
     */
    private void reportVideoStat() {
        try {
            if (videoItem != null) {
                long bid = videoItem.bid;
                String statParams = videoItem.statParams;
                if (!TextUtils.isEmpty(statParams)) {
                    StatParamsHandler.getInstance().addStatParam(new StatParam(String.valueOf(bid), statParams));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the list request on the shared ReaderTaskHandler. Connection errors are ignored,
     * which leaves videoListJson as it was.
     */
    private void loadVideoList() {
        ReaderNetTask jsonNetTask = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask mTask, Exception exception) {

            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask mTask, String jsonStr, long retCode) {
                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String code = jsonObject.optString("code");
                    // Only a "code" of "0" counts as success. optString yields an empty string
                    // when the key is absent, so such a response is ignored.
                    if (code.equals("0")) {
                        if (videoPlayer != null && videoPlayer.getController() != null) {
                            videoListJson = jsonStr;
                            ((CommonVideoController) videoPlayer.getController()).setListStr(jsonStr);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        jsonNetTask.setUrl(OldServerUrl.FEED_VIDEO_LIST_URL + "tabtype=0");
        ReaderTaskHandler.getInstance().addTask(jsonNetTask);
    }

    @Override
    public void attachView() {
        // Assumes parseData returned true, since videoItem is dereferenced below without a check.
        RelativeLayout bookIntro = (RelativeLayout) ViewHolder.get(getCardRootView(), R.id.book_intro);
        QRImageView fullscreenBookCover = (QRImageView) ViewHolder.get(getCardRootView(), R.id.fullscreen_book_cover);
        TextView bookName = (TextView) ViewHolder.get(getCardRootView(), R.id.book_name);
        TextView bookType = (TextView) ViewHolder.get(getCardRootView(), R.id.book_type);
        TextView bookScore = (TextView) ViewHolder.get(getCardRootView(), R.id.book_score);
        TextView hotNum = (TextView) ViewHolder.get(getCardRootView(), R.id.hot_num);
        videoPlayer = ViewHolder.get(getCardRootView(), R.id.play_view);

        UnifyCardTitle titleView = (UnifyCardTitle) ViewHolder.get(getCardRootView(), R.id.card_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setStyle(16);
        titleView.setTitle(title);
        titleView.setPadding(YWCommonUtil.dpToPx(12), 0, YWCommonUtil.dpToPx(12), 0);
        // The header's right icon opens the full video list only when not on a mobile network; on
        // mobile data the tap opens nothing but is still tracked. videoListJson may still be null
        // if the list has not loaded.
        titleView.setRightIconClickListener(v -> {
            if (videoItem != null) {
                boolean flag = NetworkChangeReceiver.isMobileNetwork();
                if (!flag) {
                    JumpActivityUtil.goFeedVideoList(getEvnetListener().getFromActivity(), "0", "", 0, videoListJson, "-1");
                }
            }
            EventTrackAgent.onClick(v);
        });
        //根据屏幕 设置播放区域大小
        ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
        WindowManager wm = (WindowManager) getEvnetListener().getFromActivity().getSystemService(getEvnetListener().getFromActivity().WINDOW_SERVICE);
        // Player width is the screen width minus 32dp, and its height keeps a 16:9 ratio using
        // integer division. Example: width 1080 with 32dp = 96px gives 984 wide, 984 / 16 = 61,
        // then 61 * 9 = 549 high.
        int width = wm.getDefaultDisplay().getWidth();
        layoutParams.width = width - YWCommonUtil.dpToPx(32f);
        layoutParams.height = (width - YWCommonUtil.dpToPx(32f)) / 16 * 9;
        videoPlayer.setLayoutParams(layoutParams);
        //首次加载缩略图
        videoPlayer.showCoverImage(videoItem.videoframeurl);
        if (!TextUtils.isEmpty(videoItem.bid + "")) {
            YWImageLoader.loadImage(fullscreenBookCover, UniteCover.getCoverUrl(videoItem.bid));
        }
        //初始化播放控制器
        CommonVideoController controller = new CommonVideoController(getEvnetListener().getFromActivity(), "0", true);
        // The controller is created fresh on every bind, so the stored list JSON must be replayed
        // into it below.
        controller.setVideoItem(videoItem);
        if (videoListJson != null) {
            controller.setListStr(videoListJson);
        }
        videoPlayer.setController(controller);
        // Static flag shared by every instance of the fragment class; this card sets it on each
        // bind and never clears it.
        FindNativeCommonSwipeRefreshListFragment.isDisplay = true;
        // Links the same item to the cover, player and info block for statistics.
        StatisticsBinder.bindStatistical(fullscreenBookCover, videoItem);
        StatisticsBinder.bindStatistical(videoPlayer, videoItem);
        StatisticsBinder.bindStatistical(bookIntro, videoItem);
        bookName.setText(videoItem.title);
        bookType.setText(videoItem.bookType);
        bookScore.setText(videoItem.score);
        // The raw hot count is shown through StringFormatUtil.formatCount.
        hotNum.setText(StringFormatUtil.formatCount(videoItem.hotNum));
        // The cover and the info block both route to onClick below, which treats them the same
        // way.
        bookIntro.setOnClickListener(this);
        fullscreenBookCover.setOnClickListener(this);
        // Playback starts as soon as the card binds.
        videoPlayer.start();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_opt_video;
    }

    /**
     * For the cover or the info block, a jumptype of 1 opens the book detail page with statParams.
     * Any other number records the stat and opens the reader with -1 and -1L. Example: "1" leads
     * to book detail, "3" leads to the reader. A null or non-numeric jumptype throws inside the
     * try block, so nothing opens. The tap is tracked whatever view was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fullscreen_book_cover:
                if (videoItem == null || getEvnetListener() == null) {
                    break;
                }
                try {
                    int jumpype = Integer.parseInt(videoItem.jumptype);
                    if (jumpype == 1) {
                        JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(), "" + videoItem.bid, videoItem.statParams, null, null);
                    } else {
                        reportVideoStat();
                        JumpActivityUtil.goReader(getEvnetListener().getFromActivity(), "" + videoItem.bid, -1, -1L, null);
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                break;
            case R.id.book_intro:
                if (videoItem == null || getEvnetListener() == null) {
                    break;
                }
                try {
                    int jumpype = Integer.parseInt(videoItem.jumptype);
                    if (jumpype == 1) {
                        JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(), "" + videoItem.bid, videoItem.statParams, null, null);
                    } else {
                        reportVideoStat();
                        JumpActivityUtil.goReader(getEvnetListener().getFromActivity(), "" + videoItem.bid, -1, -1L, null);
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                break;
        }
        EventTrackAgent.onClick(v);
    }

    /**
     * Returns false when the root is null or rec_list is missing or empty. Only the first rec_list
     * element is used, and every successful parse starts a preload check and a new list request.
     */
    @Override
    protected boolean parseData(JSONObject jsonCardRoot) throws Exception {

        if (jsonCardRoot == null) {
            return false;
        }

        JSONArray jsonArray = jsonCardRoot.optJSONArray("rec_list");
        if (jsonArray == null) {
            return false;
        }

        if (jsonArray.length() == 0) {
            return false;
        }

        title = jsonCardRoot.optString("title");
        JSONObject jsonAllItem = jsonArray.optJSONObject(0);

        //解析数据
        videoItem = new FeedVideoItem();
        videoItem.parseData(jsonAllItem);
        // The item's origin becomes the card's column id.
        setColumnId(videoItem.origin);
        // Preloading is skipped when the proxy server already holds the video URL.
        if (!HttpProxyCacheServerManager.getProxyCacheServer().isCached(videoItem.videourl)) {
            VideoPreLoadManager.getInstance().preload(HttpProxyCacheServerManager.getProxyCacheServer(), videoItem.videourl);
        }
        loadVideoList();
        return true;
    }

}
