/*
 * Wraps a note list's multi-select bar view. The bar starts hidden, one click listener is wired to
 * all four buttons, and the owning screen shows the bar with setBarVisibility and keeps its
 * selected count current with setCount.
 */
package com.lorsavex.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.android.R;

/**
 * The multi-select bar of a note list. It wraps the bar view (layout_action in fragment_note),
 * whose buttons are tv_check_all, tv_delete, tv_move and tv_close and whose tv_count shows how
 * many notes are selected. The bar starts hidden.
 */
public class SelectionBar {
    /**
     * The bar's root view. All button lookups start from it, so the ids resolve inside this bar
     * and not elsewhere on the screen.
     */
    private View barView;
    /**
     * Looked up once in the constructor, so each setCount call avoids a view search.
     */
    private TextView countView;

    /**
     * @param activity the screen the bar belongs to
     * @param barView  the bar's root view, found in the list's own layout
     */
    public SelectionBar(Activity activity, View barView) {
        this.barView = barView;
        countView = (TextView) barView.findViewById(R.id.tv_count);
        // The bar is hidden before any listener or count is set, so it never shows with an unset
        // count.
        hide();
    }

    /**
     * One listener serves all four buttons; it tells them apart by view id.
     */
    public void setClickListener(View.OnClickListener listener) {
        barView.findViewById(R.id.tv_check_all).setOnClickListener(listener);
        barView.findViewById(R.id.tv_delete).setOnClickListener(listener);
        barView.findViewById(R.id.tv_move).setOnClickListener(listener);
        barView.findViewById(R.id.tv_close).setOnClickListener(listener);
    }

    /**
     * Shows the number of selected notes.
     */
    public void setCount(int count) {
        // String.valueOf is needed here: passing the int straight to setText would make the
        // TextView treat it as a string resource id.
        countView.setText(String.valueOf(count));
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setBarVisibility(int visibility) {
        barView.setVisibility(visibility);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden bar gives its space back to the list.
        setBarVisibility(View.GONE);
    }
}
