package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * Answer of a text generation (type is the TextType value): the generated text, the hints and
 * length limits of the form fields, and for IMAGE_STYLE the style list.
 */
class GeneratedText : Serializable {
    var type: Int = 0
    var text: String? = null
    var defaultNickNameText: String? = null
    var defaultIdentityText: String? = null
    var defaultOtherSettingText: String? = null
    var defaultReferCelebrityText: String? = null
    var defaultPrologueText: String? = null
    var defaultImageSettingText: String? = null
    var limitIdentityNum: Int = 0
    var limitOtherSettingNum: Int = 0
    var limitPrologueNum: Int = 0
    var tagMaxLimit: Int = 0
    var limitChangePhotoNum: Int = 5
    var hdImageCutVerticalLocation: Int? = null
    var allStyleList: ArrayList<ImageStyleWrap>? = null
}
