/*
 * Shows a single audio book in the feed, with an optional title whose right icon opens a masked
 * "more" popup. A FeedSingleAudioBookCardModel must be bound through bindViewModel first; until
 * then parseData and attachView do nothing. parseData fills the model from JSON and takes the stat
 * origin and the column id from it. attachView then wires the title popup, the book click (audio
 * URL or book detail page) and the divider. Popup actions close the popup, report stats, and for a
 * dislike ask the event listener to remove the card.
 */
package com.qq.reader.module.feed.card;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleAudioBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.FeedSingleAudioBookCardModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeMoreContentView;
import com.qq.reader.module.feed.widget.MaskPopupWindow;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookView;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import org.json.JSONObject;

public class FeedSingleAudioBookCard extends FeedBaseCard {
    /**
     * Set only by bindViewModel, and both parsing and view binding depend on it.
     */
    private FeedSingleAudioBookCardModel cardModel;
    private View dividerView;
    private String defaultText = "";
    private int selectedIndex = -1;

    public FeedSingleAudioBookCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // True is returned even when no model is bound, so the card counts as parsed without any
        // data.
        if (cardModel != null) {
            cardModel.bindData(jsonObject);
            // The model's origin serves as both the stat origin and the column id.
            this.mCardStatInfo = new CardStatInfo(cardModel.getOrigin());
            setColumnId(cardModel.getOrigin());
        }
        return true;
    }

    @Override
    public void attachView() {
        if (cardModel == null) return;

        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        if(cardModel.getCardTitle() != null){
            cardTitle.setVisibility(View.VISIBLE);
            cardTitle.setTitleInfo(cardModel.getCardTitle());
        }else {
            cardTitle.setVisibility(View.GONE);
        }



        // With no event listener or no activity, the icon only tracks the click and shows no
        // popup.
        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IEventListener iEventListener = getEvnetListener();
                if(iEventListener ==null){
                    EventTrackAgent.onClick(v);
                    return;
                }
                final Activity activity = iEventListener.getFromActivity();
                if (activity == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }


                MaskPopupWindow popupWindow = new MaskPopupWindow(activity);
                // Both layouts are inflated up front: the down layout is measured to choose the
                // placement, and the up layout is used only when the down one would pass the
                // screen bottom.
                View downPopView = LayoutInflater.from(activity).inflate(R.layout.feed_recommend_guess_like_right_popupview_down_layout, null);
                View upPopView = LayoutInflater.from(activity).inflate(R.layout.feed_recommend_guess_like_right_popupview_up_layout, null);
                // The down view gets its listener before placement is known, and the up view gets
                // its own only in the overflow branch.
                setMoreContent(downPopView, popupWindow);
                int[] location = new int[2];
                // 获取view在屏幕内的绝对位置
                v.getLocationOnScreen(location);
                View maskView = new HookView(activity);
                // ARGB color with alpha 0x80, a dark mask at about half opacity.
                maskView.setBackgroundColor(0x80141414);
                popupWindow.setMaskView(maskView);
                // The mask is shown with the icon's window token before the popup content is shown
                // with showAsDropDown below.
                popupWindow.show(v.getWindowToken());
                popupWindow.setOutsideTouchable(true);
                // 设置触摸节点
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                // Measure specs of 0 are UNSPECIFIED, so the down view reports its natural height
                // for the overflow check.
                downPopView.measure(0, 0);
                popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                // Show the popup above the icon when it would run past the bottom of the screen
                if (location[1] + downPopView.getMeasuredHeight() >= CommonConstant.screenHeight) {
                    setMoreContent(upPopView, popupWindow);
                    popupWindow.setContentView(upPopView);
                    // Both branches shift the popup left by 213dp plus 32px. Going up also lifts
                    // it by 6dp plus the down view's height. Example: an icon at y=1800 with a
                    // 400px down view on a 2000px screen gives 2200 >= 2000, so the up layout is
                    // shown above the icon.
                    popupWindow.showAsDropDown(v, -(YWCommonUtil.dpToPx(213.0F) + 32), -YWCommonUtil.dpToPx(6.0F) - downPopView.getMeasuredHeight());
                } else {
                    popupWindow.setContentView(downPopView);
                    popupWindow.showAsDropDown(v, -(YWCommonUtil.dpToPx(213.0F) + 32), -YWCommonUtil.dpToPx(6.0F));
                }

                EventTrackAgent.onClick(v);
            }
        });
        SingleAudioBookItemView singleAudioBookItemView = (SingleAudioBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content);
        singleAudioBookItemView.setViewData(cardModel.getBookModel());
        singleAudioBookItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IEventListener iEventListener = getEvnetListener();
                if(iEventListener == null){
                    EventTrackAgent.onClick(v);
                    return;
                }
                // A non-empty audio id is run as a URL. Otherwise the book detail page opens for
                // the item id with the model's stat params.
                if(!TextUtils.isEmpty(cardModel.getAudioId())) {
                    try {
                        URLCenter.excuteURL(iEventListener.getFromActivity(), cardModel.getAudioId());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    JumpActivityUtil.jumpToBookDetail(iEventListener.getFromActivity(), cardModel.getItemId(),cardModel.getStatParams(),null,null,null);
                }
                EventTrackAgent.onClick(v);
            }
        });

        QRLogger.log(getCardId());
        dividerView = ViewHolder.findCachedView(getCardRootView(), R.id.qr_card_common_divider);
        // Runs after the divider lookup, because updateDividerVisibility does nothing while
        // dividerView is null.
        updateDividerVisibility();
        // cardExposure is an empty override here, so this call records nothing.
        cardExposure();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_single_audio_book;
    }

    @Override
    public void cardExposure() {
    }

    @Override
    public void bindViewModel(CardViewModel data) {
        // Models of any other type are ignored, so an earlier model stays bound.
        if (data instanceof FeedSingleAudioBookCardModel) {
            cardModel = (FeedSingleAudioBookCardModel) data;
        }
    }

    /**
     * Wires the "more" content inside a popup layout to this card and popup, then fills it with
     * the model's guess-like book.
     */
    private void setMoreContent(View moreContentView, final MaskPopupWindow popupWindow) {
        FeedRecommendGuessLikeMoreContentView feedRecommendGuessLikeMoreContentView = (FeedRecommendGuessLikeMoreContentView) moreContentView.findViewById(R.id.rl_feed_recommend_guess_like_more_content);
        feedRecommendGuessLikeMoreContentView.setListener(new FeedRecommendGuessLikeMoreContentView.IFeedRecommendMoreContentListener() {
            @Override
            public boolean shouldSupplyBook() {
                // This card never asks for extra books, and onSupplyBook below does nothing.
                return false;
            }

            @Override
            public void onShelfAction(boolean isSuccess, String bid, String sourceId) {
                // Failed actions do nothing. On success the popup is closed and the click is
                // reported with the source id and the book id.
                if(isSuccess) {
                    if(popupWindow!= null) {
                        popupWindow.dismiss();
                    }
                    statItemClick(sourceId, "bid", bid, -1);
                }
            }

            @Override
            public void onDislike(boolean isSuccess, String bid, String sourceId, String toast) {
                if(isSuccess)  {
                    if(popupWindow!= null) {
                        popupWindow.dismiss();
                    }
                    if (!TextUtils.isEmpty(toast)) {
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(), toast, Toast.LENGTH_SHORT).show();
                    }

                    // The removal request carries this card's id under "bid", not the disliked
                    // book's id; the event listener handles the remove action.
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ACTION", "action_feed_recommend_info_flow_remove");
                    bundle.putString("bid", getCardId());
                    getEvnetListener().doFunction(bundle);
                    statItemClick(sourceId, "bid", bid, -1);
                }
            }

            @Override
            public void onSupplyBook(JSONObject moreContentStatParams) {
            }
        });
        feedRecommendGuessLikeMoreContentView.bindModel(cardModel.getGuessLikeBook());
    }

    public void updateDividerVisibility() {
        if (dividerView == null) {
            return;
        }

        // The card at position 1 hides its divider, and every other position shows it.
        if (getPosition() == 1) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }
}
