/*
 * Shows the signed-in user's own book lists. It loads a server page and then picks one of three
 * panels: a no-permission panel, an empty panel with a create button, or a card list. The choice
 * depends on the model's user status, its VIP/authority flag, the locally saved draft and the
 * server list. Loaded pages reach handleMessageImp through mHandler, which stores the model and
 * calls showBookListCards. Commit broadcasts, activity results and delete confirmations later
 * rebuild the adapter's cards from that same model plus the draft. Deleting runs as a chain of
 * handler messages, started by doFunction and finished by the 12345017 case, which prunes both the
 * adapter and the model.
 */
package com.qq.reader.module.booklist.mybooklist;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.xx.reader.appconfig.Debug;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.common.readertask.protocol.DeleteBookListTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.editbooklist.BookListCommitManager;
import com.qq.reader.module.booklist.mybooklist.adapter.MyBookListAdapter;
import com.qq.reader.module.booklist.mybooklist.card.MyBookListCard;
import com.qq.reader.module.booklist.mybooklist.model.MyBookListModel;
import com.qq.reader.module.booklist.mybooklist.page.NativeServerPageOfMyBookList;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigBaseActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.pullupdownlist.XListView;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Relies on the base activity for mHandler, the handleMessageImp dispatch,
 * showFragmentDialog/createDialog and the showLoadingPage/showFailedPage/showContent hooks that it
 * overrides below.
 */
public class NativeMyBookListActivity extends NativeBookStoreConfigBaseActivity {

    // title
    private ImageView backButton;
    private TextView titleView;


    // button
    private Button rightButton;

    // view
    private View loadingLayout = null;
    /**
     * Tapping this layout retries the load; only showFailedPage makes it visible, and showContent
     * and showLoadingPage hide it.
     */
    private View failedLayout = null;
    /**
     * noRightLayout, emptyBookListLayout and bookListLayout are used as alternatives: every show
     * method makes exactly one of them visible and hides the other two.
     */
    private View noRightLayout;
    private View emptyBookListLayout;
    /**
     * The same view id is later looked up for listView, so this field and listView point at one
     * view, and showContent/showLoadingPage/showFailedPage toggle it as well.
     */
    private View bookListLayout;
    private Button createButton;
    private TextView collectView;

    /**
     * Holds the card list: one top-mode card carrying the model, then one card per book list. The
     * delete path reads these cards back through getCards().
     */
    private MyBookListAdapter adapter;
    private XListView listView;
    private SwipeRefreshLayout refreshLayout;
    LottieAnimationView loadingAnimation;


    /**
     * Stays null until the first page message arrives with a page object. Click handlers and
     * rebuild paths check for null before using it.
     */
    private MyBookListModel model;

    /**
     * Id of the list the user asked to delete. The value -1 means unset, and the 12345016 case
     * sends no delete request while it is -1.
     */
    private long deleteBookListId = -1;
    /**
     * Chooses how a confirmed delete is carried out: locally through BookListCommitManager for a
     * draft, or through DeleteBookListTask for a server list.
     */
    private boolean deleteIsDraft = false;

    /**
     * Set to true only by the 500001 page message. Whichever panel is shown next reports one
     * event_D254 stat and clears the flag, so a panel reached later does not report again.
     */
    private boolean firstLoadStat = false;

