/*
 * A feed card view for a style-7 model that shows one item as a title, a subtitle and tip text
 * beside either a book cover or an icon. bindData picks the item at the model's item index, fills
 * in the texts, and then chooses the image slot: the cover view when the item has image ids,
 * otherwise the icon view. Before choosing, it hides the slot shown by the last bind. When the
 * item has ids but no image URL, the cover rotates through those ids on each bind using
 * coverIndex. Clicks open the item's qurl through the activity given to setActivity and report the
 * click to the statistics helpers.
 */
package com.qq.reader.module.feed.card.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.feed.data.impl.CardChangeAndRefreshUIListener;
import com.qq.reader.module.feed.model.FeedOperationCommonModel;
import com.qq.reader.module.feed.model.FeedOperationFourModelWithImage;
import com.qq.reader.module.feed.model.FeedOperationModelStyle7;
import com.qq.reader.module.feed.util.FeedOperationStatisticsUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单本书，一半图片（封面或图标），一半是名字，描述和提示文字
 */
public class FeedColumnSingleBookOneHalfPicGodView extends HookLinearLayout implements CardChangeAndRefreshUIListener {

    private TextView columnNameView;
    private TextView columnDescView;

    private TextView columnTipView;

    private Activity activity;
    private int modelType;
    private ArrayList<FeedOperationFourModelWithImage> bookItems;
    private String jumpUrl;
    private String statActionId;

    /**
     * A value of -1 means no cover has been rotated yet, and nextCoverIndex moves it to 0 on the
     * first call. It is kept across binds, which is what makes the rotation advance.
     */
    private int coverIndex = -1;
    /**
     * Holds whichever image view, cover or icon, the last bind made visible. It is null until the
     * first bind, since initViews does not look it up.
     */
    private ImageView columnCoverView;

    public FeedColumnSingleBookOneHalfPicGodView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_cover_god_view, this, true);
        initViews();
    }

    public FeedColumnSingleBookOneHalfPicGodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_cover_god_view, this, true);
        initViews();
    }

    // 每次调用轮换到下一张封面，越界后回到第一张
    private int nextCoverIndex(int len) {
        // Example with len 3: successive calls return 0, 1, 2, 0. If len shrinks so the next step
        // reaches or passes it (index 2, len 2), the call returns 0.
        if (coverIndex < 0) {
            coverIndex = 0;
        } else {
            coverIndex++;
            if (coverIndex >= len) {
                coverIndex = 0;
            }
        }
        return coverIndex;
    }

    private void initViews() {
        columnNameView = findViewById(R.id.column_name);
        columnDescView = findViewById(R.id.column_des);
        columnTipView = findViewById(R.id.column_tip);

        // The listener reads jumpUrl, activity and statActionId at click time, so it always
        // follows the latest bind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(jumpUrl) && activity != null) {
                    try {
                        // Any failure while opening the URL is only logged, so the stats and the
                        // pressed flash still run.
                        URLCenter.excuteURL(activity, jumpUrl, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FeedOperationStatisticsUtil.statClick(statActionId);
                    // An extra event carrying the user's preference setting and the action id.
                    HashMap<String, String> map = new HashMap<>();
                    // The empty-string prefix turns the preference value into a String, whatever
                    // its type.
                    map.put("pre", "" + Config.UserConfig.getUserPreference(ReaderApplication.getApplicationImp()));
                    map.put("actionid", statActionId);
                    RDM.stat("event_D243", map, ReaderApplication.getApplicationImp());
                    // Shows the pressed state as click feedback and clears it 100 ms later.
                    setSelected(true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSelected(false);
                        }
                    }, 100);

                }
                // Reported on every click, including clicks that did not navigate.
                EventTrackAgent.onClick(view);
            }
        });
    }

    /**
     * Until this is called, activity stays null and clicks only reach EventTrackAgent.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    // type = 7,data 是图文混排的数据
    @Override
    public void bindData(FeedOperationCommonModel model) {
        if (model == null) {
            return;
        }
        modelType = model.uiStyle;
        statActionId = model.positionId;
        // Only style 7 is handled; other styles just update modelType and statActionId.
        switch (modelType) {
            case 7:
                FeedOperationModelStyle7 modelStyle7 = (FeedOperationModelStyle7) model;
                bookItems = modelStyle7.getItems();
                int position = modelStyle7.getItemIndex();
                // Only the upper bound is checked; an out-of-range index leaves the views, the
                // image slot and jumpUrl from the previous bind.
                if (bookItems != null && position < bookItems.size()) {
                    FeedOperationFourModelWithImage model1 = bookItems.get(position);
                    String keyword = model1.title;
                    // An empty title, subtitle or tip leaves that view's existing text in place.
                    if (!TextUtils.isEmpty(keyword)) {
                        columnNameView.setText(keyword);
                        setTextBold(columnNameView);
                    }
                    String description = model1.subtitle;
                    if (!TextUtils.isEmpty(description)) {
                        columnDescView.setText(description);
                    }

                    String tip = model1.extraText;
                    if (!TextUtils.isEmpty(tip)) {
                        columnTipView.setText(tip);
                    }

                    // Hides the slot from the last bind, since this bind may switch between the
                    // cover and the icon; on the first bind the field is still null.
                    if (columnCoverView != null) {
                        columnCoverView.setVisibility(GONE);
                    }
                    List<Long> imageIds = model1.imageIds;
                    if (imageIds != null && imageIds.size() > 0) {
                        columnCoverView = (ImageView) findViewById(R.id.column_cover);
                        String coverSrc = model1.imageUrl;
                        // An explicit image URL takes priority over the id list, and the rotation
                        // index advances only when that URL is empty.
                        if (!TextUtils.isEmpty(coverSrc)) {
                            YWImageLoader.loadImage(columnCoverView, coverSrc, YWImageOptionUtil.getInstance().plainDefaultConfig());
                        } else {
                            // For example, with three ids on a fresh view, the first bind shows
                            // the cover for ids[0] and the next bind shows ids[1].
                            YWImageLoader.loadImage(columnCoverView, UniteCover.getCoverUrl(imageIds.get(nextCoverIndex(imageIds.size()))), YWImageOptionUtil.getInstance().plainDefaultConfig());
                        }
                    } else {
                        // With no ids, the icon slot is used instead of the cover.
                        columnCoverView = (ImageView) findViewById(R.id.column_icon);
                        String iconSrc = model1.imageUrl;
                        // Without an image URL, the icon is still made visible below but nothing
                        // new is loaded into it.
                        if (!TextUtils.isEmpty(iconSrc)) {
                            YWImageLoader.loadImage(columnCoverView, iconSrc, YWImageOptionUtil.getInstance().plainDefaultConfig());
                        }
                    }
                    columnCoverView.setVisibility(VISIBLE);
                    // The jump URL is stored only when an item was found, so the click target
                    // matches the item shown.
                    jumpUrl = model1.qurl;
                }
                break;
            default:
        }
    }

    /**
     * Draws the text bold by setting fake bold on its paint; a null view is ignored.
     */
    public void setTextBold(TextView textView) {
        if (textView == null) {
            return;
        }
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(true);
    }

}
