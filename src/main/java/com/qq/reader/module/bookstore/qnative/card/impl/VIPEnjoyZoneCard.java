/*
 * Drives a bookstore card that shows a horizontal row of tabs parsed from server JSON, each tab
 * carrying its own list of books, discounted books or comics, and a content area showing up to
 * three of them. parseData fills the tab list and sets needReload; attachView then resolves the
 * user state, binds the title and bottom bar, builds the tab list and binds the selected tab, then
 * sends exposure statistics and clears needReload. Selecting a tab runs setTabItems, showContent
 * and updateTabHeader in that order, so the item list, the inflated content view and the
 * title/bottom texts stay in step. Discount-tab buttons start a claim request whose JSON result
 * code decides between adding to the shelf, an already-claimed notice and an error. Exposure and
 * click events share selectedTabId and selectedBookIds, which every bind method overwrites.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.LimitTimeFreeBuyTask;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByComicItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByDiscountBuyItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithButtonModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.card.widget.VIPEnjoyZoneTabView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.ComicItem;
import com.qq.reader.module.bookstore.qnative.item.DiscountBuyItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerMonthAreaPage;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.module.feed.card.view.FeedMonthVIPEnjoyBottom;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.model.DefaultColumnStat;
import com.qq.reader.view.HorizontalRecyclerView;
import com.qq.reader.view.ReaderToast;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VIPEnjoyZoneCard extends ColCard_Books {
    /**
     * Holds the inflated content view for the current tab; showContent adds a view only when this
     * container has no children, so it carries at most the one view it added.
     */
    private LinearLayout contentContainer;
    /**
     * Inflated layout of the current tab; reused as is when showContent is called with newInstance
     * false, and reset to null whenever the container is cleared.
     */
    private View contentView;
    private String topDesc;
    private String topUrl;
    private int topShowMore;
    /**
     * Read only by getBookCoverType: 3 selects the secondary cover type, every other value the
     * default one.
     */
    private int coverStyle;
    /**
     * One entry per tab, rebuilt by parseData. A newly built HorizontalListAdapter receives this
     * same list object, so clearing and refilling it here changes what that adapter sees.
     */
    private List<VIPEnjoyZoneItem> items = new ArrayList<>();
    /**
     * The items currently on screen, at most mDispaly of them, in display order; statItemsExposure
     * casts them according to the selected tab's type.
     */
    private List<Item> currentItems = new ArrayList<>();

    /**
     * Chosen by updateTabHeader: 0 makes a bottom-bar click call loginThenJump("by011"), 1 makes
     * it open goOpenVipWithMonths with monthsLeft; other values make the click do nothing but
     * track.
     */
    private int moreMode;
    private FeedMonthVIPEnjoyBottom bottomView;
    private Button moreButton;
    /**
     * Only ever set to 1 or 3 by updateTabHeader; the bottom-bar click acts only on those two
     * values.
     */
    private int monthsLeft;
    private HorizontalListAdapter tabAdapter;
    /**
     * True from parseData until attachView finishes; while true, initTabList builds a fresh
     * adapter and setTabItems calls shuffleDisplayOrder for tab type 1.
     */
    private boolean needReload;
    /**
     * Set by updateTabHeader from the tab's type: 1 gives 5, 2 gives 2, 3 to 5 give 3. The title's
     * right-action listener branches on it.
     */
    private int currentTabType;
    private String selectedTabId;
    /**
     * Comma-separated ids of the items just bound, or a single id after an item click; sent as
     * "bid" by cardExposure and reportTabClick.
     */
    private String selectedBookIds;
    private LoginUser loginUser;
    /**
     * 0 when no one is logged in, 1 when presetUserState is 1, otherwise the value of
     * getLoginType. The claim button, updateTabHeader and the tab views all read it.
     */
    int userStatus;
    private int presetUserState;
    /**
     * Tab type last passed to showContent; the right action uses it to rebind the content after a
     * refresh.
     */
    private int contentType;
    /**
     * Built with String.valueOf(optInt), so a missing "mcid" key becomes "0" rather than an empty
     * string.
     */
    private String mcid;

    /**
     * Reports one exposure per visible item, then one for the tab's action with position -1. The
     * cast for each tab type matches the class parseData created for it: DiscountBuyItem for 1,
     * ComicItem for 4, BookItem otherwise. Any exception in a branch is printed and stops the
     * remaining reports of that branch.
     */
    private void statItemsExposure() {
        // Guards against a selected position left over from a longer tab list.
        if (tabAdapter.getCurrentPosition() >= items.size()) return;
        VIPEnjoyZoneItem selectedItem = items.get(tabAdapter.getCurrentPosition());
        if (selectedItem == null) return;
        switch (selectedItem.getTabType()) {
            case 1:
                try {
                    // Bounded by both mDispaly and the list size, so a tab with fewer than three
                    // items reports only those it has.
                    for (int i = 0; i < mDispaly && i < currentItems.size(); i++) {
                        DiscountBuyItem item = (DiscountBuyItem) this.currentItems.get(i);
                        statItemExposure("bid", String.valueOf(item.bid), i);
                    }
                    statItemExposure("jump","lead openvip",-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    for (int i = 0; i < mDispaly && i < currentItems.size(); i++) {
                        BookItem item = (BookItem) this.currentItems.get(i);
                        statItemExposure("bid", String.valueOf(item.getBookId()), i);
                    }
                    statItemExposure("more",null,-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
            case 5:
                try {
                    for (int i = 0; i < mDispaly && i < currentItems.size(); i++) {
                        BookItem item = (BookItem) this.currentItems.get(i);
                        statItemExposure("bid", String.valueOf(item.getBookId()), i);
                    }
                    statItemExposure("exchange",null,-1);
                    System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    for (int i = 0; i < mDispaly && i < currentItems.size(); i++) {
                        ComicItem item = (ComicItem) this.currentItems.get(i);
                        statItemExposure("bid", String.valueOf(item.comicId), i);
                    }
                    statItemExposure("exchange",null,-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With really false only the page-selected check applies, which is how cardExposure calls it.
     * With really true the root view must also have a parent and getGlobalVisibleRect must report
     * some part on screen. The bound page is cast to NativeServerMonthAreaPage, so this card needs
     * that page type.
     */
    private boolean isVisibleForExposure(boolean really) {
        if (((NativeServerMonthAreaPage) getBindPage()).isPageSelected()) {
            if (!really) return true;
            View view = getCardRootView();
            if (view == null) return false;
            View viewParent = (View) view.getParent();
            if (viewParent == null) return false;
            Rect rect = new Rect();
            return view.getGlobalVisibleRect(rect);
        }
        return false;
    }


    /**
     * presetUserState takes precedence over the login check. When nobody is logged in loginUser
     * keeps whatever value it held before, so code reading it must first check userStatus.
     */
    private void initUserState() {
        if (presetUserState == 1) {
            loginUser = getLoginUser();
            userStatus = 1;
        } else if (isLogin()) {
            loginUser = getLoginUser();
            userStatus = loginUser.getLoginType(ReaderApplication.getApplicationImp());
        } else {
            userStatus = 0;
        }
    }

    /**
     * 请求刷新页面数据
     */
    final void requestReload() {
        // Hands the page's event listener a bundle with function_type 4 and need_reload true;
        // getEvnetListener must be non-null when this runs.
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 4);
        bundle.putBoolean("need_reload", true);
        getEvnetListener().doFunction(bundle);
    }

    /**
     * 主线程中执行任务
     */
    final void runOnUi(Runnable runnable) {
        // When the listener or its activity is gone the runnable is dropped without running.
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
    }

    /**
     * 领取限时免费图书
     *
     * @param bookView 点击的单本控件
     * @param item     图书数据
     */
    final void claimDiscountBook(final SingleBookItemView bookView, final DiscountBuyItem item) {
        // The stat event is sent before the button changes, so it counts every claim attempt
        // including ones that later fail.
        RDM.stat("event_D305", null, ReaderApplication.getApplicationImp());
        // The button is disabled before the request so repeated taps don't send it again.
        // Connection and server errors re-enable it as "免费领". A response that isn't JSON is
        // logged and handled as a server error.
        setButtonState(bookView, "领取中...", false);
        // The task runs through ReaderTaskHandler and its callbacks can arrive off the main
        // thread, which is why the toasts and the error-path button resets are posted through
        // runOnUi.
        LimitTimeFreeBuyTask task = new LimitTimeFreeBuyTask(String.valueOf(item.bid), new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.net_not_available),
                                Toast.LENGTH_SHORT).show();
                        setButtonState(bookView, "免费领", true);
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                try {
                    // optInt with default -1 sends a response without a "code" field down the
                    // generic error branch. Example: {"code":-1003} shows the already-claimed
                    // notice, {"code":0} starts the shelf add, anything else shows the
                    // server-error toast.
                    int code = new JSONObject(s).optInt("code", -1);
                    if (code == 0) {
                        //领取成功
                        JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(getEvnetListener().getFromActivity());
                        // Success here toasts, opens the book, marks the button "已领取" and asks the
                        // page to reload; failure re-enables the button through showClaimError.
                        jsAddToBookShelf.addByIdWithCallBack(String.valueOf(item.bid), "0", new JSAddToBookShelf.AddToBookShelfBehiviorListener() {
                            @Override
                            public void onSuccess() {
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                                ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.obtain_and_bookshelf_add_success),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                JumpActivityUtil.openBook(getEvnetListener().getFromActivity(), String.valueOf(item.bid), null, null, null);
                                setButtonState(bookView, "已领取", false);
                                // Reload runs after the button update so the page fetches data
                                // reflecting the claimed book.
                                requestReload();
                            }

                            @Override
                            public void onFailed() {
                                showClaimError(bookView);
                            }
                        });
                    } else if (code == -1003) {
                        //领取过了
                        showAlreadyClaimed(bookView);
                    } else if (code == -1006) {
                        showClaimError(bookView);
                    } else if (code == -1009) {
                        showClaimError(bookView);
                    } else {
                        showClaimError(bookView);
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    showClaimError(bookView);
                }

            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 用当前tab的图书填充卡片数据
     *
     * @param books   图书列表
     * @param tabType tab类型
     */
    private void setTabItems(List<Item> books, int tabType) {
        // The card's item list is cleared first, so a null or empty books list leaves it empty and
        // the bind methods return without drawing anything.
        getItemList().clear();
        if (books != null && books.size() != 0) {
            for (int i = 0, n = books.size(); i < n; i++) {
                addItem(books.get(i));
            }
            // Only tab type 1 on a fresh parse gets a new order; every other case clears
            // displayOrder so the bind methods show items in server order.
            if (needReload && tabType == 1) {
                shuffleDisplayOrder();
            } else {
                displayOrder = null;
            }
        }
    }

    /**
     * 设置领取状态按钮状态
     *
     * @param bookView 图书
     * @param text     文本
     * @param enable   可用状态
     */
    final void setButtonState(SingleBookItemView bookView, String text, boolean enable) {
        // Silently does nothing when the view or its model is missing or when the bottom component
        // is not a button model, so callers may pass any book view.
        if (bookView == null || bookView.getSingleBookModel() == null)
            return;
        BaseBookComponentModel bottomComponent = bookView.getSingleBookModel().getBottomComponent();
        if (bottomComponent instanceof SingleBookBottomWithButtonModel) {
            ((SingleBookBottomWithButtonModel) bottomComponent).setStatus(enable, text);
            // The model change alone does not redraw; refreshBottomComponent pushes the new text
            // and enabled state into the view.
            bookView.refreshBottomComponent();
        }
    }

    /**
     * 跳转到二级搜索页面
     */
    private void jumpToSearchList() {
        RDM.stat("event_C292", null, ReaderApplication.getApplicationImp());
        // Both the code and the name come from the page bundle's KEY_ACTIONTAG; an unknown tag
        // yields empty strings for both.
        String code = getActionTagCode();
        ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel> lv3 = new ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel>();
        // A single level-three initial-data entry: sub id 2 selected, item id 1 selected, and that
        // item hidden from the list.
        SearchTabInfo.SearchActionTagLv3InitialDataModel lv30 = new SearchTabInfo.SearchActionTagLv3InitialDataModel();
        lv30.selectedSubId = 2;
        lv30.selectedItemIds = new int[]{1};
        lv30.itemShouldInvisible = true;
        lv3.add(lv30);
        String name = getActionTagName();
        JumpActivityUtil.goSearchActionTag(getEvnetListener().getFromActivity(), ",-1,"+ "1" + ",-1,-1" + ",6", code, name, lv3, null, null);
    }

    /**
     * 登陆后跳转页面
     */
    final void loginThenJump(final String targetUrl) {
        // When logged out, the jump is deferred: the activity stores the next-task and starts
        // login, and only a callback with arg1 == 1 reloads and opens the target. The activity
        // must be a ReaderBaseActivity for the cast to hold.
        if (!LoginManager.isLogin()) {
            ILoginNextTask task = new ILoginNextTask() {
                @Override
                public void onNextStep(int arg1) {
                    if (arg1 == 1) {
                        requestReload();
                        JumpActivityUtil.goOpenVip(getEvnetListener().getFromActivity(), targetUrl);
                    }
                }
            };
            ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            activity.setLoginNextTask(task);
            activity.startLogin();
        } else {
            JumpActivityUtil.goOpenVip(getEvnetListener().getFromActivity(), targetUrl);
        }
    }

    private void updateTabHeader(VIPEnjoyZoneItem bean) {
        // Each tab-type group sets currentTabType, the right-hand title text and, by userStatus,
        // the bottom text and moreMode. Status 1 derives the text from the months until the parsed
        // date; status 2 disables the bar with no text; any other status uses the bottom text of
        // the tab at fixed index 0, 1 or 2, so that case needs at least that many tabs.
        String moreDesc = null;
        String rightDesc = null;
        Map<String, String> statMap = new HashMap<>();
        //不同入口数据分别处理
        switch (bean.getTabType()) {
            case 1:
                currentTabType = 5;
                switch (userStatus) {
                    case 1:
                        try {
                            // Example: a date 300 days ahead gives floor(300 / 31.0) = 9 months,
                            // which takes the second branch and sets monthsLeft to 3 and moreMode
                            // to 1.
                            int currentMonths = getMonthsSinceStart();
                            Logger.i("VIPEnjoyZoneCard", "currentMonths: " + currentMonths);
                            // A negative month count means the end date has passed. It matches
                            // neither branch, nor does twelve or more, so moreDesc stays null and
                            // moreMode keeps whatever the last bind left.
                            if (currentMonths >= 0 && currentMonths < 9) {
                                moreDesc = bean.getBottomDesc() + " >";
                                moreMode = 0;

                                statMap.put("origin", "1");
                                RDM.stat("event_Z619", statMap, ReaderApplication.getApplicationImp());
                            } else if (currentMonths >= 9 && currentMonths < 12) {
                                int tempMonths = 12 - currentMonths;
                                // 12 - currentMonths maps 9 and 10 to 3 and maps 11 to 1. The
                                // bottom click only acts on 1 or 3.
                                monthsLeft = tempMonths <= 1 ? tempMonths : 3;
                                moreDesc = bean.getBottomDesc() + " >";
                                moreMode = 1;

                                statMap.put("origin", "2");
                                RDM.stat("event_Z619", statMap, ReaderApplication.getApplicationImp());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The bar is enabled after the month check even when neither month branch
                        // matched.
                        bottomView.setEnabled(true);
                        moreButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        rightDesc = "全部特权";
                        break;
                    case 2:

                        bottomView.setEnabled(false);
                        moreDesc = null;

                        moreButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        rightDesc = "全部特权";
                        break;
                    default:
                        moreDesc = items.get(0).getBottomDesc() + " >";
                        moreMode = 0;
                        bottomView.setEnabled(true);
                        // This colour is provisional: the end of the method sets the colour again
                        // whenever it gets that far.
                        bottomView.setTextColor(R.color.common_color_gray400);

                        moreButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        rightDesc = "全部特权";

                        statMap.put("origin", "0");
                        RDM.stat("event_Z619", statMap, ReaderApplication.getApplicationImp());
                        break;
                }
                break;
            case 2:
                // Same thresholds as tab type 1, with the month count computed inline instead of
                // through getMonthsSinceStart; a ParseException leaves moreDesc null.
                currentTabType = 2;
                switch (userStatus) {
                    case 1:
                        try {
                            String openDateStr = loginUser.getVipEndTime(ReaderApplication.getApplicationImp());
                            Date openDate = new SimpleDateFormat("yyyy-MM-dd").parse(openDateStr);
                            int currentMonths = calcMonthsBetween(new Date(), openDate);
                            Logger.i("VIPEnjoyZoneCard", "currentMonths: " + currentMonths);
                            if (currentMonths >= 0 && currentMonths < 9) {
                                moreDesc = bean.getBottomDesc() + " >";
                                moreMode = 0;

                                statMap.put("origin", "1");
                                RDM.stat("event_Z619", statMap, ReaderApplication.getApplicationImp());
                            } else if (currentMonths >= 9 && currentMonths < 12) {
                                int tempMonths = 12 - currentMonths;
                                monthsLeft = tempMonths <= 1 ? tempMonths : 3;
                                moreDesc = bean.getBottomDesc() + " >";
                                moreMode = 1;

                                statMap.put("origin", "2");
                                RDM.stat("event_Z619", statMap, ReaderApplication.getApplicationImp());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        bottomView.setEnabled(true);
                        moreButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        rightDesc = "全部";
                        break;
                    case 2:

                        bottomView.setEnabled(false);
                        moreDesc = null;

                        moreButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        rightDesc = "全部";
                        break;
                    default:
                        moreDesc = items.get(1).getBottomDesc() + " >";
                        moreMode = 0;
                        bottomView.setEnabled(true);
                        bottomView.setTextColor(R.color.common_color_gray400);

                        moreButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        rightDesc = "全部";

                        statMap.put("origin", "0");
                        RDM.stat("event_Z619", statMap, ReaderApplication.getApplicationImp());
                        break;
                }
                break;
            case 3:
            case 4:
            case 5:
                // Tab types 3, 4 and 5 share one header; their right text "换一换" pairs with
                // currentTabType 3, which makes the right action reorder and rebind the content.
                currentTabType = 3;
                switch (userStatus) {
                    case 1:
                        try {
                            String openDateStr = loginUser.getVipEndTime(ReaderApplication.getApplicationImp());
                            Date openDate = new SimpleDateFormat("yyyy-MM-dd").parse(openDateStr);
                            int currentMonths = calcMonthsBetween(new Date(), openDate);
                            Logger.i("VIPEnjoyZoneCard", "currentMonths: " + currentMonths);
                            if (currentMonths >= 0 && currentMonths < 9) {
                                moreDesc = bean.getBottomDesc() + " >";
                                moreMode = 0;

                                statMap.put("origin", "1");
                                RDM.stat("event_Z619", statMap, ReaderApplication.getApplicationImp());
                            } else if (currentMonths >= 9 && currentMonths < 12) {
                                int tempMonths = 12 - currentMonths;
                                monthsLeft = tempMonths <= 1 ? tempMonths : 3;
                                moreDesc = bean.getBottomDesc() + " >";
                                moreMode = 1;

                                statMap.put("origin", "2");
                                RDM.stat("event_Z619", statMap, ReaderApplication.getApplicationImp());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        bottomView.setEnabled(true);
                        moreButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        rightDesc = "换一换";
                        break;
                    case 2:

                        bottomView.setEnabled(false);
                        moreDesc = null;

                        moreButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        rightDesc = "换一换";
                        break;
                    default:
                        moreDesc = items.get(2).getBottomDesc() + " >";
                        moreMode = 0;
                        bottomView.setEnabled(true);
                        bottomView.setTextColor(R.color.common_color_gray400);

                        moreButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        rightDesc = "换一换";

                        statMap.put("origin", "0");
                        RDM.stat("event_Z619", statMap, ReaderApplication.getApplicationImp());
                        break;
                }
                break;
        }
        // A tab type outside 1 to 5 leaves rightDesc null, and presetUserState 1 hides the bar
        // too; either way the method returns before touching the title.
        if (TextUtils.isEmpty(rightDesc) || presetUserState == 1 ) {
            bottomView.setVisibility(View.GONE);
            return;
        }
        UnifyCardTitle cardtitle = (UnifyCardTitle) findCachedView(getCardRootView(), com.xx.reader.R.id.card_title);
        cardtitle.setRightText(rightDesc);
        cardtitle.setRightIconDrawableId(com.xx.reader.R.drawable.icon_look_more_arrow);
        // moreDesc may be null here for status 2 or an out-of-range month count; it is passed
        // through as is.
        bottomView.setText(moreDesc);
        bottomView.setVisibility(View.VISIBLE);
        // The final colour follows moreButton's enabled state, not the value just given to
        // bottomView.setEnabled.
        if (moreButton.isEnabled()) {
            bottomView.setTextColor(R.color.common_color_orange600);
        } else {
            bottomView.setTextColor(R.color.common_color_gray400);
        }
    }


    /**
     * 显示领取错误信息
     */
    final void showClaimError(final SingleBookItemView bookView) {
        // Posted to the UI thread because it is called from network callbacks; it restores the
        // button to "免费领" so the user can retry.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.author_edit_fenda_server_error),
                        Toast.LENGTH_SHORT).show();
                setButtonState(bookView, "免费领", true);
            }
        });
    }

    /**
     * 按数量显示前几个子view，其余隐藏
     *
     * @param visibleNum 显示的数量
     * @param ids        子view的id
     * @param parentView 父view
     */
    private void setChildrenVisibility(int visibleNum, int[] ids, View parentView) {
        // Example: with three ids and visibleNum 2, the first two views are made visible and the
        // third is set to GONE. Exceptions from the lookups are printed, not thrown.
        try {

            for (int i = 0; i < Math.max(ids.length, visibleNum); i++) {
                if (i < visibleNum)
                    findCachedView(parentView, ids[i]).setVisibility(View.VISIBLE);
                else
                    findCachedView(parentView, ids[i]).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param newInstance 是否重新创建内容view
     * @param tabType     tab type
     */
    private void showContent(int position, final int tabType, boolean newInstance, String tabCardId) {
        // The column id is set before binding so statistics bound inside the bind methods use this
        // tab's card id.
        setColumnId(tabCardId);
        // Position comes from tabTypeToIndex: 0 binds discounted books, 1 books or comics, 2 the
        // other layout. The reuse branch rebinds the existing view without inflating, so it relies
        // on that view having the slot ids the binder looks up.
        if (!newInstance && contentView != null) {
            switch (position) {
                case 0:
                    bindDiscountBooks(contentView, tabType);
                    break;
                case 1:
                    bindBooks(contentView, tabType);
                    break;
                case 2:
                    bindPlaceholders(contentView, tabType);
                    break;
            }
        } else {
            // Removing the old view and nulling contentView is what lets the add below happen,
            // since it only adds into an empty container.
            if (contentContainer.getChildCount() > 0) {
                contentContainer.removeAllViews();
                contentView = null;
            }
            switch (position) {
                case 0:
                    // Inflated with a null parent; the view is attached to contentContainer
                    // afterwards, so its layout params come from there.
                    contentView = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(com.xx.reader.R.layout.qr_layout_vertical_three_single_book, null);
                    bindDiscountBooks(contentView, tabType);
                    break;
                case 1:
                    contentView = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(com.xx.reader.R.layout.qr_layout_vertical_three_single_book, null);
                    bindBooks(contentView, tabType);
                    break;
                case 2:
                    contentView = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(com.xx.reader.R.layout.localstore_card_vip_enjoy_content2, null);
                    bindPlaceholders(contentView, tabType);
                    break;
            }
            // A position outside 0 to 2 leaves contentView null and nothing is added.
            if (contentView != null && contentView.getParent() == null) {
                if (contentContainer.getChildCount() == 0) {
                    DefaultColumnStat columnStat = new DefaultColumnStat(tabCardId);
                    // Statistics are bound only when the view is newly attached, so the reuse path
                    // keeps the column stat bound earlier.
                    StatisticsBinder.bindStatisticalWithTrack(contentView, columnStat, false);
                    contentContainer.addView(contentView);
                }
            }
        }
        // Stored after binding so the right action later rebinds with the same tab type.
        this.contentType = tabType;
    }

    private void bindDiscountBooks(View contentView, final int tabType) {
        // An empty item list leaves currentItems, the slots and the selected ids from the previous
        // bind untouched.
        if (getItemList().size() == 0) return;
        final int[] contents = { com.xx.reader.R.id.single_book_content1, com.xx.reader.R.id.single_book_content2, com.xx.reader.R.id.single_book_content3 };
        currentItems.clear();
        // When displayOrder is set, slot i shows getItemList().get(displayOrder[i]); otherwise
        // items appear in list order, in both cases capped at mDispaly and the list size.
        if (this.displayOrder != null) {
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                currentItems.add(getItemList().get(this.displayOrder[i]));
            }
        } else {
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                currentItems.add(getItemList().get(i));
            }
        }
        int bookNum = 3;
        if (currentItems.size() <= 3) bookNum = currentItems.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bookNum; i++) {
            DiscountBuyItem item = (DiscountBuyItem) this.currentItems.get(i);

            sb.append(String.valueOf(item.bid));

            // Builds the "bid" value: ids 11, 12 and 13 give "11,12,13", with no comma after the
            // last one.
            if (i != bookNum - 1) sb.append(",");
            // Slots are looked up by fixed ids; bookNum never exceeds three, the length of
            // contents.
            final SingleBookItemView bookView = (SingleBookItemView) findCachedView(contentView, contents[i]);
            if (bookView != null) {
                SingleBookModelByDiscountBuyItemAdapter adapter = new SingleBookModelByDiscountBuyItemAdapter();
                SingleBookModel model = adapter.buildModelWithCover(item, 8, getBookCoverType());
                bookView.setViewData(model);
                bookView.setVisibility(View.VISIBLE);
                final int position = i;
                bookView.setOnClickListener(new INoDoubleOnClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getEvnetListener() != null) {
                            statItemClick("bid", String.valueOf(item.bid), position);
                            item.jumpToDetail(getEvnetListener());
                            selectedTabId = String.valueOf(tabType);
                            selectedBookIds = String.valueOf(item.bid);
                            reportTabClick();
                        }
                    }
                });
                // The model built for a discount item is expected to carry a button bottom
                // component; the cast fails otherwise.
                SingleBookBottomWithButtonModel buttonModel = (SingleBookBottomWithButtonModel) model.getBottomComponent();
                buttonModel.clickListener = new INoDoubleOnClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Status 1 or 2 claims at once. Otherwise a logged-out user is sent to
                        // login first and a logged-in one straight to the by023 open page.
                        if (1 == userStatus || 2 == userStatus) {
                            claimDiscountBook(bookView, item);

                        } else {
                            if (!LoginManager.isLogin()) {
                                ILoginNextTask task = new ILoginNextTask() {
                                    @Override
                                    public void onNextStep(int arg1) {
                                        if (arg1 == 1) {
                                            requestReload();
                                            LoginUser currentUser = getLoginUser();
                                            if (isLogin()) {
                                                // userStatus still holds the pre-login value here,
                                                // so the login type is read again from the freshly
                                                // logged-in user to decide between claiming and
                                                // opening the by023 page.
                                                if (1 != currentUser.getLoginType(ReaderApplication.getApplicationImp())
                                                        && 2 != currentUser.getLoginType(ReaderApplication.getApplicationImp())) {
                                                    loginThenJump("by023");
                                                } else {
                                                    claimDiscountBook(bookView, item);
                                                }
                                            }
                                        }
                                    }
                                };
                                ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                                activity.setLoginNextTask(task);
                                activity.startLogin();

                            } else {
                                loginThenJump("by023");
                            }
                        }
                        // Sent on every button click, whichever branch ran above.
                        Map<String, String> statMap = new HashMap<>(2);
                        statMap.put("origin", getOriginCode());
                        statMap.put("bid", String.valueOf(item.bid));
                        RDM.stat("event_Z694", statMap, getEvnetListener().getFromActivity());
                    }
                };
                // The new click listener lives on the model, so the bottom component is refreshed
                // to pick it up.
                bookView.refreshBottomComponent();
            }
        }
        // Hides the slots left over when a tab has fewer than three items.
        setChildrenVisibility(bookNum, contents, contentView);

        // Recorded after binding; an item click later replaces selectedBookIds with just that
        // item's id.
        selectedTabId = String.valueOf(tabType);
        selectedBookIds = sb.toString();
    }

    private void bindBooks(View contentView, final int tabType) {
        // Same early return as bindDiscountBooks: nothing is rebound when the list is empty.
        if (getItemList().size() == 0) return;
        final int[] contents = { com.xx.reader.R.id.single_book_content1, com.xx.reader.R.id.single_book_content2, com.xx.reader.R.id.single_book_content3 };
        int bookNum = 3;
        StringBuilder sb = new StringBuilder();
        // Tab type 4 holds ComicItem objects built by parseData, so it uses the comic model
        // adapter; every other tab type here holds BookItem objects.
        if (tabType == 4) {
            currentItems.clear();
            if (this.displayOrder != null) {
                for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                    currentItems.add(getItemList().get(this.displayOrder[i]));
                }
            } else {
                for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                    currentItems.add(getItemList().get(i));
                }
            }
            if (currentItems.size() <= 3) bookNum = currentItems.size();
            for (int i = 0; i < bookNum; i++) {
                final ComicItem item = (ComicItem) this.currentItems.get(i);

                sb.append(String.valueOf(item.comicId));

                if (i != bookNum - 1) sb.append(",");
                final SingleBookItemView bookView = (SingleBookItemView) findCachedView(contentView, contents[i]);
                if (bookView != null) {
                    final int position = i;
                    bookView.setViewData(new SingleBookModelByComicItemAdapter().buildModelWithCover(item, 7, getBookCoverType()));
                    bookView.setVisibility(View.VISIBLE);
                    bookView.setOnClickListener(new INoDoubleOnClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // A click records the item stat, hands the item the event listener and
                            // reports the click with this comic's id.
                            if (getEvnetListener() != null) {
                                statItemClick("bid", String.valueOf(item.comicId), position);
                                item.setEventListener(getEvnetListener());
                                selectedBookIds = String.valueOf(item.comicId);
                                reportTabClick();
                            }
                        }
                    });

                }
            }
            setChildrenVisibility(bookNum, contents, contentView);
        } else {
            currentItems.clear();
            if (this.displayOrder != null) {
                for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                    currentItems.add(getItemList().get(this.displayOrder[i]));
                }
            } else {
                for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                    currentItems.add(getItemList().get(i));
                }
            }
            bookNum = 3;
            if (currentItems.size() <= 3) bookNum = currentItems.size();
            for (int i = 0; i < bookNum; i++) {
                final BookItem item = (BookItem) this.currentItems.get(i);

                sb.append(String.valueOf(item.getBookId()));

                if (i != bookNum - 1) sb.append(",");
                final SingleBookItemView bookView = (SingleBookItemView) findCachedView(contentView, contents[i]);
                if (bookView != null) {
                    bookView.setViewData(new SingleBookModelByBookItemAdapter().buildModelWithCover(item, 3, getBookCoverType()));
                    bookView.setVisibility(View.VISIBLE);
                    final int position = i;
                    bookView.setOnClickListener(new INoDoubleOnClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // A click records the item stat, opens the book's detail through the
                            // event listener, then reports it with this book's id as the selected
                            // id.
                            if (getEvnetListener() != null) {
                                statItemClick("bid", String.valueOf(item.getBookId()), position);
                                item.openDetail(getEvnetListener());
                                selectedTabId = String.valueOf(tabType);
                                selectedBookIds = String.valueOf(item.getBookId());
                                reportTabClick();
                            }
                        }
                    });
                }
            }
            setChildrenVisibility(bookNum, contents, contentView);
        }
        // Written after either branch, so the exposure that follows reports the ids of the books
        // just bound.
        selectedTabId = String.valueOf(tabType);
        selectedBookIds = sb.toString();

    }

    private void bindPlaceholders(View contentView, final int tabType) {
        // Fills currentItems in the same order as the other binders and shows bookNum of the three
        // book_view slots.
        if (getItemList().size() == 0) return;
        currentItems.clear();
        int bookNum;
        if (this.displayOrder != null) {
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                currentItems.add(getItemList().get(this.displayOrder[i]));
            }
        } else {
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
                currentItems.add(getItemList().get(i));
            }
        }
        // Nothing is appended to sb here, so selectedBookIds ends up empty and cardExposure leaves
        // "bid" out of its map.
        StringBuilder sb = new StringBuilder();
        final int[] contents = { com.xx.reader.R.id.book_view0, com.xx.reader.R.id.book_view1, com.xx.reader.R.id.book_view2 };
        bookNum = 3;
        if (currentItems.size() <= 3) bookNum = currentItems.size();
        for (int i = 0; i < bookNum; i++) {
        }
        setChildrenVisibility(bookNum, contents, contentView);
        selectedTabId = String.valueOf(tabType);
        selectedBookIds = sb.toString();
    }

    private String getActionTagCode() {
        // Maps the page bundle's KEY_ACTIONTAG: "monthareaboy" gives "1", "monthareagirl" "2",
        // "monthareapub" "3", anything else or a missing tag an empty string.
        String actionTag = getBindPage().getPageBundle().getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(actionTag)) {
            if ("monthareaboy".equals(actionTag)) {
                return "1";//男生
            } else if ("monthareagirl".equals(actionTag)) {
                return "2";
            } else if ("monthareapub".equals(actionTag)) {
                return "3";
            }
        }
        return "";
    }

    final String getOriginCode() {
        // Reads the tag from the page itself rather than its bundle. Unknown and missing tags fall
        // back to "2", the same value as "monthareapub".
        String actionTag = ((NativeServerMonthAreaPage) getBindPage()).getActionTag();
        if (!TextUtils.isEmpty(actionTag)) {
            if ("monthareaboy".equals(actionTag)) {
                return "0";//男生
            } else if ("monthareagirl".equals(actionTag)) {
                return "1";
            } else if ("monthareapub".equals(actionTag)) {
                return "2";
            }
        }
        return "2";
    }

    private int getMonthsSinceStart() throws ParseException {
        // Counts from now to the parsed date, not from a start date: a future date gives a
        // positive count, a passed one zero or less. A null loginUser or an unparseable string
        // throws, and callers catch only ParseException.
        String openDateStr = loginUser.getVipEndTime(ReaderApplication.getApplicationImp());
        Date openDate = new SimpleDateFormat("yyyy-MM-dd").parse(openDateStr);
        return calcMonthsBetween(new Date(), openDate);
    }

    /**
     * 已领取提示
     */
    final void showAlreadyClaimed(final SingleBookItemView bookView) {
        // Marks the button "已领取" and leaves it disabled, since the server reports this book as
        // already claimed.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.obtain_book_err_has_obtained),
                        Toast.LENGTH_SHORT).show();
                setButtonState(bookView, "已领取", false);

            }
        });
    }

    private void bindBottomActions() {

        // Must run before initTabList, because updateTabHeader writes to bottomView and moreButton
        // and would fail while they are still null.
        final FeedMonthVIPEnjoyBottom feedMonthVIPEnjoyBottom = (FeedMonthVIPEnjoyBottom) findCachedView(
                getCardRootView(), com.xx.reader.R.id.localstore_moreaction);
        bottomView = feedMonthVIPEnjoyBottom;
        moreButton = (Button) findCachedView(feedMonthVIPEnjoyBottom, com.xx.reader.R.id.concept_more_button);
        moreButton.setBackgroundResource(com.xx.reader.R.drawable.stacktab_card_bg_selector);
        View.OnClickListener rightActionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 5 runs its own handler and then matches neither later branch; 2 jumps to
                // search; 3 reorders the items and rebinds the current content view.
                if (currentTabType == 5) {
                    onAllBooksTabSelected();
                }
                if (currentTabType == 2) {
                    jumpToSearchList();
                } else if (currentTabType == 3) {
                    // refresh only reorders; the content must be rebound afterwards to show the
                    // new order. Index 0 cannot occur here, because currentTabType 3 only comes
                    // from tab types 3 to 5.
                    refresh();
                    int type = tabTypeToIndex(contentType);
                    if (type == 1) {
                        bindBooks(contentView, contentType);
                    } else if (type == 2) {
                        bindPlaceholders(contentView, contentType);
                    }
                }
                // This local shadows the field, which is why the field is read through
                // VIPEnjoyZoneCard.this. It stays "0" unless the field is 1: under 6 months gives
                // "1", otherwise "2", and a parse failure keeps "0".
                String userStatus = "0";
                if (VIPEnjoyZoneCard.this.userStatus == 1) {
                    try {
                        int currentMonths = getMonthsSinceStart();
                        if (currentMonths < 6) {
                            userStatus = "1";
                        } else {
                            userStatus = "2";
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                Map<String, String> statMap = new HashMap<>(1);
                statMap.put("origin", getOriginCode());
                statMap.put("origin2", userStatus);
                RDM.stat("event_Z693", statMap, getEvnetListener().getFromActivity());
                statItemClick("jump","lead openvip",-1);
                EventTrackAgent.onClick(view);
            }
        };
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) findCachedView(getCardRootView(), com.xx.reader.R.id.card_title);
        // The listener belongs to the title's right icon, whose text updateTabHeader sets, so the
        // title and the action it triggers follow the same currentTabType.
        unifyCardTitle.setRightIconClickListener(rightActionListener);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 11 months left, updateTabHeader set moreMode 1 and monthsLeft 1,
                // so the click opens goOpenVipWithMonths for 1 month.
                if (moreMode == 0) {
                    loginThenJump("by011");
                } else if (moreMode == 1) {
                    if (monthsLeft == 1 || monthsLeft == 3) {
                        JumpActivityUtil.goOpenVipWithMonths(getEvnetListener().getFromActivity(), monthsLeft, true, "by011", true);
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    private void onAllBooksTabSelected() {
    }

    private void initTabList() {
        // A new layout manager is set on every attach; the adapter already on the view is kept
        // unless it is missing or a fresh parse happened.
        HorizontalRecyclerView recyclerView = (HorizontalRecyclerView) findCachedView(getCardRootView(), com.xx.reader.R.id.rl_horizontal_list);
        FixedLinearLayoutManager layoutManager =
                new FixedLinearLayoutManager(getEvnetListener().getFromActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tabAdapter = (HorizontalListAdapter) recyclerView.getAdapter();
        if (tabAdapter == null || needReload) {
            tabAdapter = new HorizontalListAdapter(getEvnetListener().getFromActivity(), items);
            recyclerView.setAdapter(tabAdapter);
        }
        // The listener is replaced on every attach, so it always refers to the current item list.
        tabAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position, List<Item> books, int tabType, String tabCardId) {
                // Tapping the selected tab does nothing, so the content is not rebuilt without
                // need.
                if (position == tabAdapter.getCurrentPosition()) return;

                int type = tabTypeToIndex(tabType);
                // Items are reset before showContent binds them, and the header is updated before
                // the selection changes because updateTabHeader reads the tab passed in, not the
                // adapter's position.
                setTabItems(books, tabType);
                showContent(type, tabType, true, tabCardId);

                updateTabHeader(items.get(position));

                tabAdapter.setSelectedPosition(position);
                cardExposure();
            }
        });

        contentContainer = (LinearLayout) findCachedView(getCardRootView(), com.xx.reader.R.id.ll_vip_enjoy_zone_content);
        // A fresh adapter starts at position 0 and attachView runs this only with a non-empty
        // list; a reused adapter keeps its earlier position, which must still be inside items.
        VIPEnjoyZoneItem defaultSelectData = items.get(tabAdapter.getCurrentPosition());
        int tabType = defaultSelectData.getTabType();
        setTabItems(defaultSelectData.books, tabType);
        // newInstance false lets a re-attach rebind the existing content view instead of inflating
        // a new one.
        showContent(tabTypeToIndex(tabType), tabType, false, defaultSelectData.cardId);

        updateTabHeader(defaultSelectData);
    }

    private void bindTitle() {
        UnifyCardTitle title = (UnifyCardTitle) findCachedView(getCardRootView(), com.xx.reader.R.id.card_title);
        // mShowTitle is the title text shown; parseData stores the server's title in mServerTitle.
        title.setTitle(mShowTitle);
        if (topShowMore == 1) {
            TextUtils.isEmpty(topDesc);
        }
    }

    @Override
    public void attachView() {
        // An empty tab list skips all binding and leaves needReload set.
        if (items != null && items.size() != 0) {
            // Fixed at three, the number of slots each content layout has.
            mDispaly = 3;
            initUserState();
            bindTitle();
            bindBottomActions();
            initTabList();
            cardExposure();
            needReload = false;
        }
    }

    /**
     * card曝光统计
     */
    @Override
    public void cardExposure() {
        // Only the page-selected check applies here, so a card scrolled off screen on a selected
        // page still reports.
        if (!isVisibleForExposure(false)) {
            return;
        }
        // Event Z626 carries bid, origin and origin2. When a tab id is known, a copy with origin
        // replaced by the tab id is sent as Z628 and the column exposure is tied to the tab's card
        // id.
        Map<String, String> statMap = new HashMap<>(3);
        if (!TextUtils.isEmpty(selectedBookIds)) {
            statMap.put("bid", selectedBookIds);
        }
        if (!TextUtils.isEmpty(mcid)) {
            statMap.put("origin", mcid);
        }
        statMap.put("origin2", getOriginCode());
        RDM.stat("event_Z626", statMap, ReaderApplication.getApplicationImp());
        if (!TextUtils.isEmpty(selectedTabId)) {
            Map<String, String> statMap1 = new HashMap<>(statMap);
            statMap1.put("origin", selectedTabId);
            RDM.stat("event_Z628", statMap1, ReaderApplication.getApplicationImp());
            int position = tabAdapter.getCurrentPosition();
            // A stale position returns here before item exposures are sent.
            if (position >= items.size()) return;
            VIPEnjoyZoneItem bean = items.get(position);
            String cid = bean.getCardId();
            if (!TextUtils.isEmpty(cid)) {
                mCardStatInfo = new CardStatInfo(bean.getCardId());
                statColumnExposure();
            }
        }
        statItemsExposure();
    }

    @Override
    public int getBookCoverType() {
        int coverType;
        // Values 0 to 2 and anything above 3 share the default cover type; only 3 differs.
        switch (coverStyle) {
            case 0:
            case 1:
            case 2:
                coverType = FeedCardCoverTagUtil.defaultCoverType;
                break;
            case 3:
                coverType = FeedCardCoverTagUtil.secondaryCoverType;
                break;
            default:
                coverType = FeedCardCoverTagUtil.defaultCoverType;
                break;
        }
        return coverType;
    }

    public void reportTabClick() {
        // Mirrors cardExposure with click events Z627 and Z629, then makes the selected tab id the
        // column id for what the click opens.
        Map<String, String> statMap = new HashMap<>(3);
        if (!TextUtils.isEmpty(selectedBookIds)) {
            statMap.put("bid", selectedBookIds);
        }
        if (!TextUtils.isEmpty(mcid)) {
            statMap.put("origin", mcid);
        }
        statMap.put("origin2", getOriginCode());
        RDM.stat("event_Z627", statMap, ReaderApplication.getApplicationImp());
        if (!TextUtils.isEmpty(selectedTabId)) {
            Map<String, String> statMap1 = new HashMap<>(statMap);
            statMap1.put("origin", selectedTabId);
            RDM.stat("event_Z629", statMap1, ReaderApplication.getApplicationImp());
        }
        setColumnId(selectedTabId);
    }

    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        this.mServerTitle = jsonObject.optString("title", null);
        topShowMore = jsonObject.optInt("topShowMore", 0);
        topUrl = jsonObject.optString("topQurl", null);
        topDesc = jsonObject.optString("topDesc", null);

        mcid = String.valueOf(jsonObject.optInt("mcid"));

        JSONArray dataList = jsonObject.optJSONArray("dataList");
        // Cleared before the loop, so a response without "dataList" leaves no tabs and attachView
        // binds nothing.
        items.clear();
        if (dataList != null) {
            for (int i = 0, n = dataList.length(); i < n; i++) {
                jsonObject = dataList.getJSONObject(i);
                VIPEnjoyZoneItem cardItem = new VIPEnjoyZoneItem(null);
                cardItem.setCardId(jsonObject.optString("cid", ""));
                cardItem.setTitle2(jsonObject.optString("title", ""));
                cardItem.setBottomDesc(jsonObject.optString("bottomDesc", ""));
                cardItem.setBottomUrl(jsonObject.optString("bottomQurl", ""));
                cardItem.setBottomShowMore(jsonObject.optInt("bottomShowMore", 0));
                cardItem.setTabType(jsonObject.optInt("subType", 0));
                JSONArray books;
                // This local list shadows the field; this.items below refers to the tab list.
                List<Item> items = new ArrayList<>();
                if (cardItem.getTabType() == 4) {
                    books = jsonObject.optJSONArray("comicList") != null ? jsonObject.optJSONArray("comicList") : null;
                } else {
                    books = jsonObject.optJSONArray("bookList") != null ? jsonObject.optJSONArray("bookList") : null;
                }
                if (books != null && books.length() > 0) {
                    for (int j = 0, m = books.length(); j < m; j++) {

                        BookItem book;
                        if (cardItem.getTabType() == 1) {
                            book = new DiscountBuyItem();
                            book.parseData(books.getJSONObject(j));
                        } else if (cardItem.getTabType() == 4) {
                            book = new ComicItem();
                            book.parseData(books.getJSONObject(j));
                            // Comic items receive the C64 cover width and height in pixels.
                            Resources r = ReaderApplication.getApplicationImp().getResources();
                            ((ComicItem) book).setVolumeAndChapter(r.getDimensionPixelSize(R.dimen.book_cover_C64_width), r.getDimensionPixelSize(R.dimen.book_cover_C64_height));
                        } else {
                            book = new BookItem();
                            book.parseData(books.getJSONObject(j));
                        }
                        String num = null;
                        if (cardItem.getTabType() == 5) {
                            JSONObject jo = books.getJSONObject(j);
                            num = jo.optString("num");
                        }
                        items.add(book);
                    }
                    cardItem.setBooks(items);
                }
                this.items.add(cardItem);

            }
        }
        // Makes the next attachView build a new tab adapter and reorder the type-1 items.
        needReload = true;
        Logger.i("VIPEnjoyZoneCard", "vipEnjoyZoneItemList.size(): " + items.size());
        return true;
    }

    /**
     * 获取actionTag的名称
     */
    protected String getActionTagName() {
        // Same tag lookup as getActionTagCode, mapped to display names; unknown or missing tags
        // give an empty string.
        String actionTag = getBindPage().getPageBundle().getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(actionTag)) {
            if ("monthareaboy".equals(actionTag)) {
                return "男生";//男生
            } else if ("monthareagirl".equals(actionTag)) {
                return "女生";
            } else if ("monthareapub".equals(actionTag)) {
                return "出版";
            }
        }
        return "";
    }

    @Override
    public void refresh() {
        // Only reorders through shuffleDisplayOrder; callers must rebind the content to show the
        // result.
        shuffleDisplayOrder();
    }

    public int calcMonthsBetween(Date curDate, Date expireDate) {
        // Whole days come first by long division, truncating toward zero, then floor of days over
        // 31. Example: 100 days ahead gives floor(100 / 31.0) = 3; 10 hours in the past gives 0
        // days and so 0; 34 hours in the past gives -1 day and floor(-1 / 31.0) = -1.
        return (int) Math.floor((expireDate.getTime() - curDate.getTime()) / (86400 * 1000L) / 31.0);
    }

    private int tabTypeToIndex(int tabType) {
        // Maps tab type 1 to index 0 and 5 to 2; 2, 3, 4 and any unknown type share index 1.
        int type = 1;
        switch (tabType) {
            case 1:
                type = 0;
                break;
            case 5:
                type = 2;
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public int getResLayoutId() {
        return com.xx.reader.R.layout.localstore_card_vip_enjoy;
    }

    protected VIPEnjoyZoneCard() {
        // Passes null for both superclass arguments.
        super(null, null);
    }

    private static View findCachedView(View parent, int id) {
        // Lookups go through ViewHolder.findCachedView, which the card uses for every child view
        // it needs.
        return ViewHolder.findCachedView(parent, id);
    }

    /**
     * Holds one tab's data. It is an inner class, so each instance belongs to a card instance.
     */
    public class VIPEnjoyZoneItem extends BaseItemModel {
        private String cardId;
        private String title;
        private int tabType;
        private String bottomDesc;
        private String bottomUrl;
        private int bottomShowMore;
        private List<Item> books;

        public VIPEnjoyZoneItem(String strCateId) {
            super(strCateId, "cate_id");
        }

        @Override
        public void collect(DataSet set) {
            // Adds the tab's card id as "cl" before the base class collects its own fields.
            set.put("cl", cardId);
            super.collect(set);
        }

        public String getCardId() {
            return this.cardId;
        }

        public String getBottomDesc() {
            return this.bottomDesc;
        }

        public String getTitle() {
            return this.title;
        }

        public int getTabType() {
            return this.tabType;
        }

        public void setBooks(List<Item> books) {
            this.books = books;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
            // The card id also becomes the model's origin, so the value read in cardExposure and
            // the value collected here match.
            setOrigin(cardId);
        }

        public void setBottomDesc(String bottomDesc) {
            this.bottomDesc = bottomDesc;
        }

        public void setBottomUrl(String bottomUrl) {
            this.bottomUrl = bottomUrl;
        }

        public void setBottomShowMore(int bottomShowMore) {
            this.bottomShowMore = bottomShowMore;
        }

        public void setTitle2(String title) {
            this.title = title;
        }

        public void setTabType(int tabType) {
            this.tabType = tabType;
        }
    }

    /**
     * Hands the click's position plus the tab's books, type and card id to the card, so the
     * handler needs no lookup of its own.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int pos, List<Item> books, int tabType, String tabCardId);
    }

    public class HorizontalListViewHolder extends RecyclerView.ViewHolder {
        public HorizontalListViewHolder(VIPEnjoyZoneTabView itemView) {
            super(itemView);
        }
    }

    /**
     * Swallows an IndexOutOfBoundsException during layout: it is printed and that layout pass is
     * skipped instead of propagating.
     */
    public class FixedLinearLayoutManager extends LinearLayoutManager {
        public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Keeps a reference to the card's tab list, and its selected position starts at 0, which
     * initTabList uses as the default tab.
     */
    public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListViewHolder> {
        private List<VIPEnjoyZoneItem> items;
        private Context context;
        private OnItemClickListener itemClickListener;
        private int selectedPosition = 0;

        public HorizontalListAdapter(Context context, List<VIPEnjoyZoneItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(final HorizontalListViewHolder holder, final int position) {
            // Selection state is reapplied on every bind, so setSelectedPosition can simply redraw
            // everything.
            if (position == selectedPosition) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }

            final VIPEnjoyZoneItem item = items.get(position);
            ((VIPEnjoyZoneTabView) holder.itemView).setUserStatus(userStatus);
            ((VIPEnjoyZoneTabView) holder.itemView).setViewData(item);
            final List<Item> books = item.books;
            final String cardId = item.cardId;
            final int tabType = item.getTabType();
            // A click listener is attached only when one was registered before this bind.
            if (itemClickListener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position, books, type and card id captured when this holder
                        // was bound.
                        itemClickListener.onItemClick(v, holder, position, books, tabType, cardId);
                        EventTrackAgent.onClick(v);
                    }
                });
            }
        }

        @Override
        public HorizontalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HorizontalListViewHolder(new VIPEnjoyZoneTabView(context));
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            // notifyDataSetChanged rebinds every tab so both the old and the new tab update their
            // selected state.
            notifyDataSetChanged();
        }


        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        public int getCurrentPosition() {
            return selectedPosition;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

}
