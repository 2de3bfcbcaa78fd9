/*
 * Fills the news popup layout with a book cover, the sender's avatar and name, the gift, a colored
 * background and a countdown label from one entity and its type config. Binding runs when the base
 * class attaches the container, and image and animation loads finish later on their own. Tapping
 * the countdown only calls slideUp; tapping anywhere else opens the book's detail page first when
 * its id is numeric.
 */
package com.xx.reader.worldnews;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.widget.TextViewCompat;

import com.qq.reader.common.stat.StatisticsUtils;
import com.qq.reader.common.stat.spider.AppStaticDialogStat;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.pagloader.IPagLoaderListener;
import com.qq.reader.pagloader.PagFileLoader;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.MainBridge;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnBitmapListener;

import org.libpag.PAGFile;
import org.libpag.PAGView;

public class XXWorldNewsAnimView extends AbsWorldNewsAnimView {

    private WorldNewsCloudEntity entity;
    private NewsConfig.TypeConfig typeConfig;
    private TextView countdownView;

    public XXWorldNewsAnimView(Context context, WorldNewsCloudEntity entity, NewsConfig.TypeConfig typeConfig){
        // Chains to the base constructor first, so entity and typeConfig are still null if the
        // base class binds during construction.
        this(context);
        this.entity = entity;
        this.typeConfig = typeConfig;
    }

    public XXWorldNewsAnimView(@NonNull Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.xx_layout_world_news;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    void onAttachedContainer(ViewGroup containerView) {
        // The one-argument constructor leaves entity null, so such a view binds nothing and
        // countdownView stays null.
        if (containerView == null || entity == null) {
            Log.w("XXWorldNewsAnimView","onBindView failed.");
            return;
        }
        ImageView bookCover = containerView.findViewById(R.id.xx_worldnews_bookcover);
        ImageView userAvatar = containerView.findViewById(R.id.xx_worldnews_useravatar);
        ImageView gift = containerView.findViewById(R.id.xx_worldnews_gift);
        PAGView giftDynamic = containerView.findViewById(R.id.xx_worldnews_gift_pag);
        TextView userName = containerView.findViewById(R.id.xx_worldnews_username);
        TextView giftDes = containerView.findViewById(R.id.xx_worldnews_gift_des);
        TextView readNowBtn = containerView.findViewById(R.id.xx_worldnews_read_now);
        View thumb = containerView.findViewById(R.id.xx_worldnews_view_thumb);
        ViewGroup mainLayout = containerView.findViewById(R.id.xx_worldnews_mainlayout);
        countdownView = containerView.findViewById(R.id.xx_worldnews_countdown);
        final WorldNewsCloudEntity.Book book = entity.getBook();
        if (book != null) {
            // The digits-only check keeps Long.parseLong from throwing on a non-numeric id; with
            // an empty or non-numeric id, neither the cover nor statistics are set.
            if (!TextUtils.isEmpty(book.cbid) && TextUtils.isDigitsOnly(book.cbid)) {
                String coverUrl = UniteCover.getCoverUrl(Long.parseLong(book.cbid));
                YWImageLoader.displayImage(bookCover, coverUrl);
                AppStaticDialogStat appStaticDialogStat = new AppStaticDialogStat("globalmsg", StatisticsUtils.buildMessageJson(book.cbid,entity.getId()));
                StatisticsBinder.bindStatistical(containerView, appStaticDialogStat);
            }
        }
        WorldNewsCloudEntity.User user = entity.getUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.img)) {
                YWImageLoader.displayImage(userAvatar, user.img);
            }
            // The name is set even when the avatar url is empty.
            userName.setText(user.name);
        }
        WorldNewsCloudEntity.Gift giftEntity = entity.getGift();
        // The description needs both gift and book because it names both, e.g. gift "Rose" and
        // book "A" give 赠送"Rose"给《A》.
        if (giftEntity != null && book != null) {
            giftDes.setText("赠送\"" +giftEntity.name+ "\"给《"+ book.name + "》");
            // An animated gift takes priority; exactly one of the two gift views is left visible.
            if (!TextUtils.isEmpty(giftEntity.dynamicImg)){
                gift.setVisibility(View.GONE);
                giftDynamic.setVisibility(View.VISIBLE);
                PagFileLoader.load(giftEntity.dynamicImg, giftDynamic, null, new IPagLoaderListener() {
                    @Override
                    public void onSuccess(String url) {
                        giftDynamic.setComposition(PAGFile.Load(url));
                        giftDynamic.play();
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }else{
                gift.setVisibility(View.VISIBLE);
                giftDynamic.setVisibility(View.GONE);
                YWImageLoader.displayImage(gift, giftEntity.img);
            }
        }

        if (typeConfig != null) {
            //背景样式
            String url = null;
            // The night or day background is chosen when the view binds, not when the mode changes
            // later.
            if (NightModeUtil.isDarkMode()){
                url = typeConfig.getBackgroundUrlNight();
            }else{
                url = typeConfig.getBackgroundUrl();
            }
            YWImageLoader.loadBitmapAsync(mainLayout.getContext(), url, new OnBitmapListener() {
                @Override
                public void onSuccess(@Nullable Bitmap bitmap) {
                    mainLayout.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
                }

                @Override
                public void onFail(@Nullable String errorMsg) {

                }
            }, new RequestOptionsConfig.RequestConfig().useDefaultOptions().setRadius(10).build());
            String fontColor = typeConfig.getFontColorValue();
            //字体颜色
            if (!TextUtils.isEmpty(fontColor)){
                userName.setTextColor(Color.parseColor(fontColor));
                giftDes.setTextColor(Color.parseColor(fontColor));
                readNowBtn.setTextColor(Color.parseColor(fontColor));
                TextViewCompat.setCompoundDrawableTintList(readNowBtn, ColorStateList.valueOf(Color.parseColor(fontColor)));
                thumb.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(fontColor)));
            }
        }

        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideUp();
                EventTrackAgent.onClick(view);
            }
        });


        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same numeric-id check as the cover; the cast needs this view's context
                // to be an Activity.
                if (book != null && !TextUtils.isEmpty(book.cbid) && TextUtils.isDigitsOnly(book.cbid)) {
                    MainBridge.jumpToBookDetail((Activity) getContext(), Long.parseLong(book.cbid), "");
                }
                // slideUp runs even when there is no valid book to open.
                slideUp();
                EventTrackAgent.onClick(view);
            }
        });
    }

    @Override
    public void onCountdownTick(int time) {
        super.onCountdownTick(time);
        // Ticks can arrive before binding or after a binding that returned early, when
        // countdownView is still null.
        if (countdownView != null) {
            // A tick of 5 shows "5秒后关闭".
            countdownView.setText(time + "秒后关闭");
        }
    }
}
