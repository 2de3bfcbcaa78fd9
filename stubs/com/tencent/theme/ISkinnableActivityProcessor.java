// Stand-in for the theme (skin) SDK's ISkinnableActivityProcessor: only the callback a screen gives to be told of a theme change.
package com.tencent.theme;

public interface ISkinnableActivityProcessor {

    interface Callback {
        void onPreThemeChanged();

        void onPostThemeChanged();
    }
}
