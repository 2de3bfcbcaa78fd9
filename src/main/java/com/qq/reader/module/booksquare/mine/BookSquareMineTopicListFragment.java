/*
 * Shows the current user's topics as a page-frame list. The base fragment gets its view delegate
 * and view model class from this class. onLaunchSuccess binds statistics, applies the loading
 * animation and starts the first load with loadData(0). onDataInit turns each load result into the
 * list, a network-error view, a server-error view with a toast, or an empty view whose text
 * depends on the view model's showType. The activity event receiver is added in onActivityCreated
 * and removed in onDestroyView, so activity results with request code 5103 or 5105 trigger
 * loadData(1) only while the view exists.
 */
package com.qq.reader.module.booksquare.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.module.booksquare.BookSquareBridge;
import com.qq.reader.module.booksquare.topic.list.BookSquareTopicListNetResponse;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWKotlinExtensionKt;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;

public final class BookSquareMineTopicListFragment extends BasePageFrameFragment<BookSquareMineTopicListViewDelegate, BookSquareMineTopicListViewModel> {
  private static final String TAG = "BookSquareMineTopicListFragment";
  /**
   * Reacts only to event 1001 when its argument is an ActivityResult. Any other event code,
   * argument type or request code is ignored, so a new screen whose result should refresh this
   * list needs its own case here.
   */
  final EventReceiver<Object> mActivityEventReceiver = new EventReceiver<Object>() {
    @Override
    public void onEvent(int what, @Nullable Object arg) {
      if (what == 1001) {
        if (arg instanceof ReaderBaseActivity.ActivityResult) {
          int receiverRequestCode = ((ReaderBaseActivity.ActivityResult) arg).requestCode;
          switch (receiverRequestCode) {
            case 5103:
            case 5105:
              // 重新加载第一页
              loadData(1);
              break;
          }
        }
      }
    }
  };

  /**
   * Registration waits until the activity is available. The matching removal is in onDestroyView.
   * Because of the instanceof check, a host that is not a ReaderBaseActivity never gets
   * result-driven reloads.
   */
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

      // Rebinding every row after a theme switch makes each item read the new skin; rows already
      // on screen would otherwise keep the old theme.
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
  protected BookSquareMineTopicListViewDelegate onCreatePageFrameViewDelegate(Context context) {
    return new BookSquareMineTopicListViewDelegate(getContext());
  }

  @Override
  protected Class<BookSquareMineTopicListViewModel> onCreatePageFrameViewModel(@NonNull Bundle bundle) {
    return BookSquareMineTopicListViewModel.class;
  }

  /**
   * Statistics are bound only when the arguments carry a showType. A showType other than "2" or
   * "3" still records x2 as "0" but puts no pdid. The captured showType is read once here, so
   * later changes to the arguments do not reach the binding.
   */
  @Override
  protected void onLaunchSuccess(@NonNull View rootView, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState) {
    Bundle args = getArguments();
    if (args != null && args.getString("showType") != null) {
      String showType = args.getString("showType");
      StatisticsBinder.bind(mPageFrameView.rootView, new IStatistical() {
        @Override
        public void collect(DataSet ds) {
          if (showType.equals("2")) {  //我的话题
            ds.put("pdid", "topic_comment_page");
          } else if (showType.equals("3")) {  //我的关注
            ds.put("pdid", "topic_attention_page");
          }
          ds.put("x2", "0");
        }
      });
    }
    LottieAnimationView emptyLottieView = mPageFrameView.loadingView.findViewById(com.xx.reader.R.id.default_progress);
    LottieUtil.applyLoadingAnimation(getContext(), emptyLottieView);
    //加载数据
    loadData(0);
  }

  /**
   * The empty view's click reloads through onReloadClick, and its button is resized to 138x40 dp
   * with a 24 dp top margin.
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
    //调整空视图按钮尺寸
    if (mPageFrameView.emptyView instanceof EmptyView) {
      final EmptyView emptyView = (EmptyView) mPageFrameView.emptyView;
      TextView buttonView = emptyView.getButtonView();
      if (buttonView != null) {
        ViewGroup.LayoutParams lp = buttonView.getLayoutParams();
        // If the button's existing params are not margin params, new 138x40 dp MarginLayoutParams
        // replace them, so the topMargin cast below holds in both branches.
        if ((lp instanceof ViewGroup.MarginLayoutParams)) {
          lp.width = YWCommonUtil.dpToPx(138f);
          lp.height = YWCommonUtil.dpToPx(40f);
        } else {
          lp = new ViewGroup.MarginLayoutParams(YWCommonUtil.dpToPx(138f), YWCommonUtil.dpToPx(40f));
        }
        ((ViewGroup.MarginLayoutParams) lp).topMargin = YWCommonUtil.dpToPx(24f);
        buttonView.setLayoutParams(lp);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.ixlefen.baseutil.YWResUtil.getDimension2(getContext(), R.dimen.text_size_class_3));
      }
    }

  }

  /**
   * Branch order matters. A failed request shows the network message. A successful request with a
   * non-zero code shows the server message both as a toast and in the empty view. Code 0, or a
   * null response, with at least one bind item shows the list. Everything else shows the
   * empty-data view; for example, code 0 with an empty item list reaches showDataEmptyView.
   */
  @Override
  public void onDataInit(ObserverEntity observerEntity) {
    BookSquareTopicListNetResponse response = (BookSquareTopicListNetResponse) observerEntity.zebra.getData();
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

      } else {
        // 加载成功
        if (mRealData != null && !mRealData.isEmpty()) {
          //刷新列表数据
          mAdapter.setNewData(mRealData);
          // After the data is replaced, loadMoreComplete resets the adapter's load-more state.
          // Swipe refresh is enabled only on this path, once real rows are shown.
          mAdapter.loadMoreComplete();
          //显示列表页
          mPageFrameView.showView(mPageFrameView.recyclerView);
          mPageFrameView.swipeRefreshLayout.setEnabled(true);
        } else {
          //展示空数据页
          showDataEmptyView();
        }
      }
    }
  }

  /**
   * Uses view type 3 with the empty icon. The message follows the view model's showType: "2" picks
   * the published-topics text, "3" the followed-topics text, and any other value leaves it blank.
   * The button opens the topic list through BookSquareBridge instead of reloading.
   */
  private void showDataEmptyView() {
    mPageFrameView.showView(mPageFrameView.emptyView);
    if (mPageFrameView.emptyView instanceof EmptyView) {
      EmptyView emptyView = (EmptyView) mPageFrameView.emptyView;
      emptyView.setViewType(3);
      emptyView.setIconResource(R.drawable.img_empty);
      String showType = mViewModel.getShowType();
      String msg = "";
      if ("2".equals(showType)) {
        msg = "暂无发表的话题";
      } else if ("3".equals(showType)) {
        msg = "暂无关注的话题";
      }
      emptyView.setContentText(msg);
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

  /**
   * Shares loadData(1) with the activity-result path, so a tap on the empty view and a returning
   * 5103 or 5105 result take the same reload route.
   */
  private void onReloadClick(View view) {
    //重新加载
    loadData(1);
    EventTrackAgent.onClick(view);
  }

  /**
   * The receiver is removed once the view is gone, so results arriving afterwards cannot start a
   * load against a destroyed view.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (getActivity() instanceof ReaderBaseActivity) {
      ((ReaderBaseActivity) getActivity()).removeEventReceiver(mActivityEventReceiver);
    }
  }

}
