package com.lorsavex.android.item;

/**
 * Plain list entry. id and iconRes are not range-checked, and title is null until set.
 */
public class Item extends BaseItem{

    private int id;
    private String title;
    private int iconRes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }
}
