package com.ixlefen.ywlogin.model;

/** Whether the teenager mode of the account is on (status 1). */
public class YWTeenagerStatusModel {

    public int status;

    @Override
    public String toString() {
        return "YWTeenagerStatusModel{status=" + status + "}";
    }
}
