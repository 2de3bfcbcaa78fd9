/*
 * Runs the official-club page for one book on a sticky-header bookstore screen. loadTabs reads the
 * book id and name from the intent extras and binds the header, whose height sets the sticky
 * scroll limit and whose colour tints the title bar. The floating submit button either starts
 * login or checks posting bans. Posting results come back through onActivityResult, where a
 * CommentPublisher submits the data; its callbacks and the handler messages then edit the feed
 * page on tab 0 and refresh it. A login broadcast, registered in onPostInit and unregistered in
 * onDestroy, makes each official-club tab fragment update.
 */
package com.qq.reader.module.sns.officialclub.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.qq.reader.activity.NativeBookStoreStickyBaseActivity;
import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.sns.fansclub.views.AlphaAnimView;
import com.qq.reader.module.sns.officialclub.fragment.NativeFragmentOfOfficialClubBase;
import com.qq.reader.module.sns.officialclub.fragment.NativeFragmentOfOfficialClubTabFeed;
import com.qq.reader.module.sns.officialclub.item.OfficialClunHeaderItem;
import com.qq.reader.module.sns.officialclub.util.OfficialClubUtil;
import com.qq.reader.module.sns.officialclub.page.NativeServerPageOfOfficialClub;
import com.qq.reader.module.sns.officialclub.page.NativeServerPageOfOfficialClubTabFeed;
import com.qq.reader.module.sns.officialclub.util.OfficialClubUtil;
import com.qq.reader.module.sns.officialclub.views.OfficialClubHeaderView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

public class NativeBookstoreOfficialClubActivity extends NativeBookStoreStickyBaseActivity
{
    /**
     * Assigned in initViews; until then getTitleBarColor falls back to the superclass colour.
     */
    private OfficialClubHeaderView headerView;
    
    /**
     * Created only when null in loadTabs, so a later loadTabs call keeps data already filled in by
     * onRefreshHeaderSuccess.
     */
    private OfficialClunHeaderItem headerItem;

    /**
     * Read in loadTabs, defaulting to 0 when the extra is missing; used for header binding, stat
     * origin, the failure notification id and the result returned by finish.
     */
    protected long bookId;

    /**
     * Replaced by a new publisher on every OK comment result that is not a deletion.
     */
    private CommentPublisher commentPublisher = null;
    
    protected AlphaAnimView submitButton;

    /**
     * 登录成功的广播接收器，通知各TAB页更新
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra reads as false, so such a broadcast changes nothing.
            boolean loginResult = intent.getBooleanExtra("loginSuccess", false);
            if(loginResult){
                int tabCount = pagerAdapter.getCount();
                for (int i = 0; i < tabCount; i++) {
                    // The instanceof test below also skips null results, so tabs whose fragment
                    // does not exist yet are passed over.
                    BaseFragment frag = pagerAdapter.getFragmentOrNull(i);
                    if(frag instanceof NativeFragmentOfOfficialClubBase){
                        ((NativeFragmentOfOfficialClubBase)frag).onUpdate();
                    }
                }
            }
        }
    };

    /**
     * 获取标题栏的颜色
     */
    @Override
    public int getTitleBarColor()
    {
        return headerView != null ? headerView.getTitleColor() : super.getTitleBarColor();
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.nativebookstore_officialclub_layout;
    }
    
