/*
 * Declares an empty class whose companion object has no members.
 */
package com.xx.reader.main.usercenter.decorate

class DecorateInfo {
    companion object {

    }
}
