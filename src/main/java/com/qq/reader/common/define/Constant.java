/*
 * Process-wide mutable settings held in static fields: cache limits, build and device flags,
 * directory and database paths, and broadcast action and extra names. Static initializers run in
 * source order, so each path is concatenated from roots already assigned above it (appRootDir,
 * appFilesDir, baseDataDir). The three static blocks copy the root directory and the device model
 * into CommonConstant.Config right after those values exist. The first access to Constant needs
 * ReaderApplication.getApplicationImp() to return the application, since several initializers ask
 * it for directories. Derived paths are computed once, so reassigning a root later leaves them
 * unchanged.
 */
package com.qq.reader.common.define;

import android.os.Build;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.SysUtil;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.xx.reader.ReaderApplication;

import java.io.File;

public class Constant {
    /**
     * Cache limits are in bytes and written in decimal: 100000000 is 100 MB, about 95.4 MiB, and
     * the maximum is twice that.
     */
    public static long minFreeCacheBytes = 100000000;
    public static long maxCacheBytes = 200000000;
    /**
     * These flags are plain non-volatile statics with no synchronization, so a write on one thread
     * is not guaranteed to be seen on another without some other happens-before edge.
     */
    public static boolean isExternalStorageReady;
    public static boolean isDebugBuild = false;
    public static boolean isReleaseBuild = false;
    public static boolean isFirstLaunch = false;
    public static String appChannelId = null;
    public static boolean isNewUserFlag = false;
    /** Set when the user is due the VIP version's rookie experience; the monthly feed tab then claims it once and clears it. */
    public static boolean needObtainVipExperience = false;
    public static String appId = "10014656";
    public static String userAgentString = null;
    public static String mediaStorageDir = null;
    public static float defaultBrightness = -1.0f;
    public static int lastVersionCode = -1;
    public static String pendingPushPayload = "";
    public static String deviceUuid = null;
    public static String sdkVersionName = null;
    public static String imeiCache = null;
    public static boolean isTabletDevice = false;
    public static boolean isLowMemoryDevice = false;
    public static String channelNameCache = null;
    public static boolean isPhoneMode = false;
    public static boolean isOfflineMode = false;
    /**
     * Built from SysUtil.getStoragePath() plus "/XXReader/" and ending in "/", so children are
     * appended without a separator: a storage path "/storage/emulated/0" gives
     * "/storage/emulated/0/XXReader/" and a downloadDir of
     * "/storage/emulated/0/XXReader/Download/".
     */
    public static String appRootDir = SysUtil.getStoragePath() + "/XXReader/";

    static {
        // Must stay below the appRootDir declaration, because static initialization follows source
        // order and Java rejects a simple-name read of a field declared further down.
        CommonConstant.Config.rootDir = appRootDir;
    }

    /**
     * Internal files directory with a trailing separator, read once when Constant is first
     * initialized; paths built on it stay in app-private storage rather than on shared storage.
     */
    public static String appFilesDir = ReaderApplication.getApplicationImp().getFilesDir().getAbsolutePath() + File.separator;
    /**
     * appRootDir already ends in "/", so this string holds a double slash before .nomedia; path
     * resolution treats it like a single one.
     */
    public static String noMediaFilePath = appRootDir + "/.nomedia";
    public static String downloadDir = appRootDir + "Download/";
    /**
     * Same string as appRootDir at load, so paths built on baseDataDir and on appRootDir land in
     * the same folder.
     */
    public static String baseDataDir = appRootDir;
    public static String internalFilesDir = appFilesDir;
    public static String skinDir = baseDataDir + "skin/";
    public static String decorationDir = baseDataDir + "decoration/";
    /**
     * Read into the prefixed cache paths and the selected-tag key below only at class load;
     * assigning userDbPrefix afterwards does not rebuild those strings.
     */
    public static String userDbPrefix = "";
    /**
     * Rooted directly at the storage path under its own folder, outside appRootDir.
     */
    public static String ebookDir = SysUtil.getStoragePath() + "/Tencent/XXReader/ebook/";
    /**
     * The app's own folder (appRootDir without its trailing slash): the local book scan does not
     * descend into it.
     */
    public static final String EXCLUDED_SCAN_DIR = appRootDir.substring(0, appRootDir.length() - 1);
    /**
     * Also rooted at the storage path outside appRootDir, and it has no trailing slash, so
     * appending a file name needs an explicit separator.
     */
    public static String tempDir = SysUtil.getStoragePath() + "/Qtemp";
    private static String memoryDir = appRootDir + "memory/";
    public static String uploadImageDir = appRootDir + "upload/img/";
    public static String skinCacheDir = appRootDir + "skin/";
    public static String unzipDir = appRootDir + "unzip/";
    public static boolean isOldSdkVersion = false;
    public static boolean isHwMt7Device = false;
    public static boolean isXiaomiDevice = false;

