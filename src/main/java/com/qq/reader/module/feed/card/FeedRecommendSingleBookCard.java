/*
 * Single-book feed card whose content comes from a view model supplied through bindViewModel.
 * parseData hands the JSON to that model and takes statistics info and the column id from its
 * origin. attachView fills the title and book views and wires the title's right icon to a popup
 * with shelf and dislike actions. It also sets the divider by position. As an IExchange, the card
 * asks ExchangeContoller whether it is time to swap, and parserExchangeData sends an add-card
 * request and records the exchange. bindViewModel must run before parseData and attachView, or
 * both do nothing useful.
 */
package com.qq.reader.module.feed.card;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.FeedHotTagSingleBookCardModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.FeedRecommendSingleBookCardModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.SingleBookCardViewModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.IExchange;
import com.qq.reader.module.bookstore.search.card.ExchangeContoller;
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

public class FeedRecommendSingleBookCard extends FeedBaseCard implements IExchange {
    /**
     * Cached in attachView and read by updateDividerVisibility; stays null until the first
     * attachView.
     */
    private View dividerView;
    /**
     * Set only by bindViewModel, and only for the two supported model types; null until then.
     */
    private SingleBookCardViewModel viewModel;
    private String bookDate = "";

    private int exchangeIndex = -1;
    /**
     * Decides from timestamps when this card should be exchanged, and supplies the book_date sent
     * with the request.
     */
    ExchangeContoller exchangeController = new ExchangeContoller();

