/*
 * One month entry with a label, a value and item strings, kept package-private behind getters.
 */
package com.qq.reader.share.monthly;

import java.util.List;

public class SaveMonthBean {

    List<String> items;

    String value;

    String label;

    public List<String> getItems() {
        return items;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
