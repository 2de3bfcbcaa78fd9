/*
 * Carries a Context and an optional extras Bundle into ILoginServerApi.init6. Instances come only
 * through Builder, which fills one object and returns that same object from every build call, so
 * later setExtras calls still change it.
 */
package com.ixlefen.reader.login.server.api;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * API快速初始化配置
 */
public class InitConfig {
    public Context context;
    public Bundle extras;

    private InitConfig(Context context) {
        this.context = context;
    }

    public static class Builder {
        private InitConfig config;

        public Builder(@NonNull Context context) {
            this.config = new InitConfig(context);
        }

        public Builder setExtras(@Nullable Bundle extras) {
            config.extras = extras;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
