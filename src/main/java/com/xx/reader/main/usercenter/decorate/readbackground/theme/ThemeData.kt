/*
 * Holds a theme's id together with its background, panel, text, highlight and background-image
 * settings, each starting as a freshly constructed default object. Every field is private and the
 * class declares no accessors or methods, so all values stay at their defaults.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.theme

import com.xx.reader.main.usercenter.decorate.readbackground.bean.BackgroundColor
import com.xx.reader.main.usercenter.decorate.readbackground.bean.ViewBackgroundImage
import com.xx.reader.main.usercenter.decorate.readbackground.bean.ViewHighlightColor
import com.xx.reader.main.usercenter.decorate.readbackground.bean.ViewPanelColor
import com.xx.reader.main.usercenter.decorate.readbackground.bean.ViewTextColor

class ThemeData {
    private var backDressId: Int? = 0
    private var backgroundColor: BackgroundColor? =
        BackgroundColor()
    private var viewPanelColor: ViewPanelColor? =
        ViewPanelColor()
    private var viewTextColor: ViewTextColor? =
        ViewTextColor()
    private var viewHighlightColor: ViewHighlightColor? =
        ViewHighlightColor()
    private var viewBackgroundImage: ViewBackgroundImage? =
        ViewBackgroundImage()
    /**
     * Copies the value backDressId has at construction, so this starts as 0, and a later change to
     * backDressId does not carry over.
     */
    private var userStatus: Int? = backDressId
}
