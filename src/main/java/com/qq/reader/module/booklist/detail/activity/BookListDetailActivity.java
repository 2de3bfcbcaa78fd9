/*
 * Shows the detail screen of one book list. onCreate reads the list id from the launch extras,
 * builds the title bar, the list and the bottom bar, and asks the presenter for the first page.
 * The presenter then calls back into the show* and notify methods to switch between the list,
 * failed and under-review states. Scrolling past the category sizer card pins a header copy of the
 * sizer, and the two sizers copy scroll offset and selection to each other whenever the header
 * appears or hides. Edit, delete, collect and report go through runAfterLogin, which holds
 * dispatchMenuAction until login succeeds, while share, comment and reward act at once.
 */
package com.qq.reader.module.booklist.detail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.readertask.protocol.BookListReportTask;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.detail.card.BookSizerCard;
import com.qq.reader.module.booklist.detail.constract.BookListDetailContract;
import com.qq.reader.module.booklist.detail.model.Category;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.booklist.detail.presenter.BookListDetailPresenter;
import com.qq.reader.module.booklist.detail.widget.HorizontalSizer;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.ShareRequestForPage;
import com.qq.reader.share.server.api.ShareRequestData;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.qq.reader.view.linearmenu.LinearMenuOfCommentReport;
import com.qq.reader.view.pullupdownlist.XListView;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListDetailActivity extends ReaderBaseActivity implements IEventListener, BookListDetailContract.IView, View.OnClickListener, HorizontalSizer.OnItemSelectedListener {
    /**
     * Read from the "key_booklist_id" extra. It stays 0 when the activity starts without extras,
     * yet it is still used for stats, the share URL, reporting and the comment jump.
     */
    public long bookListId;
    /**
     * The launch extras, passed back to the presenter for both first-page and next-page loads.
     * When null, no load is ever started.
     */
    public Bundle mEnterBundle;
    /**
     * Pinned header that holds horizontalSizer. It is visible only while the list is scrolled at
     * or past the sizer card's position.
     */
    private LinearLayout sizerHeaderLayout;
    /**
     * The header's own sizer. Its selection events arrive in onSelected.
     */
    private HorizontalSizer horizontalSizer;
    private SwipeRefreshLayout swipeRefreshLayout;
    public XListView mListView;
    private View loadingLayout = null;
    private View loadingFailedLayout = null;
    private View waitCheckLayout = null;
    private ImageView leftBackImage;
    private TextView titleText;
    public ImageView rightImage;
    public ImageView rightCollectImage;
    private TextView waitCheckTipsText;
    public BookListDetailPresenter presenter;
    public NativeBookStroeAdapter mAdapter;
    /**
     * Cached sizer card. It is looked up at the page's sizer index the first time the scroll
     * crosses that index while the field is still null.
     */
    private BookSizerCard sizerCard;

    private LinearLayout commentCollectLayout;
    public LinearLayout comment_bottom_booklist_detail;
    private TextView commentCountText;
    public LinearLayout collect_bottom_booklist_detail;
    private TextView collectCountText;
    private LinearLayout rewardLayout;
    private TextView rewardCountText;
    /**
     * Created on the first reward tap and reused afterwards. onDestroy dismisses it if it is still
     * showing.
     */
    private BookListRewardDialog rewardDialog;

    /**
     * Builds the views, then starts the first load only when extras exist. The presenter is
     * created before any view listener is set, because the refresh, load-more and scroll callbacks
     * all read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nativebooklist_detail_layout);
        mEnterBundle = getIntent().getExtras();
        if (mEnterBundle != null) {
            bookListId = mEnterBundle.getLong("key_booklist_id");
        }
        presenter = new BookListDetailPresenter(this);
        initHeaderViews();
        initListViews();
        initBottomBar();

        // Without extras no load runs, so the screen keeps its initial layout with nothing
        // fetched.
        if(mEnterBundle != null) {
            presenter.loadFirstPage(mEnterBundle);
        }

        // Show stats are reported once per creation and keyed by the list id, which is 0 when
        // extras were missing.
        Map<String,String> map = new HashMap<>();
        map.put("bid",Long.toString(bookListId));
        RDM.stat("event_D259", map, this.getApplicationContext());
        StatManager.reportShowSimple("pn_booklist_detail", String.valueOf(bookListId), null);
    }

    /**
     * Wires the title bar. The view with the collect id gets the share icon and starts sharing
     * from onClick, and the right image opens the more menu. Its ids come from several resource
     * classes, and the case labels in onClick must use the same classes.
     */
    private void initHeaderViews(){
        leftBackImage = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        leftBackImage.setVisibility(View.VISIBLE);
        leftBackImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.profile_header_title);
        titleText.setText("书单详情");
        rightCollectImage = (ImageView) findViewById(com.xx.pay.R.id.profile_header_right_collect);
        rightCollectImage.setVisibility(View.VISIBLE);
        rightCollectImage.setImageResource(R.drawable.titlebar_icon_share);
        NightModeUtil.setImageTint(rightCollectImage, com.xx.pay.R.color.common_color_gray900);
        rightCollectImage.setOnClickListener(this);
        rightImage = (ImageView) findViewById(com.xx.pay.R.id.profile_header_right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.titlebar_icon_more_selector);
        NightModeUtil.setImageTint(rightImage, com.xx.pay.R.color.common_color_gray900);
        rightImage.setOnClickListener(this);
    }

    /**
     * Sets up the swipe refresh, the paged list, the state layouts and the pinned sizer header.
     * All of their callbacks end in presenter calls.
     */
    private void initListViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refreshlayout);
        mListView = (XListView) findViewById(R.id.list);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingFailedLayout = findViewById(R.id.loading_failed_layout);
        waitCheckLayout = findViewById(R.id.loading_waitcheck_layout);
        waitCheckTipsText = (TextView) waitCheckLayout.findViewById(R.id.tv_tips_waitcheck);

        sizerHeaderLayout = (LinearLayout) findViewById(R.id.sizer_header);
        horizontalSizer = (HorizontalSizer) findViewById(R.id.horizontal_scroll_view);
        horizontalSizer.setOnItemSelectedListener(this);


        // Only the swipe layout refreshes the page. The list's own pull-refresh is switched off,
        // and its footer is used only for load-more.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    presenter.refreshPage();
                }
            });
        }
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // Load-more reuses the launch extras, so the presenter keys every page request off
                // the same bundle.
                presenter.loadNextPage(mEnterBundle);
            }
        });
        // Tapping the failed layout reloads the first page through onClick.
        loadingFailedLayout.setOnClickListener(this);

        mListView.setOnScrollListener(new PauseOnScrollListener(Imageloader.getInstance(this), false, true,
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // No page loaded means no sizer state to sync. getSizerIndex is negative
                        // when there is no sizer, in which case neither branch runs.
                        NativeBasePage mainPage = presenter.mainPage;
                        if (mainPage == null) return;
                        int sizerPosition = ((BookListDetailPage) mainPage).getSizerIndex();
                        // Example: with the sizer at index 3, firstVisibleItem 3 or more pins the
                        // header and 0 to 2 hides it. The visibility checks make the state copy
                        // run only on a transition, not on every scroll frame.
                        if (sizerPosition >= 0 && firstVisibleItem >= sizerPosition) {
                            //显示tab
                            if (sizerHeaderLayout.getVisibility() != View.VISIBLE) {
                                sizerHeaderLayout.setVisibility(View.VISIBLE);
                                // The sizer card is found lazily, and only if the card list
                                // reaches the index and the card there really is a BookSizerCard.
                                if (sizerCard == null && mainPage.getCards().size() > sizerPosition) {
                                    BaseCard card = mainPage.getCards().get(sizerPosition);
                                    if (card instanceof BookSizerCard) {
                                        sizerCard = (BookSizerCard) card;
                                    }
                                }
                                if (sizerCard != null) {
                                    HorizontalSizer headerSizer = sizerCard.getSizer();
                                    if (headerSizer != null) {
                                        // Copies the in-list sizer's scroll offset and selection
                                        // into the header, so the pinned bar looks continuous with
                                        // the card it replaces.
                                        horizontalSizer.scrollToPosition(headerSizer.getFirstItemPosition(), headerSizer.getFirstItemOffset());
                                        horizontalSizer.setSelectPosition(headerSizer.getSelectPosition());
                                    }
                                }
                            }
                        } else if (sizerPosition >= 0 && firstVisibleItem < sizerPosition) {
                            //隐藏tab
                            if (sizerHeaderLayout.getVisibility() != View.GONE) {
                                // The same lazy lookup as above, because the first crossing may be
                                // upward.
                                if (sizerCard == null && mainPage.getCards().size() > sizerPosition) {
                                    BaseCard card = mainPage.getCards().get(sizerPosition);
                                    if (card instanceof BookSizerCard) {
                                        sizerCard = (BookSizerCard) card;
                                    }
                                }
                                if (sizerCard != null) {
                                    HorizontalSizer headerSizer = sizerCard.getSizer();
                                    if (headerSizer != null) {
                                        // Copies the header's state back into the card before
                                        // hiding, so a choice made in the pinned header still
                                        // shows when the card scrolls into view.
                                        headerSizer.scrollToPosition(horizontalSizer.getFirstItemPosition(), horizontalSizer.getFirstItemOffset());
                                        headerSizer.setSelectPosition(horizontalSizer.getSelectPosition());
                                    }
                                }
                                sizerHeaderLayout.setVisibility(View.GONE);
                            }

                        }
                    }
                }));

    }

    /**
     * Binds the bottom bar. commentCollectLayout is the whole bar, shown or hidden by the state
     * methods. Its three actions route to onClick.
     */
    private void initBottomBar() {
        commentCollectLayout = (LinearLayout) findViewById(R.id.comment_collect_booklist_detail);
        comment_bottom_booklist_detail = (LinearLayout) findViewById(R.id.comment_bottom_booklist_detail);
        ImageView commentIcon = (ImageView) findViewById(R.id.iv_comment_booklist_detail);
        commentCountText = (TextView) findViewById(R.id.tv_comment_booklist_detail);
        collect_bottom_booklist_detail = (LinearLayout) findViewById(R.id.collect_bottom_booklist_detail);
        ImageView collectIcon = (ImageView) findViewById(R.id.iv_collect_booklist_detail);
        collectCountText = (TextView) findViewById(R.id.tv_collect_booklist_detail);
        rewardLayout = (LinearLayout) findViewById(R.id.chicken_bottom_booklist_detail);
        ImageView rewardIcon = (ImageView) findViewById(R.id.iv_chicken_booklist_detail);
        rewardCountText = (TextView) findViewById(R.id.tv_chicken_booklist_detail);

        comment_bottom_booklist_detail.setOnClickListener(this);
        collect_bottom_booklist_detail.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request that returns result code 2 triggers a full reload from the first page. Other
        // codes leave the page as it is.
        if (resultCode == 2) {
            if (mEnterBundle != null) {
                presenter.loadFirstPage(mEnterBundle);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    /**
     * Event callback from IEventListener. It does nothing here.
     */
    @Override
    public void doFunction(Bundle data) {

    }

    /**
     * Shows a blocking progress dialog with the given text resource.
     */
    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    /**
     * Hides every content and state view, including loadingLayout itself, so the only loading
     * indicator is the swipe refresh spinner.
     */
    public void showLoadingPage() {
        mListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.GONE);
        waitCheckLayout.setVisibility(View.GONE);
        setSwipeRefreshState(true);
        commentCollectLayout.setVisibility(View.GONE);
    }

    /**
     * Each state method sets all four content views and the bottom bar, so calling one fully
     * replaces the previous state.
     */
    public void showListView() {
        mListView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.GONE);
        waitCheckLayout.setVisibility(View.GONE);
        setSwipeRefreshState(false);
        commentCollectLayout.setVisibility(View.VISIBLE);
    }

    public void showFailedPage() {
        mListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.VISIBLE);
        waitCheckLayout.setVisibility(View.GONE);
        setSwipeRefreshState(false);
        commentCollectLayout.setVisibility(View.GONE);
    }

    /**
     * Status 2, 3 or 4 shows the "under review" tip, and any other value shows the "taken down"
     * tip.
     */
    public void showWaitCheck(int status) {
        mListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.GONE);
        waitCheckLayout.setVisibility(View.VISIBLE);
        if (status == 2 ||
                status == 3 ||
                status == 4) {
            waitCheckTipsText.setText("书单审核中，暂时无法查看");
        } else {
            waitCheckTipsText.setText("书单已下架，暂时无法查看");
        }
        // Share and more are hidden. showListView does not make them visible again, so they stay
        // hidden for the rest of this activity.
        rightCollectImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        setSwipeRefreshState(false);
        commentCollectLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's page work first, then dismisses a showing reward dialog so its
        // window is not left attached to a destroyed activity.
        presenter.stopPage();
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The case ids come from three resource classes and must match the views registered in the
        // init methods.
        switch (v.getId()) {
            case com.qq.reader.ad.R.id.profile_header_left_back:
                finish();
                break;
            case com.xx.pay.R.id.profile_header_right_image:
                showMoreMenu();
                RDM.stat("event_D261", null, this);
                break;
            case com.xx.pay.R.id.profile_header_right_collect:
                shareBookList();
                RDM.stat("event_D260", null, this);
                break;
            case R.id.comment_bottom_booklist_detail:
                RDM.stat("event_D269", null, this);
                JumpActivityUtil.goBookListComment(this, bookListId, 0, 20, 1, null);
                newStatClick("reply", "", "");
                break;
            case R.id.collect_bottom_booklist_detail:
                // Collecting requires login, so action 104 goes through runAfterLogin.
                runAfterLogin(104);
                newStatClick("like", "", "");
                break;
            case R.id.chicken_bottom_booklist_detail:
                showRewardDialog();
                RDM.stat("event_Z165", null, this);
                newStatClick("reward", "", "");
                break;
            case R.id.loading_failed_layout:
                presenter.loadFirstPage(mEnterBundle);
                break;
            // Opens the same reward dialog as the bottom button but logs a different event.
            case R.id.booklist_detail_tag:
                showRewardDialog();
                RDM.stat("event_Z164", null, this);
                break;
        }
        // Runs after the switch for every click, including ids that match no case.
        EventTrackAgent.onClick(v);
    }

    /**
     * Does nothing until the presenter holds a loaded bookList.
     */
    private void showMoreMenu() {
        if (presenter != null && presenter.bookList != null) {
            BookList bookList = presenter.bookList;

            // The owner gets an edit and delete menu, and anyone else gets the report menu.
            if (bookList.getIsOwner() == 1) {//是自己创建的书单
                final LinearBaseMenu menu = new LinearMenuOfBottom(this);
                menu.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the menu closes any open window panels.
                        BookListDetailActivity.this.getWindow().closeAllPanels();
                    }
                });
                menu.clearItems();

                // Menu ids 101 and 102 are the same codes dispatchMenuAction handles, so both
                // places must change together.
                menu.addItem(101, "编辑书单", null);
                menu.addItem(102, "删除书单", null);
                menu.setOnLinearMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
                    @Override
                    public boolean onMenuItemClick(int action, Bundle data) {
                        if (action == 101) {
                            runAfterLogin(101);
                        } else if (action == 102) {
                            runAfterLogin(102);
                        }
                        // The menu is dismissed after every item click, whether or not login is
                        // still pending.
                        menu.dismiss();
                        return false;
                    }
                });
                menu.show();
            } else {
                showReportMenu();
            }
        }
    }

    private void shareBookList() {
        // The cover stays an empty string when the list has no books. Otherwise the first book's
        // cover is used.
        String coverUrl = "";
        BookListDetailPage page = (BookListDetailPage) presenter.mainPage;
        if (page == null || presenter == null || presenter.bookList == null)
            return;
        if (presenter.bookList.getBookListModelList() != null && presenter.bookList.getBookListModelList().size() > 0) {
            coverUrl = presenter.bookList.getBookListModelList().get(0).getCoverUrl();
        }
        String title = EmoUtils.parseEmoText(presenter.bookList.getTitle());
        String desc = EmoUtils.parseEmoText(presenter.bookList.getDes());
        // Emotion markup is parsed before the length check, so the 300 limit counts parsed
        // characters. Example: a 450-character description is shared as its first 300.
        if (!TextUtils.isEmpty(desc) && desc.length() > 300) {
            desc = desc.substring(0, 300);
        }
        // The share link is the base URL plus the list id in the bsid parameter.
        String url = OldServerUrl.BookListUrl.SHARE_URL + "tf=1&bsid=" + bookListId + "&appversion=xxreader_2.1.40.888_android";
        ShareRequestData datas = new ShareRequestForPage(ReaderApplication.getApplicationImp());
        datas.setShareUrl(url);
        datas.setImageUrl(coverUrl);
        datas.setTitle(title);
        datas.setSummary(desc);
        datas.setExtraInfo(null);
        // The cast depends on ShareRequestForPage also implementing ShareRequestAction. The share
        // dialog is created through the router service.
        ShareRequestAction action = (ShareRequestAction) datas;
        IShareClientApi client = YWRouter.getService(IShareClientApi.class);
        client.createShareDialog(this, action).show();
    }

    /**
     * Runs the action now when logged in. Otherwise it stores a next-step task and starts login.
     */
    private void runAfterLogin(final int action) {
        if (!LoginManager.isLogin()) {
            setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int loginResult) {
                    // Only login result 1 runs the action. Any other result drops it without
                    // notice.
                    if (loginResult == 1) {
                        // Posted through the inherited mHandler, so the action runs on that
                        // handler's thread after the login callback returns.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchMenuAction(action);
                            }
                        });
                    }
                }
            });
            startLogin();
        } else {
            dispatchMenuAction(action);
        }
    }

    /**
     * One code space serves both menus: 104 collect, 101 edit, 102 delete, -1 reopen the report
     * menu, and 1, 2, 4 and 6 the report reasons. These codes do not overlap, which lets a single
     * switch handle them. Unknown codes are ignored.
     */
    final void dispatchMenuAction(int action) {
        switch (action) {
            case 104:
                presenter.toggleCollect();
                break;
            case 101:
                RDM.stat("event_D263", null, this);
                JumpActivityUtil.goBookListEdit(this, presenter.bookList, bookListId, null);
                break;
            case -1:
                showReportMenu();
                break;
            case 1:
            case 2:
            case 4:
            case 6:
                reportBookList(action);
                break;
            case 102:
                RDM.stat("event_D262", null, this);
                showDeleteBookListDialog();
                break;
        }
    }

    /**
     * Each reason id goes through runAfterLogin, so a logged-out user reports only after signing
     * in. The listener returns true, unlike the owner menu.
     */
    public void showReportMenu() {
        final LinearMenuOfCommentReport menu = new LinearMenuOfCommentReport(this);
        menu.setMenuTitle(R.string.report);

        menu.addItem(1, "色情", null);
        menu.addItem(2, "广告及垃圾信息", null);
        menu.addItem(4, "人身攻击", null);
        menu.addItem(6, "恶意营销", null);
        menu.setOnLinearMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int action, Bundle bundle) {
                runAfterLogin(action);
                menu.dismiss();
                return true;
            }
        });
        menu.show();
    }

    /**
     * Maps a menu reason id to the server's report type and a stat label. Example: the
     * personal-attack item (4) sends type 6 and the malicious-marketing item (6) sends type 1.
     */
    private void reportBookList(int action) {
        int type = 0;
        String strType = null;
        switch (action) {
            case 1:
                type = 0;
                strType = "色情";
                break;
            case 2:
                type = 2;
                strType = "广告及垃圾信息";
                break;
            case 4:
                type = 6;
                strType = "人身攻击";
                break;
            case 6:
                type = 1;
                strType = "恶意营销";
                break;
        }
        // The chosen reason label is logged before the request is sent.
        Map<String, String> map = new HashMap<>();
        map.put("type", strType);
        RDM.stat("event_D264", map, this);
        // The list id is sent as a string together with the mapped type.
        BookListReportTask task = new BookListReportTask(Long.toString(bookListId), type, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, final Exception e) {
                // Connection errors show a network-unavailable toast. Both callbacks switch to the
                // UI thread with runOnUiThread before touching views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(BookListDetailActivity.this, R.string.net_not_available, 0).show();
                    }
                });

            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                try {
                    // The server's "msg" field is shown as is. A missing field or invalid JSON
                    // only prints a stack trace, and no toast appears.
                    JSONObject jsonObject = new JSONObject(s);
                    final String msg = jsonObject.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReaderToast.makeText(BookListDetailActivity.this, msg, 0).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The task is queued on the shared task handler instead of running inline.
        ReaderTaskHandler.getInstance().addTask(task);
    }


    /**
     * Reuses one adapter across loads. A null page is ignored. Resetting load-more and setting the
     * adapter again rebinds the list from the top.
     */
    public void setListViewAdapter(NativeBasePage mainPage) {
        if (mainPage != null) {
            if (mAdapter == null) {
                mAdapter = new NativeBookStroeAdapter(this);
            }
            mAdapter.setPage(mainPage);
            mListView.setPullLoadEnable(true);
            mListView.resetLoadMore();
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Does nothing until setListViewAdapter has created the adapter.
     */
    public void notifyRefreshListView(NativeBasePage mainPage) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setPage(mainPage);
        // Load-more is only ever enabled here, never disabled, when the page reports another page.
        if (mainPage.hasNextPage() == true && mListView != null) {
            mListView.setPullLoadEnable(true);
        }
        // The adapter is bound again when refreshCards reports true or the list has no adapter.
        // Otherwise a data-change notification is enough.
        if (mAdapter.refreshCards() || mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Feeds the pinned header the categories of the sizer card, but only when the index is
        // valid and that card really is a BookSizerCard.
        if (mainPage instanceof BookListDetailPage) {
            int sizerPosition = ((BookListDetailPage) mainPage).getSizerIndex();
            List<BaseCard> cards = mainPage.getCards();
            if (sizerPosition >= 0 && cards != null && cards.size() > sizerPosition) {
                BaseCard card = cards.get(sizerPosition);
                if (card instanceof BookSizerCard) {
                    horizontalSizer.setData(((BookSizerCard) card).getCategories());
                }
            }
        }
    }

    /**
     * Posted to the layout's queue so the spinner change runs on the UI thread, whichever thread
     * calls it.
     */
    public void setSwipeRefreshState(final boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Click stat for this page, keyed by the list id.
     */
    public void newStatClick(String item, String pos, String extra) {
        StatManager.reportClickWithoutColumn("pn_booklist_detail", String.valueOf(bookListId), item, pos, extra, null);
    }

    /**
     * Selection callback from a sizer. The position filters the cards, while who picks the
     * category name used for the stat.
     */
    @Override
    public void onSelected(int position, int who) {
        RDM.stat("event_Z166", null, this);
        // The presenter rebuilds the card list for the chosen category.
        presenter.refreshCardsByType(position);
        // While the header is pinned, the list jumps back to the sizer card, so the filtered
        // results start right under it.
        if (sizerHeaderLayout.getVisibility() == View.VISIBLE) {
            mListView.setSelection(((BookListDetailPage) presenter.mainPage).getSizerIndex());
        }
        if (horizontalSizer != null) {
            List<Category> categories = horizontalSizer.getData();
            // An empty or missing category list skips the stat.
            if (categories != null && categories.size() > 0) {
                String clickName = categories.get(who).getCategoryName();
                StatManager.reportClickWithoutColumn("pn_booklist_detail", String.valueOf(bookListId), clickName, "", "", null);
            }
        }
    }

    /**
     * Zero or negative reply and collect counts show their text labels instead of a number.
     * Example: 12 replies shows "12" and 0 shows the reply label. The reward label replaces only
     * an exact zero.
     */
    public void updateCommentCollectView(int replayCount, int collectedCount, int isCollectedByLoginUser, int keelCount) {
        if (replayCount == 0 || replayCount < 0) {
            commentCountText.setText("回复");
        } else {
            commentCountText.setText(replayCount + "");
        }
        if (collectedCount == 0 || collectedCount < 0) {
            collectCountText.setText("收藏");
        } else {
            collectCountText.setText(collectedCount + "");
        }
        if (keelCount == 0) {
            rewardCountText.setText("送鸡腿");
        } else {
            rewardCountText.setText(keelCount + "");
        }
    }

    /**
     * The confirm button dismisses the dialog, then asks the presenter to delete the list.
     */
    public void showDeleteBookListDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.alert_dialog_icon);
        dialog.setTitle(R.string.bookstand_menu_del);
        dialog.setMessage(R.string.booklist_delete_msg);
        dialog.setPositiveButton(R.string.bookclub_reply_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.deleteBookList();
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        });
        dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        });

        AlertDialog dialogShow = dialog.create();
        // The dialog is shown only while the activity is not finishing.
        if (dialogShow != null && !BookListDetailActivity.this.isFinishing()) {
            dialogShow.show();
        }
    }

    /**
     * One-button notice about where collected lists can be found. It is shown only while the
     * activity is not finishing.
     */
    public void showKnownDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.alert_dialog_icon);
        dialog.setTitle("如何查看收藏");
        dialog.setMessage(R.string.dialog_known);

        dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        });
        AlertDialog dialogShow = dialog.create();
        if (dialogShow != null && !BookListDetailActivity.this.isFinishing()) {
            dialogShow.show();
        }
    }

    /**
     * Reports each user interaction to the monitor before the default handling.
     */
    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Creates the dialog once. Its success listener adds each reward to the shown count.
     */
    private void showRewardDialog() {
        if (rewardDialog == null) {
            rewardDialog = new BookListRewardDialog(this, bookListId);
            rewardDialog.setOnRewardListener(new BookListRewardDialog.OnRewardListener() {
                @Override
                public void onRewardSuccess(final int rewardCount) {
                    // Posted to the text view so the update runs on the UI thread.
                    rewardCountText.post(new Runnable() {
                        @Override
                        public void run() {

                            String rewardCountText_s = rewardCountText.getText().toString();

                            // When the placeholder label is showing, the reward count replaces it.
                            // Otherwise it is added to the number shown. Example: "5" plus a
                            // reward of 3 shows "8".
                            if ("送鸡腿".equals(rewardCountText_s)) {
                                rewardCountText.setText(rewardCount + "");
                            } else {
                                rewardCountText.setText(Integer.parseInt(rewardCountText_s) + rewardCount + "");
                            }
                        }
                    });
                }

                @Override
                public void onRewardFailed() {

                }
            });
        }

        // The check stops a second tap from showing the dialog again while it is already open.
        if (!rewardDialog.isShowing()) {
            rewardDialog.show();
        }


    }
}
