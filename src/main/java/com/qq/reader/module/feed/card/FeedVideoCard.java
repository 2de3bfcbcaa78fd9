/*
 * Builds a feed card that autoplays one video from the "rec_list" list and shows the book it
 * belongs to. bindItems uses only the first parsed item. It sizes the player to a 16:9 box, loads
 * the book cover, and starts playback under a common video controller. While that happens,
 * requestVideoList fetches a wider video list in the background and hands the raw JSON to the same
 * controller. Taps on the book row or cover go to doItemClick with the item's book link.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.subtab.rbgp.FeedRPFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.videoplayer.controller.CommonVideoController;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedVideoCard extends FeedCommonBaseCard implements View.OnClickListener {
    /**
     * 视频
     */
    private VideoPlayerView playView;

    /**
     * The first item of the last bound list. onClick reads it and ignores taps while it is null.
     */
    private FeedVideoItem videoItem;

    public FeedVideoCard(NativeBasePage nativePage, int index, int columnIndex) {
        super(nativePage, "FeedVideoCard", index, columnIndex);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_video;
    }

    @Override
    protected void clearData() {}

    @Override
    protected String getListName() {
        return "rec_list";
    }

    /**
     * Always 0, whatever column index was given to the constructor.
     */
    @Override
    protected int getColumnIndex() {
        return 0;
    }

    @Override
    protected Item createItem(int index, JSONObject objItem) {
        FeedVideoItem item = new FeedVideoItem();
        item.parseData(objItem);
        return item;
    }

    @Override
    protected void bindItems(List<Item> listItems) {

        // An empty or null list leaves every view untouched, and videoItem keeps its earlier
        // value.
        if (listItems == null || listItems.size() == 0) {
            return;
        }
        videoItem = (FeedVideoItem) listItems.get(0);
        TextView titleTv = ViewHolder.get(getCardRootView(), R.id.video_title);
        RelativeLayout bookIntro = ViewHolder.get(getCardRootView(), R.id.book_intro);
        ImageView bookCover = ViewHolder.get(getCardRootView(), R.id.fullscreen_book_cover);
        TextView bookName = ViewHolder.get(getCardRootView(), R.id.book_name);
        TextView bookType = ViewHolder.get(getCardRootView(), R.id.book_type);
        TextView sumOfScore = ViewHolder.get(getCardRootView(), R.id.book_score);
        TextView hotNum = ViewHolder.get(getCardRootView(), R.id.hot_num);
        playView = ViewHolder.get(getCardRootView(), R.id.play_view);
        LinearLayout enterLayout = ViewHolder.get(getCardRootView(), R.id.enter_layout);
        // The enter row is always hidden on this card.
        enterLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = playView.getLayoutParams();
        WindowManager wm = (WindowManager) this.getEvnetListener().getFromActivity().getSystemService(Context.WINDOW_SERVICE);
        int dis = wm.getDefaultDisplay().getWidth();
        // 16:9 box, 32dp narrower than the screen. Example: a 1080 px screen at density 3 gives
        // 984 × 549 px, because 984/16 truncates to 61.
        layoutParams.width = dis-YWCommonUtil.dpToPx(32);
        layoutParams.height = ((dis-YWCommonUtil.dpToPx(32))/16)*9;
        playView.setLayoutParams(layoutParams);
        playView.setFrameUrl(videoItem.videoframeurl);
        // A book id of 0 means no cover is loaded, and the image view keeps its previous content.
        if (videoItem.bid != 0) {
            YWImageLoader.loadImage(bookCover, UniteCover.getCoverUrl(videoItem.bid));
        }
        // The request is asynchronous, and its callback needs the controller set a few lines
        // below. If the reply comes back before that controller exists, the list is dropped.
        requestVideoList();
        // Sets a static flag on the fragment that is shared by every card.
        FeedRPFragment.isDisplay = true;
        // The player is reset before a new controller is attached and playback starts, so each
        // bind restarts the video.
        playView.resetState();
        // "3" matches the tabtype sent in requestVideoList.
        CommonVideoController controller = new CommonVideoController(this.getEvnetListener().getFromActivity(),"3",false);
        controller.setVideoItem(videoItem);
        playView.setController(controller);
        playView.start();

        StatisticsBinder.bindStatistical(bookCover, videoItem);
        StatisticsBinder.bindStatistical(playView, videoItem);
        StatisticsBinder.bindStatistical(bookIntro, videoItem);

        titleTv.setText(mServerTitle);
        bookName.setText(videoItem.title);
        bookType.setText(videoItem.bookType);
        sumOfScore.setText(videoItem.score);
        hotNum.setText(StringFormatUtil.formatNumber(videoItem.hotNum));
        bookIntro.setOnClickListener(this);
        bookCover.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_intro:
            case R.id.fullscreen_book_cover:
                if (videoItem != null && getEvnetListener() != null) {
                    try {
                        // Uses the item's book link, its id as text, and its stat params.
                        // Exceptions are caught, and the click is still reported below.
                        doItemClick(videoItem.mBookQurl, String.valueOf(videoItem.bid), videoItem.statParams);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                }
                break;

            default:
                break;
        }
        EventTrackAgent.onClick(v);
    }

    private void requestVideoList() {
        // The tab type is appended directly to the list URL.
        String url = OldServerUrl.FEED_VIDEO_LIST + "tabtype=3";
        ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String jsonData, long timeScape) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // Passes the whole reply to the controller only when its "code" is "0" and a
                    // controller is attached. Bad JSON is printed, and connection errors are
                    // ignored.
                    if (jsonObject.optString("code").equals("0") && playView != null && playView.getController() != null) {
                        ((CommonVideoController) playView.getController()).setListStr(jsonData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask protocalTask, Exception exception) {
            }
        };
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(listener);
        task.setUrl(url);
        ReaderTaskHandler.getInstance().addTask(task);
    }
}
