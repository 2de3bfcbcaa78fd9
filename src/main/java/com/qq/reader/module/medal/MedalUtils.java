/*
 * Builds a picture of a medal for sharing and hands it to the share dialog; it can also share the
 * medal hall as a page. createMedalSharePic with a SaveImageCallBack queues a ReaderIOTask that
 * does the work. The task inflates the share layout and fills it in initView, which loads the
 * avatar and medal icon with 20-second timeouts and sets the date, rank, texts and QR code. It
 * then draws the layout into a bitmap of screen width by 640dp and passes the bitmap to
 * BackImageUtil with the callback. The two other createMedalSharePic overloads only supply a
 * callback, which opens the share dialog with the saved path or shows a failure toast. A failure
 * while filling or drawing instead posts a failure toast to the main looper.
 */
package com.qq.reader.module.medal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.QRCodeUtil;
import com.qq.reader.common.widget.BackImageUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.IShareDlgAdapter;
import com.qq.reader.share.request.OnShareWayClickListener;
import com.qq.reader.share.request.ShareRequestForImage;
import com.qq.reader.share.request.ShareRequestForPage;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWDeviceUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MedalUtils {
    /**
     * On success the saved path opens the share dialog with the caller's gotoShareCallback. A
     * context that is not an Activity leaves the saved picture unshared.
     */
    public static void createMedalSharePic(final Context context, final Medal m, final OnShareWayClickListener gotoShareCallback) {
        SaveImageCallBack saveImageCallBack = new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String path) {
                if(!(context instanceof Activity)){
                    return;
                }
                Activity currentActivity = (Activity) context;
                if (currentActivity == null) return;
                final ShareRequestForImage shareRequest = (ShareRequestForImage) new ShareRequestForImage(context)
                        .setImageUrl(path);

                YWRouter.getProvider(IShareClientApi.class).createShareDialogWithOptions(
                        currentActivity, shareRequest, null, null, gotoShareCallback).show();
            }

            @Override
            public void saveImageFail() {
                HookToast.makeText(context,
                        "\u56fe\u7247\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        };
        createMedalSharePic(context,m,saveImageCallBack);
    }

    /**
     * Same flow, but the dialog gets an adapter whose getShareUIType returns 4 and no share-way
     * listener.
     */
    public static void createMedalSharePic(final Context context, final Medal m){
        SaveImageCallBack saveImageCallBack = new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String path) {
                if(!(context instanceof Activity)){
                    return;
                }
                Activity currentActivity = (Activity) context;
                if (currentActivity == null) return;
                final ShareRequestForImage shareRequest = (ShareRequestForImage) new ShareRequestForImage(context)
                        .setImageUrl(path);
                YWRouter.getProvider(IShareClientApi.class).createShareDialogWithOptions(currentActivity, shareRequest,
                        null, new IShareDlgAdapter() {
                            @Override
                            public int getShareUIType() {
                                return 4;
                            }
                        }, null).show();
            }

            @Override
            public void saveImageFail() {
                HookToast.makeText(context, "\u56fe\u7247\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        };
        createMedalSharePic(context,m,saveImageCallBack);
    }

    /**
     * Builds the link from the MedalUrl prefix plus ownerUserId, or else from the logged-in user's
     * id. With neither id, no code is drawn and the view keeps what the layout gives it. The
     * code's size comes from the common_dp_80 dimension.
     */
    private static void generateQRCode(Context context, int tucsonSize, int bgColor, ImageView qrImageView, String ownerUserId) throws Exception {
        String userQrUrl = null;
        if (!TextUtils.isEmpty(ownerUserId)) {
            userQrUrl = OldServerUrl.MedalUrl.c + ownerUserId;
        } else if (LoginManager.getLoginUser() != null) {
            String userId = LoginManager.getLoginUser().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                userQrUrl = OldServerUrl.MedalUrl.c + userId;
            }
        }

        int qrImageSize = (int) context.getResources().getDimension(R.dimen.common_dp_80);

        if (!TextUtils.isEmpty(userQrUrl)) {
            // The code is written to one fixed file in the app's files directory and then decoded
            // back into a bitmap. A false return or a failed decode throws, which
            // createMedalSharePic turns into the failure toast.
            if (!QRCodeUtil.createQrCodeFile(userQrUrl, qrImageSize, qrImageSize, null, context.getFilesDir() + "/share_qr_code", 0xFF17181A, bgColor)) {
                throw new Exception();
            }

            Bitmap qrCodeBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/share_qr_code");
            if (qrCodeBitmap == null) {
                throw new Exception();
            }
            qrImageView.setImageBitmap(qrCodeBitmap);
        }
    }

    /**
     * Expects a logged-in user. The required parts are a non-empty avatar address, an avatar
     * bitmap and a medal icon bitmap; missing any of them throws. Nickname, medal name, intro and
     * text keep the layout's own values when empty.
     */
    private static void initView(Context context, View view, Medal m) throws Exception {
        UserCircleImageView uciv_logo = view.findViewById(com.xx.reader.R.id.uciv_logo_medalshare);
        TextView tv_name = view.findViewById(com.xx.reader.R.id.tv_name_medalshare);
        TextView tv_medal_name = view.findViewById(com.xx.reader.R.id.tv_medal_name_medalshare);
        TextView tv_time = view.findViewById(com.xx.reader.R.id.tv_time_medalshare);
        ImageView iv_medal = view.findViewById(com.xx.reader.R.id.iv_medal_medalshare);
        ImageView divider_medal = view.findViewById(com.xx.reader.R.id.divider_medal);
        ImageView iv_leftside = view.findViewById(com.xx.reader.R.id.iv_leftside_medal);
        ImageView iv_rightside= view.findViewById(com.xx.reader.R.id.iv_rightside_medal);
        TextView tv_rank = view.findViewById(com.xx.reader.R.id.tv_seq_medalshare);
        TextView tv_des = view.findViewById(com.xx.reader.R.id.tv_des_medal);
        TextView tv_txt = view.findViewById(com.xx.reader.R.id.tv_txt_medal);
        ImageView qrview = view.findViewById(com.xx.reader.R.id.iv_qrcode_medalshare);

        String logo = LoginManager.getLoginUser().getAvatarUrl();
        if (TextUtils.isEmpty(logo)) {
            throw new Exception();
        }

        // Blocks for up to 20 seconds. The wait happens inside the ReaderIOTask queued by
        // createMedalSharePic.
        Bitmap logo_bm = YWImageLoader.getBitmapWithTimeout(context, logo, 20L, TimeUnit.SECONDS);
        if (logo_bm == null) {
            throw new Exception();
        }

        uciv_logo.setImageBitmap(logo_bm);

        String name = LoginManager.getLoginUser().getNickname();
        if(!TextUtils.isEmpty(name)){
           tv_name.setText(name);
        }

        String medalName = m.getMedalName();
        if(!TextUtils.isEmpty(medalName)){
            tv_medal_name.setText(medalName);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // createTime is taken as epoch milliseconds, and the fixed text is appended after the
        // date.
        String time = simpleDateFormat.format(new Date(m.getCreateTime()));
        if(!TextUtils.isEmpty(time)){
           tv_time.setText(time+"\u83b7\u5f97\u8be5\u52cb\u7ae0");
        }

        String medalIcon = m.getMedalIcon();
        if(TextUtils.isEmpty(medalIcon)){
            throw new Exception();
        }
        Bitmap medalIcon_bm  = YWImageLoader.getBitmapWithTimeout(context, medalIcon, 20L, TimeUnit.SECONDS);
        if (medalIcon_bm == null) {
            throw new Exception();
        }
        iv_medal.setImageBitmap(medalIcon_bm);

        // A nonzero rank, for example 3, shows both side images and puts 3 between the two fixed
        // texts of the rank line. Zero hides the side images, clears the line and shows the
        // divider in their place.
        int rank = m.getRank();
        if(rank !=0){
            iv_leftside.setVisibility(View.VISIBLE);
            iv_rightside.setVisibility(View.VISIBLE);
            divider_medal.setVisibility(View.GONE);
            tv_rank.setText("\u7b2c"+rank+"\u4f4d\u83b7\u5f97\u8be5\u52cb\u7ae0");
        }else{
            iv_leftside.setVisibility(View.GONE);
            iv_rightside.setVisibility(View.GONE);
            tv_rank.setText("");
            divider_medal.setVisibility(View.VISIBLE);
        }

        String iontro = m.getMedalIntro();
        if(!TextUtils.isEmpty(iontro)){
            tv_des.setText(iontro);
        }

        String medalText = m.getMedalText();
        if(!TextUtils.isEmpty(medalText)){
           tv_txt.setText(medalText);
        }

        // The white share-picture colour resource becomes the QR code's background. The owner id
        // may be empty, in which case generateQRCode falls back to the logged-in user.
        generateQRCode(context,com.xx.reader.R.id.iv_qrcode_medalshare,context.getResources().getColor(com.xx.reader.R.color.shareimage_bg_white),qrview,m.getOwerUserId());

    }

    /**
     * The inflated view is never attached to a window, so it is measured and laid out here with
     * EXACTLY specs before drawing. For example, a 1080px-wide screen at density 3 gives 1080 by
     * 1920 pixels, which is about 8.3 MB in ARGB_8888.
     */
    private static Bitmap loadBitmapFromView(Context context, View v) {
        int windowWidth = YWDeviceUtil.getScreenWidth();
        int height = YWCommonUtil.dpToPx(640.0F);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(windowWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        v.measure(widthSpec, heightSpec);
        v.layout(0, 0, windowWidth, height);
        Bitmap bitmap = Bitmap.createBitmap(windowWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Renders the view and passes the bitmap and the callback to BackImageUtil.saveImage, which
     * decides where the file goes.
     */
    private static void saveShareImage(Context context, View view, SaveImageCallBack callBack) throws Exception {
        Bitmap bitmap = loadBitmapFromView(context, view);
        BackImageUtil.saveImage(context, bitmap, callBack);
    }

    /**
     * optString gives an empty string for missing keys, so absent fields do not throw. Malformed
     * JSON, or a failure while building or showing the dialog, ends in the catch, which shows a
     * fixed toast and prints the stack trace.
     */
    public static void shareMedalHall(Activity currentActivity, String shareInfoStr) {
        try {
            JSONObject shareInfoObj = new JSONObject(shareInfoStr);
            String shareLinkUrl = shareInfoObj.optString("shareLinkUrl");
            String shareImageUrl = shareInfoObj.optString("shareImageUrl");
            String shareTitle = shareInfoObj.optString("shareTitle");
            String shareIntro = shareInfoObj.optString("shareIntro");

            final ShareRequestForPage shareRequest = (ShareRequestForPage) new ShareRequestForPage(currentActivity)
                    .setSummary(shareLinkUrl)
                    .setShareUrl(shareImageUrl)
                    .setSourceName(shareTitle)
                    .setText(shareIntro)
                    .setTitle(null);
            YWRouter.getProvider(IShareClientApi.class).createShareDialog(currentActivity, shareRequest).show();
        } catch (Exception e) {
            ReaderToast.makeTextWithMessage(currentActivity,
                    "\u89e3\u6790\u5206\u4eab\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * A Toast needs a Looper thread, so the message is posted to the context's main looper.
     * Callers reach this from inside the IO task.
     */
    private static void showFailToast(Context context) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(context, "\u56fe\u7247\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Does the actual work for both other overloads. Inflating, fetching images and drawing all
     * happen in the queued ReaderIOTask, not in the calling method.
     */
    public static void createMedalSharePic(final Context context, final Medal m, final SaveImageCallBack saveImageCallBack) {
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                View view = LayoutInflater.from(context).inflate(com.xx.reader.R.layout.layout_medal_share, null);
                // A null inflated view is handled like any other failure: the toast is shown and
                // no image is made.
                if (view == null) {
                    showFailToast(context);
                    return;
                }
                try {
                    initView(context, view, m);

                    // Saving starts only after initView completes. If initView throws, nothing is
                    // saved, saveImageCallBack is not invoked, and only the toast appears.
                    saveShareImage(context, view, saveImageCallBack);
                } catch (Exception e) {
                    showFailToast(context);
                }
            }
        });
    }
}
