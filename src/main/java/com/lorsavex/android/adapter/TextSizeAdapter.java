/*
 * Lists the font style options, each named by FontSettings, with a checkbox on the entry equal to
 * the current style.
 */
package com.lorsavex.android.adapter;

import android.content.Context;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.util.FontSettings;

public class TextSizeAdapter extends BaseAdapter<Integer> {

    public TextSizeAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bind(ItemViewHolder holder, int position, Integer textSize) {
        // The checked state is recomputed from FontSettings on each bind.
        holder.setChecked(R.id.checkbox_state,
                FontSettings.getFontStyle() == textSize);
        holder.setText(R.id.tv_size, FontSettings.getFontStyleName(context, textSize));
    }
}
