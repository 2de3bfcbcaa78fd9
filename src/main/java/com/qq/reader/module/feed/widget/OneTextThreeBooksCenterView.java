/*
 * Binds a card model to a layout holding a background image, a centered title and a horizontal row
 * of book covers, then reports the view and its model to EventTrackAgent. The layout is inflated
 * and its three children are looked up once at construction, and setViewData fills them from a
 * ViewModel whose collect adds the track id under the "cl" key. An empty title or a null cover
 * list leaves the matching child as it already was, so stale content stays in that case.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.RoundImageView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;

/**
 * 一行标题标题居中, 书籍横向排列
 */
public class OneTextThreeBooksCenterView extends HookConstraintLayout implements IComponentView {

    private RoundImageView backgroundView;
    private TextView titleView;
    private HorThreeBooksView booksView;

    public OneTextThreeBooksCenterView(Context context) {
        this(context, null);
    }

    public OneTextThreeBooksCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneTextThreeBooksCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated children become children of this layout and
        // initView can find them by id right after.
        LayoutInflater.from(context).inflate(R.layout.qr_one_text_three_books_center_view, this, true);
        initView();
    }

    private void initView() {
        backgroundView = (RoundImageView) ViewHolder.findCachedView(this,R.id.iv_background);
        titleView = (TextView) ViewHolder.findCachedView(this,R.id.tv_title);
        booksView = (HorThreeBooksView) ViewHolder.findCachedView(this,R.id.rl_books);
    }

    public RoundImageView getIvBackground() {
        return backgroundView;
    }

    @Override
    public void setViewData(IComponentData data) {
        // The cast throws ClassCastException for any other IComponentData type, while null passes
        // through to the typed overload below.
        setViewData((ViewModel)data);
    }

    public static class ViewModel extends BaseItemModel {
        private String imageUrl;
        private String title;
        private String description;
        private ArrayList<String> bookCovers;
        private String trackId;

        public ViewModel(String dataTagName, String dataTagValue) {
            super(dataTagName, dataTagValue);
        }

        @Override
        public void collect(DataSet dataSet) {
            super.collect(dataSet);
            // Adds trackId under the "cl" key after the base class has collected its own entries;
            // it is passed even when it was never set and so is null.
            dataSet.put("cl", trackId);
        }

        public ArrayList<String> getBookCovers() {
            return bookCovers;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public void setBookCovers(ArrayList<String> bookCovers) {
            this.bookCovers = bookCovers;
        }

        public void setTrackId(String trackId) {
            this.trackId = trackId;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public void setViewData(ViewModel data) {

        // A null model is still reported to EventTrackAgent before returning, so the report
        // happens on both paths.
        if (data == null) {
            EventTrackAgent.trackViewData(this,data);
            return;
        }
        YWImageLoader.displayImageWithConfig(backgroundView, data.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
        // An empty or null title skips setText, so the view keeps whatever text it already had.
        if (!TextUtils.isEmpty(data.getTitle())) {
            titleView.setText(data.getTitle());
        }
        //加载书籍封面
        if (data.getBookCovers() != null) {
            // A null list skips the call and the covers already shown stay; the list is handed
            // over as it is, with no length check here.
            booksView.setBookCovers(data.getBookCovers());
        }

        // Reported only after every child has been bound, so the tracked view already shows this
        // model.
        EventTrackAgent.trackViewData(this,data);

    }

}
