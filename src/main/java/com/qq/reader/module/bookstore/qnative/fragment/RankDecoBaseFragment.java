/*
 * Abstract base for fragments that list decorations of one type, supplied by provideDecoType.
 * pullDecoList runs a DecoListTask and parses three JSON arrays into items created by
 * provideItemData. The subclass's grid delegate is sent to the handler as message 10000602, and
 * every failure sends 10000609, which this class turns into a retry view inflated from a ViewStub.
 * When pullDecoList is given an item, a successful load also sends 10000610, which calls
 * doDressOnDeco. requestDressOnDeco reports its outcome as 10000605 with the item, 10000608 or
 * 10004. Message codes this class does not handle go to super.handleMessageImp. doLoginBeforeDeco
 * and checkVIP support the subclass's dressing flow.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.DecoListTask;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.plugin.decogift.DecoGridDelegate;
import com.qq.reader.plugin.decogift.DecorationGiftPluginData;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RankDecoBaseFragment<T extends DecorationGiftPluginData> extends BaseFragment {
    /**
     * Set from "monthStatus" when a list loads with code 0. It stays 0 until then.
     */
    protected int mUserVipType;
    /**
     * Null until the first failure is shown, then reused.
     */
    private View mFailedLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns off the night mask before the base class builds the view.
        setIsShowNightMask(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoadFinished() {

    }

    public String getMoreTipText() {
        return "";
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // 装饰列表加载失败
            case 10000609:
                showFailedLayout(true);
                return true;
            // 拉取列表后自动佩戴
            case 10000610:
                // msg.obj is the item that was passed to pullDecoList. The cast is unchecked.
                T data = (T) msg.obj;
                doDressOnDeco(data, null);
                return true;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public void showProgress(@StringRes int resid) {
        ProgressDialogHelper.show(this, resid);
    }

    private void initFailedLayout() {
        // Inflates at most once, and only after the fragment's view exists.
        if (getView() == null || mFailedLayout != null) {
            return;
        }
        ViewStub loadingFailedLayout = (ViewStub) getView().findViewById(R.id.loading_failed_layout);
        if (loadingFailedLayout == null) {
            return;
        }
        mFailedLayout = loadingFailedLayout.inflate();
        // A retry reloads without an item, so no automatic dressing follows it.
        mFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullDecoList();
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Hiding never inflates the stub, so hiding before any failure does nothing.
     */
    public void showFailedLayout(boolean show) {
        if (show) {
            initFailedLayout();
        }

        if (mFailedLayout != null) {
            mFailedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract int provideDecoType();

    public void pullDecoList() {
        pullDecoList(null);
    }

    /**
     * A non-null item means it is dressed automatically once the list loads successfully.
     */
    public void pullDecoList(final T data) {
        DecoListTask task = new DecoListTask(provideDecoType(), new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                Logger.e("Error", e.getMessage());
                // Messages are sent only while a handler still exists.
                if (getHandler() != null) {
                    getHandler().sendEmptyMessage(10000609);
                }
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String json, long l) {
                try {
                    // An empty response returns without sending any message, so the screen stays
                    // as it was.
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }
                    Handler handler = getHandler();
                    if (handler == null) {
                        return;
                    }
                    JSONObject response = new JSONObject(json);
                    // A missing code reads as -1 and is treated as a failure.
                    int code = response.optInt("code", -1);
                    if (code == 0) {
                        mUserVipType = response.optInt("monthStatus");
                        JSONArray vipJsonArray = response.optJSONArray("dressVipList");
                        JSONArray normalJsonArray = response.optJSONArray("dressList");
                        JSONArray privilegeJsonArray = response.optJSONArray("readDressList");

                        // Absent or empty arrays give null lists, so createGridDelegate must
                        // accept null.
                        List<T> vipDatas = parse2DecoDatas(vipJsonArray);
                        List<T> normalDatas = parse2DecoDatas(normalJsonArray);
                        List<T> rankDatas = parse2DecoDatas(privilegeJsonArray);

                        DecoGridDelegate<T> delegate = createGridDelegate(vipDatas, normalDatas, rankDatas);
                        // An empty delegate counts as a failure and shows the retry view.
                        if (!delegate.isEmpty()) {
                            Message message = handler.obtainMessage(10000602);
                            message.obj = delegate;
                            handler.sendMessage(message);

                            // 是否自动佩戴
                            if (data != null) {
                                // Sent after the list message on the same handler, so the list is
                                // queued for handling first.
                                Message msg = handler.obtainMessage(10000610);
                                msg.obj = data;
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(10000609);
                        }
                    } else {
                        handler.sendEmptyMessage(10000609);
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(10000609);
                    }
                }
            }
        });

        ReaderTaskHandler.getInstance().addTask(task);
    }

    protected abstract T provideItemData();

    /**
     * Returns null rather than an empty list for a null or empty array. Each element gets a fresh
     * item from provideItemData. optJSONObject yields null for an element that is not an object,
     * and that null is passed to parseJson unchanged.
     */
    private List<T> parse2DecoDatas(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }

        List<T> decoDatas = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            T data = provideItemData();
            data.parseJson(jsonObject);
            decoDatas.add(data);
        }
        return decoDatas;
    }

    protected abstract DecoGridDelegate<T> createGridDelegate(List<T> vipDatas, List<T> normalDatas, List<T> rankDatas);

    /**
     * 佩戴装饰
     *
     * @param data 装饰数据
     * @param button 列表中的按钮，不在列表中时传入 null
     */
    protected abstract void doDressOnDeco(T data, TextView button);

    /**
     * The item's dressType and dressId are sent along with action, without change.
     */
    protected void requestDressOnDeco(final DecorationGiftPluginData data, int action) {
        DressOnDecoTask task = new DressOnDecoTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                Logger.e("Error", e.getMessage());
                if (getHandler() != null) {
                    // A connection error sends 10004, which is kept apart from the 10000608 used
                    // for bad responses.
                    getHandler().sendEmptyMessage(10004);
                }
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask finishedTask, String json, long l) {
                Handler handler = getHandler();
                if (handler == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code", -1);
                    // Codes 0 and -4 both count as success and send the item back as 10000605.
                    if (code == 0 || code == -4) {
                        Message msg = handler.obtainMessage(10000605);
                        msg.obj = data;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(10000608);
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    handler.sendEmptyMessage(10000608);
                }
            }
        }, data.dressType, data.dressId, action);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Does nothing unless the host is a ReaderBaseActivity. The callback is registered before
     * startLogin so that it is in place when the login finishes.
     */
    protected void doLoginBeforeDeco(final T data) {
        Activity activity = getActivity();
        if (!(activity instanceof ReaderBaseActivity)) {
            return;
        }

        final Activity hostActivity = activity;
        ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) activity;
        readerBaseActivity.setLoginNextTask(new ILoginNextTask() {
            @Override
            public void onNextStep(int loginResultCode) {
                // 1 表示登录成功
                if (loginResultCode == 1) {
                    // The item is handed on only when the login result is 1 and the host
                    // implements ILoginLaterAction.
                    if (hostActivity instanceof ILoginLaterAction) {
                        ((ILoginLaterAction)hostActivity).loginLater(RankDecoBaseFragment.this, data);
                    }
                }
            }
        });
        readerBaseActivity.startLogin();
    }

    protected void goVipMonthly(T data, String paySource) {
        JumpActivityUtil.openVipMonthlyPage(getActivity(), paySource);
    }

    /**
     * Returns true when the item needs a membership the user lacks. Item monthType 1 with user 0
     * gives true, item 2 with user 1 gives true (upgrade), item 1 with user 2 gives false, and an
     * item with monthType 0 always gives false.
     */
    protected boolean checkVIP(DecorationGiftPluginData data, int userMonthType) {
        if (data == null) {
            return false;
        }

        if (data.monthType != 1 && data.monthType != 2) {
            return false;
        }

        if ((userMonthType == 1 || userMonthType == 2) && (data.monthType != 2 || userMonthType != 1)) {
            return false;
        }
        return true;
    }

    protected abstract void showMonthlyDialog(DecorationGiftPluginData data);

    /**
     * Implemented by the host activity to resume a dressing action for the given fragment and item
     * after login.
     */
    public interface ILoginLaterAction {
        void loginLater(RankDecoBaseFragment fragment, DecorationGiftPluginData data);
    }
}
