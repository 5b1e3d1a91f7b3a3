/*
 * A row holder that caches child views by id, so setText and setImageResource search the row's
 * hierarchy once per id per holder. The holder also keeps the view type the adapter assigns, and
 * registers the adapter's click handlers on the whole item view.
 */
package com.a.a.adapter;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ItemViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();
    private Map<String, Object> tags = new HashMap<>(8);

    private int viewType;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // the adapter's click handlers read the holder back from the view tag
        itemView.setTag(this);
    }

    public static ItemViewHolder create(Context context, int layoutRes, ViewGroup group) {
        // Inflates with attachToRoot false: RecyclerView adds the view itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(layoutRes, group,false);
        return new ItemViewHolder(view);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setImageResource(int resId, int imgResId) {
        ImageView view = findView(resId);
        view.setImageResource(imgResId);
    }

    public void setText(int resId, CharSequence text) {
        TextView view = findView(resId);
        view.setText(text);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            if (view != null) {
                views.put(resId, view);
            } else {
                throw new NullPointerException("it's null...(((");
            }
        }
        return (T) view;
    }

}
