package com.qq.reader.common.imageloader.cache.disc.naming;

/** Keeps the key as the file name (keys that are already plain names). */
public class OriginNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String key) {
        return key;
    }
}
