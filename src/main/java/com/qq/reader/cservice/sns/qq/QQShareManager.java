/*
 * Turns a ShareRequestData into the key/value Bundle the Tencent QQ SDK expects, and sends it to
 * QQ friends (display mode 2) or Qzone (display mode 3). share first calls buildShareBundle, which
 * fills the bundle for each mode. For friend shares of a mini program type, buildShareBundle hands
 * off to addMiniProgramParams, which also writes defaults back into the request. share then picks
 * a UI listener by activity type, gets the Tencent API and calls the SDK method for that mode. Any
 * other display mode gives an empty bundle and no SDK call.
 */
package com.qq.reader.cservice.sns.qq;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.sns.ReaderShareRespon;
import com.qq.reader.share.MiniAppShareConfig;
import com.qq.reader.share.ShareListener;
import com.qq.reader.share.server.api.MiniAppShareEnum;
import com.qq.reader.share.server.api.ShareRequestData;
import com.qq.reader.view.ReaderToast;
import com.tencent.tauth.Tencent;
import com.xx.reader.QQApiManager;
import com.ixlefen.reader.share.server.impl.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class QQShareManager {

    /**
     * Request fields are mapped as written: source name becomes title, text becomes summary,
     * getSummary() becomes targetUrl, and the share URL becomes the image. A max length of 1
     * selects a pure image share instead. Display modes other than 2 and 3 fall through the switch
     * and return an empty bundle.
     */
    public static Bundle buildShareBundle(Activity context, ShareRequestData data) {
        Bundle bundle = new Bundle();
        switch (data.getDisplayMode()) {
            case 3: { //QQ空间
                ArrayList<String> imageUrls = new ArrayList<>();
                if (data.getMaxLength() == 1) {
                    //纯分享图片
                    bundle.putString("summary", "分享图片");
                    bundle.putInt("req_type", 3);
                    // toLocalImageUrl returns its input unchanged, so the image URL goes in as
                    // given.
                    imageUrls.add(toLocalImageUrl(context, data.getImageUrl()));
                } else {
                    bundle.putInt("req_type", 1);
                    bundle.putString("title", data.getSourceName());
                    bundle.putString("summary", data.getText());
                    bundle.putString("targetUrl", data.getSummary());
                    // An empty share URL leaves the list empty, so the check below leaves imageUrl
                    // out of the bundle entirely.
                    if (!TextUtils.isEmpty(data.getShareUrl())) {
                        imageUrls.add(data.getShareUrl());
                    }
                }
                if (imageUrls.size() > 0) {
                    bundle.putStringArrayList("imageUrl", imageUrls);
                }
                break;
            }
            case 2: { //QQ好友
                bundle.putString("site", "https://reader.example");
                bundle.putString("appName", context.getString(R.string.app_name));
                // NONE and WEB_PAGE are sent as plain link or image shares. Every other type, a
                // null type included, goes to addMiniProgramParams, so its WEB_PAGE branch is
                // never reached from here.
                if (data.getMiniAppShareType() == MiniAppShareEnum.NONE
                        || data.getMiniAppShareType() == MiniAppShareEnum.WEB_PAGE) {
                    if (data.getMaxLength() == 1) {
                        // An image-only friend share uses the single imageLocalUrl key with
                        // req_type 5, while Qzone takes a list under imageUrl.
                        bundle.putString("imageLocalUrl", toLocalImageUrl(context, data.getImageUrl()));
                        bundle.putInt("req_type", 5);
                    } else {
                        bundle.putInt("req_type", 1);
                        bundle.putString("title", data.getSourceName());
                        bundle.putString("imageUrl", data.getShareUrl());
                        bundle.putString("targetUrl", data.getSummary());
                        bundle.putString("summary", data.getText());
                    }
                } else {
                    addMiniProgramParams(context, data, bundle);
                }
                break;
            }
        }
        return bundle;
    }

    /**
     * Changes data as well as params: a missing share URL or thumbnail is filled with a default
     * that callers see afterwards. The app id, the type and the text fields are put before the
     * try, so they stay even when building the path fails; req_type then falls back to 1 and
     * mini_program_path is left unset.
     */
    public static void addMiniProgramParams(Activity context, ShareRequestData data, Bundle params) {
        // req_type 7 is replaced only by the catch below. A type with no matching case, such as
        // NONE, keeps 7 with no mini_program_path.
        params.putInt("req_type", 7);
        params.putString("mini_program_appid", "YOUR_QQ_MINI_PROGRAM_APP_ID");
        // Concatenation turns the int into a string, so a test environment sends "4".
        params.putString("mini_program_type", "" + QQMiniAppShareConfig.miniProgramType);
        if (TextUtils.isEmpty(data.getShareUrl())) {
            data.setShareUrl(MiniAppShareConfig.getServerUrl());
        }
        if (data.getThumbnail() == null) {
            data.setThumbnail(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_common));
        }
        String tmpDescription = data.getText();
        if (TextUtils.isEmpty(tmpDescription)) {
            tmpDescription = "示例阅读";
        }
        // The title is the app name here, whatever the request's source name is.
        params.putString("title", context.getString(R.string.app_name));
        params.putString("summary", tmpDescription);
        params.putString("targetUrl", data.getSummary());
        params.putString("imageUrl", data.getShareUrl());
        try {
            String pagePath;
            // A null share type makes this enum switch throw NullPointerException, which the catch
            // turns into req_type 1.
            switch (data.getMiniAppShareType()) {
                case READER_PAGE:
                    //阅读页
                    pagePath = MiniAppShareConfig.getPagePath(MiniAppShareEnum.READER_PAGE) + "?bid=" + data.getTitle();
                    params.putString("mini_program_path", pagePath);
                    break;
                case BOOK_DETAIL:
                    //详情页
                    try {
                        // Parsing only checks that the title is numeric. For a title like "abc",
                        // the NumberFormatException reaches the outer catch, so req_type becomes 1
                        // and no path is set.
                        long bid = Long.valueOf(data.getTitle());
                    } catch (NumberFormatException e) {
                        throw e;
                    }
                    pagePath = MiniAppShareConfig.getPagePath(MiniAppShareEnum.BOOK_DETAIL) + "?bid=" + data.getTitle();
                    params.putString("mini_program_path", pagePath);
                    break;
                case WEB_PAGE:
                    //H5页面
                    if (data.getSummary() == null || data.getSummary().length() == 0){
                        throw new Exception("compatUrl not be null");
                    }
                    // URLEncoder.encode throws on null, so a null source name is replaced by an
                    // empty string, and that value is also written back into data.
                    if (data.getSourceName() == null) {
                        data.setSourceName("");
                    }
                    // Each query value is UTF-8 form-encoded, so a title "A B" becomes "A+B". The
                    // shareCover value is the share URL, which was set from the server default
                    // above if it was empty.
                    pagePath = MiniAppShareConfig.getPagePath(MiniAppShareEnum.WEB_PAGE)
                            + "?title=" + URLEncoder.encode(data.getSourceName(), "UTF-8")
                            + "&linkurl=" + URLEncoder.encode(data.getSummary(), "UTF-8")
                            + "&shareCover=" + URLEncoder.encode(data.getShareUrl(), "UTF-8")
                            + "&shareDes=" + URLEncoder.encode(tmpDescription, "UTF-8");
                    params.putString("mini_program_path", pagePath);
                    break;
                case MAINTAB_SHELF:
                    //书架
                    pagePath = MiniAppShareConfig.getPagePath(MiniAppShareEnum.MAINTAB_SHELF);
                    params.putString("mini_program_path", pagePath);
                    break;
                case MAINTAB_RECOMMEND:
                    //推荐页
                    pagePath = MiniAppShareConfig.getPagePath(MiniAppShareEnum.MAINTAB_RECOMMEND);
                    params.putString("mini_program_path", pagePath);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // With req_type 1 the SDK gets a plain link share built from the title, summary,
            // targetUrl and imageUrl put before the try.
            params.putInt("req_type", 1);
        }
    }

    /**
     * The bundle is built before the try, so an exception there reaches the caller. Only listener
     * creation and the SDK calls are guarded, and a failure there is logged, not rethrown.
     */
    public static void share(final Activity activity, ShareRequestData shareData, final ShareListener listener) {
        Bundle bundle = QQShareManager.buildShareBundle(activity, shareData);
        boolean hasDismiss = shareData.isAutoDismiss();
        try {
            // The targetUrl is null for image-only shares, because those branches of
            // buildShareBundle never set it.
            String url = bundle.getString("targetUrl");
            ReaderShareRespon.QQQZoneUIListener uiListener;
            // Only ReaderBaseActivity hosts get a listener that receives the caller's
            // ShareListener. Other activities get a default listener, and listener is not passed
            // on.
            if (activity instanceof ReaderBaseActivity) {
                uiListener = ReaderShareRespon.getInstance().createShareUIListener(activity, url, listener, hasDismiss);
            } else {
                uiListener = ReaderShareRespon.getInstance().createDefaultUIListener(activity, url, hasDismiss);
            }
            Tencent mTencent = QQApiManager.instance.getTencentApi(activity.getApplicationContext());
            switch (shareData.getDisplayMode()) {
                case 2:
                    // A missing QQ app only produces a toast, and shareToQQ is still called
                    // afterwards.
                    if (mTencent.isQQInstalled(activity) == false) {
                        ReaderToast.makeTextWithMessage(activity, "请先安装手机QQ", 0).show();
                    }
                    mTencent.shareToQQ(activity, bundle, uiListener);
                    break;
                case 3:
                    // This must match buildShareBundle: a max length of 1 was built as req_type 3
                    // for publishToQzone, and anything else as req_type 1 for shareToQzone.
                    if (shareData.getMaxLength() == 1) {
                        mTencent.publishToQzone(activity, bundle, uiListener);
                    } else {
                        mTencent.shareToQzone(activity, bundle, uiListener);
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.e("share", "share ERROR : " + e.toString());
        }
    }

    /**
     * Returns the given URL unchanged and does not use the context.
     */
    private static String toLocalImageUrl(Context context, String shareTmpUrl) {
        return shareTmpUrl;
    }
}
