/*
 * Describes a bottom action area: an optional title, second and third lines, a ButtonModel and an
 * enabled flag. Each constructor fills only its own subset of these and leaves the rest null.
 */
package com.qq.reader.rewardvote.model

class BottomActionModel {
    var title: CharSequence? = null
    var line2: CharSequence? = null
    var line3: CharSequence? = null
    var button: ButtonModel? = null
    /**
     * Defaults to false; only the four-argument constructors set it.
     */
    var enabled = false

    constructor(line3: CharSequence, btnText: ButtonModel) {
        this.line3 = line3
        this.button = btnText
    }

    /**
     * Wraps btnText in a new ButtonModel, which is enabled by default regardless of this model's
     * enabled value.
     */
    constructor(title: CharSequence?, line2: CharSequence, btnText: CharSequence, enabled: Boolean) {
        this.title = title
        this.line2 = line2
        this.enabled = enabled
        this.button = ButtonModel(btnText)
    }

    constructor(title: CharSequence?, line2: CharSequence, btnText: ButtonModel, enabled: Boolean) {
        this.enabled = enabled
        this.title = title
        this.line2 = line2
        this.button = btnText
    }

    constructor(title: CharSequence?, btnText: CharSequence) {
        this.title = title
        this.button = ButtonModel(btnText)
    }

    constructor(title: CharSequence?) {
        this.title = title
    }
}
