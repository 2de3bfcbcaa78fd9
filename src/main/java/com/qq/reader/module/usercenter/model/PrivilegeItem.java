package com.qq.reader.module.usercenter.model;

/**
 * Exposes only getters for its title and subtitle.
 */
public class PrivilegeItem {
    private String subtitle;
    private String title;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }


}
