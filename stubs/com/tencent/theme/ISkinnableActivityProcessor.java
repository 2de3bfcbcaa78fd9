// Stand-in for Tencent's theme library (com.tencent.theme): what a skinnable activity tells its screens when the
// theme changes.
package com.tencent.theme;

public interface ISkinnableActivityProcessor {
    interface Callback {
        void onPreThemeChanged();
        void onPostThemeChanged();
    }
}
