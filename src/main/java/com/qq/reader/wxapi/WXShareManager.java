/*
 * Sends shares and mini-program launches to WeChat through the open SDK API that WXApiManager
 * supplies, using a process-wide singleton bound to the application context. Three entry points
 * take ShareRequestData (mini-program by type, timeline and session); each checks that WeChat is
 * installed, fills in defaults and dispatches to a typed sender. Each sender builds a
 * WXMediaMessage holding an image, webpage or mini-program object, attaches a thumbnail, adds a
 * JSON transaction from RequestTransactionBuilder and calls sendReq. The mini-program senders read
 * the program id and type from WXAppShareConfig and the page path from MiniAppShareConfig, and all
 * of them target the session scene.
 */
package com.qq.reader.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.share.MiniAppShareConfig;
import com.qq.reader.share.ShareListener;
import com.qq.reader.share.server.api.MiniAppShareEnum;
import com.qq.reader.share.server.api.ShareRequestData;
import com.qq.reader.share.server.api.ShareServerRuntime;
import com.qq.reader.view.ReaderToast;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xx.reader.WXApiManager;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.xx.reader.R;

import java.io.File;
import java.net.URLEncoder;

public class WXShareManager {
    /**
     * Lazily created singleton: getInstance builds it on the first call with whatever context is
     * passed, and later contexts are ignored.
     */
    private static WXShareManager instance;
    private Context context;
    private static Boolean defaultFalse = false;
    private SendMessageToWX.Req pendingReq = null;
    private GetMessageFromWX.Resp pendingResp = null;
    ReaderToast toast;

