/*
 * A feed card view for a style-10 model that shows one item as a bold title and a description next
 * to a picture. bindData takes the item at the model's item index, sets the texts, loads the
 * picture from the item's extraText and stores its qurl. The click listener registered at
 * construction uses that URL with the activity passed to setActivity. A click opens the URL,
 * reports the click to the statistics helpers and briefly shows the pressed state.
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
import com.qq.reader.module.feed.data.impl.CardChangeAndRefreshUIListener;
import com.qq.reader.module.feed.model.FeedOperationCommonModel;
import com.qq.reader.module.feed.model.FeedOperationFourModelWithImage;
import com.qq.reader.module.feed.model.FeedOperationModelStyle10;
import com.qq.reader.module.feed.util.FeedOperationStatisticsUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  单本书，一半图片，一半是名字，描述文字
 */
public class FeedColumnSingleBookOneHalfPicView extends HookLinearLayout implements CardChangeAndRefreshUIListener {

    private TextView columnNameView;
    private TextView columnDescView;

    /**
     * Image view for the picture, looked up once in initViews and loaded again on each bind.
     */
    private ImageView columnPicView;

    private Activity activity;
    private int modelType;
    private ArrayList<FeedOperationFourModelWithImage> bookItems;
    private String jumpUrl;

    /**
     * Position id of the bound model, passed to both click statistics calls.
     */
    private String statActionId;

    public FeedColumnSingleBookOneHalfPicView(Context context) {
        super(context);
        // Passing true attaches the inflated views to this layout, so initViews can find them by
        // id.
        LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_pic_view, this, true);
        initViews();
    }

    public FeedColumnSingleBookOneHalfPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_pic_view, this, true);
        initViews();
    }

    private void initViews() {
        columnNameView = findViewById(R.id.column_name);
        columnDescView = findViewById(R.id.column_des);
        columnPicView = findViewById(R.id.column_pic);
        // Reads jumpUrl, activity and statActionId at click time, so a later bind changes where
        // the next click goes.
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
                    // An extra event carrying the user's preference setting, made into a string,
                    // and the action id.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("pre", "" + Config.UserConfig.getUserPreference(ReaderApplication.getApplicationImp()));
                    map.put("actionid", statActionId);
                    RDM.stat("event_D243", map, ReaderApplication.getApplicationImp());
                    FeedOperationStatisticsUtil.statClick(statActionId);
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


    // type = 10,data 是图文混排的数据
    @Override
    public void bindData(FeedOperationCommonModel model) {
        if (model == null) {
            return;
        }
        // Only style 10 is handled; other styles just update modelType and statActionId.
        modelType = model.uiStyle;
        statActionId = model.positionId;
        switch (modelType) {
            case 10:
                FeedOperationModelStyle10 modelStyle10 = (FeedOperationModelStyle10) model;
                bookItems = modelStyle10.getItems();
                int position = modelStyle10.getItemIndex();
                // Only the upper bound is checked; with 2 items, an index of 2 leaves the views
                // and jumpUrl from the previous bind.
                if (bookItems != null && position < bookItems.size()) {
                    FeedOperationFourModelWithImage model1 = bookItems.get(position);
                    String keyword = model1.title;
                    // An empty title or description leaves that view's existing text in place.
                    if (!TextUtils.isEmpty(keyword)) {
                        columnNameView.setText(keyword);
                        setTextBold(columnNameView);
                    }
                    String description = model1.subtitle;
                    if (!TextUtils.isEmpty(description)) {
                        columnDescView.setText(description);
                    }

                    // The picture address comes from extraText, not from an image URL field; when
                    // it is empty, nothing is loaded and the view keeps its prior image.
                    String iconSrc = model1.extraText;
                    if (!TextUtils.isEmpty(iconSrc)) {
                        YWImageLoader.loadImage(columnPicView, iconSrc, YWImageOptionUtil.getInstance().plainDefaultConfig());
                    }
                    // The jump URL is stored only when an item was found, so the click target
                    // matches the item shown.
                    jumpUrl = model1.qurl;
                }
                break;
            default:
        }
    }

    /**
     * Draws the text bold by setting fake bold on its paint, so no bold font is needed; a null
     * view is ignored.
     */
    public void setTextBold(TextView textView) {
        if (textView == null) {
            return;
        }
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(true);
    }

}
