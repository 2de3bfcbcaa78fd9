/*
 * Holds one book entry of a card: its text, subtitle, list position, the raw JSON it came from,
 * and optional right and bottom components. Both constructors pass "bid" to the base class as the
 * data tag used when the item is reported. BookBottomModelCreator writes the two components
 * straight into the public fields, and views read them back through the generic getters.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import org.json.JSONObject;

public class BaseBookModel extends BaseItemModel {
    public String text;
    public CharSequence subtitle;
    public BaseBookComponentModel rightComponent;
    public BaseBookComponentModel bottomComponent;
    public JSONObject json;
    public int position;

    /**
     * The unchecked cast lets the caller choose the component type. A wrong choice fails with
     * ClassCastException where the result is assigned, and a missing component gives null.
     */
    public <T extends BaseBookComponentModel> T getBottomComponent() {
        return (T) (this.bottomComponent == null ? null : bottomComponent);
    }

    public String getText() {
        return text;
    }

    /**
     * A null subtitle becomes an empty string, and a styled CharSequence loses its spans through
     * toString.
     */
    public String getSubtitle() {
        return this.subtitle != null ? this.subtitle.toString() : "";
    }

    public JSONObject getJson() {
        return json;
    }

    public <T extends BaseBookComponentModel> T getRightComponent() {
        return (T) (this.rightComponent == null ? null : rightComponent);
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    /**
     * Writes the same text field that getText reads.
     */
    public void setText2(String text) {
        this.text = text;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setBottomComponent(BaseBookComponentModel bottomComponent) {
        this.bottomComponent = bottomComponent;
    }

    public BaseBookModel(String origin) {
        super(origin, "bid");
    }

    /**
     * The String subtitle is stored in the CharSequence field, so getSubtitle returns it
     * unchanged.
     */
    public BaseBookModel(String origin, String text, int pos, String subtitle, BaseBookComponentModel bottomComponent) {
        super(origin, "bid");
        this.text = text;
        this.position = pos;
        this.subtitle = subtitle;
        this.bottomComponent = bottomComponent;
    }
}
