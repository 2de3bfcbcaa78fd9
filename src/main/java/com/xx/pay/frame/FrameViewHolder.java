/*
 * Holds the FrameItemCard that built a row's view so that FrameAdapter can pass data to it on
 * bind; the card stays null for placeholder rows made when card creation fails.
 */
package com.xx.pay.frame;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.pay.card.FrameItemCard;

import org.jetbrains.annotations.NotNull;

public class FrameViewHolder extends RecyclerView.ViewHolder{
    private FrameItemCard card;

    public FrameViewHolder(@NonNull @NotNull View itemView) {
        super(itemView);
    }

    public FrameItemCard getCard() {
        return card;
    }

    public void setCard(FrameItemCard card) {
        this.card = card;
    }
}
