package com.ixlefen.ywlogin.ui.phone;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One phone area of the sign-in SDK's area list: its dialling code (e.g. "+86") and Chinese name.
 */
public class PhoneAreaBean {
    public String code;
    public String chineseName;

    /** The areas of the list; entries that are no objects are skipped. */
    public static List<PhoneAreaBean> parseData(JSONArray array) {
        List<PhoneAreaBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            PhoneAreaBean bean = new PhoneAreaBean();
            bean.code = item.optString("code");
            bean.chineseName = item.optString("chineseName");
            list.add(bean);
        }
        return list;
    }
}
