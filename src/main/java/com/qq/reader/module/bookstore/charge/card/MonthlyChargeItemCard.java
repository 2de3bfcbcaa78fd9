/*
 * Shows the purchasable monthly plans as a horizontal, single-select list and sends the chosen
 * plan to the page's event listener when the open button is tapped. parseData builds the plans
 * from the JSON config array, and attachView binds them to a RecyclerView through
 * MonthlyItemAdapter, which renders rows with MonthlyItemViewHolder and reports taps back to the
 * card. The card keeps the chosen plan in selectedItem while the adapter keeps the highlighted
 * index; both start at the first plan and move together on each tap.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.charge.MonthlyChargeItem;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyChargeItemCard extends ChargeBaseCard {

    /**
     * Filled by parseData; the list reference itself is also stored as the RecyclerView tag to
     * detect a list that is already bound.
     */
    private List<MonthlyChargeItem> items = new ArrayList<>();
    /**
     * Plan whose details go into the charge Bundle; set to the first plan on a fresh bind and
     * replaced on each row tap.
     */
    private MonthlyChargeItem selectedItem;

    public MonthlyChargeItemCard(NativeBasePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.monthly_charge_card_layout;
    }

    @Override
    public void attachView() {
        RecyclerView rv = (RecyclerView) ViewHolder.findCachedView(getCardRootView(), R.id.monthly_charge_recyclerview);
        MonthlyItemAdapter adapter = (MonthlyItemAdapter) rv.getAdapter();
        // A reused root view keeps its adapter and layout manager, so these are created only on
        // the first attach.
        if (adapter == null) {
            adapter = new MonthlyItemAdapter();

            LinearLayoutManager llm = new LinearLayoutManager(rv.getContext());
            llm.setOrientation(RecyclerView.HORIZONTAL);
            SimpleItemAnimator ani = (SimpleItemAnimator) rv.getItemAnimator();
            // Disabling change animations stops the cross-fade RecyclerView would otherwise play
            // when a single row is rebound on selection.
            ani.setSupportsChangeAnimations(false);

            rv.setLayoutManager(llm);
            rv.setAdapter(adapter);
        }
        final MonthlyItemAdapter itemAdapter = adapter;
        // Set on every attach, even when the early return below skips the rest, so taps always
        // update this card's items and selectedItem.
        adapter.setOnItemClickListener(new MonthlyItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, int layoutPos) {
                // position is the previous selection and layoutPos the tapped row; the tapped view
                // is highlighted at once, while the old row is rebound on a later layout pass,
                // after the adapter has stored the new index, so it draws unselected.
                itemView.setSelected(true);
                itemAdapter.notifyItemChanged(position);
                selectedItem = items.get(layoutPos);
                updateActionViews();
            }
        });

        // Identity check: if this exact list is already bound, the selection, button listener and
        // tag view from last time are kept, so the user's choice survives a re-attach.
        if (rv.getTag() != null && rv.getTag() == items) {
            return;
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        rv.scrollToPosition(0);
        // Matches setItems resetting the adapter's highlight to 0; items.get(0) needs a non-empty
        // list, which parseData reports as failure.
        selectedItem = items.get(0);
        rv.setTag(items);

        ViewHolder.findCachedView(getCardRootView(), R.id.monthly_charge_open)
                .setOnClickListener(new INoDoubleOnClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Map<String, String> map = new HashMap<>();
                        // The first event carries the raw month count; the second maps 0, 3 and 12
                        // months to codes 0, 1 and 2, and any other count leaves origin out of
                        // that event.
                        map.put("origin", String.valueOf(selectedItem.getChargeNum()));
                        RDM.stat("event_F189", map, ReaderApplication.getApplicationImp() );
                        map.clear();
                        if (selectedItem.getChargeNum() == 0) {
                            map.put("origin", String.valueOf(0));
                        } else if (selectedItem.getChargeNum() == 3) {
                            map.put("origin", String.valueOf(1));
                        } else if (selectedItem.getChargeNum() == 12) {
                            map.put("origin", String.valueOf(2));
                        }
                        getBindPage();
                        map.put("origin2", selectedItem.isAutoPay() ? "1" : "0");
                        RDM.stat("event_Z622", map, ReaderApplication.getApplicationImp());

                        // Packs the selected plan's fields under fixed keys, with charge_action
                        // set to charge_action_charge, and hands them to the page's event listener
                        // through doFunction.
                        Bundle data = new Bundle();
                        data.putString("charge_action", "charge_action_charge");
                        data.putInt("chargenum", selectedItem.getChargeNum()); // 月数
                        data.putInt("chargebookcoincost", selectedItem.getBookCoinCost()); // 阅读币
                        data.putString("chargenumintro", selectedItem.getIntro());
                        data.putString("chargeyuan", selectedItem.getPrice()); // 价格
                        data.putString("servicecode", selectedItem.getServiceCode());
                        data.putString("productid", selectedItem.getProductId());
                        data.putString("offerid", selectedItem.getOfferId());
                        data.putString("activityid", selectedItem.getActivityId());
                        data.putBoolean("chargeautopay", selectedItem.isAutoPay());
                        data.putInt("openviptype", selectedItem.getOpenVipType());
                        getEvnetListener().doFunction(data);
                        statItemClick("openvip", String.valueOf(selectedItem.getChargeNum()), 0);
                    }
                });
        updateActionViews();
        TextView openTagTv = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.open_tag_tv);
        if (!TextUtils.isEmpty(selectedItem.getOpenTag())) {
            openTagTv.setVisibility(View.VISIBLE);
            openTagTv.setText(selectedItem.getOpenTag());
        } else {
            openTagTv.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the first bind and after each row tap; it dereferences selectedItem, so that field
     * must already be set.
     */
    private void updateActionViews() {
        TextView open = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.monthly_charge_open);
        if (!TextUtils.isEmpty(selectedItem.getButtonText())) open.setText(selectedItem.getButtonText());
        else open.setText("立即开通");

        TextView openTagTv = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.open_tag_tv);
        if (!TextUtils.isEmpty(selectedItem.getOpenTag())) {
            openTagTv.setVisibility(View.VISIBLE);
            openTagTv.setText(selectedItem.getOpenTag());
        } else {
            openTagTv.setVisibility(View.GONE);
        }
        StatisticsBinder.bindStatistical(open, new DefaultItemStat("text", selectedItem.getTitle()));
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Each config entry becomes one plan in array order; a missing or non-array config leaves
        // the list empty.
        JSONArray config = json.optJSONArray("config");
        if (config != null) {
            for (int i = 0; i < config.length(); i++) {
                MonthlyChargeItem item = new MonthlyChargeItem();
                item.parse(config.optJSONObject(i));
                items.add(item);
            }
        }
        // Returns false when no plan was parsed, so a card with an empty plan list reports
        // failure.
        return items.size() > 0;
    }

    /**
     * Single-select adapter holding its own copy of the plans and the highlighted index; it is
     * itself the click listener for every row.
     */
    private static class MonthlyItemAdapter extends RecyclerView.Adapter<MonthlyItemViewHolder>
            implements View.OnClickListener {
        private List<MonthlyChargeItem> items = new ArrayList<>();
        private OnItemClickListener listener;
        private int selectedPosition;

        private void setItems(List<MonthlyChargeItem> items) {
            // Copies the plans rather than keeping the card's list, and resets the highlight to
            // the first row to match the card's selectedItem.
            this.items.clear();
            this.items.addAll(items);
            selectedPosition = 0;
        }

        @Override
        public void onBindViewHolder(MonthlyItemViewHolder vh, int position) {
            vh.bind(items.get(position), position, selectedPosition == position, position == getItemCount() - 1);
            // The position stored on the row view is how the shared onClick learns which row was
            // tapped.
            vh.itemView.setTag(R.string.view_hoder_pos_tag, position);
            if (items.get(position).getOpenVipType() == 2) {
                StatisticsBinder.bindStatistical(vh.itemView, new DefaultItemStat("text", "小卡档位会员开通"));
            }
        }

        @Override
        public MonthlyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(com.xx.pay.R.layout.monthly_charge_item_layout, parent, false);
            // The adapter itself serves as the listener for all rows; the row index comes from the
            // view tag set in onBindViewHolder.
            view.setOnClickListener(this);
            return new MonthlyItemViewHolder(view);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            // If the position tag is missing or not an int, the tap is treated as one on row 0.
            int pos = 0;
            try {
                pos = (int) v.getTag(R.string.view_hoder_pos_tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener receives the old index before selectedPosition moves to the tapped row,
            // so it can rebind the previously highlighted row.
            if (listener != null) listener.onItemClick(v, selectedPosition, pos);
            selectedPosition = pos;
            EventTrackAgent.onClick(v);
        }

        public interface OnItemClickListener {
            void onItemClick(View itemView, int oldPosition, int newPosition);

        }
    }


    /**
     * Holds the row's subviews, found once at creation; bind resets each state it touches because
     * recycled rows keep whatever the previous plan set.
     */
    private static class MonthlyItemViewHolder extends RecyclerView.ViewHolder {

        private View dividerView;
        private TextView titleView;
        private TextView moneyView;
        private TextView introView;
        private TextView tagView;

        public MonthlyItemViewHolder(View itemView) {
            super(itemView);
            dividerView = itemView.findViewById(com.xx.pay.R.id.divider);
            titleView = (TextView) itemView.findViewById(com.xx.pay.R.id.monthly_charge_item_title);
            moneyView = (TextView) itemView.findViewById(com.xx.pay.R.id.monthly_charge_item_money);
            introView = (TextView) itemView.findViewById(com.xx.pay.R.id.monthly_charge_item_intro);
            tagView = (TextView) itemView.findViewById(com.xx.pay.R.id.monthly_charge_item_tag);
            // Tag text is cut to 11 characters, since TextView applies its input filters to text
            // set in code as well.
            tagView.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11)
            });
        }

        public void bind(MonthlyChargeItem item, int position, boolean selected, boolean lastItem) {
            itemView.setSelected(selected);
            dividerView.setVisibility(lastItem ? View.GONE : View.VISIBLE);
            titleView.setText(item.getTitle());
            moneyView.setText(item.getPrice());
            introView.setText(item.getIntro());
            if (TextUtils.isEmpty(item.getIntro())) {
                introView.setVisibility(View.GONE);
            } else {
                introView.setVisibility(View.VISIBLE);
                // The strike-through bit is set or cleared explicitly, leaving other paint flags
                // alone, so a recycled row doesn't carry over another plan's crossed-out intro.
                if (item.isStrikeThrough()) {
                    introView.setPaintFlags(introView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    introView.setPaintFlags(introView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
                introView.setText(item.getIntro());
            }
            List<MonthlyChargeItem.Tag> tags = item.getTags();
            // Only the first tag is shown: type 2 gets a dark background with gold text, any other
            // type a red background with white text; no tags hides the view.
            if (tags != null && tags.size() > 0) {
                tagView.setVisibility(View.VISIBLE);
                MonthlyChargeItem.Tag firstTag = tags.get(0);
                if (firstTag.getType() == 2) {
                    tagView.setBackgroundResource(R.drawable.bg_open_vip_tag_black);
                    tagView.setTextColor(Color.parseColor("#E7C67F"));
                } else {
                    tagView.setBackgroundResource(com.xx.pay.R.drawable.bg_open_vip_tag_red);
                    tagView.setTextColor(Color.parseColor("#FFFFFF"));
                }
                tagView.setText(firstTag.getText());
            } else {
                tagView.setVisibility(View.GONE);
            }
        }


    }
}
