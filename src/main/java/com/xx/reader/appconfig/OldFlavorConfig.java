package com.xx.reader.appconfig;

@Deprecated
public class OldFlavorConfig {

    /**
     * These host fields are bare host names with no scheme or trailing slash, unlike the fields
     * ending in Url.
     */
    public static String logHost;
    public static String newMinervaHost;
    public static String recHost;
    public static String eventUrl;
    public static String yueduUrl;
    public static String wxdlUrl;
    public static String bookUrl;
    public static String selectHost;
    public static String detailAdrHost;
    public static String cartoonHost;
    public static String bookshelfHost;
    public static String androidTgwHost;
    public static String commonTgwHost;
    public static String newAdrHost;
    public static String bookCommonHost;
    /**
     * The fields whose names contain 6 are assigned in every branch, but no derived URL in this
     * class is built from them.
     */
    public static String select6Host;
    public static String detailAdr6Host;
    public static String cartoon6Host;
    public static String bookshelf6Host;
    public static String androidTgw6Host;
    public static String commonTgw6Host;
    public static String newAdr6Host;
    public static String bookCommon6Host;
    public static String yueduResUrl;
    public static String mainSiteUrl;
    public static String cloudNoteUrl;
    public static String supportUrl;
    public static String zxAutoCmpUrl;
    public static String zxSearchUrl;
    public static String gameUrl;
    public static String tingbookUrl;
    public static String mediaHost;
    public static String mGameUrl;
    public static String jubaoUrl;
    public static String aqUrl;

    public static String feedbackLogUrl;
    public static String memoryDumpUrl;


    /**
     * These URLs are computed inside each branch from the host fields above. A field built from a
     * host still shows "null" in its text if the host line moves below it.
     */
    public static String selectUrl;
    public static String detailAdrUrl;
    public static String appLogUrl;
    public static String cartoonUrl;
    public static String bookshelfUrl;
    public static String commonApiUrl;
    public static String commonTgwUrl;
    public static String bookCommonUrl;
    public static String newAdrUrl;
    public static String logUrl;
    public static String androidTgwUrl;
    public static String commonTgwHttpUrl;
    public static String coverImageUrl;
    public static String comApiUrl;

