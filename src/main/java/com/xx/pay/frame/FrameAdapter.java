/*
 * Feeds a RecyclerView whose rows are FrameItemCard instances chosen per position. getItemViewType
 * reads each position's card id from itemTypes, and onCreateViewHolder turns that id into a card
 * through createCard and keeps it in the FrameViewHolder. onBindViewHolder then hands the
 * position's string from items to the card's setData. items and itemTypes are indexed by the same
 * position.
 */
package com.xx.pay.frame;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.pay.card.BalanceItemCard;
import com.xx.pay.card.ChannelLevelItemCard;
import com.xx.pay.card.ChannelLevelTestItemCard;
import com.xx.pay.card.CustomInputItemCard;
import com.xx.pay.card.FrameItemCard;
import com.xx.pay.debug.YWPayLogger;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {

    private final Context context;
    private final Handler handler;
    private List<Integer> itemTypes;
    private List<String> items = new ArrayList<>();

    public FrameAdapter(Context context, Handler handler, List<Integer> itemTypes){
        items.clear();
        this.context = context;
        this.handler = handler;
        this.itemTypes = itemTypes;
    }
    //根据传入的cardId返回对应的控件
    private static FrameItemCard createCard(Context context, ViewGroup parent, Handler handler, int cardId){
        // Ids 0, 1, 4 and 5 map to card classes; any other id logs a warning and returns null.
        FrameItemCard resultCard = null;
        switch (cardId)
        {
            case 0:
                resultCard = new BalanceItemCard(context, parent, handler, cardId);
                break;
            case 1:
                resultCard = new ChannelLevelItemCard(context, parent, handler, cardId);
                break;
            case 4:
                resultCard = new ChannelLevelTestItemCard(context, parent, handler, cardId);
                break;
            case 5:
                resultCard = new CustomInputItemCard(context, parent, handler, cardId);
                break;
            default:
                YWPayLogger.logWarning("FrameAdapter", "getCardForId cardId :" + cardId + "is error!");
                break;

        }
        return resultCard;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull FrameViewHolder holder, int position) {
        if(holder.getCard() == null){
            YWPayLogger.logWarning("FrameAdapter", "onCreateViewHolder getFrameItemCard is null!");
            return;
        }
        String dataItem = items.get(position);
        holder.getCard().setData(dataItem);
    }

    @NonNull
    @NotNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        FrameItemCard viewItem = createCard(context, parent, handler, viewType);
        // When card creation fails, the row gets an empty placeholder View and a holder with no
        // card, which onBindViewHolder then skips.
        if(viewItem == null || viewItem.itemView == null){
            YWPayLogger.logWarning("FrameAdapter", "onCreateViewHolder cardView is null!");
            return new FrameViewHolder(new View(parent.getContext()));
        }
        FrameViewHolder holder = new FrameViewHolder(viewItem.itemView);
        holder.setCard(viewItem);
        return holder;
    }

    /**
     * Keeps the given list itself, not a copy, and does not notify RecyclerView, so callers must
     * call a notify method after setting items.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 根据position返回不同的布局类型
        if(itemTypes != null && !itemTypes.isEmpty()){
            // itemTypes must have an entry for every position in items.
            return itemTypes.get(position);
        }
        // With itemTypes null or empty, every row gets RecyclerView's default view type 0, which
        // createCard builds as a BalanceItemCard.
        return super.getItemViewType(position);
    }
}
