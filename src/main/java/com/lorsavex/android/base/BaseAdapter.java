/*
 * Generic RecyclerView adapter that keeps its rows in one list, inflates every row from the single
 * layoutRes, and leaves binding to the subclass's bind. buildViewHolder attaches the adapter
 * itself as click and long-click listener; a tap goes from the view to its ItemViewHolder tag,
 * then to the adapter position, then to the item passed to the registered listener. Each mutator
 * changes the list first and then notifies, falling back to notifyDataSetChanged if a finer
 * notification throws.
 */
package com.lorsavex.android.base;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavex.android.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    protected Context context;
    protected OnItemClickListener<T> itemClickListener;
    protected OnItemLongClickListener<T> itemLongClickListener;
    /**
     * getItems returns this list itself, so a change made from outside needs a matching notify
     * call.
     */
    protected List<T> items = new ArrayList<>();
    protected int layoutRes;

    public BaseAdapter(Context context, @LayoutRes int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public Context getContext() {
        return context;
    }

    public String getString(int stringId) {
        return context.getString(stringId);
    }

    public int getColor(@ColorRes int colorId) {
        return getContext().getResources().getColor(colorId);
    }

    /**
     * Calls the click listener with a given item directly, without any position lookup.
     */
    public void dispatchItemClick(View itemView, T item) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(itemView, item);
        }
    }

    /**
     * viewType is stored in the holder's viewType field; it is not an adapter position. Listeners
     * are attached only if the inflated root is clickable or long-clickable.
     */
    public ItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = ItemViewHolder.create(context, layoutRes, parent);
        holder.setViewType(viewType);
        if (holder.itemView.isClickable()) {
            holder.setItemClickListener(this);
        }
        if (holder.itemView.isLongClickable()) {
            holder.setItemLongClickListener(this);
        }
        return holder;
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public abstract void bind(ItemViewHolder holder, int position, T item);

    public void removeItem(T item) {
        // An item not in the list gives index -1, which removeAt ignores.
        int index = items.indexOf(item);
        removeAt(index);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void add(T item) {
        addItem(item, items.size());
    }

    public void addItem(T item, int position) {
        // position must be 0 to size, or List.add throws before any notification. Example:
        // inserting at 1 into 3 items gives size 4 and notifyItemRangeChanged(1, 3), which rebinds
        // the shifted rows.
        items.add(position, item);
        try {
            notifyItemInserted(position);
            notifyItemRangeChanged(position, items.size() - position);
        } catch (Exception e) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<T> items) {
        // Captured before adding; inside this method items is the argument, so the notified count
        // is the argument's size. Example: 5 rows plus 3 gives notifyItemRangeInserted(5, 3).
        final int startPosition = this.items.size();
        this.items.addAll(items);
        try {
            notifyItemRangeInserted(startPosition, items.size());
        } catch (Exception e) {
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void removeAll(List<T> items) {
        // Only the first match of each item is removed, missing items are skipped, and one full
        // refresh follows.
        for (T item : items) {
            int index = this.items.indexOf(item);
            if (index >= 0) {
                this.items.remove(index);
            }
        }
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // Out-of-range positions, including -1, change nothing. Example: removing position 2 of 5
        // leaves 4 items and notifies rows 2 and 3 as changed.
        if (position >= 0 && position <= (items.size() - 1)) {
            items.remove(position);
            try {
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size() - position);
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // A failing bind is logged, and the row keeps whatever it showed before.
            bind((ItemViewHolder) holder, position, items.get(position));
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag is the holder, set by the ItemViewHolder constructor.
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // No position while the row is removed or the list awaits layout: the tap is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            itemClickListener.onItemClick(v, items.get(position));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemLongClickListener != null) {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // Returning true consumes the long press even when it is dropped or no listener is
            // set, so no click follows it.
            if (position == RecyclerView.NO_POSITION) return true;
            itemLongClickListener.onItemLongClick(holder.itemView, items.get(position));
        }
        return true;
    }

    public interface OnItemActionListener<T> {
        void onItemAction(View clickedView, T item);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View itemView, T item);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View itemView, T item);
    }

    public interface OnItemCheckListener<T> {
        void onItemChecked(View checkBox, T item, boolean isChecked);
    }
}
