/*
 * Drives playback as the multi-video card's pager moves, writing its results into the card's
 * shared fields. onPageDetached records the scrollToTop flag and which player to rewind.
 * onTwoPagesSelected rewinds stale players and starts the selected page, and onPageAttached starts
 * an attached page from the beginning. currentItem, isLastItem and currentPosition, set here, feed
 * the card's hasPlayingVideo and getPlayingPosition and the title icon's check; the remaining
 * callbacks do nothing.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.pageframe.adapter.base.BaseViewHolder;
import com.qq.reader.view.videoplayer.controller.CommonMultiVideoController;
import com.qq.reader.view.videoplayer.listener.OnPagerListener;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;

class FeedMultiVideoCardPagerListener implements OnPagerListener {

    FeedMultiVideoCard card;

    FeedMultiVideoCardPagerListener(FeedMultiVideoCard feedMultiVideoCard) {
        this.card = feedMultiVideoCard;
    }

    /**
     * A null view changes nothing, leaving the previous player and flag in place.
     */
    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onPageDetached(View view, boolean scrollToTop, int position) {
        if (view != null) {
            this.card.pagerSelected = scrollToTop;
            // When true, the detached view's own player becomes the card's player. Otherwise the
            // player one position earlier is used, but only if that view is still laid out.
            if (scrollToTop) {
                this.card.videoPlayer = (VideoPlayerView) ((BaseViewHolder) this.card.recyclerView.getChildViewHolder(view)).getView(R.id.play_view);
            } else {
                View previousView = this.card.recyclerView.getLayoutManager().findViewByPosition(position - 1);
                if (previousView != null) {
                    this.card.videoPlayer = (VideoPlayerView) previousView.findViewById(R.id.play_view);
                }
            }
        }
    }

    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onPageSelected(View view, int position) {
    }

    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onSinglePageSelected(View view, int position, boolean isBottom) {
    }

    /**
     * Stale players are rewound to 0 and their view state is reset before the selected page's
     * player starts at the end of this method.
     */
    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onTwoPagesSelected(View view, int position) {
        if (this.card.videoPlayer != null) {
            this.card.videoPlayer.setVideoPosition(0);
            if (this.card.videoPlayer.getController() != null) {
                ((CommonMultiVideoController) this.card.videoPlayer.getController()).setViewState();
            }
        }
        // With 5 items the last position is 4. Selecting 4 after a detach that set pagerSelected
        // also rewinds the player at position 3, if that view is laid out.
        if (this.card.pagerSelected && position == this.card.videoItems.size() - 1) {
            View previousView = this.card.recyclerView.getLayoutManager().findViewByPosition(position - 1);
            if (previousView != null) {
                VideoPlayerView previousPlayer = (VideoPlayerView) previousView.findViewById(R.id.play_view);
                if (previousPlayer != null && previousPlayer.getController() != null) {
                    previousPlayer.setVideoPosition(0);
                    ((CommonMultiVideoController) previousPlayer.getController()).setViewState();
                }
            }
        }
        // When any page other than the last is selected, the last page's player is rewound if its
        // view is laid out.
        if (position != this.card.videoItems.size() - 1) {
            View lastView = this.card.recyclerView.getLayoutManager().findViewByPosition(this.card.videoItems.size() - 1);
            if (lastView != null) {
                VideoPlayerView lastPlayer = (VideoPlayerView) lastView.findViewById(R.id.play_view);
                if (lastPlayer != null && lastPlayer.getController() != null) {
                    lastPlayer.setVideoPosition(0);
                    ((CommonMultiVideoController) lastPlayer.getController()).setViewState();
                }
            }
        }
        if (view != null) {
            VideoPlayerView selectedPlayer = (VideoPlayerView) ((BaseViewHolder) this.card.recyclerView.getChildViewHolder(view)).getView(R.id.play_view);
            // Without a controller, the card's fields are left unchanged and nothing starts.
            if (selectedPlayer.getController() != null) {
                this.card.currentItem = selectedPlayer.getController().getVideoItem();
                if (position == this.card.videoItems.size() - 1) {
                    this.card.isLastItem = true;
                } else {
                    this.card.isLastItem = false;
                }
                this.card.currentPosition = position;
                selectedPlayer.start();
            }
        }
    }

    /**
     * Sets currentItem and starts the attached page from position 0; currentPosition and
     * isLastItem are not touched here.
     */
    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onPageAttached(View view) {
        if (view != null) {
            VideoPlayerView videoPlayerView = (VideoPlayerView) ((BaseViewHolder) this.card.recyclerView.getChildViewHolder(view)).getView(R.id.play_view);
            if (videoPlayerView.getController() != null) {
                this.card.currentItem = videoPlayerView.getController().getVideoItem();
                videoPlayerView.startFromPosition(0);
            }
        }
    }

    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onLastPageReached() {
    }

    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onFirstPageReached() {
    }
}
