/*
 * Visit record that reuses DocumentEntity's interface but keeps its own entityId and content
 * fields and maps updatedAt onto visitedAt. Code written against DocumentEntity therefore reads
 * and writes these fields instead of the inherited ones.
 */
package com.lorsavex.android.model;

public class HistoryEntity extends DocumentEntity {

    private Long entityId;
    /**
     * 所属文档id
     */
    private long documentId;
    /**
     * 访问记录发生时间
     */
    private long visitedAt;
    /**
     * 文档内容
     */
    private String content;

    public HistoryEntity() {
    }

    public HistoryEntity(Long entityId, long documentId, long visitedAt, String content) {
        this.entityId = entityId;
        this.documentId = documentId;
        this.visitedAt = visitedAt;
        this.content = content;
    }

    @Override
    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    @Override
    public Long getEntityId() {
        return entityId;
    }

    /**
     * Unlike the inherited setContent, this does not update the length or the timestamp.
     */
    @Override
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The parameter becomes visitedAt, and the inherited updatedAt is left untouched.
     */
    @Override
    public void setUpdatedAt(long visitedAt) {
        this.visitedAt = visitedAt;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    @Override
    public long getUpdatedAt() {
        return visitedAt;
    }

    @Override
    public String getContent() {
        return content;
    }

    public long getDocumentId() {
        return documentId;
    }


}
