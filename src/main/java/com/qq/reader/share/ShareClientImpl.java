/*
 * Runs share requests and builds share dialogs for the share client route. share stores the finish
 * listener and asks the ShareRequestAction to load its data. If the data is ready, the share
 * starts at once; otherwise a loading dialog is shown and the loader callback starts the share
 * later on the UI thread. doShare hands the data to the IShareServerApi provider and schedules a
 * success message, while failures post an error message instead. One static Handler dismisses the
 * loading dialog for those messages and passes each message code to the finish listener, and
 * createShareDialogWithOptions picks a ShareDialog variant from the adapter's UI type.
 */
package com.qq.reader.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.share.dft.DefaultShareRequestForImage;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.IShareDialog;
import com.qq.reader.share.request.IShareDlgAdapter;
import com.qq.reader.share.request.OnFinishShareListener;
import com.qq.reader.share.request.OnShareWayClickListener;
import com.qq.reader.share.server.api.IShareServerApi;
import com.qq.reader.share.server.api.ShareRequestData;
import com.qq.reader.share.server.api.ShareServerRuntime;
import com.qq.reader.view.BlueCircleBlackBGDialog;
import com.qq.reader.view.MultiPicsShareDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ShareDialog;
import com.qq.reader.view.ShareTipsDialog;
import com.ixlefen.component.router.YWRouter;

import java.util.List;

@Route(path = "/share_client/api")
public class ShareClientImpl implements IShareClientApi {

    /**
     * Static and overwritten by each share call, so only the latest caller hears about finished
     * shares. It stays set after a share ends.
     */
    public static OnFinishShareListener finishShareListener;

    /**
     * Only the most recent loading dialog is tracked. The reference becomes null once the dialog
     * is cancelled or closed by the handler.
     */
    private static BlueCircleBlackBGDialog loadingDialog;

