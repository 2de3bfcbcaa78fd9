package com.ixlefen.networking;

public final class R {
    private R() {
    }
}