    static {
        // Build.VERSION.SDK is the API level as a string; its numeric value decides
        // isOldSdkVersion.
        String sdkVersion = Build.VERSION.SDK;
        if (sdkVersion != null) {
            Integer.valueOf(sdkVersion).intValue();
        }
        // True only for a numeric level below 11: "10" gives true, "30" gives false, and a null
        // string gives false without parsing; a non-numeric string would throw
        // NumberFormatException during class initialization.
        isOldSdkVersion = sdkVersion != null && Integer.valueOf(sdkVersion).intValue() < 11;
        String device = Build.DEVICE;
        if (device != null) {
            // Only the hwmt7 result is kept; the other vendor checks are discarded
            device.toUpperCase().startsWith("LT");
            if (!DeviceInfoMonitor.getModel().toUpperCase().startsWith("GT-I950")) {
                DeviceInfoMonitor.getModel().toUpperCase().startsWith("GT-I930");
            }
            device.toUpperCase().startsWith("MX");
            // Compared ignoring case against the whole device name, so only an exact match sets
            // the flag.
            isHwMt7Device = device.equalsIgnoreCase("hwmt7");
        }
        String brand = Build.BRAND;
        if (brand != null) {
            // Only the xiaomi result is kept; the other brand checks are discarded
            brand.toLowerCase().contains("samsung");
            brand.toLowerCase().contains("meizu");
            if (!brand.toLowerCase().contains("huawei")) {
                brand.toLowerCase().contains("honor");
            }
            // A substring test on the lower-cased brand, so any brand string containing that word
            // sets the flag.
            isXiaomiDevice = brand.toLowerCase().contains("xiaomi");
            brand.toLowerCase().contains("oppo");
        }
    }

    /**
     * Manufacturer and model joined by "_": manufacturer "Acme" and model "X1" give "Acme_X1"; the
     * model is taken from DeviceInfoMonitor.
     */
    public static String deviceManufacturerModel = Build.MANUFACTURER + "_" + DeviceInfoMonitor.getModel();

    static {
        // Stays below deviceManufacturerModel for the same source-order reason as the
        // root-directory block.
        CommonConstant.Config.deviceModel = deviceManufacturerModel;
    }