    /**
     * Handles the two result codes posted by this class. Both codes clear the loading dialog
     * reference whether or not the dialog was showing, and the failure code also shows a toast.
     */
    private static class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // data loaded
                case 100005: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                    break;
                }

                // data load failed
                case 100006: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                    ReaderToast.makeTextWithMessage(
                            ShareServerRuntime.getContext(),
                            "出错了，请稍后重试", 0).show();
                    break;
                }
                default:
            }
            // Runs for every message, including codes not handled above, and passes the raw code;
            // for example, 100005 after a successful start.
            if (finishShareListener != null) {
                finishShareListener.onFinishShare(msg.what);
            }
        }

    }

    /**
     * Built with the no-argument Handler constructor during class initialization, so it uses the
     * Looper of the thread that first loads this class.
     */
    private static final MyHandler handler = new MyHandler();

    private void requestAndShare(final Activity activity,
                                 final ShareRequestAction shareAction) {
        // A null activity returns silently, with no loading dialog and no message to the finish
        // listener.
        if (activity == null) {
            return;
        }
        // loadData returns true when the data is already available, and the share then runs
        // synchronously below.
        boolean isHasData = shareAction.loadData(activity, new ShareRequestAction.DataLoadListener() {

            @Override
            public void onDataLoaded(final ShareRequestAction loadedAction) {
                // Thread.interrupted also clears the calling thread's interrupt flag. When the
                // flag was set, nothing is shared and no message is posted.
                if (Thread.interrupted()) {
                    return;
                }
                if (activity != null) {
                    // ShareDataLoader methods are marked @WorkerThread, so this callback can
                    // arrive off the main thread; doShare is therefore posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                doShare(activity, loadedAction);
                            } catch (Exception e) {
                                // Errors are logged and reported as a load failure in place of
                                // the success code that doShare scheduled first.
                                Logger.e("ShareDialog", e.getMessage());
                                handler.removeMessages(100005);
                                handler.sendEmptyMessage(100006);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDataError() {
                // Posting through the handler moves the dialog dismissal and the toast onto the
                // handler's thread.
                handler.sendEmptyMessage(100006);
            }
        });
        if (isHasData) {
            doShare(activity, shareAction);
        } else {
            // The dialog appears only on the loading path; the next 100005 or 100006 message
            // dismisses it.
            showLoadingDialog(activity);
        }
    }

    /**
     * Static synchronized, so it locks on ShareClientImpl.class and two doShare calls never
     * overlap.
     */
    private static synchronized void doShare(Activity activity,
                                             ShareRequestAction shareAction) {
        // Success is scheduled 300 ms ahead, before the share call. If anything below throws on
        // the UI-thread path, the catch removes this pending message before posting 100006.
        handler.sendEmptyMessageDelayed(100005,300);
        ShareRequestData shareData = shareAction.requestData;
        // tryShareDirectly is evaluated only when the share type is 5. When it returns true, the
        // provider share is skipped.
        boolean autoShareForTest = shareAction.getShareType() == 5
                && shareAction.tryShareDirectly(activity);
        if (!autoShareForTest) {
            YWRouter.getProvider(IShareServerApi.class)
                    .share(activity, shareData, shareAction.getListener());
        }

        // prepare runs after both branches, and only when nothing above threw.
        shareAction.prepare();
    }

    /**
     * Cancelling by touch or the back key only clears the reference; it does not stop the data
     * load, whose later message finds no dialog and just notifies the listener.
     */
    private static void showLoadingDialog(Activity activity) {
        loadingDialog = new BlueCircleBlackBGDialog(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("正在加载...");
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                loadingDialog = null;
            }

        });
        loadingDialog
                .setKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        switch (keyCode) {
                            // Back cancels the dialog, which also runs the cancel listener, and
                            // returns true so the key is consumed; other keys fall through to
                            // default handling.
                            case KeyEvent.KEYCODE_BACK:
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                }
                                loadingDialog = null;
                                return true;
                            default:
                                return false;
                        }
                    }
                });
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * The listener is stored before the request starts, so the message scheduled by a synchronous
     * doShare already reaches it.
     */
    public synchronized void share(final Activity activity, ShareRequestAction shareAction, final OnFinishShareListener listener) {
        finishShareListener = listener;
        requestAndShare(activity, shareAction);
    }

    @Override
    public IShareDialog createShareDialog(@NonNull Activity activity, @NonNull ShareRequestAction shareRequestAction) {
        // Passes no channels, no adapter and no click listener, which takes the plain ShareDialog
        // branch with the flag false.
        return createShareDialogWithOptions(activity, shareRequestAction,
                null, null,null);
    }

    @Override
    public IShareDialog createShareDialogWithOptions(@NonNull Activity activity, @NonNull ShareRequestAction shareRequestAction,
                                                     @Nullable List<Integer> channelList,
                                                     @Nullable IShareDlgAdapter shareDlgAdapter,
                                                     final OnShareWayClickListener shareWayClickListener) {
        ShareDialog shareDialog = null;
        if (shareDlgAdapter != null) {
            // Type 0 and the no-adapter branch build the same plain dialog. A type value not
            // listed leaves shareDialog null, and null is returned.
            switch (shareDlgAdapter.getShareUIType()) {
                case 5:
                    // Types 5 and 6 both pass the adapter's tips view, but only type 5 uses the
                    // ShareTipsDialog subclass.
                    shareDialog = new ShareTipsDialog(activity, shareRequestAction,
                            channelList, shareDlgAdapter.getTipsView());
                    break;
                case 6:
                    shareDialog = new ShareDialog(activity, shareRequestAction, channelList, shareDlgAdapter.getTipsView());
                    break;
                case 4:
                    shareDialog = new ShareDialog(activity, shareRequestAction,
                            channelList, true);
                    break;
                case 1:
                    // Type 1 overrides getLayoutId with the adapter's layout id and wires up the
                    // adapter's clickable view and extra view group.
                    shareDialog = new ShareDialog(activity, shareRequestAction,
                            channelList, false) {
                        @Override
                        protected int getLayoutId() {
                            return shareDlgAdapter.getDialogLayoutId();
                        }
                    };
                    shareDialog.setClickableArea(shareDlgAdapter.getOnClickView());
                    shareDialog.setViewGroupArea(shareDlgAdapter.getOtherViewGroup());
                    break;
                case 3:
                    // Type 3 accepts only DefaultShareRequestForImage requests and throws
                    // RuntimeException for any other action type.
                    if (!(shareRequestAction instanceof DefaultShareRequestForImage)) {
                        throw new RuntimeException("多页面分享只用于图片分享,请确认shareRequestAction传入ShareRequestForImage类型");
                    }

                    shareDialog = new MultiPicsShareDialog(activity,
                            shareDlgAdapter.getMultiProvider(),
                            (DefaultShareRequestForImage) shareRequestAction, channelList, shareWayClickListener,1024) {
                        @Override
                        protected int getLayoutId() {
                            // Falls back to the dialog's own layout when the adapter gives no
                            // layout id.
                            if (shareDlgAdapter.getDialogLayoutId() != null) {
                                return shareDlgAdapter.getDialogLayoutId();
                            }
                            return super.getLayoutId();
                        }
                    };

                    ((MultiPicsShareDialog) shareDialog).setClickableArea(shareDlgAdapter.getOnClickView());
                    break;
                case 0:
                    shareDialog = new ShareDialog(activity, shareRequestAction,
                            channelList, false);
                    break;
            }

        } else {
            shareDialog = new ShareDialog(activity, shareRequestAction,
                    channelList, false);
        }
        // The click listener and the adapter are attached to every non-null dialog; for type 3 the
        // click listener was also passed to the constructor.
        if (shareDialog != null) {
            shareDialog.setOnShareWayClickListener(shareWayClickListener);
            shareDialog.setShareDlgAdapter(shareDlgAdapter);
        }
        return shareDialog;

    }


    @Override
    public void init(Context context) {

    }

}
