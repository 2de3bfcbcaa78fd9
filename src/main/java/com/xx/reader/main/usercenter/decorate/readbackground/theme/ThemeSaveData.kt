/*
 * Serializable record of a theme: its id, colour and image settings, user status and the local
 * paths of its images. ThemeManager.downloadRes reads the id and the image URLs and replaces the
 * stored paths. Java serialization also needs every non-null nested object to be Serializable.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.theme

import com.xx.reader.main.usercenter.decorate.readbackground.bean.BackgroundColor
import com.xx.reader.main.usercenter.decorate.readbackground.bean.ViewBackgroundImage
import com.xx.reader.main.usercenter.decorate.readbackground.bean.ViewHighlightColor
import com.xx.reader.main.usercenter.decorate.readbackground.bean.ViewPanelColor
import com.xx.reader.main.usercenter.decorate.readbackground.bean.ViewTextColor
import java.io.Serializable

class ThemeSaveData: Serializable {
    var backDressId: Int? = 0
    var backgroundColor: BackgroundColor? =
        BackgroundColor()
    var viewPanelColor: ViewPanelColor? =
        ViewPanelColor()
    var viewTextColor: ViewTextColor? =
        ViewTextColor()
    var viewHighlightColor: ViewHighlightColor? =
        ViewHighlightColor()
    var viewBackgroundImage: ViewBackgroundImage? =
        ViewBackgroundImage()
    /**
     * Defaults to -1, whereas ThemeData starts it from backDressId.
     */
    var userStatus: Int? = -1
    /**
     * ThemeManager.downloadRes replaces this wholesale with paths under the decoration folder for
     * this id.
     */
    var viewBackgroundImagePath: ViewBackgroundImagePath? =
        ViewBackgroundImagePath()
}
