/*
 * Plain data cell for a tab row. The constructor fixes its data tag to cate_id and passes the
 * given id to the base as origin. Its other fields are read and written through simple accessors.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class StackTabRowCellModel extends BaseItemModel {

    private String cateId;
    private int sort;
    private String name;
    private long updateTime;
    private String iconUrl;
    private boolean selected;


    /**
     * The id becomes the base origin only; cateId is a separate field that stays null until
     * setCateId is called.
     */
    public StackTabRowCellModel(String mId) {
        super(mId,"cate_id");
    }

    public String getCateId() {
        return cateId;
    }

    public int getSort() {
        return sort;
    }

    public String getName() {
        return name;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
