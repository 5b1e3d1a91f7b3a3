/*
 * Note model that holds the text, its length and timestamps, the folder it belongs to, and fields
 * used only by the UI. setContent keeps length and updatedAt in step with the text, and
 * appendContent builds on it through the overridable getters and setters. The folder id is kept in
 * the sortKey field. When Gson is set to honour @Expose, only the fields marked with it are
 * written.
 */
package com.lorsavex.android.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

/**
 * Note Entity
 */
public class DocumentEntity extends BaseEntity {

    private FolderEntity folder;

    /**
     * The id of the note's folder; the field's name is its key in backup files. Defaults to
     * Long.MAX_VALUE. ConversationFragment sets Long.MAX_VALUE - 4 for a sent item, -
     * 2 for a collected one and - 1 for the delete action.
     */
    @Expose
    private long sortKey = Long.MAX_VALUE;
    /**
     * Not exposed. ConversationFragment reads it back as the item's adapter position when it
     * removes a row.
     */
    private int priority = Integer.MAX_VALUE;

    @Expose
    private Long entityId;
    private long createdAt;
    @Expose
    private long updatedAt;
    @Expose
    private int type;
    @Expose
    private int status;
    @Expose
    private int version;
    @Expose
    private int length;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private String remark;
    /**
     * Not exposed. ConversationFragment flips it on click while its adapter is in selection mode.
     */
    private boolean starred;

    public DocumentEntity() {
    }

    /**
     * The timestamp is unboxed, so null throws a NullPointerException. Both values go through the
     * setters, so an override of setUpdatedAt or setCreatedAt receives the timestamp.
     */
    public DocumentEntity(Long timestamp) {
        setUpdatedAt(timestamp);
        setCreatedAt(timestamp);
    }

    /**
     * Maps the folderId argument into sortKey, while folder, priority and starred keep their
     * defaults.
     */
    public DocumentEntity(Long entityId, long folderId, long createdAt, long updatedAt, int type, int status, int version, int length, String title, String content, String remark) {
        this.entityId = entityId;
        this.sortKey = folderId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.type = type;
        this.status = status;
        this.version = version;
        this.length = length;
        this.title = title;
        this.content = content;
        this.remark = remark;
    }

    public long getFolderId() {
        return sortKey;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setFolderId(long folderId) {
        this.sortKey = folderId;
    }

    public void setFolder(FolderEntity folder) {
        this.folder = folder;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The length is the char count, or 0 for null or empty text. updatedAt becomes the current
     * time on every call, even when the text is unchanged. For "hello" the length is 5.
     */
    public void setContent(String content) {
        this.content = content;
        setLength(TextUtils.isEmpty(content) ? 0 : content.length());
        setUpdatedAt(System.currentTimeMillis());
    }

    /**
     * Goes through setContent, so a subclass's own content field gets the text and length and
     * updatedAt follow as there. A null content counts as empty.
     */
    public void appendContent(String content) {
        setContent(null == getContent() ? content : getContent() + content);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getPriority() {
        return priority;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }

    public int getLength() {
        return length;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isStarred() {
        return starred;
    }

    public FolderEntity getFolder() {
        return folder;
    }

    /**
     * True while no entity id has been set, such as on a note built in memory that has not been
     * given one yet.
     */
    public boolean isTransient() {
        return getEntityId() == null;
    }

}
