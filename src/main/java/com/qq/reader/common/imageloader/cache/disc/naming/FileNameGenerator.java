package com.qq.reader.common.imageloader.cache.disc.naming;

/** Turns a cache key into the name of the file it is kept in. */
public interface FileNameGenerator {
    String generate(String key);
}
