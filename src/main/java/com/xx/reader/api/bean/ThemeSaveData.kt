/*
 * One saved skin with an id, a user status, colour settings and background image settings. Each
 * nested object starts as a fresh default instance, so a new entry has no null parts until one is
 * assigned.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ThemeSaveData : Serializable{
        var backDressId: Int? = 0; // 皮肤唯一id
        var userStatus: Int? = -1; // 标记用户使用状态 -1 表示普通状态
        var backgroundColor: DynamicColor? = DynamicColor() // view的背景色三合一配置
        var viewBackgroundImagePath: ViewBackgroundImagePath? = ViewBackgroundImagePath() // view的背景的path地址
        var viewTextColor: DynamicColor? = DynamicColor()
        var viewPanelColor: DynamicColor? = DynamicColor()
        var viewHighlightColor: DynamicColor? = DynamicColor()
        var viewBackgroundImage: ViewBackgroundImage? = ViewBackgroundImage()
    }
