/*
 * Shows a sectioned grid of fan gifts, with a header carrying the user's fan value or a login
 * prompt, and runs gift exchanges through a FansGiftExchangeDelegator. doFunction takes an
 * exchange request bundle. When the user is logged in, the bundle goes to the delegator at once.
 * Otherwise login starts, and the bundle is kept in updateBundle so showBasicSuccessView can
 * replay it on the next successful page display, such as the reload onResume triggers. The
 * delegator's listener clears the pending flag on every outcome and reloads the list after a
 * successful exchange or use. doFunction ignores requests until onCreate has created the
 * delegator, and onDestroy detaches it.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonGridViewFragment;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeGridViewUsedServerPage;
import com.qq.reader.module.sns.fansclub.adapters.NativeBookStoreStickyGridViewAdapter;
import com.qq.reader.module.sns.fansclub.delegator.FansGiftExchangeDelegator;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansGiftList;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class NativeFragmentOfFansGiftList extends NativeCommonGridViewFragment {
    /**
     * Found in initViews and filled in initViewsDataEvent, so initViews must run first.
     */
    protected TextView mTitleView;
    /**
     * Lets the first onResume pass without reloading, so only later resumes, such as returning
     * from the login screen, call onUpdate.
     */
    private boolean firstResume = true;
    private Bundle mBundle = null;
    /**
     * Last exchange request accepted by doFunction. showBasicSuccessView adds userVipType,
     * hasLoginedExchange and the "list" tag before replaying it. The bundle is kept after a
     * replay, so hasAutoExchange alone decides whether it runs again.
     */
    private Bundle updateBundle = null;
    /**
     * Read from CTYPE in the key_data argument bundle and defaults to 0. It is only passed on to
     * the fans task page opened from the failed-exchange dialog.
     */
    private int mCtype = 0;
    /**
     * Set while an exchange in updateBundle is waiting to be replayed on the next successful page
     * display. It is cleared when a request reports back and before each replay, so a reload never
     * runs the same exchange twice.
     */
    private boolean hasAutoExchange = false;
    /**
     * True when the last request arrived while logged in, false when it had to go through login
     * first; forwarded to the delegator on replay.
     */
    private boolean hasLoginedExchange = false;
    private FansGiftExchangeDelegator mExchangeDelegator;
    private FansGiftExchangeDelegator.FansGiftExchangeListener exchangeListener;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The back view is optional in the layout, so a layout without it simply gets no handler.
        View mBackView = view.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        if (null != mBackView) {
            mBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A false result from onBackPress means the fragment did not consume the
                    // press, so the host activity is finished instead.
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
        mTitleView = view.findViewById(R.id.profile_header_title);
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // The title comes from the held page's arguments; when it is missing or empty, the
        // layout's own title text stays.
        String bookTitle = mHoldPage.getArguments().getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(bookTitle)) {
            mTitleView.setText(bookTitle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every callback clears hasAutoExchange so a request the delegator has already answered is
        // not replayed later. Only a successful exchange or use reloads the list through onUpdate.
        exchangeListener = new FansGiftExchangeDelegator.FansGiftExchangeListener() {
            @Override
            public void onExchangeSuccess() {
                hasAutoExchange = false;
                onUpdate();
            }

            @Override
            public void onExchangeError(String uid, int errorCode) {
                hasAutoExchange = false;
                // An error code of -20 opens a dialog leading to the fans task page for the given
                // uid. -3 shows nothing. Any other code shows a generic not-available toast.
                if (errorCode == -20) {
                    showExchangeFailedDialog(uid);
                } else if (errorCode == -3) {
                    // no message for -3
                } else {
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                            ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUseSuccess() {
                hasAutoExchange = false;
                onUpdate();
            }

            @Override
            public void onUseError(String code, int errorCode) {
                hasAutoExchange = false;
            }

            @Override
            public void onNetworkError() {
                hasAutoExchange = false;
            }
        };
        mExchangeDelegator = new FansGiftExchangeDelegator();
        // The host activity must be a ReaderBaseActivity, or the cast throws ClassCastException.
        if (mExchangeDelegator != null) {
            mExchangeDelegator.attach((ReaderBaseActivity) getActivity(), exchangeListener);
        }
        // Without arguments or a key_data bundle, mCtype keeps its default of 0.
        if (getArguments() != null) {
            mBundle = getArguments().getBundle("key_data");
        }

        if (mBundle != null) {
            mCtype = mBundle.getInt("CTYPE", 0);
        }
        RDM.stat("event_Z242", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mExchangeDelegator != null) {
            mExchangeDelegator.detach();
        }
        exchangeListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            onUpdate();
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        if (bundle != null) {
            // Bundles without a non-empty event type, or arriving before onCreate created the
            // delegator, are ignored.
            if (bundle.getString("FANS_GIFT_EXCHANGE_EVENT_TYPE") != null && !TextUtils.isEmpty(bundle.getString("FANS_GIFT_EXCHANGE_EVENT_TYPE"))) {
                if (mExchangeDelegator != null) {
                    // Stored in both branches so the same request can be replayed after login or a
                    // reload.
                    updateBundle = bundle;
                    if (LoginManager.isLogin()) {
                        // The flag stays set until the delegator reports back through the
                        // listener; the "list" tag goes into the caller's own bundle, so
                        // updateBundle carries it too.
                        hasAutoExchange = true;
                        hasLoginedExchange = true;
                        bundle.putString("tag", "list");
                        mExchangeDelegator.handleEvent(bundle);
                    } else {
                        // The request is only armed for replay when the login callback reports 1;
                        // any other value leaves hasAutoExchange false and the request is never
                        // sent. If the activity is missing, finishing or not a ReaderBaseActivity,
                        // nothing happens at all.
                        hasLoginedExchange = false;
                        Activity activity = getActivity();
                        if (activity != null && activity instanceof ReaderBaseActivity && !activity.isFinishing()) {
                            ((ReaderBaseActivity) activity).setLoginNextTask(new ILoginNextTask() {
                                @Override
                                public void onNextStep(int i) {
                                    if (i == 1) {
                                        hasAutoExchange = true;
                                    }
                                }
                            });
                            ((ReaderBaseActivity) activity).startLogin();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected NativeBookStroeAdapter getGridviewAdapter() {
        // Sections come from mPage.headerInfos. Index 0 always gets the login header, the last
        // index gets the footer layout, and every other index gets a bold section header. For
        // example, with 4 entries, 0 is the login header, 1 and 2 are section headers and 3 is the
        // footer; with 2 entries, 0 is login and 1 is footer. A page that is not a
        // NativeGridViewUsedServerPage yields a null view.
        return new NativeBookStoreStickyGridViewAdapter(ReaderApplication.getApplicationImp()) {
            @Override
            public View getHeaderView(int index, View convertView, ViewGroup parent) {
                View headerView = null;
                if (mPage != null && (mPage instanceof NativeGridViewUsedServerPage)) {
                    NativeGridViewUsedServerPage gridPage = ((NativeGridViewUsedServerPage) mPage);
                    if (index == 0) {
                        headerView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.fans_gift_list_login_header_layout, null);
                        setLoginHeaderView(headerView, gridPage);
                    } else if (index > 0 && gridPage.headerInfos != null && index == gridPage.headerInfos.size() - 1) {
                        headerView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.fans_gift_list_footer_layout, null);
                        TextView headerTv = headerView.findViewById(R.id.tv_title);
                        NativeGridViewUsedServerPage.GridviewUsedHeaderInfo hInfo = gridPage.headerInfos.get(index);
                        if (hInfo != null) {
                            headerTv.setText(hInfo.headerName);
                        }
                    } else if (gridPage != null && gridPage.headerInfos != null && index < gridPage.headerInfos.size()) {
                        headerView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.fans_gift_list_header_view_layout, null);
                        TextView headerTv = headerView.findViewById(R.id.tv_header);
                        // Bold is faked through the paint, so no bold font resource is needed.
                        TextPaint tp = headerTv.getPaint();
                        if (tp != null) {
                            tp.setFakeBoldText(true);
                        }
                        View dividerView = headerView.findViewById(R.id.view_divider);

                        NativeGridViewUsedServerPage.GridviewUsedHeaderInfo hInfo = gridPage.headerInfos.get(index);
                        if (hInfo != null) {
                            headerTv.setText(hInfo.headerName);
                        }
                    }
                }
                return headerView;
            }

            @Override
            public int getHeaderId(int index) {
                // Returns the headerType of the section at the index, so sections sharing a type
                // share an id; out-of-range or null entries give 0.
                int headerId = 0;
                if (mPage != null && (mPage instanceof NativeGridViewUsedServerPage)) {
                    NativeGridViewUsedServerPage gridPage = ((NativeGridViewUsedServerPage) mPage);
                    if (gridPage != null && gridPage.headerInfos != null && index < gridPage.headerInfos.size()) {
                        NativeGridViewUsedServerPage.GridviewUsedHeaderInfo hInfo = gridPage.headerInfos.get(index);
                        if (hInfo != null) {
                            headerId = hInfo.headerType;
                        }
                    }
                }
                return headerId;
            }

            @Override
            public int getSectionCount() {
                // The section count equals the size of headerInfos, so the login header and footer
                // each count as one section; with no page data it is 0.
                int sectionCount = 0;
                if (mPage != null && (mPage instanceof NativeGridViewUsedServerPage)) {
                    NativeGridViewUsedServerPage gridPage = ((NativeGridViewUsedServerPage) mPage);
                    if (gridPage != null && gridPage.headerInfos != null) {
                        sectionCount = gridPage.headerInfos.size();
                    }
                }
                return sectionCount;
            }
        };
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.native_fragment_fans_gift_list_layout;
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        if (mExchangeDelegator != null
                && hasAutoExchange
                && updateBundle != null && mHoldPage instanceof NativeServerPageOfFansGiftList) {
            hasAutoExchange = false;
            int type = mHoldPage.getArguments().getInt("userVipType");
            updateBundle.putInt("userVipType", type);
            updateBundle.putBoolean("hasLoginedExchange", hasLoginedExchange);
            updateBundle.putString("tag", "list");
            mExchangeDelegator.handleEvent(updateBundle);
        }
    }

    /**
     * Shows the fan value label. The first header entry supplies both the help URL and, when
     * logged in, the number text. If the user is logged in but there is no first entry, the number
     * and login views keep their layout state.
     */
    private void setLoginHeaderView(View view, NativeGridViewUsedServerPage gridPage) {
        if (view == null) return;
        TextView tvDesc = view.findViewById(R.id.tv_desc);
        TextView tvNum = view.findViewById(R.id.tv_number);
        TextView tvLogin = view.findViewById(R.id.tv_login);
        final ImageView imgHelp = view.findViewById(R.id.img_help);
        tvDesc.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_task_fansvalue));
        NativeGridViewUsedServerPage.GridviewUsedHeaderInfo headerInfo = null;
        if (gridPage.headerInfos != null && gridPage.headerInfos.size() > 0) {
            headerInfo = gridPage.headerInfos.get(0);
            if (headerInfo != null) {
                final String headerUrl = headerInfo.headerUrl;
                imgHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            try {
                                // Exceptions from running the URL are caught and printed, so a bad
                                // link does not crash the click.
                                URLCenter.excuteURL(activity, headerUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        EventTrackAgent.onClick(v);
                    }
                });
            }

        }
        // Logged out, the number is hidden and a fixed login prompt is shown instead. Tapping it
        // starts login and reloads the list only when the login callback reports 1.
        if (LoginManager.isLogin()) {
            if (headerInfo != null) {
                tvNum.setText(headerInfo.headerName);
                tvNum.setVisibility(View.VISIBLE);
                tvLogin.setVisibility(View.GONE);
            }
        } else {
            tvNum.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setText("登录查看");
            tvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ILoginNextTask task = new ILoginNextTask() {
                        @Override
                        public void onNextStep(int i) {
                            if (i == 1) {
                                onUpdate();
                            }
                        }
                    };
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && activity instanceof ReaderBaseActivity) {
                        ((ReaderBaseActivity) activity).setLoginNextTask(task);
                        ((ReaderBaseActivity) activity).startLogin();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * Shows nothing when uid is empty or the activity is gone or finishing. The positive button
     * opens the fans task page scrolled to the day tasks, and the negative button only dismisses
     * the dialog. uid must parse as a long, or Long.parseLong throws when the button is tapped.
     */
    public void showExchangeFailedDialog(final String uid) {
        final Activity activity = getActivity();
        if (!TextUtils.isEmpty(uid)
                && activity != null && !activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(ReaderApplication.getApplicationImp().getResources()
                            .getString(R.string.fans_gift_exchange_failed_dialog_title))
                    .setMessage(ReaderApplication.getApplicationImp().getResources()
                            .getString(R.string.fans_gift_exchange_failed_dialog_content))
                    .setPositiveButton(ReaderApplication.getApplicationImp().getResources()
                                    .getString(R.string.fans_gift_exchange_failed_dialog_positive_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        // The activity is fetched again at click time because the
                                        // fragment may have detached while the dialog was open.
                                        Activity activity = getActivity();
                                        if (activity != null
                                                && !activity.isFinishing()) {
                                            if (!TextUtils.isEmpty(uid)) {
                                                JumpActivityUtil.goFansTaskPage(activity, Long.parseLong(uid), mCtype, NativeFragmentOfFansTask.SCROLL_DAY_TASK, null);
                                            }
                                        }
                                    }
                                    EventTrackAgent.trackDialogButtonClick(dialog, which);
                                }
                            })
                    .setNegativeButton(ReaderApplication.getApplicationImp()
                                    .getResources()
                                    .getString(com.xx.pay.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    EventTrackAgent.trackDialogButtonClick(dialog, which);
                                }
                            }).create();
            if (dialog != null) {
                dialog.show();
            }
        }
    }
}
