/*
 * Row holder that caches child-view lookups and offers chainable setters for common view
 * properties. The constructor stores the holder as its item view's tag, which is how BaseAdapter
 * gets from a clicked view back to its holder. Every setter goes through getView, so it finds the
 * view once, reuses it afterwards, and throws if the id is missing from the row.
 */
package com.lorsavex.android.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Caches views by id for the holder's lifetime, so the same child view is reused each time the
     * row is rebound.
     */
    private SparseArray<View> views = new SparseArray<>();
    private Map<String, Object> tags = new HashMap<>(8);
    private int viewType;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // Calling setTag(id, ...) with the root's own id finds itemView itself and overwrites this
        // tag.
        itemView.setTag(this);
    }

    public static ItemViewHolder create(Context context, @LayoutRes int layoutId, ViewGroup parent) {
        // Inflating against parent without attaching resolves the root's layout params and leaves
        // attachment to RecyclerView.
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ItemViewHolder(v);
    }

    public ItemViewHolder setText(@IdRes int viewId, CharSequence text) {
        // Each typed setter casts the found view; a view of another type throws
        // ClassCastException.
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        return this;
    }

    public ItemViewHolder setImageResource(int viewId, int resId) {
        ImageView view = (ImageView) getView(viewId);
        view.setImageResource(resId);
        return this;
    }


    public ItemViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setOnLongClickListener(@IdRes int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    public ColorStateList getLinkTextColors(@IdRes int viewId) {
        TextView view = (TextView) getView(viewId);
        return view.getLinkTextColors();
    }

    public ItemViewHolder setChecked(@IdRes int viewId, boolean checked) {
        CompoundButton view = (CompoundButton) getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ItemViewHolder setLinkTextColor(@IdRes int viewId, @ColorInt int color) {
        TextView view = (TextView) getView(viewId);
        view.setLinkTextColor(color);
        return this;
    }

    public ItemViewHolder setItemClickListener(View.OnClickListener listener) {
        // Replaces any earlier click listener on the root and makes the root clickable.
        itemView.setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setItemLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
        return this;
    }

    public ItemViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = (CompoundButton) getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    /**
     * Retrieve a view of ID.
     * The cast is performed for easy.
     */
    public <T extends View> T getView(@IdRes int viewId) {
        // Example: two setText calls on one id run findViewById once; the second call takes the
        // cached view.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view == null) {
                throw new NullPointerException("it's null...(((");
            }
            views.put(viewId, view);
        }
        // Unchecked cast: a mismatch surfaces as ClassCastException where the caller assigns the
        // result.
        return (T) view;
    }

    public ItemViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public ItemViewHolder setEnabled(int viewId, boolean enabled) {
        getView(viewId).setEnabled(enabled);
        return this;
    }

    public ItemViewHolder setVisibility(@IdRes int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ItemViewHolder setBackgroundRes(@IdRes int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ItemViewHolder setImageDrawable(@IdRes int viewId, Drawable res) {
        ImageView view = (ImageView) getView(viewId);
        view.setImageDrawable(res);
        return this;
    }

    public ItemViewHolder setCompoundDrawables(@IdRes int viewId, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // setCompoundDrawables uses each drawable's current bounds, so a drawable whose bounds
        // were never set draws nothing.
        TextView view = (TextView) getView(viewId);
        view.setCompoundDrawables(left, top, right, bottom);
        return this;
    }

    public ItemViewHolder setViewType(int viewType) {
        // Only stored; nothing in this class reads it.
        this.viewType = viewType;
        return this;
    }
}
