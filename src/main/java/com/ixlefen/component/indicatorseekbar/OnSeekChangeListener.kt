package com.ixlefen.component.indicatorseekbar

/** Hears an [IndicatorSeekBar]: each change of its progress and the start and end of a drag. */
interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams)

    fun onStartTrackingTouch(seekBar: IndicatorSeekBar?)

    fun onStopTrackingTouch(seekBar: IndicatorSeekBar?)
}
