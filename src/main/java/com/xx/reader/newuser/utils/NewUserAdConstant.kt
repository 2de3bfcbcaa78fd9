/*
 * Declares an empty class whose companion object has no members.
 */
package com.xx.reader.newuser.utils

class NewUserAdConstant {
    companion object
}
