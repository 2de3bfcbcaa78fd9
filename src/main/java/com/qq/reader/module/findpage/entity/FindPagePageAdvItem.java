/*
 * Advertisement item that parses exactly as its base class does, with no fields of its own.
 */
package com.qq.reader.module.findpage.entity;

import org.json.JSONObject;

public class FindPagePageAdvItem extends FindPageAdvBaseItem{
    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
    }
}
