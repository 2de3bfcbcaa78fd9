/*
 * Shows a grid of avatar decorations with a preview over the user's avatar, and lets the user put
 * one on or clear it. A DecoGridDelegate holds the sectioned items, and GridAdapter reads from
 * whichever delegate is current. Taps, list loads and network replies all become handler messages,
 * and handleMessageImp turns them into view updates. saveResult and resetAvatarDeco change the
 * in-use flags, the per-user URL stored in Config and the views, then send a local broadcast.
 * selected_index is the shared state: it indexes the delegate's display items, with -1 for none.
 * onViewCreated must run initUI before initAdapter and pullDecoList, because later steps use the
 * views that initUI looks up.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.view.AvatarDecoGridItemView;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersBaseAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.plugin.decogift.AvatarDecoData;
import com.qq.reader.plugin.decogift.DecoGridDelegate;
import com.qq.reader.plugin.decogift.DecoGridExpandContent;
import com.qq.reader.plugin.decogift.DecorationGiftPluginData;
import com.qq.reader.plugin.decogift.IGridCallback;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Supplies the avatar-specific parts that RankDecoBaseFragment asks for: the grid delegate, the
 * deco type, a blank item, the dress-on action and the monthly dialog.
 */
public class AvatarDecoFragment extends RankDecoBaseFragment<AvatarDecoData> {

    private View rootView;
    private StickyGridHeadersGridView gridview;
    private TextView tv_confirm;
    private TextView tv_reset;
    private TextView tv_name;
    private ImageView img_deco;
    private View more_tip_view;
    private View view_shadow;

    /**
     * Position of the picked item within the delegate's display items, or -1 when nothing is
     * picked. retriveSelectIndex sets it to -1 before searching, and resetAvatarDeco also sets it
     * to -1.
     */
    private int selected_index = -1;

    /**
     * Name text that showDecoName puts back while nothing is picked. It is captured from tv_name
     * at the end of initUI and replaced after a save or a reset.
     */
    private String lastSetName;

    private DecoGridDelegate<AvatarDecoData> mDecoGridDelegate;
    private GridAdapter mAdapter;

    /**
     * A list with this many display items or fewer shows the no-more tip below the grid; a longer
     * list hides it.
     */
    private final int COUNT_OF_FULL_SCREEN = 4;
    /**
     * Set to true once the user taps an item. While it is true, updateDecoList keeps the tapped
     * selected_index instead of recomputing it from the in-use flag.
     */
    private boolean isUpdatePosition = false;
    /**
     * 打开开通弹窗的入口类型
     * 0表示：开通包月
     * 1表示：开通年费
     * 埋点需要用到此参数
     */
    int openupType = -1;

    /**
     * Forwards counts, items and header data to the current delegate. setDelegate swaps the
     * delegate and asks the grid to rebind.
     */
    private class GridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

        private Context context;
        private DecoGridDelegate<AvatarDecoData> delegate;

        public GridAdapter(Context context, DecoGridDelegate<AvatarDecoData> delegate) {
            this.context = context;
            this.delegate = delegate;
        }

        public void setDelegate(DecoGridDelegate<AvatarDecoData> delegate) {
            this.delegate = delegate;
            notifyDataSetChanged();
        }

        @Override
        public int getHeaderCount() {
            return delegate.getHeaderCount();
        }

        @Override
        public int getHeaderType(int position) {
            return delegate.getHeaderType(position);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return delegate.getHeaderView(context, position, convertView, parent);
        }

        @Override
        public int getCount() {
            return delegate.getDisplayCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getDisplayItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is. A new view is an AvatarDecoGridItemView with a
            // fixed height taken from a dimension resource, so every cell has the same height.
            if (convertView == null) {
                int height  = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.avatar_fragment_item_height);
                AvatarDecoGridItemView itemView = new AvatarDecoGridItemView(parent.getContext());
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                convertView = itemView;
            }
            AvatarDecoData itemData = (AvatarDecoData) getItem(position);

