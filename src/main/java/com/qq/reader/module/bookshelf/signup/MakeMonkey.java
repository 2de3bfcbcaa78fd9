/*
 * Holds a prize amount and a status parsed from JSON, each reading as 0 when its key is missing.
 */
package com.qq.reader.module.bookshelf.signup;

import java.io.Serializable;

import org.json.JSONObject;

public class MakeMonkey implements Serializable {

    public static final int NEED_TO_WZ = 2;

    public int prize;
    public int status;

    public MakeMonkey(JSONObject obj) {
        prize = obj.optInt("prize");
        status = obj.optInt("status", 0);
    }
}
