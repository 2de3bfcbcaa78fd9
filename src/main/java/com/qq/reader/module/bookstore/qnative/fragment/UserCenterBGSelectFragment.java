/*
 * Shows a grid of user-center background decorations in sections with headers, and applies the one
 * the user picks. onViewCreated builds the views and an empty DecoGridDelegate-backed adapter,
 * then calls pullDecoList. The list arrives later through handleMessageImp as a DecoGridDelegate,
 * which updateDecoList swaps in. A tap on a row either resets to the built-in default item through
 * submitReset, or goes through login or doDressOnDeco. Results come back as handler messages, and
 * saveResult then rewrites isUsing on the shared items, redraws the grid and sends a local
 * broadcast.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersBaseAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.plugin.decogift.DecoGridDelegate;
import com.qq.reader.plugin.decogift.DecoGridExpandContent;
import com.qq.reader.plugin.decogift.DecorationGiftPluginData;
import com.qq.reader.plugin.decogift.IGridCallback;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择背景Fragment
 */
public class UserCenterBGSelectFragment extends RankDecoBaseFragment<DecorationGiftPluginData> {
    /**
     * Inflated in onCreateView; initUI searches it for child views, so onCreateView must run
     * before onViewCreated.
     */
    private View rootView;
    private StickyGridHeadersGridView gridview;
    /**
     * Current data source shared with mAdapter; replaced by updateDecoList, and its items' isUsing
     * flags are edited in place by fixDefaultData and saveResult.
     */
    private DecoGridDelegate<DecorationGiftPluginData> mDecoGridDelegate;
    private GridAdapter mAdapter;
    /**
     * Hint row, made visible by updateDecoList when the grid has few entries.
     */
    private View more_tip_view;
    /**
     * 视图内的最大展示数量
     */
    private final int COUNT_OF_FULL_SCREEN = 2;
    /**
     * 点击跳转到充值页的开通类型 0表示开通月会员 1表示开通年会员
     */
    int openupType = -1;

    @Override
    protected DecorationGiftPluginData provideItemData() {
        return new DecorationGiftPluginData();
    }

    @Override
    protected int provideDecoType() {
        // The same type value is also passed to DressOnDecoTask in submitReset.
        return 203;
    }

