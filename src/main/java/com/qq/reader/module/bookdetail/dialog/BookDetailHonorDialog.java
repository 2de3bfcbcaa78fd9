/*
 * Shows a dialog that lists a book's honors in a three-column grid: a header row, medal tiles, an
 * optional divider, dated honor records, and a footer that pages in more records. showHonorData
 * flattens the bean into HonorItemData rows tagged with viewType 1 to 4, and the adapter picks a
 * view holder for each type. When the footer is bound in state 1 while no request is running,
 * loadMoreData starts a network task keyed by bookId and cursor. The task's listener only posts a
 * success or failure message, and handleMessage changes the rows and clears the loading flag.
 * showHonorData must run before any paging, since it creates items and the adapter.
 */
package com.qq.reader.module.bookdetail.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookdetail.bean.BookDetailDataHonorBean;
import com.qq.reader.module.bookdetail.bean.BookDetailHonorBean;
import com.qq.reader.module.bookdetail.bean.BookDetailMedalHonorBean;
import com.qq.reader.module.bookdetail.task.BookDetailHonorTask;
import com.qq.reader.module.bookstore.charge.view.MaxHeightRecyclerView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.OnNightModeDialogDismissListener;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍荣誉弹窗
 */
public class BookDetailHonorDialog extends BaseDialog implements Handler.Callback {
    /**
     * Message codes sent from the task listener to handleMessage; they only need to differ from
     * each other.
     */
    private static final int LOAD_MORE_SUCCESS_WHAT = 40000001;
    private static final int LOAD_MORE_FAILED_WHAT = 40000002;

    /**
     * Set by showHonorData and sent with every page request.
     */
    private long bookId;
    /**
     * Holds the createTime of the last honor record added, in both showHonorData and
     * applyLoadMoreResult, and is sent as the paging position. It stays -1 if no record was ever
     * read. Example: records with createTime 300 and then 200 leave it at 200.
     */
    private long cursor = -1;
    /**
     * True from loadMoreData until handleMessage gets a result; onBindViewHolder checks it so a
     * footer that is re-bound during a request does not start a second one.
     */
    private boolean loading = false;

    /**
     * Row list shared by reference with the adapter, so edits made in applyLoadMoreResult appear
     * after notifyDataSetChanged; it is null until showHonorData runs.
     */
    private List<HonorItemData> items;
    private MaxHeightRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HonorDialogAdapter adapter;

    /**
     * Carries task results back to handleMessage through this dialog's Handler.Callback.
     */
    private WeakReferenceHandler handler;

    public BookDetailHonorDialog(Activity thisActivity) {
        super();
        // The inflated layout supplies the list and the cancel view that initViews looks up, so
        // this call must come before initViews.
        initDialog(thisActivity, null, R.layout.bookdetail_honor_dialog_layout, 1, true);

        //关闭弹窗的日夜间模式
        getNightModeUtil().setEnabled(false);

        initViews();
        // Created after the views but before any request can be made, since both the task listener
        // and the dismiss listener use it.
        handler = new WeakReferenceHandler(this);

        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        // Keeps the base night-mode dismiss handling and also drops messages still queued on the
        // handler, so results waiting in the queue do not update rows after the dialog closes.
        this.setOnDismissListener(new OnNightModeDialogDismissListener() {
            @Override
            public NightModeUtil getNightModeUtil() {
                return BookDetailHonorDialog.this.getNightModeUtil();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BookDetailHonorDialog.this.handler.removeCallbacksAndMessages(null);
                BookDetailHonorDialog.this.dismiss();
            }
        });
    }

