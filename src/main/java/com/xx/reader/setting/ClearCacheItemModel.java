/*
 * Holds one row of the clear-cache list: a display name, a description, and a type that the
 * adapter switches on (1 system, 2 book) to choose styling and the size shown.
 */
package com.xx.reader.setting;

public class ClearCacheItemModel {
    private String name = null;
    private String description = null;
    private int type = 0;

    public ClearCacheItemModel(){

    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