            // The background is set on every bind, so a recycled view never keeps the selected
            // background of another position.
            if (position == selected_index) {
                convertView.setBackgroundResource(R.drawable.avatar_deco_selected_bg);
            } else {
                convertView.setBackgroundResource(com.xx.pay.R.drawable.skin_gray100);
            }
            if (itemData != null) {
                ((AvatarDecoGridItemView) convertView).setViewData(itemData);
                // An item flagged as in use also makes the reset button visible, on top of its
                // effect on the preview.
                if (itemData.isUsing == 1) {
                    // The in-use item only drives the preview while nothing else is picked, so
                    // rebinding never overwrites the preview of a tapped item.
                    if (selected_index < 0 || selected_index == position) {
                        showDeco(itemData.materialImage);
                    }
                    tv_reset.setVisibility(View.VISIBLE);
                }
            }

            // A stat event is logged on each bind with the item's dressId, or with an empty string
            // when the item is null.
            HashMap<String, String> map = new HashMap<>();
            map.put("gift_id", itemData == null ? "" : itemData.dressId + "");
            RDM.stat("event_Z675", map, ReaderApplication.getApplicationImp());

            convertView.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // A tap records the position, marks that the user chose it and rebinds the
                    // grid to move the selected background. It then posts 10000601 to refresh the
                    // confirm button and 10000604 to refresh the preview and name. With no
                    // handler, both messages are skipped.
                    selected_index = position;
                    isUpdatePosition = true;
                    notifyDataSetChanged();
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(10000601);
                        getHandler().sendEmptyMessage(10000604);
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Each handled code returns true; any other code goes to the base class. 10000602 carries
        // a freshly built delegate in obj.
        switch (msg.what) {
            case 10000602: {
                // This unchecked cast depends on senders of 10000602 putting a DecoGridDelegate of
                // AvatarDecoData in obj.
                DecoGridDelegate<AvatarDecoData> delegate = (DecoGridDelegate<AvatarDecoData>) msg.obj;
                updateDecoList(delegate);
                showConfirmBtn();
                showFailedLayout(false);
                return true;
            }
            case 10000601: {
                showConfirmBtn();
                return true;
            }
            // submitReset posts this code when the server answers with code 0.
            case 10000606: {
                resetAvatarDeco();
                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_reset_tip),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            case 10000604: {
                updateDecoPreview();
                showDecoName();
                return true;
            }
            // This code carries the item that was put on. saveResult updates the flags, the
            // storage and the views before the toast appears.
            case 10000605: {
                AvatarDecoData decoData = (AvatarDecoData) msg.obj;
                saveResult(decoData);

                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_set_success_tip),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            // submitReset posts this code on a nonzero code or an unparseable reply.
            // showConfirmBtn re-evaluates the button for the current pick.
            case 10000608: {
                showConfirmBtn();
                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getString(R.string.common_net_error),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            // submitReset's connection-error callback posts this code.
            case 10004: {
                showConfirmBtn();
                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            default: {
                return super.handleMessageImp(msg);
            }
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
                // After a theme switch the root view is redrawn; nothing is done before the
                // switch.
                if (rootView != null) {
                    rootView.invalidate();
                }
            }
        };
    }

