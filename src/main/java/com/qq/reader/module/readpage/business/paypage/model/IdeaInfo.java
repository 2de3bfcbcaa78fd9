package com.qq.reader.module.readpage.business.paypage.model;

/**
 * The author's idea (a short note to the reader) that a chapter's pay page can show above its buy buttons;
 * the pay page's statistics report whether the page had one.
 */
public class IdeaInfo {

    private String idea;

    private String authorName;

    public String getIdea() {
        return idea;
    }

    public void setIdea(String idea) {
        this.idea = idea;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
}
