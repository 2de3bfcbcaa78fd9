/*
 * Shows the images picked for a post as cells in a RecyclerView, loading each picture from its
 * path and hiding the cell's loading indicator. The host passes its own list to setImages and
 * keeps ownership of it. The adapter only reads that list, so after editing it the host must call
 * notifyDataSetChanged itself. The delete listener has to be set before onCreateViewHolder runs,
 * because each holder copies it when created. fromPage is handed to every bind and used as the tag
 * of the delete-button statistics.
 */
package com.xx.reader.bookcomment.post;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.stat.StatisticsUtils;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

public class PickedImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned by reference, so edits the host makes to its list show up here after a notify,
     * without another setImages call.
     */
    private List<ImageItem> images;
    private PickedImageItemClickListener itemClickListener;
    private String fromPage = "";

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setItemClickListener(PickedImageItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn before setImages has been called.
        if (images == null) {
            return 0;
        }
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            if (images != null) {
                ImageItem item = images.get(position);
                ((ImageViewHolder) holder).bind(item, fromPage);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xx_layout_book_comment_uploaded_pic, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        // The holder keeps the listener set at this moment; a later setItemClickListener reaches
        // only holders created after it.
        viewHolder.setClickListener(itemClickListener);
        return viewHolder;
    }

    interface PickedImageItemClickListener {
        void onDeleteClick(ImageItem item);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        PickedImageItemClickListener clickListener;
        ImageView picView;
        ImageView deleteView;
        ImageView loadingView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            picView = itemView.findViewById(R.id.iv_pic);
            deleteView = itemView.findViewById(R.id.iv_del_pic);
            loadingView = itemView.findViewById(R.id.iv_pic_loading);
        }

        public void bind(ImageItem item, String fromPage) {
            // A recycled holder is bound again for another position, so the picture, the loading
            // state and the delete handler are all reset on every bind.
            YWImageLoader.loadImage(picView, item.path);

            loadingView.setVisibility(View.GONE);

            // The handler captures the item being bound now, so a delete tap on a recycled cell
            // reports the image currently shown, not an earlier one.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onDeleteClick(item);
                    }

                    // Click tracking runs even when no listener is set.
                    EventTrackAgent.onClick(view);
                }
            });
            //埋点逻辑
            StatisticsBinder.bind(
                    deleteView,
                    new AppStaticButtonStat("delete_pic", StatisticsUtils.toStatParam(fromPage))
            );
        }

        public void setClickListener(PickedImageItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
