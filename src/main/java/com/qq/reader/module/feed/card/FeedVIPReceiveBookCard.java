/*
 * Shows a VIP book-claim card whose books are either free to claim (collectType 9) or claimed at a
 * discount (collectType 10). parseData reads the book list, the column id, and the adid and
 * selectPrefer values that collectBook later sends. bindSingleBookViews fills each cached item
 * view and attaches two click paths: one opens the book detail, the other runs the claim. A claim
 * needs a logged-in user, so a logged-out tap first stores an ILoginNextTask and starts login. The
 * discount claim maps the server's code to a success dialog, an open-VIP dialog, or an error
 * display.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.VipCollectDiscountTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByDiscountBuyItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithButtonModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.DiscountBuyItem;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.card.SecondPageVIPCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.SimpleDialog;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员领书卡片
 */
public class FeedVIPReceiveBookCard extends SecondPageVIPCard {
    protected int position;
    // 9 免费领书 10 折扣领书
    protected int collectType;
    /**
     * Filled by parseData from "adid" and "selectPrefer" and passed unchanged into every
     * VipCollectDiscountTask, so a discount claim made before a successful parse sends whatever
     * these hold at that point.
     */
    protected String adId;
    protected String selectPrefer;

    /**
     * Any collectType other than 9 gets the "discount" key and label. The claim button, however,
     * only acts for exactly 9 or 10, so another value shows a button that does nothing when
     * tapped.
     */
    public FeedVIPReceiveBookCard(NativeBasePage bindPage, int type, int collectType) {
        super(bindPage, collectType == 9 ? "free" : "discount");

        this.position = type;
        this.collectType = collectType;

        if (collectType == 9) {
            collectFreeText = ReaderApplication.getApplicationImp().getString(R.string.collect_free);
        } else {
            collectFreeText = ReaderApplication.getApplicationImp().getString(R.string.collect_discount);
        }
    }

