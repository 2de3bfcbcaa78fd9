package com.qq.reader.common.imageloader.cache.disc.naming;

/** Names a file by the hash code of its key (keys that are URLs or paths). */
public class HashCodeFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String key) {
        return String.valueOf(key.hashCode());
    }
}
