/*
 * Hosts the tabbed book list square with a title-bar filter button, a my-book-list button and a
 * search button. The filter button stays hidden on tab 0. Tapping it loads the current filter
 * model into searchParams, shows BookListSortSelectPopupWindow under the title bar, and darkens
 * the title bar until the popup is dismissed. Pressing save in the popup calls onClick(View,
 * model), which stores the model, closes the popup, and pushes the model to the fragments at tabs
 * 1 and 2 before refreshing them. Any other dismissal reloads searchParams from the current page,
 * and suppressDismissSave records which of these two paths ran.
 */
package com.qq.reader.module.booklist.square.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.booklist.common.BookListStatManager;
import com.qq.reader.module.booklist.square.model.BookListSortSelectModel;
import com.qq.reader.module.booklist.square.page.NativeServerPageOfBookListSquare;
import com.qq.reader.module.bookstore.qnative.activity.NativeNewTabTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class NativeBookListSquareActivity extends NativeNewTabTwoLevelActivity implements com.qq.reader.statistics.data.model.DynamicPageIdProvider, View.OnClickListener, BookListSortSelectPopupWindow.OnOkButtonClickListener {
    private ImageButton myBookListButton;
    private TextView filterTextView;
    /**
     * Created in initTabViews; onDestroy and onKeyDown call it without a null check.
     */
    private BookListSortSelectPopupWindow sortPopupWindow = null;
    /**
     * Cached filter model. Null means it has not yet been read from the page, and
     * getSortSelectModel fills it lazily.
     */
    private BookListSortSelectModel searchParams = null;
    /**
     * Starts at 1 and follows onPageSelected; it supplies the stat types and the tab used by
     * getDynamicPageId.
     */
    private int currentPageIndex = 1;
    /**
     * Set just before the save callback dismisses the popup, so the dismiss listener keeps the
     * saved model instead of re-reading the page; the listener clears it after every dismiss.
     */
    private boolean suppressDismissSave = false;

    /**
     * 是否首次统计加载
     */
    public boolean isFistStatLoad = true;

    @Override
    protected int getLayoutId() {
        return com.xx.reader.R.layout.booklist_square_tab_layout;
    }

    @Override
    protected void initTabViews(Bundle savedInstanceState) {
        super.initTabViews(savedInstanceState);

        sortPopupWindow = new BookListSortSelectPopupWindow(this);
        sortPopupWindow.setOnOkButtonClickListener(this);
        sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // PopupWindow calls this listener from inside dismiss, so a flag set just before
                // that call is still true here.
                if (!suppressDismissSave) {
                    NativePageFragmentForBookListSquare fragment =
                            (NativePageFragmentForBookListSquare) getCurFragment();
                    if (fragment != null && fragment.mHoldPage != null && fragment.mHoldPage instanceof NativeServerPageOfBookListSquare) {
                        NativeServerPageOfBookListSquare page = (NativeServerPageOfBookListSquare) fragment.mHoldPage;
                        searchParams = page.refreshSearchParams();
                    }
                }
                suppressDismissSave = false;

                changeTitleBarBackground(false);
            }
        });

        filterTextView = new HookTextView(this);
        // The filter view goes into the tab strip's RelativeLayout parent; adding it without
        // params gives it that parent's default layout params, which makes the cast below valid.
        RelativeLayout titleBarContainer = (RelativeLayout) tabStrip.getParent();
        titleBarContainer.addView(filterTextView);
        RelativeLayout.LayoutParams rparams =
                (RelativeLayout.LayoutParams) filterTextView.getLayoutParams();
        // Pinned to the right edge, vertically centred and 14dp in from the edge; it stays hidden
        // until a page other than 0 is selected.
        rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rparams.addRule(RelativeLayout.CENTER_VERTICAL);
        rparams.setMargins(0, 0, YWCommonUtil.dpToPx(14), 0);
        filterTextView.setOnClickListener(this);
        filterTextView.setVisibility(View.GONE);
        filterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_size_class_3));

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tabStrip.getLayoutParams();
        if (params2 != null) {
            // The tab strip shrinks to its content on the left, which leaves room on the right for
            // the filter text.
            params2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        myBookListButton = findViewById(R.id.profile_header_right_image);
        myBookListButton.setVisibility(View.VISIBLE);
        myBookListButton.setImageResource(com.xx.reader.R.drawable.icon_mybooklist);
        myBookListButton.setBackgroundDrawable(null);
        myBookListButton.setOnClickListener(this);

        ImageButton searchButton = findViewById(R.id.profile_header_right_collect);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(com.xx.reader.R.drawable.titlebar_icon_search_selector);
        searchButton.setBackgroundDrawable(null);
        // Reports event_z349 to two stat services plus a click record, then opens search with an
        // empty keyword.
        searchButton.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                RDM.stat("event_z349", null, NativeBookListSquareActivity.this);
                StatisticsManager.getInstance().stat("event_z349", null);
                JumpActivityUtil.goSearch(
                        NativeBookListSquareActivity.this, "");

                StatManager.reportClickWithoutColumn("pn_booklist",
                        "", "search", "", "", null);
            }
        });

        // Builds three tabs from tabList; tab clicks are reported with a label derived from the
        // tapped position.
        tabStrip.initTabs(3, tabList);
        tabStrip.setOnTabClickForStat(new PagerSlidingTabStrip.OnTabClickForStat() {
            @Override
            public void onClick(int pos) {
                StatManager.reportClickWithoutColumn("pn_booklist", "", BookListStatManager.getSortLabel(pos), "", "", null);
            }
        });

    }

    /**
     * Sets the label, colour and a 16dp square left icon. The bounds are required because
     * setCompoundDrawables uses a drawable's bounds as given.
     */
    private void updateFilterButton(String name, int colorId, int drawRId) {
        this.filterTextView.setText(name);
        this.filterTextView.setTextColor(getResources().getColor(colorId));
        Drawable drawable = getResources().getDrawable(drawRId);
        drawable.setBounds(0, 0, YWCommonUtil.dpToPx(16), YWCommonUtil.dpToPx(16));
        this.filterTextView.setCompoundDrawables(drawable, null, null, null);
        this.filterTextView.setCompoundDrawablePadding(4);
    }

    @Override
    public void onClick(View v) {
        // A tap while the popup shows only dismisses it, and that dismissal runs the dismiss
        // listener's reload.
        if (v == filterTextView) {
            if (sortPopupWindow.isShowing()) {
                sortPopupWindow.dismiss();
            } else {
                // The model is loaded before setSortModel so the popup edits the activity's cached
                // instance; if it is still null, the popup falls back to its own default. A yoff
                // of 2 places the popup two pixels below the title bar.
                this.searchParams = getSortSelectModel();
                sortPopupWindow.setSortModel(this.searchParams);
                sortPopupWindow.showAsDropDown(getTitleBar(), 0, 2);
                StatManager.reportShowWithoutPos("pn_booklist_filters", "", "", "", "", null);
                statEvent("event_D247", currentPageIndex + "");
                // Page 0 skips the filter click report.
                if (currentPageIndex != 0) {
                    StatManager.reportClickWithoutColumn("pn_booklist", BookListStatManager.getStatTag(currentPageIndex), "筛选", "", "", null);
                }

                changeTitleBarBackground(true);
            }
        } else if (v == myBookListButton) {
            openMyBookList();
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    public void doFunction(Bundle data) {
        super.doFunction(data);
        // A qurl containing "myBookList" opens that page and goes through login if needed. Any
        // other non-empty qurl runs through URLCenter, and any exception there is printed and
        // swallowed.
        String qurl = data.getString("key_qurl", "");
        if (!TextUtils.isEmpty(qurl)) {
            if (qurl.contains("myBookList")) {
                openMyBookList();
            } else {
                try {
                    URLCenter.excuteURL(this, qurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports event_D245 with type "0" at creation; onPageSelected later reports the same
        // event with the selected position.
        statEvent("event_D245", "0");
    }

    private void statEvent(String eventId, String type) {
        HashMap<String, String> dataMap = new HashMap<>();
        // A null or empty type sends the event without a type entry.
        if (!TextUtils.isEmpty(type)) {
            dataMap.put("type", type);
        }
        RDM.stat(eventId, dataMap, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup's window from outliving the activity.
        if (sortPopupWindow.isShowing()) {
            sortPopupWindow.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the popup shows only dismisses it. Returning false without calling super
        // means the activity's own back handling does not run for this press.
        if (keyCode == KeyEvent.KEYCODE_BACK && sortPopupWindow.isShowing()) {
            sortPopupWindow.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public String getDynamicPageId() {
        String actionTag = "";
        try {
            // Reads the action tag from the current tab's key_data bundle. A missing tab or bundle
            // is caught and yields the empty string, but a bundle without the key returns null.
            Bundle data = (Bundle) tabList.get(currentPageIndex).getArgs().get("key_data");
            actionTag = data.getString("KEY_ACTIONTAG");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return actionTag;
    }

    public BookListSortSelectModel getSortSelectModel() {
        // Only a call made while the cache is null reads the page. The result stays null when the
        // current fragment holds no NativeServerPageOfBookListSquare.
        if (searchParams == null) {
            NativePageFragmentForBookListSquare fragment =
                    (NativePageFragmentForBookListSquare) getCurFragment();
            if (fragment != null && fragment.mHoldPage != null
                    && fragment.mHoldPage instanceof NativeServerPageOfBookListSquare) {
                NativeServerPageOfBookListSquare page = (NativeServerPageOfBookListSquare) fragment.mHoldPage;
                searchParams = page.getSearchParams();
            }
        }
        return searchParams;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The filter button exists only on pages other than 0; its label comes from the page model
        // the first time such a page is shown while the cache is empty.
        filterTextView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (searchParams == null && position != 0) {
            resetFiltrateButton();
        }

        currentPageIndex = position;
        // Both events carry the new position as their type.
        statEvent("event_D245", position + "");
        statEvent("event_D249", position + "");
    }

    public void resetFiltrateButton() {
        searchParams = getSortSelectModel();
        if (searchParams == null) return;
        // Each selected "全部" option adds 100 and sets the button text to its first two characters,
        // which always exist because the name contains that two-character word; each other
        // selected option adds 1. The label resets only when the total is 0. For example, one "全部"
        // plus two ordinary picks gives 102 and keeps the text from the "全部" option.
        int totalChecked = 0;
        for (int i = 0; i < searchParams.getSize(); i++) {
            BookListSortSelectModel.Sort sort = searchParams.get(i);
            if (sort.selected) {
                if (sort.name.contains("全部")) {
                    totalChecked += 100;
                    filterTextView.setText(sort.name.substring(0, 2));
                } else {
                    totalChecked++;
                }
            }
        }
        if (totalChecked == 0) {
            // 重置
            updateFilterButton("筛选", R.color.common_color_gray400,
                    com.xx.reader.R.drawable.ic_book_list_filtrate_un);
        }
    }

    @Override
    public void onClick(View v, BookListSortSelectModel model) {
        // Set before the popup is dismissed below, so the dismiss listener keeps this model and
        // does not reload it from the page.
        suppressDismissSave = true;
        resetFiltrateButton();
        searchParams = model;
        // The popup is closed and the other tabs refreshed only when page holds a
        // NativeServerPageOfBookListSquare; in every case the two stats below are still sent.
        if (page instanceof NativeServerPageOfBookListSquare) {
            if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
                sortPopupWindow.dismiss();
            }
            // 用新的筛选条件刷新第二、三个列表页
            if (getCurFragment() instanceof NativePageFragmentForBookListSquare) {
                // A tab whose fragment does not exist yet returns null and is skipped; a created
                // one gets the model in its arguments under "searchParams" and then refreshes.
                NativePageFragmentForBookListSquare pushlishFragment = (NativePageFragmentForBookListSquare) mAdapter.getFragmentOrNull(1);
                if (pushlishFragment != null) {
                    pushlishFragment.addSerializableToBundle("searchParams", model);
                    pushlishFragment.refreshWithoutPulldown(true);
                }

                NativePageFragmentForBookListSquare readFragment = (NativePageFragmentForBookListSquare) mAdapter.getFragmentOrNull(2);
                if (readFragment != null) {
                    readFragment.addSerializableToBundle("searchParams", model);
                    readFragment.refreshWithoutPulldown(true);
                }
            }
        }
        statEvent("event_D248", currentPageIndex + "");
        StatManager.reportClickWithoutColumn("pn_booklist_filters",
                "", "确定", "", "", null);
    }

    private void openMyBookList() {
        // Logged-in users go straight to the list. Otherwise login starts, and the list opens
        // afterwards only when the next-step code is 1. The stats below are sent on both paths,
        // before login finishes.
        if (LoginManager.isLogin()) {
            JumpActivityUtil.goMyBookList(this, null);
        } else {
            startLogin();
            setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int code) {
                    if (code == 1) {
                        JumpActivityUtil.goMyBookList(
                                NativeBookListSquareActivity.this, null);
                    }
                }
            });
        }
        RDM.stat("event_D246", null, ReaderApplication.getApplicationImp());
        StatManager.reportClickWithoutColumn("pn_booklist",
                "", "mybooklist", "", "", null);
    }

    @Override
    public void finish() {
        // When the entry bundle sets need_start_main, the main screen opens before this activity
        // closes.
        if (enterBundle.getBoolean("need_start_main", false)) {
            JumpActivityUtil.goMain(this, null);
        }
        super.finish();
    }

    public void changeTitleBarBackground(boolean pullDown) {
        if (getTitleBar() == null || tabStrip == null) {
            return;
        }
        // True (popup shown) paints the title bar and the tab strip's container with skin_gray0,
        // and false restores translucent. Nothing changes if the title bar or the strip is
        // missing.
        int res = pullDown ? R.drawable.skin_gray0 : R.drawable.translucent;
        getTitleBar().setBackgroundResource(res);
        if (tabStrip.getParent() != null) {
            ((RelativeLayout) tabStrip.getParent()).setBackgroundResource(res);
        }
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}
