/*
 * Hands out image request configs for avatars, covers, placeholders and decorations through one
 * lazily created singleton. Every config starts from newBuilder, a builder taken from the global
 * request config, and then sets placeholder and error drawables, disk cache mode, circle crop,
 * corner radius, size or a transformation. Methods backed by a field build their config on the
 * first call and return that same object afterwards; the others build a new object on each call.
 * The synchronized methods share the instance lock, so two threads cannot both fill the same
 * field.
 */
package com.qq.reader.common.imageloader;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.imageloader.transFormation.WidthTransFormation;
import com.xx.reader.basic.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.RequestOptionsConfig;

public class YWImageOptionUtil {

    /**
     * Created on the first getInstance call and not replaced afterwards.
     */
    private static YWImageOptionUtil instance;

    private RequestOptionsConfig.RequestConfig translucentConfig; // 透明色占位图
    private RequestOptionsConfig.RequestConfig savedDecoConfig; // 已佩戴的头像挂件
    private RequestOptionsConfig.RequestConfig defaultImageConfig; // 默认占位图
    private RequestOptionsConfig.RequestConfig plainConfig; // 没有任何配置
    private RequestOptionsConfig.RequestConfig bookStoreCoverConfig; // 书城默认封面色
    /**
     * Circle-cropped user icon with automatic disk cache, filled by userIconDefaultConfig.
     */
    private RequestOptionsConfig.RequestConfig userIconConfig;
    private RequestOptionsConfig.RequestConfig userCenterConfig; // 用户中心的头像
    private RequestOptionsConfig.RequestConfig authorPageConfig; // 作者页头像
    /**
     * Transparent placeholder and error image, filled by translucentDefaultImageConfig; it is a
     * separate object from translucentConfig even though it is built with the same calls.
     */
    private RequestOptionsConfig.RequestConfig translucentDefaultConfig;
    /**
     * Filled by userIconRoundCachedConfig; built with the same calls as userIconConfig but held
     * apart.
     */
    private RequestOptionsConfig.RequestConfig userIconCachedConfig;
    /**
     * Automatic disk cache with circle crop and no placeholder, filled by
     * plainDefaultConfigAutoDiskCache.
     */
    private RequestOptionsConfig.RequestConfig autoDiskCacheConfig;
    private RequestOptionsConfig.RequestConfig defaultAvatarConfig; // 默认头像
    private RequestOptionsConfig.RequestConfig myMessageConfig; // 消息默认头像
    private RequestOptionsConfig.RequestConfig grayConfig; // 灰色圆角占位图
    private RequestOptionsConfig.RequestConfig bigAvatarConfig; // 大头像默认图
    /**
     * Circle-cropped big-avatar placeholder with no disk cache mode set, filled by
     * bigAvatarNoDiskCacheConfig.
     */
    private RequestOptionsConfig.RequestConfig bigAvatarNoDiskConfig;
    /**
     * Circle-cropped author head icon with automatic disk cache, filled by authorHeadCircleConfig.
     */
    private RequestOptionsConfig.RequestConfig authorHeadConfig;
    /**
     * A 144 by 80 dp center-crop size, converted to pixels when the field is first filled.
     */
    private RequestOptionsConfig.RequestConfig scaledDefaultConfig;
    /**
     * Static and unsynchronized, it reads the global config at call time, so each cached config
     * keeps the base that was current when it was first built.
     */
    public static RequestOptionsConfig.RequestConfig.Builder newBuilder() {
        return RequestOptionsConfig.getRequestConfig().newBuilder();
    }

    /**
     * get object
     *
     * @return singleton object
     */
    public static synchronized YWImageOptionUtil getInstance() {
        if (instance == null) {
            instance = new YWImageOptionUtil();
        }
        return instance;
    }

    /**
     * Nothing is added to the base: no placeholder, no error image and no disk cache mode.
     */
    public synchronized RequestOptionsConfig.RequestConfig plainDefaultConfig() {
        if (plainConfig == null) {
            plainConfig = newBuilder().build() ;
        }
        return plainConfig;
    }

