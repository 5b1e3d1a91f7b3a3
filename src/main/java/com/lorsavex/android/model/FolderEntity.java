/*
 * Folder model with a name, description, note count, and pinned and hidden flags. The key field
 * mirrors entityId whenever the id is set through the id constructor or setEntityId, but the full
 * constructor and setKey let key hold another value.
 */
package com.lorsavex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Folder Entity
 */
public class FolderEntity extends BaseEntity {

    @Expose
    private Long entityId;
    /**
     * Not exposed and set by no constructor, so it keeps Integer.MAX_VALUE until setPriority is
     * called.
     */
    private int priority = Integer.MAX_VALUE;
    @Expose
    private long key;
    @Expose
    private int count;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private boolean pinned;
    @Expose
    private boolean hidden;

    public FolderEntity() {
    }

    /**
     * Copies the id into key by unboxing, so a null id throws a NullPointerException.
     */
    public FolderEntity(Long entityId) {
        this.entityId = entityId;
        this.key = entityId;
    }

    public FolderEntity(Long entityId, long key, int count, String name, String description, boolean pinned, boolean hidden) {
        this.entityId = entityId;
        this.key = key;
        this.count = count;
        this.name = name;
        this.description = description;
        this.pinned = pinned;
        this.hidden = hidden;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setKey(long key) {
        this.key = key;
    }

    /**
     * A null id is first stored into entityId and then throws a NullPointerException when it is
     * unboxed into key.
     */
    public void setEntityId(Long entityId) {
        this.entityId = entityId;
        this.key = entityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getPriority() {
        return priority;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getCount() {
        return count;
    }

    public long getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Returns the same flag as isHidden, just as isPinnedFlag matches isPinned.
     */
    public boolean isHiddenFlag() {
        return hidden;
    }

    public boolean isPinnedFlag() {
        return pinned;
    }
}
