/*
 * Static helpers that build a PopupMenu from a menu resource and hide chosen items.
 * createPopupMenu returns the menu with its click listener set but does not show it, so callers
 * can hide items before showing.
 */
package com.lorsavex.android.dialog;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenus {

    public static PopupMenu createPopupMenu(Activity activity, View anchor,
                                            int gravity, int menuId,
                                            PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor, gravity);
        Menu menu = popupMenu.getMenu();
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(menuId, menu);
        popupMenu.setOnMenuItemClickListener(listener);
        return popupMenu;
    }

    /**
     * Every id must exist in the menu, because findItem gives null for an unknown id and
     * setVisible would then throw. Returns the same menu so calls can be chained.
     */
    public static PopupMenu hideMenuItems(PopupMenu menu, Integer... itemIds) {
        for (Integer itemId : itemIds) {
            MenuItem menuItem = menu.getMenu().findItem(itemId);
            menuItem.setVisible(false);
        }
        return menu;
    }
}
