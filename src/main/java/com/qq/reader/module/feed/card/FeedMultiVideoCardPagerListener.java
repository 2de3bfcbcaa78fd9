package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.pageframe.adapter.base.BaseViewHolder;
import com.qq.reader.view.videoplayer.controller.CommonMultiVideoController;
import com.qq.reader.view.videoplayer.listener.OnPagerListener;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;

/**
 * Pager callbacks that keep the card's videoPlayer, currentItem, isLastItem and currentPosition in
 * step with the visible page.
 */
class FeedMultiVideoCardPagerListener implements OnPagerListener {

    FeedMultiVideoCard card;

    FeedMultiVideoCardPagerListener(FeedMultiVideoCard feedMultiVideoCard) {
        this.card = feedMultiVideoCard;
    }

    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onPageDetached(View view, boolean z, int i) {
        if (view != null) {
            this.card.pagerSelected = z;
            // When true, the detached view's own player becomes the card's player. Otherwise the
            // player at position i - 1 is used, but only if that view is still laid out.
            if (z) {
                this.card.videoPlayer = (VideoPlayerView) ((BaseViewHolder) this.card.recyclerView.getChildViewHolder(view)).getView(R.id.play_view);
            } else {
                View viewFindViewByPosition = this.card.recyclerView.getLayoutManager().findViewByPosition(i - 1);
                if (viewFindViewByPosition != null) {
                    this.card.videoPlayer = (VideoPlayerView) viewFindViewByPosition.findViewById(R.id.play_view);
                }
            }
        }
    }

    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onPageSelected(View view, int i) {
    }

    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onSinglePageSelected(View view, int i, boolean z) {
    }

    /**
     * Order matters: first the previously tracked player is rewound, then stale neighbours are
     * reset, and only then does the newly selected page start.
     */
    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onTwoPagesSelected(View view, int i) {
        if (this.card.videoPlayer != null) {
            this.card.videoPlayer.setVideoPosition(0);
            if (this.card.videoPlayer.getController() != null) {
                ((CommonMultiVideoController) this.card.videoPlayer.getController()).setViewState();
            }
        }
        // On the last page after a detach with the flag set, the page before it is rewound as
        // well. videoItems must be non-null here.
        if (this.card.pagerSelected && i == this.card.videoItems.size() - 1) {
            View viewFindViewByPosition = this.card.recyclerView.getLayoutManager().findViewByPosition(i - 1);
            if (viewFindViewByPosition != null) {
                VideoPlayerView videoPlayerView = (VideoPlayerView) viewFindViewByPosition.findViewById(R.id.play_view);
                if (videoPlayerView != null && videoPlayerView.getController() != null) {
                    videoPlayerView.setVideoPosition(0);
                    ((CommonMultiVideoController) videoPlayerView.getController()).setViewState();
                }
            }
        }
        // When leaving the last page, its player is rewound so it restarts from 0 when revisited.
        if (i != this.card.videoItems.size() - 1) {
            View viewFindViewByPosition2 = this.card.recyclerView.getLayoutManager().findViewByPosition(this.card.videoItems.size() - 1);
            if (viewFindViewByPosition2 != null) {
                VideoPlayerView videoPlayerView2 = (VideoPlayerView) viewFindViewByPosition2.findViewById(R.id.play_view);
                if (videoPlayerView2 != null && videoPlayerView2.getController() != null) {
                    videoPlayerView2.setVideoPosition(0);
                    ((CommonMultiVideoController) videoPlayerView2.getController()).setViewState();
                }
            }
        }
        if (view != null) {
            // The view must be a child of recyclerView whose holder is a BaseViewHolder; otherwise
            // the cast fails.
            VideoPlayerView videoPlayerView3 = (VideoPlayerView) ((BaseViewHolder) this.card.recyclerView.getChildViewHolder(view)).getView(R.id.play_view);
            if (videoPlayerView3.getController() != null) {
                this.card.currentItem = videoPlayerView3.getController().getVideoItem();
                if (i == this.card.videoItems.size() - 1) {
                    this.card.isLastItem = true;
                } else {
                    this.card.isLastItem = false;
                }
                this.card.currentPosition = i;
                videoPlayerView3.start();
            }
        }
    }

    @Override // com.qq.reader.view.videoplayer.listener.OnPagerListener
    public void onPageAttached(View view) {
        if (view != null) {
            VideoPlayerView videoPlayerView = (VideoPlayerView) ((BaseViewHolder) this.card.recyclerView.getChildViewHolder(view)).getView(R.id.play_view);
            if (videoPlayerView.getController() != null) {
                this.card.currentItem = videoPlayerView.getController().getVideoItem();
                // An attached page always plays from position 0 and becomes the current item.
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