    @Override
    protected boolean handleMessageImp(android.os.Message msg) {
        // Codes not handled here fall through to the superclass handler.
        switch (msg.what) {
            case 10000602: {
                // msg.obj must be a DecoGridDelegate; a null obj leaves the current list unchanged
                // but still hides the failed layout.
                updateDecoList((DecoGridDelegate<DecorationGiftPluginData>) msg.obj);
                showFailedLayout(false);
                return true;
            }
            case 10000605: {
                // msg.obj is the decoration that was just applied; saveResult marks it as the one
                // in use.
                DecorationGiftPluginData data = (DecorationGiftPluginData) msg.obj;
                saveResult(data);
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.usercenter_bg_set_success_tip), Toast.LENGTH_SHORT).show();
                return true;
            }
            //设置默认背景成功
            case 10000607: {
                // Posted by submitReset when the server returns code 0, carrying the default item.
                DecorationGiftPluginData data = (DecorationGiftPluginData) msg.obj;
                saveResult(data);
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.usercenter_bg_set_default_success_tip), Toast.LENGTH_SHORT).show();
                return true;
            }
            //数据请求失败
            case 10000608: {
                // Posted by submitReset on a non-zero code or an unparsable reply; redrawing
                // rebinds every row from its isUsing flag, so a button that doDressOnDeco disabled
                // is enabled again.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.common_net_error), Toast.LENGTH_SHORT).show();
                return true;
            }
            case 10004: {
                // Posted by submitReset on a connection error; the redraw restores the buttons in
                // the same way.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
                return true;
            }
            default:
                break;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with the application context and no parent; the fragment framework attaches the
        // returned view.
        rootView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.user_center_bg_select_layout, null);
        return rootView;
    }

    /**
     * 初始化View和Adapter，并拉取装扮列表
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must come first because initAdapter needs gridview, and the adapter must exist
        // before pullDecoList because updateDecoList calls mAdapter without a null check.
        initUI();
        initAdapter();
        pullDecoList();
    }

    private void initUI() {
        gridview = rootView.findViewById(R.id.gridview_bg_list);
        more_tip_view = rootView.findViewById(R.id.ll_no_more_tip);
        // The hint text comes from getMoreTipText, so a subclass override also changes this label.
        TextView more_tip = more_tip_view.findViewById(R.id.tv_more_tip);
        more_tip.setText(getMoreTipText());
    }

    private void initAdapter() {
        // Starts with an empty delegate so getCount and the header callbacks have something to
        // read before any data arrives.
        mDecoGridDelegate = new DecoGridDelegate<>();
        mAdapter = new GridAdapter(getActivity(), mDecoGridDelegate);
        gridview.setAdapter(mAdapter);
        // Headers scroll away with their sections instead of pinning to the top.
        gridview.setAreHeadersSticky(false);
    }


    private void updateDecoList(DecoGridDelegate<DecorationGiftPluginData> decoGridDelegate) {
        if (decoGridDelegate != null) {
            // Stored before fixDefaultData runs, since that method reads mDecoGridDelegate rather
            // than the parameter.
            mDecoGridDelegate = decoGridDelegate;
            fixDefaultData();
            mAdapter.setDelegate(decoGridDelegate);
            // A display count of 2 or less shows the hint, for example 2 shows it and 3 hides it.
            if (decoGridDelegate.getDisplayCount() <= 2) {
                more_tip_view.setVisibility(View.VISIBLE);
            } else {
                more_tip_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 主题切换后刷新列表
     */
    @Override
    protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcesser.Callback() {
            @Override
            public void onPreThemeChanged() {

            }

            @Override
            public void onPostThemeChanged() {
                // Rebinding every row reapplies drawables and colors under the new theme.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * 会员专属背景先去开通会员，否则直接设置
     */
    @Override
    protected void doDressOnDeco(DecorationGiftPluginData data, TextView view) {
        if (data == null) {
            return;
        }
        // When checkVIP reports that this item needs a membership the user lacks, the purchase
        // flow starts with pay source "by017" instead of applying the background.
        if (checkVIP(data, mUserVipType)) {
            goVipMonthly(data, "by017");
            HashMap<String, String> cbp = new HashMap<>();
            cbp.put("gift_id", String.valueOf(data.dressId));
            // openupType holds whatever the most recent getView call set for a row not in use, not
            // necessarily the value for this data item.
            cbp.put("origin", String.valueOf(openupType));
            RDM.stat("event_Z677", cbp, ReaderApplication.getApplicationImp());
        } else {
            if (view != null) {
                // Shows the in-progress text and disables the button so it cannot be tapped again;
                // the redraw that follows any result message rebinds it.
                view.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_setting));
                view.setEnabled(false);
            }
            requestDressOnDeco(data, 1);
        }
    }

    /**
     * 点击弹出充值弹窗
     */
    @Override
    protected void showMonthlyDialog(DecorationGiftPluginData data) {
        // The bundle keys here are what OpenupBgDialogFragment reads, so renaming one on either
        // side breaks the dialog.
        OpenupBgDialogFragment openupBgDialogFragment = new OpenupBgDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("backgroundUrl", data.previewImage);//背景图
        bundle.putString("description", data.superscriptDesc);//文字描述信息
        bundle.putInt("vipType", data.monthType);//开通类型
        bundle.putInt("userVipType", mUserVipType);//用户会员类型
        bundle.putInt("sourceType", data.superscriptType);
        //需要加入订阅相关埋点所需的参数
        bundle.putInt("gift_id", data.dressId);
        bundle.putString("type_paysource", "by017");

        openupBgDialogFragment.setArguments(bundle);
        // show commits a fragment transaction, which can throw if state has already been saved;
        // catching it keeps the click from crashing the screen.
        try {
            openupBgDialogFragment.show(getChildFragmentManager(), "UserCenterBg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected DecoGridDelegate<DecorationGiftPluginData> createGridDelegate(List<DecorationGiftPluginData> vipList, List<DecorationGiftPluginData> normalList
            , List<DecorationGiftPluginData> wholeList) {
        // Member types 1 and 2 see up to 4 member-only items before the section collapses, and any
        // other type sees 2; for example, mUserVipType 0 gives a limit of 2.
        int openItemSize = mUserVipType == 1 || mUserVipType == 2 ? 4 : 2;//vip显示4个 非vip显示2个
        DecoGridDelegate<DecorationGiftPluginData> delegate = new DecoGridDelegate<>();

        // The member-only section, with header type 1, is added only when vipList has entries, so
        // the free section may be the only one.
        if (vipList != null && !vipList.isEmpty()) {
            DecoGridExpandContent.Builder<DecorationGiftPluginData> openContent = new DecoGridExpandContent.Builder<>(delegate);
            openContent.setHeader(1, R.layout.qr_card_layout_title, new IGridCallback() {
                @Override
                public void onBind(View view, int position) {
                    UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.get(view, R.id.card_title);
                    cardTitle.setTitle("会员专属");
                    cardTitle.setStyle(23);
                    cardTitle.setRightPartVisibility(View.GONE);
                }
            });
            openContent.setItems(vipList);
            openContent.setExpandLimit(openItemSize);
            delegate.addContent(openContent.build());
        }

        //需要前面插入默认选项
        if (normalList == null) {
            // A null free list becomes empty, so the free section always exists and holds at least
            // the default item.
            normalList = new ArrayList<>();
        }
        // Inserting at index 0 puts the default item first; it also changes the caller's list.
        normalList.add(0, provideDefaultData());

        DecoGridExpandContent.Builder<DecorationGiftPluginData> normalContent = new DecoGridExpandContent.Builder<>(delegate);
        // Header type 2 marks the free section; it sets no expand limit, unlike the member
        // section.
        normalContent.setHeader(2, R.layout.qr_card_layout_title_divider8_top, new IGridCallback() {
            @Override
            public void onBind(View view, int position) {
                UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.get(view, R.id.card_title);
                cardTitle.setTitle("免费装扮");
                cardTitle.setStyle(23);
                cardTitle.setTitleLeftDrawable(null);
                cardTitle.setRightPartVisibility(View.GONE);
            }
        });
        normalContent.setItems(normalList);
        delegate.addContent(normalContent.build());
        // mAdapter is null only if this runs before initAdapter; in that case the delegate is
        // returned without an adapter.
        if (mAdapter != null) {
            delegate.setAdapter(mAdapter);
        }
        return delegate;
    }

    /**
     * 重置背景消息 异步请求
     */
    private void submitReset(final DecorationGiftPluginData data) {
        // Each network outcome is turned into a handler message so that list and toast updates
        // happen in handleMessageImp; when getHandler returns null, the result is dropped.
        DressOnDecoTask dressOnDecoTask = new DressOnDecoTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                if (getHandler() != null) {
                    getHandler().sendEmptyMessage(10004);
                }
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String responseData, long param) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // A reply without "code" defaults to -1 and is handled as a failure.
                    int ret = jsonObject.optInt("code", -1);//0为设置成功
                    if (getHandler() != null) {
                        if (ret == 0) {
                            Message msg = getHandler().obtainMessage(10000607);
                            // Carries the default item so that the success branch can mark it as
                            // in use.
                            msg.obj = data;
                            getHandler().sendMessage(msg);
                        } else {
                            getHandler().sendEmptyMessage(10000608);
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON is reported with the same failure code as a non-zero server
                    // code.
                    Logger.e("Error", e.getMessage());
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(10000608);
                    }
                }
            }

        }, provideDecoType());
        // Queued on the shared task handler; nothing here waits for the result.
        ReaderTaskHandler.getInstance().addTask(dressOnDecoTask);
    }

    /**
     * 微调默认数据的isUsing值，每次列表更新时执行
     */
    private void fixDefaultData() {
        if (mDecoGridDelegate == null) return;
        List<DecorationGiftPluginData> everyList = mDecoGridDelegate.getAllItems();
        // The default item counts as in use unless another item already is. For example, with
        // [default, A(0), B(1)] the default gets 0, and with [default, A(0)] it gets 1.
        int usingNum = 1;
        DecorationGiftPluginData defaultone = null;
        for (DecorationGiftPluginData item : everyList) {
            if (item == null) continue;
            // -1001 is the id provideDefaultData gives the synthetic default item.
            if (item.dressId == -1001) {
                defaultone = item;
            } else {
                //存在一个使用中的，那default自然就不是使用中啦
                if (item.isUsing == 1) {
                    usingNum = 0;
                }
            }
        }

        if (defaultone != null) {
            // Only the last item carrying the default id is updated.
            defaultone.isUsing = usingNum;
        }

    }

    @Override
    public String getMoreTipText() {
        // Also used by initUI as the label of the hint row.
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_usercenter_bg_deco_no_more_tip);
    }

    /**
     * 默认背景选项
     */
    private DecorationGiftPluginData provideDefaultData() {
        DecorationGiftPluginData defaultOne = new DecorationGiftPluginData();
        // getView and fixDefaultData recognise the default entry by this id, so it must not
        // collide with a real dressId.
        defaultOne.dressId = -1001;
        defaultOne.dressName = ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_user_center_bg_name_default);
        return defaultOne;
    }

    /**
     * 保存用户选择的结果
     */
    private void saveResult(DecorationGiftPluginData data) {
        //需要把该背景的isUsing状态改成1，其余改成0
        if (mDecoGridDelegate == null || data == null) return;
        // Matches on dressId alone. Choosing id 5 in [-1001, 5, 7] sets isUsing to 0, 1, 0, and
        // every item that matches also reports a stat event.
        List<DecorationGiftPluginData> everyList = mDecoGridDelegate.getAllItems();
        for (int i = 0; everyList != null && i < everyList.size(); i++) {
            DecorationGiftPluginData decorationGiftPluginData = everyList.get(i);
            if (decorationGiftPluginData == null) continue;
            if (data.dressId == decorationGiftPluginData.dressId) {
                decorationGiftPluginData.isUsing = 1;
                //埋点
                HashMap cbp = new HashMap();
                cbp.put("origin", String.valueOf(decorationGiftPluginData.dressId));
                RDM.stat("event_Z143", cbp, ReaderApplication.getApplicationImp());
            } else {
                decorationGiftPluginData.isUsing = 0;
            }

        }
        if (mAdapter != null) {
            // Redrawing makes getView pick up the new isUsing values, so button texts and enabled
            // states change.
            mAdapter.notifyDataSetChanged();
        }

        //本地广播通知
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(new Intent("BROADCAST_USER_CENTER_BG_UPDATE"));
    }

    /**
     * Adapts the delegate to the sticky-header grid: it reads item counts, items and headers from
     * the delegate and binds a background row with its tag and action button.
     */
    private class GridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        private Context context;
        private DecoGridDelegate<DecorationGiftPluginData> delegate;
        private int paddingRight;
        private int paddingLeft;
        private int paddingBottom;
        private int paddingTop;

        public GridAdapter(Context context, DecoGridDelegate<DecorationGiftPluginData> delegate) {
            super();
            this.context = context;
            this.delegate = delegate;
            // Pixel paddings used only for the text tags of superscript types 1 and 2; member tags
            // clear the padding to zero.
            paddingRight = YWCommonUtil.dpToPx(2.5F);
            paddingLeft = paddingRight;
            paddingBottom = YWCommonUtil.dpToPx(1.0F);
            paddingTop = paddingBottom;
        }

        /**
         * 更换数据并刷新
         */
        public void setDelegate(DecoGridDelegate<DecorationGiftPluginData> delegate) {
            // Called with each new list from updateDecoList; notifying redraws the grid at once.
            this.delegate = delegate;
            notifyDataSetChanged();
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
        public View getView(int row, View currentView, ViewGroup parent) {
            // Reuses the recycled row when the grid supplies one, so each bind sets text,
            // visibility and background explicitly.
            if (currentView == null) {
                currentView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.user_center_bg_select_item_layout, null);
            }
            ImageView img_bg = (ImageView) currentView.findViewById(R.id.img_bg);
            TextView tag = (TextView) currentView.findViewById(R.id.tv_tag_usercenter_bg);
            TextView name = (TextView) currentView.findViewById(R.id.tv_name);
            TextView confirm = (TextView) currentView.findViewById(R.id.tv_confirm);
            final DecorationGiftPluginData data = (DecorationGiftPluginData) getItem(row);
            if (data != null) {
                // The default entry has no preview image, so the image load is skipped for it.
                boolean isDefault = data.dressId == -1001;
                if (!isDefault) {
                    //设置背景
                    YWImageLoader.loadImage(img_bg, data.previewImage, YWImageOptionUtil.getInstance().defaultConfig());
                }
                //设置tag
                if (!TextUtils.isEmpty(data.superscriptDesc)) {
                    tag.setVisibility(View.VISIBLE);
                    tag.setText(data.superscriptDesc);
                } else {
                    tag.setVisibility(View.GONE);
                }
                // A member type overrides the description tag set just above. For example,
                // monthType 1 with a description ends up with empty text on the month-member
                // drawable.
                if (data.monthType == 1) {
                    tag.setText("");
                    tag.setVisibility(View.VISIBLE);
                    tag.setBackgroundResource(R.drawable.tag_month_vip);
                    tag.setPadding(0, 0, 0, 0);
                } else if (data.monthType == 2) {
                    tag.setText("");
                    tag.setVisibility(View.VISIBLE);
                    tag.setBackgroundResource(R.drawable.tag_year_vip);
                    tag.setPadding(0, 0, 0, 0);
                } else {
                    //按角标类型设置描述
                    if (data.superscriptType == 1) {
                        tag.setVisibility(View.VISIBLE);
                        tag.setText(data.superscriptDesc);
                        tag.setBackgroundResource(R.drawable.chat_list_assistant_bg);
                        tag.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                        tag.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    } else if (data.superscriptType == 2) {
                        tag.setVisibility(View.VISIBLE);
                        tag.setText(data.superscriptDesc);
                        tag.setBackgroundResource(R.drawable.bg_month_bonus);
                        tag.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                        tag.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    } else {
                        tag.setVisibility(View.GONE);
                    }
                }

                //当前背景名
                name.setText(data.dressName);

                //当前状态和点击事件
                if (data.isUsing == 1) {
                    // The item in use gets a disabled button; its click listener is still attached
                    // below but does nothing while the button is disabled.
                    confirm.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_using));
                    confirm.setEnabled(false);
                } else {
                    // Reset for each row not in use; it is left at -1 unless this row asks the
                    // user to buy a membership.
                    openupType = -1;
                    if (data.monthType == 1) {//如果该背景是月会员专享
                        // Month-only backgrounds are usable with member type 1 or 2, while
                        // year-only ones further down require type 2.
                        if (mUserVipType == 2 || mUserVipType == 1) {//开通了vip，会变成可直接使用
                            confirm.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
                            confirm.setText(isDefault ? ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_back_to_default) : ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_ready_to_use));
                        } else {
                            confirm.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);
                            confirm.setText(isDefault ? ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_back_to_default) : ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_deco_bg_open_vip_month));
                            openupType = 0;
                        }
                    } else if (data.monthType == 2) {//如果该背景是年会员专享
                        if (mUserVipType == 2) {//开通的是年会员
                            confirm.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
                            confirm.setText(isDefault ? ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_back_to_default) : ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_ready_to_use));
                        } else {
                            confirm.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);
                            confirm.setText(isDefault ? ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_back_to_default) : ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_deco_bg_open_vip_year));
                            openupType = 1;
                        }
                    } else {
                        confirm.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
                        confirm.setText(isDefault ? ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_back_to_default) : ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_ready_to_use));
                    }
                    // Every row not in use ends with an enabled button, which also undoes the
                    // disabled state set by doDressOnDeco.
                    confirm.setEnabled(true);
                }
                // Attaches the item to the button for statistics reporting.
                StatisticsBinder.bind(confirm, data);
                confirm.setOnClickListener(new INoDoubleOnClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The default entry always resets through submitReset, with no login or
                        // membership check.
                        if (isDefault) {//恢复原始
                            submitReset(data);
                        } else {
                            //未登录，去登录
                            if (!LoginManager.isLogin()) {
                                // Users who are not logged in go to doLoginBeforeDeco instead of
                                // applying the item.
                                doLoginBeforeDeco(data);
                            } else {
                                doDressOnDeco(data, confirm);
                            }
                        }
                    }
                });
                // Reported on every bind, so scrolling and each redraw report the item again.
                HashMap cbp = new HashMap();
                cbp.put("gift_id", "" + data.dressId);
                RDM.stat("event_Z675", cbp, ReaderApplication.getApplicationImp());
            }
            return currentView;
        }

        @Override
        public View getHeaderView(int headerType, View convertView, ViewGroup parent) {
            // Header views are built by the delegate for each header type.
            return delegate.getHeaderView(context, headerType, convertView, parent);
        }

        @Override
        public int getCountForHeader(int position) {
            // Forwards the position to delegate.getHeaderType.
            return delegate.getHeaderType(position);
        }

        @Override
        public int getNumHeaders() {
            // The header count comes from the delegate's sections: one or two, depending on
            // whether the member section was added.
            return delegate.getHeaderCount();
        }
    }

    /**
     * Left empty, so the base class's loading callbacks change nothing on this screen.
     */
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
    public void showProgress(@StringRes int stringId) {
        // Shows the progress dialog on this fragment with the given string resource.
        ProgressDialogHelper.show(UserCenterBGSelectFragment.this, stringId);
    }

}
