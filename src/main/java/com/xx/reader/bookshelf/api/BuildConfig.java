package com.xx.reader.bookshelf.api;

public final class BuildConfig {
}
