/*
 * Gives the card feature one entry point into the host app: request headers, image loading and
 * cache settings, login data, A/B-test and stat reporting, night mode, bookshelf and reader
 * navigation, and share links. Nearly every method forwards to a host utility. Those that open
 * screens, add to the shelf or run a link first look up the app's current top activity and do
 * nothing when there is none. State lives on one lazily created instance: the image options cached
 * by loadImage and the last share text and bitmap.
 */
package com.cydanex.bridge.kapai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.abtest_sdk.ABTest;
import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.imageloader.cache.disc.DisCacheDispatch;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.ordinal.ReaderNetTaskHeaderProvider;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.kapai.KapaiShareActivity;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.rdm.RDM;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class KapaiHostProvider {

    private static KapaiHostProvider mInstance;
    private RequestOptionsConfig.RequestConfig kapaiCommonOptions;
    private KapaiHostProvider() {

    }

    public static KapaiHostProvider getInstance() {
        if (mInstance == null) {
            mInstance = new KapaiHostProvider();
        }
        return mInstance;
    }


    /**
     *
     * @return 返回标准的请求头.
     */
    public HashMap<String, String> getBasicHeader() {
        return ReaderNetTaskHeaderProvider.buildBasicHeaders();
    }

    /**
     *
     * @param imageView 展示的View.
     * @param url 图片的显示URL.
     */
    public void loadImage(ImageView imageView, String url) {

        // Options are built once and reused, so the placeholder chosen on the first call serves
        // every later load. API 23 and up gets the regular drawable and 22 and below the compat
        // one; for example, SDK_INT 22 fails the > 22 test.
        if (kapaiCommonOptions == null) {
            RequestOptionsConfig.RequestConfig.Builder commonOptions = RequestOptionsConfig.getRequestConfig().newBuilder();
            if (Build.VERSION.SDK_INT > 22) {
                commonOptions.setPlaceholder(com.xx.reader.R.drawable.kapai_image_placeholder);
            } else {
                commonOptions.setPlaceholder(com.xx.reader.R.drawable.kapai_image_placeholder_compat);
            }
            kapaiCommonOptions = commonOptions.build();
        }
        YWImageLoader.loadImage(imageView, url, kapaiCommonOptions);
    }


    /**
     * 下栽图片的方法, 超时固定为 20 秒.
     *
     * @param url 图片的 url.
     * @return 返回 bitmap.
     */
    public Bitmap getBitmap(String url, long time, TimeUnit timeUnit) {
        // Returns the bitmap directly, so the calling thread waits until the loader yields one or
        // its wait runs out.
        return YWImageLoader.getBitmapWithTimeout(ReaderApplication.getApplicationImp(), url, 20, TimeUnit.SECONDS);
    }


    public void preloadImage(String url, final ImagePreloadListener<Drawable> preloadListener) {
        // Preloads with default request options built anew here, not the cached card options, so
        // no card placeholder applies; the outcome reaches preloadListener through the listener
        // below.
        YWImageLoader.preloadImage(ReaderApplication.getApplicationImp(), url, RequestOptionsConfig.getRequestConfig().newBuilder().build(), new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // The resource is cast to Drawable, so this path expects drawables. The listener's
                // boolean is handed back to Glide, where true marks the event as consumed and
                // keeps Glide from also passing the result to the target.
                return handleResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                // 异常的处理.
                if (preloadListener != null) {
                    return preloadListener.onLoadFailed();
                }
                return false;
            }

            public boolean handleResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                // With no listener this returns false, letting Glide carry on with its default
                // handling.
                if (preloadListener != null) {
                    return preloadListener.onResourceReady(resource);
                }
                return false;
            }
        });
    }

    /**
     * 获取ABtest中的实验数组.
     *
     * @return 实验数组Id 字符串.
     */
    public String getABTestAllExpIdStr() {
        return ABTest.getInstance().getReportString();
    }


    public void reportRDM(String tag, Map<String, String> data) {
        RDM.stat(tag, data, ReaderApplication.getApplicationImp());
    }

    public boolean isLogin() {
        return LoginManager.isLoggedIn();
    }

    public String getLoginUIN() {
        return LoginManager.getLoginUser().getUin();
    }


    public String getImageLoaderCachePath() {
        return DisCacheDispatch.cacheDirPath;
    }


    public void goReaderPageActivity(long bid, int position, long flag) {
        Activity activity = ReaderApplication.getInstance().getTopAct();

        // With no top activity nothing opens and the caller is not told. The book id goes on as
        // its decimal string, for example 1024 becomes "1024".
        if (activity != null) {
            JumpActivityUtil.openReaderPage(activity, String.valueOf(bid), position, flag, null);
        }
    }

    public boolean isBookMarkExist(long bid) {
        return BookshelfDbHelper.getInstance().getMarkById(String.valueOf(bid)) != null;
    }

    public void addToBookShelf(long bid) {
        Activity activity = ReaderApplication.getInstance().getTopAct();
        if (activity != null) {
            JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(activity);
            jsAddToBookShelf.addById(String.valueOf(bid), "1");
        }
    }

    public void executeQURLJump(String qURL) throws Exception {
        Activity activity = ReaderApplication.getInstance().getTopAct();
        // Any exception from running the link reaches the caller; with no top activity the link is
        // not run at all.
        if (activity != null) {
            URLCenter.excuteURL(activity, qURL, null);
        }
    }

    public String generateKapaiShareQURL(int cardId){
        // Returns null before building anything when no user is logged in or the user object is
        // missing.
        if(!LoginManager.isLoggedIn() || LoginManager.getLoginUser() == null){
            return null;
        }
        String encodeQURL = null;
        try {
            // The deep link is formatted first, so cardId 42 ends it with "&cardId=42". The whole
            // link is then URL-encoded as UTF-8, turning its ':', '/', '?', '&' and '=' into
            // percent escapes so it fits as one value after the share base URL.
            encodeQURL = URLEncoder.encode(String.format(Locale.getDefault(), "uniteqqreader://nativepage/cardlibrary/detail?userId=%s&cardId=%d" ,LoginManager.getLoginUser().getUin(), cardId),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return AppUrlConfig.KAPAI_SHARE_URL + encodeQURL;
    }

    public String getLoginUserNickName() {
        // Null comes back in three cases: logged out, no user object, or a user without a
        // nickname; the avatar getter below applies the same checks.
        if (!LoginManager.isLoggedIn() || LoginManager.getLoginUser() == null || LoginManager.getLoginUser().getNickname() == null) {
            return null;
        }
        return LoginManager.getLoginUser().getNickname();
    }

    public String getLoginUserAvatarUrl() {
        if (!LoginManager.isLoggedIn() || LoginManager.getLoginUser() == null || LoginManager.getLoginUser().getAvatarUrl() == null) {
            return null;
        }
        return LoginManager.getLoginUser().getAvatarUrl();
    }

    public boolean isNightMode() {
        return NightModeUtil.isNightMode();
    }

    /**
     * Last share text and bitmap, kept on the singleton after showKapaiShareDialog returns; they
     * are overwritten even when no share screen is started.
     */
    public String kapaiShareDetailInfo;
    public Bitmap kapaiShareBitmap;


    public void showKapaiShareDialog(String detailStr, Bitmap bitmap){
        this.kapaiShareDetailInfo = detailStr;
        this.kapaiShareBitmap = bitmap;
        Activity topActivity = ReaderApplication.getInstance().getTopAct();
        // The share screen opens only from a top activity that is not finishing, so nothing is
        // started from a screen that is closing.
        if (topActivity != null && !topActivity.isFinishing()) {
            Intent detailIntent = new Intent(topActivity, KapaiShareActivity.class);
            topActivity.startActivity(detailIntent);
        }
    }

    public int getImageLoaderCacheSize() {
        return 1024 * 1024 * 50;
    }
}
