/*
 * Variant of DocumentAdapter for search results. It binds only the date, text and link color of
 * each note and uses its own card background. The menu buttons are replaced by a long-press on the
 * card or its text. The long-press records the row position through setLongClickedPosition and
 * forwards the note to the listener held in this class.
 */
package com.lorsavex.android.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;

import com.lorsavex.android.R;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.time.DateFormatter;
import com.lorsavex.android.util.ThemeHelper;

public class DocumentSearchAdapter extends DocumentAdapter {

    private OnItemLongClickListener listener;
    private int themeColor;

    public DocumentSearchAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        themeColor = ThemeHelper.getDefaultThemeColor(context);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        listener = l;
    }

    @Override
    public void bind(ItemViewHolder holder, final int position, final DocumentEntity document) {
        // Same position bookkeeping as DocumentAdapter.bind, so updateItem also works for search
        // rows.
        document.setPriority(position);
        holder.setText(R.id.tv_last_modify, DateFormatter.formatDate(document.getUpdatedAt()));
        holder.setVisibility(R.id.tv_last_modify, View.VISIBLE);

        holder.setText(R.id.tv_introduction, document.getContent());

        if (holder.getLinkTextColors(R.id.tv_introduction).getDefaultColor() != themeColor) {
            holder.setLinkTextColor(R.id.tv_introduction, themeColor);
        }

        holder.setBackgroundRes(R.id.card_view, R.drawable.selector_conversation);

        if (!isSelectionMode()) {
            if (getMenuMode() == 0) {
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        setLongClickedPosition(position);
                        if (listener != null) {
                            listener.onItemLongClick(v, document);
                        }
                        // Returning true consumes the press, so no ordinary click follows it.
                        return true;
                    }
                };
                holder.setOnLongClickListener(R.id.card_view, longClickListener);
                holder.setOnLongClickListener(R.id.tv_introduction, longClickListener);
            }
        } else {
            // In selection mode the listeners are cleared, so a recycled row does not keep a
            // handler from an earlier bind.
            holder.setOnLongClickListener(R.id.card_view, null);
            holder.setOnLongClickListener(R.id.tv_introduction, null);
        }

        // Same elevation rule as DocumentAdapter.bind: dp_2 when the setting is on, 0 otherwise,
        // written only on change.
        CardView cardView = holder.getView(R.id.card_view);
        if (AppSettings.isElevation()) {
            float elevation = ThemeHelper.getPixelSize(cardView.getContext(), R.dimen.dp_2);
            if (cardView.getCardElevation() != elevation) {
                cardView.setCardElevation(elevation);
            }
        } else {
            if (cardView.getCardElevation() != 0) {
                cardView.setCardElevation(0);
            }
        }
    }
}