    private void initViews() {
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        recyclerView = dialog.findViewById(R.id.around_dialog_recyclerview);
        // Caps the list at 375dp, converted to pixels for this screen, so a long honor list
        // scrolls inside the dialog instead of growing it.
        recyclerView.setMaxHeight(YWCommonUtil.dpToPx(375.0F));

        TextView cancelTv = dialog.findViewById(R.id.around_dialog_cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Rebuilds the row list, adapter and layout manager on every call, and null data leaves the
     * dialog unchanged. Example: 2 medals and 3 records give header, 2 medal rows, divider, 3
     * records and footer, which is 8 rows.
     */
    public void showHonorData(BookDetailHonorBean data) {
        if (data == null) {
            return;
        }

        bookId = data.getBookId();
        items = new ArrayList<>();

        //书籍荣誉title
        HonorItemData titleData = new HonorItemData(1);
        // A type-1 row with a non-empty title binds as the header. A total of 5 shows as "5个".
        titleData.title = "书籍荣誉";
        titleData.intro = data.getTotal() + "个";
        titleData.additional = data.getText();
        items.add(titleData);

        //勋章数据
        boolean hasMedalData = false;
        // Null medal beans are skipped, and hasMedalData turns true once any medal row is added.
        List<BookDetailMedalHonorBean> medalHonors = data.getMedalHonors();
        if (medalHonors != null && medalHonors.size() > 0) {
            for (BookDetailMedalHonorBean bean : medalHonors) {
                if (bean != null) {
                    HonorItemData itemData = new HonorItemData(2);
                    itemData.title = bean.getName();
                    itemData.intro = bean.getDes();
                    itemData.imageUrl = bean.getIcon();
                    items.add(itemData);

                    if (!hasMedalData) {
                        hasMedalData = true;
                    }
                }
            }
        }

        // Kept in a local so the divider can be turned off below if no records follow.
        HonorItemData dividerData = null;
        if (hasMedalData) {
            //分割线
            dividerData = new HonorItemData(1);
            // A type-1 row with no title; HonorTitleDivideVH uses showDivider to choose between
            // the divider line and extra padding.
            dividerData.showDivider = true;
            items.add(dividerData);
        }

        //荣誉数据
        boolean hasDataData = false;
        List<BookDetailDataHonorBean> dataHonors = data.getDataHonors();
        if (dataHonors != null && dataHonors.size() > 0) {
            for (BookDetailDataHonorBean bean : dataHonors) {
                if (bean != null) {
                    HonorItemData itemData = new HonorItemData(3);
                    itemData.title = bean.getDes();
                    itemData.intro = bean.getDate();
                    itemData.imageUrl = bean.getIcon();
                    items.add(itemData);
                    // Overwritten for each record, so the next request starts from the last record
                    // in list order.
                    cursor = bean.getCreateTime();

                    if (!hasDataData) {
                        hasDataData = true;
                    }
                }
            }
        }

        //如果存在荣誉数据，显示加载更多
        if (hasDataData) {
            // The footer starts in state 1, so the first bind of it fetches the next page.
            HonorItemData loadMoreData = new HonorItemData(4);
            loadMoreData.loadState = 1;
            items.add(loadMoreData);
        } else {
            // With medals but no records, the divider row stays as padding and no footer is added,
            // so no paging ever starts.
            if (dividerData != null) {
                //没有荣誉数据，不需要分割线
                dividerData.showDivider = false;
            }
        }

        // The adapter holds the same list object as items, not a copy.
        adapter = new HonorDialogAdapter(this.getContext(), items);
        layoutManager = new GridLayoutManager(this.getContext(), 3, RecyclerView.VERTICAL, false);
        // Medal rows take 1 of the 3 spans, so they sit three to a row; every other type spans the
        // full width. Example: 4 medals lay out as a row of 3 and a row of 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 2) {
                    return 1;
                }
                return 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scans from the end, where the footer is kept, and returns null when items is null, empty or
     * has no type-4 row, as when the first page had no records.
     */
    private HonorItemData findLoadMoreItem() {
        HonorItemData loadMoreData = null;
        if (items != null && !items.isEmpty()) {
            for (int i = items.size() - 1; i >= 0 && loadMoreData == null; i--) {
                HonorItemData data = items.get(i);
                if (data != null && data.viewType == 4) {
                    loadMoreData = data;
                    break;
                }
            }
        }
        return loadMoreData;
    }

    /**
     * Queues the page request on ReaderTaskHandler. Every outcome, whether a connection error,
     * empty content or bad JSON, becomes one handler message, so no rows are changed here.
     */
    private void loadMoreData() {
        loading = true;

        BookDetailHonorTask task = new BookDetailHonorTask(bookId, cursor, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                handler.sendEmptyMessage(LOAD_MORE_FAILED_WHAT);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                String content, long serverTime) {
                // Empty content, a parse error and a connection error all end in the failure
                // message, which turns the footer to state 3.
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        BookDetailHonorBean data = new BookDetailHonorBean();
                        // The response is parsed into the same bean type as the first page, but
                        // only its data honors are used later.
                        data.parse(json);

                        Message msg = Message.obtain();
                        msg.what = LOAD_MORE_SUCCESS_WHAT;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(LOAD_MORE_FAILED_WHAT);
                    }
                } else {
                    handler.sendEmptyMessage(LOAD_MORE_FAILED_WHAT);
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Appends a page of records before the footer. data is never null here because handleMessage
     * checks it with instanceof first.
     */
    private void applyLoadMoreResult(HonorItemData loadMoreData, BookDetailHonorBean data) {
        if (loadMoreData == null || loadMoreData.viewType != 4) {
            return;
        }

        List<HonorItemData> extraData = null;
        List<BookDetailDataHonorBean> dataHonors = data.getDataHonors();
        if (dataHonors != null && dataHonors.size() > 0) {
            extraData = new ArrayList<>();
            for (BookDetailDataHonorBean bean : dataHonors) {
                if (bean != null) {
                    HonorItemData itemData = new HonorItemData(3);
                    itemData.title = bean.getDes();
                    itemData.intro = bean.getDate();
                    itemData.imageUrl = bean.getIcon();
                    extraData.add(itemData);
                    cursor = bean.getCreateTime();
                }
            }
        }

        // The footer is removed and re-added so it stays last, and it is reset to state 1. The
        // notify below then re-binds it and fetches the next page. A page with no usable records
        // sets state 2 and ends the chain.
        if (extraData != null && !extraData.isEmpty()) {
            //移除加载更多
            items.remove(loadMoreData);

            //添加荣誉数据
            items.addAll(extraData);

            //将加载更多数据放到最后
            loadMoreData.loadState = 1;
            items.add(loadMoreData);
        } else {
            //没有额外的荣誉数据，显示“没有更多了”
            loadMoreData.loadState = 2;
        }

        if (adapter != null) {
            // Re-binds every row, including the footer, and this is what continues the paging
            // chain once loading has been cleared.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both result cases clear loading first, so a later footer bind may request again. Returns
        // true for this dialog's codes and false for any other.
        switch (msg.what) {
            case LOAD_MORE_FAILED_WHAT: {
                loading = false;
                HonorItemData loadMoreData = findLoadMoreItem();
                if (loadMoreData != null && adapter != null) {
                    // State 3 makes the hint clickable, and that click is the retry path.
                    loadMoreData.loadState = 3;
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
            case LOAD_MORE_SUCCESS_WHAT: {
                loading = false;
                Object data = msg.obj;
                // Also screens out a null obj.
                if ((data instanceof BookDetailHonorBean)) {
                    applyLoadMoreResult(findLoadMoreItem(), (BookDetailHonorBean) data);
                }
                return true;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * 标题+分割线
     */
    private static class HonorTitleDivideVH extends RecyclerView.ViewHolder {
        /**
         * Serves both the header row and the divider row; bind decides which sub-views show.
         */
        TextView titleView;
        TextView introView;
        TextView additionalView;
        View dividerView;
        View titleContainer;
        View extraPaddingView;

        HonorTitleDivideVH(View itemView) {
            super(itemView);

            titleView = ViewHolder.findCachedView(itemView, R.id.around_dialog_title);
            introView = ViewHolder.findCachedView(itemView, R.id.around_dialog_intro);
            additionalView = ViewHolder.findCachedView(itemView, R.id.around_dialog_additional);
            dividerView = ViewHolder.findCachedView(itemView, R.id.around_dialog_divider);
            titleContainer = ViewHolder.findCachedView(itemView, R.id.around_dialog_title_container);
            extraPaddingView = ViewHolder.findCachedView(itemView, R.id.around_dialog_extra_padding);
        }

        /**
         * In each branch exactly one of title container, divider and padding is visible. Every
         * branch sets all three, because a recycled holder may have shown a different case before.
         */
        void bind(HonorItemData data) {
            if (data == null) {
                return;
            }

            if (!TextUtils.isEmpty(data.title)) {
                titleContainer.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
                extraPaddingView.setVisibility(View.GONE);

                titleView.setText(data.title);
                introView.setText(data.intro);
                additionalView.setText(data.additional);
            } else {
                if (data.showDivider) {
                    titleContainer.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                    extraPaddingView.setVisibility(View.GONE);
                } else {
                    titleContainer.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    //不显示分割线时显示额外的padding
                    extraPaddingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 获奖勋章
     */
    private static class HonorMedalVH extends RecyclerView.ViewHolder {
        /**
         * Uses the same view ids as HonorDataVH but is inflated from the medal layout and sized to
         * one grid span.
         */
        TextView titleView;
        TextView introView;
        ImageView imageView;

        HonorMedalVH(View itemView) {
            super(itemView);

            titleView = ViewHolder.findCachedView(itemView, R.id.honor_title);
            introView = ViewHolder.findCachedView(itemView, R.id.honor_intro);
            imageView = ViewHolder.findCachedView(itemView, R.id.honor_img);
        }

        void bind(HonorItemData data) {
            if (data == null) {
                return;
            }

            titleView.setText(data.title);
            introView.setText(data.intro);
            // Sets the image from the url on every bind, so a recycled holder does not keep an
            // earlier row's picture.
            YWImageLoader.displayImageWithConfig(imageView, data.imageUrl,
                    YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    /**
     * 常规获奖记录
     */
    private static class HonorDataVH extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView introView;
        ImageView imageView;

        HonorDataVH(View itemView) {
            super(itemView);

            // Same ids as the medal holder, inflated from the full-width record layout.
            titleView = ViewHolder.findCachedView(itemView, R.id.honor_title);
            introView = ViewHolder.findCachedView(itemView, R.id.honor_intro);
            imageView = ViewHolder.findCachedView(itemView, R.id.honor_img);
        }

        void bind(HonorItemData data) {
            if (data == null) {
                return;
            }

            titleView.setText(data.title);
            introView.setText(data.intro);
            YWImageLoader.displayImageWithConfig(imageView, data.imageUrl,
                    YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    /**
     * 加载更多
     */
    private static class HonorLoadMoreVH extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView hintView;

        HonorLoadMoreVH(View itemView) {
            super(itemView);

            progressBar = ViewHolder.findCachedView(itemView, R.id.dialog_footer_progressbar);
            hintView = ViewHolder.findCachedView(itemView, R.id.dialog_footer_hint_textview);
        }

        /**
         * The listener must be set before updateState, because setting a click listener makes the
         * view clickable and updateState then turns that off again for states 1 and 2.
         */
        void bind(HonorItemData data, View.OnClickListener listener) {
            hintView.setOnClickListener(listener);
            updateState(data.loadState);
        }

        void updateState(int state) {
            // State 1 is loading, 2 is no more data and 3 is failed with tap to retry; any other
            // value leaves the views as they were.
            switch (state) {
                case 1: {
                    //正在加载更多
                    progressBar.setVisibility(View.VISIBLE);
                    hintView.setTextColor(ReaderApplication.getApplicationImp().getResources().
                            getColor(R.color.listview_footer_normal_color));
                    hintView.setText(ReaderApplication.getApplicationImp().getResources().getString(com.xx.pay.R.string.xlistview_header_hint_loading));
                    hintView.setClickable(false);
                    break;
                }
                case 2: {
                    //没有更多
                    progressBar.setVisibility(View.GONE);
                    hintView.setTextColor(ReaderApplication.getApplicationImp().getResources().
                            getColor(R.color.listview_footer_normal_color));
                    hintView.setText(ReaderApplication.getApplicationImp().getResources().getString(com.xx.pay.R.string.xlistview_footer_hint_nonedata));
                    hintView.setClickable(false);
                    break;
                }
                case 3: {
                    //加载失败
                    progressBar.setVisibility(View.GONE);
                    hintView.setTextColor(ReaderApplication.getApplicationImp().getResources().
                            getColor(R.color.listview_footer_fail_color));
                    hintView.setText(ReaderApplication.getApplicationImp().getResources().getString(com.xx.pay.R.string.xlistview_footer_hint_errordata));
                    hintView.setClickable(true);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Not static because binding the footer reads loading and calls loadMoreData on the dialog.
     */
    private class HonorDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        LayoutInflater inflater;
        List<HonorItemData> items;

        public HonorDialogAdapter(Context context, List<HonorItemData> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public HonorItemData getItem(int position) {
            // Positions past the end give null instead of throwing.
            if (items != null && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            HonorItemData data = getItem(position);
            // A null row is treated as type 1.
            return data != null ? data.viewType : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    return new HonorTitleDivideVH(inflater.inflate(R.layout.bookdetail_around_dialog_title_divider_layout, parent, false));
                case 2:
                    return new HonorMedalVH(inflater.inflate(R.layout.bookdetail_honor_dialog_medal_layout, parent, false));
                case 3:
                    return new HonorDataVH(inflater.inflate(R.layout.bookdetail_honor_dialog_data_layout, parent, false));
                case 4:
                    return new HonorLoadMoreVH(inflater.inflate(R.layout.bookdetail_honor_dialog_footer_layout, parent, false));
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HonorItemData data = getItem(position);
            switch (holder.getItemViewType()) {
                case 1:
                    HonorTitleDivideVH titleDivideVH = (HonorTitleDivideVH) holder;
                    titleDivideVH.bind(data);
                    break;
                case 2:
                    HonorMedalVH medalVH = (HonorMedalVH) holder;
                    medalVH.bind(data);
                    break;
                case 3:
                    HonorDataVH dataVH = (HonorDataVH) holder;
                    dataVH.bind(data);
                    break;
                case 4: {
                    //加载更多
                    HonorLoadMoreVH loadMoreVH = (HonorLoadMoreVH) holder;
                    // This is where paging starts: any bind of a state-1 footer while idle sends a
                    // request. Since the footer begins in state 1, the first page request goes out
                    // as soon as the footer is bound.
                    if (!loading && data.loadState == 1) {
                        //进行加载更多
                        loadMoreData();
                    }
                    // The retry click sets state 1, starts a request and redraws only this footer,
                    // without a full notify.
                    loadMoreVH.bind(data, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            data.loadState = 1;
                            loadMoreData();
                            loadMoreVH.updateState(1);
                            EventTrackAgent.onClick(v);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * One grid row. viewType 1 is header or divider, 2 is medal, 3 is record and 4 is footer.
     * loadState is only used by the footer and stays 0 for other rows.
     */
    private static class HonorItemData {
        int viewType;
        int loadState;
        String title;
        String intro;
        String additional;
        String imageUrl;
        boolean showDivider;

        public HonorItemData(int viewType) {
            this.viewType = viewType;
        }
    }
}
