package com.lorsavex.android.adapter;

import android.content.Context;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.item.Item;
import com.lorsavex.android.util.ThemeHelper;

public class CategoryAdapter extends BaseAdapter<Item> {

    public CategoryAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bind(ItemViewHolder holder, int position, Item item) {
        holder.setText(R.id.tv_name, item.getTitle());

        // The value from getIconRes is used as a drawable resource, and only a positive value
        // draws a leading icon.
        if (item.getIconRes() > 0) {
            holder.setCompoundDrawables(R.id.tv_name,
                    ThemeHelper.getTintedDrawable(context, item.getIconRes(), R.dimen.dp_20), null, null, null);
        } else {
            holder.setCompoundDrawables(R.id.tv_name, null, null, null, null);
        }
    }
}
