/*
 * Binds a card model to a title, an intro and one large picture, choosing between two layouts at
 * construction depending on whether this object is also a SingleBigPicAboveText. setViewData picks
 * the image loading config and decides whether text is bound from the model's picType. Every path,
 * including null input and missing children, ends by reporting the view and model to
 * EventTrackAgent. The nested ViewModel adds its track id under the "cl" key when collected.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

/**
 * 一行标题,  大图
 */
public class SingleTextAboveBigPicView extends HookRelativeLayout implements IComponentView {


    private ImageView bigPicView;
    private TextView titleView;
    private TextView introView;


    public SingleTextAboveBigPicView(Context context) {
        this(context, null);
    }

    public SingleTextAboveBigPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleTextAboveBigPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The check uses the runtime type, so a SingleBigPicAboveText instance gets the special
        // layout even though this constructor is shared.
        if(this instanceof SingleBigPicAboveText){
            LayoutInflater.from(context).inflate(R.layout.qr_card_layout_2_bigpic_special, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.qr_card_layout_single_title_above_bigpic, this, true);

        }
        initView();
    }

    private void initView() {
        // Plain findViewById: an id the inflated layout lacks yields null, which setViewData
        // checks before binding anything.
        bigPicView = (ImageView) findViewById(R.id.iv_bigpic);
        titleView = (TextView) findViewById(R.id.tv_title);
        introView = (TextView) findViewById(R.id.tv_intro);

    }

    @Override
    public void setViewData(IComponentData data) {
        // Throws ClassCastException for any other IComponentData type; null reaches the typed
        // overload and is handled there.
        setViewData((ViewModel)data);
    }

    public static class ViewModel extends BaseItemModel {
        private String trackId;
        private int picType;
        private String imageUrl;
        private String title;
        private String intro;

        public ViewModel(String dataTagName, String dataTagValue) {
            super(dataTagName, dataTagValue);
        }

        @Override
        public void collect(DataSet dataSet) {
            super.collect(dataSet);
            // trackId is put under "cl" after the base entries, even when it is null because it
            // was never set.
            dataSet.put("cl", trackId);
        }

        public int getPicType() {
            return picType;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getIntro() {
            return intro;
        }

        public String getTitle() {
            return title;
        }

        public void setPicType(int picType) {
            this.picType = picType;
        }

        public void setTrackId(String trackId) {
            this.trackId = trackId;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public void setViewData(ViewModel data) {
        if (data == null) {
            EventTrackAgent.trackViewData(this,data);
            return;
        }

        // If either layout lacks one of the three children, binding stops here and only the report
        // is made.
        if (bigPicView == null || titleView == null || introView == null) {
            EventTrackAgent.trackViewData(this,data);
            return;
        }

        int picType = data.getPicType();

        //加载大图
        if (picType == 2 || picType == 4) {
            // picType 2 and 4 load with the scaled center-crop config and every other value with
            // the default config; e.g. 4 crops and still binds text below, while 0 uses the
            // default config and also binds text.
            YWImageLoader.displayImageWithConfig(bigPicView, data.getImageUrl(), YWImageOptionUtil.getInstance().scaledCenterCropConfig());
        }
        else {
            YWImageLoader.displayImageWithConfig(bigPicView, data.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
        }

        // picType 2 and 3 stop after the image: the data tag is switched to "aid" before
        // reporting, and title and intro keep their previous text and visibility. So 2 gives a
        // cropped image with no text binding and 3 a default-config image with no text binding.
        if (picType == 2 || picType == 3) {
            // This changes the passed model itself, so the new tag stays on it after this call.
            data.setDataTag("aid");
            EventTrackAgent.trackViewData(this,data);
            return;
        }

        if (!TextUtils.isEmpty(data.getTitle())) {
            // An empty title or intro is hidden with GONE rather than left blank, so the layout
            // closes the gap it would leave.
            titleView.setVisibility(VISIBLE);
            titleView.setText(data.getTitle());
        }
        else{
            titleView.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(data.getIntro())){
            introView.setVisibility(VISIBLE);
            introView.setText(data.getIntro());
        }
        else{
            introView.setVisibility(GONE);
        }

        EventTrackAgent.trackViewData(this,data);
    }


}
