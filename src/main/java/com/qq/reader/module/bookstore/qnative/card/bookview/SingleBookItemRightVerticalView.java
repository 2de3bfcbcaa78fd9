/*
 * Shows one book as a cover image with name, info and author lines. Every constructor inflates the
 * layout and caches the four views. setViewData then maps a SingleBookModel onto them: text is the
 * cover URL, subtitle is the name, title is the info line, and the bottom component's rightText is
 * the author. After binding, the view and model are registered with event tracking.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class SingleBookItemRightVerticalView extends HookRelativeLayout implements IComponentView {
    private TextView nameView;
    ImageView coverView;
    TextView authorView;
    TextView infoView;

    public SingleBookItemRightVerticalView(Context context) {
        super(context);
        initView(context);
    }

    public SingleBookItemRightVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);

    }

    public SingleBookItemRightVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Runs from each constructor, so the view fields are set before any setViewData call.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.localstore_detail_listcard_item, this, true);
        nameView = findViewById(R.id.book_name);
        coverView = findViewById(R.id.book_cover);
        authorView = findViewById(R.id.book_author);
        infoView = findViewById(R.id.book_info);
    }


    /**
     * The component data must be a SingleBookModel, or the cast throws.
     */
    @Override
    public void setViewData(IComponentData data) {
        setViewData(((SingleBookModel) data));
    }

    /**
     * Expects a non-null model whose bottom component is a non-null SingleBookBottomModel.
     * Otherwise the cast or the rightText read throws.
     */
    public void setViewData(SingleBookModel bookData) {

        YWImageLoader.displayImageWithConfig(coverView, bookData.getText(), YWImageOptionUtil.getInstance().defaultConfig());
        nameView.setText(bookData.getSubtitle());

        infoView.setText(bookData.getTitle());

        SingleBookBottomModel bottomComponent = (SingleBookBottomModel) bookData.getBottomComponent();
        authorView.setText(bottomComponent.rightText);
        // Tracking is registered only after every field has been bound.
        EventTrackAgent.trackViewData(this, bookData);
    }
}
