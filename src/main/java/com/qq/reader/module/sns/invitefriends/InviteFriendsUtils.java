/*
 * Static entry points for invitation sharing. shareInviteAll and shareInviteLimited build one
 * share request from the given texts and link, then open the share dialog with a list of channel
 * indexes, four or two of them. showInviteDialogWithLogin opens the QR invitation dialog. Every
 * entry point checks login first: when logged out it stores a follow-up task on the
 * ReaderBaseActivity and starts login, and that task opens the dialog only when login reports 1.
 * The share dialog itself is always created inside a runnable posted to the main looper.
 */
package com.qq.reader.module.sns.invitefriends;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.web.js.JSSns;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.IShareDlgAdapter;
import com.qq.reader.share.request.MultiPageProvider;
import com.qq.reader.share.request.ShareDlgAdapterKt;
import com.qq.reader.share.request.ShareDlgCallbackKt;
import com.qq.reader.share.request.ShareRequestForPage;
import com.qq.reader.statistics.data.DataSet;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.router.YWRouter;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsUtils {

    /*全部分享*/
    public static void shareInviteAll(Activity activity, String weiboSummary, String shareUrl
            , String shareSpecialText, String qqZoneSummary, String qqTitle) {
        // The cast turns the chain's result back into a ShareRequestAction, the type that
        // showShareDialog takes.
        ShareRequestAction shareUtils = (ShareRequestAction) new ShareRequestForPage(activity)
                .setSummary(weiboSummary)
                .setShareUrl(shareUrl)
                .setSourceName(shareSpecialText)
                .setText(qqZoneSummary)
                .setTitle(qqTitle);

        // Indexes 0 to 3, four entries, while shareInviteLimited passes only 0 and 3.
        List<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(1);
        list.add(2);
        list.add(3);

        // When logged out, the dialog opens only through the follow-up task, and a returnDetail
        // other than 1 opens nothing.
        if(!LoginManager.isLogin()) {
            ILoginNextTask nextTask = new ILoginNextTask() {
                @Override
                public void onNextStep(int returnDetail) {
                    if( returnDetail == 1){
                        showShareDialog(activity, shareUtils, list);
                    }
                }
            };
            // If the activity is not a ReaderBaseActivity, no login starts and nothing is shown.
            if (activity instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) activity).mLoginNextTask = nextTask;
                ((ReaderBaseActivity) activity).startLogin();
            }
        } else {
            showShareDialog(activity, shareUtils, list);
        }
    }


    /**
     * Same login gate as the share methods, but it leads to the QR invitation dialog for shareUrl.
     */
    public static void showInviteDialogWithLogin(Activity activity, String shareUrl) {
        if (!LoginManager.isLogin()) {
            ILoginNextTask nextTask = new ILoginNextTask() {
                @Override
                public void onNextStep(int returnDetail) {
                    if (returnDetail == 1) {
                        showInviteDialog(activity, shareUrl);
                    }
                }
            };
            if (activity instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) activity).mLoginNextTask = nextTask;
                ((ReaderBaseActivity) activity).startLogin();
            }
        } else {
            showInviteDialog(activity, shareUrl);
        }
    }


    /*限制分享*/
    public static void shareInviteLimited(Activity activity, String weiboSummary, String shareUrl
            , String shareSpecialText, String qqZoneSummary, String qqTitle) {
        ShareRequestAction shareUtils = (ShareRequestAction) new ShareRequestForPage(activity)
                .setSummary(weiboSummary)
                .setShareUrl(shareUrl)
                .setSourceName(shareSpecialText)
                .setText(qqZoneSummary)
                .setTitle(qqTitle);


        // Same request as shareInviteAll, with a two-entry channel list of 0 and 3.
        List<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(3);


        if(!LoginManager.isLogin()) {
            ILoginNextTask nextTask = new ILoginNextTask() {
                @Override
                public void onNextStep(int returnDetail) {
                    if( returnDetail == 1){
                        showShareDialog(activity, shareUtils, list);
                    }
                }
            };
            if (activity instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) activity).mLoginNextTask = nextTask;
                ((ReaderBaseActivity) activity).startLogin();
            }
        } else {
            showShareDialog(activity, shareUtils, list);
        }
    }


    /**
     * Unlike showShareDialog, this is not posted to the main looper, so it runs on the caller's
     * thread.
     */
    private static void showInviteDialog(Activity activity, String shareUrl) {
        new InviteFriendsDialog(activity, shareUrl).show();
        RDM.stat("event_D327",null, ReaderApplication.getApplicationImp());
    }

    private static void showShareDialog(final Activity activity, final ShareRequestAction shareDlgAdapter, final List<Integer> list) {
        // Posting to the main looper lets the login callback or any other thread call this method,
        // since the dialog is built on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                IShareClientApi shareClientApi = YWRouter.getProvider(IShareClientApi.class);
                // After collect, each override passes this adapter to a helper in
                // ShareDlgAdapterKt or ShareDlgCallbackKt. Show and dismiss go to the share start
                // and cancel callbacks.
                IShareDlgAdapter iShareDlgAdapter = new IShareDlgAdapter() {

                    @Override
                    public void collect(DataSet dataSet) {
                        if (dataSet instanceof DataSet) {
                            // Adds JSSns.getWebPageActId of the share link under the pdid key to
                            // each data set collected for this dialog.
                            dataSet.put("pdid", JSSns.getWebPageActId(shareDlgAdapter.getShareUrl()));
                        }
                    }

                    @Override
                    public void beforeShow() {
                        ShareDlgCallbackKt.onShareStart(this);
                    }

                    @Override
                    public Integer getDialogLayoutId() {
                        return ShareDlgAdapterKt.getLayoutResId(this);
                    }

                    @Override
                    public MultiPageProvider getMultiProvider() {
                        return ShareDlgAdapterKt.getPageProvider(this);
                    }

                    @Override
                    public int getOnClickView() {
                        return ShareDlgAdapterKt.getPageCount(this);
                    }

                    @Override
                    public int getOtherViewGroup() {
                        return ShareDlgAdapterKt.getRowCount(this);
                    }

                    @Override
                    public int getShareUIType() {
                        return ShareDlgAdapterKt.getColumnCount(this);
                    }

                    @Override
                    public View getTipsView() {
                        return ShareDlgAdapterKt.getHeaderView(this);
                    }

                    @Override
                    public void onDismiss() {
                        ShareDlgCallbackKt.onShareCancel(this);
                    }
                };
                // The request, the channel list and this adapter go together to the share client,
                // which is looked up through YWRouter each time the runnable runs.
                shareClientApi.createShareDialogWithOptions(activity, shareDlgAdapter, list, iShareDlgAdapter, null).show();
            }
        });
    }
}
