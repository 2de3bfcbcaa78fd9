/*
 * Function object that returns a fresh ClickRegionTypeDecider on every invoke, so each call gets
 * its own instance.
 */
package com.xx.reader.read.ui

import com.xx.reader.read.internal.turnpage.ClickRegionTypeDecider

/**
 * Description: ClickRegionTypeDecider provider
 *
 */
internal object ClickRegionTypeDeciderProvider : () -> ClickRegionTypeDecider {
    override fun invoke(): ClickRegionTypeDecider {
        return ClickRegionTypeDecider()
    }
}
