package com.ixlefen.ywlogin.model;

/** The age range of a teenager account. */
public class YWTeenagerAgeModel {

    public int ageRange;

    @Override
    public String toString() {
        return "YWTeenagerAgeModel{ageRange=" + ageRange + "}";
    }
}
