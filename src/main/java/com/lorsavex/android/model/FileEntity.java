/*
 * Serializable file record holding an id, size, type, status and path, all marked @Expose, with
 * plain accessors and no logic.
 */
package com.lorsavex.android.model;

import com.google.gson.annotations.Expose;

public class FileEntity extends BaseEntity {

    @Expose
    private Long entityId;
    @Expose
    private long size;
    @Expose
    private int type;
    @Expose
    private int status;
    @Expose
    private String path;

    /**
     * Leaves every field at its default, including a null id.
     */
    public FileEntity() {
    }

    /**
     * Sets only the id: size, type and status stay 0 and path stays null.
     */
    public FileEntity(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * Stores the arguments as given, without checks.
     */
    public FileEntity(Long entityId, long size, int type, int status, String path) {
        this.entityId = entityId;
        this.size = size;
        this.type = type;
        this.status = status;
        this.path = path;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

}
