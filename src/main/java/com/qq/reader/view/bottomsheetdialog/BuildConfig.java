package com.qq.reader.view.bottomsheetdialog;

public final class BuildConfig {
}
