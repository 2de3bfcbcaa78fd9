/*
 * Shows a grid of VIP card faces under an advertisement banner and lets a logged-in user put one
 * on. Taps arrive through doFunction as a Bundle. For login type 1 or 2, an owned face or one with
 * auto set to 1 is sent to the server by dressOnCardFace, other login types open a page to obtain
 * it, and any other face follows its jumpUrl. A successful response marks the chosen card as in
 * use, sets RESULT_OK on the activity and shows a toast. The banner is built by
 * initOrUpdateAdvHeader, refreshed through handler messages 1 and 8012 and a broadcast receiver,
 * and shown or hidden with the loading, success and failure views.
 */
package com.qq.reader.module.usercenter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.ReaderCardFaceDressOnTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonGridViewFragment;
import com.qq.reader.module.feed.head.FeedHeadAdv;
import com.qq.reader.module.sns.fansclub.adapters.NativeBookStoreStickyGridViewAdapter;
import com.qq.reader.module.usercenter.cards.VipCardFaceCard;
import com.qq.reader.module.usercenter.pages.NativeServerPageOfVipCardFace;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCommonFragmentOfVipCardFace extends NativeCommonGridViewFragment {
    /**
     * Intent extra key read in onActivityResult for request 20002; a true value passes RESULT_OK
     * on to this activity and reloads the page.
     */
    public static final String CARD_FACE_CHANGED = "cardFaceChanged";
    private List<Advertisement> advList;
    private FeedHeadAdv banner;
    /**
     * Created on first use by getGridviewAdapter; changeUsing casts every item to VipCardFaceCard,
     * so the adapter must hold only those cards.
     */
    private NativeBookStoreStickyGridViewAdapter adapter;
    private LinearLayout ll_content;
    private ScrollView scrollview;
    private TextView titleView;
    /**
     * Position key passed to AdvertisementHandle.getAdvertisements; assigned in initViewsDataEvent
     * just before the first header build.
     */
    private String bannerAdvPos;
    /**
     * Card face id from the latest doFunction call; dressOnCardFace captures it when the request
     * is sent, and its response callback uses that captured copy.
     */
    private int id;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_vip_cards_layout;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        view.findViewById(com.qq.reader.ad.R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                EventTrackAgent.onClick(view);
            }
        });
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        titleView = (TextView) view.findViewById(R.id.profile_header_title);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // The title comes from the hosting page's arguments; a null or empty value keeps the
        // layout's default title.
        String title = mHoldPage.getArguments().getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        bannerAdvPos = "104202";
        initOrUpdateAdvHeader();
    }

    @Override
    protected NativeBookStroeAdapter getGridviewAdapter() {
        if (adapter == null) {
            adapter = new NativeBookStoreStickyGridViewAdapter(ReaderApplication.getApplicationImp());
        }
        return adapter;
    }

    @Override
    protected void loadPage() {
        // Also called from onActivityResult to reload after returning from another page.
        tryObtainDataWithNet(false, false);
    }

    @Override
    protected boolean interceptHandleNewData() {
        // Returning false leaves handling of new page data to the base class.
        return false;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // Posted by onResume after 1500 ms; adverts are refreshed only when
            // Utility.isAdvAllowed allows it, but the message counts as handled either way.
            case 1: {
                Context context = getApplicationContext();
                if (Utility.isAdvAllowed(context)) {
                    AdvertisementHandle.getInstance(context).refreshAdvertisements();
                }
                return true;
            }
            // Sent by advReceiver when the adverts broadcast arrives, so the banner is rebuilt on
            // the handler's thread.
            case 8012: {
                initOrUpdateAdvHeader();
                return true;
            }
            default:
                break;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Sets the in-use flag on each card whose face id equals id and clears it on all others, so no
     * card keeps a stale flag. For example, with faces 3, 5 and 7 and id 5, only the second card
     * is marked. If nothing matches, every card is cleared.
     */
    private void changeUsing(int id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            VipCardFaceCard itemData = (VipCardFaceCard) adapter.getItem(i);
            if (itemData.getCardFace().getId() == id) {
                itemData.getCardFace().setUsing(true);
            } else {
                itemData.getCardFace().setUsing(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置返回结果为成功
     */
    private void setResultOk() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    private void dressOnCardFace() {
        // Copies the field so that a later doFunction call changing id does not change which card
        // the response marks as in use.
        final int dressId = id;
        ReaderCardFaceDressOnTask readerCardFaceDressOnTask = new ReaderCardFaceDressOnTask(dressId, new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                NativeCommonFragmentOfVipCardFace.this.makeToast(
                        ReaderApplication.getApplicationImp().getString(R.string.net_not_available));
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String string, long l) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String code = jsonObject.optString("code");
                    // Only code "0" counts as success. Any other code, including a missing one
                    // (optString gives an empty string), shows the not-available toast.
                    // Unparseable JSON is only logged and shows no toast.
                    if ("0".equals(code)) {
                        changeUsing(dressId);
                        setResultOk();
                        NativeCommonFragmentOfVipCardFace.this.makeToast(
                                ReaderApplication.getApplicationImp().getString(R.string.vip_card_face_change_successful));
                    } else {
                        NativeCommonFragmentOfVipCardFace.this.makeToast(
                                ReaderApplication.getApplicationImp().getString(R.string.not_available));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(readerCardFaceDressOnTask);
    }

    @Override
    protected void showBasicLoadingView() {
        super.showBasicLoadingView();
        // ll_content has one child until initOrUpdateAdvHeader inserts the banner at index 0, so a
        // count above one means the banner exists. The banner is hidden and stops auto-play while
        // loading.
        if (ll_content.getChildCount() > 1) {
            getBanner().getView().setVisibility(View.GONE);
            getBanner().stopAutoPlay();
        }
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        // Only the success view makes the banner visible and starts auto-play.
        if (ll_content.getChildCount() > 1) {
            getBanner().getView().setVisibility(View.VISIBLE);
            getBanner().startAutoPlay();
        }
    }

    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        if (ll_content.getChildCount() > 1) {
            getBanner().getView().setVisibility(View.GONE);
            getBanner().stopAutoPlay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10000 always reloads. Request 20002 reloads only when the result intent carries
        // CARD_FACE_CHANGED as true, and then also sets RESULT_OK so the change reaches this
        // activity's caller.
        if (requestCode == 10000) {
            loadPage();
        } else if (requestCode == 20002 && data != null) {
            boolean changed = data.getBooleanExtra(CARD_FACE_CHANGED, false);
            if (changed) {
                setResultOk();
                loadPage();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doFunction(Bundle data) {
        // Acts only when the held page is a NativeServerPageOfVipCardFace. id is stored in the
        // field before the login check because dressOnCardFace reads it from there.
        if (mHoldPage instanceof NativeServerPageOfVipCardFace) {
            String url = null;
            id = data.getInt("id");
            url = data.getString("url");
            String jumpUrl = data.getString("jumpUrl");
            boolean owened = data.getBoolean("owned");
            int auto = data.getInt("auto");
            // If the user is not logged in, the method returns before super.doFunction; so do the
            // two paths that open the obtain page.
            if (LoginManager.isLogin() == false) {
                return;
            }
            // The loop body runs once: every path either returns or reaches the break. It only
            // serves to scope loginType.
            for (int loginType = LoginManager.getLoginUser().getLoginType(
                    ReaderApplication.getApplicationImp());
                 ; ) {
                if (owened) {
                    if (loginType == 1 || loginType == 2) {
                        dressOnCardFace();
                    } else {
                        showObtainCardFaceDialog(id, url);
                        return;
                    }
                } else if (auto == 1) {
                    if (loginType == 1 || loginType == 2) {
                        dressOnCardFace();
                    } else {
                        showObtainCardFaceDialog(id, url);
                        return;
                    }
                } else {
                    // For a face that is neither owned nor auto, its jumpUrl is opened; any
                    // failure is only logged.
                    try {
                        URLCenter.excuteURL(getActivity(), jumpUrl);
                    } catch (java.lang.Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        super.doFunction(data);
    }

    /**
     * Forwards the adverts broadcast to handler message 8012 instead of touching views in
     * onReceive.
     */
    private BroadcastReceiver advReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.xx.reader.all.adv".equalsIgnoreCase(intent.getAction())) {
                mHandler.sendEmptyMessage(8012);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (getActivity() != null) {
                // Paired with unregisterReceiver in onDestroyView. Exceptions are swallowed, for
                // example the IllegalArgumentException thrown when unregistering a receiver that
                // was never registered.
                getActivity().registerReceiver(advReceiver, new IntentFilter("com.xx.reader.all.adv"));
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(advReceiver);
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Does nothing when the activity is gone or finishing. Otherwise it records a stat event and
     * opens page "by034" with the card id.
     */
    private void showObtainCardFaceDialog(int id, String url) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        RDM.stat("event_B480", null, getContext());
        JumpActivityUtil.jumpToPage(getActivity(), "by034", false, id);
    }

    private void makeToast(final String content) {
        // Posting to mGridView puts the toast on its UI thread whatever thread the caller runs on;
        // mGridView must already exist.
        mGridView.post(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public FeedHeadAdv getBanner() {
        if (banner == null) {
            // Created once with the current activity and reused afterwards, including by the
            // show*View overrides.
            banner = new FeedHeadAdv(getActivity());
        }
        return banner;
    }

    private void initOrUpdateAdvHeader() {
        // Skips the update until there is an activity and a grid view.
        if (getActivity() == null || mGridView == null) {
            return;
        }
        Context ctx = getActivity().getApplicationContext();
        advList = AdvertisementHandle.getInstance(ctx).getAdvertisements(bannerAdvPos);
        getBanner().setAdvList(advList);
        // The advert list is swapped on every call, but the banner view is inserted only once,
        // when ll_content still has its single child. It starts invisible with auto-play stopped
        // until showBasicSuccessView shows it.
        if (ll_content.getChildCount() == 1) {
            ll_content.addView(getBanner().getView(), 0);
            getBanner().getView().setVisibility(View.INVISIBLE);
            getBanner().getView().setFocusable(true);
            getBanner().getView().setFocusableInTouchMode(true);
            getBanner().getView().requestFocus();
            getBanner().stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume schedules an advert refresh through message 1.
        mHandler.sendEmptyMessageDelayed(1, 1500);
    }

}
