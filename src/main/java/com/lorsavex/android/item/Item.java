package com.lorsavex.android.item;

/**
 * Plain list entry. id and position are not range-checked, and title is null until set.
 */
public class Item extends BaseItem{

    private int id;
    private String title;
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }
}
