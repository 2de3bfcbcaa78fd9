/*
 * Shows a recommended label card with its name, an intro line and a row of three book covers drawn
 * by a HorThreeBooksView. setViewData reads a RecommendLabelData, the nested model that is filled
 * through setTagName, setTagReader and setBookIds and read back through getName, getIntro and
 * getBookCovers.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

import java.util.ArrayList;

public class FeedRecommendLabelView extends HookLinearLayout implements IComponentView {

    public FeedRecommendLabelView(Context context) {
        super(context);
        initView(context);
    }

    public FeedRecommendLabelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedRecommendLabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Every constructor calls this, so the layout is inflated once and added as this view's
        // children.
        View.inflate(context, R.layout.feed_recommend_label_item, this);
    }

    @Override
    public void setViewData(IComponentData viewData) {
        // The cast throws ClassCastException for any other IComponentData type.
        setViewData((RecommendLabelData) viewData);
    }

    public void setViewData(RecommendLabelData data) {
        // The views are looked up on each call rather than cached; data must not be null, since it
        // is dereferenced right away.
        TextView tagName = findViewById(R.id.tv_label_name);
        TextView tagIntro = findViewById(R.id.tv_tag_intro);
        tagName.setText(data.getName());
        tagIntro.setText(data.getIntro());
        ((HorThreeBooksView)findViewById(R.id.rl_books)).setBookCovers(data.getBookCovers());
        EventTrackAgent.trackViewData(this, data);
    }

    public static class RecommendLabelData extends BaseItemModel{
        /** The books shown on the label, by book id (HorThreeBooksView loads their covers). */
        private ArrayList<String> bookCovers;
        /**
         * getName and getTagName both read this field.
         */
        private String name;
        /**
         * setTagReader writes this field and getIntro reads it.
         */
        private String intro;
        /**
         * Carried for callers; the view itself does not read it.
         */
        private String itemId;

        public RecommendLabelData(String origin, String dataTag) {
            super(origin, dataTag);
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        /** The label's name. */
        public String getTagName() {
            return name;
        }

        public void setTagName(String tagName) {
            this.name = tagName;
        }

        /** The label's readers line, shown as its intro. */
        public void setTagReader(String tagReader) {
            this.intro = tagReader;
        }

        public void setBookIds(ArrayList<String> bookIds) {
            // Stores the given list itself; HorThreeBooksView later parses each entry as a long
            // book id and hides itself if there are fewer than three.
            this.bookCovers = bookIds;
        }

        public ArrayList<String> getBookCovers() {
            return bookCovers;
        }

        public String getName() {
            return name;
        }

        public String getIntro() {
            return intro;
        }
    }

}
