/*
 * Paints each list row with one color from the adapter's Integer items. The row gets a rounded
 * fill that turns translucent while it is pressed.
 */
package com.lorsavex.android.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.util.ThemeHelper;

public class ColorAdapter extends BaseAdapter<Integer> {

    public ColorAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bind(ItemViewHolder holder, int position, Integer color) {
        // View.setBackground exists only from API 16. Older devices, and any failure while
        // building the drawables, fall back to a flat square color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                GradientDrawable background = new GradientDrawable();
                background.setStroke(0, 0);
                background.setShape(GradientDrawable.RECTANGLE);
                // The eight radii are x/y pairs for the four corners, giving 12 px rounding on
                // each corner.
                background.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                background.setColor(getColor(color));

                GradientDrawable pressedBackground = new GradientDrawable();
                pressedBackground.setStroke(0, 0);
                pressedBackground.setShape(GradientDrawable.RECTANGLE);
                pressedBackground.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                // The pressed fill is the same color with alpha 0x40 applied through
                // ThemeHelper.withAlpha.
                pressedBackground.setColor(ThemeHelper.withAlpha(0x40, getColor(color)));

                StateListDrawable states = new StateListDrawable();
                // The pressed entry must be added before the empty state set, because
                // StateListDrawable uses the first matching entry and the empty set matches every
                // state.
                states.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
                states.addState(new int[]{}, background);
                holder.itemView.setBackground(states);
            } catch (Exception e) {
                holder.itemView.setBackgroundColor(getColor(color));
            }
        } else {
            holder.itemView.setBackgroundColor(getColor(color));
        }
    }
}
