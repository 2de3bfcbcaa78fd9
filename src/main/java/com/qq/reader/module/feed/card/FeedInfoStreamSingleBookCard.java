/*
 * Shows one recommended book in the feed stream. bindViewModel stores the card model, parseData
 * fills it from JSON and sets the stat origin and column id, and attachView draws the title row
 * and book view from it. The title's right icon opens a masked popup whose content view lets the
 * user add the book to the shelf or dislike it, and a dislike asks the page's event listener to
 * remove this card. An ExchangeContoller decides when the card may be swapped, and
 * parserExchangeData asks the listener to add a replacement card at a given position.
 * bindViewModel must run before parseData and attachView, which skip their work without a model.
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

import com.qq.reader.abtest_sdk.ABTest;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.FeedInfoStreamSingleBookCardModel;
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
import com.ixlefen.component.rdm.RDM;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class FeedInfoStreamSingleBookCard extends FeedBaseCard
        implements
            IExchange,
            Serializable {
    private View divider;
    /**
     * Only bindViewModel assigns this, and only with a FeedInfoStreamSingleBookCardModel, so the
     * casts in getExchangeUrl and setMoreContent hold once a model is bound.
     */
    private SingleBookCardViewModel mCardModel;
    /**
     * Added to exposure stats by rdmShow when non-empty, together with the label page name.
     */
    private String mTagId = "";
    private int mPos = -1;
    /**
     * Holds the exchange timing and state; isNeedExchange reads it and parserExchangeData resets
     * it.
     */
    ExchangeContoller exchangeContoller = new ExchangeContoller();

    private int firstLevelStyle;
    private int secondLevelStyle;
    private int thirdLevelStyle;

    public FeedInfoStreamSingleBookCard(NativeBasePage bindPage, String cardRootId,
                                        int firstLevelStyle, int secondLevelStyle, int thirdLevelStyle) {
        super(bindPage, cardRootId);
        this.mDataState = 1001;
        this.firstLevelStyle = firstLevelStyle;
        this.secondLevelStyle = secondLevelStyle;
        this.thirdLevelStyle = thirdLevelStyle;
    }

    /**
     * Sends nothing for empty stat_params. The label page name and id go in only when a tag id is
     * set, and dis carries the current time in milliseconds as text.
     */
    private void rdmShow(String stat_params) {
        if (TextUtils.isEmpty(stat_params)) {
            return;
        }
        HashMap<String, String> dataMap = new HashMap<>();
        if (!TextUtils.isEmpty(mTagId)) {
            dataMap.put("pn", "pn_feed_label");
            dataMap.put("pdid", mTagId);
        }
        dataMap.put("dis", System.currentTimeMillis() + "");
        dataMap.put("stat_params", stat_params);
        RDM.stat("event_feed_exposure", dataMap, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        super.analysisStatData(json);
    }

    /**
     * Fills the title and book views from the bound model and ends with cardExposure, which this
     * class leaves empty. The title row is visible only when the model has a title and the
     * showRecommendReason experiment value, which defaults to "1", equals "1"; the right-icon
     * listener is attached even when the row is hidden.
     */
    @Override
    public void attachView() {
        if (mCardModel == null) {
            return;
        }
        final UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder
                .findCachedView(getCardRootView(),
                        R.id.card_title);
        final CardTitleModel cardTitleModel = mCardModel.getCardTitle();
        String abTestValue = ABTest.getInstance().getValue("showRecommendReason", "1");
        if (cardTitle != null) {
            if (cardTitleModel != null && ("1".equals(abTestValue
            ))) {
                cardTitle.setVisibility(View.VISIBLE);
                cardTitle.setTitleInfo(mCardModel.getCardTitle());
            } else {
                cardTitle.setVisibility(View.GONE);
            }
            cardTitle.setRightIconClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Without an event listener or its activity there is nothing to host the
                    // popup, so only the click is tracked.
                    IEventListener evnetListener = getEvnetListener();
                    if (evnetListener == null) {
                        EventTrackAgent.onClick(v);
                        return;
                    }
                    Activity fromActivity = evnetListener.getFromActivity();
                    if (fromActivity == null) {
                        EventTrackAgent.onClick(v);
                        return;
                    }
                    final MaskPopupWindow maskPopupWindow = new MaskPopupWindow(fromActivity);
                    // Both layouts are inflated up front; the down layout is wired and measured
                    // first, and the up layout is wired only when it is chosen.
                    View contentDown = LayoutInflater.from(fromActivity).inflate(R.layout.feed_recommend_guess_like_right_popupview_down_layout, null);
                    View contentUp = LayoutInflater.from(fromActivity).inflate(R.layout.feed_recommend_guess_like_right_popupview_up_layout, null);
                    setMoreContent(contentDown, maskPopupWindow);
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    HookView maskView = new HookView(fromActivity);
                    // ARGB colour with alpha 0x80, so the page stays partly visible behind the
                    // mask.
                    maskView.setBackgroundColor(0x80141414);
                    maskPopupWindow.setMaskView(maskView);
                    maskPopupWindow.show(v.getWindowToken());
                    maskPopupWindow.setOutsideTouchable(true);
                    maskPopupWindow.setFocusable(true);
                    maskPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    maskPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // A MeasureSpec of 0 is UNSPECIFIED, so this yields the content's natural
                    // height, which decides whether the popup goes above or below.
                    contentDown.measure(0, 0);
                    maskPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    maskPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Show the popup above the icon when there is no room below it
                    if ((location[1] + contentDown.getMeasuredHeight()) >= CommonConstant.screenHeight) {
                        setMoreContent(contentUp, maskPopupWindow);
                        maskPopupWindow.setContentView(contentUp);
                        // Example: with the icon top at 1800 px, a content height of 400 px and a
                        // screen height of 2000 px, 1800 + 400 >= 2000, so the up layout is raised
                        // by 6 dp plus the 400 px measured height of the down layout. The x shift
                        // of 32 px plus 213 dp is the same in both branches.
                        maskPopupWindow.showAsDropDown(v, -(32 + YWCommonUtil.dpToPx(213f)), -YWCommonUtil.dpToPx(6f) - contentDown.getMeasuredHeight());
                    } else {
                        maskPopupWindow.setContentView(contentDown);
                        maskPopupWindow.showAsDropDown(v, -(32 + YWCommonUtil.dpToPx(213f)), -YWCommonUtil.dpToPx(6f));
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
        SingleBookItemView shortItemView = (SingleBookItemView) ViewHolder
                .findCachedView(getCardRootView(),
                        R.id.single_book_content);

        // The book view's click listener only records the click for tracking.
        shortItemView.setViewData(mCardModel.getBookModel());
        shortItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventTrackAgent.onClick(v);
            }
        });

        QRLogger.log(getCardId());
        cardExposure();
    }

    @Override
    public void cardExposure() {
    }

    @Override
    public void bindViewModel(CardViewModel l) {
        if (l instanceof FeedInfoStreamSingleBookCardModel) {
            this.mCardModel = (FeedInfoStreamSingleBookCardModel) l;
        }
    }

    public String getExchangeUrl() {
        // Needs a bound model, since both the item id and the recommendation scene come from it.
        return OldServerUrl.SERVER_URL + "selectRealbook?bid=" + mCardModel.getItemId() + "&scence=" + ((FeedInfoStreamSingleBookCardModel) mCardModel).getRealRecScene();
    }

    @Override
    public boolean isNeedExchange() {
        // False when there is no controller; otherwise the controller decides from the current
        // time.
        return exchangeContoller != null && exchangeContoller.shouldExchange(System.currentTimeMillis());
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        // Returns true even without a bound model, in which case the JSON is not read. With a
        // model, its origin feeds both the card stat info and the column id.
        if (mCardModel != null) {
            mCardModel.bindData(data);
            mCardStatInfo = new CardStatInfo(mCardModel.getOrigin());
            setColumnId(mCardModel.getOrigin());
        }
        return true;
    }

    public boolean enableExchange() {
        return false;
    }

    @Override
    public void doAnimation(View view) {

    }

    @Override
    public boolean isAnimationReady() {
        return false;
    }

    @Override
    public void parserExchangeData(int position) {
        // Asks the event listener to insert a new card at position with the controller's book
        // date. The controller is then reset and marked exchanged whether or not a listener was
        // present.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACTION", "action_feed_recommend_add_card");
        bundle.putString("function_type", "PARA_TYPE_ADD_CARD");
        bundle.putString("book_date", exchangeContoller.getBookDate());
        bundle.putInt("cardPosition", position);
        if (getEvnetListener() != null) {
            getEvnetListener().doFunction(bundle);
        }
        exchangeContoller.reset();
        exchangeContoller.setExchanged(true);
    }

    /**
     * Called once for each popup layout. It wires the shelf and dislike callbacks and binds the
     * content view to the model's guess-like book. Either action dismisses the popup before it is
     * reported.
     */
    protected void setMoreContent(View contentView, MaskPopupWindow popupWindow) {
        FeedRecommendGuessLikeMoreContentView moreContentView = contentView.findViewById(R.id.rl_feed_recommend_guess_like_more_content);
        moreContentView.setListener(new FeedRecommendGuessLikeMoreContentView.IFeedRecommendMoreContentListener() {

            @Override
            public void onSupplyBook(JSONObject result) {
            }

            @Override
            public void onShelfAction(boolean isAddShelf, String tips, String id) {
                // Only an add to the shelf is handled; it is reported with the returned id as a
                // bid and the tips text.
                if (isAddShelf) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    statItemClick(id, "bid", tips, -1);
                }
            }

            @Override
            public void onDislike(boolean isDislike, String actionid, String showdid, String dislikeReason) {
                if (isDislike) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // A toast appears only when a dislike reason is given.
                    if (!TextUtils.isEmpty(dislikeReason)) {
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), dislikeReason, Toast.LENGTH_SHORT).show();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ACTION", "action_feed_recommend_info_flow_remove");
                    // putSerializable accepts the card because the class implements Serializable,
                    // and the listener receives the card itself so it can remove it from the
                    // stream.
                    bundle.putSerializable("object", FeedInfoStreamSingleBookCard.this);
                    getEvnetListener().doFunction(bundle);
                    statItemClick(showdid, "bid", actionid, -1);
                }
            }

            @Override
            public boolean shouldSupplyBook() {
                // No replacement book is requested, so onSupplyBook has nothing to handle.
                return false;
            }
        });
        moreContentView.bindModel(((FeedInfoStreamSingleBookCardModel) mCardModel).getGuessLikeBook());
    }

    public void setPos(int pos) {
        this.mPos = pos;
    }

    public void setTagId(String tagId) {
        this.mTagId = tagId;
    }
}
