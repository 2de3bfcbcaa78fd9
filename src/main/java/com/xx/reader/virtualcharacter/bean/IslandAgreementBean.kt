/*
 * Serializable bean for an agreement prompt: a required show flag, plus a version and content that
 * both default to null.
 */
package com.xx.reader.virtualcharacter.bean

import java.io.Serializable

class IslandAgreementBean(
    var show: Boolean,
    var lastVersion: Int? = null,
    var content: String? = null
) : Serializable
