/*
 * Declares an empty class whose companion object holds no members.
 */
package com.xx.reader.main.usercenter.comment.postparmas

class ClubPostBodyInfo {


    companion object {

    }
}
