/*
 * Models the personal page payload: a user profile, a medal list and a recent-book list, each of
 * which may be null. Every nested type is a mutable holder. UserInfo and RecentBook copy their
 * constructor arguments into public vars, while Medal starts every field as null. Each toString
 * builds a readable dump for logging.
 */
package com.xx.reader.personalpage.bean

import com.xx.reader.common.IgnoreProguard

/**
 * This is the type PersonalPageVM requests, and that class treats a missing body as a load
 * failure.
 */
class PersonalInfo(
    var userInfo: UserInfo?,
    var medalList: List<Medal>?,
    var recentBookList: List<RecentBook>?
) : IgnoreProguard() {

    override fun toString(): String {
        return "PersonalInfo(userInfo=$userInfo, medalList=$medalList, recentBookList=$recentBookList)"
    }

    class UserInfo(
        guid: String?,
        name: String?,
        avatarUrl: String?,
        intro: String?,
        grade: String?,
        userGradeUrl: String?,
        oldGrade: Int,
        userLevelWelfareDesc:String?,
        bookReviewer: Int,
        ip: String?,
        avatarDressUrl: String?,
        totalReadTime: String?,
        hideRecentRead: Int
    ) : IgnoreProguard() {
        /**
         * The constructor values are stored in mutable properties, so they can be reassigned after
         * creation.
         */
        var guid: String? = guid
        var name: String? = name
        var avatarUrl: String? = avatarUrl
        var intro: String? = intro
        var grade: String? = grade
        var userGradeUrl: String? = userGradeUrl
        var oldGrade: Int = oldGrade
        var userLevelWelfareDesc: String? = userLevelWelfareDesc
        var bookReviewer: Int = bookReviewer
        var ip: String? = ip
        var avatarDressUrl: String? = avatarDressUrl
        var totalReadTime: String? = totalReadTime
        var hideRecentRead: Int = hideRecentRead



        /**
         * True only when bookReviewer is exactly 1; any other value, such as 0 or 2, gives false.
         */
        fun commentOfficer(): Boolean= 1 == bookReviewer

        override fun toString(): String {
            return "UserInfo(guid=$guid, name=$name, avatarUrl=$avatarUrl, intro=$intro, grade=$grade, oldGrade=$oldGrade, bookReviewer=$bookReviewer, ip=$ip, avatarDressUrl=$avatarDressUrl, totalReadTime=$totalReadTime, hideRecentRead=$hideRecentRead)"
        }

    }

    /**
     * Has only a no-argument constructor, and every field stays null until assigned.
     */
    class Medal : IgnoreProguard() {
        var medalId: String? = null
        var medalIcon: String? = null
        var name: String? = null
        var getTime: String? = null
        var sort: String? = null
        var levelUrl: String? = null
        var intro: String? = null
        var type:String?=null
        var subType:String?=null
        var text:String?=null


        override fun toString(): String {
            return "Medal(medalId=$medalId, medalIcon=$medalIcon, name=$name, getTime=$getTime, sort=$sort, levelUrl=$levelUrl, intro=$intro, type=$type, subType=$subType, text=$text)"
        }

    }

    /**
     * Each entry of recentBookList; like UserInfo, it keeps its constructor arguments as mutable
     * properties.
     */
    class RecentBook(
        cbid: String?,
        imgUrl: String?,
        title: String?,
        authorName: String?,
        qurl: String?
    ) : IgnoreProguard() {
        var cbid: String? = cbid
        var imgUrl: String? = imgUrl
        var title: String? = title
        var authorName: String? = authorName
        var qurl: String? = qurl

        override fun toString(): String {
            return "RecentBook(cbid=$cbid, imgUrl=$imgUrl, title=$title, authorName=$authorName, qurl=$qurl)"
        }
    }


}