    @Override
    protected DecoGridDelegate<AvatarDecoData> createGridDelegate(List<AvatarDecoData> vipData, List<AvatarDecoData> directUseData, List<AvatarDecoData> trialUseData) {
        // Expand limit for the vip section: 4 items by default, or 8 when mUserVipType is 1 or 2.
        int count = 4;
        if (mUserVipType == 1 || mUserVipType == 2) {
            count = 8;
        }
        DecoGridDelegate<AvatarDecoData> delegate = new DecoGridDelegate<>();
        // A section is added only when its list is non-empty, so with both lists empty the
        // delegate holds no content.
        if (vipData != null && !vipData.isEmpty()) {
            DecoGridExpandContent.Builder<AvatarDecoData> builder = new DecoGridExpandContent.Builder<>(delegate);
            // Header type 1 uses the plain title layout. Its callback styles the title and hides
            // the title's right part each time the header is bound.
            builder.setHeader(
                    1,
                    R.layout.qr_card_layout_title, new IGridCallback() {
                        @Override
                        public void onBind(View view, int position) {
                            UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.get(view, R.id.card_title);
                            cardTitle.setStyle(23);
                            cardTitle.setTitle("\u4f1a\u5458\u4e13\u5c5e");
                            cardTitle.setRightPartVisibility(View.GONE);
                        }
                    }
            );
            builder.setItems(vipData);
            // Only this section gets an expand limit; the second section is built without one.
            builder.setExpandLimit(count);
            delegate.addContent(builder.build());
        }
        if (directUseData != null && !directUseData.isEmpty()) {
            DecoGridExpandContent.Builder<AvatarDecoData> builder = new DecoGridExpandContent.Builder<>(delegate);
            // Header type 2 uses the title layout with a top divider, and its callback also clears
            // the title's left drawable.
            builder.setHeader(
                    2,
                    R.layout.qr_card_layout_title_divider8_top, new IGridCallback() {
                        @Override
                        public void onBind(View view, int position) {
                            UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.get(view, R.id.card_title);
                            cardTitle.setTitle("\u514d\u8d39\u88c5\u626e");
                            cardTitle.setStyle(23);
                            cardTitle.setTitleLeftDrawable(null);
                            cardTitle.setRightPartVisibility(View.GONE);
                        }
                    }
            );
            builder.setItems(directUseData);
            delegate.addContent(builder.build());
        }
        // When mAdapter already exists, the new delegate is given it. Otherwise the delegate is
        // returned without an adapter.
        if (mAdapter != null) {
            delegate.setAdapter(mAdapter);
        }
        return delegate;
    }

    @Override
    protected int provideDecoType() {
        // Deco type 201 is returned to the base class and is also sent with the request in
        // submitReset.
        return 201;
    }

    @Override
    protected AvatarDecoData provideItemData() {
        return new AvatarDecoData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with the application context and no parent, so it is not attached
        // to container here.
        rootView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.avatar_decorations_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        initAdapter();
        // pullDecoList comes last, so the adapter and views already exist when results arrive.
        pullDecoList();
    }

    private void initAdapter() {
        // An empty delegate is installed first so the grid has an adapter to query before any data
        // arrives. updateDecoList swaps in the loaded delegate later.
        mDecoGridDelegate = new DecoGridDelegate<>();
        mAdapter = new GridAdapter(getActivity(), mDecoGridDelegate);
        gridview.setAdapter(mAdapter);
        // Headers scroll with the grid instead of sticking to the top.
        gridview.setAreHeadersSticky(false);
    }

