/*
 * Shows one recommended book in a feed with an add-to-shelf button, a title whose right icon opens
 * a popup of extra actions, and a book area that opens the book's detail page. bindViewModel must
 * run first: it stores the view model, which parseData then fills from JSON, and without it both
 * parseData and attachView do nothing. attachView binds the views, wires the click handlers, sets
 * the divider and reports exposure. statPosition, captured in attachView, and feedLabelId are
 * shared by the click and exposure reports to pick the position and page name.
 */
package com.qq.reader.module.feed.card;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemViewWithAddShelf;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.FeedHotTagSingleBookCardModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.FeedRecommendSingleBookCardModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.SingleBookCardViewModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.subtab.dynamic.NativeServerPageOfFeedDynamicRecommend;
import com.qq.reader.module.feed.subtab.recommend.page.NativeServerPageOfFeedHotTag;
import com.qq.reader.module.feed.subtab.recommend.page.NativeServerPageOfFeedRecommend;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeMoreContentView;
import com.qq.reader.module.feed.widget.MaskPopupWindow;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.statistics.hook.view.HookView;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 单本书加书架按钮卡片
public class FeedRecommendSingleBookCardAddshelf extends FeedBaseCard implements Handler.Callback {
    /**
     * Set only by bindViewModel, to one of two model types; it stays null until then.
     */
    private SingleBookCardViewModel cardViewModel;

    /**
     * Looked up inside the book item view on each attachView call.
     */
    private Button addShelfButton;

    /**
     * Assigned only in attachView, so updateDividerVisibility needs attachView to have run first.
     */
    private View dividerView;

    // 用于提供label筛选界面的rdm上报
    private String feedLabelId = "";

    // 用于记录点击的位置
    private int statPosition = -1;

    public FeedRecommendSingleBookCardAddshelf(NativeBasePage page,
                                               String sourceFrom) {
        super(page, sourceFrom);
        mDataState = 1001;
    }

    /**
     * Parses only when a model is bound, and returns true either way, so a card without a model
     * still counts as parsed; the stat info and column id both come from the parsed model's column
     * id.
     */
    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        if (cardViewModel != null) {
            cardViewModel.parse(data);
            mCardStatInfo = new CardStatInfo(cardViewModel.getColumnId());
            setColumnId(cardViewModel.getColumnId());
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false means this card consumes no handler messages.
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book_with_adbt;
    }

