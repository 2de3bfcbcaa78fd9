package com.qq.reader.tcloud_offlineassets;

public final class BuildConfig {
}
