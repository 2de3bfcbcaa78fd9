/*
 * Base for popups that show a title, a tag, a horizontally scrolling row of books, an action
 * button, a tip and a close button, driven by Dialog4TabManager. Subclasses supply the data
 * through model and a page id for statistics. Loading reports success at once when a model is set,
 * and show marks the manager state as 2 so the manager keeps the dialog instead of releasing it.
 */
package com.qq.reader.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

/**
 * Abstract: subclasses must provide getPdId, which collect adds to every statistics payload.
 */
public abstract class HorizontalListDialog extends Base4TabDialog implements View.OnClickListener {
    protected TextView titleView;
    protected TextView tagView;
    protected RecyclerView bookListView;
    protected Button actionButton;
    protected TextView tipView;
    protected ImageView closeButton;
    /**
     * Set by subclasses; loadAdImage treats null as a failed load.
     */
    protected HorizontalListDialogModel model;

    /**
     * Adds the subclass page id under pdid to the base statistics data.
     */
    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        dataSet.put("pdid", getPdId());
    }

    public abstract String getPdId();

    /**
     * Passes a null activity and zero sizes to the base constructor.
     */
    protected HorizontalListDialog() {
        super(null, 0, 0);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_horizontal_list;
    }

    @Override
    protected void initView(int width, int height) {
        titleView = (TextView) findViewById(R.id.tv_title);
        tagView = (TextView) findViewById(R.id.tv_tag);
        bookListView = (RecyclerView) findViewById(R.id.rv_book_list);
        // Horizontal and not reversed; it uses the application context rather than the dialog's
        // activity.
        bookListView.setLayoutManager(new LinearLayoutManager(ReaderApplication.getApplicationImp(),
                LinearLayoutManager.HORIZONTAL, false));

        actionButton = (Button) findViewById(R.id.btn);
        tipView = (TextView) findViewById(R.id.tv_tip);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        actionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Only the close button dismisses here; every click, including the action button, is passed to
     * the event tracker.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
        EventTrackAgent.onClick(v);
    }

    /**
     * Nothing is fetched: the callback runs synchronously on the caller's thread, success when
     * model is set and failure otherwise.
     */
    @Override
    public void loadAdImage(onDataFinishListener onDataFinishListener, @NonNull Handler handler) {
        if (this.model != null) {
            onDataFinishListener.onSuccess();
        } else {
            onDataFinishListener.onFailure();
        }
    }

    /**
     * Dialog4TabManager checks for state 2 right after calling show; without this line the manager
     * would release the dialog.
     */
    @Override
    public void show() {
        super.show();
        Dialog4TabManager.getInstance().setState(2);
    }

    public static class HorizontalListDialogModel {
    }

    public static class BookViewModel {
        private String coverUrl;
        private String bookName;
        private long bookId;
        private String price;
        private String jumpUrl;

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getBookName() {
            return bookName;
        }

        /**
         * Converted to text; the detail-page opener and the statistics binding both use this
         * string form.
         */
        public String getBookId() {
            return String.valueOf(bookId);
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getPrice() {
            return price;
        }
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView cover;
        private TextView name;
        private TextView priceView;
        private TextView readButton;

        public ViewHolder(@NonNull View view) {
            super(view);
            container = view.findViewById(R.id.ll_container);
            cover = view.findViewById(R.id.iv_book_cover);
            name = view.findViewById(R.id.tv_book_name);
            priceView = view.findViewById(R.id.tv_price);
            readButton = view.findViewById(R.id.btn_read);
        }
    }

    private class HorizontalListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<BookViewModel> books;
        private Context context;
        HorizontalListDialog dialog = HorizontalListDialog.this;

        @NonNull
        @Override
        public HorizontalListDialog.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_book_horizontal_list_dialog, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final HorizontalListDialog.ViewHolder holder, int position) {
            final BookViewModel book = books.get(position);
            YWImageLoader.displayImageWithConfig(holder.cover, book.getCoverUrl(),
                    YWImageOptionUtil.getInstance().defaultConfig());
            holder.name.setText(books.get(position).getBookName());
            holder.priceView.setText(books.get(position).getPrice());
            // Every item has the layout's 12 dp left padding; only the last item also gets 12 dp
            // on the right.
            if (getItemCount() == position + 1) {
                holder.container.setPadding(YWCommonUtil.dpToPx(12.0F), 0, YWCommonUtil.dpToPx(12.0F), 0);
            } else {
                holder.container.setPadding(YWCommonUtil.dpToPx(12.0F), 0, 0, 0);
            }
            // A single book is centred; with several, name and price align left.
            if (getItemCount() == 1) {
                holder.name.setGravity(Gravity.CENTER);
                holder.priceView.setGravity(Gravity.CENTER);
            } else {
                holder.name.setGravity(Gravity.LEFT);
                holder.priceView.setGravity(Gravity.LEFT);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no jump URL the book detail page opens for the id. Otherwise the URL is
                    // executed, and the dialog closes only if that call does not throw.
                    if (TextUtils.isEmpty(book.getJumpUrl())) {
                        JumpActivityUtil.openBookDetail(dialog.activity, book.getBookId(), -1, -1L, null);
                        dialog.dismiss();
                    } else {
                        try {
                            URLCenter.excuteURL(dialog.activity, book.getJumpUrl());
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    EventTrackAgent.onClick(view);
                }
            });
            // Tags the item for statistics under bid with the book id.
            StatisticsBinder.bindStatistical(holder.container, new DefaultItemStat("bid",
                    book.getBookId()));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            if (books == null) {
                return 0;
            }
            return books.size();
        }
    }
}
