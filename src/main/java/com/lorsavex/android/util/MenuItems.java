package com.lorsavex.android.util;

import com.lorsavex.android.R;
import com.lorsavex.android.item.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared list of note action menu items.
 */
public class MenuItems {

    /**
     * Public and mutable: every caller of getItems sees the same instance, which getItems fills
     * again on each call.
     */
    public static List<Item> items = new ArrayList<>();

    static {
        // Runs once when the class loads. getItems builds the entries again, so their titles follow
        // the locale active at each call.
        initItems();
    }

    /**
     * Empties the list first, so a second call replaces every entry.
     */
    public static void initItems() {
        items.clear();
        Item delete = new Item();
        // The title string id doubles as the item's action id.
        delete.setId(R.string.delete);
        // Holds the icon drawable id, not an index.
        delete.setIconRes(R.drawable.ic_delete);
        delete.setTitle(StringHelper.getString(R.string.delete));
        items.add(delete);

        Item copy = new Item();
        copy.setId(R.string.copy);
        copy.setIconRes(R.drawable.ic_copy);
        copy.setTitle(StringHelper.getString(R.string.copy));
        items.add(copy);

        Item share = new Item();
        share.setId(R.string.share);
        share.setIconRes(R.drawable.ic_share);
        share.setTitle(StringHelper.getString(R.string.share));
        items.add(share);

        Item search = new Item();
        search.setId(R.string.search);
        search.setIconRes(R.drawable.ic_search);
        search.setTitle(StringHelper.getString(R.string.search));
        items.add(search);

        Item move = new Item();
        move.setId(R.string.move);
        move.setIconRes(R.drawable.ic_move);
        move.setTitle(StringHelper.getString(R.string.move));
        items.add(move);

        Item collect = new Item();
        collect.setId(R.string.collect);
        collect.setIconRes(R.drawable.ic_collect);
        collect.setTitle(StringHelper.getString(R.string.collect));
        items.add(collect);

        Item merge = new Item();
        merge.setId(R.string.merge);
        merge.setIconRes(R.drawable.ic_merge);
        merge.setTitle(StringHelper.getString(R.string.merge));
        items.add(merge);

        Item stickToTop = new Item();
        stickToTop.setId(R.string.sticky_post);
        stickToTop.setIconRes(R.drawable.ic_double_up_arrow);
        stickToTop.setTitle(StringHelper.getString(R.string.sticky_post));
        items.add(stickToTop);
    }

    public static List<Item> getItems() {
        initItems();
        return items;
    }
}
