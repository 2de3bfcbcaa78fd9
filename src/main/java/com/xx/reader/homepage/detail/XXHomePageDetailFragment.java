/*
 * Shows one recommendation card in detail and lets the user share it, add or remove its book from
 * the shelf, or open it for reading. The page framework supplies the view delegate and view model.
 * onLaunchSuccess starts loading, and onDataInit takes the response and picks an error view, an
 * empty state or a filled page. Only the filled case sets detailBean and binds the bottom bar,
 * click listeners and statistics, so those methods depend on it being non-null. Shelf changes go
 * through BookmarkHandle and JSAddToBookShelf, and after each success the button state and its
 * statistics are refreshed.
 */
package com.xx.reader.homepage.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.common.Init;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.common.ui.widget.PushDialog;
import com.xx.reader.homepage.listpage.RecommendCardRoleBean;
import com.xx.reader.homepage.poster.XXHomePageShare;
import com.xx.reader.homepage.poster.bean.XXShareInfo;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description ：推荐卡片详情Fragment
 */
@Route(path = "/homepage/recommend_detail")
public class XXHomePageDetailFragment extends BasePageFrameFragment<XXHomePageDetailViewDelegate, XXHomePageDetailViewModel> {
    private static final String TAG = "XXHomePageDetailFragment";
    /**
     * This is cleared at the start of each onDataInit and set only when the response carries card
     * data; the bottom-bar listeners and statistics read it when they fire.
     */
    private RecommendCardDetailBean detailBean;
    /**
     * This holds the dialog that the add-to-shelf success callback creates and shows.
     */
    private PushDialog pushDialog;


    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }

    @Override
    @NonNull
    protected Class<XXHomePageDetailViewModel> onCreatePageFrameViewModel(@NonNull final Bundle bundle) {
        return XXHomePageDetailViewModel.class;
    }

    @Override
    @NonNull
    protected XXHomePageDetailViewDelegate onCreatePageFrameViewDelegate(@NonNull final Context context) {
        return new XXHomePageDetailViewDelegate(context);
    }


    @Override
    protected void onPostThemeChanged() {
        super.onPostThemeChanged();
        // The title gradient is applied again after super has done its own theme handling.
        mPageFrameView.applyTitleGradient();
    }

    /**
     * fragment 初始化结束，可以在里面做一些初始读取数据和添加点击事件
     */
    @Override
    protected void onLaunchSuccess(@NonNull final View fragmentView,
                                   @NonNull final Bundle bundle,
                                   @Nullable final Bundle archive) {
        Logger.d(TAG, "onLaunchSuccess: ");
        loadData(0);
        // The click is tracked even when the fragment is no longer attached to an activity.
        mPageFrameView.backImg.setOnClickListener(v -> {
            if (getActivity()!=null){
                getActivity().finish();
            }
            EventTrackAgent.onClick(v);
        });

    }

    @Override
    public void onDataInit(@NonNull final ObserverEntity entity) {
        detailBean = null;
        XXHomePageDetailBean data = (XXHomePageDetailBean) entity.zebra.getData();
        if (data != null) {
            // Server codes -3001 and -3002 replace the list with a custom error view that shows
            // the server message. In this case super.onDataInit is not called and the bottom bar
            // stays hidden.
            if (data.getCode() != null && (data.getCode() == -3001 || data.getCode() == -3002)) {
                mAdapter.setNewData(null);
                mPageFrameView.bottomGroup.setVisibility(View.GONE);
                mPageFrameView.setCustomDataErrorTitleText(data.getMsg());
                // The error button finishes the host activity.
                mPageFrameView.customDataErrorBtn.setOnClickListener((v) -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    EventTrackAgent.onClick(v);
                });
                mPageFrameView.showView(mPageFrameView.customDataErrorView);
            } else {
                if (data.getData() != null) {
                    // detailBean must be assigned before the three init calls, because each of
                    // them dereferences it.
                    super.onDataInit(entity);
                    detailBean = data.getData();
                    initBottomUI();
                    initClickListener();
                    bindStat();
                } else {
                    // A response without card data still goes through super, but the bottom bar
                    // with the share, shelf and read buttons is hidden.
                    super.onDataInit(entity);
                    mPageFrameView.bottomGroup.setVisibility(View.GONE);
                }
            }
        } else {
            super.onDataInit(entity);
            mPageFrameView.bottomGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The page statistics read detailBean at collection time, and a null recommend id is reported
     * as cl "0".
     */
    private void bindStat() {
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "recommend_book_detail_page");
                dataSet.put("x2", "0");
                dataSet.put("x5", AppStaticUtils.buildBidJson(detailBean.getCbid()));
                dataSet.put("cl", String.valueOf(detailBean.getRecommendId() != null ? detailBean.getRecommendId() : 0));

            }
        });
        // This binding fixes is_add at bind time, which is why addOrDeleteBook binds it again
        // after each shelf change.
        StatisticsBinder.bindStatistical(mPageFrameView.addShelfContainer, new AppStaticButtonStat("add_bookshelf", buildX5JsonWithIsAdd()));
        StatisticsBinder.bindStatistical(mPageFrameView.shareBtn, new AppStaticButtonStat("share", AppStaticUtils.buildBidJson(detailBean.getCbid())));
        StatisticsBinder.bindStatistical(mPageFrameView.readBtn, new AppStaticButtonStat("read_now", AppStaticUtils.buildBidJson(detailBean.getCbid())) {
            @Override
            public void collect(DataSet dataSet) {
                super.collect(dataSet);
                dataSet.put("cl", String.valueOf(detailBean.getRecommendId() != null ? detailBean.getRecommendId() : 0));
            }
        });
    }

    /**
     * is_add is 1 when the book is off the shelf, so a click would add it, and 0 when it is on the
     * shelf. For bid "123" off the shelf the result is {"bid":"123","is_add":1}. If a put fails, a
     * warning is logged and whatever was already put is returned.
     */
    private String buildX5JsonWithIsAdd() {
        JSONObject object = new JSONObject();
        try {
            object.put("bid", detailBean.getCbid());
            object.put("is_add", isInBookShelf(detailBean.getCbid()) ? 0 : 1);
        } catch (JSONException e) {
            Logger.w(TAG, "buildX5JsonWithIsAdd failed.");
        }
        return object.toString();
    }

    private void initBottomUI() {
        mPageFrameView.setTitleText(detailBean.getTitle());
        mPageFrameView.updateAddShelfState(isInBookShelf(detailBean.getCbid()));
        mPageFrameView.bottomGroup.setVisibility(View.VISIBLE);
    }

    private void initClickListener() {
        mPageFrameView.shareBtn.setOnClickListener(v -> {
            showShareInfo();
            EventTrackAgent.onClick(v);
        });
        mPageFrameView.addShelfContainer.setOnClickListener(v -> {
            String bid = detailBean.getCbid();
            // Without a book id the click is only tracked; the read button uses the same guard.
            if (bid == null) {
                EventTrackAgent.onClick(v);
                return;
            }
            addOrDeleteBook(bid);
            EventTrackAgent.onClick(v);
        });

        mPageFrameView.readBtn.setOnClickListener(v -> {
            String bid = detailBean.getCbid();
            if (bid == null) {
                EventTrackAgent.onClick(v);
                return;
            }
            JumpActivityUtil.startReadBook(getActivity(), bid, -1, -1L, null);
            EventTrackAgent.onClick(v);
        });

    }

    /**
     * Toggles shelf membership: a book BookmarkHandle finds is deleted, otherwise it is added.
     * Both success callbacks read the button state back from BookmarkHandle instead of assuming
     * it, and they rebind the button statistics so is_add matches the new state. Both failure
     * paths show the same failure message.
     */
    private void addOrDeleteBook(String bid) {
        if (isInBookShelf(bid)) {
            BookmarkHandle.getInstance().deleteBookmark(bid, new BookmarkHandle.IDeleteBookmark() {
                @Override
                public void onSuccess() {
                    mPageFrameView.updateAddShelfState(isInBookShelf(detailBean.getCbid()));
                    StatisticsBinder.bindStatistical(mPageFrameView.addShelfContainer, new AppStaticButtonStat("add_bookshelf", buildX5JsonWithIsAdd()));
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.bookshelf_remove_book), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFail() {
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.dialog_readfailed_title), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            doAddToBookShelf(getActivity(), -1, bid, new JSAddToBookShelf.AddToBookShelfBehiviorListener() {

                @Override
                public void onSuccess() {
                    mPageFrameView.updateAddShelfState(isInBookShelf(detailBean.getCbid()));
                    StatisticsBinder.bindStatistical(mPageFrameView.addShelfContainer, new AppStaticButtonStat("add_bookshelf", buildX5JsonWithIsAdd()));
                    // The dialog is shown only when a fragment manager exists; otherwise it is
                    // created but not shown.
                    pushDialog = PushDialog.Companion.newInstance(1, "1");
                    if (getFragmentManager() != null) {
                        pushDialog.show(getFragmentManager(), "PushDialog");
                    }
                }

                @Override
                public void onFailed() {
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.dialog_readfailed_title), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A null id counts as off the shelf; otherwise the book is on the shelf when BookmarkHandle
     * returns a bookmark for the id.
     */
    private boolean isInBookShelf(String bid) {
        if (bid == null) {
            return false;
        }
        return BookmarkHandle.getInstance().getBookmark(bid) != null;
    }

    private void showShareInfo() {
        XXShareInfo info = new XXShareInfo();
        // Null card fields become empty strings in the share info.
        info.setTitle(detailBean.getTitle() != null ? detailBean.getTitle() : "");
        info.setImageUrl(detailBean.getRecommendImage() != null ? detailBean.getRecommendImage() : "");
        info.setBid(detailBean.getCbid() != null ? detailBean.getCbid() : "");
        info.setAuthor(detailBean.getAuthor() != null ? detailBean.getAuthor() : "");
        info.setRecommendDes(detailBean.getRecommendDesc() != null ? detailBean.getRecommendDesc() : "");
        StringBuilder builder = new StringBuilder("");
        List<RecommendCardRoleBean> roleBeans = detailBean.getRoles();
        // The role text joins the first two role intros with "X". Intros "A" and "B" give "AXB", a
        // single role gives "A", and any roles after the second are ignored.
        if (roleBeans != null && roleBeans.size() > 0) {
            builder.append(roleBeans.get(0).getIntro());
        }
        if (roleBeans != null && roleBeans.size() > 1) {
            builder.append("X");
            builder.append(roleBeans.get(1).getIntro());
        }
        info.setRoleSettings(builder.toString());
        info.setShareBookUrl(detailBean.getRecDetailUrl() != null ? detailBean.getRecDetailUrl() : "");
        // recommendId becomes text through string concatenation, so 15 becomes "15".
        info.setCareId(detailBean.getRecommendId() != null ? detailBean.getRecommendId() + "" : "");
        info.setType(1);
        XXHomePageShare.showShareInfo(getActivity(), info);
    }

    /**
     * The bookName parameter receives the book id from addOrDeleteBook. Without a login the user
     * is sent to log in first. On result 1 the method calls itself again, which checks the login
     * before adding. On any other result the add is dropped and the listener is never called.
     */
    private void doAddToBookShelf(FragmentActivity fragmentActivity, int from, String bookName, JSAddToBookShelf.AddToBookShelfBehiviorListener onLoginListener) {
        if (!LoginManager.isLogin()) {
            JSLogin jsLogin = new JSLogin(fragmentActivity);
            jsLogin.setNextLoginTask(new JSLogin.LoginListener() {
                @Override
                public void onRedirectToLogin(int resultCode) {
                    if (resultCode == 1) {//登录成功返回 1
                        doAddToBookShelf(fragmentActivity, from, bookName, onLoginListener);
                    }
                }
            });
            jsLogin.loginWithFrom(from);
        } else {
            // The add uses the application context rather than the activity and passes "1" along
            // with the book id.
            JSAddToBookShelf js = new JSAddToBookShelf(Init.applicationContext);
            js.addByIdWithCallBack(bookName, "1", onLoginListener);
        }
    }
}
