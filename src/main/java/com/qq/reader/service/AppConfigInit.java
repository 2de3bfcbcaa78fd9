/*
 * Fills the shared CommonConstant.Config fields at startup and then builds the URL routing table.
 * initConfig copies build flags from Debug and writes a set of fixed values. It finishes by
 * calling registerUrlServers, so every config field it touches is assigned before any server is
 * registered. registerUrlServers sets the base server URL and the clip-code server name, installs
 * a QRUrlServerDispatcher through URLCenter.init, and then maps each string key to a URLServer
 * class. The class holds no state of its own: everything it writes lives in CommonConstant.Config
 * and URLCenter, where other code reads it later.
 */
package com.qq.reader.service;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.qurl.QRUrlServerDispatcher;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.qurl.impl.URLServerOfAccInfo;
import com.qq.reader.common.qurl.impl.URLServerOfAggTopic;
import com.qq.reader.common.qurl.impl.URLServerOfAudioQuestion;
import com.qq.reader.common.qurl.impl.URLServerOfAuthor;
import com.qq.reader.common.qurl.impl.URLServerOfBetaWelfare;
import com.qq.reader.common.qurl.impl.URLServerOfBook;
import com.qq.reader.common.qurl.impl.URLServerOfBookClubCircle;
import com.qq.reader.common.qurl.impl.URLServerOfBookComment;
import com.qq.reader.common.qurl.impl.URLServerOfBookList;
import com.qq.reader.common.qurl.impl.URLServerOfBookList2;
import com.qq.reader.common.qurl.impl.URLServerOfBookManager;
import com.qq.reader.common.qurl.impl.URLServerOfBookReviewer;
import com.qq.reader.common.qurl.impl.URLServerOfBookSquare;
import com.qq.reader.common.qurl.impl.URLServerOfBookshelf;
import com.qq.reader.common.qurl.impl.URLServerOfCategory;
import com.qq.reader.common.qurl.impl.URLServerOfChapterComment;
import com.qq.reader.common.qurl.impl.URLServerOfClient;
import com.qq.reader.common.qurl.impl.URLServerOfClipCode;
import com.qq.reader.common.qurl.impl.URLServerOfCoin;
import com.qq.reader.common.qurl.impl.URLServerOfCommont;
import com.qq.reader.common.qurl.impl.URLServerOfCoupon;
import com.qq.reader.common.qurl.impl.URLServerOfDebug;
import com.qq.reader.common.qurl.impl.URLServerOfDiscover;
import com.qq.reader.common.qurl.impl.URLServerOfFansClub;
import com.qq.reader.common.qurl.impl.URLServerOfFeed;
import com.qq.reader.common.qurl.impl.URLServerOfFindBook;
import com.qq.reader.common.qurl.impl.URLServerOfFree;
import com.qq.reader.common.qurl.impl.URLServerOfFundComment;
import com.qq.reader.common.qurl.impl.URLServerOfGame;
import com.qq.reader.common.qurl.impl.URLServerOfGene;
import com.qq.reader.common.qurl.impl.URLServerOfHelpCenter;
import com.qq.reader.common.qurl.impl.URLServerOfHomePageDetail;
import com.qq.reader.common.qurl.impl.URLServerOfHonor;
import com.qq.reader.common.qurl.impl.URLServerOfInfoStream;
import com.qq.reader.common.qurl.impl.URLServerOfMain;
import com.qq.reader.common.qurl.impl.URLServerOfMessage;
import com.qq.reader.common.qurl.impl.URLServerOfMyMessage;
import com.qq.reader.common.qurl.impl.URLServerOfNewUserPage;
import com.qq.reader.common.qurl.impl.URLServerOfParaComment;
import com.qq.reader.common.qurl.impl.URLServerOfPersonalMainPage;
import com.qq.reader.common.qurl.impl.URLServerOfPublisher;
import com.qq.reader.common.qurl.impl.URLServerOfRank;
import com.qq.reader.common.qurl.impl.URLServerOfRiskCheck;
import com.qq.reader.common.qurl.impl.URLServerOfRole;
import com.qq.reader.common.qurl.impl.URLServerOfSearch;
import com.qq.reader.common.qurl.impl.URLServerOfTag;
import com.qq.reader.common.qurl.impl.URLServerOfTopic;
import com.qq.reader.common.qurl.impl.URLServerOfUserBehavior;
import com.qq.reader.common.qurl.impl.URLServerOfUserCenter;
import com.qq.reader.common.qurl.impl.URLServerOfVideo;
import com.qq.reader.common.qurl.impl.URLServerOfVip;
import com.qq.reader.common.qurl.impl.URLServerOfWXAPP;
import com.qq.reader.common.qurl.impl.URLServerOfWebPage;
import com.qq.reader.common.qurl.impl.URLServerOfZone;
import com.qq.reader.common.qurl.impl.URLServerRedPacket;
import com.qq.reader.common.qurl.impl.XXURLServerOfOldUserMonthLib;
import com.xx.reader.appconfig.Debug;
import com.xx.reader.main.enjoycard.URLServerOfEnjoyCard;
import com.xx.reader.virtualcharacter.impl.URLServerOfVirtualChat;

