package com.ixlefen.reader.zebra.inter;

/** Tells until when (ms since epoch) a cached response stays valid; 0 means it never expires. */
public interface IGetExpiredTime<T> {
    long getExpiredTime(T response);
}
