package com.ixlefen.component.indicatorseekbar

/** One change of an [IndicatorSeekBar]'s progress, as its [OnSeekChangeListener] gets it. */
class SeekParams(val seekBar: IndicatorSeekBar) {
    /** The progress rounded to a whole value. */
    var progress: Int = 0

    var progressFloat: Float = 0f

    /** True when a touch made the change, false for setProgress. */
    var fromUser: Boolean = false
}
