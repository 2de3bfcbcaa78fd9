package com.qq.reader.module.sns.question.data;

import org.json.JSONObject;

/** An author who answers readers' audio questions, as the famous authors' hot author card lists him. */
public class AuthorData {
    private long authorId;
    private String authorName;
    private String authorIcon;
    private String description;

    /** Reads one entry of the card's "authors". */
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }
        authorId = json.optLong("authorId");
        authorName = json.optString("name");
        authorIcon = json.optString("icon");
        description = json.optString("description");
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
