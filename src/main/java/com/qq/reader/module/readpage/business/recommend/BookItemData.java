package com.qq.reader.module.readpage.business.recommend;

/**
 * One book of the reading page's recommendation row (PenguinHorBookItemView): its name, its cover
 * tag (a tag type, 0 for none) and how much of it readers have read, in percent.
 */
public class BookItemData {
    private String name;
    private int tag;
    private int readPercent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getReadPercent() {
        return readPercent;
    }

    public void setReadPercent(int readPercent) {
        this.readPercent = readPercent;
    }
}