    public synchronized RequestOptionsConfig.RequestConfig translucentPlaceholderConfig() {
        if (translucentConfig == null) {
            int translucentResId = R.drawable.translucent;
            // Because error uses the same drawable, a failed load also stays transparent.
            translucentConfig = newBuilder().placeholder(translucentResId).error(translucentResId).build();
        }
        return translucentConfig;

    }

    /** An avatar decoration being previewed: a transparent picture, nothing drawn until it loads. */
    public synchronized RequestOptionsConfig.RequestConfig getDecoOptions() {
        // Returns the same object that translucentPlaceholderConfig caches.
        return translucentPlaceholderConfig();
    }

    /** The avatar decoration the user has put on: as the preview, and kept in the disk cache. */
    public synchronized RequestOptionsConfig.RequestConfig getSavedDecoOptions() {
        // Differs from translucentConfig only by the disk cache call, so it needs a field of its
        // own.
        if (savedDecoConfig == null) {
            int translucentResId = R.drawable.translucent;
            savedDecoConfig = newBuilder().placeholder(translucentResId).error(translucentResId)
                    .diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).build();
        }
        return savedDecoConfig;
    }

    /** A font's preview icon in the font list: nothing drawn until it loads (the font's name shows instead). */
    public synchronized RequestOptionsConfig.RequestConfig getFontIconOptions() {
        // Shares the cached translucent object with the decoration preview.
        return translucentPlaceholderConfig();
    }

    public synchronized RequestOptionsConfig.RequestConfig defaultConfig() {
        if (defaultImageConfig == null) {
            // Only a placeholder is set here; no error drawable is given.
            defaultImageConfig = newBuilder().placeholder(R.drawable.default_img_src).build()  ;
        }
        return defaultImageConfig;
    }

    /**
     * Unsynchronized and uncached because it reads no fields, so each call returns a new object.
     */
    public RequestOptionsConfig.RequestConfig resourceSizedConfig(int resourceId, int width, int height) {
        return newBuilder().placeholder(resourceId).width(width).height(height).build();
    }

    public RequestOptionsConfig.RequestConfig resourceConfig(int resourceId) {
        // Passes 0 for both width and height along with the given placeholder.
        return resourceSizedConfig(resourceId, 0, 0);
    }



    /*
     * 用户头像
     */
    public synchronized RequestOptionsConfig.RequestConfig userIconDefaultConfig() {
        if (userIconConfig == null) {
            // Built once with the default user icon, automatic disk cache and circle crop.
            userIconConfig = newBuilder().placeholder(R.drawable.skin_user_center_default_user_icon).diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build()  ;
        }
        return userIconConfig ;
    }

    public synchronized RequestOptionsConfig.RequestConfig defaultAvatarCachedConfig() {
        if (defaultAvatarConfig == null) {
            // The same drawable serves as placeholder and error, so a failed load still shows the
            // default avatar.
            defaultAvatarConfig = newBuilder().diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).build()  ;
        }
        return defaultAvatarConfig ;
    }


    public synchronized RequestOptionsConfig.RequestConfig bigAvatarNoDiskCacheConfig() {
        if (bigAvatarNoDiskConfig == null) {
            // Unlike bigAvatarConfig there is no diskCache call, so the mode is whatever the base
            // config holds.
            bigAvatarNoDiskConfig = newBuilder().placeholder(R.drawable.localstore_cover_bigavatar_default).circleCrop(true).build()    ;
        }
        return bigAvatarNoDiskConfig;
    }

    public synchronized RequestOptionsConfig.RequestConfig plainDefaultConfigAutoDiskCache() {
        if (autoDiskCacheConfig == null) {
            // Besides automatic disk caching this circle-crops the image; no placeholder or error
            // drawable is set.
            autoDiskCacheConfig = newBuilder().diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build() ;
        }
        return autoDiskCacheConfig;
    }

    public synchronized RequestOptionsConfig.RequestConfig bigAvatarConfig() {
        if (bigAvatarConfig == null) {
            // While loading it shows the big-avatar default, and a failed load falls back to the
            // user-center icon.
            bigAvatarConfig = newBuilder()
                    .placeholder(R.drawable.localstore_cover_bigavatar_default).error(R.drawable.skin_user_center_default_user_icon)
                    .diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).build();
        }
        return bigAvatarConfig;
    }


    public synchronized RequestOptionsConfig.RequestConfig myMessageAvatarConfig() {
        if (myMessageConfig == null) {
            myMessageConfig = newBuilder()
                    .placeholder(R.drawable.my_message_default_avator).diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build() ;
        }
        return myMessageConfig;
    }

    public synchronized RequestOptionsConfig.RequestConfig bookStoreCoverConfig() {
        if (bookStoreCoverConfig == null) {
            // A color resource id goes into the same placeholder and error setters that other
            // configs use for drawables.
            int defaultColor = R.color.book_store_default_cover_color;
            bookStoreCoverConfig = newBuilder().placeholder(defaultColor).error(defaultColor).build() ;
        }
        return bookStoreCoverConfig;
    }

    public synchronized RequestOptionsConfig.RequestConfig userIconCircleConfig() {
        // Built fresh on every call with the same settings as userIconDefaultConfig, so each
        // caller gets a distinct object.
        return newBuilder().placeholder(R.drawable.skin_user_center_default_user_icon)
                .diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build() ;
    }

    public synchronized RequestOptionsConfig.RequestConfig medalConfig() {
        // New object each call with the medal placeholder, automatic disk cache and circle crop.
        return newBuilder().placeholder(R.drawable.icon_user_center_medal_default).diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build();
    }

    public synchronized RequestOptionsConfig.RequestConfig sizedConfig(int width, int height) {
        // New object each call with a gray placeholder and the given size.
        return newBuilder().placeholder(R.drawable.skin_gray100).width(width)
                .height(height).build();
    }

    public synchronized RequestOptionsConfig.RequestConfig previewBackConfig() {
        // New object each call with automatic disk cache.
        return newBuilder().placeholder(R.drawable.ic_read_back_preview_default)
                .diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).build();
    }

    public synchronized RequestOptionsConfig.RequestConfig authorHeadCircleConfig() {
        if (authorHeadConfig == null) {
            authorHeadConfig = newBuilder()
                    .placeholder(R.drawable.author_headicon_default)
                    .diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build()  ;
        }
        return authorHeadConfig;
    }

    public synchronized RequestOptionsConfig.RequestConfig roundedGrayConfig() {

        if (grayConfig == null) {
            // The 2 dp radius is converted to pixels once, about 6 px at density 3, and the cached
            // config keeps that value.
            grayConfig = newBuilder().placeholder(R.drawable.skin_gray100).setRadius(YWCommonUtil.dpToPx(2.0f)).build()   ;
        }
        return grayConfig ;

    }

    public synchronized RequestOptionsConfig.RequestConfig roundedGrayConfigWithRadius(int radius) {

        // radius goes straight to setRadius, which roundedGrayConfig feeds from dpToPx, so callers
        // pass pixels.
        return newBuilder().placeholder(R.drawable.skin_gray100).setRadius(radius).build()    ;
    }

    public synchronized RequestOptionsConfig.RequestConfig scaledCenterCropConfig() {
        if(scaledDefaultConfig == null) {
            // At density 2 this is 288 by 160 px, and the size is fixed by the first call because
            // the result is cached.
            scaledDefaultConfig = newBuilder().placeholder(R.drawable.default_img_src).width(YWCommonUtil.dpToPx(144.0f))
                    .height(YWCommonUtil.dpToPx(80.0f)).scaleType(RequestOptionsConfig.RequestConfig.ScaleType.CENTER_CROP).build()  ;
        }
        return scaledDefaultConfig;
    }

    public synchronized RequestOptionsConfig.RequestConfig widthConfig(Context context, int maxWidth) {

        // A new WidthTransFormation is created on each call with maxWidth and the application
        // context instead of the caller's context.
        return newBuilder().placeholder(R.drawable.skin_gray100).transformation(new WidthTransFormation(context.getApplicationContext(), maxWidth)).build();

    }

    public synchronized RequestOptionsConfig.RequestConfig shufenConfig() {
        // New object each call with automatic disk cache.
        return newBuilder().placeholder(R.drawable.xx_default_shufen).diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).build();
    }

    public synchronized RequestOptionsConfig.RequestConfig userCenterConfig() {
        if (userCenterConfig == null) {
            // The same icon is used for loading and for failure.
            userCenterConfig = newBuilder().placeholder(R.drawable.skin_user_center_default_user_icon).error(R.drawable.skin_user_center_default_user_icon).diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).build()  ;
        }
        return userCenterConfig ;
    }

    public synchronized RequestOptionsConfig.RequestConfig authorPageConfig() {
        if (authorPageConfig == null) {
            // Built once with the author page icon, automatic disk cache and circle crop.
            authorPageConfig = newBuilder().
                    placeholder(R.drawable.skin_author_page_default_icon).
                    diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build()  ;
        }
        return authorPageConfig ;
    }

    public synchronized RequestOptionsConfig.RequestConfig authorPageFanConfig() {
        // Unlike the other author page configs, no disk cache mode is set and the fan icon is the
        // placeholder.
        return newBuilder().
                placeholder(R.drawable.author_page_fan_default_icon).circleCrop(true).build()    ;
    }

    public synchronized RequestOptionsConfig.RequestConfig authorPageCircleConfig() {
        // Same calls as authorPageConfig, but a new object each call.
        return newBuilder().
                placeholder(R.drawable.skin_author_page_default_icon).
                diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build() ;
    }

    public synchronized RequestOptionsConfig.RequestConfig userIconRoundConfig() {
        // Same settings as userIconCircleConfig; new object each call.
        return newBuilder().
                placeholder(R.drawable.skin_user_center_default_user_icon).
                diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build() ;
    }

    public synchronized RequestOptionsConfig.RequestConfig userIconRoundCachedConfig() {
        if (userIconCachedConfig == null) {
            // Cached counterpart of userIconRoundConfig.
            userIconCachedConfig = newBuilder().
                    placeholder(R.drawable.skin_user_center_default_user_icon).
                    diskCache(RequestOptionsConfig.RequestConfig.DiskCache.AUTOMATIC).circleCrop(true).build() ;
        }
        return userIconCachedConfig ;
    }

    public synchronized RequestOptionsConfig.RequestConfig sizedCachedConfig(int width, int height) {
        // Sets only width and height, with no placeholder and no diskCache call; new object each
        // call.
        return newBuilder().width(width).height(height)
                .build();
    }

    public synchronized RequestOptionsConfig.RequestConfig resourceDefaultConfig(int resId) {
        // Placeholder only; new object each call.
        return newBuilder().placeholder(resId).build();
    }

    public synchronized RequestOptionsConfig.RequestConfig userAvatarConfig(String uuid) {
        // TextUtils.isEmpty treats null and "" alike: "abc" gives userCenterConfig, while null or
        // "" gives bigAvatarConfig, and both results are cached objects.
        if (!TextUtils.isEmpty(uuid)) {
            return userCenterConfig();
        } else {
            return bigAvatarConfig();
        }
    }

    public synchronized RequestOptionsConfig.RequestConfig translucentDefaultImageConfig() {
        if (translucentDefaultConfig == null) {
            int defaultRssource = R.drawable.translucent;
            // Same calls as translucentPlaceholderConfig but cached in its own field, so the two
            // methods return different objects.
            translucentDefaultConfig = newBuilder().placeholder(defaultRssource).error(defaultRssource).build() ;
        }
        return translucentDefaultConfig ;
    }


}
