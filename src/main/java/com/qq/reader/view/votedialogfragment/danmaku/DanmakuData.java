/*
 * Extends the danmaku entity with vote data (avatar, nickname, ticket counts) and prepares what
 * its item needs in a one-time loadImages pass. That pass fills a shared bitmap map keyed by URLs
 * or by drawable resource ids turned into strings. It stores those keys back into avatarUrl,
 * content and, for type 2, the author field. It also fills empty text with default strings chosen
 * by type and ticket count. When no image can be used, it falls back to a built-in reward entry
 * through applyRewardBean.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.view.votedialogfragment.VoteItemBean;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DanmakuData extends Danmaku {
    /**
     * Guards loadImages so that its work runs once per instance, even when it is called again or
     * from several threads.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    // 头像url
    private String avatarUrl;
    // 昵称
    private String nickname = "书友";
    private int voteCount = 0;
    // 内置奖励样式
    private String content;
    // 月票
    private int monthTicketCount = 0;
    // 推荐票
    private int recommendTicketCount = 0;
    /**
     * Set when applyRewardBean finds no matching reward entry; author and text are then left as
     * they were.
     */
    private boolean fallback = false;

    /**
     * Replaces author with the string form of a drawable resource id from the reward entry:
     * voteCount in night mode, rank otherwise. It decodes that drawable into the cache under the
     * same key, so lookups by getAuthor() find a bitmap. Text is then set from the entry's status
     * string resource.
     */
    private void applyRewardBean(Resources resources, Map<String, Bitmap> bitmapCache) {
        VoteItemBean bean = RewardDataHelper.findRewardItem(this);
        if (bean != null) {
            if (NightModeConfig.isNightMode) {
                setAuthor(String.valueOf(bean.voteCount));
                // The drawable is decoded only when the key is missing, so items with the same
                // entry share one bitmap.
                if (bitmapCache != null && bitmapCache.get(getAuthor()) == null) {
                    bitmapCache.put(getAuthor(), BitmapFactory.decodeResource(resources, bean.voteCount));
                }
            } else {
                setAuthor(String.valueOf(bean.rank));
                if (bitmapCache != null && bitmapCache.get(getAuthor()) == null) {
                    bitmapCache.put(getAuthor(), BitmapFactory.decodeResource(resources, bean.rank));
                }
            }
            setText(ReaderApplication.getApplicationImp().getResources().getString(bean.status));
        } else {
            this.fallback = true;
        }
    }

    public String getContent() {
        return this.content;
    }

    public int getMonthTicketCount() {
        return monthTicketCount;
    }

    public int getRecommendTicketCount() {
        return recommendTicketCount;
    }

    public int getVoteCount() {
        return this.voteCount;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getNickname() {
        return this.nickname;
    }

    public boolean isFallback() {
        return this.fallback;
    }

    public void loadImages(Context context, Map<String, Bitmap> bitmapCache) {
        if (!this.loaded.getAndSet(true)) {
            Bitmap loadResult;
            int avatarSize = YWCommonUtil.dpToPx(24f);
            Resources resources = context.getResources();
            if (TextUtils.isEmpty(this.avatarUrl)) {
                // An empty URL is replaced by the default avatar's resource id as a string, which
                // also serves as its cache key. After this, getAvatarUrl() never returns empty.
                avatarUrl = String.valueOf(R.drawable.default_avatar);
                if (bitmapCache != null && bitmapCache.get(avatarUrl) == null) {
                    bitmapCache.put(getAvatarUrl(), BitmapFactory.decodeResource(resources, R.drawable.default_avatar));
                }
            } else {
                Bitmap cacheBitmap;
                if (bitmapCache != null) {
                    cacheBitmap = bitmapCache.get(avatarUrl);
                } else {
                    cacheBitmap = null;
                }
                // A cached bitmap is reused only if it has a positive size. Otherwise the avatar
                // is fetched at 24 dp, circle-cropped, with a 5-second limit, and a null or empty
                // result is replaced by the decoded default avatar. That result is cached under
                // the URL itself, so later items using the same cache reuse the fallback instead
                // of fetching again.
                if (cacheBitmap == null || cacheBitmap.getWidth() <= 0 || cacheBitmap.getHeight() <= 0) {
                    RequestOptionsConfig.RequestConfig requestOptionsConfig = RequestOptionsConfig.getDefaultConfig().newBuilder().setWidth(avatarSize).setHeight(avatarSize).setCircleCrop(true).build();
                    loadResult = YWImageLoader.fetchBitmap(context, avatarUrl, 5, TimeUnit.SECONDS, requestOptionsConfig);
                    if (loadResult == null || loadResult.getWidth() <= 0 || loadResult.getHeight() <= 0) {
                        loadResult = BitmapFactory.decodeResource(resources, R.drawable.default_avatar);
                    }
                    if (bitmapCache != null) {
                        bitmapCache.put(avatarUrl, loadResult);
                    }
                }
            }
            int iconSize = YWCommonUtil.dpToPx(80f);
            int iconHeightSize = YWCommonUtil.dpToPx(45f);
            // The value from pickStyle is decoded as a drawable resource, and its string form
            // becomes content, the cache key for that style bitmap.
            int rewardStyle = RewardDataHelper.pickStyle(this);
            content = String.valueOf(rewardStyle);
            if (bitmapCache != null && bitmapCache.get(content) == null) {
                bitmapCache.put(content, BitmapFactory.decodeResource(resources, rewardStyle));
            }
            if (getType() == 2) {
                // author为图片地址，加载失败时使用内置奖励图标
                if (TextUtils.isEmpty(getAuthor()) || TextUtils.isEmpty(getText())) {
                    applyRewardBean(resources, bitmapCache);
                } else {
                    Bitmap cacheBitmap;
                    if (bitmapCache != null) {
                        cacheBitmap = bitmapCache.get(getAuthor());
                    } else {
                        cacheBitmap = null;
                    }
                    // A failed 80x45 dp fetch switches author over to the key of the built-in
                    // reward drawable. A successful fetch is cached under the URL, so the author
                    // key still finds it.
                    if (cacheBitmap == null || cacheBitmap.getHeight() <= 0 || cacheBitmap.getWidth() <= 0) {
                        RequestOptionsConfig.RequestConfig requestOptionsConfig = RequestOptionsConfig.getDefaultConfig().newBuilder().setHeight(iconHeightSize).setWidth(iconSize).build();
                        loadResult = YWImageLoader.fetchBitmap(context, getAuthor(), 5, TimeUnit.SECONDS, requestOptionsConfig);
                        if (loadResult == null || loadResult.getHeight() <= 0 || loadResult.getWidth() <= 0) {
                            applyRewardBean(resources, bitmapCache);
                        } else if (bitmapCache != null) {
                            bitmapCache.put(getAuthor(), loadResult);
                        }
                    }
                }
            } else if (getType() == 3) {
                // 推票
                if (TextUtils.isEmpty(getText())) {
                    // Counts 1 to 4 each pick their own default text; 0, negative values and
                    // anything above 4 use the fifth string. Text that is already non-empty is
                    // kept.
                    switch (getRecommendTicketCount()) {
                        case 1:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_recommend_ticket_1));
                            break;
                        case 2:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_recommend_ticket_2));
                            break;
                        case 3:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_recommend_ticket_3));
                            break;
                        case 4:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_recommend_ticket_4));
                            break;
                        default:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_recommend_ticket_5));
                            break;
                    }
                }
            } else if (getType() == 4) {
                // 月票
                if (TextUtils.isEmpty(getText())) {
                    // Uses the same mapping as recommend tickets; for example, a month ticket
                    // count of 7 uses the fifth default string.
                    switch (getMonthTicketCount()) {
                        case 1:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_month_ticket_1));
                            break;
                        case 2:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_month_ticket_2));
                            break;
                        case 3:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_month_ticket_3));
                            break;
                        case 4:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_month_ticket_4));
                            break;
                        default:
                            setText(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.danmaku_def_month_ticket_5));
                            break;
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return getText();
    }
}
