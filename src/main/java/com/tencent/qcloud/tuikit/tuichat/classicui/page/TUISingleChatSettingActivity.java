/*
 * Settings screen for a one-to-one chat room. It is opened with a serialized room bean and closes
 * at once if none arrives. onCreate builds a two-row action list (create a group, set the chat
 * background) and then sets up two switches. The intimacy reminder is stored locally per room and
 * broadcast on an event bus. The greeting switch is sent to the server through a task, and the
 * room bean is updated only on success. While a greeting request is pending, that switch is
 * disabled and has no listener; on failure it is flipped back without sending another request.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.util.SPUtils;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.adapter.ChatSingleSettingAdapter;
import com.tencent.qcloud.tuikit.tuichat.bean.xx.SingleChatSettingBean;
import com.tencent.qcloud.tuikit.tuichat.net.ChangeDreamerGreetingTask;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.virtualcharacter.bean.XxChatRoomBean;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.baseutil.livedatabus.LiveDataBus;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class TUISingleChatSettingActivity extends BaseLightActivity {

    private static final String TAG = "TUISingleChatSettingAct";
    private TitleBarLayout titleBarLayout;
    private RecyclerView rvSettingList;
    /**
     * Filled once by initData before setAdapter hands it to the adapter; the ids 0 and 2 set there
     * are the values the adapter click callback branches on.
     */
    private List<SingleChatSettingBean> dataList = new ArrayList<>();
    private SwitchCompat chatSwitchDreamerGreeting;
    private TextView chatTvDreamerGreetingStatus;
    private TextView chatTvRemindIntimacyStatus;
    private SwitchCompat chatSwitchRemindIntimacy;
    /**
     * Copied from the bean in onCreate; it forms the per-room preference key
     * "chat_intimacy_switch_" + roomId.
     */
    private String roomId;
    private XxChatRoomBean xxChatRoomBean;


    /**
     * The extra key must match the one onCreate reads, or the screen finishes immediately because
     * the bean comes back null.
     */
    public static void start(Context context, XxChatRoomBean bean) {
        Intent starter = new Intent(context, TUISingleChatSettingActivity.class);
        starter.putExtra("xx_chat_room_bean",bean);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_single_chat_setting);
        if(getIntent()!=null) {
            xxChatRoomBean = (XxChatRoomBean) getIntent().getSerializableExtra("xx_chat_room_bean");
        }
        // Returning right after finish skips all view setup, so the later methods that dereference
        // views never run without a bean.
        if(xxChatRoomBean == null ) {
            finish();
            return;
        }
        roomId = xxChatRoomBean.getRoomId();
        titleBarLayout = findViewById(R.id.chat_title_bar);
        // True when the app is not in dark mode, which selects dark status-bar text for a light
        // background.
        boolean isnight = !NightModeUtil.isDarkMode();
        ImmersionBar.with(this)
                .statusBarDarkFont(isnight)
                .keyboardEnable(true)
                .titleBar(titleBarLayout).init();
        rvSettingList = findViewById(R.id.chat_rv_setting_list);

        titleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });

        titleBarLayout.setTitle(getResources().getString(R.string.chat_setting), ITitleBarLayout.Position.MIDDLE);
        titleBarLayout.getMiddleTitle().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // initData must run before setAdapter, because the adapter is built from dataList as it
        // stands at that moment.
        initData();
        setAdapter();

        chatTvRemindIntimacyStatus = findViewById(R.id.chat_tv_remind_intimacy_status);
        chatSwitchRemindIntimacy = findViewById(R.id.chat_switch_remind_intimacy);
        chatTvDreamerGreetingStatus = findViewById(R.id.chat_tv_dreamer_greeting_status);
        chatSwitchDreamerGreeting = findViewById(R.id.chat_switch_dreamer_greeting);
        // Defaults to off for a room whose switch was never saved.
        boolean open = SPUtils.getInstance().getBoolean("chat_intimacy_switch_" + roomId, false);
        chatSwitchRemindIntimacy.setChecked(open);
        // A room with a deleted character forces the reminder on and locks it. This happens before
        // the listener is attached, so the forced value is neither saved nor broadcast.
        if (xxChatRoomBean.existDeletedCharacter()) {
            chatSwitchRemindIntimacy.setChecked(true);
            chatSwitchRemindIntimacy.setEnabled(false);
        }
        // The label follows the final checked state, including the forced case above.
        if (chatSwitchRemindIntimacy.isChecked()) {
            chatTvRemindIntimacyStatus.setText(getResources().getString(R.string.chat_remind_intimacy_open));
        } else {
            chatTvRemindIntimacyStatus.setText(getResources().getString(R.string.chat_remind_intimacy_close));
        }
        chatSwitchRemindIntimacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chatTvRemindIntimacyStatus.setText(getResources().getString(R.string.chat_remind_intimacy_open));
                } else {
                    chatTvRemindIntimacyStatus.setText(getResources().getString(R.string.chat_remind_intimacy_close));
                }
                // With an empty roomId only the label changes; nothing is persisted or posted, so
                // the choice is lost when the screen closes.
                if (!TextUtils.isEmpty(roomId)) {
                    SPUtils.getInstance().put("chat_intimacy_switch_" + roomId, isChecked);
                    LiveDataBus.getInstance().with("chat_intimacy_switch_change", Boolean.class).postValue(isChecked);
                }
                EventTrackAgent.onClick(buttonView);
            }
        });

        // The initial greeting state is set while no listener is attached, so loading it does not
        // send a server request; the listener is added only afterwards.
        handleActiveGreetings();
        setSwitchDreamerGreetingListeners();
        // The observer is bound to this activity's lifecycle, and any value posted on this channel
        // closes the settings screen.
        LiveDataBus.getInstance().with("virtual_character:chat_character_bg_changed", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                finish();
            }
        });

        StatisticsBinder.bindActivityPage(this, new AppStaticPageStat("ai_chat_page_set"));
        //提示亲密度
        StatisticsBinder.bindStatistical(chatSwitchRemindIntimacy, (IStatistical) dataSet -> {
            if (dataSet != null) {
                dataSet.put("did", "intimate_set");
                dataSet.put("dt", "button");
                dataSet.put("pdid", "ai_chat_page_set");
                dataSet.put("x2", "3");
                JSONObject jsonObject = new JSONObject();
                try {
                    if (chatSwitchRemindIntimacy.isChecked()) {
                        jsonObject.put("intimate_set", "1");
                    } else {
                        jsonObject.put("intimate_set", "0");
                    }
                    dataSet.put("x5", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "finish");
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }


    /**
     * Only ids 0 and 2 are created; the click handler in setAdapter ignores any other id.
     */
    private void initData() {
        SingleChatSettingBean bean1 = new SingleChatSettingBean();
        bean1.setAction(getResources().getString(R.string.chat_create_dream_home));
        bean1.setId(0);
        dataList.add(bean1);

        SingleChatSettingBean bean2 = new SingleChatSettingBean();
        bean2.setAction(getResources().getString(R.string.chat_set_chat_bg));
        bean2.setId(2);
        dataList.add(bean2);
    }

    /**
     * Runs from the greeting switch listener after the user toggles it, so the switch already
     * shows the requested state read below.
     */
    private void changeDreamerGreeting() {
        if(xxChatRoomBean == null ) {
            return;
        }
        String roomId = xxChatRoomBean.getRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        boolean open = chatSwitchDreamerGreeting.isChecked();
        // Detaching the listener first means the rollback in resetSwitchDreamerGreetingStatus can
        // flip the switch without sending another request. Until a reply arrives, the switch is
        // disabled.
        chatSwitchDreamerGreeting.setOnCheckedChangeListener(null);
        chatSwitchDreamerGreeting.setEnabled(false);
        // Both callbacks touch views only inside runOnUiThread, and each path either re-enables
        // the switch and restores its listener or calls the reset.
        ChangeDreamerGreetingTask changeDreamerGreetingTask = new ChangeDreamerGreetingTask(roomId, open, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                TUISingleChatSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toastShortMessage("网络错误，请稍后重试");
                        resetSwitchDreamerGreetingStatus(open);
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                // The reply code is parsed before switching threads; only 0 counts as success, and
                // any other code is treated like a connection error.
                int code = JsonUtilKt.getCode(s);
                TUISingleChatSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            if (xxChatRoomBean != null) {
                                // The bean is updated only after the server accepts the change, so
                                // a failed request leaves activeSend at its old value.
                                xxChatRoomBean.setActiveSend(open);
                            }
                            chatSwitchDreamerGreeting.setEnabled(true);
                            setSwitchDreamerGreetingListeners();
                            // setValue is allowed here because this runs on the UI thread;
                            // observers receive the newly applied state.
                            LiveDataBus.getInstance().with("event_chat_dreamer_greeting_switch_change", Boolean.class).setValue(open);
                        } else {
                            ToastUtil.toastShortMessage("网络错误，请稍后重试");
                            resetSwitchDreamerGreetingStatus(open);
                        }
                    }
                });
            }
        });
        ReaderTaskHandler.getInstance().addTask(changeDreamerGreetingTask);
    }

    /**
     * Re-attached after every request finishes, so the user can toggle again only once the
     * previous request has been resolved.
     */
    private void setSwitchDreamerGreetingListeners() {
        if (chatSwitchDreamerGreeting == null) {
            return;
        }
        chatSwitchDreamerGreeting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chatTvDreamerGreetingStatus.setText(getResources().getString(R.string.chat_dreamer_greeting_open));
                } else {
                    chatTvDreamerGreetingStatus.setText(getResources().getString(R.string.chat_dreamer_greeting_close));
                }
                // The label is updated before the server replies; resetSwitchDreamerGreetingStatus
                // puts it back if the request fails.
                changeDreamerGreeting();

                EventTrackAgent.onClick(buttonView);
            }
        });
    }

    /**
     * open is the value that was requested and failed. For example, a user turns greetings on
     * (open true), the request fails, and the switch returns to off with the "close" label.
     */
    private void resetSwitchDreamerGreetingStatus(boolean open) {
        if (chatSwitchDreamerGreeting != null) {
            chatSwitchDreamerGreeting.setEnabled(true);
            // The listener is cleared before setChecked so that the rollback does not fire
            // changeDreamerGreeting and send the reverse request.
            chatSwitchDreamerGreeting.setOnCheckedChangeListener(null);
            chatSwitchDreamerGreeting.setChecked(!open);
            if (!open) {
                chatTvDreamerGreetingStatus.setText(getResources().getString(R.string.chat_dreamer_greeting_open));
            } else {
                chatTvDreamerGreetingStatus.setText(getResources().getString(R.string.chat_dreamer_greeting_close));
            }
            setSwitchDreamerGreetingListeners();
        }
    }

    private void setAdapter() {
        rvSettingList.setLayoutManager(new LinearLayoutManager(this));
        ChatSingleSettingAdapter adapter = new ChatSingleSettingAdapter(dataList);
        // The callback returns null to satisfy its Kotlin-style function type; ids other than 0
        // and 2 do nothing.
        adapter.setOnClickAction(id -> {
            if (id == 0) {
                createDreamHome();
            } else if (id == 2) {
                setChatBg();
            }
            return null;
        });
        rvSettingList.setAdapter(adapter);
    }

    private void createDreamHome() {
        if(xxChatRoomBean == null ) {
            return;
        }
        // When the bean reports that no group may be created, a toast is shown and the URL is not
        // opened.
        if (!xxChatRoomBean.getCanCreateGroup()) {
            ToastUtil.toastShortMessage("已达今日建群上限，明天再来吧~");
            return;
        }
        // Any exception from running the URL is printed and swallowed, so the settings screen
        // stays open.
        try {
            URLCenter.excuteURL(this, xxChatRoomBean.getCreateRoomQurl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setChatBg() {
        // Opens the background screen with the same room bean; a background-changed event posted
        // later makes this screen finish through the observer in onCreate.
        TUISingleChatSetBgActivity.launch(this,xxChatRoomBean);
    }

    /**
     * Sets the initial greeting switch without any listener attached. A room with a deleted
     * character is forced off and locked unless both hasActiveGreetings and ableChatAfterDeleted
     * are true. For example, deleted=true, active=true, able=false gives off and locked. When no
     * user intimacy data exists, hasActiveGreetings stays false, so a room with a deleted
     * character is always locked off. Every other room simply reflects activeSend and stays
     * enabled.
     */
    private void handleActiveGreetings() {
        if(xxChatRoomBean == null ) {
            return;
        }
        boolean hasActiveGreetings = false;
        if (xxChatRoomBean.getUserIntimate() != null) {
            hasActiveGreetings = xxChatRoomBean.getUserIntimate().hasActiveMsgLimit();
        }
        boolean hasDeletedCharacter = xxChatRoomBean.existDeletedCharacter();
        boolean ableChatAfterDeleted = xxChatRoomBean.ableChatAfterDeleted();
        Logger.i(TAG, "[handleActiveGreetings] activeSend = " + xxChatRoomBean.getActiveSend() + "  existDeletedCharacter = " + hasDeletedCharacter + " hasActiveGreetings = " + hasActiveGreetings + " ableChatAfterDeleted = " + ableChatAfterDeleted, true);
        if (hasDeletedCharacter && (!hasActiveGreetings || !ableChatAfterDeleted)) {
            chatSwitchDreamerGreeting.setChecked(false);
            chatSwitchDreamerGreeting.setEnabled(false);
        } else {
            boolean activeSend = xxChatRoomBean.getActiveSend();
            chatSwitchDreamerGreeting.setChecked(activeSend);
        }
        // The label is chosen from the resulting checked state, covering both the locked branch
        // and the activeSend branch.
        if (chatSwitchDreamerGreeting.isChecked()) {
            chatTvDreamerGreetingStatus.setText(getResources().getString(R.string.chat_dreamer_greeting_open));
        } else {
            chatTvDreamerGreetingStatus.setText(getResources().getString(R.string.chat_dreamer_greeting_close));
        }
    }

}
