/*
 * Builds and shares a snapshot card for a feed video, and offers small player helpers.
 * createShareImage inflates a card layout on an IO task and fills it with the user's avatar and
 * nickname, the video frame, the play count and the title. It then renders the card off-screen to
 * a bitmap and hands it to BackImageUtil.saveImage together with the caller's callback. shareVideo
 * supplies a callback that opens a share dialog when the context is an Activity. The remaining
 * helpers format durations, toggle the full-screen window flag and resolve an Activity from a
 * wrapped Context.
 */
package com.qq.reader.view.videoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.widget.BackImageUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.module.medal.SaveImageCallBack;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.IShareDialog;
import com.qq.reader.share.request.IShareDlgAdapter;
import com.qq.reader.share.request.MultiPageProvider;
import com.qq.reader.share.request.OnBeforeShareListener;
import com.qq.reader.share.request.ShareRequestForImage;
import com.qq.reader.share.request.ShareDlgAdapterKt;
import com.qq.reader.share.request.ShareDlgCallbackKt;
import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWDeviceUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoUtil {

    /**
     * Any exception while filling or rendering, including a missing video frame, ends in the fail
     * toast. That toast is posted to the main thread because this task runs off it.
     */
    public static void createShareImage(final Context context, final FeedVideoItem item, final SaveImageCallBack saveImageCallBack) {
        ReaderIOTask saveBitmapTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                // Inflated with no parent, so the root's size comes only from the explicit measure
                // in captureView.
                View view = LayoutInflater.from(context).inflate(R.layout.capture_share_video,null);

                if(view != null) {
                    try {
                        // Filling must come first, because the capture draws whatever the views
                        // hold at that moment.
                        fillShareView(context, view,item);
                        saveShareImage(context, view,saveImageCallBack,item.videoStyle);
                    } catch (Exception e) {
                        showShareFailToast(context);
                    }
                } else {
                    showShareFailToast(context);
                }

            }
        };
        ReaderTaskHandler.getInstance().addTask(saveBitmapTask);
    }
    public static void shareVideo(final Context context, final FeedVideoItem videoItem,final OnBeforeShareListener beforeShareListener) {

        // The card is built first, and the dialog opens only from the save success callback.
        createShareImage(context, videoItem, new SaveImageCallBack() {
            @Override
            public void saveImageFail() {
                HookToast.makeText(context, "图片分享失败", 0).show();
            }

            @Override
            public void saveImageSuccess(String imagePath) {
                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }
                if (activity != null) {
                    ShareRequestAction request = (ShareRequestAction) new ShareRequestForImage(context).setImageUrl(imagePath);
                    List<Integer> platformList = new ArrayList<>();
                    // The dialog is limited to the platform ids listed here, 0 through 4.
                    platformList.add(0);
                    platformList.add(1);
                    platformList.add(2);
                    platformList.add(3);
                    platformList.add(4);
                    request.setDisplayMode(-1);
                    IShareDialog shareDialog = YWRouter.getProvider(IShareClientApi.class).createShareDialogWithOptions(activity,
                            request,
                            platformList,
                            new IShareDlgAdapter() {
                                // Each adapter method delegates to a ShareDlgAdapterKt or
                                // ShareDlgCallbackKt helper, passing the adapter itself.
                                @Nullable
                                @Override
                                public Integer getDialogLayoutId() {
                                    return ShareDlgAdapterKt.getLayoutResId(this);
                                }

                                @Nullable
                                @Override
                                public View getTipsView() {
                                    return ShareDlgAdapterKt.getHeaderView(this);
                                }

                                @Override
                                public int getShareUIType() {
                                    return ShareDlgAdapterKt.getColumnCount(this);
                                }

                                @Override
                                public int getOnClickView() {
                                    return ShareDlgAdapterKt.getPageCount(this);
                                }

                                @Override
                                public int getOtherViewGroup() {
                                    return ShareDlgAdapterKt.getRowCount(this);
                                }

                                @Nullable
                                @Override
                                public MultiPageProvider getMultiProvider() {
                                    return ShareDlgAdapterKt.getPageProvider(this);
                                }

                                @Override
                                public void onDismiss() {
                                    ShareDlgCallbackKt.onShareCancel(this);
                                }

                                @Override
                                public void beforeShow() {
                                    ShareDlgCallbackKt.onShareStart(this);
                                }

                                // Tags the share event with pdid share_video, and adds the item's
                                // statistic parameters when the item is present.
                                @Override
                                public void collect(@Nullable DataSet dataSet) {
                                    dataSet.put("pdid", "share_video");
                                    if (videoItem != null) {
                                        StatisticUtil.addBasicStatParams(dataSet, videoItem.statParams, videoItem.origin);
                                    }
                                }
                            }, null);

                    // A null dialog is skipped without any feedback.
                    if(shareDialog != null) {
                        shareDialog.show();
                    }
                }
            }
        });

    }

    /**
     * Takes milliseconds; zero, negative values and values of 24 hours or more give 00:00, so
     * hours never exceed 23.
     */
    public static String formatDuration(long duration) {
        String time = "00:00";
        if (duration <= 0 || duration >= 24 * 60 * 60 * 1000) {
            return time;
        }
        long totalSeconds = duration / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        // Example: 3725000 ms is 3725 s, which gives hours 1, minutes 2, seconds 5 and the text
        // 1:02:05, while 65000 ms gives 01:05.
        long hours = totalSeconds / 3600;

        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        // Hours appear only when nonzero and are not padded, while minutes and seconds always take
        // two digits.
        if (hours > 0) {
            time = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            time = formatter.format("%02d:%02d", minutes, seconds).toString();
        }
        return time;
    }

    public static void setFullScreen(Context context) {

        // The context must resolve to an Activity; otherwise getActivity returns null and the next
        // line throws NullPointerException.
        Activity activity = getActivity(context);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Throws when the frame image cannot be loaded, so the caller shows the fail toast instead of
     * sharing a card without a picture.
     */
    private static void fillShareView(Context context, View inflate,FeedVideoItem item) throws Exception {

        RelativeLayout framelayout = (RelativeLayout)inflate.findViewById(R.id.frame_layout);
        ViewGroup.LayoutParams layoutParams = framelayout.getLayoutParams();
        // Style 1 gets a 184 dp frame and every other style gets 436 dp; a null style throws and
        // ends in the fail toast.
        if(item.videoStyle.equals("1")) {
            layoutParams.height = YWCommonUtil.dpToPx(184f);
        } else {
            layoutParams.height = YWCommonUtil.dpToPx(436f);
        }
        framelayout.setLayoutParams(layoutParams);

        UserCircleImageView userHead = (UserCircleImageView)inflate.findViewById(R.id.logo_videoshare);
        RoundImageView frameView = (RoundImageView) inflate.findViewById(R.id.frame_view);
        ImageView qrImage = (ImageView) inflate.findViewById(R.id.iv_qrcode_videoshare);
        TextView userName = (TextView) inflate.findViewById(R.id.share_author_name);
        TextView playNum = (TextView) inflate.findViewById(R.id.video_play_num);
        TextView bookName = (TextView) inflate.findViewById(R.id.tv_bookname);


        String headUrl = LoginManager.getLoginUser().getAvatarUrl();
        if (!TextUtils.isEmpty(headUrl)) {
            // Loads the avatar with a 20-second timeout; a null bitmap keeps the layout's default
            // image, and the share goes on.
            Bitmap bitmap = YWImageLoader.getBitmapWithTimeout(context,
                    headUrl,
                    20L,
                    TimeUnit.SECONDS);
            if (bitmap != null) {
                userHead.setImageBitmap(bitmap);
            }
        }

        // The frame image is required: an empty URL or a failed load throws.
        if(!TextUtils.isEmpty(item.videoframeurl)) {
            Bitmap frameBitmap = YWImageLoader.getBitmapWithTimeout(context,
                    item.videoframeurl,
                    20L,
                    TimeUnit.SECONDS);
            if (frameBitmap != null) {
                frameView.setImageBitmap(frameBitmap);
            } else {
                throw new Exception();
            }
        }else{
            throw new Exception();
        }

        // With no nickname, the layout's default text stays.
        String strUserName = LoginManager.getLoginUser().getNickname();
        if (!TextUtils.isEmpty(strUserName)) {
            userName.setText(strUserName+" 分享视频给你");
        }
        playNum.setText(StringFormatUtil.formatNumber(item.hotNum)+"人看过");
        bookName.setText("《"+item.title+"》");

        loadQrCode(context,
                R.id.iv_qrcode_videoshare,
                context.getResources().getColor(com.xx.pay.R.color.keep_gray0),
                qrImage,item.videoId );

    }

    private static void loadQrCode(Context context, int id,int color, ImageView qrImage,String videoId) throws Exception {
        String url = null;
        if(!TextUtils.isEmpty(videoId)) {
            String url1 = OldServerUrl.VIDEO_SHARE_URL;
            // The link is the configured video share URL followed by the video id and an app
            // version parameter; with an empty id it stays null.
            url = url1+videoId+"&appversion=xxreader_2.3.15.888_android";
        }

        if(!TextUtils.isEmpty(url)) {
            context.getResources();
        }

    }

    private static void saveShareImage(Context context, View view,SaveImageCallBack saveImageCallBack,String videoStyle) throws Exception{
        // The bitmap is handed on together with the callback, so the outcome of the save is
        // reported through saveImageCallBack.
        Bitmap bitmap = captureView(context, view,videoStyle);
        BackImageUtil.saveImage(context,bitmap,saveImageCallBack);

    }

    /**
     * The view was never attached to a window, so it is measured and laid out by hand before
     * drawing; otherwise it would have zero size and draw nothing.
     */
    private static Bitmap captureView(Context context, View view,String videoStyle) {

        int screenWidth = YWDeviceUtil.getScreenWidth();
        int screenHeight;

        // The card is 416 dp tall for style 1 and 667 dp otherwise, always at full screen width.
        if(videoStyle.equals("1")) {
            screenHeight = YWCommonUtil.dpToPx(416f);
        } else {
            screenHeight = YWCommonUtil.dpToPx(667f);
        }

        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, screenWidth, screenHeight);
        // ARGB_8888 takes four bytes per pixel: a width of 1080 pixels and a height of 2001 pixels
        // come to about 8.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public static void clearFullScreen(Context context) {

        Activity activity = getActivity(context);
        // Same Activity precondition as setFullScreen.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private static void showShareFailToast(Context context) {

        // A Handler on the context's main looper makes the toast show on the UI thread, even when
        // called from the IO task.
        Handler handler = new Handler(
                context.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                ReaderToast.makeTextWithMessage(context,"图片分享失败",0).show();
            }
        });
    }

    /**
     * Walks the ContextWrapper base contexts until it finds an Activity. A null context, or a
     * chain ending in a non-Activity such as the application context, gives null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }
}
