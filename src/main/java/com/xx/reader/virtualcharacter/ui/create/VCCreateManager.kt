package com.xx.reader.virtualcharacter.ui.create

/**
 * State of one character create or edit session: the prop ids the user already owns or bought
 * for it (so the consume prompt is not shown twice) and the server's vertical position for the
 * HD crop. prepare() starts a new session.
 */
object VCCreateManager {
    private val propIds = LinkedHashSet<String>()

    /** Vertical position of the HD crop, in hundredths (120 means 1.2). */
    private var hdImageCutVerticalLocation: Int = 100

    fun prepare() {
        propIds.clear()
        hdImageCutVerticalLocation = 100
    }

    fun addProp(propId: String?) {
        if (!propId.isNullOrEmpty()) {
            propIds.add(propId)
        }
    }

    fun hasProp(propId: String?): Boolean {
        return !propId.isNullOrEmpty() && propIds.contains(propId)
    }

    /** A prop is held for this session, so leaving must be confirmed (the prop is given back). */
    fun needExitConfirm(): Boolean = propIds.isNotEmpty()

    fun setHdImageCutVerticalLocation(location: Int?) {
        hdImageCutVerticalLocation = location ?: 100
    }

    fun getHdImageCutVerticalLocation(): Int = hdImageCutVerticalLocation
}
