package com.qq.reader.statistics.exposurable;

/** Something whose on-screen time is measured. */
public interface ExposureLifeCycle {
    void onAppear();

    void onDisappear();
}
