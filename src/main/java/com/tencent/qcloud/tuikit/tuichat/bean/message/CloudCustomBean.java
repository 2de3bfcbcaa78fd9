/*
 * Serializable holder for a message's cloud custom fields: a change-words object, a corresponding
 * message sequence number, a scene, a status and an id, all exposed through plain getters and
 * setters.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.io.Serializable;

public class CloudCustomBean implements Serializable {
    /**
     * Serializing this bean also serializes this field, so that only works if its type is
     * Serializable.
     */
    private ChangeWordsDTO changeWords;
    /**
     * Both int fields read 0 until they are set.
     */
    private int corresMsgSeq;
    private String scene;
    private int status;
    private String ywId;

    public ChangeWordsDTO getChangeWords() {
        return this.changeWords;
    }

    public int getCorresMsgSeq() {
        return this.corresMsgSeq;
    }

    public String getScene() {
        return this.scene;
    }

    public int getStatus() {
        return this.status;
    }

    public String getYwId() {
        return this.ywId;
    }

    public void setChangeWords(ChangeWordsDTO changeWordsDTO) {
        this.changeWords = changeWordsDTO;
    }

    public void setCorresMsgSeq(int corresMsgSeq) {
        this.corresMsgSeq = corresMsgSeq;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setYwId(String ywId) {
        this.ywId = ywId;
    }

    /**
     * Prints status first, not in field order. String fields are wrapped in single quotes even
     * when null, so an unset bean prints as CloudCustomBean{status=0, scene='null',
     * corresMsgSeq=0, changeWords=null, ywId='null'}.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CloudCustomBean{status=");
        sb.append(this.status);
        sb.append(", scene='");
        sb.append(this.scene);
        sb.append('\'');
        sb.append(", corresMsgSeq=");
        sb.append(this.corresMsgSeq);
        sb.append(", changeWords=");
        sb.append(this.changeWords);
        sb.append(", ywId='");
        sb.append(this.ywId);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
