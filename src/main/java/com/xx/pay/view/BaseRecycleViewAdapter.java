/*
 * Generic RecyclerView adapter that keeps a list of items and hands each one to its row view.
 * onCreateViewHolder wraps a BaseItemView in BaseViewHolder, and onBindViewHolder checks for both
 * types before calling the row's setData with the item at that position.
 */
package com.xx.pay.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.pay.debug.YWPayLogger;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @Description: 列表适配器基类
 */
public class BaseRecycleViewAdapter <T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  protected final Context context;
  protected List<T> items =new ArrayList<>();

  public BaseRecycleViewAdapter(Context context) {
    this.context = context;
  }

  public void setItems(List<T> items){
    // Empties the previous list in place, then keeps a copy of the caller's list. items must
    // not be null, since it is copied here. Nothing is notified here.
    this.items.clear();
    this.items = new ArrayList<>(items);
  }
  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
    // Any other holder type is logged and left unbound.
    if (!(holder instanceof BaseRecycleViewAdapter.BaseViewHolder)) {
      YWPayLogger.logWarning("BaseRecycleViewAdapter", "onBindViewHolder holder is null");
      return;
    }
    View view = holder.itemView;
    if (!(view instanceof BaseItemView)) {
      YWPayLogger.logWarning("BaseRecycleViewAdapter","onBindViewHolder !(holder.itemView instanceof VipItemView)");
      return;
    }
    BaseItemView itemView = (BaseItemView) view;
    // BaseItemView is used raw here, so the item reaches setData without a compile-time check
    // against the row's type parameter.
    itemView.setData(items.get(position));
  }

  @NonNull
  @NotNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
    // Ignores viewType; subclasses override this to create their own row view.
    BaseItemView itemView = new BaseItemView(context);
    return new BaseViewHolder(itemView);
  }

  public static class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull @NotNull View itemView) {
      super(itemView);
    }
  }
}
