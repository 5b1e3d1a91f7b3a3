/*
 * A generic RecyclerView adapter that keeps a list of items, inflates one layout for every row and
 * leaves the filling of each row to a subclass's bindItem. Every holder it creates sends its item
 * view's clicks and long clicks back to this adapter. The adapter gets the holder back from the
 * view tag, reads the row's current position and passes the matching item to the listener that was
 * set. clear and addAll change the list and tell RecyclerView, so the rows redraw.
 */
package com.a.a.adapter;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item);
    }
    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T item);
    }

    protected Context context;
    protected int layoutId;
    protected List<T> items = new ArrayList<>();
    protected OnItemClickListener<T> clickListener;
    protected OnItemLongClickListener<T> longClickListener;

    public ItemAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Subclasses fill the row's views from item; position is the adapter position at bind time.
     */
    public abstract void bindItem(ItemViewHolder holder, int position, T item);

    /**
     * Makes this adapter both click handlers, so every row reports to onClick and onLongClick
     * here.
     */
    public ItemViewHolder createHolder(ViewGroup group, int viewType) {
        ItemViewHolder holder = ItemViewHolder.create(context, layoutId, group);
        holder.setViewType(viewType);
        holder.setOnClickListener(this);
        holder.setOnLongClickListener(this);
        return holder;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Here items.size() is the parameter's size, so only the appended range is reported: adding 3
     * to a list of 5 reports 3 rows inserted from position 5.
     */
    public void addAll(Collection<T> items) {
        int pos = this.items.size();
        this.items.addAll(items);
        this.notifyItemRangeInserted(pos, items.size());
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.clickListener = listener;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        // viewType is not a position. With no getItemViewType override it is 0, and
        // that is what the holder stores.
        return createHolder(group, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // An exception from bindItem is printed and swallowed, so one row that fails to bind does
        // not crash the list.
        try {
            bindItem((ItemViewHolder) holder, position, items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The position is read when the click happens, not captured at bind time, so it stays
            // right after rows are inserted above.
            int position = ((ItemViewHolder) view.getTag()).getAdapterPosition();
            // No position while the list is being refreshed or laid out: the tap is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            clickListener.onItemClick(view, items.get(position));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press even with no listener set, so no click fires
        // after it.
        if (longClickListener != null) {
            int position = ((ItemViewHolder) view.getTag()).getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return true;
            longClickListener.onItemLongClick(view, items.get(position));
        }
        return true;
    }

}
