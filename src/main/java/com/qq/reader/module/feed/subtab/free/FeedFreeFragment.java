/*
 * Runs the free-books feed tab as a list fragment. It loads info-stream pages when the user
 * scrolls close to the end of the list, and it edits the held card list when remove or add actions
 * arrive through doFunction. At view setup it fetches one recommended book. After the list has
 * come to rest five times, a banner showing that book slides up from the bottom, and it hides
 * after five seconds or when tapped. The question actions in doFunction set flags that
 * doRookieGiftRefresh and onResume read later, to open a link or to force a refresh. Scroll
 * offsets and list events are passed to the parent observer given to setObserver.
 */
package com.qq.reader.module.feed.subtab.free;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.bookstore.fragment.NativeBookStoreFreeTabFragment;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.Hor2HorBookModelByRankItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.Hor2HorBookModel;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.feed.activity.tabfragment.ImmConfigConstruct;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.module.feed.card.FeedInfoStreamSingleBookCard;
import com.qq.reader.module.feed.card.FeedMultiTabGrid5x2HorBookUnitCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.feed.data.impl.CardBuilder;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.subtab.FeedBaseFragment;
import com.qq.reader.module.feed.subtab.FeedBasePage;
import com.qq.reader.module.feed.subtab.FeedInfoStreamPage;
import com.qq.reader.module.feed.subtab.FeedPageWithInfoStream;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.module.feed.widget.FeedSteamFoot;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.TabInfo;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedFreeFragment extends FeedBaseFragment implements ImmConfigConstruct.ChildConfig
{
    private static final String TAG = "FeedFreeFragment";
    /**
     * Set by the login-question action in doFunction. onResume reads it and clears it after
     * forcing a single refresh.
     */
    private boolean isfromLoginQuestion;
    /**
     * Set by the unlogin-question action. doRookieGiftRefresh reads it and clears it, then picks
     * between opening mQual and refreshing.
     */
    private boolean isfromUnloginQuestion;
    /**
     * Link taken from the "jumpQual" extra of the question actions, later run through URLCenter.
     */
    private String mQual;
    /**
     * Set just before mQual is opened, so that onResume refreshes the feed once when the user
     * comes back.
     */
    private boolean isfromUnloginQuestionBack;
    private ImmConfigConstruct.ParentObserver parentObserver;

    /**
     * Number of transitions into the idle scroll state needed before the bottom banner is shown.
     */
    private static final int SHOW_BOTTOM_REC_MAX_SCROLL_COUNT = 5;

    /**
     * Guards load-more so that only one request is in flight. The scroll listener clears it, and
     * onHandleNewData or showFailedPage sets it again.
     */
    private boolean ready2AddMore = true;
    private int scrollCount = 0;
    /**
     * Banner view, inflated on first show. It is set to null only when hideBottomRecView removes
     * it from its parent.
     */
    private View viewBottomRec;
    /**
     * Stays null until the recommendation request parses, and is set to null on a bad response.
     * While it is null, showBottomRecView does nothing.
     */
    private FeedMultiTabGrid5x2HorBookUnitCard.RankItem bottomRecBook;
    /**
     * Starts from the value saved in Config, and becomes true and is saved once the banner has
     * been shown. This stops both the idle counting and any new request.
     */
    private boolean isBottomRecAlreadyShown = false;
    /**
     * Read again from Config on every fragment resume, so the banner can be switched off while the
     * tab is alive.
     */
    private boolean isBottomRecNeedShow = true;
    /**
     * Top offset of the first child while the first row is visible, or 1000 once the list has
     * scrolled past it. The parent receives this value through getLastScrollY and
     * changeContainerTitle.
     */
    private int lastScrollY = 0;

    /**
     * Opens the book detail and then slides the banner out and removes it. Because a failure is
     * only printed, the click is still tracked.
     */
    private void onBottomRecClick(View view) {
        try {
            bottomRecBook.openDetail(getFromActivity());
            hideBottomRecView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTrackAgent.onClick(view);
    }

    private void onBottomRecCloseClick(View view) {
        hideBottomRecView(true);
        EventTrackAgent.onClick(view);
    }

    /**
     * Reads the "key_data" Bundle from the hash arguments and returns its KEY_JUMP_PAGENAME. It
     * returns null when the arguments, the bundle or the name are missing or empty.
     */
    private String getPageName() {
        if (getHashArguments() != null) {
            Object obj = getHashArguments().get("key_data");
            if (obj != null) {
                Bundle bundle = (Bundle) obj;
                if (bundle != null) {
                    String name = bundle.getString("KEY_JUMP_PAGENAME");
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Accepts only code 0 with a non-empty bookList, and keeps just the first book. If code is
     * missing it defaults to -1, and the thrown exception sends that case to the catch, which
     * clears bottomRecBook. With code 0 and an empty list, the previous value is left as it was.
     */
    private void parseBottomRecData(JSONObject jsonObject) {
        try {
            int errorCode = jsonObject.optInt("code", -1);
            if (errorCode == 0) {
                JSONArray bookArray = jsonObject.optJSONArray("bookList");
                if (bookArray != null && bookArray.length() > 0) {
                    JSONObject jsonObject1 = bookArray.optJSONObject(0);
                    bottomRecBook = new FeedMultiTabGrid5x2HorBookUnitCard.RankItem();
                    bottomRecBook.parseData(jsonObject1);
                }
            } else {
                throw new Exception(
                        "FeedFreeFragment: request bottom recommend data error!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bottomRecBook = null;
        }
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

            // Remembers the previous state so that only real transitions count. Repeated IDLE
            // callbacks add nothing.
            private int lastScrollState = SCROLL_STATE_IDLE;

            private void hideBottomRec() {
                hideBottomRecView(true);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Counting stops for good once the banner has been shown or while it is disabled.
                if (!isBottomRecNeedShow || isBottomRecAlreadyShown) {
                    return;
                }

                // For example, FLING then IDLE adds one to scrollCount. On the fifth such rest the
                // banner is shown.
                if (scrollState != lastScrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        scrollCount++;
                        // If the book has not arrived yet, showBottomRecView returns without
                        // showing anything. isBottomRecAlreadyShown then stays false, so every
                        // later rest tries again. The delayed hide does nothing while
                        // viewBottomRec is null.
                        if (scrollCount >= SHOW_BOTTOM_REC_MAX_SCROLL_COUNT) {
                            showBottomRecView((ViewGroup) mRootView);
                            // Hide again after 5 seconds
                            mRootView.postDelayed(() -> hideBottomRec(), 5000);
                        }
                    }
                }

                lastScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Automatic load-more applies only to info-stream pages, when the saved load-more
                // mode is 1 and auto load is not turned off in CommonConfig.
                if (mHoldPage != null && mHoldPage instanceof FeedPageWithInfoStream) {
                    if (Config.UserConfig.getFeedLoadMoreMode(getActivity()) == 1 && !CommonConfig.isAutoLoadMoreDisabled()) {
                        // diff is the number of rows below the visible window. With 20 rows, the
                        // first visible at 14 and 4 visible, diff is 2, so a load starts. Any list
                        // of three rows or fewer also triggers a load.
                        int diff = totalItemCount - firstVisibleItem - visibleItemCount;
                        if (mHoldPage.getCards().size() > 0
                                && (totalItemCount <= 3 || (diff <= 3 && diff >= 0))
                                && ready2AddMore && isVisibleToUser) {
                            mXListView.startLoadMore();
                            // ready2AddMore is cleared before the request, so later onScroll calls
                            // cannot start another load. onHandleNewData or showFailedPage sets
                            // it back.
                            ready2AddMore = false;
                            onLoadMore();

                        }
                    }
                }
                try {
                    // A first visible index above 0 is reported as the fixed value 1000 instead of
                    // a real offset.
                    if (firstVisibleItem > 0) {
                        lastScrollY = 1000;
                    } else {
                        // An empty list has no child at index 0. The catch then leaves lastScrollY
                        // at its previous value.
                        lastScrollY = view.getChildAt(0).getTop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every scroll event is forwarded to the parent's listener, tagged with this
                // fragment.
                if (parentObserver != null) {
                    ListViewScrollListener listener = parentObserver
                            .getScrollListener(FeedFreeFragment.this);
                    if (listener != null) {
                        listener.onListScroll(view, firstVisibleItem,
                                visibleItemCount, totalItemCount,
                                FeedFreeFragment.this);
                    }
                }
            }
        };
        return scrollListener;
    }

    /**
     * Dispatches on the KEY_ACTION string in the bundle. Each branch below handles one action, and
     * unknown actions are ignored.
     */
    @Override
    public void doFunction(Bundle bundle)
    {
        String act = bundle.getString("KEY_ACTION");
        if (act != null && act.equals("action_feed_recommend_info_flow_remove"))
        {
            FeedInfoStreamSingleBookCard singleBookCard = null;
            // The card to remove arrives as a serializable extra. Any other type leaves
            // singleBookCard null, and then nothing matches in the loop below.
            if (bundle.getSerializable("object") instanceof FeedInfoStreamSingleBookCard)
            {
                singleBookCard = (FeedInfoStreamSingleBookCard) bundle.getSerializable("object");
            }
            if (mHoldPage == null || mHoldPage.getCards() == null)
            {
                return;
            }
            // 处理移除卡片事件―刷新本地数据，刷新页面
            List list = mHoldPage.getCards();
            // Cards are matched by identity, and only the first match is removed.
            for (int i = 0; i < list.size(); i++)
            {
                Object cd = list.get(i);
                if (cd == singleBookCard && singleBookCard != null)
                {
                    mHoldPage.getCards().remove(i);
                    break;
                }
            }

            // 卡片多于1张时，移除第二张和最后一张位置上的刷新卡片
            List<BaseCard> mCardList = mHoldPage.getCards();
            // With cards [A, R, B, R], where R is a refresh card, the one at index 3 is removed
            // first and then the one at index 1, leaving [A, B]. With [A, R], the only removal is
            // at index 1, because lastPos equals 1 and that check prevents a second remove.
            if (mCardList.size() > 1)
            {
                int lastPos = mCardList.size() - 1;
                BaseCard baseNewCard = mCardList.get(1);
                BaseCard baseTemCard = mCardList.get(lastPos);
                if (baseTemCard instanceof FeedRecommendRefreshCard)
                {
                    mCardList.remove(lastPos);
                }
                if (baseNewCard instanceof FeedRecommendRefreshCard && lastPos != 1)
                {
                    mCardList.remove(1);
                }
            }
            else
            {
                // With one card or none left, message 500003 is sent to the base handler after 500
                // ms.
                Message message = Message.obtain();
                message.what = 500003;
                if (mHandler != null)
                {
                    mHandler.sendMessageDelayed(message, 500L);// 延时500毫秒
                }
            }

            // The page is given to the adapter again. If refreshCards returns false and an adapter
            // is attached, a notify is enough. Otherwise the adapter is set on the list again.
            mAdapter.setPage(mHoldPage);
            if (!mAdapter.refreshCards() && mXListView.getAdapter() != null)
            {
                mAdapter.notifyDataSetChanged();
            }
            else
            {
                mXListView.setAdapter(mAdapter);
            }
        }
        else if ("action_feed_recommend_add_card".equals(act))
        {
            String cardType = bundle.getString("function_type");
            // The insert position must point at an existing card, because that card's bound page
            // is used to build the new card. A value of -1, from a missing extra, is rejected.
            int insertPosition = bundle.getInt("cardPosition", -1);
            String bookData = bundle.getString("book_date", "");
            List<BaseCard> mCardList = mHoldPage.getCards();
            if (!"PARA_TYPE_ADD_CARD".equals(cardType) || TextUtils.isEmpty(bookData)
                    || insertPosition < 0 || insertPosition >= mCardList.size())
            {
                return;
            }
            JSONObject data = null;
            try {
                data = new JSONObject(bookData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Malformed JSON only prints the error and leaves data null, which ends the action
            // here.
            if (data == null) return;
            JSONArray arrayItem = data.optJSONArray("dataList");
            if (arrayItem != null && arrayItem.length() > 0) {
                JSONObject singleData = arrayItem.optJSONObject(0);
                if (singleData != null) {
                    // Only the first entry of dataList becomes a card, and only a FeedBaseCard
                    // result is inserted.
                    BaseCard baseNewCard = CardBuilder.createCard(
                            (FeedBasePage) mCardList.get(insertPosition).getBindPage(),
                            singleData);
                    if (baseNewCard instanceof FeedBaseCard) {
                        FeedBaseCard feedBaseCard = (FeedBaseCard) baseNewCard;
                        feedBaseCard.setEventListener(mHoldPage.getEventListener());
                        feedBaseCard.setShowDivider(false);
                        feedBaseCard.isClickEnable = true;
                        final List<BaseCard> tempList = mHoldPage.getCards();
                        // The position is at least 0 here, so the card always goes right after the
                        // chosen one. For example, insertPosition 2 inserts at index 3.
                        tempList.add(insertPosition + 1 > 0 ? insertPosition + 1 : 0,feedBaseCard);

                        // The adapter refresh happens 100 ms later, through case 10000508 in
                        // handleMessageImp.
                        mHandler.sendEmptyMessageDelayed(10000508, 100);
                    }
                }
            }
        }
        else if (!TextUtils.isEmpty(act) && act.equals("action_feed_login_question_refresh"))
        {
            // Only the link and the flag are stored here. The refresh happens in onResume.
            mQual = bundle.getString("jumpQual");
            Logger.d(TAG, "ACTION_FEED_LOGIN_QUESTION_REFRESH=");
            isfromLoginQuestion = true;
        }
        else if (!TextUtils.isEmpty(act) && act.equals("action_feed_unlogin_question_refresh"))
        {
            // The flag is consumed in doRookieGiftRefresh once the gift info has been fetched.
            mQual = bundle.getString("jumpQual");
            Logger.d(TAG, "ACTION_FEED_UNLOGIN_QUESTION_REFRESH");
            isfromUnloginQuestion = true;
        }
    }


    @Override
    public void doRookieGiftRefresh(boolean isNewUser, boolean isGetInfo)
    {
        super.doRookieGiftRefresh(isNewUser, isGetInfo);
        // Acts only once per unlogin-question action, because the flag is cleared before
        // branching.
        if (isGetInfo && isfromUnloginQuestion)
        {
            Logger.d(TAG, "getUserGiftInfo---isfromUnloginQuestion");
            isfromUnloginQuestion = false;
            // A positive logged-in new-user day count decides which counter is tested against 30.
            // Otherwise the guest count is used. In both cases the install-day count must also be
            // 30 or fewer.
            if (Config.UserConfig.getLoginNewUserDays() > 0)
            {
                // For example, 12 login days and 40 install days fail this test, so the feed
                // refreshes and a toast says the user is no longer new.
                if (Config.UserConfig.getLoginNewUserDays() <= 30 && Config.UserConfig.getInstallDays() <= 30)
                {
                    try
                    {
                        // Set before the link opens, so returning to this fragment triggers a
                        // refresh in onResume.
                        isfromUnloginQuestionBack = true;
                        URLCenter.excuteURL(getFromActivity(), mQual);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // The refresh and the toast are posted to the fragment handler instead of
                    // running inside this callback.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            preparePullDownUpdate();
                            refreshWithoutPulldown(true, isForceRequestNetwork, true, true);
                            ReaderToast.makeText(getActivity(), R.string.question_out_new_user, 0).show();
                        }
                    });
                }
            }
            else
            {
                // Same rule as the logged-in branch, but counted from guest new-user days.
                if (Config.UserConfig.getGuestNewUserDays() <= 30 && Config.UserConfig.getInstallDays() <= 30)
                {
                    try
                    {
                        isfromUnloginQuestionBack = true;
                        URLCenter.excuteURL(getFromActivity(), mQual);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            preparePullDownUpdate();
                            refreshWithoutPulldown(true, isForceRequestNetwork, true, true);
                            ReaderToast.makeText(getActivity(), R.string.question_out_new_user, 0).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Gives the parent the offset recorded by the scroll listener.
     */
    @Override
    public int getLastScrollY() {
        return lastScrollY;
    }

    @Override
    public boolean needImm() {
        return false;
    }

    @Override
    public boolean needImmersive() {
        return false;
    }

    @Override
    public int getRedDotColor() {
        return getResources().getColor(com.xx.pay.R.color.keep_red500);
    }

    /**
     * Returns four values in a fixed order. Index 2 is a drawable resource id, while the other
     * three are resolved color ints.
     */
    @Override
    public int[] getTopColorsNoScrollTop() {
        return new int[]{
                getResources().getColor(com.xx.pay.R.color.common_color_blue500),
                getResources().getColor(com.xx.pay.R.color.common_color_gray900),
                com.xx.pay.R.drawable.translucent,
                getResources().getColor(com.xx.pay.R.color.common_color_gray900)
        };
    }

    /**
     * Same layout as the unscrolled array, with a different drawable at index 2.
     */
    @Override
    public int[] getTopColorsScrollTop() {
        return new int[]{
                getResources().getColor(com.xx.pay.R.color.common_color_blue500),
                getResources().getColor(com.xx.pay.R.color.common_color_gray900),
                com.xx.pay.R.drawable.skin_gray0,
                getResources().getColor(com.xx.pay.R.color.common_color_gray900)
        };
    }

    @Override
    protected boolean handleMessageImp(Message msg)
    {
        // Case 50000001 refreshes only for info-stream pages. Case 10000508 comes from the
        // add-card action in doFunction. Every other message goes to the base class.
        switch (msg.what)
        {
            case 50000001:
            {
                if (mHoldPage != null && mHoldPage instanceof FeedPageWithInfoStream)
                {
                    onSameTabClick();
                }
                return true;
            }
            case 10000508: {
                if (mAdapter != null) {
                    mAdapter.refreshCards();
                    mAdapter.notifyDataSetChanged();
                }

                return true;
            }
            default:
                break;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Sets up the footer and pull-to-load, and turns off loading from the last item. This leaves
     * the three-row check in the scroll listener as the load-more trigger.
     */
    @Override
    protected void initListViews(View root)
    {
        super.initListViews(root);
        FeedSteamFoot footView = new FeedSteamFoot(getActivity());
        mXListView.setPullLoadEnable(true);
        mXListView.setXListFooter(footView);
        mXListView.setmIsAutoLoadMoreInLastItem(false);

        // The banner request is sent only when the feature is enabled and has not been shown
        // before.
        isBottomRecAlreadyShown = Config.FeedFreeTabConfig.isBottomRecShown();
        isBottomRecNeedShow = Config.FeedFreeTabConfig.isBottomRecEnabled();
        if (isBottomRecNeedShow && !isBottomRecAlreadyShown) {
            // Connection errors are ignored, and a bad payload only prints. In both cases
            // bottomRecBook stays null and the banner never appears.
            ReaderNetTask work = new ReaderProtocolJSONTask(
                    new ReaderJSONNetTaskListener() {
                        @Override
                        public void onConnectionError(
                                ReaderProtocolTask readerProtocolTask,
                                Exception e) {
                        }

                        @Override
                        public void onConnectionRecieveData(
                                ReaderProtocolTask task, String content,
                                long fileSize) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                parseBottomRecData(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            work.setUrl(YWStringUtil.getBuilderWith(OldServerUrl.SERVER_URL)
                    .append("select/userFreeSingle").toString());
            ReaderTaskHandler.getInstance().addTask(work);
        }
    }

    @Override
    protected void initNextPageBundle(Bundle bundle) {
        // Marks following pages as info-stream load-more requests for the base page builder.
        bundle.putBoolean("INFO_STEAM_NEED_LOAD", true);
        bundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }


    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The force-refresh flag in Config is used once and then cleared. After that,
        // isForceRequestNetwork carries it into the refresh calls.
        if (Config.UserConfig.isForceRefreshFeed(ReaderApplication.getApplicationImp())) {
            isForceRequestNetwork = true;
            Config.UserConfig.setForceRefreshFeed(ReaderApplication.getApplicationImp(), false);
        }

        Config.UserConfig.setFeedRefreshCount(0);
        addRookieUpdateListener();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Re-reads the enable flag and restores the parent title from the last scroll offset on
        // every resume.
        isBottomRecNeedShow = Config.FeedFreeTabConfig.isBottomRecEnabled();
        if (parentObserver != null) {
            parentObserver.changeContainerTitle(this, lastScrollY, true);
        }

    }

    @Override
    protected boolean onHandleNewData(NativeCommonServerPage page, boolean reset) {
        // A load-more page is appended to the held page, and any other page replaces its contents.
        if (page.isLoadMorePage()) {
            mHoldPage.addMore(page);
        } else {
            mHoldPage.copyFrom(page);
        }
        boolean hasData = false;
        // Info-stream pages report their own hasData. Other pages re-enable load-more and fall
        // back to the base handling.
        if (page instanceof FeedInfoStreamPage) {
            if (!ready2AddMore) {
                ready2AddMore = true;
            }
            hasData = ((FeedInfoStreamPage) page).getHasData();
        } else {
            ready2AddMore = true;
            return super.onHandleNewData(page, reset);
        }
        return hasData;
    }

    @Override
    public void onLogin()
    {
        // Logging in or out reloads the feed through the same refresh path as a pull-down.
        super.onLogin();
        Logger.d(TAG, "getUserGiftInfo");
        preparePullDownUpdate();
        refreshWithoutPulldown(true, isForceRequestNetwork, true, true);
    }

    @Override
    public void onLogout()
    {
        super.onLogout();
        preparePullDownUpdate();
        refreshWithoutPulldown(true, isForceRequestNetwork, true, true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Redraws cached rows on every resume.
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }

        // Both flags are cleared before refreshing, so returning to the fragment refreshes only
        // once per question visit.
        if(isfromLoginQuestion || isfromUnloginQuestionBack)
        {
            isfromLoginQuestion = false;
            isfromUnloginQuestionBack = false;
            // 从答题页返回后刷新
            preparePullDownUpdate();
            refreshWithoutPulldown(true, isForceRequestNetwork, true, true);
        }
    }

    @Override
    public void onSameTabClick()
    {
        // Does nothing while the fragment is hidden. setSelection jumps to the top at once, and
        // smoothScrollToPosition then settles there.
        if(isVisible()) {
            preparePullDownUpdate();
            refreshWithoutPulldown(true, isForceRequestNetwork, true);
            if (mXListView != null) {
                mXListView.setSelection(0);
                mXListView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onUpdate()
    {
        super.onUpdate();
        // Resets the refresh count in Config, as onCreate does.
        Config.UserConfig.setFeedRefreshCount(0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the parent attach its own handling to the new view.
        if (parentObserver != null) {
            parentObserver.onViewCreated(view, this);
        }

    }

    @Override
    public void setObserver(ImmConfigConstruct.ParentObserver observer) {
        this.parentObserver = observer;
    }

    @Override
    public void setTabInfo(TabInfo tabinfo) {

    }

    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    /**
     * Inflates the banner on first use and adds it to the container only when it has no parent. It
     * pins the banner bottom-center with a 12 dp margin, fills it from bottomRecBook, and animates
     * it in. The banner is marked as shown in memory and in Config, so it appears once.
     */
    public void showBottomRecView(@NonNull ViewGroup container) {
        if (bottomRecBook == null) {
            return;
        }

        if (viewBottomRec == null) {
            viewBottomRec = LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_feed_free_tab_bottom_rec, container, false);
            // layoutCheck
            RelativeLayout.LayoutParams layoutPrams;
            // RelativeLayout rules are added to the existing params when they are of that type.
            // Otherwise new wrap-content params are created, so the container is expected to be a
            // RelativeLayout.
            if (viewBottomRec.getLayoutParams() != null && viewBottomRec.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                layoutPrams = (RelativeLayout.LayoutParams) viewBottomRec.getLayoutParams();
            } else {
                layoutPrams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutPrams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutPrams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutPrams.bottomMargin = YWCommonUtil.dpToPx(12);
            viewBottomRec.setLayoutParams(layoutPrams);

        }
        if (viewBottomRec.getParent() == null) {
            container.addView(viewBottomRec);
        }
        viewBottomRec.setVisibility(View.VISIBLE);
        // Tells the parent free-tab fragment to suppress its latest-read reminder while the banner
        // is visible. hideBottomRecView turns it back on.
        if (getParentFragment() instanceof NativeBookStoreFreeTabFragment) {
            ((NativeBookStoreFreeTabFragment) getParentFragment()).canLatestReadBookReminderShow(false);
        }
        final ImageView ivCover = (ImageView) ViewHolder.get(viewBottomRec, R.id.iv_book_cover);
        final TextView tvName = (TextView) ViewHolder.get(viewBottomRec, R.id.tv_book_name);
        final TextView tvRecText = (TextView) ViewHolder.get(viewBottomRec,
                R.id.tv_rec_text);
        final ImageView ivClose = (ImageView) ViewHolder.get(viewBottomRec, R.id.iv_close);
        // This model is used only for the statistics binding at the end.
        Hor2HorBookModel book = new Hor2HorBookModelByRankItemAdapter().toHor2HorModel(
                bottomRecBook, 20, 2, 1, FeedCardCoverTagUtil.COVER_TAG_DEFAULT);

        YWImageLoader.loadImage(ivCover, bottomRecBook.getCoverUrl(),
                YWImageOptionUtil.getInstance().bookStoreCoverConfig());
        tvName.setText(viewBottomRec.getContext().getResources().getString(R.string.content_without_quote, bottomRecBook.getBookName()));
        CharSequence recT;
        // An empty rankName falls back to a fixed recommendation sentence. Otherwise the rank name
        // is placed in the middle of the text.
        if (TextUtils.isEmpty(bottomRecBook.rankName)) {
            recT = "都不喜欢？看看推荐的好书";
        } else {
            recT = YWStringUtil.getBuilderWith("都不喜欢？看看").append(bottomRecBook.rankName).append("的好书");
        }
        tvRecText.setText(recT);

        viewBottomRec.setOnClickListener(v -> onBottomRecClick(v));

        ivClose.setOnClickListener(v -> onBottomRecCloseClick(v));

        /* Display animation */
        AnimationSet animSet = new AnimationSet(true);
        // Slides up 100 pixels while fading in, over 500 ms. hideBottomRecView plays the reverse.
        TranslateAnimation translAnim = new TranslateAnimation(0f, 0f, 100.0f,
                0f);
        animSet.addAnimation(translAnim);
        AlphaAnimation animAlpha = new AlphaAnimation(0f, 1f);
        animSet.addAnimation(animAlpha);
        animSet.setDuration(500);
        viewBottomRec.startAnimation(animSet);
        isBottomRecAlreadyShown = true;
        Config.FeedFreeTabConfig.setBottomRecShown(true);

        StatisticsBinder.bindStatistical(viewBottomRec,book);

    }

    /**
     * Slides the banner down and fades it out over 500 ms. At the end it either removes the banner
     * and sets the field to null, or only sets it to GONE. In both cases the parent's reminder is
     * allowed again.
     */
    public void hideBottomRecView(final boolean removeView) {
        if (viewBottomRec == null) {
            return;
        }

        AnimationSet animSet = new AnimationSet(true);

        TranslateAnimation translAnim = new TranslateAnimation(0f, 0f, 0f,
                100.0f);
        animSet.addAnimation(translAnim);

        AlphaAnimation animAlpha = new AlphaAnimation(1f, 0f);
        animSet.addAnimation(animAlpha);

        animSet.setDuration(500);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A removal request for a view without a parent falls through to GONE, so the
                // banner can still be shown again.
                if (removeView && viewBottomRec.getParent() != null) {
                    ((ViewGroup) viewBottomRec.getParent()).removeView(viewBottomRec);
                    viewBottomRec = null;
                } else {
                    viewBottomRec.setVisibility(View.GONE);
                }
                if (getParentFragment() instanceof NativeBookStoreFreeTabFragment) {
                    ((NativeBookStoreFreeTabFragment) getParentFragment()).canLatestReadBookReminderShow(true);
                }

            }
        });
        viewBottomRec.startAnimation(animSet);
    }

    @Override
    public void showFailedPage(NativeCommonServerPage page) {
        super.showFailedPage(page);
        // Re-enables load-more after a failure, so the next scroll near the end retries.
        ready2AddMore = true;

    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
    }

}