public class AppConfigInit {

    /**
     * Public, static and unguarded, so a second call rewrites every field below and repeats the
     * URLCenter.init call and every registration.
     */
    public static void initConfig() {
        // The first three flags come from Debug and so follow the build. isTestEnvironment is read
        // through a method, while traceEnabled and strictMode are read as fields.
        CommonConstant.Config.isTestEnvironment = Debug.isTestEnvironment();
        CommonConstant.Config.traceEnabled = Debug.traceEnabled;
        CommonConstant.Config.strictMode = Debug.strictMode;
        // From here through webViewHeaderKey the values are fixed literals that do not depend on
        // the build. isRelease is the only later field that is again copied from Debug.
        CommonConstant.Config.featureSwitch = false;

        CommonConstant.Config.runType = 0;
        CommonConstant.Config.grayConfig = 7;
        CommonConstant.Config.officialServer = 1;
        CommonConstant.Config.backupServer = 4098;
        CommonConstant.Config.webViewHeaderKey = "android";
        CommonConstant.Config.isRelease = Debug.releaseBuild;
        // Registration runs last, after every config field above has its value.
        registerUrlServers();
    }

    /**
     * 注册UrlServers
     */
    private static void registerUrlServers() {
        // The base URL is copied from OldServerUrl before the dispatcher is installed, so it is
        // already set when URLCenter.init runs.
        CommonConstant.Config.baseServerUrl = OldServerUrl.baseServerUrl;

        // This name is the same string as the first key registered below.
        CommonConstant.Config.clipCodeServerName = "clipcode";

        // URLCenter gets its dispatcher here, ahead of every registerURLServer call.
        URLCenter.init(new QRUrlServerDispatcher());

        // Each call maps a string key to a URLServer class. Class objects are passed rather than
        // instances, so creating the server is left to URLCenter.
        URLCenter.registerURLServer("clipcode", URLServerOfClipCode.class);
        URLCenter.registerURLServer("book", URLServerOfBook.class);
        URLCenter.registerURLServer("topic", URLServerOfTopic.class);
        URLCenter.registerURLServer("coin", URLServerOfCoin.class);
        URLCenter.registerURLServer("vip", URLServerOfVip.class);
        URLCenter.registerURLServer("comment", URLServerOfCommont.class);
        URLCenter.registerURLServer("client", URLServerOfClient.class);
        URLCenter.registerURLServer("readgene", URLServerOfGene.class);
        URLCenter.registerURLServer("infostream", URLServerOfInfoStream.class);
        URLCenter.registerURLServer("category", URLServerOfCategory.class);
        URLCenter.registerURLServer("discover", URLServerOfDiscover.class);
        URLCenter.registerURLServer("rank", URLServerOfRank.class);
        URLCenter.registerURLServer("getAcctInfo", URLServerOfAccInfo.class);
        URLCenter.registerURLServer("findbook", URLServerOfFindBook.class);
        URLCenter.registerURLServer("authors", URLServerOfAuthor.class);
        URLCenter.registerURLServer("webpage", URLServerOfWebPage.class);
        URLCenter.registerURLServer("search", URLServerOfSearch.class);
        URLCenter.registerURLServer("tag", URLServerOfTag.class);
        URLCenter.registerURLServer("publisher", URLServerOfPublisher.class);
        URLCenter.registerURLServer("audioquestion", URLServerOfAudioQuestion.class);
        URLCenter.registerURLServer("game", URLServerOfGame.class);
        URLCenter.registerURLServer("redpacket", URLServerRedPacket.class);
        // URLServerOfBookList is bound here and again under booklisttopiclist, so both keys reach
        // the same class.
        URLCenter.registerURLServer("booklist", URLServerOfBookList.class);
        URLCenter.registerURLServer("paracomment", URLServerOfParaComment.class);
        URLCenter.registerURLServer("fansclub", URLServerOfFansClub.class);
        URLCenter.registerURLServer("helpcenter", URLServerOfHelpCenter.class);
        URLCenter.registerURLServer("aggtopic", URLServerOfAggTopic.class);
        URLCenter.registerURLServer("coupon", URLServerOfCoupon.class);
        URLCenter.registerURLServer("message", URLServerOfMessage.class);
        URLCenter.registerURLServer("feed", URLServerOfFeed.class);
        URLCenter.registerURLServer("booklisttopiclist", URLServerOfBookList.class);
        URLCenter.registerURLServer("wxapp", URLServerOfWXAPP.class);
        URLCenter.registerURLServer("bookmanager", URLServerOfBookManager.class);
        URLCenter.registerURLServer("video", URLServerOfVideo.class);
        URLCenter.registerURLServer("chaptercomment", URLServerOfChapterComment.class);
        URLCenter.registerURLServer("fundcomment", URLServerOfFundComment.class);
        // This key differs from booklist above only by its capital L, and it maps to a different
        // class, URLServerOfBookList2.
        URLCenter.registerURLServer("bookList", URLServerOfBookList2.class);
        URLCenter.registerURLServer("free", URLServerOfFree.class);
        URLCenter.registerURLServer("bookshortage", URLServerOfBookSquare.class);
        URLCenter.registerURLServer("betawelfare",URLServerOfBetaWelfare.class);
        URLCenter.registerURLServer("bookComment",URLServerOfBookComment.class);
        URLCenter.registerURLServer("notificationCenter",URLServerOfMyMessage.class);
        URLCenter.registerURLServer("bookHonor",URLServerOfHonor.class);
        URLCenter.registerURLServer("oldXXBookLib",XXURLServerOfOldUserMonthLib.class);
        URLCenter.registerURLServer("recommendbook",URLServerOfHomePageDetail.class);
        URLCenter.registerURLServer("userCenter",URLServerOfUserCenter.class);
        URLCenter.registerURLServer("risk",URLServerOfRiskCheck.class);
        URLCenter.registerURLServer("bookReviewer",URLServerOfBookReviewer.class);
        URLCenter.registerURLServer("zone",URLServerOfZone.class);
        URLCenter.registerURLServer("bookCircle",URLServerOfBookClubCircle.class);
        URLCenter.registerURLServer("userBehavior",URLServerOfUserBehavior.class);
        URLCenter.registerURLServer("user",URLServerOfPersonalMainPage.class);
        URLCenter.registerURLServer("role",URLServerOfRole.class);
        URLCenter.registerURLServer("bookShelf",URLServerOfBookshelf.class);
        // virtualCharacter and enjoyCard are bound to server classes imported from com.xx.reader
        // packages; every other key uses a class from com.qq.reader.common.qurl.impl.
        URLCenter.registerURLServer("virtualCharacter",URLServerOfVirtualChat.class);
        URLCenter.registerURLServer("home",URLServerOfMain.class);
        URLCenter.registerURLServer("newUserPage",URLServerOfNewUserPage.class);
        URLCenter.registerURLServer("debug",URLServerOfDebug.class);
        URLCenter.registerURLServer("enjoyCard",URLServerOfEnjoyCard.class);
    }
}
