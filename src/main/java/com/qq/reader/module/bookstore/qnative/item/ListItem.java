package com.qq.reader.module.bookstore.qnative.item;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;

/**
 * One row of a list card (ListCardCommon): it binds itself to its row view, reports its stats and
 * handles a tap on the row.
 */
public abstract class ListItem extends Item {

    /** Binds the row: its views, its stats, then its click. */
    public void attachView(ListCardCommon card, View view, int position, boolean highlighted) {
        bindView(view, position, highlighted);
        bindStat(card, view, position, highlighted);
        bindClickListener(card, view, position, card.getEvnetListener());
    }

    public void bindView(View view, int position, boolean highlighted) {
    }

    public void bindStat(ListCardCommon card, View view, int position, boolean highlighted) {
    }

    /** By default a tap on the row goes to onItemClick; rows that take no tap override this. */
    public void bindClickListener(final ListCardCommon card, View view, final int position, final IEventListener listener) {
        if (listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(card, v, position, listener);
                EventTrackAgent.onClick(v);
            }
        });
    }

    public void onItemClick(ListCardCommon card, View view, int position, IEventListener listener) {
    }
}
