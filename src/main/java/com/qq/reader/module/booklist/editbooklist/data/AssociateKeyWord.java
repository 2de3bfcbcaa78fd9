package com.qq.reader.module.booklist.editbooklist.data;

/** One suggestion under the book search box: the typed text itself (type 0) or a server match (type 1). */
public class AssociateKeyWord {
    private String keyWord;
    private int type;

    public AssociateKeyWord() {
    }

    public AssociateKeyWord(String keyWord, int type) {
        this.keyWord = keyWord;
        this.type = type;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
