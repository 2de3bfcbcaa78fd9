/*
 * Shows a VIP card that lists three books at a time out of a larger parsed list, each with a
 * button to claim the book for free. `parseData` fills `allItems` and sets `needReload`.
 * `attachView` then uses `selectDisplayItems` to choose `displayItems`, binds the title and its
 * switch action, and binds each book slot. The switch action calls `refresh`, which sets
 * `needReload` again and rebinds at once if the card has a root view. A claim click goes through
 * login if needed. `startFreeObtain` then sends a request, and the reply code decides the toast,
 * the dialog and the button text. Every UI change is routed through `runOnMainThread`.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Looper;
import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.LimitTimeFreeBuyTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByDiscountBuyItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithButtonModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.DiscountBuyItem;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultColumnStat;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.SimpleDialog;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondPageVIPCard extends SecondPageBaseCard {
    /**
     * This is every parsed item. It is only replaced as a whole by `parseData`. Copy-on-write
     * lists let iteration read a stable snapshot while another call clears and refills them.
     */
    protected List<DiscountBuyItem> allItems = new CopyOnWriteArrayList();
    /**
     * These are the indexes picked for the current batch. They are passed back into
     * `Utility.pickIndexes` on the next switch, and stay null until the first pick.
     */
    protected int[] displayIndexes;
    /**
     * This is the subset shown in the slots. It is rebuilt only by `selectDisplayItems`.
     */
    protected List<DiscountBuyItem> displayItems = new CopyOnWriteArrayList();
    /**
     * These are the three slot views. The array length caps how many items `bindSingleBookViews`
     * binds, whatever the size of `displayItems`.
     */
    protected int[] itemViewIds = {R.id.single_book_content1, R.id.single_book_content2, R.id.single_book_content3};
    /**
     * Set when the items or the batch must be chosen again. `attachView` consumes it, so a plain
     * re-attach keeps the current batch.
     */
    protected boolean needReload = false;
    /**
     * The button labels are read once from the app resources when the card is built, and are
     * reused for every state change.
     */
    public String readNowText = ReaderApplication.getApplicationImp().getString(R.string.read_now);
    protected String processingText = ReaderApplication.getApplicationImp().getString(R.string.collect_processing);
    public String collectFreeText = ReaderApplication.getApplicationImp().getString(R.string.collect_free);

    public SecondPageVIPCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
        // Three slots are shown at once. This matches the three entries in `itemViewIds`.
        this.mDispaly = 3;
    }

    /**
     * The title info is bound before the more action because `bindMoreAction` reads back the same
     * title view.
     */
    private void refreshTitleViews() {
        bindTitleInfo();
        bindMoreAction();
    }

    @Override
    protected void bindMoreAction() {
        UnifyCardTitle titleView = getTitleView();
        if (titleView != null) {
            // The switch only appears when there are more items than the three slots. With exactly
            // three, every item is always shown and the right part is hidden.
            boolean canSwitch = this.allItems.size() > 3;
            if (canSwitch) {
                // The values 0 and 8 are the Android visibility constants `VISIBLE` and `GONE`.
                titleView.setRightPartVisibility(0);
                titleView.setStyle(15);
                titleView.setRightText("换一换");
                titleView.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SecondPageVIPCard.this.statItemClick("换一换", "", "", -1);
                        // `refresh` sets `needReload` and re-attaches, so a click shows a new
                        // batch straight away.
                        SecondPageVIPCard.this.refresh();
                        EventTrackAgent.onClick(view);
                    }
                });
                return;
            }
            titleView.setRightPartVisibility(8);
        }
    }

    @Override
    protected void bindTitleInfo() {
        super.bindTitleInfo();
        UnifyCardTitle titleView = getTitleView();
        if (titleView != null) {
            // The base title binding runs first. The style set here is then applied on top of it.
            titleView.setStyle(15);
        }
    }

    /**
     * This is shared by every failure path. It shows a server error toast and puts the button back
     * to the free-claim label with the flag true, so the user can try again.
     */
    public void showObtainError(final SingleBookItemView singleBookItemView) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.author_edit_fenda_server_error), 0).show();
                SecondPageVIPCard.this.updateButtonState(singleBookItemView, SecondPageVIPCard.this.collectFreeText, true);
            }
        });
    }

    public void startFreeObtain(final SingleBookItemView singleBookItemView, final DiscountBuyItem discountBuyItem) {
        // The button is switched to the processing label with the flag false before the request is
        // queued. Every reply path below sets the flag back to true.
        RDM.stat("event_D305", null, ReaderApplication.getApplicationImp());
        updateButtonState(singleBookItemView, this.processingText, false);
        // The request is keyed by the book id as a string. Its listener callbacks may run off the
        // main thread, which is why each UI update goes through `runOnMainThread`.
        LimitTimeFreeBuyTask limitTimeFreeBuyTask = new LimitTimeFreeBuyTask(String.valueOf(discountBuyItem.bid), new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                SecondPageVIPCard.this.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), 0).show();
                        SecondPageVIPCard.this.updateButtonState(singleBookItemView, SecondPageVIPCard.this.collectFreeText, true);
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String str, long j) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    // A reply without a code is read as -1. That falls into the final `else` and
                    // is treated as a generic error.
                    final int optInt = jSONObject.optInt("code", -1);
                    final String optString = jSONObject.optString("message");
                    if (optInt == 0) {
                        // The item is marked as claimed before the bookshelf call. Even if adding
                        // to the shelf fails, a later click opens the reader instead of claiming
                        // again.
                        discountBuyItem.checked = 1;
                        JSAddToBookShelf jSAddToBookShelf = new JSAddToBookShelf(SecondPageVIPCard.this.getEvnetListener().getFromActivity());
                        // The book is added with "0" as the second argument. Only a successful add
                        // switches the button to "read now". A failed add shows the generic error.
                        jSAddToBookShelf.addByIdWithCallBack(String.valueOf(discountBuyItem.bid), "0", new JSAddToBookShelf.AddToBookShelfBehiviorListener() {
                            @Override
                            public void onFailed() {
                                SecondPageVIPCard.this.showObtainError(singleBookItemView);
                            }

                            @Override
                            public void onSuccess() {
                                SecondPageVIPCard.this.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.obtain_and_bookshelf_add_success), 0).show();
                                        SecondPageVIPCard.this.updateButtonState(singleBookItemView, SecondPageVIPCard.this.readNowText, true);
                                    }
                                });
                            }
                        });
                    } else if (optInt == -102 || optInt == -103) {
                        // Show the server message with a button that opens the membership page
                        SecondPageVIPCard.this.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleDialog simpleDialog = new SimpleDialog(SecondPageVIPCard.this.getEvnetListener().getFromActivity());
                                simpleDialog.setTitleText(optString);
                                simpleDialog.setButtonText("开通会员");
                                simpleDialog.setButtonStyle(com.xx.pay.R.color.common_color_gold700, R.drawable.shape_roundrect_golden_20dp);
                                final SimpleDialog simpleDialog2 = simpleDialog;
                                simpleDialog.setButtonClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The membership page is opened with the "by013" source
                                        // tag, and the dialog is closed afterwards.
                                        JumpActivityUtil.openVipPage(SecondPageVIPCard.this.getEvnetListener().getFromActivity(), "by013");
                                        simpleDialog2.dismiss();
                                        EventTrackAgent.onClick(view);
                                    }
                                });
                                simpleDialog.show();
                                // The button goes back to the free-claim label here. Closing the
                                // dialog without buying leaves the claim ready to retry.
                                SecondPageVIPCard.this.updateButtonState(singleBookItemView, SecondPageVIPCard.this.collectFreeText, true);
                            }
                        });
                    } else if (optInt == -1003) {
                        // Code -1003 treats the book as already owned. The button becomes "read
                        // now" instead of showing an error.
                        SecondPageVIPCard.this.showAlreadyObtained(singleBookItemView);
                    } else if (optInt == -1006) {
                        // Codes -1006 and -1009 have their own branches, but they show the same
                        // error as any other code.
                        SecondPageVIPCard.this.showObtainError(singleBookItemView);
                    } else if (optInt == -1009) {
                        SecondPageVIPCard.this.showObtainError(singleBookItemView);
                    } else {
                        SecondPageVIPCard.this.showObtainError(singleBookItemView);
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON, or any other exception while handling it,
                    // ends in the same error toast and button reset.
                    Logger.e("Error", e.getMessage());
                    SecondPageVIPCard.this.showObtainError(singleBookItemView);
                }
            }
        });
        // The request is only sent once it is handed to the shared task handler. Building the task
        // alone sends nothing.
        ReaderTaskHandler.getInstance().addTask(limitTimeFreeBuyTask);
    }

    /**
     * The button is given the read-now label, matching the state after a successful claim.
     */
    public void showAlreadyObtained(final SingleBookItemView singleBookItemView) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.obtain_book_err_has_obtained), 0).show();
                SecondPageVIPCard.this.updateButtonState(singleBookItemView, SecondPageVIPCard.this.readNowText, true);
            }
        });
    }

    /**
     * This binds each shown item to its slot view. It wires up the detail click and the claim
     * button, and records an exposure stat for each bound item. It must run after
     * `selectDisplayItems`, because it only reads `displayItems`.
     */
    protected void bindSingleBookViews() {
        View findCachedView = ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_container);
        // The container's side padding comes from the page decoration, given in dp and turned into
        // pixels. Vertical padding is forced to 0.
        int dpToPx = YWCommonUtil.dpToPx(getBindPage().getDecoration().getPaddingLeft());
        int dpToPx2 = YWCommonUtil.dpToPx(getBindPage().getDecoration().getPaddingRight());
        findCachedView.setPadding(dpToPx, 0, dpToPx2, 0);
        // The loop stops at whichever is smaller: the items shown or the three slot ids. With two
        // items, the third slot is not touched.
        for (int i = 0; i < this.displayItems.size() && i < this.itemViewIds.length; i++) {
            final DiscountBuyItem discountBuyItem = this.displayItems.get(i);
            final SingleBookItemView singleBookItemView = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), this.itemViewIds[i]);
            if (singleBookItemView != null) {
                // The model is built with category type 8, the same value returned by
                // `getCategoryType`.
                SingleBookModel buildDefaultModel = new SingleBookModelByDiscountBuyItemAdapter().buildDefaultModel(discountBuyItem, getCategoryType());
                singleBookItemView.setViewData(buildDefaultModel);
                singleBookItemView.setVisibility(View.VISIBLE);
                // The index is copied into a final local because the anonymous listener can only
                // capture effectively final variables.
                final int i2 = i;
                singleBookItemView.setOnClickListener(new INoDoubleOnClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        // The click does nothing without an event listener. The jump to the detail
                        // page needs it.
                        if (SecondPageVIPCard.this.getEvnetListener() != null) {
                            SecondPageVIPCard.this.statItemClick("jump", "bid", String.valueOf(discountBuyItem.bid), i2);
                            discountBuyItem.jumpToDetail(SecondPageVIPCard.this.getEvnetListener());
                        }
                    }
                });
                // The bottom component of this model is cast to the button model. The claim
                // listener and button state are attached to it, then the view redraws its bottom
                // part.
                SingleBookBottomWithButtonModel singleBookBottomWithButtonModel = (SingleBookBottomWithButtonModel) buildDefaultModel.getBottomComponent();
                final int i3 = i;
                INoDoubleOnClickListener freeObtainListener = new INoDoubleOnClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        SecondPageVIPCard.this.statItemClick("免费领", "bid", String.valueOf(discountBuyItem.bid), i3);
                        // A logged-out user is sent to login first. The claim resumes only when
                        // the login result is 1 and the item has not been claimed in the meantime.
                        if (!LoginManager.isLogin()) {
                            // Continue obtaining the book once login succeeds
                            ILoginNextTask anonymousClass1 = new ILoginNextTask() {
                                @Override
                                public void onNextStep(int i) {
                                    if (i == 1 && discountBuyItem.checked != 1) {
                                        SecondPageVIPCard.this.startFreeObtain(singleBookItemView, discountBuyItem);
                                    }
                                }
                            };
                            ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) SecondPageVIPCard.this.getEvnetListener().getFromActivity();
                            readerBaseActivity.setLoginNextTask(anonymousClass1);
                            readerBaseActivity.startLogin();
                            return;
                        }
                        // Login info is refreshed before acting, then the claimed flag decides the
                        // action. A claimed book opens in the reader from its start; otherwise the
                        // claim request starts.
                        LoginManager.getLoginUser().refreshLoginInfo(ReaderApplication.getApplicationImp());
                        if (discountBuyItem.checked == 1) {
                            JumpActivityUtil.openBookReader(SecondPageVIPCard.this.getEvnetListener().getFromActivity(), String.valueOf(discountBuyItem.bid), -1, -1L, null);
                        } else {
                            SecondPageVIPCard.this.startFreeObtain(singleBookItemView, discountBuyItem);
                        }
                    }
                };
                singleBookBottomWithButtonModel.clickListener = freeObtainListener;
                singleBookBottomWithButtonModel.buttonState = 13;
                singleBookItemView.refreshBottomComponent();
                // Exposure uses the same "jump"/"bid" labels and slot index as the click stat, so
                // views and clicks can be matched.
                statItemExposure("jump", "bid", String.valueOf(discountBuyItem.bid), i);
            }
        }
    }

    /**
     * With more items than slots, a new set of indexes is picked, using the previous set as input.
     * If the pick returns null, `displayItems` is left as it was. Otherwise every item is shown in
     * its list order. For example, five items give three picked indexes, while three items are all
     * copied.
     */
    protected void selectDisplayItems() {
        int size = this.allItems.size();
        if (this.allItems.size() > this.mDispaly) {
            // More items than slots: pick a new set of indexes for this batch
            this.displayIndexes = Utility.pickIndexes(this.displayIndexes, size, this.mDispaly);
            int[] iArr = this.displayIndexes;
            if (iArr != null) {
                this.displayItems.clear();
                // This reads `mDispaly` entries from the picked array. It relies on `pickIndexes`
                // returning at least that many valid indexes into `allItems`.
                for (int i = 0; i < this.mDispaly; i++) {
                    this.displayItems.add(this.allItems.get(iArr[i]));
                }
                return;
            }
            return;
        }
        int size2 = this.allItems.size();
        this.displayItems.clear();
        for (int i2 = 0; i2 < size2; i2++) {
            this.displayItems.add(this.allItems.get(i2));
        }
    }

    @Override
    public int getCategoryType() {
        return 8;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_vip_limit_card;
    }

    /**
     * The runnable runs at once on the main thread. Otherwise it is posted through the host
     * activity. With no listener or activity it is never run, so UI updates from late replies are
     * dropped.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
    }

    /**
     * This does nothing unless the view has a model whose bottom part is a button model. The text
     * and flag are stored on that model, then only the bottom part is redrawn.
     */
    public void updateButtonState(SingleBookItemView singleBookItemView, String str, boolean z) {
        if (singleBookItemView != null && singleBookItemView.getSingleBookModel() != null) {
            BaseBookComponentModel bottomComponent = singleBookItemView.getSingleBookModel().getBottomComponent();
            if (bottomComponent instanceof SingleBookBottomWithButtonModel) {
                ((SingleBookBottomWithButtonModel) bottomComponent).setStatus(z, str);
                singleBookItemView.refreshBottomComponent();
            }
        }
    }

    @Override
    public void attachView() {
        // Statistics are bound and the column exposure is recorded on every attach, before the
        // content is rebound.
        StatisticsBinder.bindStatistical(getCardRootView(), new DefaultColumnStat(getColumnId()));
        statColumnExposure();
        // The batch is only chosen again after a parse or refresh. Clearing the flag first keeps
        // repeated attaches from reshuffling the books.
        if (this.needReload) {
            this.needReload = false;
            selectDisplayItems();
        }
        refreshTitleViews();
        bindSingleBookViews();
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // The page decoration is replaced with zero padding on all sides and a top-left corner
        // radius of 20. Returning true tells the caller this card supplies its own decoration.
        CardDecorationModel build = getBindPage().getDecoration().build();
        build.setPaddingBottom(0);
        build.setPaddingRight(0);
        build.setPaddingLeft(0);
        build.setPaddingTop(0);
        build.setRadiusTopLeft(20);
        build.setRadiusTopLeft(20);
        setCardDecorationModel(build);
        return true;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // The base parse runs first and its result is ignored. Acceptance depends only on the
        // "list" array below.
        super.parseData(jSONObject);
        JSONArray optJSONArray = jSONObject.optJSONArray("list");
        // Fewer than three entries rejects the card, and the items parsed earlier stay in place.
        if (optJSONArray == null || optJSONArray.length() < 3) {
            return false;
        }
        // Items are collected in a local list first, so `allItems` is only cleared and refilled
        // after the loop finishes. Entries that are not JSON objects are skipped, so the final
        // count can be below three.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            if (optJSONObject != null) {
                DiscountBuyItem discountBuyItem = new DiscountBuyItem();
                discountBuyItem.parseData(optJSONObject);
                arrayList.add(discountBuyItem);
            }
        }
        this.allItems.clear();
        this.allItems.addAll(arrayList);
        // The new items are only shown on the next `attachView`, which picks a fresh batch.
        this.needReload = true;
        return true;
    }

    @Override
    public void refresh() {
        // If the card has no root view yet, the flag alone makes the next attach pick a new batch.
        super.refresh();
        this.needReload = true;
        if (getCardRootView() != null) {
            attachView();
        }
    }
}