    public static String accountDbPath = appRootDir + "acc.db";
    /**
     * getExternalCacheDir() returns null when shared storage is unavailable, and string
     * concatenation then produces a relative path such as "null/nativedata" instead of failing.
     */
    public static String nativeDataDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/nativedata";
    public static String feedDataDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/feeddata";
    /** Disk caches of the find page: the page's data, and the signed-in account's top card. */
    public static String SIMPLE_FILE_CACHE_PATH = feedDataDir + "/simple";
    public static String ACCOUNT_CACHE_PATH = feedDataDir + "/account";
    public static String newFeedDataDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/newfeeddata";
    public static String failedTaskDataDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/failedtaskdata";
    /**
     * The per-user folders put userDbPrefix between the cache dir and the folder name, so a prefix
     * "u1_" would give ".../u1_nativedata".
     */
    public static String prefixedNativeDataDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + "nativedata";
    private static String buyRecordDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + userDbPrefix + "buyrecord";
    /**
     * A key name, not a path: the user prefix followed by "selectedtag".
     */
    public static String selectedTagKey = (userDbPrefix + "selectedtag");
    public static String prefixedFeedDataDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + "feeddata";
    public static String prefixedNewFeedDataDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + "newfeeddata";
    public static String prefixedFailedTaskDataDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + "failedtaskdata";
    public static String audioDataDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + "audiodata";
    /**
     * The temp audio, audio and daily-task folders end with "/" so file names append directly; the
     * data folders above them do not.
     */
    public static String tempAudioDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + "tempaudio/";
    public static String audioCacheDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + "audio/";
    public static String dailyTaskDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + "dailytask/";
    private static String commentsDraftDir = ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + userDbPrefix + "commentsdraft";
    /**
     * Since baseDataDir equals appRootDir, this and the three datacache paths below all sit under
     * one datacache folder.
     */
    public static String findPageCacheDir = appRootDir + "datacache/findpage/";
    public static String topCacheDir = baseDataDir + "datacache/top/";
    public static String topicCacheDir = baseDataDir + "datacache/topic/";
    public static String videoCacheDir = baseDataDir + "datacache/video/";
    /**
     * Final, but not a compile-time constant because appRootDir is not final, so other classes
     * read it at run time rather than inlining the string.
     */
    public static final String plugInImageDir = (appRootDir + "PlugInImg/");
    private static String pluginRootDir = appRootDir + "PlugIn/";
    private static String bkDir = appRootDir + "bk/";
    public static String pluginDbPath = appRootDir + "plugin.db";
    private static String noticeDbPath = appRootDir + "notice.db";
    private static String bkdDefaultFilePath = appRootDir + "bkd/default.m";
    public static String pdfDbPath = appRootDir + "bkd/pdf.db";
    public static String wpsDbPath = appRootDir + "bkd/wps.db";
    private static String musicDbPath = appRootDir + "musicdb/default.db";
    public static final String searchHistoryDbPath = (appRootDir + "searchhistory.db");
    public static final String advDbPath = (appRootDir + "adv.db");
    private static String webPageAdvDbPath = appRootDir + "webpageadv.db";
    private static String configDbPath = appRootDir + "config.db";
    public static final String recordDbPath = (appRootDir + "record.db");
    public static final String recordZipDbPath = (appRootDir + "recordzip.db");
    private static String homeRecommendDbPath = appRootDir + "home/recommend.db";
    private static String pushMsgDbPath = appRootDir + "pushmsg.db";
    public static final String statDir = (appRootDir + "stat/");
    public static final String userDir = (appRootDir + "user/");
    public static final String readerZoneDbPath = (appRootDir + "bkd/readerzone.q");
    private static String booksDir = appRootDir + "books";
    public static final String plugInDir = (appRootDir + "PlugIn/");
    private static String websiteDbPath = appRootDir + "qqwebsite.db";
    private static String ipListDbPath = appRootDir + "iplist.db";
    private static String onlineHistoryDbPath = appRootDir + "Online/history.db";
    /**
     * Built on baseDataDir, so it lands in the same Online folder as onlineHistoryDbPath above.
     */
    public static String audioDownloadInfoDbPath = baseDataDir + "Online/audioDownloadInfo.db";
    public static final String downloadMusicBooksDir = (appRootDir + "Download/MusicBooks");
    private static String downloadMusicListDbPath = appRootDir + "Download/downloadMusicList.db";
    private static String downloadListDbPath = appRootDir + "Download/downloadList.db";
    public static final String wxiosDownloadDir = (appRootDir + "Download/wxios");
    /**
     * A String.format pattern with one %s: formatting it with "123" gives
     * ".../XXReader/downbooks/123_f.db".
     */
    public static String downBooksDbFormat = appRootDir + "downbooks/%s_f.db";
    private static String bookLimitFreeDbPath = appRootDir + "db/booklimitfree.db";
    public static String moreInfoDbPath = appRootDir + "moreinfo.db";
    public static String pagCacheDbPath = appRootDir + "pagcache.db";
    public static String bottomAdvDbPath = baseDataDir + "bottomadv.db";
    public static String hiyInfoDbPath = appRootDir + "hiyinfo.db";
    private static String debugDir = appRootDir + "Debug";
    private static String personalDbPath = appRootDir + "personal.db";
    public static final String orderDbPath = (appRootDir + "order.db");
    private static String chmTempDir = appRootDir + "chmTemp/";
    private static String tempImagePath = appRootDir + "imageTemp/image.png";
    public static String readingDbPath = appRootDir + "reading.db";
    public static String bkdDir = appRootDir + "bkd/";
    /**
     * Only the subfolder name with no root; bkdDir above is the absolute form of the same folder.
     */
    public static String bkdRelativeDir = "bkd/";
    /**
     * Reads bkdDir, so it must stay below that declaration.
     */
    public static String defaultBkdDbPath = (bkdDir + "default.db");
    public static String tidDbPath = appRootDir + "tid.db";
    public static String chaDir = appRootDir + "cha/";
    public static String downloadRootDir = appRootDir + "Download/";
    public static String booksDownloadDir = (downloadRootDir + "Books");
    public static String downloadDbPath = (downloadRootDir + "download.db");
    public static String onlineDir = appRootDir + "Online/";
    public static String onlineDbPath = (onlineDir + "online.db");
    public static String cloudListBigDbPath = appRootDir + "Cloud/cloudlist_big.db";
    public static String cloudListDbPath = appRootDir + "Cloud/cloudlist.db";
    private static String cloudNoteDbPath = appRootDir + "Cloud/cloudnote.db";
    /**
     * Kept in the internal files dir, unlike most database paths here, so it is not on shared
     * storage.
     */
    public static String remarksDbPath = (appFilesDir + "remarks.db");
    public static String questionDbPath = appRootDir + "question.db";
    public static String endPageDbPath = appRootDir + "endpage.db";
    private static String ttsVoiceTypesPath = appRootDir + "ttsvoiceTypes";
    private static String penguinDbPath = appRootDir + "penguin.db";
    public static String rookieGiftDbPath = appRootDir + "rookiegift.db";
    public static String gameCouponDbPath = baseDataDir + "gamecoupon.db";
    public static String fansClubDbPath = baseDataDir + "fansclub.db";
    public static String channelDbPath = baseDataDir + "channel.db";
    public static String extendedReminderDbPath = appRootDir + "extended_reminder.db";
    /**
     * This field and those through channelDbPathAlt repeat strings already built above, given that
     * baseDataDir equals appRootDir; they are separate fields, so reassigning one does not change
     * its twin.
     */
    public static final String readingDbCopyPath = (appRootDir + "reading.db");
    public static String bkdRootDir = appRootDir + "bkd/";
    public static final String accountDbPathLocal = (appRootDir + "account.db");
    public static final String tidDbPathAlt = (appRootDir + "tid.db");
    public static final String chaDirAlt = (appRootDir + "cha/");
    public static String downloadDirAlt = appRootDir + "Download/";
    public static String onlineDirAlt = appRootDir + "Online/";
    public static final String cloudListDbPathAlt = (appRootDir + "Cloud/cloudlist.db");
    public static final String cloudListBigDbPathAlt = (appRootDir + "Cloud/cloudlist_big.db");
    private static String cloudNoteDbPathAlt = appRootDir + "Cloud/cloudnote.db";
    public static String remarksDbPathAlt = (appFilesDir + "remarks.db");
    public static String questionDbPathAlt = appRootDir + "question.db";
    public static String endPageDbPathAlt = appRootDir + "endpage.db";
    public static String gameCouponDbPathAlt = baseDataDir + "gamecoupon.db";
    public static String fansClubDbPathAlt = appRootDir + "fansclub.db";
    public static String chapterCommentDbPath = baseDataDir + "chaptercomment.db";
    public static String draftDbPath = baseDataDir + "draft.db";
    public static String channelDbPathAlt = appRootDir + "channel.db";
    public static String cloudVersionDbPath = baseDataDir + "cloudversion.db";
    private static String cloudVersionBigDbPath = baseDataDir + "cloudversion_big.db";
    /**
     * account.db is a different file from acc.db in accountDbPath, although both sit in the root
     * folder.
     */
    public static String accountDbPathHome = (baseDataDir + "account.db");
    public static String activateShelfDbPath = baseDataDir + "activateshelf.db";
    public static String qMessageDbPath = baseDataDir + "qmessage.db";
    public static String messageColumnCacheDbPath = baseDataDir + "message_column_cache.db";
    public static String activityDbPath = baseDataDir + "activity.db";
    public static String redPacketSquareDbPath = baseDataDir + "redPacketSquare.db";
    private static String worldNewsDbPath = baseDataDir + "worldNews.db";
    public static String findPageDbPath = baseDataDir + "findpage.db";
    public static String feedRecommendDbPath = baseDataDir + "feed_recommend_db";
    private static String feedDynamicRecommendDbPath = (baseDataDir + "feed_dynamic_recommend_db");
    private static String kapaiInfoDbPath = (baseDataDir + "kapaiInfo.db");
    private static String fasDbPath = baseDataDir + "fas.db";
    public static String newSignFilePath = (baseDataDir + "newsign.q");
    /**
     * Log folders are split between internal files (the two xlog folders) and the shared root (log
     * and dump).
     */
    public static String xlogCacheDir = appFilesDir + "xlog/cache/";
    public static String xlogDir = appFilesDir + "xlog/xlog/";
    public static String logDir = appRootDir + "log/";
    public static String dumpDir = appRootDir + "dump/";
    private static String rdmStatLogPath = appRootDir + "rdmstat.log";
    public static String feedTabsDbPath = appRootDir + "feedtabs.db";
    /**
     * Copies the value at class load, so a later assignment to feedTabsDbPath is not reflected
     * here; redDotDbPathAlt behaves the same way.
     */
    public static String feedTabsDbPathAlt = feedTabsDbPath;
    public static String redDotDbPath = appRootDir + "reddot.db";
    public static String redDotDbPathAlt = redDotDbPath;
    private static String protocolQPath = (appRootDir + "protocol.q");
    public static final String downloadAppAdDbPath = (appRootDir + "download_app_ad.db");
    public static final String offlineResDbPath = appFilesDir + "offline_res.db";
    public static String paragraphCommentBrowseDbPath = (baseDataDir + "paragraph_comment_browse.db");
    public static String readPageVipTipHistoryDbPath = (baseDataDir + "readpage_vip_tip_history.db");
    /**
     * Broadcast action names: a sender and its receivers must use the same string, so editing one
     * value cuts off every receiver registered for the old one.
     */
    public static String actionSyncChapter = "com.xx.reader.correct.syncchapter";
    public static String actionChapterPush = "com.xx.reader.correct.chapterpush";
    public static String actionRedpointChange = "com.xx.reader.redpoint_change";
    public static String actionAppCategoryGotoAllReceiver = "com.xx.reader.mark.appcategorygotoallreceiver";
    public static String actionCategoryGotoAll = "com.xx.reader.category.goto.all";
    public static String actionBookshelfAddSuccess = "com.xx.reader.bookshelf_add_bookshelf_success";
    public static String actionMsg = "com.xx.reader.msg";
    public static String actionDisappear = "com.xx.reader.disappear";
    public static String actionNewUser = "com.xx.reader.newuser";
    public static String actionToWeb = "com.xx.reader.toWeb";
    public static String actionMusicUninstall = "com.xx.reader.musicuninstall";
    public static String actionActivateBook = "com.xx.reader.activate.book";
    public static String actionMyPlaceRedpoint = "com.xx.reader.myplace.redpoint";
    public static String actionChangeRecommend = "com.xx.reader.change.recommend";
    public static String actionAvatar = "com.xx.reader.avatar";
    public static String actionBookNews = "com.xx.reader.booknews";
    public static String actionCloudRead = "com.xx.read.cloud";
    public static String actionBookshelfNewTip = "com.xx.reader.bookshelf_newtip";
    public static String actionBookshelfNotification = "com.xx.reader.bookshelf_notification";
    public static String actionDiscoveryNewTip = "com.xx.reader.discovery_newtip";
    public static String actionGenePostUpdate = "com.xx.reader.broadcast.action.gene.post.update";
    /**
     * Holds the same action string as actionGenePostUpdate, so either field matches the same
     * broadcasts.
     */
    public static String actionGenePostUpdateAlt = "com.xx.reader.broadcast.action.gene.post.update";
    public static String actionDbUpdate = "com.xx.reader.dbupdate";
    /**
     * Extra keys built by putting param_bookid_ and param_is_tts_ in front of the cloud-read
     * action string.
     */
    public static String paramBookIdCloudRead = "param_bookid_com.xx.read.cloud";
    public static String paramIsTtsCloudRead = "param_is_tts_com.xx.read.cloud";
    public static String actionMessageGot = "com.xx.reader.message.got";
    public static String actionUserUpgrade = "com.xx.reader.user.upgrade";
    public static String actionActGot = "com.xx.reader.act.got";
    public static String actionSwitchNet = "com.xx.reader.switch.net";
    public static String actionSwitchUserLike = "com.xx.reader.switch.userlike";
    public static String actionSwitchGene = "com.xx.reader.switch.gene";
    public static String actionPluginSkinStatus = "com.xx.reader.plugin.skin.status";
    public static String actionLoginOutMsg = "com.xx.reader.login.out.msg";
    public static String actionBoyPushBar = "com.xx.reader.boy.push.bar";
    public static String actionGirlPushBar = "com.xx.reader.girl.push.bar";
    public static String extraBookUrl = "book_url";
    public static String extraMainTabIndex = "main_tab_index";
    public static String extraTabIndex = "tab_index";
    /**
     * Built from plugInDir declared above, so the TxtStyle folder sits inside the plugin folder.
     */
    public static String txtStyleDir = (plugInDir + "TxtStyle/");
    private static final String plugInDirAlt = (appRootDir + "PlugIn/");
    /**
     * A dot-prefixed folder under the root holding offline data; its data and image cache
     * subfolders are derived from it below.
     */
    public static final String offlineDir = appRootDir + ".offline/";
    public static String offlineVersion = "";
    public static String offlineDataUrl = "";
    public static String offlineImageUrl = "";
    public static String offlineConfigUrl = "";
    public static String offlineChannel = "";
    public static final String offlineDataCacheDir = offlineDir + "data_cache/";
    public static final String offlineImageCacheDir = offlineDir + "img_cache/";
    private static String offlineBcFilePath = offlineDir + "bc.txt";
    public static boolean isOfflineDataReady = false;
    public static boolean isOfflineImageReady = false;
    /**
     * Zero-length arrays have no elements to modify, but the fields themselves are non-final and
     * can be reassigned.
     */
    public static int[] emptyIntArrayA = new int[0];
    public static int[] emptyIntArrayB = new int[0];
    public static String internalPackageName = "com.xx.reader.internale.package";
    public static boolean isUpgradeRequired = false;
    public static String pendingUpgradeUrl = null;
    /**
     * Final and built on appRootDir at class load like the other database paths.
     */
    public static final String profileHistoryDbPath = (appRootDir + "profilehistory.db");

    public static class ABTestConstants {
    }

    public static class ReadTimeType {
    }

    public static class XLogTag {
    }

    public static class Prefer {
    }

    public static class StatDataId {
    }

    public static class SubType {
    }

    public static class MonthArea {
    }

    public static class BookQMK {
    }

    public static class FeedColumnCardUIStyle {
    }

    public static class FeedColumnCardStyle {
    }
}