    private void initUI() {
        gridview = rootView.findViewById(R.id.gridview_deco_list);
        tv_confirm = rootView.findViewById(R.id.tv_confirm);
        img_deco = rootView.findViewById(R.id.img_avatar_deco);
        tv_reset = rootView.findViewById(R.id.tv_reset);
        tv_name = rootView.findViewById(R.id.tv_deco_name);
        more_tip_view = rootView.findViewById(R.id.ll_no_more_tip);
        view_shadow = rootView.findViewById(R.id.view_shadow);

        tv_reset.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitReset();
            }
        });

        tv_confirm.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Confirm acts on the picked item, and getDecoData may return null. When logged
                // in, doDressOnDeco then returns at once.
                AvatarDecoData data = getDecoData(selected_index);
                if (!LoginManager.isLogin()) {
                    doLoginBeforeDeco(data);
                } else {
                    doDressOnDeco(data, tv_confirm);
                }
            }
        });

        showAvatar();

        // The saved decoration URL of the logged-in user sets the first state. With a URL, reset
        // is shown along with the current-name text; without one, reset is hidden and the no-deco
        // tip appears.
        String decoUrl = Config.DecorationConfig.getAvatarDeco(LoginManager.getLoginUser().getUserId());
        if (!TextUtils.isEmpty(decoUrl)) {
            tv_reset.setVisibility(View.VISIBLE);
            tv_name.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_current_name));
        } else {
            tv_name.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_no_deco_name_tip));
            tv_reset.setVisibility(View.GONE);
        }
        // With an empty URL, showDeco looks up the same saved URL again and hides the preview when
        // that is empty as well.
        showDeco(decoUrl);

        // This snapshot of the first name text is what showDecoName restores while nothing is
        // picked.
        lastSetName = tv_name.getText().toString();

        TextView moreTip = more_tip_view.findViewById(R.id.tv_more_tip);
        moreTip.setText(getMoreTipText());
    }

    private void submitReset() {
        // Queues a DressOnDecoTask built only from a listener and the deco type. The callbacks do
        // not touch views; they turn each result into a handler message.
        DressOnDecoTask task = new DressOnDecoTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                Logger.e("Error", ex.getMessage());
                // Without a handler, the connection error is only logged and the user gets no
                // toast.
                if (getHandler() != null) {
                    getHandler().sendEmptyMessage(10004);
                }
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                Handler handler = getHandler();
                if (handler != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A reply with no code reads as -1 and counts as failure. For example,
                        // {"code":0} posts 10000606, while {"code":3} or unparseable text posts
                        // 10000608.
                        int code = jsonObject.optInt("code", -1);
                        if (code == 0) {
                            handler.sendEmptyMessage(10000606);
                        } else {
                            handler.sendEmptyMessage(10000608);
                        }
                    } catch (Exception e) {
                        Logger.e("Error", e.getMessage());
                        handler.sendEmptyMessage(10000608);
                    }
                }
            }
        }, provideDecoType());
        ReaderTaskHandler.getInstance().addTask(task);
    }

    @Override
    protected void doDressOnDeco(AvatarDecoData data, TextView statusView) {
        // A null item, such as when nothing is picked, is ignored.
        if (data == null) {
            return;
        }
        // When checkVIP passes for the item and mUserVipType, the vip flow opens with pay source
        // by016. A stat then records the gift id and openupType, as last set by resetComfirmStatus
        // when the button was drawn.
        if (checkVIP(data, mUserVipType)) {
            goVipMonthly(data, "by016");

            HashMap<String, String> map = new HashMap<>();
            map.put("gift_id", String.valueOf(data.dressId));
            map.put("origin", String.valueOf(openupType));
            RDM.stat("event_Z677", map, ReaderApplication.getApplicationImp());
        } else {
            // The status view shows the setting text and stays disabled until showConfirmBtn
            // enables it again in response to a later message.
            if (statusView != null) {
                statusView.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_setting));
                statusView.setEnabled(false);
            }
            requestDressOnDeco(data, 1);
        }
    }

    private void updateDecoList(DecoGridDelegate<AvatarDecoData> delegate) {
        // A null delegate leaves the current list in place.
        if (delegate == null) {
            return;
        }
        mDecoGridDelegate = delegate;
        // Unless the user has tapped an item, the selection is recomputed to the in-use item, so
        // that item shows as selected after loading.
        if(!isUpdatePosition){
            retriveSelectIndex();
        }
        // setDelegate notifies the adapter, so the grid rebinds against the new items and the new
        // selected_index.
        mAdapter.setDelegate(mDecoGridDelegate);
        // Example: with 3 display items the tip shows; with 5 it hides.
        if (delegate.getDisplayCount() <= COUNT_OF_FULL_SCREEN) {
            more_tip_view.setVisibility(View.VISIBLE);
        } else {
            more_tip_view.setVisibility(View.GONE);
        }
    }

    public void updateDecoPreview() {
        // With no picked item, the empty URL makes showDeco fall back to the saved decoration.
        AvatarDecoData data = getDecoData(selected_index);
        if (data != null) {
            showDeco(data.materialImage);
        } else {
            showDeco("");
        }
    }

    /**
     * 检测选择的条目
     *
     */
    private void retriveSelectIndex() {
        // Keeps selected_index unchanged when there is no delegate at all.
        if (mDecoGridDelegate == null) {
            return;
        }
        // Result is the first display item with isUsing 1, or -1 when none is in use or the list
        // is empty.
        selected_index = -1;
        List<AvatarDecoData> items = mDecoGridDelegate.getDisplayItems();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            AvatarDecoData data = items.get(i);
            if (data != null && data.isUsing == 1) {
                selected_index = i;
                break;
            }
        }
    }

    @Override
    public String getMoreTipText() {
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_avatar_deco_no_more_tip);
    }

    private AvatarDecoData getDecoData(int index) {
        // Returns null when there is no delegate. For index -1 the result comes from
        // getDisplayItem, and every caller here checks it for null.
        if (mDecoGridDelegate == null) {
            return null;
        }
        return mDecoGridDelegate.getDisplayItem(index);
    }

    private void showAvatar() {
        ImageView imgAvatar = rootView.findViewById(R.id.img_avatar);
        // The avatar loads only for a logged-in user. Any exception from the loader is logged and
        // the image view keeps what it had.
        if (LoginManager.isLogin()) {
            try {
                YWImageLoader.loadImage(imgAvatar,
                        LoginManager.getLoginUser().getAvatarUrl(), YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
            } catch (Exception ex) {
                Logger.e("Error", ex.getMessage());
            }
        }
    }

    private void showConfirmBtn() {
        AvatarDecoData data = getDecoData(selected_index);
        // Confirm is offered only for a picked item that is not already in use. Picking the in-use
        // item, or nothing, hides it.
        boolean isShowConfirm = data != null && data.isUsing == 0;
        if (isShowConfirm) {
            tv_confirm.setVisibility(View.VISIBLE);
            view_shadow.setVisibility(View.VISIBLE);
            // resetComfirmStatus sets the label, the background and openupType before the button
            // is enabled again, undoing the disable applied by doDressOnDeco.
            resetComfirmStatus(data);
            tv_confirm.setEnabled(true);
            // While the confirm bar is visible, the no-more tip is hidden.
            more_tip_view.setVisibility(View.GONE);
        } else {
            if (mDecoGridDelegate != null) {
                // When the button hides, the tip comes back only for short lists; for longer lists
                // its visibility is left as it was.
                if (mDecoGridDelegate.getDisplayCount() <= COUNT_OF_FULL_SCREEN) {
                    more_tip_view.setVisibility(View.VISIBLE);
                }
            }
            tv_confirm.setVisibility(View.GONE);
            view_shadow.setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮的状态
     *
     * @param data
     */
    private void resetComfirmStatus(AvatarDecoData data) {
        // openupType starts at 1. It becomes 0 only for a monthType 1 item shown to a user whose
        // mUserVipType is neither 1 nor 2; a monthType 2 item keeps 1.
        openupType = 1;
        // A monthType 1 item gets the plain confirm button for mUserVipType 1 or 2, and a
        // monthType 2 item only for 2. Items of any other monthType always get it. Otherwise the
        // button is styled as an open-vip button.
        if (data.monthType == 1) {
            if (mUserVipType == 1 || mUserVipType == 2) {
                tv_confirm.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
                tv_confirm.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_confirm));
            } else {
                tv_confirm.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);
                tv_confirm.setText(R.string.rank_avatar_deco_open_vip_month);
                openupType = 0;
            }
        } else if (data.monthType == 2) {
            if (mUserVipType == 2) {
                tv_confirm.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
                tv_confirm.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_confirm));
            } else {
                tv_confirm.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);
                tv_confirm.setText(R.string.rank_avatar_deco_open_vip_year);
            }
        } else {
            tv_confirm.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
            tv_confirm.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_confirm));
        }
    }

    private void showDecoName() {
        // A picked item shows the current-name text. With nothing picked, lastSetName is restored.
        AvatarDecoData data = getDecoData(selected_index);
        if (data != null) {
            tv_name.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_current_name));
        } else {
            tv_name.setText(lastSetName);
        }
    }

    private void showDeco(String url) {
        if (TextUtils.isEmpty(url)) {
            //为空时取已保存的头像挂件
            url = Config.DecorationConfig.getAvatarDeco(LoginManager.getLoginUser().getUserId());
        }
        // When both the given URL and the saved URL are empty, the preview is hidden.
        if (!TextUtils.isEmpty(url)) {
            img_deco.setVisibility(View.VISIBLE);
            YWImageLoader.loadImage(img_deco, url, YWImageOptionUtil.getInstance().getDecoOptions());
        } else {
            img_deco.setVisibility(View.GONE);
        }
    }

    private void saveResult(AvatarDecoData data) {
        // Does nothing without a delegate or an item, so no URL is stored and no broadcast is
        // sent.
        if (mDecoGridDelegate == null || data == null) {
            return;
        }
        String decoUrl = data.materialImage;
        // The preview loads with the saved-deco options. The URL is stored per user, so initUI and
        // showDeco can read it back later.
        YWImageLoader.loadImage(img_deco, decoUrl, YWImageOptionUtil.getInstance().getSavedDecoOptions());

        Config.DecorationConfig.setAvatarDeco(LoginManager.getLoginUser().getUserId(), decoUrl);

        tv_reset.setVisibility(View.VISIBLE);
        // The flags must change before retriveSelectIndex, which searches for isUsing 1, so that
        // the selection moves to the saved item.
        traverseInUseStatus(data);


        //同步数据
        retriveSelectIndex();
        //刷新GirdView
        if (gridview != null) {
            if (gridview.getAdapter() != null) {
                ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
            }
        }
        // The saved item is now in use, so showConfirmBtn hides the button.
        showConfirmBtn();

        // lastSetName is updated before showDecoName so that the name stays if the user later
        // deselects.
        lastSetName = ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_current_name);
        showDecoName();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp());
        // Any local receiver registered for this action hears that the avatar decoration changed.
        broadcastManager.sendBroadcast(new Intent("BROADCAST_AVATAR_DECO_UPDATE"));

    }

    /**
     * 重置玩改变
     */
    private void resetAvatarDeco() {
        // Clears every in-use flag and the stored URL first, so that showDeco("") finds no saved
        // URL and hides the preview.
        traverseInUseStatus(null);
        Config.DecorationConfig.setAvatarDeco(LoginManager.getLoginUser().getUserId(), "");

        showDeco("");
        // The selection is cleared before showConfirmBtn, so the button hides and the rebind drops
        // the selected background.
        selected_index = -1;
        lastSetName = ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_no_deco_name_tip);
        showConfirmBtn();

        if (gridview != null) {
            if (gridview.getAdapter() != null) {
                ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
            }
        }
        tv_reset.setVisibility(View.GONE);
        showDecoName();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp());
        broadcastManager.sendBroadcast(new Intent("BROADCAST_AVATAR_DECO_UPDATE"));
    }

    /**
     * 切换使用状态，当设置成功后调用
     * null 表示当前使用的数据都设置成为不使用
     *
     * @param data
     */
    private void traverseInUseStatus(AvatarDecoData data) {
        // Walks getAllItems rather than the display list and matches by dressId. Every item with
        // that id is set in use and logs a stat; all others are set to 0. A null data clears them
        // all.
        if (mDecoGridDelegate != null) {
            List<AvatarDecoData> datas = mDecoGridDelegate.getAllItems();
            if (datas != null) {
                int size = datas.size();
                for (int i = 0; i < size; i++) {
                    AvatarDecoData itemData = datas.get(i);
                    if (itemData != null) {
                        if (data != null && itemData.dressId == data.dressId) {
                            itemData.isUsing = 1;

                            HashMap<String, String> map = new HashMap<>();
                            map.put("origin", String.valueOf(itemData.dressId));
                            RDM.stat("event_Z142", map, ReaderApplication.getApplicationImp());
                        } else {
                            itemData.isUsing = 0;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showProgress(@StringRes int id) {
        ProgressDialogHelper.show(this, id);
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    protected void showMonthlyDialog(DecorationGiftPluginData data) {
        // A null item opens nothing.
        if (data == null) {
            return;
        }
        OpenupAvatarDialogFragment fragment = new OpenupAvatarDialogFragment();
        Bundle bundle = new Bundle();
        // The dialog receives the item's image, its monthType, the user's vip type, its dress id
        // and pay source by016 as arguments.
        bundle.putString("decoUrl", data.materialImage);
        bundle.putInt("vipType", data.monthType);
        bundle.putInt("userVipType", mUserVipType);
        bundle.putInt("gift_id", data.dressId);
        bundle.putString("type_paysource", "by016");
        fragment.setArguments(bundle);
        // Any exception from show is printed, and the dialog is then not shown.
        try {
            fragment.show(getChildFragmentManager(), "OpenUpVip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
