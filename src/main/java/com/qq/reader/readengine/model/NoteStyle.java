package com.qq.reader.readengine.model;

/**
 * A style of the paragraph notes of a chapter as the server sends it: its id and the colour of its
 * underline.
 */
public class NoteStyle {

    private String styleId;
    private String color;

    public NoteStyle() {
    }

    public NoteStyle(String styleId, String color) {
        this.styleId = styleId;
        this.color = color;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
