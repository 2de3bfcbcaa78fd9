/*
 * Shows a one-line push bar that cycles through a list of items inside a ViewSwitcher and opens
 * the shown item's url when tapped. setData stores the list and posts a switch message. Each
 * message advances index, fills a switcher child through refreshItem and posts the next message
 * three seconds later, so the rotation chains itself and at most one step is pending. A local
 * broadcast whose action equals sourceTag pauses or resumes the rotation as the bar is hidden or
 * shown. Detaching from the window stops both the rotation and the listening.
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
import com.qq.reader.module.feed.card.FeedPushBarCard;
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

import org.json.JSONObject;

public class FeedPushBarView extends HookLinearLayout implements Handler.Callback {

    /**
     * The only message code posted to handler; scheduleSwitch and cancelScheduledSwitch match on
     * it to keep a single pending rotation step.
     */
    private final int switchMessageWhat = 1;
    /**
     * Pause between two items while the bar rotates.
     */
    private final long switchDelayMillis = 3000;

    private FrameLayout wholeBarLayout;
    private LinearLayout containerLayout;
    private ViewSwitcher viewSwitcher;
    private ViewSwitcher.ViewFactory viewFactory;
    private List<Item> items ;

    /**
     * Set by every refreshItem call, possibly to null; the click listener and reportExposure skip
     * their work while it is null.
     */
    private FeedPushBarCard.FeedPushBarItem currentItem;//正在展示的控件
    private VisibleBroadcastReceiver visibleReceiver;
    private WeakReferenceHandler handler;

    /**
     * Position in items of the shown entry; only handleMessage increases it, and getCurrentItem
     * folds it back into range with a modulo.
     */
    private int index = 0;
    /**
     * Bar height in pixels, 40dp converted in initLayout; passed to showWithIcon and used as the
     * base of computeProgressHeight.
     */
    private int barHeight;

    /**
     * -1 marks a size not loaded yet; loadTextSizes replaces it on first use.
     */
    private float textSize = -1;
    private float subTextSize =-1;

    private String sourceTag;//为空时不注册可见性广播监听
    /**
     * True until refreshItem fills the switcher for the first time. The first fill uses the
     * current child without animation; every later fill uses the next child and flips to it.
     */
    private boolean firstShow = true;
    /**
     * Keeps visibleReceiver from being registered twice or unregistered while not registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Last visibility the receiver acted on, so repeated broadcasts with the same value are
     * ignored; detaching resets it to false, so a visible broadcast after reattach counts as a
     * change.
     */
    private boolean lastVisible = false;

    public FeedPushBarView(Context context) {
        super(context);
        initLayout(context);
    }

    public FeedPushBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public FeedPushBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * A tap anywhere on the bar opens the url of the item shown at that moment. The context is
     * cast to Activity, so a non-Activity context throws inside the try and is only printed; the
     * click is tracked in every case.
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
     * Both sizes come from the same dimension resource, read only while a field still holds the -1
     * marker, so each field is loaded at most once.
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
     * Binds the shown item's viewModel to the whole bar for statistics; runs after each refresh
     * and when setData is called again after the first show.
     */
    private void reportExposure() {
        if (currentItem!=null ){
            StatisticsBinder.bindStatistical(wholeBarLayout, currentItem.viewModel);
        }
    }

    /**
     * Rotation and the visibility receiver only matter with at least two items.
     */
    private boolean hasMultipleItems() {
        return items != null && items.size() > 1;
    }

    /**
     * Does nothing when already registered or when sourceTag is null or empty. Otherwise it
     * listens for local intents whose action equals sourceTag, reusing one receiver instance
     * across detach and reattach.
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
     * Drops any pending step before posting a new one, so repeated calls move the next switch
     * instead of stacking several; a delay of 0 runs it on the main looper's next pass.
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
        // The flag is cleared even if unregistering throws, so a later registerVisibleReceiver
        // registers again.
        if (visibleReceiver != null && receiverRegistered){
            try{
                LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).unregisterReceiver(visibleReceiver);
            }catch (Exception e){

            }

            receiverRegistered = false;
        }
    }

    /**
     * Looks up the bar's views in the inflated layout and hooks the factory to the switcher. The
     * method is public and may run again, so the factory is created once and the hook is guarded.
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
        // ViewSwitcher accepts at most two children and setFactory adds both, so a second
        // setFactory would fail; getNextView is null only before the first one.
        if(viewSwitcher.getNextView() == null){//当前viewswitch没有绑定viewfactory,则需要绑定一次，并且绑定后会调用makeView创建两个child view
            viewSwitcher.setFactory(viewFactory);
        }
    }

    /**
     * 刷新pushbar
     */
    private void refreshItem() {

        // A null item comes from an empty list or from an entry of another type. Returning here
        // also posts no next step, so the rotation stops until scheduleSwitch is called again.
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

        // Only a FeedPushBarTagView child is filled; any other child leaves the bar unchanged and
        // ends the rotation, because nothing is rescheduled.
        if (targetView != null && targetView instanceof FeedPushBarTagView) {
            loadTextSizes();
            FeedPushBarTagView feedPushBarTagView = (FeedPushBarTagView) targetView;
            // iconType 0 shows title and intro as a tag, and iconType 1 shows an icon sized by
            // computeProgressHeight. Any other value leaves the target view as it was, yet the
            // switcher still flips and the next step is still posted.
            if (currentItem.iconType == 0) {
                feedPushBarTagView.showWithTag(currentItem.title, currentItem.intro, textSize);
            } else if (currentItem.iconType == 1) {
                int progressHeight = computeProgressHeight(currentItem);
                feedPushBarTagView.showWithIcon(currentItem.iconUrl, progressHeight, barHeight,currentItem.intro, subTextSize);
            }
            if (needAnim) viewSwitcher.showNext();
            // Posting the next step after the flip chains the rotation: each switch message leads
            // to another one three seconds later.
            if (hasMultipleItems()) scheduleSwitch(switchDelayMillis);
            reportExposure();
        }
    }

    private void cancelScheduledSwitch() {
        handler.removeMessages(switchMessageWhat);
    }

    /**
     * Scales barHeight by the icon's width-to-height ratio: with barHeight 120 pixels and a 200 by
     * 100 icon the result is 240. A null item or a zero width or height falls back to barHeight,
     * which also keeps the division away from zero.
     */
    private int computeProgressHeight(FeedPushBarCard.FeedPushBarItem item) {
        if (item == null){
            return barHeight;
        }
        if (item.iconWidth == 0 || item.iconHeight == 0){
            return barHeight;
        }
        return (int) (barHeight * (item.iconWidth * 1f/item.iconHeight));
    }

    /**
     * Inflates the layout into this view before initView looks up its children. The handler is
     * built on the main looper with this view as its callback, so switch messages arrive in
     * handleMessage on the main thread.
     */
    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.skin_gray100));
        LayoutInflater.from(getContext()).inflate(com.xx.reader.R.layout.qr_card_layout_feed_push_view, this, true);
        handler = new WeakReferenceHandler(Looper.getMainLooper(), this);
        barHeight = YWCommonUtil.dpToPx(40f);
        initView();
        bindClickListener();
    }

    /**
     * 获取当前列表中要展示的item，index指向列表索引
     */
    public FeedPushBarCard.FeedPushBarItem getCurrentItem() {
        // For example, with three items an index of 4 becomes 1 and is stored back into the field.
        // Returns null when the list is missing or empty or when the entry at index is not a
        // FeedPushBarItem.
        if(items ==null) return  null;
        int size = items.size();
        if (size == 0) return null;

       //列表不为空，index异常的话重置为0
        if (index < 0) index = 0;

        index %= size;
        Item item = items.get(index);
        if (item != null && item instanceof FeedPushBarCard.FeedPushBarItem){
            return (FeedPushBarCard.FeedPushBarItem) item;
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each message advances index before refreshing. So the immediate message from the first
        // setData already shows the item at position 1 of a list with several items, while a
        // single item stays at 0 since 1 modulo 1 is 0. Always returns true, marking the message
        // handled.
        if (msg.what == switchMessageWhat){
            index++;
            refreshItem();
        }
        return true;
    }

    /**
     * Listens again after a reattach, so the next visible broadcast resumes the rotation.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasMultipleItems()) registerVisibleReceiver();
    }

    /**
     * Stops listening and drops the pending step, so a detached bar neither rotates nor reacts to
     * broadcasts until it is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterVisibleReceiver();
        cancelScheduledSwitch();
        lastVisible = false;
    }

    /**
     * Stores the list and broadcast action; a null or empty list returns before registering or
     * scheduling. The first call with data posts an immediate switch that fills the bar. Later
     * calls keep index and only rebind statistics for the item already shown, leaving the new list
     * to the running rotation.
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
     * Statistics model that adds a position id to the fields handled by BaseItemModel.
     */
    public static class ViewModel extends BaseItemModel {
        private String positionId;

        @Override
        public void bindStatParams(JSONObject json) {
            if (json == null) return;
            super.bindStatParams(json);
            setPositionId(json.optString("positionId"));
            setOrigin(json.optString("adId"));
            setDataTag(json.optString("dataType"));
        }

        @Override
        public void collect(DataSet dataSet) {
            super.collect(dataSet);
            if (!TextUtils.isEmpty(positionId)) {
                dataSet.put("cl", positionId);
            }
        }

        public void setPositionId(String positionId) {
            this.positionId = positionId;
        }
    }


    /**
     * Reacts to visibility broadcasts for the action sourceTag, and unregisters itself once the
     * list no longer holds two items. An intent without the push_bar_visible extra counts as
     * visible.
     */
    private class VisibleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!hasMultipleItems()){
                unregisterVisibleReceiver();
                return;
            }

            boolean visible = intent.getBooleanExtra("push_bar_visible", true);
            // Only a change of visibility acts; lastVisible starts false, so the first visible
            // broadcast does act.
            if (lastVisible == visible) return;

            // Hiding cancels the pending step but keeps index, so showing again resumes from the
            // same item after a full three-second pause.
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
