/*
 * Renders a push bar that rotates through FeedEntranceAndPushBarCard items in a ViewSwitcher, one
 * every three seconds, and opens the shown item's url on tap. setData stores the list and posts a
 * first switch message. handleMessage advances index and calls refreshItem, which fills a switcher
 * child and posts the next message, so the steps chain with at most one pending. A local broadcast
 * named by sourceTag pauses and resumes the chain, and leaving the window ends it.
 */
package com.qq.reader.module.feed.card.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.feed.card.FeedEntranceAndPushBarCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.tencent.util.WeakReferenceHandler;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;

public class FeedPushBarViewNew extends HookLinearLayout implements Handler.Callback {

    /**
     * Message code for a rotation step; scheduling and cancelling both match on it.
     */
    private final int switchMessageWhat = 1;
    /**
     * Delay between two items while rotating.
     */
    private final long switchDelayMillis = 3000;

    private FrameLayout wholeBarLayout;
    private LinearLayout containerLayout;
    private ViewSwitcher viewSwitcher;
    private ViewSwitcher.ViewFactory viewFactory;
    private List<Item> items ;

    /**
     * Refreshed on every refreshItem call, possibly to null; clicks and exposure reporting do
     * nothing while it is null.
     */
    private FeedEntranceAndPushBarCard.FeedPushBarItem currentItem;//正在展示的控件
    private VisibleBroadcastReceiver visibleReceiver;
    private WeakReferenceHandler handler;

    /**
     * Index into items of the shown entry; handleMessage increments it and getCurrentItem wraps it
     * with a modulo.
     */
    private int index = 0;
    /**
     * Bar height in pixels, from 40dp in initLayout; the base for icon sizing.
     */
    private int barHeight;

    /**
     * -1 means not loaded yet; loadTextSizes fills it on first use.
     */
    private float textSize = -1;
    private float subTextSize =-1;

    private String sourceTag;//为空时不注册可见性广播监听
    /**
     * Until the first refresh this is true; that refresh fills the current child without a flip,
     * and all later ones fill the next child and flip.
     */
    private boolean firstShow = true;
    /**
     * Prevents double registration and unregistering a receiver that is not registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Visibility the receiver last acted on; reset to false on detach so the first visible
     * broadcast after reattach is treated as a change.
     */
    private boolean lastVisible = false;
    public FeedPushBarViewNew(Context context) {
        super(context);
        initLayout(context);
    }

    public FeedPushBarViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public FeedPushBarViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * A tap opens the url of the item shown right now. The cast to Activity throws for other
     * contexts; that is caught and printed, and the click is tracked either way.
     */
    private void bindClickListener() {
        wholeBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (currentItem != null) {
                        URLCenter.excuteURL((Activity) getContext(), currentItem.url );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Loads both sizes from one dimension resource, each only while it still holds -1.
     */
    private void loadTextSizes() {

        if (textSize == -1){
            textSize = ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.text_size_class_3 );
        }
        if (subTextSize == -1){
            subTextSize = ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.text_size_class_3 );
        }

    }


    /**
     * Ties the shown item's viewModel to the whole bar for statistics.
     */
    private void reportExposure() {
        if (currentItem!=null ){
            StatisticsBinder.bindStatistical(wholeBarLayout, currentItem.viewModel);
        }
    }

    /**
     * With fewer than two items there is nothing to rotate and no need to listen for visibility.
     */
    private boolean hasMultipleItems() {
        return items != null && items.size() > 1;
    }

