/*
 * Backs a list view with a list of cards, each of which inflates and binds its own row. Callers
 * replace the contents through setCards or empty them with clearCards. getCount and getItem read
 * that same backing list, and getView asks the card at a position to inflate a view only when no
 * recycled one is offered, then binds the card onto it.
 */
package com.qq.reader.module.booklist.mybooklist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.ArrayList;
import java.util.List;

public class MyBookListAdapter extends BaseAdapter {
    private ArrayList<BaseCard> cards;
    private Context context;

    public MyBookListAdapter(Context context) {
        this.context = context;
    }

    public ArrayList<BaseCard> getCards() {
        return cards;
    }

    @Override
    public BaseCard getItem(int position) {
        if(null==cards || cards.size()==0){
            return null;
        }
        return cards.get(position);
    }

    /**
     * Copies the elements into a list the adapter creates on first use and keeps from then on, so
     * later changes to the caller's list do not reach the adapter.
     */
    public void setCards(List<BaseCard> cards) {
        if(this.cards==null){
            this.cards = new ArrayList<BaseCard>();
        }
        this.cards.clear();
        this.cards.addAll(cards);
    }

    /**
     * Empties the list but keeps the instance, so getCount reports 0 afterwards.
     */
    public void clearCards(){
        if(null!=this.cards){
            this.cards.clear();
        }
    }

    @Override
    public int getCount() {
        return null == cards ? 0 : cards.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseCard card = getItem(position);
        card.setPosition(position);
        if (convertView == null) {
            convertView = card.inflateView(context);
        }
        // A failed bind is only logged and the view is still returned, so one bad card does not
        // stop the list from drawing.
        try {
            card.attachView(convertView);
        } catch (Exception e) {
            Logger.e("ronaldo", e.getMessage());
        }
        return convertView;
    }

}