    @Override
    protected void bindSingleBookViews() {
        // Horizontal padding comes from the bind page's decoration, converted from dp to px, and
        // vertical padding is forced to 0.
        View containerView = ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_container);
        containerView.setPadding(YWCommonUtil.dpToPx(getBindPage().getDecoration().getPaddingLeft()), 0,
                YWCommonUtil.dpToPx(getBindPage().getDecoration().getPaddingRight()), 0);
        for (int i = 0; i < displayItems.size(); i++) {
            // Only as many books are bound as there are itemViewIds. For example, 5 display items
            // and 3 ids bind items 0 to 2, and the rest are dropped.
            if (i >= itemViewIds.length) {
                break;
            }
            final DiscountBuyItem item = displayItems.get(i);
            SingleBookItemView itemView = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(),
                    itemViewIds[i]);
            // A layout without this id skips the book but keeps the loop going, so later items
            // still bind with their own index.
            if (itemView == null) {
                continue;
            }
            final int itemIndex = i;
            // The category type selects the model style: 17 for discount cards and 8 for
            // everything else.
            SingleBookModel model = new SingleBookModelByDiscountBuyItemAdapter().buildDefaultModel(item, getCategoryType());
            itemView.setViewData(model);
            itemView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    // The detail jump and its click stat need an event listener. Any exception
                    // from openDetail is printed and swallowed so the tap cannot crash the feed.
                    if (getEvnetListener() != null) {
                        statItemClick("jump", "bid", String.valueOf(item.bid), itemIndex);
                        try {
                            item.openDetail(getEvnetListener().getFromActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            final SingleBookItemView view = itemView;
            // The cast assumes the adapter always builds a bottom component with a button. Another
            // component type would throw ClassCastException here.
            SingleBookBottomWithButtonModel btnModel = (SingleBookBottomWithButtonModel) model
                    .getBottomComponent();
            btnModel.clickListener = new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    statItemClick("\u514d\u8d39\u9886", "bid", String.valueOf(item.bid), itemIndex);
                    // A logged-out user's claim is deferred. The next task claims only when the
                    // login step reports 1 and the book has not been marked claimed meanwhile. The
                    // logged-in path instead opens an already-claimed book directly.
                    if (!LoginManager.isLogin()) {
                        // 未登录时先登录，登录成功后再领取
                        ILoginNextTask nextTask = new ILoginNextTask() {
                            @Override
                            public void onNextStep(int nextstep) {
                                if (nextstep == 1) {
                                    if (item.checked != 1) {
                                        if (collectType == 9) {
                                            startFreeObtain(view, item);
                                        } else if (collectType == 10) {
                                            collectBook(view, item);
                                        }
                                    }
                                }
                            }
                        };
                        // The next task must be registered before startLogin so the activity has
                        // it when login finishes. The cast requires the hosting activity to be a
                        // ReaderBaseActivity.
                        ReaderBaseActivity fromActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                        fromActivity.setLoginNextTask(nextTask);
                        fromActivity.startLogin();
                    } else {
                        // Login info is refreshed on every tap by a logged-in user, before the
                        // claimed check decides between reading and claiming.
                        LoginManager.getLoginUser().refreshLoginInfo(ReaderApplication.getApplicationImp());
                        if (item.checked == 1) {
                            JumpActivityUtil.jumpToBook(getEvnetListener().getFromActivity(),
                                    String.valueOf(item.bid), -1, -1L, null);
                        } else {
                            if (collectType == 9) {
                                startFreeObtain(view, item);
                            } else if (collectType == 10) {
                                collectBook(view, item);
                            }
                        }
                    }
                }
            };
            // The listener and state are set on the model first, and refreshBottomComponent then
            // redraws the button from them.
            btnModel.buttonState = 13;
            view.refreshBottomComponent();

            // One exposure stat is sent per bound book, using the same index as its click stats.
            statItemExposure("jump", "bid", String.valueOf(item.bid), i);
        }
    }

    /**
     * Sets the button to processingText with false before the request, and each reply path later
     * replaces that text. The network callbacks arrive asynchronously, which is why the dialog and
     * button changes are posted through runOnMainThread.
     */
    protected void collectBook(final SingleBookItemView view, final DiscountBuyItem discountBuyItem) {
        updateButtonState(view, processingText, false);
        VipCollectDiscountTask task = new VipCollectDiscountTask(adId, selectPrefer, discountBuyItem
                .bid + "", new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, final Exception exception) {
                // On a network error a toast is shown and the button goes back to the claim label
                // with true, so the user can try again.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getString(
                                                R.string.net_not_available),
                                0).show();
                        updateButtonState(view, collectFreeText, true);
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(final ReaderProtocolTask protocolTask, final String response,
                                                final long seqId) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // A reply without "code" defaults to -1 and falls through to showObtainError,
                    // the same as an unknown code.
                    final int code = jsonObject.optInt("code", -1);
                    final String message = jsonObject.optString("message");
                    if (code == 0) {// 正常领取
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Marking the item claimed makes later taps on this button open
                                // the book instead of sending another claim.
                                discountBuyItem.checked = 1;
                                final SimpleDialog dialog = new SimpleDialog(getEvnetListener().getFromActivity());
                                dialog.setDetailText(message);
                                dialog.setTitleText("\u606d\u559c\u4f60\u6210\u529f\u9886\u53d6");
                                dialog.setButtonText("\u7acb\u5373\u9605\u8bfb");
                                dialog.setButtonStyle(com.xx.pay.R.color.common_color_gray100,
                                        R.drawable.shape_roundrect_red_20dp);
                                dialog.setButtonClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        JumpActivityUtil.jumpToBook(
                                                getEvnetListener().getFromActivity(),
                                                discountBuyItem.bid + "", 0, 0, null);
                                        dialog.dismiss();
                                        EventTrackAgent.onClick(v);
                                    }
                                });
                                dialog.show();
                                updateButtonState(view, readNowText, false);
                            }
                        });
                    } else if (code == -102 || code == -103) {// 开通会员，去开通
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                final SimpleDialog dialog = new SimpleDialog(getEvnetListener().getFromActivity());
                                dialog.setTitleText(message);
                                dialog.setButtonText("\u5f00\u901a\u4f1a\u5458");
                                dialog.setButtonStyle(com.xx.pay.R.color.common_color_gold700,
                                        R.drawable.shape_roundrect_golden_20dp);
                                dialog.setButtonClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        JumpActivityUtil.jumpToOpenVip(
                                                getEvnetListener().getFromActivity(),
                                                "by076");
                                        dialog.dismiss();
                                        EventTrackAgent.onClick(v);
                                    }
                                });
                                dialog.show();
                                updateButtonState(view, collectFreeText,
                                        true);
                            }
                        });
                    } else if (code == -104) {// 该书已领取
                        showAlreadyObtained(view);
                    } else {// 领取失败
                        showObtainError(view);
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    showObtainError(view);
                }
            }
        });
        // The task runs only once it is queued here. Everything up to this line only builds the
        // request and its listener.
        ReaderTaskHandler.getInstance().addTask(task);
    }

    @Override
    public int getCategoryType() {
        return this.collectType == 10 ? 17 : 8;
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        // The superclass parse runs first. The card is then rejected unless "bookList" has at
        // least 3 entries, so a list of 2 returns false.
        super.parseData(object);
        JSONArray jsonArray = object.optJSONArray("bookList");
        if (jsonArray == null || jsonArray.length() < 3) {
            return false;
        }

        setColumnId(object.optString("cl"));

        List<DiscountBuyItem> items = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = jsonArray.optJSONObject(i);
            // Non-object entries are skipped after the length check. A list of 3 with one bad
            // entry therefore still succeeds, with 2 books.
            if (data != null) {
                DiscountBuyItem item = new DiscountBuyItem();
                item.parseData(data);
                items.add(item);
            }
        }

        adId = object.optString("adid");
        selectPrefer = object.optString("selectPrefer");

        // The list is replaced rather than appended to, so parsing again does not duplicate books.
        allItems.clear();
        allItems.addAll(items);
        needReload = true;

        return true;
    }
}
