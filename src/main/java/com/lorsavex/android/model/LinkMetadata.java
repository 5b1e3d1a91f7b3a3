/*
 * Serializable holder for a link's URL, title and summary, with plain getters and setters. None of
 * its fields carry @Expose.
 */
package com.lorsavex.android.model;

public class LinkMetadata extends BaseEntity {

    private String url;
    private String title;
    private String summary;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
