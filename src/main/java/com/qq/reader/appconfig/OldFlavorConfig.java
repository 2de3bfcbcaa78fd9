/*
 * Holds an older set of host names and base URLs for the app's backend services, filled once by a
 * static initializer that branches on Debug's environment code, as FlavorConfig does. Each branch
 * first assigns bare host names and fixed URLs, then builds the https URL fields from those hosts,
 * and the last step copies FlavorConfig's server URL. Values are fixed at class load, so later
 * changes to Debug.environment do not reach them. A code outside 1 to 3 leaves every field null,
 * SERVER_HOST included, because FlavorConfig stays null too.
 */
package com.qq.reader.appconfig;

@Deprecated
public class OldFlavorConfig {
    /**
     * Bare host names with no scheme and no trailing slash; minervaHost and recHost are only
     * stored, while the others from logHost to bookCommonHost feed the URL fields built at the end
     * of each branch.
     */
    public static String logHost;
    public static String minervaHost;
    public static String recHost;
    /**
     * Full base URLs with scheme; all end in a slash except gameUrl.
     */
    public static String eventUrl;
    public static String yueduUrl;
    public static String wxdlUrl;
    public static String gBookUrl;
    public static String selectHost;
    public static String detailAdrHost;
    public static String cartoonHost;
    public static String bookshelfHost;
    public static String androidTgwHost;
    public static String commonTgwHost;
    public static String newAdrHost;
    public static String bookCommonHost;
    /**
     * Second set of host names, named with a 6; in this class they are only assigned and no URL is
     * built from them.
     */
    public static String select6Host;
    public static String detailAdr6Host;
    public static String cartoon6Host;
    public static String bookshelf6Host;
    public static String androidTgw6Host;
    public static String commonTgw6Host;
    public static String newAdr6Host;
    public static String bookCommon6Host;
    /**
     * Fixed per-environment values down to qrMemoryDumpUrl; mediaHost is the exception, a host
     * with no scheme, carrying a port only in test.
     */
    public static String yueduBookResUrl;
    public static String readerHomeUrl;
    public static String cloudNoteUrl;
    public static String supportUrl;
    public static String zxAutoCmpUrl;
    public static String zxSearchUrl;
    public static String csGameUrl;
    public static String audioBookUrl;
    public static String mediaHost;
    public static String gameUrl;
    public static String jubaoUrl;
    public static String aqUrl;
    public static String feedbackLogUrl;
    /**
     * This one is identical in all three environments.
     */
    public static String qrMemoryDumpUrl;

    public static String selectUrl;
    public static String cartoonUrl;
    public static String bookshelfUrl;
    public static String commonTgwUrl;
    public static String commonTgwSecondaryUrl;
    public static String bookCommonUrl;
    public static String newAdrUrl;
    public static String logUrl;
    public static String androidTgwUrl;
    public static String comApiUrl;
    public static String SERVER_HOST;

