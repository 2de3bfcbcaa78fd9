package com.qq.reader.module.usercenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The item list starts empty rather than null.
 */
public class PrivilegeInfo {
    public List<PrivilegeItem> items = new ArrayList<>();//特权列表
    /** The tier these privileges come with (1 to 6). */
    public int level;
}