    private WXShareManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity; the toast is
        // built once with empty text.
        this.context = context.getApplicationContext();
        toast = ReaderToast.makeTextWithMessage(this.context, "", Toast.LENGTH_SHORT);
    }

    public static WXShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WXShareManager(context);
        }
        return instance;
    }

    /**
     * 获取可分享的Uri, 微信版本支持且SDK版本不低于24时，使用FileProvider
     */
    private String getShareUri(Context context, String filePath) {
        // With no context there is nothing to grant a URI through, so the raw path is returned.
        if (context == null) {
            return filePath;
        }
        // The FileProvider route is taken only when the installed WeChat reports a supported API
        // of at least 0x27000D00 and the device runs API 24 or later; otherwise the plain file
        // path is passed.
        if (getWXApi().getWXAppSupportAPI() >= 0x27000D00 && Build.VERSION.SDK_INT >= 24) {
            File file = new File(filePath);
            // FileProvider cannot map a file that does not exist, so its path is returned
            // unchanged.
            if (!file.exists()) {
                return filePath;
            }
            // The authority comes from ShareServerRuntime.getAppKey() and must match a declared
            // FileProvider, otherwise getUriForFile throws.
            Uri fUri = FileProvider.getUriForFile(context, ShareServerRuntime.getAppKey(), file);
            // Read permission on the content URI is granted to the WeChat package, and the URI
            // string is then returned in place of the path.
            context.grantUriPermission("com.tencent.mm", fUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fUri.toString();
        }
        return filePath;
    }

    public IWXAPI getWXApi() {
        // Each call asks WXApiManager for the API instance instead of caching it in this class.
        return WXApiManager.INSTANCE.getWeixinApi(context.getApplicationContext());
    }

    public boolean isWXAppInstalled2() {
        return getWXApi().isWXAppInstalled();
    }


    /**
     * 应用间跳转：打开小程序
     *
     * @param userName 小程序原始id
     */
    public void launchMiniProgram(String userName, String path) {
        // An empty or null path leaves req.path at its default. The type is fixed to release here,
        // whereas the shares read WXAppShareConfig.miniProgramType.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        if (!TextUtils.isEmpty(path)) {
            req.path = path;
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//正式版:0，测试版:1，体验版:2
        getWXApi().sendReq(req);
    }

    /**
     * 分享图片
     *
     * @param type         分享场景 0：会话 1：朋友圈
     * @param imagePath    图片路径
     * @param imageType    为1时直接解码图片数据分享
     * @param disableToast 是否禁用Toast
     */
    public void shareImage(Activity activity, final int type, final String imagePath,
                           final int imageType, final boolean disableToast) {
        // Nothing is sent for an empty path.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        WXMediaMessage msg = null;
        Bitmap bmp;
        // With imageType 1 the image is decoded as RGB_565 (two bytes per pixel instead of four
        // for ARGB_8888) and embedded as pixels. If decoding fails, the object carries the raw
        // path instead.
        if (imageType == 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeFile(imagePath, options);
            if (bmp != null) {
                WXImageObject imgObj = new WXImageObject(bmp);
                msg = new WXMediaMessage(imgObj);
            } else {
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(imagePath);
                msg = new WXMediaMessage(imgObj);
            }
        } else {
            // For any other imageType only a path is sent, which getShareUri turns into a content
            // URI when WeChat and the OS allow it.
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(getShareUri(context, imagePath));
            msg = new WXMediaMessage(imgObj);
        }
        // The thumbnail is decoded separately, sampled toward 300x300. If that decode fails, the
        // method returns and nothing is sent, even though the main image object was already built.
        bmp = YWBitmapUtil.decodeSampledBitmap(imagePath, 300, 300, false);
        if (bmp == null) {
            return;
        }
        // 缩略图过大时压缩
        if (bmp.getByteCount() / 1024 > 37) {
            // Example: a 300x300 thumbnail at four bytes per pixel is 360000 bytes, or 351 after
            // integer division by 1024. That exceeds 37, so the bitmap is compressed with a 37.0F
            // target and decoded back into a new bitmap.
            byte[] bytes = YWBitmapUtil.compressToBytes(bmp, 37.0F);
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        msg.setThumbImage(bmp);

        String transaction = null;

        // The transaction holds the scene, the image path, the toast flag and the activity tag. If
        // building it throws, the error is logged and the request goes out with a null
        // transaction.
        try {
            transaction = new RequestTransactionBuilder()
                    .putParam("share_type", type)
                    .putParam("share_targeturl", imagePath)
                    .putParam("disableToast", disableToast)
                    .putUniqueTag(activity)
                    .toJson();

        } catch (Exception ex) {
            Logger.e("WXApiManager", ex.getMessage());
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // type serves as both the transaction's share_type and the scene: 0 for session, 1 for
        // timeline.
        req.scene = type;
        getWXApi().sendReq(req);
    }

    /**
     * 分享网页链接
     *
     * @param activity     Activity
     * @param type         分享类型，写入transaction
     * @param title        分享图标下方的标题
     * @param coverBitmap  图标
     * @param description  分享链接的描述
     * @param webpageUrl   分享的链接
     * @param shareType    0：会话 1： 朋友圈
     * @param disableToast 是否禁用Toast
     */
    public void shareWebpage(final Activity activity, final int type, final String title, Bitmap coverBitmap, final String description, final String webpageUrl, final int shareType, boolean disableToast) {
        WXWebpageObject webpage = new WXWebpageObject(webpageUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // description and title are cut to their first 100 characters, so a 150-character title
        // keeps characters 0 to 99. A null value throws NullPointerException before anything is
        // sent.
        msg.description = description.length() > 100 ? description.substring(0, 100) : description;
        msg.title = title.length() > 100 ? title.substring(0, 100) : title;
        msg.setThumbImage(coverBitmap);
        String transaction = null;

        // As in shareImage, a failure here is logged and leaves the transaction null.
        try {
            transaction = new RequestTransactionBuilder()
                    .putParam("share_type", type)
                    .putParam("share_targeturl", webpageUrl)
                    .putParam("disableToast", disableToast)
                    .putUniqueTag(activity)
                    .toJson();

        } catch (Exception ex) {
            Logger.e("WXApiManager", ex.getMessage());
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // The scene comes from shareType while the transaction's share_type comes from type, so
        // the two can differ.
        req.scene = shareType;
        getWXApi().sendReq(req);
    }

    /**
     * 以小程序形式分享网页
     *
     * @param activity     Activity
     * @param compatBitmap 小程序消息封面的Bitmap
     * @param compatUrl    分享封面图片链接
     * @param appMsgUrl    兼容低版本的网页链接，也作为小程序内打开的链接
     * @param title        小程序消息标题
     * @param pageTitle    网页标题
     * @param disableToast 是否禁用Toast
     */
    public void shareWebPage(final Activity activity, final Bitmap compatBitmap,
                             final String compatUrl, final String appMsgUrl,
                             final String title, final String pageTitle, final boolean disableToast) throws Exception {
        String trueTitle = title;
        // An empty or null title falls back to the fixed app name, which is used both as the
        // message title and as shareDes in the path.
        if (trueTitle == null || trueTitle.length() == 0) {
            trueTitle = "晨光阅读";
        }

        // appMsgUrl is required because it is both the fallback webpage URL and the linkurl
        // parameter.
        if (appMsgUrl == null || appMsgUrl.length() == 0) {
            throw new Exception("compatUrl not be null");
        }

        // A null bitmap is rejected because it is compressed into thumbData below.
        if (compatBitmap == null) {
            throw new Exception("bitmap not be null");
        }

        String truePageTitle = pageTitle;
        // pageTitle only needs to be non-null, since URLEncoder.encode rejects null; an empty page
        // title becomes an empty title parameter.
        if (truePageTitle == null) {
            truePageTitle = "";
        }

        String transaction = null;

        try {
            transaction = new RequestTransactionBuilder()
                    .putParam("share_targeturl", appMsgUrl)
                    .putParam("disableToast", disableToast)
                    .putUniqueTag(activity)
                    .toJson();

        } catch (Exception ex) {
            Logger.e("WXApiManager", ex.getMessage());
        }

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = appMsgUrl; // 兼容低版本的网页链接
        miniProgram.userName = WXAppShareConfig.userName; // 小程序原始id
        // Each query value is URL-encoded in UTF-8, so '&' becomes %26, '=' becomes %3D and a
        // space becomes '+', and none of them can break the query. compatUrl is not null-checked,
        // so a null value makes encode throw NullPointerException.
        String dstURL = URLEncoder.encode(appMsgUrl, "UTF-8");
        String imageURL = URLEncoder.encode(compatUrl, "UTF-8");
        // The path is the WEB_PAGE page path followed by
        // ?title=…&linkurl=…&shareCover=…&shareDes=…, with the page title as title and the message
        // title as shareDes.
        miniProgram.path = MiniAppShareConfig.getPagePath(MiniAppShareEnum.WEB_PAGE) + "?title=" + URLEncoder.encode(truePageTitle, "UTF-8") +
                "&linkurl=" + dstURL + "&shareCover=" + imageURL + "&shareDes=" + URLEncoder.encode(trueTitle, "UTF-8");
        miniProgram.miniprogramType = WXAppShareConfig.miniProgramType;// 正式版:0，测试版:1，体验版:2
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = trueTitle;   // 小程序消息title
        msg.thumbData = YWBitmapUtil.compressToBytes(compatBitmap, 128.0F);// 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;   // transaction字段用于唯一标识一个请求
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        getWXApi().sendReq(req);
    }

    /**
     * 以小程序形式分享小说阅读页
     *
     * @param activity     Activity
     * @param compatBitmap 微信小程序分享的bitmap
     * @param compatUrl    兼容低版本的网页链接
     * @param title        微信消息title
     * @param bid          小说id
     * @param disableToast 是否禁用Toast
     */
    public void shareReaderPage(final Activity activity, Bitmap compatBitmap, final String compatUrl,
                                final String title, final String bid,
                                boolean disableToast) throws Exception {
        String trueTitle = title;
        // Same default title and bitmap check as shareWebPage. compatUrl and bid are not validated
        // here.
        if (trueTitle == null || trueTitle.length() == 0) {
            trueTitle = "晨光阅读";
        }

        if (compatBitmap == null) {
            throw new Exception("bitmap not be null");
        }

        String transaction = null;

        try {
            transaction = new RequestTransactionBuilder()
                    .putParam("share_targeturl", compatUrl)
                    .putParam("disableToast", disableToast)
                    .putUniqueTag(activity)
                    .toJson();

        } catch (Exception ex) {
            Logger.e("WXApiManager", ex.getMessage());
        }

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = compatUrl; // 兼容低版本的网页链接
        miniProgram.userName = WXAppShareConfig.userName; // 小程序原始id
        // bid is appended without encoding, so "123" gives the READER_PAGE path plus ?bid=123, and
        // a null bid adds the text "null".
        miniProgram.path = MiniAppShareConfig.getPagePath(MiniAppShareEnum.READER_PAGE) + "?bid=" + bid;
        miniProgram.miniprogramType = WXAppShareConfig.miniProgramType;// 正式版:0，测试版:1，体验版:2
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = trueTitle;   // 小程序消息title
        msg.thumbData = YWBitmapUtil.compressToBytes(compatBitmap, 128.0F);// 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;   // transaction字段用于唯一标识一个请求
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        getWXApi().sendReq(req);
    }

    /**
     * 以小程序形式分享主tab-书架页/推荐页
     *
     * @param activity     Activity
     * @param compatBitmap 微信小程序分享的bitmap
     * @param compatUrl    兼容低版本的网页链接
     * @param title        微信消息title
     * @param shareEnum    书架/推荐页分享，见MiniAppShareEnum
     * @param disableToast 是否禁用Toast
     */
    public void shareMainTab(final Activity activity, Bitmap compatBitmap, final String compatUrl,
                             final String title, final MiniAppShareEnum shareEnum,
                             boolean disableToast) throws Exception {
        String trueTitle = title;
        if (trueTitle == null || trueTitle.length() == 0) {
            trueTitle = "晨光阅读";
        }

        if (compatBitmap == null) {
            throw new Exception("bitmap not be null");
        }

        // Only the recommend and shelf tabs are accepted; any other value, including null, throws
        // before a transaction is built.
        if (shareEnum != MiniAppShareEnum.MAINTAB_RECOMMEND && shareEnum != MiniAppShareEnum.MAINTAB_SHELF) {
            throw new Exception("type not be support");
        }

        String transaction = null;

        try {
            transaction = new RequestTransactionBuilder()
                    .putParam("share_targeturl", compatUrl)
                    .putParam("disableToast", disableToast)
                    .putUniqueTag(activity)
                    .toJson();

        } catch (Exception ex) {
            Logger.e("WXApiManager", ex.getMessage());
        }

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = compatUrl;     // 兼容低版本的网页链接
        miniProgram.userName = WXAppShareConfig.userName;    // 小程序原始id
        // The path is the tab's page path alone, with no query string.
        miniProgram.path = MiniAppShareConfig.getPagePath(shareEnum);
        miniProgram.miniprogramType = WXAppShareConfig.miniProgramType;     // 正式版:0，测试版:1，体验版:2
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = trueTitle;   // 小程序消息title
        msg.thumbData = YWBitmapUtil.compressToBytes(compatBitmap, 128.0F);// 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;   // transaction字段用于唯一标识一个请求
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        getWXApi().sendReq(req);
    }

    /**
     * 以小程序形式分享书籍详情页
     *
     * @param activity     Activity
     * @param compatBitmap 微信小程序分享的bitmap
     * @param compatUrl    兼容低版本的网页链接
     * @param title        微信消息title
     * @param bid          小说id
     * @param disableToast 是否禁用Toast
     */
    public void shareBookDetail(final Activity activity, Bitmap compatBitmap,
                                final String compatUrl, final String title,
                                final String bid, boolean disableToast) throws Exception {
        String trueTitle = title;
        if (trueTitle == null || trueTitle.length() == 0) {
            trueTitle = "晨光阅读";
        }

        if (compatBitmap == null) {
            throw new Exception("bitmap not be null");
        }

        // 书籍id必须是数字
        try {
            // Long.valueOf only validates the id: "12345" passes, while "12a" or null throws
            // NumberFormatException, which reaches the caller. The parsed value is discarded and
            // the original string goes into the path.
            Long.valueOf(bid);
        } catch (NumberFormatException e) {
            throw e;
        }

        String transaction = null;
        try {
            transaction = new RequestTransactionBuilder()
                    .putParam("share_targeturl", compatUrl)
                    .putParam("disableToast", disableToast)
                    .putUniqueTag(activity)
                    .toJson();

        } catch (Exception ex) {
            Logger.e("WXApiManager", ex.getMessage());
        }

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = compatUrl;     // 兼容低版本的网页链接
        miniProgram.userName = WXAppShareConfig.userName;    // 小程序原始id
        miniProgram.path = MiniAppShareConfig.getPagePath(MiniAppShareEnum.BOOK_DETAIL) + "?bid=" + bid;
        miniProgram.miniprogramType = WXAppShareConfig.miniProgramType;     // 正式版:0，测试版:1，体验版:2
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = trueTitle;   // 小程序消息title
        msg.thumbData = YWBitmapUtil.compressToBytes(compatBitmap, 128.0F);// 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;   // transaction字段用于唯一标识一个请求
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        getWXApi().sendReq(req);
    }

    public void shareByType(Activity activity, ShareRequestData shareRequestData) {
        // Each ShareRequestData entry point first checks that WeChat is installed; if it is not,
        // it shows a hint toast and does not share.
        if (!WXShareManager.getInstance(activity).isWXAppInstalled2()) {
            ReaderToast.makeText(activity, R.string.wx_share_not_support_api_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty share URL is replaced with MiniAppShareConfig.getServerUrl(), and a missing
        // thumbnail with the share_common drawable. Both are written back into shareRequestData
        // before dispatch, since every mini-program sender rejects a null bitmap.
        if (TextUtils.isEmpty(shareRequestData.getShareUrl())){
            shareRequestData.setShareUrl(MiniAppShareConfig.getServerUrl());
        }
        if (shareRequestData.getThumbnail() == null) {
            Bitmap defaultApp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_common);
            shareRequestData.setThumbnail(defaultApp);
        }
        try {
            // getSummary becomes compatUrl, except for WEB_PAGE, where it becomes appMsgUrl and
            // the share URL becomes compatUrl. getText becomes the title, getTitle becomes bid,
            // and isAutoDismiss becomes disableToast. A type not listed sends nothing.
            switch (shareRequestData.getMiniAppShareType()) {
                case BOOK_DETAIL:
                    shareBookDetail(activity, shareRequestData.getThumbnail(), shareRequestData.getSummary(), shareRequestData.getText(), shareRequestData.getTitle(), shareRequestData.isAutoDismiss());
                    break;
                case READER_PAGE:
                    shareReaderPage(activity, shareRequestData.getThumbnail(), shareRequestData.getSummary(), shareRequestData.getText(), shareRequestData.getTitle(), shareRequestData.isAutoDismiss());
                    break;
                case WEB_PAGE:
                    shareWebPage(activity, shareRequestData.getThumbnail(), shareRequestData.getShareUrl(), shareRequestData.getSummary(), shareRequestData.getText(), shareRequestData.getSourceName(), shareRequestData.isAutoDismiss());
                    break;
                case MAINTAB_RECOMMEND:
                case MAINTAB_SHELF:
                    shareMainTab(activity, shareRequestData.getThumbnail(), shareRequestData.getSummary(), shareRequestData.getText(), shareRequestData.getMiniAppShareType(), shareRequestData.isAutoDismiss());
                    break;
            }
        } catch (Exception e) {
            // Exceptions from the senders, including their validation failures, are printed and
            // swallowed, so the caller sees no error.
            e.printStackTrace();
        }
    }

    public void shareToTimeline(Activity activity, ShareRequestData shareRequestData, ShareListener shareListener) {
        if (!WXShareManager.getInstance(activity).isWXAppInstalled2()) {
            ReaderToast.makeText(activity, R.string.wx_share_not_support_api_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // getMaxLength() of 1 selects an image share. imageType 0 means the image path always goes
        // through getShareUri.
        if (shareRequestData.getMaxLength() == 1) {
            shareImage(activity, 1, shareRequestData.getImageUrl(), 0, shareRequestData.isAutoDismiss());
        } else {
            // The title is the link when there is one. Otherwise it is the source name alone if
            // text is empty, or sourceName + "：" + text; for example, link null, sourceName "A"
            // and text "B" gives "A：B".
            String desc = TextUtils.isEmpty(shareRequestData.getText()) ?
                    shareRequestData.getLink() != null ? shareRequestData.getLink() : shareRequestData.getSourceName() :
                    shareRequestData.getLink() != null ? shareRequestData.getLink() :
                            shareRequestData.getSourceName() + "：" + shareRequestData.getText();
            // The text becomes the description and getSummary becomes the webpage URL; both type
            // and scene are 1, the timeline.
            shareWebpage(activity, 1, desc, shareRequestData.getThumbnail(),
                    shareRequestData.getText(), shareRequestData.getSummary(),
                    1, shareRequestData.isAutoDismiss());
        }
        // onSuccess is called as soon as the request is handed to the SDK, without waiting for
        // WeChat's reply.
        if (shareListener != null) {
            shareListener.onSuccess();
        }
    }

    public void shareToSession(Activity activity, ShareRequestData shareRequestData, ShareListener shareListener) {
        if (!WXShareManager.getInstance(activity).isWXAppInstalled2()) {
            ReaderToast.makeText(activity, R.string.wx_share_not_support_api_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (shareRequestData.getMaxLength() == 1) {
            // Session image shares pass getShareType() as imageType, so a value of 1 embeds
            // decoded pixels, whereas the timeline branch always sends a path.
            shareImage(activity, 0, shareRequestData.getImageUrl(), shareRequestData.getShareType(), shareRequestData.isAutoDismiss());
        } else {
            // Here the source name is the title, with no link fallback; type and scene are both 0,
            // the session.
            shareWebpage(activity, 0, shareRequestData.getSourceName(), shareRequestData.getThumbnail(),
                    shareRequestData.getText(), shareRequestData.getSummary(),
                    0, shareRequestData.isAutoDismiss());
        }
        if (shareListener != null) {
            // As on the timeline branch, onSuccess follows the send directly.
            shareListener.onSuccess();
        }
    }
}