    /**
     * Sends the book's id, title and author to the shelf helper as a JSON string, then commits a
     * statistics action of type 4 for the same book and stat params.
     */
    private void addToBookShelf() {
        JSONObject bookObj = new JSONObject();
        try {
            bookObj.put("id", cardViewModel.getBookId());
            bookObj.put("title", cardViewModel.getBookItem().getTitle());
            bookObj.put("author", cardViewModel.getBookItem().getAuthor());
        } catch (Exception e) {
            // A failure while filling the object is only printed, and the partly filled object is
            // still sent below.
            e.printStackTrace();
        }
        new JSAddToBookShelf(getEvnetListener().getFromActivity()).add(bookObj.toString());

        // Statistics errors are printed, not rethrown, so they cannot undo the shelf add that
        // already ran.
        try {
            String bid = cardViewModel.getBookId();
            String statParams = cardViewModel.getStatParams();
            StatisticsManager statisticsManager = StatisticsManager.getInstance();
            statisticsManager.setBookId(bid);
            statisticsManager.setStatParams(statParams);
            statisticsManager.setActionType(4);
            statisticsManager.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a feed click, skipping empty stat params; a non-empty feedLabelId wins, otherwise
     * the page name is chosen by exact class-name match, so a subclass of either page, or any
     * other page, sends no pn or pdid.
     */
    private void rdmClick(String stat_value) {
        if (TextUtils.isEmpty(stat_value)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(feedLabelId)) {
            if (getBindPage().getClass().getName().equals(NativeServerPageOfFeedDynamicRecommend.class.getName())) {
                map.put("pn", "pn_featured_feed_flow");
                map.put("pdid", ((NativeServerPageOfFeedDynamicRecommend) getBindPage()).getPageId());
            } else if (getBindPage().getClass().getName().equals(NativeServerPageOfFeedRecommend.class.getName())){
                map.put("pn", "pn_featured_feed");
                map.put("pdid", "pn_featured_feed");
            }
        } else {
            map.put("pn", "pn_feed_label");
            map.put("pdid", feedLabelId);
        }

        // The "dis" value is the current time in milliseconds as a decimal string.
        map.put("dis", System.currentTimeMillis() + "");
        map.put("stat_params", stat_value);
        RDM.stat("event_feed_click", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Builds the same pn and pdid map as rdmClick, but under the exposure event name.
     */
    private void rdmShow(String stat_value) {
        if (TextUtils.isEmpty(stat_value)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(feedLabelId)) {
            if (getBindPage().getClass().getName().equals(NativeServerPageOfFeedDynamicRecommend.class.getName())) {
                map.put("pn", "pn_featured_feed_flow");
                map.put("pdid", ((NativeServerPageOfFeedDynamicRecommend) getBindPage()).getPageId());
            } else if (getBindPage().getClass().getName().equals(NativeServerPageOfFeedRecommend.class.getName())){
                map.put("pn", "pn_featured_feed");
                map.put("pdid", "pn_featured_feed");
            }
        } else {
            map.put("pn", "pn_feed_label");
            map.put("pdid", feedLabelId);
        }

        map.put("dis", System.currentTimeMillis() + "");
        map.put("stat_params", stat_value);
        RDM.stat("event_feed_exposure", map, ReaderApplication.getApplicationImp());
    }


    /**
     * Wires the popup's action view: a successful jump or feedback closes the popup and reports an
     * item click with position -1, and a failed one does nothing.
     */
    private void setMoreContent(View contentView, final MaskPopupWindow popUp) {
        FeedRecommendGuessLikeMoreContentView rlFeedRecommendGuessLikeMoreContent = contentView.findViewById(R.id.rl_feed_recommend_guess_like_more_content);

        rlFeedRecommendGuessLikeMoreContent.setListener(new FeedRecommendGuessLikeMoreContentView.IFeedRecommendMoreContentListener() {
            @Override
            public boolean isInterceptClick() {
                return false;
            }

            @Override
            public void onMessage(String s) {

            }

            @Override
            public void onJumpClick(boolean success, String bid, String statAction) {
                if (success) {
                    if (popUp != null) {
                        popUp.dismiss();
                    }
                    statItemClick(statAction, "bid", bid, -1);
                }
            }

            @Override
            public void onFeedback(boolean success, String bid, String statAction, String toastMessage) {
                if (success) {
                    if (popUp != null) {
                        popUp.dismiss();
                    }

                    // Only a non-empty message is shown as a toast.
                    if (!TextUtils.isEmpty(toastMessage)) {
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(), toastMessage, Toast.LENGTH_SHORT).show();
                    }

                    // 通知移除卡片
                    Bundle bundle = new Bundle();
                    // The listener is asked to remove this card; note the "bid" key carries the
                    // card id, not the book id.
                    bundle.putString("KEY_ACTION", "action_feed_recommend_info_flow_remove");
                    bundle.putString("bid", getCardId());

                    getEvnetListener().doFunction(bundle);

                    statItemClick(statAction, "bid", bid, -1);
                }
            }

            @Override
            public void onResult(JSONObject jsonObject) {

            }
        });
        // The cast requires the bound model to be a FeedRecommendSingleBookCardModel.
        rlFeedRecommendGuessLikeMoreContent.setMoreContentInfo(((FeedRecommendSingleBookCardModel) cardViewModel).getMoreContentInfo());
    }

    @Override
    public void attachView() {
        if (cardViewModel == null) {
            return;
        }
        // Captured here so later click and exposure reports use the position the card had when it
        // was bound.
        statPosition = getPosition();
        // 标题
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.get(getCardRootView(),
                R.id.card_title);
        if (cardViewModel.getTitleInfo() != null) {
            cardTitle.setVisibility(View.VISIBLE);

            cardTitle.setTitleInfo(cardViewModel.getTitleInfo());
        } else {
            cardTitle.setVisibility(View.GONE);
        }

        // Registered whether or not the title is visible.
        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IEventListener iEventListener = getEvnetListener();
                // Without an event listener or an activity, no popup opens and only the tracking
                // click is recorded.
                if (iEventListener == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                final Activity fromActivity = iEventListener.getFromActivity();
                if (fromActivity == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                final MaskPopupWindow popUp = new MaskPopupWindow(fromActivity);
                LayoutInflater downInflater = LayoutInflater.from(fromActivity);
                View contentDownView = downInflater.
                        inflate(R.layout.feed_recommend_guess_like_right_popupview_down_layout, null);

                LayoutInflater upInflater = LayoutInflater.from(fromActivity);
                View contentUpView = upInflater.
                        inflate(R.layout.feed_recommend_guess_like_right_popupview_up_layout, null);

                // The down layout is always filled because its measured height decides the
                // placement; the up layout is filled only when it is shown.
                setMoreContent(contentDownView, popUp);

                int[] location = new int[2];
                v.getLocationOnScreen(location);
                View mask = new HookView(fromActivity);
                // Alpha 0x80 gives a roughly half-transparent dark mask behind the popup.
                mask.setBackgroundColor(0x80141414);
                popUp.setMaskView(mask);
                popUp.setWindowToken(v.getWindowToken());
                popUp.setOutsideTouchable(true);
                popUp.setFocusable(true);
                // A background is set together with outside-touchable and focusable so a touch
                // outside the popup can close it.
                popUp.setBackgroundDrawable(new BitmapDrawable());
                popUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                // 测量高度, 判断是否需要在上方显示
                contentDownView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Example: anchor top at y=1700, measured height 400 and screen height 2000 give
                // 2100 >= 2000, so the up layout is shown above the icon instead of below it.
                if (location[1] + contentDownView.getMeasuredHeight() >= CommonConstant.screenHeight) {
                    setMoreContent(contentUpView, popUp);
                    popUp.setContentView(contentUpView);
                    // Shifts left by 213dp plus 32 pixels, and up by 6dp plus the down layout's
                    // measured height, which is used for the up layout's placement too.
                    popUp.showAsDropDown(v, -(YWCommonUtil.dpToPx(213f) + 32), -YWCommonUtil.dpToPx(6f) - contentDownView.getMeasuredHeight());
                } else {
                    popUp.setContentView(contentDownView);
                    popUp.showAsDropDown(v, -(YWCommonUtil.dpToPx(213f) + 32), -YWCommonUtil.dpToPx(6f));
                }
                EventTrackAgent.onClick(v);
            }
        });

        // 内容
        final SingleBookItemViewWithAddShelf itemView = (SingleBookItemViewWithAddShelf) ViewHolder
                .get(getCardRootView(), R.id.single_book_content);
        itemView.setViewData(cardViewModel.getBookItem());
        itemView.setAddVisable(true);
        addShelfButton = (Button) ViewHolder.get(itemView, R.id.bt_add_shelf);
        //添加加入书架btn的埋点
        StatisticsBinder.bindStatistical(addShelfButton, new DefaultItemStat());

        addShelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToBookShelf();
                // The button is disabled right after the request is sent, without waiting for any
                // result.
                itemView.setButtonEnable(false);
                EventTrackAgent.onClick(v);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the jump or the reports is swallowed, and the tracking click
                // is still recorded after it.
                if (cardViewModel != null && getEvnetListener() != null) {
                    try {
                        JumpActivityUtil.goBookDetail(getEvnetListener()
                                .getFromActivity(), cardViewModel.getBookId(), cardViewModel.getStatParams(), null, null);
                        rdmClick(cardViewModel.getStatParams());
                        // Only the hot-tag page reports this click, with statPosition, which is
                        // taken from the card position in attachView.
                        if (getBindPage() instanceof NativeServerPageOfFeedHotTag) {
                            statItemClick("jump", "bid", cardViewModel.getBookId(), statPosition);
                        }
                    } catch (Exception e) {
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
        // 打印卡片id
        QRLogger.log(getCardId());
        // 分割线
        dividerView = ViewHolder.get(getCardRootView(), R.id.qr_card_common_divider);

        // Needs dividerView from the line above.
        updateDividerVisibility();

        // Each bind of this card triggers an exposure report.
        cardExposure();
    }

    /**
     * A recommend model hides the divider only at position 1 and shows it otherwise; a hot-tag
     * model always hides it; any other model leaves it unchanged.
     */
    public void updateDividerVisibility() {
        if (cardViewModel instanceof FeedRecommendSingleBookCardModel) {
            // 如果是第一个显示的卡片, 则不显示分割线
            if (getPosition() == 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        } else if (cardViewModel instanceof FeedHotTagSingleBookCardModel) {
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void analysisStatData(JSONObject json){
        // Adds nothing beyond the base parsing.
        super.analysisStatData(json);
    }

    @Override
    public void bindViewModel(CardViewModel viewModel) {
        // Any other model type is ignored and the model bound before stays in place.
        if (viewModel instanceof FeedRecommendSingleBookCardModel) {
            this.cardViewModel = (FeedRecommendSingleBookCardModel) viewModel;
        } else if (viewModel instanceof FeedHotTagSingleBookCardModel) {
            this.cardViewModel = (FeedHotTagSingleBookCardModel) viewModel;
        }
    }

    @Override
    public void cardExposure() {
        try {
            if (getBindPage() instanceof NativeServerPageOfFeedRecommend) {
                NativeServerPageOfFeedRecommend page = (NativeServerPageOfFeedRecommend) getBindPage();

                if (page != null && page.isExposed()) {
                    rdmShow(cardViewModel.getStatParams());
                }
            } else if (getBindPage() instanceof NativeServerPageOfFeedHotTag) {
                statItemExposure("jump", "bid", cardViewModel.getBookId(), statPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
