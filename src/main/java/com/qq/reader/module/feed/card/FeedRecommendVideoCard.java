package com.qq.reader.module.feed.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.FeedVideoSingleBookView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.FeedRecommendVideoViewModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.SingleBookCardViewModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.subtab.dynamic.NativeServerPageOfFeedDynamicRecommend;
import com.qq.reader.module.feed.subtab.recommend.fragment.FeedRecommendFragment;
import com.qq.reader.module.feed.subtab.recommend.page.NativeServerPageOfFeedHotTag;
import com.qq.reader.module.feed.subtab.recommend.page.NativeServerPageOfFeedRecommend;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeMoreContentView;
import com.qq.reader.module.feed.widget.MaskPopupWindow;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookView;
import com.qq.reader.view.CustomTailIconTextView;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.videoplayer.commondata.BookSupplentInfo;
import com.qq.reader.view.videoplayer.commondata.StaticVideoItem;
import com.qq.reader.view.videoplayer.commondata.VideoInfo;
import com.qq.reader.view.videoplayer.controller.ListVideoController;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Card for one recommended video in the feed. It is populated from a FeedRecommendVideoViewModel
 * and reports clicks and exposure both to RDM and to the statistics layer.
 */
public class FeedRecommendVideoCard extends FeedBaseCard {

    private VideoPlayerView playView;
    private SingleBookCardViewModel viewModel;
    private VideoInfo videoInfo;
    private BookSupplentInfo supplentInfo;

    private UnifyCardTitle cardTitle;
    private String feedLabel = "";

    private View divider;
    private int itemPosition = -1;

    /**
     * The view model is not created here. It arrives through bindViewModel, which must run before
     * parseData and attachView, or both do nothing.
     */
    public FeedRecommendVideoCard(NativeBasePage nativePage, String key) {
        super(nativePage, key);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.feed_video_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // With no view model bound, nothing is parsed, but the card still reports success.
        if (viewModel != null) {
            viewModel.parseData(jSONObject);
            // The stat info and the column id both take the column id the view model has just
            // parsed, so they stay in step.
            this.mCardStatInfo = new CardStatInfo(viewModel.getColumnId());
            setColumnId(viewModel.getColumnId());
        }
        return true;
    }

    @Override
    protected void analysisStatData(JSONObject statJson) {
        super.analysisStatData(statJson);
    }

    @Override
    public void bindViewModel(CardViewModel viewModel) {
        // Only FeedRecommendVideoViewModel is accepted, and any other type leaves the field
        // unchanged. The casts in attachView rely on this.
        if (viewModel instanceof FeedRecommendVideoViewModel) {
            this.viewModel = (FeedRecommendVideoViewModel) viewModel;
        }
    }

