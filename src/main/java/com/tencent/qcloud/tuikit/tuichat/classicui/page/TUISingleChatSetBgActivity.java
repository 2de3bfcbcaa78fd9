/*
 * Lets the user choose a chat background for one chat room and apply it. onCreate reads the room
 * bean from the intent, wires the views and calls loadData. loadData fetches the background list
 * and switches between three mutually exclusive states: loading, normal content, and the empty
 * view used for failures and the deleted case. setupUI fills a two-column grid and tracks the
 * server's in-use item in currentBg and the user's tapped item in checkedBg. use() sends checkedBg
 * to the server and, on success, posts the new background to LiveDataBus and closes; every network
 * callback hops to the UI thread before touching views.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.gyf.immersionbar.ImmersionBar;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.adapter.ChaBgListAdapter;
import com.tencent.qcloud.tuikit.tuichat.bean.xx.ChatBgResp;
import com.tencent.qcloud.tuikit.tuichat.net.GetChatBgListTask;
import com.tencent.qcloud.tuikit.tuichat.net.SetChatBgTask;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.common.ui.widget.CommonDialog;
import com.xx.reader.common.ui.widget.CommonEmptyView;
import com.xx.reader.inter.INoDoubleOnClickListener;
import com.xx.reader.virtualcharacter.bean.XxChatRoomBean;
import com.ixlefen.baseutil.YWCollectionUtil;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.baseutil.livedatabus.LiveDataBus;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class TUISingleChatSetBgActivity extends BaseLightActivity {

    private static final String TAG = "TUISingleChatSetBgActiv";

    private TitleBarLayout titleBarLayout;
    private ChaBgListAdapter chaBgListAdapter;
    private CommonEmptyView commonEmptyView;
    private LinearLayout llLoadingLayout;
    private LottieAnimationView loadingAnimView;
    private RelativeLayout rlNormalLayout;
    private RecyclerView rvSettingList;
    private TextView tvBgTitle;
    private TextView tvBgSubtitle;
    private Button btnUseBg;
    private CommonDialog dialog;
    /**
     * Supplied by launch; onCreate finishes when it is absent, so every later method dereferences
     * it without a null check.
     */
    private XxChatRoomBean xxChatRoomBean;

    /**
     * Packs the room bean under "xx_chat_room_bean", the same key onCreate reads back with
     * getSerializableExtra, so the two keys must stay in sync.
     */
    public static void launch(Context context, XxChatRoomBean xxChatRoomBean) {
        Intent intent = new Intent(context, TUISingleChatSetBgActivity.class);
        intent.putExtra("xx_chat_room_bean", xxChatRoomBean);
        context.startActivity(intent);
    }

    /**
     * The list from the last successful load; the grid's click handler clears the selection flag
     * on each of its items before marking a new one.
     */
    private List<ChatBgResp.Bg> mBgList;
    /**
     * First item the server marks as in use, found in setupUI; it stays null when no item is
     * marked, and then the bottom views keep their layout defaults.
     */
    private ChatBgResp.Bg currentBg;
    /**
     * Last usable item the user tapped; it is null until the first tap, so use() does nothing
     * before the user picks a background.
     */
    private ChatBgResp.Bg checkedBg;
    /**
     * Kept from the last successful load only so showUsePrompt can read its click description.
     */
    private ChatBgResp chatBgResp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_single_chat_set_bg);

        if (getIntent() != null) {
            xxChatRoomBean = (XxChatRoomBean) getIntent().getSerializableExtra("xx_chat_room_bean");
        }

        // Returning right after finish matters, because loadData and use() call getRoomId on this
        // bean without checking it.
        if (xxChatRoomBean == null) {
            finish();
            return;
        }

        titleBarLayout = findViewById(R.id.chat_title_bar);

        boolean isLightMode = !NightModeUtil.isDarkMode();
        // In light mode the status bar gets dark icons, and in dark mode light ones; the title bar
        // is passed so it is padded below the status bar.
        ImmersionBar.with(this).statusBarDarkFont(isLightMode).keyboardEnable(true).titleBar(titleBarLayout).init();

        commonEmptyView = findViewById(R.id.chat_empty_view);
        // The empty view's button retries the load; showDeletedLayout later replaces this action
        // with one that closes the page.
        commonEmptyView.setButton(null, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                loadData();
                return null;
            }
        });

        llLoadingLayout = findViewById(R.id.chat_ll_loading_layout);

        titleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                EventTrackAgent.onClick(view);
            }
        });
        titleBarLayout.setTitle(getResources().getString(R.string.chat_set_chat_bg), ITitleBarLayout.Position.MIDDLE);

        loadingAnimView = findViewById(R.id.chat_lottie_loading);
        LottieUtil.applyLoadingAnimation(this, loadingAnimView);

        rlNormalLayout = findViewById(R.id.chat_rl_normal_layout);

        rvSettingList = findViewById(R.id.chat_rv_setting_list);

        tvBgTitle = findViewById(R.id.chat_tv_bg_title);

        tvBgSubtitle = findViewById(R.id.chat_tv_bg_subtitle);

        btnUseBg = findViewById(R.id.chat_btn_use);
        // Routes clicks on the bottom button to use(), which applies checkedBg.
        btnUseBg.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                use();
            }
        });


        loadData();
    }

    /**
     * Returns silently when the room id is empty, nothing has been tapped, or the tapped item is
     * already in use.
     */
    private void use() {
        String roomId = xxChatRoomBean.getRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        if (checkedBg == null) {
            return;
        }

        if (checkedBg.isUsing()) {
            return;
        }

        // The button stays disabled while the request is in flight, so repeat taps cannot send a
        // second request; both callbacks enable it again.
        btnUseBg.setEnabled(false);

        // Only the background type is sent to identify the choice; the URL is used locally after
        // success.
        SetChatBgTask task = new SetChatBgTask(roomId, checkedBg.getBackgroundType(), new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, final String data, long jsonConvertCost) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnUseBg.setEnabled(true);

                        // A code of 0 means success; for any other code the server's own message
                        // is shown and the page stays open.
                        int code = JsonUtilKt.getCode(data);
                        if (code == 0) {
                            ToastUtil.toastShortMessage("聊天背景更换成功");

                            // The default background is posted as null, and any other background
                            // posts its URL.
                            if (checkedBg.isDefaultBg()) {
                                LiveDataBus.getInstance().with("virtual_character:chat_character_bg_changed", String.class).postValue(null);
                            } else {
                                LiveDataBus.getInstance().with("virtual_character:chat_character_bg_changed", String.class).postValue(checkedBg.getBackgroundUrl());
                            }

                            finish();
                        } else {
                            ToastUtil.toastShortMessage(JsonUtilKt.getMsg(data));
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toastShortMessage("网络错误，请稍后重试");
                        btnUseBg.setEnabled(true);
                    }
                });
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * An empty room id or no network shows the failure view at once, without starting a request;
     * otherwise the loading view is shown until a callback replaces it.
     */
    private void loadData() {
        String roomId = xxChatRoomBean.getRoomId();
        if (TextUtils.isEmpty(roomId)) {
            showFailedLayout();
            return;
        }

        if (!YWNetUtil.isNetworkAvailable(this)) {
            showFailedLayout();
            return;
        }

        showLoadingLayout();

        GetChatBgListTask task = new GetChatBgListTask(roomId, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String s, long l) {
                // The code is parsed on the callback thread, and all view work is deferred to the
                // UI thread.
                int code = JsonUtilKt.getCode(s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 leads to parsing, code 41001 leads to the deleted view, and any
                        // other code leads to the failure view.
                        if (code == 0) {
                            ChatBgResp chatBgResp = JsonUtilKt.parseData(s, ChatBgResp.class);
                            // A response that parses but has an empty list is treated the same as
                            // a failure.
                            if (chatBgResp == null || YWCollectionUtil.isEmpty(chatBgResp.getList())) {
                                showFailedLayout();
                                return;
                            }

                            // Stored before setupUI so that a tap on a locked item can open the
                            // prompt.
                            TUISingleChatSetBgActivity.this.chatBgResp = chatBgResp;

                            showNormalLayout();

                            mBgList = chatBgResp.getList();
                            setupUI(mBgList);
                        } else if (code == 41001) {
                            // 虚拟人已删除
                            showDeletedLayout();
                        } else {
                            showFailedLayout();
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailedLayout();
                    }
                });
            }
        });

        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Reuses the failure view with new texts and a close action; the retry action set in onCreate
     * is replaced and not restored.
     */
    private void showDeletedLayout() {
        hideLoadingLayout();
        hideNormalLayout();

        commonEmptyView.setTitle("梦中人已删除");
        commonEmptyView.setDesc("相关内容无法查看");
        commonEmptyView.setButton("返回", new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return null;
            }
        });

        commonEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the empty view with whatever texts and button it currently holds.
     */
    private void showFailedLayout() {
        hideLoadingLayout();
        hideNormalLayout();

        commonEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideFailedLayout() {
        commonEmptyView.setVisibility(View.GONE);
    }

    /**
     * Each show method hides the other two states first, so after any show call exactly one of the
     * loading, normal and empty views is visible.
     */
    private void showLoadingLayout() {
        hideFailedLayout();
        hideNormalLayout();

        llLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoadingLayout() {
        llLoadingLayout.setVisibility(View.GONE);
    }

    private void showNormalLayout() {
        hideFailedLayout();
        hideLoadingLayout();

        rlNormalLayout.setVisibility(View.VISIBLE);
    }

    private void hideNormalLayout() {
        rlNormalLayout.setVisibility(View.GONE);
    }

    /**
     * Only the first in-use item is marked selected; for example, if items 0 and 2 both report in
     * use, only item 0 is selected and shown at the bottom.
     */
    private void setupUI(List<ChatBgResp.Bg> bgList) {
        for (ChatBgResp.Bg bg : bgList) {
            if (bg.isUsing()) {
                bg.setSelected(true);
                currentBg = bg;
                break;
            }
        }

        setBottomViewsUI(currentBg);

        rvSettingList.setLayoutManager(new GridLayoutManager(this, 2));

        chaBgListAdapter = new ChaBgListAdapter(bgList);
        chaBgListAdapter.setOnClickAction(new Function1<ChatBgResp.Bg, Unit>() {
            @Override
            public Unit invoke(ChatBgResp.Bg bg) {
                // Items that cannot be used open the prompt and leave the current selection
                // unchanged.
                boolean couldUse = bg.couldUse();
                if (!couldUse) {
                    showUsePrompt();
                    return null;
                }

                // Tapping the item already checked is a no-op, which skips a full list refresh.
                if (bg.equals(checkedBg)) {
                    return null;
                }

                // All flags are cleared before one is set, so exactly one item shows as selected
                // even if the server marked the in-use item earlier.
                if (mBgList != null) {
                    for (ChatBgResp.Bg mbg : mBgList) {
                        mbg.setSelected(false);
                    }
                }

                bg.setSelected(true);
                // A full refresh is used because both the old and the new selected cells must be
                // redrawn.
                chaBgListAdapter.notifyDataSetChanged();
                checkedBg = bg;

                setBottomViewsUI(bg);
                return null;
            }
        });
        rvSettingList.setAdapter(chaBgListAdapter);
    }

    /**
     * Does nothing until a load has succeeded and the response includes a click description.
     */
    private void showUsePrompt() {
        if (chatBgResp == null) {
            return;
        }

        ChatBgResp.ClickDesc clickDesc = chatBgResp.getClickDesc();
        if (clickDesc == null) {
            return;
        }

        final String qurl = clickDesc.getQurl();
        String canNotTitle = clickDesc.getCanNotTitle();
        String canNotSubTitle = clickDesc.getCanNotSubTitle();

        // The dialog is kept in a field so the button listeners can dismiss it.
        dialog = new CommonDialog.Builder(this)
                .setMainTitle(canNotTitle)
                .setContent(canNotSubTitle)
                .setGravity(Gravity.CENTER)
                .setNegativeButton("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        EventTrackAgent.onClick(view);
                    }
                })
                .setPositiveButton("查看亲密度", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Exceptions from opening the link are caught, so the click is still
                        // tracked and the page stays up.
                        try {
                            URLCenter.excuteURL(TUISingleChatSetBgActivity.this, qurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventTrackAgent.onClick(view);
                    }
                })
                .build();

        dialog.show();
    }

    /**
     * A null item leaves the bottom views as they are; this happens in setupUI when nothing is in
     * use.
     */
    private void setBottomViewsUI(ChatBgResp.Bg bg) {
        if (bg == null) {
            return;
        }

        tvBgTitle.setText(bg.getPicTitle());
        tvBgSubtitle.setText(bg.getPicSubTitle());

        // An item already in use gets a disabled button with the in-use label; any other item gets
        // the enabled apply button.
        if (bg.isUsing()) {
            btnUseBg.setTextColor(YWResUtil.getColor(this, R.color.disable_content));
            btnUseBg.setText(getString(R.string.chat_using));
            btnUseBg.setEnabled(false);
        } else {
            btnUseBg.setTextColor(YWResUtil.getColor(this, R.color.primary_content_on_emphasis));
            btnUseBg.setText(getString(R.string.chat_use));
            btnUseBg.setEnabled(true);
        }
    }

    @Override
    public void onUserInteraction() {
        // Reports each user interaction to the monitor before the framework's own handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
