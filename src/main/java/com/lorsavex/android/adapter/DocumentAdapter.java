/*
 * Adapter for the note list that binds each DocumentEntity to a card and runs a multi-select mode
 * on top of it. The entity's starred flag doubles as the selection mark: setSelectionMode and
 * setAllSelected write it, countSelected, getSelectedItems and removeSelected read it, and bind
 * draws the checkbox from it. bind also stores each row's position in the entity's priority, which
 * updateItem later uses as the list index. Row taps reach itemClickListener by holder position,
 * while menu-button taps reach itemActionListener with the entity held in the button's tag.
 */
package com.lorsavex.android.adapter;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavex.android.R;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.time.DateFormatter;
import com.lorsavex.android.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocumentAdapter extends BaseAdapter<DocumentEntity>{

    /**
     * 菜单模式，{@code 0}，标准菜单。
     */
    private int menuMode = 0;
    private List<Integer> selectedPositions = new ArrayList<>();
    private OnItemActionListener<DocumentEntity> itemActionListener;
    /**
     * When true, bind shows the checkboxes and hides both forms of the menu.
     */
    private boolean selectionMode;
    /**
     * When true and not in selection mode, bind hides both the inline menu_group and the single
     * button_menu.
     */
    private boolean menuHidden;
    /**
     * When false, bind prefixes the modification date with the last_modify label; when true, bind
     * shows the bare date.
     */
    private boolean showModifyTime;
    private int itemMargin;
    /**
     * Link color for the note text, read once from the theme in the constructor.
     */
    private int accentColor;
    private int longClickedPosition;

    public int getMenuMode() {
        return menuMode;
    }

    /**
     * 菜单模式，{@code 0}，标准菜单。
     */
    public void setMenuMode(int mode) {
        menuMode = mode;
    }

    public DocumentAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        accentColor = ThemeHelper.getDefaultThemeColor(context);
    }

    @Override
    public ItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Only delegates to BaseAdapter. onCreateViewHolder routes through this method, so a
        // subclass that overrides it controls how rows are created.
        return super.buildViewHolder(parent, viewType);
    }

    public void animateShake(View view) {
        // translationX swings between -amp and +amp, where amp is dp_8 in pixels. The keyframes
        // sit 0.16 apart, about 80 ms each over the 500 ms run, and the last one returns the view
        // to 0.
        int shake_amplitude = view.getResources().getDimensionPixelOffset(R.dimen.dp_8);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(0.1f, -shake_amplitude),
                        Keyframe.ofFloat(0.26f, shake_amplitude),
                        Keyframe.ofFloat(0.42f, -shake_amplitude),
                        Keyframe.ofFloat(0.58f, shake_amplitude),
                        Keyframe.ofFloat(0.74f, -shake_amplitude),
                        Keyframe.ofFloat(0.9f, shake_amplitude),
                        Keyframe.ofFloat(1f, 0f)
                ));
        objectAnimator.setDuration(500);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setRepeatCount(0);
        objectAnimator.start();
    }

    public void setItemActionListener(OnItemActionListener<DocumentEntity> listener) {
        itemActionListener = listener;
    }

    @Override
    public void bind(ItemViewHolder holder, int position, DocumentEntity note) {
        // The bound position is written into the entity so that updateItem can find this row
        // again. updateItem relies on it still matching the entity's index in items.
        note.setPriority(position);
        holder.setText(R.id.tv_id, "#" + note.getEntityId());
        holder.setText(R.id.tv_introduction, note.getContent());

        // The link color is reset only when it differs from the accent color.
        if (holder.getLinkTextColors(R.id.tv_introduction).getDefaultColor() != accentColor) {
            holder.setLinkTextColor(R.id.tv_introduction, accentColor);
        }

        holder.setVisibility(R.id.checkbox_state, this.selectionMode ? View.VISIBLE : View.GONE);

        String modifyTime = DateFormatter.formatDate(note.getUpdatedAt());
        if (!showModifyTime) {
            modifyTime = getString(R.string.last_modify) + " " + modifyTime;
        }
        holder.setText(R.id.tv_last_modify, modifyTime);

        // In selection mode both menus are hidden, the checkbox mirrors the starred flag, and
        // selected notes get the checked card background.
        if (this.selectionMode) {
            holder.setVisibility(R.id.menu_group, View.GONE);
            holder.setVisibility(R.id.button_menu, View.INVISIBLE);
            holder.setChecked(R.id.checkbox_state, note.isStarred());
            holder.setBackgroundRes(R.id.card_view,
                    note.isStarred() ? R.drawable.shape_item_checked : R.drawable.selector_item);
        } else {
            holder.setBackgroundRes(R.id.card_view, R.drawable.selector_item);

            // menuHidden takes precedence. Otherwise AppSettings.isHideActionMenu() chooses
            // between the inline menu_group (when true) and the single button_menu (when false).
            if (menuHidden) {
                holder.setVisibility(R.id.menu_group, View.GONE);
                holder.setVisibility(R.id.button_menu, View.INVISIBLE);
            } else {
                if (AppSettings.isHideActionMenu()) {
                    holder.setVisibility(R.id.menu_group, View.VISIBLE);
                    holder.setVisibility(R.id.button_menu, View.INVISIBLE);
                } else {
                    holder.setVisibility(R.id.menu_group, View.GONE);
                    holder.setVisibility(R.id.button_menu, View.VISIBLE);
                }

                // Listeners are wired only in menu mode 0. Each button's tag holds the note, so
                // the action branch of onClick can pass the note to itemActionListener.
                if (menuMode == 0) {
                    if (AppSettings.isHideActionMenu()) {
                        // toLowerCase() uses the device's default locale.
                        holder.setText(R.id.button_delete, getString(R.string.delete).toLowerCase());
                        holder.setTag(R.id.button_delete, note);
                        holder.setOnClickListener(R.id.button_delete, this);

                        holder.setText(R.id.button_copy, getString(R.string.copy).toLowerCase());
                        holder.setTag(R.id.button_copy, note);
                        holder.setOnClickListener(R.id.button_copy, this);

                        holder.setText(R.id.button_share, getString(R.string.share).toLowerCase());
                        holder.setTag(R.id.button_share, note);
                        holder.setOnClickListener(R.id.button_share, this);

                        holder.setText(R.id.button_search, getString(R.string.search).toLowerCase());
                        holder.setTag(R.id.button_search, note);
                        holder.setOnClickListener(R.id.button_search, this);

                        holder.setText(R.id.button_move, getString(R.string.move).toLowerCase());
                        holder.setTag(R.id.button_move, note);
                        holder.setOnClickListener(R.id.button_move, this);

                        holder.setText(R.id.button_collect, getString(R.string.collect).toLowerCase());
                        holder.setTag(R.id.button_collect, note);
                        holder.setOnClickListener(R.id.button_collect, this);

                        holder.setText(R.id.button_merge, getString(R.string.merge).toLowerCase());
                        holder.setTag(R.id.button_merge, note);
                        holder.setOnClickListener(R.id.button_merge, this);

                        holder.setText(R.id.button_sticky_post, getString(R.string.sticky_post).toLowerCase());
                        holder.setTag(R.id.button_sticky_post, note);
                        holder.setOnClickListener(R.id.button_sticky_post, this);
                    } else {
                        holder.setOnClickListener(R.id.button_menu, this);
                        holder.setTag(R.id.button_menu, note);
                    }
                }
            }
        }

        CardView cardView = holder.getView(R.id.card_view);
        // Card elevation follows the app setting: dp_2 in pixels when enabled, 0 otherwise. The
        // value is written only when it changes.
        if (AppSettings.isElevation()) {
            float elevation = ThemeHelper.getPixelSize(cardView.getContext(), R.dimen.dp_2);
            Logger.log("DocumentAdapter", "elevation is " + elevation);
            if (cardView.getCardElevation() != elevation) {
                cardView.setCardElevation(elevation);
            }
        } else {
            if (cardView.getCardElevation() != 0) {
                cardView.setCardElevation(0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void updateItem(DocumentEntity entity) {
        // Uses the priority set in bind as the list index. An out-of-range priority makes List.set
        // throw IndexOutOfBoundsException, and a stale one replaces whichever row now sits at that
        // index.
        items.set(entity.getPriority(), entity);
        notifyItemChanged(entity.getPriority());
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setMenuHidden(Boolean hidden) {
        menuHidden = hidden;
    }

    public void setShowModifyTime(boolean show) {
        showModifyTime = show;
    }

    public void setLongClickedPosition(int position) {
        longClickedPosition = position;
    }

    public void setSelectionMode(boolean value) {
        // Changing the mode in either direction clears every selection and redraws all rows.
        selectionMode = value;
        setAllSelected(false);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public int countSelected() {
        int count = 0;
        for (DocumentEntity document : items) {
            if (document.isStarred()) {
                count++;
            }
        }
        return count;
    }

    public void setItemMargin(int value) {
        itemMargin = value;
    }

    /**
     * Sets the starred flag on every item, then refreshes the whole list.
     */
    public void setAllSelected(boolean selected) {
        for (DocumentEntity document : items) {
            document.setStarred(selected);
        }
        notifyDataSetChanged();
    }

    public void removeSelected() {
        // Iterator.remove lets items be dropped while the list is walked, without
        // ConcurrentModificationException.
        Iterator<DocumentEntity> iterator = items.iterator();
        while (iterator.hasNext()) {
            DocumentEntity document = iterator.next();
            if (document.isStarred()) {
                // The flag is cleared first, so a note moved to the trash is not saved with its
                // selection mark still set.
                document.setStarred(false);
                iterator.remove();

                // Items already in the trash are deleted, others are moved to the trash
                if (Long.MAX_VALUE - 1 == document.getFolderId()) {
                    DatabaseManager.deleteEntities(document);
                } else {
                    document.setFolderId(Long.MAX_VALUE - 1);
                    DatabaseManager.updateEntities(document);
                }
            }
        }
        // One full refresh after the loop, since several rows may have left at once.
        notifyDataSetChanged();
    }

    public List<DocumentEntity> getSelectedItems() {
        // Returns a new list in list order, which is empty when nothing is selected.
        List<DocumentEntity> selectedItems = new ArrayList<>();
        for (DocumentEntity document : items) {
            if (document.isStarred()) {
                selectedItems.add(document);
            }
        }
        return selectedItems;
    }

    @Override
    public void onClick(View v) {
        // Row taps arrive with the ItemViewHolder as the view's tag. The buttons bound in this
        // class and its subclasses carry their DocumentEntity as the tag instead.
        if (R.id.layout_item == v.getId()) {
            if (itemClickListener != null) {
                ItemViewHolder holder = (ItemViewHolder) v.getTag();
                int index = holder.getAdapterPosition();
                // No position while the row is being removed or the list awaits layout.
                if (index == RecyclerView.NO_POSITION) return;
                DocumentEntity document = items.get(index);
                itemClickListener.onItemClick(v, document);
            }
        } else {
            if (itemActionListener != null) {
                // The cast expects the tag to be a DocumentEntity; a view tagged with any other
                // type throws ClassCastException.
                itemActionListener.onItemAction(v, (DocumentEntity) v.getTag());
            }
        }
    }
}
