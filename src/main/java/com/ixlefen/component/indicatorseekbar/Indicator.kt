package com.ixlefen.component.indicatorseekbar

import android.view.View

/** The tip an [IndicatorSeekBar] can show over its thumb; [contentView] is the tip's view. */
class Indicator(var contentView: View?)
