/*
 * Shows a user's posts as a cursor-paged list, reachable through the /book_square/user_post_list
 * route. onLaunchSuccess starts the first load with loadData(0). onDataInit renders the first page
 * and onDataAddMore appends later pages; both store the response's next cursor in the view model
 * through setCursor, and an empty cursor marks the end of the list. Activity results with request
 * codes 5103, 5104 or 5105, and taps on the empty view, trigger loadData(1). The event receiver is
 * live between onActivityCreated and onDestroyView.
 */
package com.qq.reader.module.booksquare.post.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.module.booksquare.BookSquareBridge;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.pay.R;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;

@Route(path = "/book_square/user_post_list")
public final class BookSquareUserPostListFragment extends BasePageFrameFragment<BookSquareUserPostListViewDelegate, BookSquareUserPostListViewModel> {
  private static final String TAG = "BookSquareUserPostListFragment";

  /**
   * Request codes 5103, 5104 and 5105 all take the same loadData(1) path. Any other code, event or
   * argument type is ignored.
   */
  final EventReceiver<Object> mActivityEventReceiver = new EventReceiver<Object>() {
    @Override
    public void onEvent(int what, @Nullable Object arg) {
      if (what == 1001) {
        if (arg instanceof ReaderBaseActivity.ActivityResult) {
          int receiverRequestCode = ((ReaderBaseActivity.ActivityResult) arg).requestCode;
          switch (receiverRequestCode) {
            case 5103:
            case 5104:
            case 5105:
              // 重新加载第一页
              loadData(1);
              break;
          }
        }
      }
    }
  };

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getActivity() instanceof ReaderBaseActivity) {
      ((ReaderBaseActivity) getActivity()).addEventReceiver(mActivityEventReceiver);
    }
  }

  @Override
  protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
    return new ISkinnableActivityProcesser.Callback() {
      @Override
      public void onPreThemeChanged() {
      }

      @Override
      public void onPostThemeChanged() {
        mAdapter.notifyDataSetChanged();
      }
    };
  }

  @Override
  public void showProgress(@StringRes int title) {
    ProgressDialogHelper.show(this, title);
  }

  @Override
  protected BookSquareUserPostListViewDelegate onCreatePageFrameViewDelegate(Context context) {
    return new BookSquareUserPostListViewDelegate(getContext());
  }

  @Override
  protected Class<BookSquareUserPostListViewModel> onCreatePageFrameViewModel(@NonNull Bundle bundle) {
    return BookSquareUserPostListViewModel.class;
  }

  /**
   * No statistics binding is made here; only the loading animation is applied before the initial
   * loadData(0).
   */
  @Override
  protected void onLaunchSuccess(@NonNull View rootView, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState) {
    LottieAnimationView emptyLottieView = mPageFrameView.loadingView.findViewById(com.xx.reader.R.id.default_progress);
    LottieUtil.applyLoadingAnimation(getContext(), emptyLottieView);
    //加载数据
    loadData(0);
  }

  /**
   * Only the reload click is bound on the empty view, so its button keeps its default size and
   * text.
   */
  @Override
  protected void initUI() {
    super.initUI();
    // 禁用弹框遮挡输入框
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    //设置下拉刷新动画样式
    if (mPageFrameView.swipeRefreshLayout != null) {
      mPageFrameView.swipeRefreshLayout.setRefreshAnimationStyle(2);
    }
    //在这里绑定事件处理
    if (mPageFrameView.emptyView != null) {
      mPageFrameView.emptyView.setOnClickListener(this::onReloadClick);
    }

  }


  /**
   * Every failure (null entity, unsuccessful request, missing zebra, null response or non-zero
   * code) calls loadMoreFail and returns before setCursor, so the view model's cursor stays
   * unchanged. A page with no items calls loadMoreEnd. Otherwise the items are appended and the
   * cursor is replaced: a next cursor of "" or null shows the end state, while a non-empty one
   * calls loadMoreComplete.
   */
  @Override
  public void onDataAddMore(ObserverEntity observerEntity) {
    if (observerEntity == null || !observerEntity.isSuccess() || observerEntity.zebra == null) {
      mAdapter.loadMoreFail();//加载更多时数据错误
      return;
    }
    BookSquarePostListNetResponse response = (BookSquarePostListNetResponse) observerEntity.zebra.getData();
    if (response == null || response.getCode() != 0) {
      mAdapter.loadMoreFail();
      return;
    }
    List mRealData = observerEntity.zebra.getViewBindItems();
    if (mRealData == null || mRealData.isEmpty()) {
      mAdapter.loadMoreEnd();//显示数据全部加载完毕
      return;
    }
    //刷新列表数据
    mAdapter.addData(observerEntity.zebra.getViewBindItems());
    // The cursor stays null when the response has no data object, and TextUtils.isEmpty treats
    // null the same as "".
    String cursor = null;
    if (response.getData() != null) {
      cursor = response.getData().getNextCursor();
    }
    if (TextUtils.isEmpty(cursor)) {
      mAdapter.loadMoreEnd();//显示数据全部加载完毕
    } else {
      mAdapter.loadMoreComplete();//设置完成一次加载
    }
    mViewModel.setCursor(cursor);
  }

  /**
   * Failure shows the network message. A non-zero code shows the server message as a toast and in
   * the empty view. Non-empty items replace the list and store the cursor. Anything else shows the
   * empty-data view. Only the list branch calls setCursor; both error paths and the empty path
   * leave the cursor as it was.
   */
  @Override
  public void onDataInit(ObserverEntity observerEntity) {
    BookSquarePostListNetResponse response = (BookSquarePostListNetResponse) observerEntity.zebra.getData();
    List mRealData = observerEntity.zebra.getViewBindItems();
    //网络数据
    if (!observerEntity.isSuccess()) {
      // 加载失败，网络异常展示
      mPageFrameView.showView(mPageFrameView.emptyView);
      if (mPageFrameView.emptyView instanceof EmptyView) {
        EmptyView emptyView = (EmptyView) mPageFrameView.emptyView;
        emptyView.setViewType(1);
        emptyView.setContentText("网络不好，请检查网络设置");
      }
    } else {
      // 网络请求成功后，判断返回数据信息
      if (response != null && response.getCode() != 0) {
        // 加载失败，提示错误，展示空布局
        if (TextUtils.isEmpty(response.getMsg())) {
          QRToastUtil.showErrorToast();
        } else {
          QRToastUtil.showToast(response.getMsg());
        }
        // 加载失败，展示空布局
        mPageFrameView.showView(mPageFrameView.emptyView);
        if (mPageFrameView.emptyView instanceof EmptyView) {
          EmptyView emptyView = (EmptyView) mPageFrameView.emptyView;
          emptyView.setViewType(1);
          emptyView.setContentText(response.getMsg());
        }

      } else if (mRealData != null && !mRealData.isEmpty()) {
        // 加载成功,刷新列表数据
        mAdapter.setNewData(mRealData);
        // A first page whose next cursor is empty is also the last one, so loadMoreEnd is shown at
        // once instead of waiting for an empty second page.
        String cursor = null;
        if (response != null && response.getData() != null) {
          cursor = response.getData().getNextCursor();
        }
        if (TextUtils.isEmpty(cursor)) {
          mAdapter.loadMoreEnd();
        } else {
          mAdapter.loadMoreComplete();
        }
        mViewModel.setCursor(cursor);
        //显示列表页
        mPageFrameView.showView(mPageFrameView.recyclerView);

      } else {
        //展示空数据页
        mPageFrameView.showView(mPageFrameView.emptyView);
        if (mPageFrameView.emptyView instanceof EmptyView) {
          EmptyView emptyView = (EmptyView) mPageFrameView.emptyView;
          // View type 4 shows a title and clears the body text. The title is chosen by comparing
          // the view model's getPrevCursor value with "2" and "3", and any other value gives an
          // empty title. The button navigates to the topic list rather than reloading.
          emptyView.setViewType(4);
          emptyView.setIconResource(R.drawable.img_empty);
          String prevCursor = mViewModel.getPrevCursor();
          String msg = "";
          if ("2".equals(prevCursor)) {
            msg = "暂无发表的帖子";
          } else if ("3".equals(prevCursor)) {
            msg = "低版本收藏的书单，会显示在这里";
          }
          emptyView.setContentTitle(msg);
          emptyView.setContentText("");
          emptyView.setButtonText("去书荒广场看看");
          emptyView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              BookSquareBridge.jumpToTopicList(getActivity());
              EventTrackAgent.onClick(view);
            }
          });
        }
      }
    }
  }


  /**
   * Used only as the empty view's click listener; the button inside the empty-data view navigates
   * instead of reloading.
   */
  private void onReloadClick(View view) {
    //重新加载
    loadData(1);
    EventTrackAgent.onClick(view);
  }


  /**
   * Removing the receiver here stops activity results from calling loadData after the view is
   * destroyed.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (getActivity() instanceof ReaderBaseActivity) {
      ((ReaderBaseActivity) getActivity()).removeEventReceiver(mActivityEventReceiver);
    }
  }

  /**
   * FRAGMENT_PARAMS is TAG plus "/params", so it equals "BookSquareUserPostListFragment/params".
   * The user-id key is built from it by YWStringUtil.concat with "/userId".
   */
  public static final String FRAGMENT_PARAMS = TAG + "/params";

  public static final String FRAGMENT_PARAM_USER_ID = YWStringUtil.concat(FRAGMENT_PARAMS, "/userId");
}
