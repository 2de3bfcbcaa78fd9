/*
 * A relative layout for one recommendation-vote book card. Binding loads the cover from the book
 * id, shows the subtitle and vote count, and resets the vote button to its default text and
 * enabled state. The button reference is stored during binding, and the setters for its state,
 * text and click listener all use that reference. They therefore require setViewData to have run
 * first. Binding ends with a view-exposure event.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;

/**
 * 推荐票：单个书籍卡片
 */
public class HorSingleBookVoteView extends HookRelativeLayout implements IComponentView {

    public HorSingleBookVoteView(Context context) {
        super(context);
    }

    /**
     * Null until the first bind, and held so callers can change the button after binding.
     */
    private TextView voteButton;

    public HorSingleBookVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorSingleBookVoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((HorSingleBookVoteModel) data);
    }

    public void setViewData(HorSingleBookVoteModel viewModel) {
        ImageView imgIcon = (ImageView) ViewHolder.findCachedView(this, R.id.img_book_cover);
        // The origin must be a numeric book id, which is parsed to a long to build the cover URL.
        // A null or non-numeric value throws NumberFormatException.
        YWImageLoader.loadImage(imgIcon, UniteCover.getCoverUrl(Long.parseLong(viewModel.getOrigin())), YWImageOptionUtil.getInstance().defaultConfig());
        TextView txtName = (TextView) ViewHolder.findCachedView(this, R.id.tv_title);
        txtName.setText(viewModel.getSubtitle());
        TextView txtVoteNumber = (TextView) ViewHolder.findCachedView(HorSingleBookVoteView.this, R.id.tv_votes);
        // A zero or negative count hides the label instead of showing zero votes. A count of 3,
        // for example, fills the resource's format placeholder with 3.
        if (viewModel.getVoteCount() >= 1) {
            txtVoteNumber.setVisibility(View.VISIBLE);
            txtVoteNumber.setText(String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_tv_votes_count), viewModel.getVoteCount()));
        } else {
            txtVoteNumber.setVisibility(View.GONE);
        }
        voteButton = (TextView) ViewHolder.findCachedView(HorSingleBookVoteView.this, R.id.tv_get_book);
        voteButton.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_ticket));
        // The text and enabled state are reset on every bind, so changes made for a previous book
        // do not carry over to a reused view.
        voteButton.setEnabled(true);

        EventTrackAgent.trackViewData(this, viewModel);
    }

    /**
     * Throws if called before any bind, because voteButton is still null.
     */
    public void setVoteButtonEnable(boolean enable) {
        voteButton.setEnabled(enable);
    }

    public void setVoteButtonText(String textContent) {
        voteButton.setText(textContent);
    }

    public void setVoteClickListener(View.OnClickListener listener) {
        voteButton.setOnClickListener(listener);
    }


    public static class HorSingleBookVoteModel extends SingleBookModel {

        private int voteCount;

        public int getVoteCount() {
            return voteCount;
        }

        public void setVoteCount(int voteCount) {
            this.voteCount = voteCount;
        }

        /**
         * Protected, so instances come from this package or from subclasses, and the base model is
         * passed null.
         */
        protected HorSingleBookVoteModel() {
            super(null);
        }
    }
}