    @Override
    protected void initViews()
    {
        super.initViews();
        // On click, a logged-in user whose posting is not blocked gets the comment dialog; a
        // blocked user only gets the click recorded; a logged-out user is sent to login.
        submitButton = (AlphaAnimView) findViewById(R.id.fansclub_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if(LoginManager.isLogin()){
                    // canComment returns true when posting is blocked, so the dialog opens only on
                    // false.
                    if(!canComment()){
                        openCommentDialog();
                    } else {
                        EventTrackAgent.onClick(v);
                        // Returning here skips the event_Z283 stat below, so that stat counts only
                        // dialog opens and login prompts.
                        return;
                    }
                }else{
                    mLoginNextTask = new ILoginNextTask(){
                        @Override
                        public void onNextStep(int loginType)
                        {
                        }
                    };
                    startLogin(13);
                }
                RDM.stat("event_Z283", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });
        headerView = (OfficialClubHeaderView) findViewById(R.id.scrollable_header_layout);
        // Hands the refresh layout to the header so the two are linked.
        headerView.setSwipeLayout(refreshLayout);
        titleBar.findViewById(com.xx.pay.R.id.title_bar_line).setVisibility(View.GONE);
        headerView.setOnSizeChangedListener(new OfficialClubHeaderView.IOnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h)
            {
                // A zero height from an intermediate layout pass is ignored, so it never sets the
                // scroll limit to 0.
                if(h > 0){
                    scrollableLayout.setMaxScrollY(h);
                }
                
            }
        });
    }
    

    @Override
    protected void onPostInit()
    {
        super.onPostInit();
        // 登录成功后通知各tab更新
        IntentFilter filter = new IntentFilter("com.xx.reader.loginok");
        // The receiver stays registered until onDestroy unregisters it.
        ReceiverMonitor.registerReceiver(this, loginReceiver, filter);
    }
    
    @Override
    protected boolean handleMessageImp(Message msg)
    {
        switch (msg.what)
        {
            // 书评发送成功
            case 6000014:
            {
                // This case always returns true, even after an exception, so the superclass never
                // sees the message; the other cases break and still reach super.handleMessageImp.
                try
                {
                    if (!isFinishing())
                    {
                        ReaderToast.makeText(getApplicationContext(), R.string.comment_send_success, Toast.LENGTH_SHORT).show();
                        // msg.obj is expected to be a JSONObject carrying "signal" and "comment";
                        // a wrong type throws ClassCastException and is only logged.
                        JSONObject json = (JSONObject)msg.obj;
                        // Switches to tab 0 first so the updated feed is the one shown.
                        viewPager.setCurrentItem(0);
                        NativeFragmentOfOfficialClubTabFeed fragment = (NativeFragmentOfOfficialClubTabFeed)getFragment(0);
                        if (fragment != null)
                        {
                            NativeBasePage page = fragment.mHoldPage;
                            if (page instanceof NativeServerPageOfOfficialClubTabFeed)
                            {
                                NativeServerPageOfOfficialClubTabFeed bookPage = (NativeServerPageOfOfficialClubTabFeed)page;
                                String sign = json.optString("signal");
                                // removeCard gives the removed card's position or -1. Example: a
                                // card found at position 2 yields pos 2, so the comment goes into
                                // that slot; when nothing is found, Integer.MAX_VALUE is passed
                                // instead.
                                int pos = bookPage.removeCard(sign);
                                bookPage.insertComment(pos == -1 ? Integer.MAX_VALUE : pos, json.optJSONObject("comment"));
                                fragment.refresh();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.e("NativeBookstoreFansClubActivity", e.getMessage());
                }
                return true;
            }
            case 6000015:
            {
                if (!isFinishing())
                {
                    NativePageFragment fragment = getFragment(0);
                    if (fragment != null)
                    {
                        NativeBasePage page = fragment.mHoldPage;
                        if (page instanceof NativeServerPageOfOfficialClubTabFeed)
                        {
                            // Here msg.obj is the card signal; the feed is refreshed only when a
                            // card was actually removed.
                            if (msg.obj != null && msg.obj instanceof String)
                            {
                                NativeServerPageOfOfficialClubTabFeed bookPage = (NativeServerPageOfOfficialClubTabFeed)page;
                                int pos = bookPage.removeCard(((String)msg.obj));
                                if (pos != -1)
                                {
                                    fragment.refresh();
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 6000021:
            {
                if (!isFinishing())
                {
                    NativePageFragment fragment = getFragment(0);
                    if (fragment != null)
                    {
                        NativeBasePage page = fragment.mHoldPage;
                        if (page instanceof NativeServerPageOfOfficialClubTabFeed)
                        {
                            // Only refreshes tab 0, and only when it holds a feed page.
                            fragment.refresh();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Reached by 6000015, 6000021 and unknown codes, so the superclass still handles them.
        return super.handleMessageImp(msg);
    }

    /**
     * 评论发布后更新列表
     * @param sign
     * @param itemTime
     */
    private void updateFeedComment(CharSequence sign, String itemTime)
    {
        // Called from the publisher's onCommentPosted; it selects tab 0 before updating, as the
        // 6000014 case does.
        viewPager.setCurrentItem(0);
        NativePageFragment fragment = getFragment(0);
        if (fragment == null)
        {
            return;
        }
        NativeBasePage page = fragment.mHoldPage;
        if (page instanceof NativeServerPageOfOfficialClubTabFeed)
        {
            NativeServerPageOfOfficialClubTabFeed bookPage = (NativeServerPageOfOfficialClubTabFeed)page;
            // sign is dereferenced, so it must be non-null.
            bookPage.postComment(itemTime, sign.toString());
            fragment.refresh();
        }
    }
    
    /**
     * 检查当前用户的发帖限制状态，返回true时不打开发帖
     */
    private boolean canComment()
    {
        // The global block check runs first; the page's ban state is consulted only when tab 0
        // holds a NativeServerPageOfOfficialClub, and any other page reports not blocked.
        if (Utility.isCommentBlocked(this))
        {
            return true;
        }
        NativePageFragment fragment = getFragment(0);
        if (fragment != null)
        {
            if (fragment.mHoldPage instanceof NativeServerPageOfOfficialClub)
            {
                NativeServerPageOfOfficialClub page = (NativeServerPageOfOfficialClub)fragment.mHoldPage;
                boolean isBlack = page.isBlack;
                long duration = page.blackExpireTime;
                // Receives the page's isBlack flag and blackExpireTime; true means banned.
                if (Utility.checkBannedAndToast(isBlack, duration))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 保存参数
     * @param outState 需要保存的参数
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pager adapter state is stored under "adapter", and the intent extras are merged into the
        // same bundle so they can be restored together.
        outState.putParcelable("adapter", pagerAdapter.saveState());
        if (intentExtras != null)
        {
            outState.putAll(intentExtras);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // 采用PagerAdapter.restoreState的方式进行界面重建
        Parcelable state = savedInstanceState.getParcelable("adapter");
        // Rebuilds the tab fragments from the saved adapter state instead of creating them anew.
        pagerAdapter.restoreState(state, null);
        // 用保存的参数覆写当前参数
        if (intentExtras != null)
        {
            // The whole saved bundle is copied, so the "adapter" entry and the superclass's
            // entries also land in intentExtras.
            intentExtras.putAll(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ReceiverMonitor.unregisterReceiver(this, loginReceiver);
    }
    
    @Override
    public void showProgress(@StringRes int resId)
    {
        ProgressDialogHelper.show(this, resId);
    }

    @Override
    protected void loadTabs()
    {
        super.loadTabs();
        // A missing book id gives 0, which is still passed to markOfficialClub and the header.
        bookId = intentExtras.getLong("URL_BUILD_PERE_BOOK_ID", 0);
        OfficialClubUtil.markOfficialClub(bookId);
        String bookName = intentExtras.getString("PARA_TYPE_BOOK_NAME");
        // The book name becomes the title only on first creation; later calls keep the existing
        // item.
        if(headerItem == null){
            headerItem = new OfficialClunHeaderItem();
            headerItem.setTitle(bookName);
            
        }
        
        headerView.bindData(this, headerItem, bookId);
        View titleBar = this.titleBar;
        if(titleBar != null){
            // Gives the title bar the header's colour right after binding, so both match.
            titleBar.setBackgroundColor(headerView.getTitleColor());
        }
        tabStrip.setTabList(3, tabInfos);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // 发书评的返回值设置,对页面进行刷新显示
            case 1002:
            {
                // A result other than OK still refreshes tab 0.
                if (resultCode == RESULT_OK)
                {
                    String bookName = intentExtras.getString("PARA_TYPE_BOOK_NAME");
                    // DELETE_COMMENT true means a comment was removed, so the page is refreshed
                    // instead of submitting.
                    boolean deleteBookComment = data.getBooleanExtra("DELETE_COMMENT", false);
                    if(!deleteBookComment){
                        // Built with mHandler, the book id and name, and a constant 4; a new
                        // instance replaces any earlier one.
                        commentPublisher = new CommentPublisher(mHandler, bookId, bookName, 4) {
                            @Override
                            public void onCommentPosted(String sign, String itemTime)
                            {
                                updateFeedComment(sign, itemTime);
                            }

                            @Override
                            public void reportResult(Context ctx, byte res, long notifyId, String from, int commentSize)
                            {
                                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                                if (nm != null)
                                {
                                    // The progress notification for this task is cancelled before
                                    // any result notification is posted.
                                    nm.cancel((int) notifyId);
                                }
                                String contentTitle = "书友圈:" + from;
                                // 30 表示书评发送成功，不再通知
                                if (res != 30)
                                {
                                    String tickerText = null;
                                    if (res == 31)
                                    {
                                        String firstPart = String.valueOf(CommentPublisher.getFailedTaskCount(String.valueOf(bookId), commentSize));
                                        tickerText = firstPart + "条书评发送失败";
                                    }
                                    NotificationCompat.Builder builder = Utility.createNotificationBuilder(ctx);
                                    builder.setTicker(tickerText);
                                    builder.setContentTitle(contentTitle);
                                    builder.setContentText(tickerText);
                                    builder.setContentIntent(null);
                                    Notification notification = builder.build();
                                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                    // The notification id comes from the book id, so a newer
                                    // failure for the same book replaces the older one.
                                    nm.notify((int) bookId, notification);
                                }
                            }
                        };
                        
                        commentPublisher.submitComment(data);
                    }else{
                        refreshPage(0);
                    }
                }
                else
                {
                    refreshPage(0);
                }
            }
            break;
            case 20100:
            {
                // An OK result is forwarded to both tab 0 and tab 1, each only if its fragment
                // exists.
                if (resultCode == RESULT_OK)
                {
                    Fragment fragment = getFragment(0);
                    if (fragment != null)
                    {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                    fragment = getFragment(1);
                    if (fragment != null)
                    {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    
    protected void refreshPage(int position)
    {
        // Returns quietly when no fragment exists yet at that position.
        NativePageFragment fragment = getFragment(position);
        if (fragment == null)
        {
            return;
        }
        fragment.refresh();
    }

    @Override
    public void onRefreshHeaderSuccess(JSONObject object, boolean fromNet) {
        // Both the success and the failure callback stop the refresh spinner.
        refreshLayout.setRefreshing(false);
        // Parses the new header data into the shared item, then rebinds the header view with it.
        headerItem.parseData(object);
        headerView.bindData(this, headerItem, bookId);
        
    }

    @Override
    public void onRefreshHeaderFailed() {
        refreshLayout.setRefreshing(false);
        
    }

    @Override
    protected void onTabSelected(int tabId) {
        HashMap<String, String> statMap = new HashMap<>();
        // Only tabs 0 and 1 report a stat; both carry the origin that OfficialClubUtil derives
        // from the book id.
        statMap.put("origin", OfficialClubUtil.getOrigin(bookId));
        if(tabId == 0){
            RDM.stat("event_Z438", statMap, this);
        }else if(tabId == 1){
            RDM.stat("event_Z441", statMap, this);
        }
        
    }

    
    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        // Passes list scroll state to the submit button so it can react while the list scrolls.
        submitButton.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void finish() {
        // Every finish returns RESULT_OK with the book id under "bid", including a plain back
        // navigation.
        Intent intent = new Intent();
        intent.putExtra("bid", bookId);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to the monitor before normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
    
    
    private void openCommentDialog()
    {
    }
}
