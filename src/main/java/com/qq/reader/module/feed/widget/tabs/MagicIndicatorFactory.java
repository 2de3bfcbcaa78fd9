/*
 * Builds a tab-bar indicator that combines several indicator views in one container. Each tab is
 * sorted by its icon URL into one of three groups: a PAG animation, an image, or the default drawn
 * indicator. Tabs that share the same PAG file, or the same day and night image pair, share one
 * view that is given the list of their tab indexes. Tabs with no URL go to the default indicator,
 * and so do PAG tabs when a PAGView cannot be created on this device. The default view is always
 * added last, even if no tab uses it.
 */
package com.qq.reader.module.feed.widget.tabs;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.Init;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.widget.TabInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import org.libpag.PAGView;

public class MagicIndicatorFactory {
    /**
     * maxVisionCount above 0 is passed to the default view; 0 or less uses its no-argument
     * constructor. strokeWidth and color apply only to the default view.
     */
    public static IPagerIndicator createIndicator(Context context, Integer color, int strokeWidth, int maxVisionCount, List<TabInfo> tabInfoList) {
        final PagAnimPageIndicator indicator = new PagAnimPageIndicator(context);//PagAnim指示器容器
        DefaultIndicatorView defaultIndicator;
        if (maxVisionCount > 0) {
            defaultIndicator = new DefaultIndicatorView(context, maxVisionCount);
        } else {
            defaultIndicator = new DefaultIndicatorView(context);
        }
        defaultIndicator.setColor(color);
        defaultIndicator.setStrokeWidth(strokeWidth);

        Map<String, List<Integer>> pagIndexMap = new HashMap<>();//相同的tab会共用一个pag页面，因此以key-value的形式记录下来
        Map<String, List<Integer>> imageIndexMap = new HashMap<>();
        List<Integer> defaultIndexList = new ArrayList<>();//使用默认指示器的index
        // Checked once per call by actually constructing a PAGView, so the test reflects whether
        // the PAG library works at runtime.
        boolean isPagAvailable = isPagAvailable();
        for (int index = 0; index < tabInfoList.size(); index++) {
            TabInfo tab = tabInfoList.get(index);
            // A null tab gets no indicator at all; its index appears in none of the lists.
            if (tab != null) {
                String pagOrImageUrl = tab.getIconUrl();//tab对应的pag地址
                if (TextUtils.isEmpty(pagOrImageUrl)) {
                    defaultIndexList.add(index);
                } else {
                    // The kind is decided only by the ".pag" suffix; any other non-empty URL is
                    // treated as an image.
                    if (pagOrImageUrl.endsWith(".pag")) {
                        if (isPagAvailable) {
                            List<Integer> pagIndex = pagIndexMap.get(pagOrImageUrl);//是否已经存在相同pag地址的tab了，如果有就添加进去
                            if (pagIndex == null) {
                                pagIndex = new ArrayList<>();
                                pagIndexMap.put(pagOrImageUrl, pagIndex);
                            }
                            pagIndex.add(index);
                        } else {
                            defaultIndexList.add(index);
                            Logger.e("MagicIndicatorFactory", "createFeedTabMagicIndicator--PagAnimFeedGirlView create fail because InjectResult failed!");
                        }
                    } else {
                        // Grouping uses the day URL joined to the night URL with a comma, for
                        // example "a.png,b.png". A null night URL becomes the text "null" in the
                        // key.
                        String key = pagOrImageUrl + "," + tab.getIndicatorNightUrl();
                        List<Integer> imageIndex = imageIndexMap.get(key);//是否已经存在相同图片地址的tab了，如果有就添加进去
                        if (imageIndex == null) {
                            imageIndex = new ArrayList<>();
                            imageIndexMap.put(key, imageIndex);
                        }
                        imageIndex.add(index);

                    }
                }
            }
        }

        Set<String> pagKeys = pagIndexMap.keySet();
        // HashMap iteration order is unspecified, so views are added in no fixed tab order; each
        // view finds its tabs through its own position list.
        for (String pagUrl : pagKeys) {
            PagAnimFeedView feedGirl = new PagAnimFeedView(context);
            feedGirl.setPagFileUrl(pagUrl);
            feedGirl.setPosition(pagIndexMap.get(pagUrl));
            indicator.addIndicator(feedGirl);
        }

        Set<String> imageKeys = imageIndexMap.keySet();
        for (String key : imageKeys) {
            ImageIndicatorView imageView = new ImageIndicatorView(context);
            // The image view receives the combined day,night key, not a single URL.
            imageView.setUrl(key);
            imageView.setPosition(imageIndexMap.get(key));
            indicator.addIndicator(imageView);
        }

        defaultIndicator.setPosition(defaultIndexList);
        indicator.addIndicator(defaultIndicator);

        return indicator;
    }

    public static IPagerIndicator createDefaultIndicator(Context context, Integer color, int strokeWidth, List<TabInfo> tabInfoList) {
        // Passes 0, which makes the default view use its no-argument constructor.
        return createIndicator(context, color, strokeWidth, 0, tabInfoList);
    }

    /**
     * 是否能创建Pag
     */
    private static boolean isPagAvailable() {
        // Any Throwable, including errors raised while loading the native library, is caught and
        // logged, and the check returns false.
        try {
            new PAGView(Init.applicationContext);
            return true;
        } catch (Throwable t) {
            Logger.e("MagicIndicatorFactory", "MagicIndicatorFactory error: " + t.getMessage());
            return false;
        }
    }
}
