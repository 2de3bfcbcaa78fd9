/*
 * Shows a second-level message list: the items of one group taken from the notification manager
 * held in MessageConstant, picked by a union type passed in the fragment's hash arguments.
 * onCreateView inflates the layout and wires the views through init. onViewCreated then reads the
 * bundle, sets the title and calls loadData. Pull-to-refresh and a tap on the failure layout both
 * call loadData again. loadData switches between the success and failed pages, and onPause
 * releases the group model that loadData last fetched.
 */
package com.qq.reader.module.qmessage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.ad.R;
import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.qmessage.MessageAdapter;
import com.qq.reader.module.qmessage.MessageConstant;
import com.qq.reader.module.qmessage.data.manager.MessageNotificationManager;
import com.qq.reader.module.qmessage.data.model.MessageGroupModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.pullupdownlist.XListView;

public class MessageSecondPageFragment extends BaseFragment implements IEventListener {
    protected View mLoadingProgress = null;
    protected View mFailedLayout = null;

    protected XListView mXListView = null;
    protected MessageAdapter mAdapter = null;
    protected View rootView;
    protected SwipeRefreshLayout mPullDownView;
    /**
     * -1 means no union type was passed; getDynamicPageId then returns null, and loadData still
     * asks the manager for group -1.
     */
    private long mUnionType = -1;
    /**
     * Replaced on each successful manager lookup in loadData and released in onPause.
     */
    private MessageGroupModel mMessageGroupModel;

    protected void init(View rootView) {
        View titleBarLayout = rootView.findViewById(R.id.profile_header_left_back);
        titleBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFromActivity().finish();
                EventTrackAgent.onClick(v);
            }
        });
        mLoadingProgress = rootView.findViewById(com.xx.reader.R.id.loading_layout);
        mPullDownView = (SwipeRefreshLayout) rootView.findViewById(com.xx.pay.R.id.pull_down_list);
        mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        mFailedLayout = rootView.findViewById(com.xx.reader.R.id.loading_failed_layout);
        mFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
                EventTrackAgent.onClick(v);
            }
        });
        initCardListView(rootView);
    }

    /**
     * The list view is looked up only once, but every call replaces its listeners and installs a
     * new adapter, so any items set on an earlier adapter are dropped. The list's own pull refresh
     * and load more are turned off; the SwipeRefreshLayout handles refresh.
     */
    public void initCardListView(View view) {
        if (mXListView == null) {
            mXListView = (XListView) view.findViewById(com.xx.reader.R.id.list_layout);
            mXListView.setPullRefreshEnable(false);
            mXListView.setPullLoadEnable(false);
        }
        mXListView.setVisibility(View.VISIBLE);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {

            }
        });
        // Both flags passed to PauseOnScrollListener are true.
        mXListView.setOnScrollListener(new PauseOnScrollListener(Imageloader.getInstance(getContext()), true, true));

        mXListView.stopLoadMore();
        mAdapter = new MessageAdapter(getApplicationContext(), this);
        mXListView.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.xx.reader.R.layout.nativebookstore_common_list_fragment, container, false);
        // init must run first so that rootView's views are wired before anything uses them; the
        // view returned by super.onCreateView is ignored.
        init(rootView);

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public String getDynamicPageId() {
        // Example: union type 5 gives "5", and 0 gives "0"; only the default -1 yields null.
        if (mUnionType > -1){
            return String.valueOf(mUnionType);
        }
        return null;
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    @Override
    public void doFunction(Bundle objBundle) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMessageGroupModel != null) mMessageGroupModel.release();
    }

    /**
     * The success page needs all three: a stored manager, a group for mUnionType, and at least one
     * item. A missing piece or any exception ends in the failed page, and both pages stop the
     * refresh spinner.
     */
    private void loadData() {
        try {
            MessageNotificationManager mMessageManager = MessageConstant.notificationManager;
            if (mMessageManager != null) {
                mMessageGroupModel = mMessageManager.getGroupModel(mUnionType);
                if (mMessageGroupModel != null && mMessageGroupModel.getItems().size() > 0) {
                    mAdapter.setItems(mMessageGroupModel.getItems());
                    mAdapter.notifyDataSetChanged();
                    showSuccessPage();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showFailedPage();
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A missing "key_data" bundle makes bundle.getLong throw, and the catch below shows
            // the failed page.
            Bundle bundle = (Bundle) getHashArguments().get("key_data");
            // Falls back to -1 when the key is absent.
            mUnionType = bundle.getLong("message_union_type", -1);
            ((TextView) rootView.findViewById(com.xx.reader.R.id.profile_header_title)).setText(bundle.getString
                    ("LOCAL_STORE_IN_TITLE", ""));
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
            showFailedPage();
        }
    }

    /**
     * mXListView, mFailedLayout and mPullDownView are set in init and used without null checks;
     * only the loading view is checked.
     */
    protected void showFailedPage() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
        mXListView.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.VISIBLE);
        mPullDownView.setRefreshing(false);
    }

    protected void showSuccessPage() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
        mXListView.setVisibility(View.VISIBLE);
        mFailedLayout.setVisibility(View.GONE);
        mPullDownView.setRefreshing(false);
        // Only the success path also calls stopRefresh on the list itself.
        mXListView.stopRefresh();
    }
}