    /**
     * Returns early when already registered or when sourceTag is null or empty. Otherwise it
     * listens for local intents with that action, keeping one receiver instance for the life of
     * the view.
     */
    private void registerVisibleReceiver() {
        if (receiverRegistered) return;
        if (TextUtils.isEmpty(sourceTag)) return;
        IntentFilter filter = new IntentFilter(sourceTag);
        if (visibleReceiver == null){
            visibleReceiver = new VisibleBroadcastReceiver();
        }
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).registerReceiver(visibleReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Removing the pending step first means a new call replaces the next switch rather than adding
     * a second one; a delay of 0 switches on the next looper pass.
     */
    private void scheduleSwitch(long delayMillis) {
        if(handler.hasMessages(switchMessageWhat))
            handler.removeMessages(switchMessageWhat);
        handler.sendEmptyMessageDelayed(switchMessageWhat,delayMillis);
    }

    /**
     * 取消可见性广播的监听器
     * */
    private void unregisterVisibleReceiver(){
        // The flag drops to false even when unregistering throws, so registering can happen again
        // later.
        if (visibleReceiver != null && receiverRegistered){
            try{
                LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).unregisterReceiver(visibleReceiver);
            }catch (Exception e){

            }

            receiverRegistered = false;
        }
    }

    /**
     * Finds the bar's views and attaches the child factory to the switcher. Being public it can
     * run again, so both the factory creation and the attach are guarded.
     */
    public void initView() {
        wholeBarLayout = findViewById(com.xx.reader.R.id.fl_whole_push_bar);
        containerLayout = findViewById(com.xx.reader.R.id.ll_container_push_bar);
        viewSwitcher = findViewById(com.xx.reader.R.id.vs_push_bar_tag);

        if (viewFactory == null){
            viewFactory = new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    LinearLayout layout = new FeedPushBarTagView(getContext());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    layout.setLayoutParams(params);
                    return layout;
                }
            } ;
        }
        // setFactory adds the two children a ViewSwitcher allows, so a second call would exceed
        // that; getNextView is null only before the first.
        if(viewSwitcher.getNextView() == null){//当前viewswitch没有绑定viewfactory,则需要绑定一次，并且绑定后会调用makeView创建两个child view
            viewSwitcher.setFactory(viewFactory);
        }
    }

    /**
     * 刷新pushbar
     */
    private void refreshItem() {

        // An empty list or an entry of another type gives null, and returning here posts no
        // further step, so rotation halts until scheduleSwitch runs again.
        currentItem = getCurrentItem();
        if (currentItem == null) return;

        View targetView = null;

        boolean needAnim = false;
        //第一次展示不需要滑动效果
        if (!firstShow) {
            targetView = viewSwitcher.getNextView();
            needAnim = true;
        } else {
            targetView = viewSwitcher.getCurrentView();
            firstShow = false;
        }

        // Any child other than FeedPushBarTagView is left alone and the rotation ends, since
        // nothing is rescheduled.
        if (targetView != null && targetView instanceof FeedPushBarTagView) {
            loadTextSizes();
            FeedPushBarTagView feedPushBarTagView = (FeedPushBarTagView) targetView;
            // iconType 0 fills a text tag and 1 an icon with intro. With any other value the view
            // keeps its old content, but the flip and the next step still happen.
            if (currentItem.iconType == 0) {
                feedPushBarTagView.showWithTag(currentItem.title, currentItem.intro, textSize);
            } else if (currentItem.iconType == 1) {
                int progressHeight = computeProgressHeight(currentItem);
                feedPushBarTagView.showWithIcon(currentItem.iconUrl, progressHeight, barHeight,currentItem.intro, subTextSize);
            }
            if (needAnim) viewSwitcher.showNext();
            // Scheduling after the flip keeps the chain going: every step posts the following one.
            if (hasMultipleItems()) scheduleSwitch(switchDelayMillis);
            reportExposure();
        }
    }

    private void cancelScheduledSwitch() {
        handler.removeMessages(switchMessageWhat);
    }

    /**
     * Multiplies barHeight by the icon's width over height: barHeight 120 pixels with a 300 by 150
     * icon gives 240. Without an item or with a zero dimension it returns barHeight unchanged and
     * never divides by zero.
     */
    private int computeProgressHeight(FeedEntranceAndPushBarCard.FeedPushBarItem item) {
        if (item == null){
            return barHeight;
        }
        if (item.iconWidth == 0 || item.iconHeight == 0){
            return barHeight;
        }
        return (int) (barHeight * (item.iconWidth * 1f/item.iconHeight));
    }

    /**
     * The layout is inflated into this view before initView searches it. The handler runs on the
     * main looper with this view as callback, which routes switch messages to handleMessage.
     */
    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(com.xx.reader.R.layout.qr_card_layout_feed_push_view_new, this, true);
        handler = new WeakReferenceHandler(Looper.getMainLooper(), this);
        barHeight = YWCommonUtil.dpToPx(40f);
        initView();
        bindClickListener();
    }

    /**
     * 获取当前列表中要展示的item，index指向列表索引
     */
    public FeedEntranceAndPushBarCard.FeedPushBarItem getCurrentItem() {
        // Example: with two items an index of 5 becomes 1 and is written back. Null is returned
        // for a missing or empty list or for an entry that is not a FeedPushBarItem.
        if(items ==null) return  null;
        int size = items.size();
        if (size == 0) return null;

       //列表不为空，index异常的话重置为0
        if (index < 0) index = 0;

        index %= size;
        Item item = items.get(index);
        if (item != null && item instanceof FeedEntranceAndPushBarCard.FeedPushBarItem){
            return (FeedEntranceAndPushBarCard.FeedPushBarItem) item;
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // index moves before the refresh, so the first message from setData shows position 1 of a
        // multi-item list, while a one-item list stays at 0. Returning true marks the message
        // handled.
        if (msg.what == switchMessageWhat){
            index++;
            refreshItem();
        }
        return true;
    }

    /**
     * Listens again after a reattach, so the next visible broadcast resumes the switching.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasMultipleItems()) registerVisibleReceiver();
    }

    /**
     * After detaching, the bar stops listening and its pending step is removed, so it stays idle
     * until attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterVisibleReceiver();
        cancelScheduledSwitch();
        lastVisible = false;
    }

    /**
     * Keeps the list and action; a null or empty list stops here. The first call with data posts
     * an immediate switch to fill the bar, while later calls keep index and only rebind statistics
     * for the item already shown.
     */
    public void setData(List<Item> items, String sourceTag){
        this.items = items;
        this.sourceTag = sourceTag;

        if (this.items ==null||this.items.size()==0) return;

        if(this.items.size()>1) {
            registerVisibleReceiver();
        }

        if (firstShow) {
            scheduleSwitch(0);
        } else {
            reportExposure();
        }
    }

    /**
     * Statistics model that reports a position id next to the fields BaseItemModel collects.
     */
    public static class ViewModel extends BaseItemModel {
        private String positionId;

        @Override
        public void collect(DataSet dataSet) {
            super.collect(dataSet);
            if (!TextUtils.isEmpty(positionId)) {
                dataSet.put("cl", positionId);
            }
        }

    }


    /**
     * Handles visibility broadcasts for sourceTag and unregisters itself when the list has fewer
     * than two items. A missing push_bar_visible extra is read as visible.
     */
    private class VisibleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!hasMultipleItems()){
                unregisterVisibleReceiver();
                return;
            }

            boolean visible = intent.getBooleanExtra("push_bar_visible", true);
            // A broadcast that repeats the last visibility does nothing; lastVisible starts false,
            // so the first visible one acts.
            if (lastVisible == visible) return;

            // Hiding cancels the pending step without touching index, so the next visible
            // broadcast resumes on the same item after a full three seconds.
            if (visible){
                if(!handler.hasMessages(switchMessageWhat)){//无旧的切换任务的时候，重新开始切换
                    scheduleSwitch(switchDelayMillis);
                }
            }else {
                cancelScheduledSwitch();
            }
            lastVisible = visible;
        }
    }
}
