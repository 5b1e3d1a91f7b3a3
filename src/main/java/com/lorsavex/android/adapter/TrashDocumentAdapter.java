/*
 * Binds notes in the trash list with their id, a last-modified label, their text and four action
 * buttons. Each button carries the note in its tag and uses the inherited DocumentAdapter.onClick,
 * which hands the note to the item action listener. The parent bind's selection, menu and
 * link-color handling is not applied here.
 */
package com.lorsavex.android.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;

import com.lorsavex.android.R;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.time.DateFormatter;
import com.lorsavex.android.util.ThemeHelper;

public class TrashDocumentAdapter extends DocumentAdapter {

    public TrashDocumentAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bind(ItemViewHolder holder, int position, DocumentEntity document) {
        document.setPriority(position);
        holder.setText(R.id.tv_id, "#" + document.getEntityId());
        // The last_modify prefix is always added here, whatever setShowModifyTime was given.
        holder.setText(R.id.tv_last_modify, getString(R.string.last_modify) + " "
                + DateFormatter.formatDate(document.getUpdatedAt()));
        holder.setText(R.id.tv_introduction, document.getContent());

        holder.setTag(R.id.button_restore, document);
        holder.setOnClickListener(R.id.button_restore, this);

        holder.setTag(R.id.button_copy, document);
        holder.setOnClickListener(R.id.button_copy, this);

        holder.setTag(R.id.button_delete, document);
        holder.setOnClickListener(R.id.button_delete, this);

        holder.setTag(R.id.button_expand, document);
        holder.setOnClickListener(R.id.button_expand, this);

        // Card elevation follows the same setting and rule as in DocumentAdapter.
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
