/*
 * Base description of an offline voice: resource paths relative to the assets folder, language
 * tags, speed, pitch and a voice type; subclasses set the backend file and the type.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts.offline;

public abstract class SougouVoice {
    public String textFile = "front/zh/dict.dat"; // 文本配置文件
    public String textLang = "zh-cmn-Hans-CN"; // 语种

    public String dictFile = "front/zh/dict.dat";
    public String engDictFile = "front/zh/engdict.dat";
    public String engLang = "zh-cmn-Hans-CN"; // 语种

    public String backendFile;
    public float speed = 1.0f;
    public float pitch = 1.0f;


    public int type = 0;
}
