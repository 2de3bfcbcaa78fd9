/*
 * Pairs an honour's name with its level, both set by the constructor.
 */
package com.qq.reader.module.booklist.common;

public class Honour {
    public String name = "";
    public int level = 0;

    public Honour(String name,int level){
        this.name = name;
        this.level = level;
    }
}
