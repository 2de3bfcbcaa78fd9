/*
 * Builds a book-detail card that plays one video: parseData reads the first entry of the "video"
 * array into a DetailVideoItem and starts a preload through the proxy cache, and attachView then
 * sizes the player, binds that item to it and attaches a controller. attachView reads videoItem
 * fields without a null check, so parseData must have returned true first.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.DetailVideoItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.videoplayer.controller.BookDetailVideoController;
import com.qq.reader.view.videoplayer.manager.HttpProxyCacheServerManager;
import com.qq.reader.view.videoplayer.manager.VideoPreLoadManager;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailBookVideoCard extends BaseCard {
    private VideoPlayerView playerView;
    private View emptyView;
    private DetailVideoItem videoItem;
    private String videoTag;

    public DetailBookVideoCard(NativeBasePage nativeBasePage, String pageId) {
        super(nativeBasePage, pageId);
    }

    @Override
    public void attachView() {
        playerView = ViewHolder.findCachedView(getCardRootView(), R.id.play_view);
        emptyView = ViewHolder.findCachedView(getCardRootView(), R.id.empty_view);
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        // Full screen width with a 16:9 aspect ratio
        layoutParams.width = ((WindowManager) getEvnetListener().getFromActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Integer division runs before the multiply, so a 1080-pixel width gives 1080 / 16 = 67,
        // then 67 * 9 = 603, a little under the exact 607.5.
        layoutParams.height = layoutParams.width / 16 * 9;
        playerView.setLayoutParams(layoutParams);

        // The cover and controller are set up only when the player has no controller yet, so a
        // later attach keeps the first item's controller and cover.
        if (playerView.getController() == null) {
            playerView.showCoverImage(videoItem.videoFrameUrl);
            BookDetailVideoController controller = new BookDetailVideoController(getEvnetListener().getFromActivity());
            controller.setVideoItem(videoItem);
            playerView.setController(controller);
        }

        StatisticsBinder.bindStatistical(playerView, videoItem);

        Activity fromActivity = getEvnetListener() == null ? null : getEvnetListener().getFromActivity();

        // The empty view's background is cleared only when a host activity is available.
        if (fromActivity == null) return;
        emptyView.setBackground(null);
    }

    @Override
    public void onCardShouldDestroy() {
        super.onCardShouldDestroy();
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Returning false signals that there is nothing to show for a missing object or an absent
        // or empty array.
        if (jsonObject == null) return false;
        JSONArray video = jsonObject.optJSONArray("video");
        if (video == null || video.length() == 0) {
            return false;
        }
        // Only the first video is used, and a non-object entry throws a ClassCastException out of
        // this method.
        JSONObject param = (JSONObject) video.get(0);
        videoItem = new DetailVideoItem();
        videoItem.parseData(param);
        // Preload the video unless it is already in the proxy cache
        if (!HttpProxyCacheServerManager.getProxyCacheServer().isCached(videoItem.videoUrl)) {
            VideoPreLoadManager.getInstance().preload(HttpProxyCacheServerManager.getProxyCacheServer(), videoItem.videoUrl);
        }
        return true;
    }

    public void setVideoTag(String videoTag) {
        this.videoTag = videoTag;
    }


    @Override
    public int getResLayoutId() {
        // This layout must contain play_view and empty_view for attachView to find them.
        return R.layout.localstore_card_video;
    }
}
