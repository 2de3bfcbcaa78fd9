package com.xx.reader.bookshelf.impl;

public final class BuildConfig {
}
