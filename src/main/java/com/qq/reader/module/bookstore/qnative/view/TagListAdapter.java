/*
 * Binds a copied list of tag models to a RecyclerView with two row kinds: BookDetailRankModel rows
 * show a channel-prefixed rank line and the rank number, and TagModel rows hand the model to a
 * TagItemView. getItemViewType returns 0 for TagModel and 1 otherwise, and onCreateViewHolder
 * inflates the matching layout. Clicks on both kinds go to a click callback built in the
 * constructor, which jumps to the rank page or opens a tag page URL through URLCenter.
 * IStaticCallBack receives bind and click reports for tag rows only.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.model.BaseTagModel;
import com.qq.reader.module.bookstore.qnative.card.model.BookDetailRankModel;
import com.qq.reader.module.bookstore.qnative.card.model.TagModel;
import com.qq.reader.module.bookstore.qnative.card.tagview.TagItemView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.MainBridge;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签列表适配器，包含排行榜条目和普通标签条目。
 */
public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The adapter's own copy; later changes to the caller's list do not reach it until updateData.
     */
    private List<BaseTagModel> items;
    private boolean enabled = true;
    private IStaticCallBack staticCallBack;
    private long bookId;
    private IClickCallBack clickCallBack;

    /**
     * items must be non-null, since its size is read; the click callback below closes over the
     * activity.
     */
    public TagListAdapter(Activity activity, long bookId, @NonNull List<BaseTagModel> items, IStaticCallBack callBack) {
        this.context = activity;
        this.bookId = bookId;
        this.items = new ArrayList<>(items.size());
        this.items.addAll(items);
        staticCallBack = callBack;
        this.clickCallBack = new IClickCallBack() {
            @Override
            public void onItemClick(BaseTagModel baseTagModel, int pos) {
                try {
                    // Anything that is not a BookDetailRankModel is cast to TagModel; another
                    // subtype throws ClassCastException, which the catch below logs, and the click
                    // is dropped.
                    if (baseTagModel instanceof BookDetailRankModel) {
                        BookDetailRankModel bookDetailRankModel = (BookDetailRankModel) baseTagModel;
                        if (activity != null) {
                            MainBridge.jumpToRank(activity, bookDetailRankModel.getRankAction(), 100);
                        }
                        //A_307 字典
                        Map<String, String> dataMap = new HashMap<>();
                        // The event carries the model's book id, not the adapter's bookId field.
                        dataMap.put("bid", String.valueOf(((BookDetailRankModel) baseTagModel).getBookId()));
                        RDM.stat("event_A307", dataMap, ReaderApplication.getApplicationImp());
                    } else {
                        TagModel tagModel = (TagModel) baseTagModel;

                        // For key "a b" and id 7 the query becomes
                        // key=a%20b&actionTag=7,-1,-1,-1,-1,6&searchFrom=29439; only the key goes
                        // through Uri.encode.
                        StringBuilder builder = new StringBuilder();
                        builder.append("unitexxreader://nativepage/tag?");
                        builder.append("key=");
                        builder.append(Uri.encode(tagModel.getKey()));

                        builder.append("&");
                        builder.append("actionTag=");
                        builder.append(tagModel.getId());
                        builder.append(",-1,-1,-1,-1,6&searchFrom=29439");
                        URLCenter.excuteURL(activity, builder.toString(), null);
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                }
            }
        };

    }

    /**
     * Fake bold thickens the stroke through the paint without needing a bold typeface.
     */
    private void setBoldText(TextView textView) {
        TextPaint columnCountTextPaint = textView.getPaint();
        if (null != columnCountTextPaint) {
            columnCountTextPaint.setFakeBoldText(true);
        }
    }

    /**
     * bookId is updated first; a null or empty list then returns early, keeping the old items and
     * callback. No notify call is made here, so the caller has to refresh the RecyclerView.
     */
    public void updateData(long bid, List<BaseTagModel> items, IStaticCallBack callBack) {
        this.bookId = bid;
        if (items == null || items.size() <= 0) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList<>(items.size());
            this.items.addAll(items);
        } else {
            this.items.clear();
            this.items.addAll(items);
        }
        staticCallBack = callBack;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * BookDetailRankModel and any other non-TagModel get type 1, the rank layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof TagModel) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Without a context the row is left as inflated, with no text or click handler.
        if (context == null) {
            return;
        }
        final BaseTagModel item = items.get(position);

        if (item instanceof BookDetailRankModel) {//排行榜
            LinearLayout rank_ll = ((LinearLayout) holder.itemView.findViewById(R.id.ll_rank_container));
            // -2 is WRAP_CONTENT: the row wraps its width and is fixed at 32dp high.
            rank_ll.setLayoutParams(new AbsListView.LayoutParams(-2, YWCommonUtil.dpToPx(32.0f)));
            TextView rank_name = ((TextView) holder.itemView.findViewById(R.id.bookdetail_rank_name));
            TextView rank_no = (TextView) holder.itemView.findViewById(R.id.bookdetail_rank_number);
            ImageView arrow_iv = (ImageView) holder.itemView.findViewById(R.id.arrow_iv);
            BookDetailRankModel rankModel = (BookDetailRankModel) item;
            // Only the girl, boy and pub channels get a label prefix; any other channel leaves it
            // empty.
            String listName = "";
            if ("girl".equals(rankModel.getChannel())) {
                listName = "女生";
            } else if ("boy".equals(rankModel.getChannel())) {
                listName = "男生";
            } else if ("pub".equals(rankModel.getChannel())) {
                listName = "出版";
            }
            if (1 != rankModel.getRankType() && 3 != rankModel.getRankType() && 2 != rankModel.getRankType() && 5 != rankModel.getRankType()) {
                rankModel.getRankType();
            }
            rank_no.setPadding(-4, 0, 0, 0);
            String rank_text = String.valueOf(rankModel.getRankNo());
            // For channel boy, rank name X and rank 3 this gives 男生X第3名, with the number at 12sp;
            // a two-digit rank such as 12 drops it to 10sp.
            String text_total = listName + rankModel.getRankName() + "第" + rank_text + "名";
            rank_name.setText(text_total);
            rank_no.setText(rank_text);
            if (rank_text.length() > 1) {
                rank_no.setTextSize(10);
            } else {
                rank_no.setTextSize(12);
            }
            setBoldText(rank_no);
            //排行榜展示曝光打点
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("bid", String.valueOf(rankModel.getBookId()));
            // Exposure is logged on every bind, so a row scrolled back into view logs event_A306
            // again.
            RDM.stat("event_A306", dataMap, ReaderApplication.getApplicationImp());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallBack != null) {
                        // position is the one captured at bind time.
                        clickCallBack.onItemClick(item, position);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        } else if (item instanceof TagModel) { // 普通的tag
            ((TagItemView) holder.itemView.findViewById(R.id.tag_item_view)).setLayoutParams(new AbsListView.LayoutParams(-2, YWCommonUtil.dpToPx(32.0f)));
            ((TagItemView) holder.itemView).setData((TagModel) item);
            ((TagItemView) holder.itemView).setEnabled(enabled);
            // The bind report is wrapped so a callback exception is printed instead of breaking
            // the bind.
            try {
                if (staticCallBack != null) {
                    staticCallBack.onTagBind((TagModel) item, position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The statistics binder attaches the tag id under type label_id to the row view.
            StatisticsBinder.bindStatistical(holder.itemView, new IStatistical() {
                @Override
                public void collect(DataSet ds) {
                    ds.put("dt", "label_id");
                    ds.put("did", ((TagModel) item).getId());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The shared callback navigates first, then the click report goes to
                    // staticCallBack; each has its own catch.
                    if (clickCallBack != null) {
                        clickCallBack.onItemClick(item, position);

                    }
                    try {
                        if (staticCallBack != null) {
                            staticCallBack.onTagClick((TagModel) item, position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View.inflate with a null root drops the layout's own params, which is why
        // onBindViewHolder sets 32dp-high params on each row.
        if (viewType == 0) {
            return new TagListViewHolder(View.inflate(context, R.layout.layout_reclyer_tag_item_view, null));
        } else {
            return new RankListViewHolder(View.inflate(context, R.layout.book_detail_rank_layout, null));
        }
    }

    public interface IStaticCallBack {
        void onTagClick(TagModel model, int index);

        void onTagBind(TagModel model, int index);
    }

    public interface IClickCallBack {
        void onItemClick(BaseTagModel baseTagModel, int position);
    }

    /**
     * Neither holder keeps view references, so onBindViewHolder looks the views up by id on each
     * bind.
     */
    class TagListViewHolder extends RecyclerView.ViewHolder {
        public TagListViewHolder(View view) {
            super(view);
        }
    }

    class RankListViewHolder extends RecyclerView.ViewHolder {
        public RankListViewHolder(View view) {
            super(view);
        }
    }
}