    static {
        if (Debug.isPtEnvironment()) {
            logHost = "ptlog6.reading.example";
            newMinervaHost = "ptnewminerva-tgw.reading.example";
            recHost = "ptrec.reading.example";
            eventUrl = "https://pteventv3.reading.example/";
            yueduUrl = "https://ptread.reading.example/";
            wxdlUrl = "https://ptwxdl.reading.example/";
            bookUrl = "https://ptg.books.example/";
            selectHost = "ptselect6.reading.example";
            detailAdrHost = "ptdetailadr.reading.example";
            cartoonHost = "ptcartoon.reading.example";
            // In pt this is the same bookshelf host that the pre-release branch assigns.
            bookshelfHost = "simbookshelf.reading.example";
            androidTgwHost = "ptandroidtgw.reading.example";
            commonTgwHost = "ptcommontgw.reading.example";
            newAdrHost = "ptnewadr.reading.example";
            bookCommonHost = "ptbookcommon.reading.example";

            // In pt, select6Host is the same string as selectHost. The other 6-hosts here differ
            // from their plain counterparts.
            select6Host = "ptselect6.reading.example";
            detailAdr6Host = "ptdetailadr6.reading.example";
            cartoon6Host = "ptcartoon6.reading.example";
            bookshelf6Host = "simbookshelf6.reading.example";
            androidTgw6Host = "ptandroidtgw6.reading.example";
            commonTgw6Host = "ptcommontgw6.reading.example";
            newAdr6Host = "ptnewadr6.reading.example";
            bookCommon6Host = "ptbookcommon6.reading.example";

            yueduResUrl = "https://ptread.reading.example/book_res/";
            mainSiteUrl = "https://ptandroidtgw.reading.example/";
            cloudNoteUrl = "https://cloudnote.bookcs.mobile.example/";
            supportUrl = "https://support.qq.com/";
            zxAutoCmpUrl = "https://ptzxautocmp.reading.example/";
            zxSearchUrl = "https://ptzxsearch.reading.example/";
            gameUrl = "https://cs.game.books.example/";
            tingbookUrl = "https://ptcommon.tingbook.com/";

            // Ptest
            mediaHost = "test2.music.example:8000";
            mGameUrl = "https://devm-game.books.example";
            jubaoUrl = "https://oajubao.platform.example/";
            aqUrl = "https://oaaq.platform.example/";

            feedbackLogUrl = "https://ptfeedbacklog.file.storage.example/";
            //上报内存数据地址
            memoryDumpUrl = "https://memorydump.cos.storage.example/";

            selectUrl = "https://" + selectHost + "/";
            detailAdrUrl = "https://" + detailAdrHost + "/";
            appLogUrl = "https://ptapplog.sparta.html5.example/";
            cartoonUrl = "https://" + cartoonHost + "/";
            bookshelfUrl = "https://" + bookshelfHost + "/";
            // commonApiUrl, commonTgwUrl and commonTgwHttpUrl are all built from commonTgwHost, so
            // in each branch they hold the same string.
            commonApiUrl = "https://" + commonTgwHost + "/";
            commonTgwUrl = "https://" + commonTgwHost + "/";
            bookCommonUrl = "https://" + bookCommonHost + "/";
            newAdrUrl = "https://" + newAdrHost + "/";
            logUrl = "https://" + logHost + "/";
            androidTgwUrl = "https://" + androidTgwHost + "/";
            commonTgwHttpUrl = "https://" + commonTgwHost + "/";
            // The cover image base is the same in all three branches.
            coverImageUrl = "https://covers.image.storage.example/cover/";
            comApiUrl = "https://ptcomapi.reading.example/";

        } else if (Debug.isRelease()) {// 正式环境

            logHost = "log6.reading.example";
            newMinervaHost = "newminerva-tgw.reading.example";
            recHost = "rec.reading.example";
            eventUrl = "https://eventv3.reading.example/";
            yueduUrl = "https://read.reading.example/";
            wxdlUrl = "https://wxdl.reading.example/";
            bookUrl = "https://g.books.example/";
            selectHost = "select.reading.example";
            detailAdrHost = "detailadr.reading.example";
            cartoonHost = "cartoon.reading.example";
            bookshelfHost = "bookshelf.reading.example";
            androidTgwHost = "androidtgw.reading.example";
            commonTgwHost = "commontgw.reading.example";
            newAdrHost = "newadr.reading.example";
            bookCommonHost = "bookcommon.reading.example";

            select6Host = "select6.reading.example";
            detailAdr6Host = "detailadr6.reading.example";
            cartoon6Host = "cartoon6.reading.example";
            bookshelf6Host = "bookshelf6.reading.example";
            androidTgw6Host = "androidtgw6.reading.example";
            commonTgw6Host = "commontgw6.reading.example";
            newAdr6Host = "newadr6.reading.example";
            bookCommon6Host = "bookcommon6.reading.example";

            // Unlike pt, the release branch's yueduResUrl has no extra path and is identical to
            // yueduUrl.
            yueduResUrl = "https://read.reading.example/";
            mainSiteUrl = "http://reader.mobile.example/";
            cloudNoteUrl = "https://ebookfu.mobile.example/";
            supportUrl = "https://support.qq.com/";
            zxAutoCmpUrl = "https://newzxautocmp.reading.example/";
            zxSearchUrl = "https://newzxsearch.reading.example/";
            gameUrl = "https://game.books.example/";
            tingbookUrl = "https://zb.tingbook.com/";

            // Real
            mediaHost = "media.dwn.mobile.example";
            mGameUrl = "https://m-game.books.example";
            jubaoUrl = "https://jubao.platform.example/";
            aqUrl = "https://aq.platform.example/";

            feedbackLogUrl = "https://feedbacklog.file.storage.example/";
            //上报内存数据地址
            memoryDumpUrl = "https://memorydump.cos.storage.example/";

            selectUrl = "https://" + selectHost + "/";
            detailAdrUrl = "https://" + detailAdrHost + "/";
            appLogUrl = "https://applog.reading.example/";
            cartoonUrl = "https://" + cartoonHost + "/";
            bookshelfUrl = "https://" + bookshelfHost + "/";
            commonApiUrl = "https://" + commonTgwHost + "/";
            commonTgwUrl = "https://" + commonTgwHost + "/";
            bookCommonUrl = "https://" + bookCommonHost + "/";
            newAdrUrl = "https://" + newAdrHost + "/";
            logUrl = "https://" + logHost + "/";
            androidTgwUrl = "https://" + androidTgwHost + "/";
            commonTgwHttpUrl = "https://" + commonTgwHost + "/";
            // The cover base and memoryDumpUrl do not vary by environment. appLogUrl and comApiUrl
            // do.
            coverImageUrl = "https://covers.image.storage.example/cover/";
            comApiUrl = "https://comapi.reading.example/";
        } else if (Debug.isPreRelease()) {// 预发布环境

            logHost = "simlog.reading.example";
            newMinervaHost = "simnewminerva-tgw.reading.example";
            recHost = "simrec.reading.example";
            eventUrl = "https://simeventv3.reading.example/";
            yueduUrl = "https://simread.reading.example/";
            wxdlUrl = "https://wxdl.reading.example/";
            bookUrl = "https://g.books.example/";
            selectHost = "simselect.reading.example";
            detailAdrHost = "simdetailadr.reading.example";
            cartoonHost = "simcartoon.reading.example";
            bookshelfHost = "simbookshelf.reading.example";
            androidTgwHost = "simandroidtgw.reading.example";
            commonTgwHost = "simcommontgw.reading.example";
            newAdrHost = "simnewadr.reading.example";
            bookCommonHost = "simbookcommon.reading.example";

            // In pre-release, most 6-hosts repeat the plain host strings. Only detailAdr6Host and
            // bookCommon6Host differ from their plain counterparts.
            select6Host = "simselect.reading.example";
            detailAdr6Host = "simdetailadr6.reading.example";
            cartoon6Host = "simcartoon.reading.example";
            bookshelf6Host = "simbookshelf.reading.example";
            androidTgw6Host = "simandroidtgw.reading.example";
            commonTgw6Host = "simcommontgw.reading.example";
            newAdr6Host = "simnewadr.reading.example";
            bookCommon6Host = "simbookcommon.reading.example";

            // From here to aqUrl, every value matches the release branch.
            yueduResUrl = "https://read.reading.example/";
            mainSiteUrl = "http://reader.mobile.example/";
            cloudNoteUrl = "https://ebookfu.mobile.example/";
            supportUrl = "https://support.qq.com/";
            zxAutoCmpUrl = "https://newzxautocmp.reading.example/";
            zxSearchUrl = "https://newzxsearch.reading.example/";
            gameUrl = "https://game.books.example/";
            tingbookUrl = "https://zb.tingbook.com/";

            // Pre
            mediaHost = "media.dwn.mobile.example";
            mGameUrl = "https://m-game.books.example";
            jubaoUrl = "https://jubao.platform.example/";
            aqUrl = "https://aq.platform.example/";
            feedbackLogUrl = "https://feedbacklog.file.storage.example/";
            //上报内存数据地址
            memoryDumpUrl = "https://memorydump.cos.storage.example/";
            // As in the other branches, these lines depend on the hosts having been assigned
            // earlier in this block.
            selectUrl = "https://" + selectHost + "/";
            detailAdrUrl = "https://" + detailAdrHost + "/";
            appLogUrl = "https://applog.reading.example/";
            // This assignment sits earlier in the list than in the other branches. The order among
            // derived lines does not matter, because each reads only host fields.
            commonTgwHttpUrl = "https://" + commonTgwHost + "/";
            cartoonUrl = "https://" + cartoonHost + "/";
            bookshelfUrl = "https://" + bookshelfHost + "/";
            commonApiUrl = "https://" + commonTgwHost + "/";
            commonTgwUrl = "https://" + commonTgwHost + "/";
            bookCommonUrl = "https://" + bookCommonHost + "/";
            newAdrUrl = "https://" + newAdrHost + "/";
            logUrl = "https://" + logHost + "/";
            androidTgwUrl = "https://" + androidTgwHost + "/";
            coverImageUrl = "https://covers.image.storage.example/cover/";
            // comApiUrl is one of the few derived values that gets a pre-release-specific host in
            // this block.
            comApiUrl = "https://simcomapi.reading.example/";
        }
        
    }

}