    @Override
    public void attachView() {
        // Requires a bound view model. It also needs an event listener with an activity and a
        // non-null video info, since these are dereferenced without checks.
        if (viewModel == null) {
            return;
        }
        videoInfo = ((FeedRecommendVideoViewModel)viewModel).getVideoInfo();
        supplentInfo = ((FeedRecommendVideoViewModel)viewModel).getSupplentInfo();
        playView  = ViewHolder.get(getCardRootView() ,R.id.play_view);
        ViewGroup.LayoutParams layoutParams = playView.getLayoutParams();

        WindowManager wm = (WindowManager) this.getEvnetListener().getFromActivity().getSystemService(Context.WINDOW_SERVICE);
        Log.i("VideoPlayerViewScreen", "attachView:playmode="+videoInfo.getVideoMode());
        // Mode 1 is full width minus 16dp margins each side at 16:9. At 1080px wide and density 3:
        // width 1080-96=984, height (984/16)*9 = 61*9 = 549. Dividing first truncates the 61.5.
        // Any other mode gets a fixed 260x344dp box.
        if (videoInfo.getVideoMode()==1){
            int dis = wm.getDefaultDisplay().getWidth();
            layoutParams.width = dis-YWCommonUtil.dip2px(32);
            layoutParams.height = ((dis-YWCommonUtil.dip2px(32))/16)*9;

        }else {
            layoutParams.width = YWCommonUtil.dip2px(260);
            layoutParams.height = YWCommonUtil.dip2px(344);

        }

        // The size must be applied before init() so the player starts with its final dimensions.
        playView.setLayoutParams(layoutParams);
        playView.init();
        FeedRecommendFragment.isDisplay = true;

        cardTitle = ViewHolder.get(getCardRootView(),R.id.card_title);
        if (viewModel.getTitleInfo() != null) {
            cardTitle.setVisibility(View.VISIBLE);
            cardTitle.setTitleInfo(viewModel.getTitleInfo());
        }else{
            cardTitle.setVisibility(View.GONE);
        }
        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IEventListener eventListener = getEvnetListener();
                if(eventListener == null){
                    EventTrackAgent.onClick(v);
                    return;
                }
                Activity activity = eventListener.getFromActivity();
                if(activity == null){
                    EventTrackAgent.onClick(v);
                    return;
                }
                // A new popup and both layouts are built on every tap. Nothing is kept between
                // taps.
                final MaskPopupWindow popupWindow = new MaskPopupWindow(activity);
                View popupViewDown = LayoutInflater.from(activity).inflate(R.layout.feed_recommend_guess_like_right_popupview_down_layout, null);
                View popupViewUp = LayoutInflater.from(activity).inflate(R.layout.feed_recommend_guess_like_right_popupview_up_layout, null);

                // The down view gets its data before measure(0, 0) below, so its measured height
                // reflects the real content.
                setMoreContent(popupViewDown, popupWindow);

                int location[] = new int[2];
                v.getLocationOnScreen(location);

                View costomView = new HookView(activity);
                costomView.setBackgroundColor(0x80141414);
                popupWindow.setMaskView(costomView);

                // Setting a background lets taps outside dismiss the popup when the window is
                // outside-touchable and focusable.
                popupWindow.setWindowToken(v.getWindowToken());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // An unspecified measure spec gives the content's natural height, which the
                // bottom-edge check below needs.
                popupViewDown.measure(0, 0);
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Show above the icon when the popup would run past the bottom of the screen
                if ((location[1] + popupViewDown.getMeasuredHeight()) >= CommonConstant.screenHeight) {
                    // The up view is only filled when it is actually shown. The upward offset
                    // subtracts the down view's measured height plus 6dp, and the x offset mixes
                    // 213dp with 32 raw pixels.
                    setMoreContent(popupViewUp, popupWindow);
                    popupWindow.setContentView(popupViewUp);
                    popupWindow.showAsDropDown(v, -((YWCommonUtil.dip2px(213) + 32)), -YWCommonUtil.dip2px(6) - popupViewDown.getMeasuredHeight());
                } else {
                    popupWindow.setContentView(popupViewDown);
                    popupWindow.showAsDropDown(v, -((YWCommonUtil.dip2px(213) + 32)), -YWCommonUtil.dip2px(6));
                }
                // Every path through this and the other click handlers ends in
                // EventTrackAgent.onClick, including the early returns.
                EventTrackAgent.onClick(v);
            }
        });

        // One stat item is shared by the overlay, the player, the jump label and the cover, so
        // they report the same column and book id. The title text is not bound.
        StaticVideoItem backStaticVideoItem = new StaticVideoItem(viewModel.getColumnId(), "bid",
                viewModel.getBookInfo().getBookId(), viewModel.getBookInfo().getExtraInfo(), viewModel.getStatParams());
        FeedVideoSingleBookView singleBookView = ViewHolder.get(getCardRootView(),R.id.video_single_book_content);
        QRImageView bookCover = ViewHolder.get(getCardRootView(),R.id.iv_book_cover);
        TextView videoJump = ViewHolder.get(getCardRootView(),R.id.feed_video_jump);
        View viewId = ViewHolder.get(getCardRootView(),R.id.view_id_1);
        CustomTailIconTextView tv = ViewHolder.get(getCardRootView(),R.id.custom_title);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel == null || getEvnetListener() == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                try {
                    JumpActivityUtil.openBookDetail(getEvnetListener().getFromActivity(),viewModel.getBid(),
                            viewModel.getStatParams(),null,null);
                    rdmClick(viewModel.getStatParams());
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
        StatisticsBinder.bindStatistical(viewId, backStaticVideoItem);
        StatisticsBinder.bindStatistical(playView, backStaticVideoItem);
        // Jump type 1 opens the book detail page, and any other value opens the reader directly.
        // The jump label below follows the same rule.
        viewId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel == null || getEvnetListener() == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                try {
                    if(videoInfo.getJumptype()==1) {
                        JumpActivityUtil.openBookDetail(getEvnetListener().getFromActivity(), viewModel.getBid(),
                                viewModel.getStatParams(), null, null);
                    }else{
                        JumpActivityUtil.openReader(getEvnetListener().getFromActivity(),viewModel.getBid(),-1,-1,null);
                    }
                    rdmClick(viewModel.getStatParams());
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
        singleBookView.setViewData(viewModel.getBookInfo());

        // The player gets its data before its controller is attached at the end of this method.
        playView.setViewData((FeedRecommendVideoViewModel)viewModel);
        StatisticsBinder.bindStatistical(videoJump, backStaticVideoItem);
        videoJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel == null || getEvnetListener() == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                try {
                    if(videoInfo.getJumptype()==1) {
                        JumpActivityUtil.openBookDetail(getEvnetListener().getFromActivity(), viewModel.getBid(),
                                viewModel.getStatParams(), null, null);
                    }else {
                        JumpActivityUtil.openReader(getEvnetListener().getFromActivity(), viewModel.getBid(), -1, -1, null);
                    }
                    rdmClick(viewModel.getStatParams());
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
        StatisticsBinder.bindStatistical(bookCover, backStaticVideoItem);
        bookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel == null || getEvnetListener() == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                try {
                    JumpActivityUtil.openBookDetail(getEvnetListener().getFromActivity(),viewModel.getBid(),viewModel.getStatParams(),null,null);
                    rdmClick(viewModel.getStatParams());
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
        divider = ViewHolder.get(getCardRootView(), R.id.qr_card_common_divider);
        // Exposure is reported on every attach. Repeated binds therefore report again.
        cardExposure();
        // The controller carries the video info, the supplement info and the card model. It is
        // attached last, after the view data is set.
        ListVideoController controller = new ListVideoController(this.getEvnetListener().getFromActivity());
        controller.setVideoInfo(videoInfo);
        controller.setSupplentInfo(supplentInfo);
        controller.setCardModel(viewModel);
        playView.setController(controller);
    }

    /**
     * Wires one popup layout's more-content view to this card. Item clicks and removals report
     * only when isStat is true.
     */
    private void setMoreContent(final View view, final MaskPopupWindow popupWindow) {
        final FeedRecommendGuessLikeMoreContentView moreContentView = view.findViewById(R.id.rl_feed_recommend_guess_like_more_content);
        moreContentView.setListener(new FeedRecommendGuessLikeMoreContentView.IFeedRecommendMoreContentListener() {
            @Override
            public boolean interceptClick() {
                return false;
            }

            @Override
            public void onDismiss(String dismissBid) {
            }

            @Override
            public void onItemClick(boolean isStat, String bid, String statParams) {
                if (isStat) {
                    if(popupWindow != null){
                        popupWindow.dismiss();
                        // Closing the popup through an item resumes playback through the shared
                        // player manager.
                        VideoPlayerManager.getInstance().resumePlay();
                    }
                    statItemClick(statParams, "bid", bid, -1);
                }
            }

            @Override
            public void onItemRemove(boolean isStat, String bid, String statParams, String toastMsg) {
                if (isStat) {
                    if(popupWindow != null){
                        popupWindow.dismiss();
                        VideoPlayerManager.getInstance().resumePlay();
                    }
                    if (!TextUtils.isEmpty(toastMsg)) {
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(), toastMsg, 0).show();
                    }
                    // Asks the page to remove this card from the flow using the card id, not the
                    // bid of the clicked item. The event listener is not null-checked here.
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ACTION", "action_feed_recommend_info_flow_remove");
                    bundle.putString("bid", getCardId());
                    getEvnetListener().doFunction(bundle);

                    statItemClick(statParams, "bid", bid, -1);
                }
            }

            @Override
            public void onCardChange(JSONObject card) {

            }
        });
        moreContentView.setData(((FeedRecommendVideoViewModel) viewModel).getMoreContentData());
    }

    /**
     * An empty stat string sends nothing. A non-empty feed label takes precedence over the page
     * type when choosing pn and pdid.
     */
    private void rdmClick(String statParam){
        if (TextUtils.isEmpty(statParam)) return;
        {
            HashMap<String, String> properties = new HashMap<>();
            if (TextUtils.isEmpty(this.feedLabel)) {
                // Page types are compared by exact class name, so subclasses do not match. On any
                // other page, pn and pdid are left out but the event is still sent.
                if (this.getBindPage().getClass().getName().equals(NativeServerPageOfFeedDynamicRecommend.class.getName())) {
                    properties.put("pn", "pn_featured_feed_flow");
                    properties.put("pdid",((NativeServerPageOfFeedDynamicRecommend)this.getBindPage()).getPageId());
                } else if (this.getBindPage().getClass().getName().equals(NativeServerPageOfFeedRecommend.class.getName())) {
                    properties.put("pn", "pn_featured_feed");
                    properties.put("pdid","pn_featured_feed");
                }
            } else {
                properties.put("pn", "pn_feed_label");
                properties.put("pdid", feedLabel);
            }
            // dis carries the send time in epoch milliseconds as a string.
            properties.put("dis", System.currentTimeMillis() + "");
            properties.put("stat_params", statParam);
            RDM.stat("event_feed_click", properties, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Same rules as rdmClick, reported as an exposure event.
     */
    private void rdmShow(String statParam){
        if (TextUtils.isEmpty(statParam)) return;
        {
            HashMap<String, String> properties = new HashMap<>();
            if (TextUtils.isEmpty(this.feedLabel)) {
                if (this.getBindPage().getClass().getName().equals(NativeServerPageOfFeedDynamicRecommend.class.getName())) {
                    properties.put("pn", "pn_featured_feed_flow");
                    properties.put("pdid",((NativeServerPageOfFeedDynamicRecommend)this.getBindPage()).getPageId());
                } else if (this.getBindPage().getClass().getName().equals(NativeServerPageOfFeedRecommend.class.getName())) {
                    properties.put("pn", "pn_featured_feed");
                    properties.put("pdid",  "pn_featured_feed");
                }
            } else {
                properties.put("pn", "pn_feed_label");
                properties.put("pdid", feedLabel);
            }

            properties.put("dis", System.currentTimeMillis() + "");
            properties.put("stat_params", statParam);
            RDM.stat("event_feed_exposure", properties, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void cardExposure() {
        try {
            // The recommend page reports only once it is exposed. The hot tag page reports with
            // itemPosition, which stays -1 in this class.
            if(this.getBindPage() instanceof NativeServerPageOfFeedRecommend) {
                NativeServerPageOfFeedRecommend page = (NativeServerPageOfFeedRecommend) this.getBindPage();
                if(page != null && page.isExposed()){
                    rdmShow(viewModel.getStatParams());
                }
            } else if(this.getBindPage() instanceof NativeServerPageOfFeedHotTag) {
                statItemExposure("jump", "bid", viewModel.getBid(), itemPosition);
            }
        }catch (Exception e){
            // Failures are logged and swallowed, including a null view model, so exposure never
            // breaks attachView.
            e.printStackTrace();
        }
    }
}
