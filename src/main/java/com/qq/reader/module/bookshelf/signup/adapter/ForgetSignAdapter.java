/*
 * Adapts a list of sign-in prizes into list rows, each showing a prize's name and icon in the
 * inflated bookshelf_sign_make_up_tip_pop_window_item layout. A recycled row keeps its ViewHolder
 * in the view tag, so the child views are looked up only when the row is first inflated.
 */
package com.qq.reader.module.bookshelf.signup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.module.bookshelf.signup.model.SignPrizeBaseInfo;
import com.xx.reader.R;

import java.util.List;

public class ForgetSignAdapter extends BaseAdapter {

    private Context context;

    /**
     * getCount, getItem and getView all read this without a null check, so it must be set before
     * the list uses the adapter.
     */
    private List<SignPrizeBaseInfo> prizes;

    @Override
    public int getCount() {
        return prizes.size();
    }

    @Override
    public Object getItem(int i) {
        return prizes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View buffer, ViewGroup viewGroup) {
        View view;
        ViewHolder holder;

        // With no recycled row to reuse, a new row is inflated and its two child views are cached
        // in the tag that the else branch reads back.
        if (buffer == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.bookshelf_sign_make_up_tip_pop_window_item, null);

            holder = new ViewHolder();
            holder.nameView = view.findViewById(R.id.sign_mis_name);
            holder.iconView = view.findViewById(R.id.sigh_mis_icon);

            view.setTag(holder);
        } else {
            view = buffer;
            holder = (ViewHolder) view.getTag();
        }

        holder.nameView.setText(prizes.get(i).getName());
        holder.iconView.setImageResource(prizes.get(i).getIconRes());

        return view;
    }

    class ViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