    /**
     * Registered in onCreate with LocalBroadcastManager for the action "bookListCommitResult" and
     * unregistered in onDestroy. It shows the list panel, clears the model's pending list if it
     * matches the committed one, and then reloads or rebuilds the cards.
     */
    BroadcastReceiver commitResultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("bookListCommitResult")) {
                showListLayout();
                int result = intent.getIntExtra("BOOK_LIST_COMMIT_RESULT_KEY", 0);
                BookList bookList = intent.getParcelableExtra("bookList");
                // The create button refuses with a "submitting" toast while model.getBookList() is
                // non-null. Clearing it here, when the ids match, is what unblocks creation once
                // the commit result arrives.
                if (null != bookList && null != model) {
                    BookList back = model.getBookList();
                    if(null != back){
                        if(bookList.getBookListId() == back.getBookListId()){
                            model.setBookList(null);
                        }
                    }
                }
                String errorMsg = intent.getStringExtra("bookListCommitResultMsg");
                boolean isEdit = intent.getBooleanExtra("isEditBookListCommitResultMsg",false);
                // The error text is toasted only for a new list; edit commits stay silent here.
                if(!TextUtils.isEmpty(errorMsg) && !isEdit){
                    showToast(errorMsg);
                }
                // When the network is available, only result 0 triggers a reload, and any other
                // result leaves the screen as it is. When offline, 12345023 rebuilds the cards
                // from the cached model and the draft without a request.
                if (NetWorkUtil.isNetworkAvailable(NativeMyBookListActivity.this)) {
                    if (result == 0) {
                        loadData(false);
                    }
                } else {
                    mHandler.sendEmptyMessage(12345023);
                }
            }
        }
    };

    @Override
    protected void hideFailedLayout() {
        failedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }

    /**
     * Panel for users without the right to create lists. bindNoRightView fills the avatar, the VIP
     * text, the tip and the upgrade link.
     */
    private void showNoRightLayout(MyBookListModel model){
        noRightLayout.setVisibility(View.VISIBLE);
        bindNoRightView(noRightLayout,model);
        emptyBookListLayout.setVisibility(View.GONE);
        bookListLayout.setVisibility(View.GONE);
    }

    /**
     * A null or empty input gives a new empty list; otherwise the input is sorted in place and the
     * same instance is returned. Callers therefore reassign the result.
     */
    private ArrayList<BookList> sortBookLists(ArrayList<BookList> mList) {
        if (mList == null || mList.size() < 1) {
            return new ArrayList<BookList>();
        }
        Collections.sort(mList, new BookListComparator());
        return mList;
    }

    private void showToast(String errorMsg){
        if (!TextUtils.isEmpty(errorMsg)){
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), errorMsg, 0).show();
        }
    }

    /**
     * Orders lists by getLastEditTime, newest first: for a=100 and b=200 it returns 1, so b comes
     * before a. It uses comparisons instead of subtraction, which avoids the overflow a long
     * difference cast to int could cause.
     */
    static class BookListComparator implements Comparator<BookList> {
        public int compare(BookList aBookList, BookList bBookList) {
            long a = aBookList.getLastEditTime();
            long b = bBookList.getLastEditTime();
            if (a < b) {
                return 1;
            } else if (a > b) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Does nothing if either argument is null. The avatar and VIP level are filled only when a
     * user is logged in; the quota text always is.
     */
    private void bindHasRightView(View view, MyBookListModel model) {
        if(view != null && model != null){
            ImageView userIcon = (ImageView) view.findViewById(R.id.user_icon);
            TextView userVip = (TextView) view.findViewById(R.id.user_vip);
            TextView userCanCreate = (TextView) view.findViewById(R.id.user_can_create_num);
            TextView adTxt = (TextView) view.findViewById(R.id.ad_txt);
            LoginUser user = LoginManager.getLoginUser();
            if (null != user) {
                YWImageLoader.loadImage(userIcon, user.getAvatarUrl(), YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
                userVip.setText("VIP" + user.getVipLevel(ReaderApplication.getApplicationImp()));
            }
            // A limit of 5, for example, produces "总共可创建5个书单".
            userCanCreate.setText("总共可创建"+model.getLimitCreateNum()+"个书单");

            // The ad line is hidden whenever the model gives no text, so a stale value is not left
            // from an earlier bind.
            if (TextUtils.isEmpty(model.getAdTxt())) {
                adTxt.setVisibility(View.GONE);
            } else {
                adTxt.setVisibility(View.VISIBLE);
                adTxt.setText(model.getAdTxt());
            }

            // The honor sign is shown only when getHaveHonor() is exactly 1; any other value hides
            // it.
            ImageView honorSign = (ImageView) view.findViewById(R.id.iv_honor_sign);
            honorSign.setVisibility(model.getHaveHonor() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void bindNoRightView(View view, MyBookListModel model) {
        if(view != null && model != null){
            ImageView userIcon = (ImageView) view.findViewById(R.id.user_icon);
            TextView userVip = (TextView) view.findViewById(R.id.user_vip);
            TextView tipTxt = (TextView) view.findViewById(R.id.tip_text);
            TextView upgradeVip = (TextView) view.findViewById(R.id.upgrade_vip);
            LoginUser user = LoginManager.getLoginUser();
            if (null != user) {
                YWImageLoader.loadImage(userIcon, user.getAvatarUrl(), YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
                userVip.setText("VIP" + user.getVipLevel(ReaderApplication.getApplicationImp()));
            }

            // Status 1 shows a fixed contact-support tip and hides the upgrade link, and reports
            // stat type "3". Any other status shows the model's description and the link, and
            // reports type "2". Each is reported only while firstLoadStat is set.
            if(model.getUserStatus()==1){
                tipTxt.setText("如有疑问请联系客服");
                upgradeVip.setVisibility(View.GONE);
                if(firstLoadStat){
                    HashMap<String, String> statParams = new HashMap<String, String>();
                    statParams.put("type", "3");
                    RDM.stat("event_D254", statParams, ReaderApplication.getApplicationImp());
                    firstLoadStat = false;
                }
            } else {
                tipTxt.setText(model.getNoAuthorityDesc());
                upgradeVip.setVisibility(View.VISIBLE);
                if(firstLoadStat){
                    HashMap<String, String> statParams = new HashMap<String, String>();
                    statParams.put("type", "2");
                    RDM.stat("event_D254", statParams, ReaderApplication.getApplicationImp());
                    firstLoadStat = false;
                }
            }

            upgradeVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id appended to the help URL depends on the debug flag. In a release
                    // build the query becomes "id=1012&tf=1".
                    int host = Debug.isDebug() ? 1122 : 1012;
                    JumpActivityUtil.goWebPage(NativeMyBookListActivity.this, OldServerUrl.HelpDetail.BASE_URL + "id=" + host + "&tf=1", null);
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * Must run after setContentView. The show/hide methods and the handler cases use these fields
     * without null checks, except listView, loadingLayout and refreshLayout in some places.
     */
    private void initViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        loadingAnimation = (LottieAnimationView)loadingLayout.findViewById(R.id.default_progress);
        failedLayout = findViewById(R.id.loading_failed_layout);
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
                EventTrackAgent.onClick(v);
            }
        });

        backButton = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });

        titleView = (TextView) findViewById(R.id.profile_header_title);
        titleView.setText(getResources().getString(R.string.my_book_list));

        rightButton = (Button) findViewById(com.xx.pay.R.id.profile_header_right_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any page has loaded, a tap is only tracked.
                if(null == model){
                    EventTrackAgent.onClick(v);
                    return;
                }
                // The action is chosen by the button's current label, which showBookListCards,
                // onActivityResult and the delete path set. These string literals must match those
                // labels exactly.
                String text = rightButton.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    if (text.equals("创建书单")) {
                        HashMap<String, String> statParams = new HashMap<String, String>();
                        statParams.put("type", "1");
                        RDM.stat("event_D256", statParams, ReaderApplication.getApplicationImp());

                        if(null != model){
                            int sum = model.getLimitCreateNum();
                            int todayLimit = model.getTodayLimitSubNum();
                            int todaySubNum = model.getTodaySubNum();
                            BookList draft = model.getBookList();
                            int counlimit = model.getNormalLimitCreateNum();
                            int synLimit = model.getActLimitCreateNum();
                            // The checks run in order: both the normal and the activity quotas
                            // used up, then today's count equal to today's limit, then a pending
                            // submission in the model. For example, counlimit 0 with synLimit 2
                            // passes the first check. updateRightButtonColor greys the button
                            // under the same three conditions.
                            if (counlimit <= 0 && synLimit <= 0) {
                                showToast("最多可创建" + sum + "个，已达上限");
                                EventTrackAgent.onClick(v);
                                return;
                            }
                            if (todayLimit == todaySubNum) {
                                showToast("每天最多可创建" + todayLimit + "个");
                                EventTrackAgent.onClick(v);
                                return;
                            }
                            if (null != draft) {
                                showToast("书单提交中，请稍后");
                                EventTrackAgent.onClick(v);
                                return;
                            }
                            JumpActivityUtil.S(NativeMyBookListActivity.this, model.getMaxAddBooksNum(), null, false);
                        }
                    } else if (text.equals("编辑草稿") && null != model) {
                        JumpActivityUtil.S(NativeMyBookListActivity.this, model.getMaxAddBooksNum(), null, false);
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });

        //无权限显示的布局
        noRightLayout = findViewById(R.id.my_booklist_no_right_layout);
        //0本书单显示的布局
        emptyBookListLayout = findViewById(R.id.my_booklist_has_right_no_booklist_layout);
        //有书单的列表布局
        bookListLayout = findViewById(R.id.my_booklist_layout);

        // Pull-to-refresh reloads the page. The spinner is stopped in the 500000/500001 and 500004
        // handler cases.
        refreshLayout = (SwipeRefreshLayout) findViewById(com.xx.pay.R.id.pull_down_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        listView = (XListView) findViewById(R.id.my_booklist_layout);
        adapter = new MyBookListAdapter(NativeMyBookListActivity.this);
        listView.setAdapter(adapter);

        // Reports event_D256 with type "0" even before the model exists, but calls
        // JumpActivityUtil.S only once it does. Unlike the right button, it applies no quota
        // checks.
        createButton = (Button) findViewById(R.id.booklist_create_btn);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> statParams = new HashMap<String, String>();
                statParams.put("type", "0");
                RDM.stat("event_D256", statParams, ReaderApplication.getApplicationImp());
                if (null != model) {
                    JumpActivityUtil.S(NativeMyBookListActivity.this, model.getMaxAddBooksNum(), null, false);
                }
                EventTrackAgent.onClick(v);
            }
        });

        // The stat type is "2" when the authority flag is 0 or the status is 1. Otherwise it is
        // "0" when there is neither a draft nor a server list, and "1" when there is at least one.
        // The jump to the collected lists happens even when the model is null, in which case no
        // stat is sent.
        collectView = (TextView) findViewById(R.id.my_booklist_collect_tv);
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != model) {
                    HashMap<String, String> statParams = new HashMap<String, String>();
                    BookList list = BookListCommitManager.getInstance().loadDraft();
                    ArrayList<BookList> mList = model.getBookSheetList();
                    if (model.getIsVIPOrLVAuthorityFlag() == 0 || model.getUserStatus() == 1) {
                        statParams.put("type", "2");
                    } else {
                        if (list == null && (mList == null || mList.size() < 1)) {
                            statParams.put("type", "0");
                        } else {
                            statParams.put("type", "1");
                        }
                    }
                    RDM.stat("event_D255", statParams, ReaderApplication.getApplicationImp());
                }
                JumpActivityUtil.goCollectedBookList(NativeMyBookListActivity.this, 0, null);
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * 加载页面数据
     */
    private void loadData(boolean refresh) {
        // The page is built by name through PageManager and handed to PageDataLoader together with
        // mHandler, so its outcome is handled in handleMessageImp. Every caller in this class
        // passes refresh as false.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_JUMP_PAGENAME", "MyBookListPage");
        NativeBasePage page = PageManager.getInstance().createPage(bundle,this);
        PageDataLoader.getInstance().loadPage(getApplicationContext(), page, mHandler,refresh,4);
    }

    /**
     * Requires a non-null model, which it dereferences at once. A draft plus two server lists, for
     * example, gives one top card and three sorted cards.
     */
    private void showBookListCards(){
        int No = model.getUserStatus();
        int isVip = model.getIsVIPOrLVAuthorityFlag();

        ArrayList<BookList> mList = model.getBookSheetList();

        BookList list = BookListCommitManager.getInstance().loadDraft();
        // With neither a draft nor any server list, status 1 or authority flag 0 selects the
        // no-right panel and everything else selects the empty panel. The right button is hidden
        // in both cases.
        if (list == null && (mList == null || mList.size() < 1)) {
            if(No == 1 || isVip == 0){
                showNoRightLayout(model);
            } else {
                showHasRightNoBookList(model);
            }
            rightButton.setVisibility(View.GONE);
        } else {
            showListLayout();

            ArrayList<BaseCard> cacheCards = new ArrayList<BaseCard>();
            ArrayList<BookList> mCombineLists = new ArrayList<BookList>();

            MyBookListCard topCard = new MyBookListCard("");
            topCard.setTopMode(true);
            topCard.setModel(model);
            topCard.setEventListener(this);
            cacheCards.add(topCard);

            // The locally stored draft is merged with the server lists before sorting, so it takes
            // its place by edit time and is not pinned to the top.
            if (null != list) {
                mCombineLists.add(list);
            }
            if (null != mList && mList.size() > 0) {
                mCombineLists.addAll(mList);
            }
            mCombineLists = sortBookLists(mCombineLists);

            for (int i = 0; i < mCombineLists.size(); i++) {
                MyBookListCard card = new MyBookListCard("");
                card.setTopMode(false);
                card.setBookList(mCombineLists.get(i));
                card.setEventListener(this);
                cacheCards.add(card);
            }
            adapter.clearCards();
            adapter.setCards(cacheCards);
            adapter.notifyDataSetChanged();

            // Users without the right never see the right button. For the others, the label
            // depends only on whether a draft exists locally.
            if(No == 1 || isVip == 0){
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
                if (null == list) {
                    rightButton.setText("创建书单");
                    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_3));
                } else {
                    rightButton.setText("编辑草稿");
                    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_3));
                }
                updateRightButtonColor();
            }
        }
    }

    /**
     * Uses the same three conditions, in the same order, as the create click handler, so the grey
     * color matches the cases where a tap would only show a toast. Any change to one should be
     * made in both.
     */
    private void updateRightButtonColor(){
        if(null == model){
            return;
        }
        int todayLimit = model.getTodayLimitSubNum();
        int todaySubNum = model.getTodaySubNum();
        BookList draft = model.getBookList();
        int counlimit = model.getNormalLimitCreateNum();
        int synLimit = model.getActLimitCreateNum();
        if (counlimit <= 0 && synLimit <= 0) {
            rightButton.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.my_booklist_right_button_disable));
        } else if (todayLimit == todaySubNum) {
            rightButton.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.my_booklist_right_button_disable));
        } else if (null != draft) {
            rightButton.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.my_booklist_right_button_disable));
        }else {
            rightButton.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.my_booklist_right_button_enable));
        }
    }

    /**
     * Besides switching panels, this reports stat type "1" once per load. It is also called from
     * the broadcast receiver and onActivityResult, after the flag may already be cleared.
     */
    private void showListLayout(){
        noRightLayout.setVisibility(View.GONE);
        emptyBookListLayout.setVisibility(View.GONE);
        bookListLayout.setVisibility(View.VISIBLE);
        if(firstLoadStat){
            HashMap<String, String> statParams = new HashMap<String, String>();
            statParams.put("type", "1");
            RDM.stat("event_D254", statParams, ReaderApplication.getApplicationImp());
            firstLoadStat = false;
        }
    }

    /**
     * Fills the empty panel with the user's quota details and reports stat type "0" when the flag
     * is still set.
     */
    private void showHasRightNoBookList(MyBookListModel model){
        noRightLayout.setVisibility(View.GONE);
        emptyBookListLayout.setVisibility(View.VISIBLE);
        bindHasRightView(emptyBookListLayout,model);
        bookListLayout.setVisibility(View.GONE);

        if(firstLoadStat){
            HashMap<String, String> statParams = new HashMap<String, String>();
            statParams.put("type", "0");
            RDM.stat("event_D254", statParams, ReaderApplication.getApplicationImp());
            firstLoadStat = false;
        }
    }
    /**
     * Only id 706, the delete confirmation opened by doFunction, is built here; every other id
     * goes to the superclass.
     */
    @Override
    public Dialog createDialog(int dialogId, Bundle args) {
        AlertDialog dialog = null;
        switch (dialogId) {
            case 706:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.alert_dialog_icon);
                builder.setTitle(R.string.bookstand_menu_del);
                builder.setMessage(R.string.booklist_delete_msg);
                builder.setPositiveButton(R.string.bookclub_reply_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A draft is deleted from local storage before the network check, so
                        // deleting a draft works offline. Offline with a server list sends the
                        // failure message 12345018; every other case continues with 12345016.
                        if (deleteIsDraft) {
                            BookListCommitManager.getInstance().deleteDraft();
                        }
                        RDM.stat("event_D258", null, ReaderApplication.getApplicationImp());
                        if (!NetWorkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp()) && !deleteIsDraft) {
                            mHandler.sendEmptyMessage(12345018);
                        } else {
                            mHandler.sendEmptyMessage(12345016);
                        }
                        EventTrackAgent.trackDialogButtonClick(dialog, which);
                    }
                });
                builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTrackAgent.trackDialogButtonClick(dialog, which);
                    }
                });
                dialog = builder.create();
                break;
            default:
                break;
        }
        if (dialog != null) {
            // The builder's wrapper is unwrapped with getMDialog() because this method must return
            // a platform Dialog.
            return dialog.getMDialog();
        }
        return super.createDialog(dialogId, args);
    }

    /**
     * Hides the loading and failure views and shows the list view. It does not choose between the
     * three panels.
     */
    @Override
    protected void showContent() {
        hideFailedLayout();
        if (null != listView) {
            listView.setVisibility(View.VISIBLE);
        }
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        // Only the "delete_booklist" function is handled. A missing id or draft key leaves the
        // field's earlier value in place before dialog 706 opens.
        super.doFunction(bundle);
        if (bundle.containsKey("function")) {
            String function = bundle.getString("function");
            if (TextUtils.isEmpty(function)) {
                return;
            }

            if (function.equalsIgnoreCase("delete_booklist")) {
                if (bundle.containsKey("delete_booklist_id")) {
                    deleteBookListId = bundle.getLong("delete_booklist_id");
                }
                if (bundle.containsKey("delete_booklist_is_draft")) {
                    deleteIsDraft = bundle.getBoolean("delete_booklist_is_draft");
                }
                showFragmentDialog(706);
                return;
            }
        }

    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 500000:
            case 500001: {
                // Both success messages are handled alike, and only 500001 enables the one-time
                // panel stat.
                firstLoadStat = msg.what == 500001;
                showContent();
                NativeServerPageOfMyBookList page = null;
                Object object = msg.obj;
                if (object instanceof NativeServerPageOfMyBookList) {
                    page = (NativeServerPageOfMyBookList) msg.obj;
                    if (page != null) {
                        model = page.getMyBookListModel();
                        // Panels are rebuilt only for a model with code 0. Another code, or an
                        // object that is not this page type, still shows the content area and
                        // stops the spinner, but changes no panel.
                        if(null != model && model.getCode() == 0){
                            showBookListCards();
                        }
                    }
                }
                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(false);
                }

                return true;
            }
            // On load failure the spinner stops. showContent runs before showFailedPage, so
            // showFailedPage has the last word and leaves only the failure layout visible.
            case 500004: {
                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(false);
                }
                showContent();
                showFailedPage();
                return true;
            }
            case 12345018: {
                showToast("网络异常，删除失败");
                return true;
            }
            // A server list is deleted only when an id has been recorded. A draft, already removed
            // in the dialog, goes straight to the success step 12345017.
            case 12345016: {
                if (!deleteIsDraft) {
                    if (deleteBookListId != -1) {
                        // The task callbacks do not touch views; they only post 12345017 or
                        // 12345018, and those handler cases do the view work.
                        DeleteBookListTask network = new DeleteBookListTask(new ReaderJSONNetTaskListener() {
                            @Override
                            public void onConnectionError(ReaderProtocolTask task,
                                                          Exception e) {
                                mHandler.sendEmptyMessage(12345018);
                            }

                            @Override
                            public void onConnectionRecieveData(
                                    ReaderProtocolTask task, String response, long time) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // A response that parses with code 0 is a success. Any other
                                    // code, or text that does not parse, is a failure. optInt
                                    // returns 0 when "code" is missing, so such a response also
                                    // counts as a success.
                                    int code = json.optInt("code");
                                    if (code == 0) {
                                        mHandler.sendEmptyMessage(12345017);
                                    } else {
                                        mHandler.sendEmptyMessage(12345018);
                                    }
                                } catch (Exception e) {
                                    mHandler.sendEmptyMessage(12345018);
                                }
                            }

                        }, deleteBookListId);
                        ReaderTaskHandler.getInstance().addTask(network);
                    }
                } else {
                    mHandler.sendEmptyMessage(12345017);
                }
                return true;
            }
            // Counts the non-top cards first. If only one remains, the item being deleted, the
            // screen switches to a panel instead of showing an empty list: top card plus one list
            // gives cardNum 1 and then the no-right or empty panel.
            case 12345017: {

                if (adapter != null) {

                    ArrayList<BaseCard> mList = new ArrayList<BaseCard>();
                    ArrayList<BaseCard> cachedCards = adapter.getCards();
                    if (cachedCards != null && cachedCards.size() > 0) {
                        int cardNum = 0;
                        for(BaseCard card : cachedCards){
                            if(card instanceof MyBookListCard){
                                MyBookListCard myCard = (MyBookListCard)card;
                                if(!myCard.isTopMode()){
                                    cardNum++;
                                }
                            }
                        }
                        if(cardNum == 1){
                            if (null != model) {
                                int No = model.getUserStatus();
                                int isVip = model.getIsVIPOrLVAuthorityFlag();
                                if(No == 1 || isVip == 0){
                                    showNoRightLayout(model);
                                } else {
                                    showHasRightNoBookList(model);
                                }
                                rightButton.setVisibility(View.GONE);
                            }
                        } else {

                            // Works on a copy and removes only the first matching card: by state
                            // 101 for a draft, or by deleteBookListId otherwise.
                            mList.addAll(cachedCards);
                            for (int i = 0; i < mList.size(); i++) {
                                BaseCard card = mList.get(i);
                                if(card instanceof MyBookListCard){
                                    MyBookListCard myCard = (MyBookListCard)card;
                                    if(!myCard.isTopMode()){
                                        BookList bookList = myCard.getBookList();
                                        if(null != bookList){
                                            if (deleteIsDraft) {
                                                if (bookList.getBookListState() == 101) {
                                                    mList.remove(i);
                                                    break;
                                                }
                                            } else {
                                                long bookListId = bookList.getBookListId();
                                                if (deleteBookListId == bookListId) {
                                                    mList.remove(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // For a draft the cards are rebuilt from the server lists alone,
                            // because the draft was already removed from storage in the dialog.
                            if(deleteIsDraft) {
                                //刷新页面去掉草稿
                                ArrayList<BookList> normalList = model.getBookSheetList();

                                ArrayList<BaseCard> cards = new ArrayList<BaseCard>();
                                ArrayList<BookList> mCombineLists = new ArrayList<BookList>();

                                MyBookListCard topCard = new MyBookListCard("");
                                topCard.setTopMode(true);
                                topCard.setModel(model);
                                topCard.setEventListener(this);
                                cards.add(topCard);

                                if (null != normalList && normalList.size() > 0) {
                                    mCombineLists.addAll(normalList);
                                }
                                mCombineLists = sortBookLists(mCombineLists);
                                for (int i = 0; i < mCombineLists.size(); i++) {
                                    MyBookListCard card = new MyBookListCard("");
                                    card.setTopMode(false);
                                    card.setBookList(mCombineLists.get(i));
                                    card.setEventListener(this);
                                    cards.add(card);
                                }
                                adapter.clearCards();
                                adapter.setCards(cards);
                                adapter.notifyDataSetChanged();
                            }else {
                                adapter.clearCards();
                                adapter.setCards(mList);
                                adapter.notifyDataSetChanged();
                            }

                            //设置按钮
                            if (null == BookListCommitManager.getInstance().loadDraft()) {
                                rightButton.setText("创建书单");
                            } else {
                                rightButton.setText("编辑草稿");
                            }
                            updateRightButtonColor();
                        }

                        //更新model数据
                        ArrayList<BookList> bookLists = model.getBookSheetList();
                        if(null != bookLists && bookLists.size()>0){
                            for(BookList bookList : bookLists){
                                if(bookList.getBookListId() == deleteBookListId){
                                    bookLists.remove(bookList);
                                    break;
                                }
                            }
                        }

                        showToast("已删除");
                    }
                }
                return true;
            }
            // Rebuilds the cards from the cached model and the stored draft with no request. A
            // missing model makes it a no-op. It changes neither panel visibility nor the right
            // button.
            case 12345023: {
                if (null == model) {
                    return true;
                }
                ArrayList<BookList> mList = model.getBookSheetList();
                BookList list = BookListCommitManager.getInstance().loadDraft();
                ArrayList<BaseCard> cacheCards = new ArrayList<BaseCard>();
                ArrayList<BookList> mCombineLists = new ArrayList<BookList>();
                MyBookListCard topCard = new MyBookListCard("");
                topCard.setTopMode(true);
                topCard.setModel(model);
                topCard.setEventListener(this);
                cacheCards.add(topCard);
                if (null != list) {
                    mCombineLists.add(list);
                }
                if (null != mList && mList.size() > 0) {
                    mCombineLists.addAll(mList);
                }
                mCombineLists = sortBookLists(mCombineLists);
                for (int i = 0; i < mCombineLists.size(); i++) {
                    MyBookListCard card = new MyBookListCard("");
                    card.setTopMode(false);
                    card.setBookList(mCombineLists.get(i));
                    card.setEventListener(this);
                    cacheCards.add(card);
                }
                adapter.clearCards();
                adapter.setCards(cacheCards);
                adapter.notifyDataSetChanged();
                return true;
            }
            // Shows the loading view and reloads the page from scratch.
            case 12345019: {
                showLoadingPage();
                loadData(false);
                return true;
            }
            default:
                break;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            BookList bookList = (BookList) data.getParcelableExtra("bookList");
            if (null != bookList && model != null) {
                showListLayout();
                int state = bookList.getBookListState();
                // For state 102 the returned list is stored as the model's pending list, which
                // blocks the create button until the commit broadcast clears it, and it is merged
                // with the server lists. For state 101 the cards are rebuilt from the stored draft
                // instead. Other states only switch panels and update the button.
                if (state == 102) {
                    model.setBookList(bookList);
                    ArrayList<BookList> normalList = model.getBookSheetList();

                    ArrayList<BaseCard> cacheCards = new ArrayList<BaseCard>();
                    ArrayList<BookList> mCombineLists = new ArrayList<BookList>();

                    MyBookListCard topCard = new MyBookListCard("");
                    topCard.setTopMode(true);
                    topCard.setModel(model);
                    topCard.setEventListener(this);
                    cacheCards.add(topCard);

                    //合并草稿和提交书单的数据
                    mCombineLists.add(bookList);
                    if (null != normalList && normalList.size() > 0) {
                        mCombineLists.addAll(normalList);
                    }
                    mCombineLists = sortBookLists(mCombineLists);
                    for (int i = 0; i < mCombineLists.size(); i++) {
                        MyBookListCard card = new MyBookListCard("");
                        card.setTopMode(false);
                        card.setBookList(mCombineLists.get(i));
                        card.setEventListener(this);
                        cacheCards.add(card);
                    }
                    adapter.clearCards();
                    adapter.setCards(cacheCards);
                    adapter.notifyDataSetChanged();
                } else if (state == 101) {
                    ArrayList<BookList> normalList = model.getBookSheetList();
                    BookList list = BookListCommitManager.getInstance().loadDraft();

                    ArrayList<BaseCard> cards = new ArrayList<BaseCard>();
                    ArrayList<BookList> mCombineLists = new ArrayList<BookList>();

                    MyBookListCard topCard = new MyBookListCard("");
                    topCard.setTopMode(true);
                    topCard.setModel(model);
                    topCard.setEventListener(this);
                    cards.add(topCard);

                    //先添加书单OR草稿
                    if (null != list) {
                        mCombineLists.add(list);
                    }
                    if (null != normalList && normalList.size() > 0) {
                        mCombineLists.addAll(normalList);
                    }

                    mCombineLists = sortBookLists(mCombineLists);
                    for (int i = 0; i < mCombineLists.size(); i++) {
                        MyBookListCard card = new MyBookListCard("");
                        card.setTopMode(false);
                        card.setBookList(mCombineLists.get(i));
                        card.setEventListener(this);
                        cards.add(card);
                    }
                    adapter.clearCards();
                    adapter.setCards(cards);
                    adapter.notifyDataSetChanged();
                }

                // After either state, the right button is refreshed by the same rule
                // showBookListCards uses, but its text size is left unchanged.
                int No = model.getUserStatus();
                int isVip = model.getIsVIPOrLVAuthorityFlag();
                BookList list = BookListCommitManager.getInstance().loadDraft();

                if (No == 1 || isVip == 0) {
                    rightButton.setVisibility(View.GONE);
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    if (null == list) {
                        rightButton.setText("创建书单");
                    } else {
                        rightButton.setText("编辑草稿");
                    }
                    updateRightButtonColor();
                }

            }
        } else {
            // A result without data redraws from the cached model, if one exists, so a draft saved
            // or dropped elsewhere is picked up.
            if (model != null) {
                showBookListCards();
            }
        }
    }

    /**
     * The order matters: the layout must exist before initViews finds the views, and the receiver
     * and views must be ready before loadData can deliver a page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_booklist_layout);
        initViews();
        LocalBroadcastManager.getInstance(this).registerReceiver(commitResultReceiver, new IntentFilter("bookListCommitResult"));
        showLoadingPage();
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so broadcasts stop reaching a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commitResultReceiver);
    }

    @Override
    protected void onResume() {
        // Applies the loading animation to the Lottie view found in initViews before the base
        // class resumes.
        LottieUtil.applyLoadingAnimation(this,loadingAnimation);
        super.onResume();
    }

    @Override
    protected void showFailedPage() {
        if (null != listView) {
            listView.setVisibility(View.GONE);
        }
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.GONE);
        }
        failedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showLoadingPage() {
        hideFailedLayout();
        if (null != listView) {
            listView.setVisibility(View.GONE);
        }
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }
}
