/*
 * Serializable record for one reading-background dress. It holds identifiers, display texts and
 * nullable status codes, plus five nested day/dark style groups.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.bean

import java.io.Serializable

class BackDress : Serializable {
    var did: String? = null
    var backDressId: Int? = 0
    var qurl: String? = null
    var themeName: String? = null
    var themeDesc: String? = null
    var type: Int? = null
    var dressStatusDesc: String? = null
    var buttonDesc: String? = null
    var userStatus: Int? = null
    var activityStatus: Int? = null
    var onClickStatus: Int? = null
    /**
     * Each nested style group starts as an empty instance rather than null, though it can still be
     * set to null.
     */
    var backgroundColor: BackgroundColor? = BackgroundColor()
    var viewBackgroundImage: ViewBackgroundImage? = ViewBackgroundImage()
    var viewHighlightColor: ViewHighlightColor? = ViewHighlightColor()
    var viewPanelColor: ViewPanelColor? = ViewPanelColor()
    var viewTextColor: ViewTextColor? = ViewTextColor()

}