    static {
        // The branches test codes 2, 1 and 3 in that order, and each assigns every field declared
        // above, so no field keeps a value from another environment.
        if (Debug.isTestEnvironment()) {
            logHost = "ptlog6.app.example";
            minervaHost = "ptnewminerva-tgw.app.example";
            recHost = "ptrec.app.example";
            eventUrl = "https://pteventv3.app.example/";
            yueduUrl = "https://ptread.app.example/";
            wxdlUrl = "https://ptwxdl.app.example/";
            gBookUrl = "https://ptg.portal.example/";
            selectHost = "ptselect6.app.example";
            detailAdrHost = "ptdetailadr.app.example";
            cartoonHost = "ptcartoon.app.example";
            // Test uses the same sim-prefixed bookshelf hosts as pre-release rather than
            // pt-prefixed ones.
            bookshelfHost = "simbookshelf.app.example";
            androidTgwHost = "ptandroidtgw.app.example";
            commonTgwHost = "ptcommontgw.app.example";
            newAdrHost = "ptnewadr.app.example";
            bookCommonHost = "ptbookcommon.app.example";
            // In test this matches selectHost exactly.
            select6Host = "ptselect6.app.example";
            detailAdr6Host = "ptdetailadr6.app.example";
            cartoon6Host = "ptcartoon6.app.example";
            bookshelf6Host = "simbookshelf6.app.example";
            androidTgw6Host = "ptandroidtgw6.app.example";
            commonTgw6Host = "ptcommontgw6.app.example";
            newAdr6Host = "ptnewadr6.app.example";
            bookCommon6Host = "ptbookcommon6.app.example";
            // Points at a book_res path on the test read host; production and pre-release use the
            // bare read host instead.
            yueduBookResUrl = "https://ptread.app.example/book_res/";
            // In test the home URL is the Android TGW host, the same string as androidTgwUrl; the
            // other branches use a separate home host.
            readerHomeUrl = "https://ptandroidtgw.app.example/";
            cloudNoteUrl = "http://cloudnote.bookcs.mobile.example/";
            supportUrl = "http://support.help.example/";
            zxAutoCmpUrl = "https://ptzxautocmp.app.example/";
            zxSearchUrl = "https://ptzxsearch.app.example/";
            csGameUrl = "http://cs.game.portal.example/";
            audioBookUrl = "https://ptcommon.audio.example/";
            mediaHost = "test2.music.example:8000";
            gameUrl = "https://devm-game.portal.example";
            jubaoUrl = "https://oajubao.platform.example/";
            aqUrl = "https://oaaq.platform.example/";
            feedbackLogUrl = "https://ptfeedbacklog-APPID.file.myqcloud.com/";
            qrMemoryDumpUrl = "https://qrmemorydump-APPID.cos.ap-shanghai.myqcloud.com/";
            selectUrl = "https://" + selectHost + "/";
            String detailAdrUrl = "https://" + detailAdrHost + "/";
            cartoonUrl = "https://" + cartoonHost + "/";
            bookshelfUrl = "https://" + bookshelfHost + "/";
            commonTgwUrl = "https://" + commonTgwHost + "/";
            // Built from the same host as commonTgwUrl, so both hold identical strings in every
            // environment.
            commonTgwSecondaryUrl = "https://" + commonTgwHost + "/";
            bookCommonUrl = "https://" + bookCommonHost + "/";
            newAdrUrl = "https://" + newAdrHost + "/";
            logUrl = "https://" + logHost + "/";
            androidTgwUrl = "https://" + androidTgwHost + "/";
            String commonTgwShortUrl = "https:" + commonTgwHost + "/";
            comApiUrl = "https://ptcomapi.app.example/";
        } else if (Debug.isProductionEnvironment()) {
            logHost = "log6.app.example";
            minervaHost = "newminerva-tgw.app.example";
            recHost = "rec.app.example";
            eventUrl = "https://eventv3.app.example/";
            yueduUrl = "https://read.app.example/";
            wxdlUrl = "https://wxdl.app.example/";
            gBookUrl = "https://g.portal.example/";
            selectHost = "select.app.example";
            detailAdrHost = "detailadr.app.example";
            cartoonHost = "cartoon.app.example";
            bookshelfHost = "bookshelf.app.example";
            androidTgwHost = "androidtgw.app.example";
            commonTgwHost = "commontgw.app.example";
            newAdrHost = "newadr.app.example";
            bookCommonHost = "bookcommon.app.example";
            select6Host = "select6.app.example";
            detailAdr6Host = "detailadr6.app.example";
            cartoon6Host = "cartoon6.app.example";
            bookshelf6Host = "bookshelf6.app.example";
            androidTgw6Host = "androidtgw6.app.example";
            commonTgw6Host = "commontgw6.app.example";
            newAdr6Host = "newadr6.app.example";
            bookCommon6Host = "bookcommon6.app.example";
            // In production this equals yueduUrl.
            yueduBookResUrl = "https://read.app.example/";
            readerHomeUrl = "http://home.mobile.example/";
            cloudNoteUrl = "http://ebookfu.mobile.example/";
            supportUrl = "http://support.help.example/";
            zxAutoCmpUrl = "https://newzxautocmp.app.example/";
            zxSearchUrl = "https://newzxsearch.app.example/";
            csGameUrl = "http://game.portal.example/";
            audioBookUrl = "https://zb.audio.example/";
            mediaHost = "media.dwn.mobile.example";
            gameUrl = "https://m-game.portal.example";
            jubaoUrl = "https://jubao.platform.example/";
            aqUrl = "https://aq.platform.example/";
            feedbackLogUrl = "https://feedbacklog-APPID.file.myqcloud.com/";
            qrMemoryDumpUrl = "https://qrmemorydump-APPID.cos.ap-shanghai.myqcloud.com/";
            selectUrl = "https://" + selectHost + "/";
            String detailAdrUrl = "https://" + detailAdrHost + "/";
            cartoonUrl = "https://" + cartoonHost + "/";
            bookshelfUrl = "https://" + bookshelfHost + "/";
            commonTgwUrl = "https://" + commonTgwHost + "/";
            commonTgwSecondaryUrl = "https://" + commonTgwHost + "/";
            bookCommonUrl = "https://" + bookCommonHost + "/";
            newAdrUrl = "https://" + newAdrHost + "/";
            logUrl = "https://" + logHost + "/";
            androidTgwUrl = "https://" + androidTgwHost + "/";
            String commonTgwShortUrl = "https:" + commonTgwHost + "/";
            comApiUrl = "https://comapi.app.example/";
        } else if (Debug.isPreEnvironment()) {
            // Pre-release uses sim-prefixed hosts and URLs for logging, events, reading, service
            // hosts and comApiUrl, but wxdlUrl, gBookUrl and every value from yueduBookResUrl to
            // qrMemoryDumpUrl match production.
            logHost = "simlog.app.example";
            minervaHost = "simnewminerva-tgw.app.example";
            recHost = "simrec.app.example";
            eventUrl = "https://simeventv3.app.example/";
            yueduUrl = "https://simread.app.example/";
            wxdlUrl = "https://wxdl.app.example/";
            gBookUrl = "https://g.portal.example/";
            selectHost = "simselect.app.example";
            detailAdrHost = "simdetailadr.app.example";
            cartoonHost = "simcartoon.app.example";
            bookshelfHost = "simbookshelf.app.example";
            androidTgwHost = "simandroidtgw.app.example";
            commonTgwHost = "simcommontgw.app.example";
            newAdrHost = "simnewadr.app.example";
            bookCommonHost = "simbookcommon.app.example";
            // Every 6 host here except detailAdr6Host repeats the matching plain host name.
            select6Host = "simselect.app.example";
            detailAdr6Host = "simdetailadr6.app.example";
            cartoon6Host = "simcartoon.app.example";
            bookshelf6Host = "simbookshelf.app.example";
            androidTgw6Host = "simandroidtgw.app.example";
            commonTgw6Host = "simcommontgw.app.example";
            newAdr6Host = "simnewadr.app.example";
            bookCommon6Host = "simbookcommon.app.example";
            yueduBookResUrl = "https://read.app.example/";
            readerHomeUrl = "http://home.mobile.example/";
            cloudNoteUrl = "http://ebookfu.mobile.example/";
            supportUrl = "http://support.help.example/";
            zxAutoCmpUrl = "https://newzxautocmp.app.example/";
            zxSearchUrl = "https://newzxsearch.app.example/";
            csGameUrl = "http://game.portal.example/";
            audioBookUrl = "https://zb.audio.example/";
            mediaHost = "media.dwn.mobile.example";
            gameUrl = "https://m-game.portal.example";
            jubaoUrl = "https://jubao.platform.example/";
            aqUrl = "https://aq.platform.example/";
            feedbackLogUrl = "https://feedbacklog-APPID.file.myqcloud.com/";
            qrMemoryDumpUrl = "https://qrmemorydump-APPID.cos.ap-shanghai.myqcloud.com/";
            // The derived lines sit in a different order here than in the other branches, which is
            // harmless because each depends only on host fields already set earlier in this
            // branch.
            selectUrl = "https://" + selectHost + "/";
            String detailAdrUrl = "https://" + detailAdrHost + "/";
            String commonTgwShortUrl = "https:" + commonTgwHost + "/";
            cartoonUrl = "https://" + cartoonHost + "/";
            bookshelfUrl = "https://" + bookshelfHost + "/";
            commonTgwUrl = "https://" + commonTgwHost + "/";
            commonTgwSecondaryUrl = "https://" + commonTgwHost + "/";
            bookCommonUrl = "https://" + bookCommonHost + "/";
            newAdrUrl = "https://" + newAdrHost + "/";
            logUrl = "https://" + logHost + "/";
            androidTgwUrl = "https://" + androidTgwHost + "/";
            comApiUrl = "https://simcomapi.app.example/";
        }
        // The app API server (its URL prefix), whichever environment was picked above.
        SERVER_HOST = FlavorConfig.serverUrl;
    }
}
