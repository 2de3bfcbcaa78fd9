/*
 * Test adapter that fills a RecyclerView with a fixed 50 rows. Each row is inflated from test_item
 * and never bound, so no data source is involved.
 */
package com.xx.pay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.pay.R;

import org.jetbrains.annotations.NotNull;

public class LevelRecycleViewTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Plain holder with no view lookups, since rows are never bound.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
        }
    }

    public LevelRecycleViewTestAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets the RecyclerView attach the row itself while the row
        // still gets the parent's layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.test_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The count is constant, so the list always shows 50 copies of the same layout.
        return 50;
    }
}