    public FeedRecommendSingleBookCard(NativeBasePage nativeBasePage, String id) {
        super(nativeBasePage, id);
        mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    /**
     * 统计数据解析，使用通用方法：super
     */
    @Override
    protected void analysisStatData(JSONObject jsonObject) {
        super.analysisStatData(jsonObject);
    }

    @Override
    public boolean isAnimationReady() {
        // Animation is switched off for this card, so doAnimation below is never needed.
        return false;
    }

    @Override
    public void doAnimation(View view) {

    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Without a bound model the JSON is ignored, yet the method still reports success.
        if (viewModel != null) {
            viewModel.bindData(jsonObject);//数据解析交给viewModel
            // Statistics info and column id both derive from the model's origin, so they are only
            // as current as the last bindData.
            mCardStatInfo = new CardStatInfo(viewModel.getOrigin());
            setColumnId(viewModel.getOrigin());
        }
        return true;
    }

    @Override
    public void attachView() {
        if(viewModel == null){
            return;
        }
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        // The title is hidden when the model has no title info, but its right-icon listener is
        // still attached below.
        if (viewModel.getCardTitle() != null) {
            cardTitle.setVisibility(View.VISIBLE);
            cardTitle.setTitleInfo(viewModel.getCardTitle());
        } else {
            cardTitle.setVisibility(View.GONE);
        }
        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IEventListener eventListener = getEvnetListener();
                // With no listener or no activity, the click is still reported but no popup opens.
                if (eventListener == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                final Activity fromActivity = eventListener.getFromActivity();

                if (fromActivity == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                final MaskPopupWindow feedRecommendGuessLikeMoreWindow = new MaskPopupWindow(fromActivity);
                // Both layouts are inflated up front; the downward one is filled first so it can
                // be measured before choosing a direction.
                final View downDownContent = LayoutInflater.from(fromActivity).inflate(R.layout.feed_recommend_guess_like_right_popupview_down_layout, null);
                View upDownContent = LayoutInflater.from(fromActivity).inflate(R.layout.feed_recommend_guess_like_right_popupview_up_layout, null);
                setMoreContent(downDownContent, feedRecommendGuessLikeMoreWindow);
                int itemLocation[] = new int[2];
                v.getLocationOnScreen(itemLocation);
                View mask = new HookView(fromActivity);
                // Half alpha (0x80) combined with the RGB 0x141414 gives the mask color
                // 0x80141414.
                mask.setBackgroundColor(0x80000000 | 0x141414);
                feedRecommendGuessLikeMoreWindow.setMaskView(mask);
                feedRecommendGuessLikeMoreWindow.show(v.getWindowToken());
                feedRecommendGuessLikeMoreWindow.setOutsideTouchable(true);
                feedRecommendGuessLikeMoreWindow.setFocusable(true);
                feedRecommendGuessLikeMoreWindow.setBackgroundDrawable(new BitmapDrawable());
                feedRecommendGuessLikeMoreWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Measuring with 0, 0 (unspecified specs) yields the content's natural height for
                // the fit test below.
                downDownContent.measure(0, 0);
                feedRecommendGuessLikeMoreWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                feedRecommendGuessLikeMoreWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Example: the icon is at screen y 1800 and the content is 300 px tall on a 2000
                // px screen. Since 2100 ≥ 2000, the upward layout is used and lifted by the
                // measured height plus 6 dp. Both cases shift left by 213 dp plus 32 px.
                if (itemLocation[1] + downDownContent.getMeasuredHeight() >= CommonConstant.SCREEN_HEIGHT) {
                    setMoreContent(upDownContent, feedRecommendGuessLikeMoreWindow);
                    feedRecommendGuessLikeMoreWindow.setContentView(upDownContent);
                    // The upward offset uses the downward layout's measured height, not that of
                    // upDownContent.
                    feedRecommendGuessLikeMoreWindow.showAsDropDown(v, -(YWCommonUtil.dpToPx(213.0F) + 32), -YWCommonUtil.dpToPx(6.0F) - downDownContent.getMeasuredHeight());
                } else {
                    feedRecommendGuessLikeMoreWindow.setContentView(downDownContent);
                    feedRecommendGuessLikeMoreWindow.showAsDropDown(v, -(YWCommonUtil.dpToPx(213.0F) + 32), -YWCommonUtil.dpToPx(6.0F));
                }


                EventTrackAgent.onClick(v);
            }
        });

        SingleBookItemView singleBookItemView = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content);
        singleBookItemView.setViewData(viewModel.getBookModel());
        singleBookItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTrackAgent.onClick(view);
            }
        });
        QRLogger.log(getCardId());
        dividerView = ViewHolder.findCachedView(getCardRootView(), R.id.qr_card_common_divider);
        updateDividerVisibility();
        cardExposure();
    }

    /**
     * Finds the guess-like content view inside the given layout, wires its callbacks to this card
     * and popup, and binds the model's guess-like book. It requires viewModel to be a
     * FeedRecommendSingleBookCardModel because of the cast at the end.
     */
    private void setMoreContent(View downDownContent, final MaskPopupWindow feedRecommendGuessLikeMoreWindow) {
        FeedRecommendGuessLikeMoreContentView feedRecommendGuessLikeMoreContentView = (FeedRecommendGuessLikeMoreContentView) downDownContent.findViewById(R.id.rl_feed_recommend_guess_like_more_content);
        feedRecommendGuessLikeMoreContentView.setListener(new FeedRecommendGuessLikeMoreContentView.IFeedRecommendMoreContentListener() {

            @Override
            public void onShelfAction(boolean addToShelf, String bookId, String articleId) {
                // Only adding to the shelf closes the popup and logs the click; a removal does
                // nothing here.
                if (addToShelf) {
                    if (feedRecommendGuessLikeMoreWindow != null) {
                        feedRecommendGuessLikeMoreWindow.dismiss();
                    }
                    statItemClick(articleId, "bid", bookId, -1);
                }
            }

            @Override
            public boolean shouldSupplyBook() {
                // Returning false tells the content view that this card supplies no replacement
                // book, so onSupplyBook stays empty.
                return false;
            }

            @Override
            public void onSupplyBook(JSONObject bookJson) {

            }

            @Override
            public void onDislike(boolean isDislike, String bookId, String articleId, String toastMessage) {
                // On dislike the popup closes, an optional toast shows, and the listener is asked
                // to remove this card. The bundle carries this card's id under "bid", not the
                // disliked book id.
                if (isDislike) {
                    if (feedRecommendGuessLikeMoreWindow != null) {
                        feedRecommendGuessLikeMoreWindow.dismiss();
                    }
                    if (!TextUtils.isEmpty(toastMessage)) {
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), toastMessage, Toast.LENGTH_SHORT).show();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ACTION", "action_feed_recommend_info_flow_remove");
                    bundle.putString("bid", FeedRecommendSingleBookCard.this.getCardId());
                    getEvnetListener().doFunction(bundle);
                    statItemClick(articleId, "bid", bookId, -1);
                }
            }
        });
        feedRecommendGuessLikeMoreContentView.bindModel(((FeedRecommendSingleBookCardModel) viewModel).getGuessLikeBook());
    }

    @Override
    public void bindViewModel(CardViewModel model) {
        // Any other model type is ignored, leaving the previously bound model in place.
        if (model instanceof FeedRecommendSingleBookCardModel) {
            viewModel = (FeedRecommendSingleBookCardModel) model;
        } else if (model instanceof FeedHotTagSingleBookCardModel) {
            viewModel = (FeedHotTagSingleBookCardModel) model;
        }
    }

    @Override
    public void cardExposure() {

    }

    @Override
    public boolean isNeedExchange() {
        // Asks the controller with the current time; false when there is no controller.
        return exchangeController != null && exchangeController.shouldExchange(System.currentTimeMillis());
    }

    @Override
    public void parserExchangeData(final int cardPosition) {
        // The add-card request carries the controller's book date and the card's position. The
        // exchange time and flag are recorded even if no listener received the request.
        final Bundle bundle = new Bundle();
        bundle.putString("KEY_ACTION", "action_feed_recommend_add_card");
        bundle.putString("function_type", "PARA_TYPE_ADD_CARD");
        bundle.putString("book_date", exchangeController.getBookDate());
        bundle.putInt("cardPosition", cardPosition);
        if (getEvnetListener() != null) {
            getEvnetListener().doFunction(bundle);
        }
        exchangeController.recordExchangeTime();
        exchangeController.setExchanged(true);
    }

    /** The label page's tag id, when the card stands on a hot-tag page. */
    private String mTagId = "";

    public void setTagId(String tagId) {
        this.mTagId = tagId;
    }

    /** The card's place in its page's list. */
    public void setPos(int pos) {
        setPosition(pos);
    }

    /**
     * A FeedRecommendSingleBookCardModel card hides its divider at position 1 and shows it
     * elsewhere. A hot-tag model always hides it. Any other model leaves it unchanged, and nothing
     * happens before attachView has cached the divider.
     */
    public void updateDividerVisibility() {
        if (dividerView == null) {
            return;
        }
        if (viewModel instanceof FeedRecommendSingleBookCardModel) {
            if (getPosition() == 1) {
                dividerView.setVisibility(View.GONE);
            }else{
                dividerView.setVisibility(View.VISIBLE);
            }
        } else if(viewModel instanceof FeedHotTagSingleBookCardModel){
            dividerView.setVisibility(View.GONE);
        }
    }
}
