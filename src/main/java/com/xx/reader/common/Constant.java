/*
 * Holds values shared across the process as static fields: storage paths for databases, caches and
 * downloads, broadcast action and extra-key strings, device and system flags, and mutable flags
 * that other code sets and clears. The field initializers and the static block run once, in
 * textual order, when the class is first initialized. The block builds every path from rootDir,
 * which comes from the storage directory of BaseApplication.getInstance(), so the class must not
 * be initialized before that instance is available. The block also writes rootDir and the device
 * model into CommonConstant.Config, so both classes read the same values.
 */
package com.xx.reader.common;

import android.os.Build;

import com.qq.reader.common.config.CommonConstant;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.xx.reader.base.BaseApplication;
import com.ixlefen.baseutil.YWFileUtil;

import java.io.File;

/**
 * Only static members are declared, so values are read as Constant.name. Any non-final field can
 * be reassigned by any code after the static block has set it.
 */
public class Constant {
    /** Whether this launch is the user's first entry into the app (set by the launch flow). */
    public static boolean isFirstIn = false;

    /** The EMUI version (system property "ro.build.version.emui"), read once: emuiVersionChecked tells whether it was. */
    public static boolean emuiVersionChecked = false;
    public static String emuiVersion = null;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean flagH;
    public static boolean flagI;
    public static boolean flagJ;
    public static boolean flagK;
    public static long lowThreshold = 100000000L;
    public static long highThreshold = 200000000L;
    public static boolean flagO;
    public static boolean flagP;
    public static boolean flagQ;
    public static String appId = "YOUR_APP_ID";
    /**
     * These are shared default values, and they are not final. A write to one of them changes the
     * value seen by every reader in the process.
     */
    public static float unsetFloat = -1.0F;
    public static int unsetInt = -1;
    public static String emptyString = "";
    public static String lastOpenedPath;
    /**
     * rootDir is null until the static block runs, so field initializers above the block, such as
     * the one for isMIUI, cannot use it. The block sets it to the storage directory plus
     * /XXReader/, for example /storage/emulated/0/XXReader/. The trailing slash lets later paths
     * append names directly.
     */
    public static String rootDir;
    /** The system is MIUI (Xiaomi's Android), read once from the system properties. */
    public static final boolean isMIUI = !android.text.TextUtils.isEmpty(readSystemProperty("ro.miui.ui.version.name"));
    /** Set while the new-user guide holds the screen; cleared when the guide ends. */
    public static boolean featureFlagI;

    /**
     * Calls android.os.SystemProperties.get(key) by reflection, because that class is hidden from
     * the public SDK. Any failure, such as a missing class or method or a failed invocation,
     * returns null. isMIUI calls this method during field initialization, before the static block
     * runs, so the method must not depend on fields that the block sets.
     */
    private static String readSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * This is the app's internal files directory, with a trailing separator. The remarks database,
     * the xlog folders and offline_res.db are built on it, so they stay private to the app, unlike
     * the rootDir paths on shared storage.
     */
    public static String filesDir;
    public static String noMediaPath;
    public static String downloadDir;
    public static String baseDir;
    public static String internalDir;
    public static String skinDir;
    public static String decorationDir;
    /**
     * cacheNamePrefix is inserted into several external-cache names. It is assigned at the top of
     * the static block, before those names are built. If it were still null at that point,
     * concatenation would add the text null to each path.
     */
    public static String cacheNamePrefix;
    public static String ebookDir;
    public static String tempDir;
    public static String memoryDir;
    public static String uploadImgDir;
    public static String skinDataDir;
    public static String unzipDir;
    public static String characterUploadDir;
    public static String txtStyleDir;
    /**
     * Both flags come from the SDK level string in the static block. Both stay false when
     * Build.VERSION.SDK is null.
     */
    public static boolean sdkAtLeast14;
    public static boolean sdkBelow11;
    /**
     * These device flags come from Build.DEVICE and the model name. All of them stay false when
     * Build.DEVICE is null, because static booleans default to false and the block then skips
     * them.
     */
    public static boolean isLtDevice;
    public static boolean isSamsungGtModel;
    public static boolean isMxDevice;
    public static boolean isHuaweiMt7;
    /**
     * Each brand flag is true when the lower-cased Build.BRAND contains a given name. isHuawei
     * accepts either of two names. All brand flags stay false when Build.BRAND is null.
     */
    public static boolean isSamsung;
    public static boolean isMeizu;
    public static boolean isHuawei;
    public static boolean isXiaomi;
    public static boolean isOppo;
    public static String deviceModelKey;
    public static String accountDbPath;
    public static String nativeDataCacheDir;
    public static String feedDataCacheDir;
    public static String newFeedDataCacheDir;
    public static String failedTaskDataCacheDir;
    /**
     * Each prefixed path places cacheNamePrefix between the slash and the folder name, inside the
     * same external cache directory as the unprefixed path of the same name.
     */
    public static String nativeDataCacheDirPrefixed;
    public static String buyRecordCacheDir;
    public static String selectedTagKey;
    public static String feedDataCacheDirPrefixed;
    public static String newFeedDataCacheDirPrefixed;
    public static String failedTaskDataCacheDirPrefixed;
    public static String audioDataCacheDir;
    public static String tempAudioCacheDir;
    public static String audioCacheDir;
    /**
     * This folder is inside the external cache directory. It is a different folder from
     * DAILY_TASK_CACHE_PATH, which is baseDir + dailytask/ on shared storage.
     */
    public static String dailyTaskCacheDir;
    public static String commentsDraftCacheDir;
    public static String findPageDataCacheDir;
    public static String topDataCacheDir;
    public static String topicDataCacheDir;
    public static String videoDataCacheDir;
    /**
     * The blank finals from here on have no initializer, so the static block must assign each one
     * exactly once. Leaving out or repeating an assignment is a compile error.
     */
    public static final String plugInImgDir;
    public static final String plugInDir;
    public static final String bookBkDir;
    public static String pluginDbPath;
    public static final String noticeDbPath;
    public static final String defaultBkdPath;
    public static String pdfDbPath;
    public static String wpsDbPath;
    public static final String defaultMusicDbPath;
    public static final String searchHistoryDbPath;
    public static final String advDbPath;
    public static final String webPageAdvDbPath;
    public static final String configDbPath;
    public static final String recordDbPath;
    public static final String recordZipDbPath;
    public static final String recommendDbPath;
    public static final String pushMsgDbPath;
    public static final String statDir;
    public static final String userDir;
    public static final String readerZoneDbPath;
    public static final String booksDir;
    public static final String plugInDirAlt;
    public static final String qqWebsiteDbPath;
    public static final String ipListDbPath;
    public static final String onlineHistoryDbPath;
    public static String audioDownloadInfoDbPath;
    public static final String musicBooksDir;
    public static final String downloadMusicListDbPath;
    public static final String downloadListDbPath;
    public static final String wxiosDownloadDir;
    /**
     * downBooksDbPattern is a format pattern, not a ready path. For example,
     * String.format(downBooksDbPattern, 123) gives rootDir + downbooks/123_f.db.
     */
    public static String downBooksDbPattern;
    public static final String bookLimitFreeDbPath;
    public static String moreInfoDbPath;
    public static String pageCacheDbPath;
    public static String bottomAdvDbPath;
    public static String hiyInfoDbPath;
    public static final String debugDir;
    public static final String personalDbPath;
    public static final String orderDbPath;
    public static final String chmTempDir;
    public static final String imageTempPath;
    public static String readingDbPath;
    public static String bkdDir;
    public static String markDbPath;
    public static String bookmarkDbPath;
    public static String progressDbPath;
    /**
     * bkdRelativeDir is relative, with no base folder, unlike bkdDir, which starts with rootDir.
     * Callers must join it to a base before using it as a path.
     */
    public static String bkdRelativeDir;
    public static String defaultBkdDbPath;
    public static String tidDbPath;
    public static String chaDir;
    public static String downloadDirAlt;
    public static String downloadBooksDir;
    public static String downloadDbPath;
    public static String onlineDir;
    public static String onlineDbPath;
    public static String cloudListBigDbPath;
    public static String cloudListDbPath;
    public static String cloudNoteDbPath;
    public static String remarksDbPath;
    public static String questionDbPath;
    public static String endPageDbPath;
    public static String ttsVoiceTypesPath;
    public static String penguinDbPath;
    public static String rookieGiftDbPath;
    public static String gameCouponDbPath;
    public static String fansClubDbPath;
    public static String channelDbPath;
    public static String extendedReminderDbPath;
    /**
     * Most Alt fields build the same string as an earlier field. accountDbPathAlt, however, names
     * account.db while accountDbPath names acc.db, so they point at different files.
     */
    public static final String readingDbPathAlt;
    public static String bkdDirAlt;
    public static final String accountDbPathAlt;
    public static final String tidDbPathAlt;
    public static final String chaDirAlt;
    public static String downloadDirSecond;
    public static String onlineDirAlt;
    public static final String cloudListDbPathAlt;
    public static final String cloudListBigDbPathAlt;
    public static String cloudNoteDbPathAlt;
    public static String remarksDbPathAlt;
    public static String questionDbPathAlt;
    public static String endPageDbPathAlt;
    public static String gameCouponDbPathAlt;
    public static String fansClubDbPathAlt;
    public static String chapterCommentDbPath;
    public static String draftDbPath;
    public static String channelDbPathAlt;
    public static String cloudVersionDbPath;
    /** The file that keeps the shelf's last synced cloud version. */
    public static String CLOUD_VERSION_FILE;
    public static String cloudVersionBigDbPath;
    /**
     * This is the same string as accountDbPathAlt, because baseDir holds rootDir. Both differ from
     * accountDbPath.
     */
    public static String accountDbPathHome;
    public static String activateShelfDbPath;
    public static String qMessageDbPath;
    public static String messageColumnCacheDbPath;
    public static String activityDbPath;
    public static String redPacketSquareDbPath;
    public static String worldNewsDbPath;
    public static String findPageDbPath;
    /** Disk cache of the fans club daily tasks (DailyTaskDataCache). */
    public static String DAILY_TASK_CACHE_PATH;
    public static String feedRecommendDbPath;
    public static String feedDynamicRecommendDbPath;
    public static String kapaiInfoDbPath;
    public static String fasDbPath;
    public static String newSignPath;
    public static String xlogCacheDir;
    public static String xlogDir;
    public static String logDir;
    public static String dumpDir;
    public static String rdmStatLogPath;
    public static String feedTabsDbPath;
    public static String feedTabsDbPathAlt;
    public static String redDotDbPath;
    public static String redDotDbPathAlt;
    public static final String protocolPath;
    public static final String downloadAppAdDbPath;
    public static final String offlineResDbPath;
    public static String paragraphCommentBrowseDbPath;
    public static String readPageVipTipHistoryDbPath;
    public static String correctErrBookAction;
    public static String correctSyncChapterAction;
    public static String correctChapterPushAction;
    public static String redPointChangeAction;
    public static String appCategoryGotoAllAction;
    public static String categoryGotoAllAction;
    public static String addBookshelfSuccessAction;
    public static String msgAction;
    public static String disappearAction;
    public static String newUserAction;
    public static String toWebAction;
    public static String musicUninstallAction;
    public static String activateBookAction;
    public static String myPlaceRedPointAction;
    public static String changeRecommendAction;
    public static String avatarAction;
    public static String imageTestAction;
    public static String bookNewsAction;
    public static String cloudAction;
    public static String bookshelfNewTipAction;
    public static String bookshelfNotificationAction;
    public static String discoveryNewTipAction;
    public static String discoveryNewTipGoneAction;
    public static String genePostUpdateAction;
    public static String genePostUpdateAction2;
    public static String dbUpdateAction;
    /**
     * These extra keys are made by adding a prefix to the cloud action string. For example,
     * param_bookid_ plus com.xx.read.cloud gives param_bookid_com.xx.read.cloud.
     */
    public static String cloudBookIdParamKey;
    public static String cloudIsTtsParamKey;
    public static String messageGotAction;
    public static String userUpgradeAction;
    public static String actGotAction;
    public static String switchNetAction;
    public static String switchUserLikeAction;
    public static String switchGeneAction;
    public static String pluginSkinStatusAction;
    public static String loginOutMsgAction;
    public static String loginOutOfDateMsgAction;
    public static String boyPushBarAction;
    public static String girlPushBarAction;
    public static String bookUrlKey;
    public static String mainTabIndexKey;
    public static String tabIndexKey;
    /**
     * Holds the same path as txtStyleDir, and is assigned in the static block.
     */
    @Deprecated
    public static String txtStyleDirDeprecated;
    /**
     * plugInDirRoot, plugInDir and plugInDirAlt all hold rootDir + PlugIn/.
     */
    public static final String plugInDirRoot;
    /**
     * offlineDir is a folder whose name starts with a dot, under rootDir. Every offline path below
     * is built from it, so the block assigns it before them.
     */
    public static final String offlineDir;
    public static String currentSoundDb;
    public static String defaultSound;
    public static String characterParamDbPath;
    public static String soundModelId;
    public static String voiceTypeName;
    public static String voiceSpeakerName;
    public static final String offlineDataCacheDir;
    public static final String offlineImgCacheDir;
    public static final String offlineBcTxtPath;
    /** The unpacked offline web package, its downloaded zip, the folder it is unpacked into first and the copy it replaces. */
    public static final String offlineAssetDir;
    /**
     * The zip, the temporary unpack folder and the backup sit beside the assets folder inside
     * offlineDir. None of these paths ends with a slash.
     */
    public static final String offlineZipPath;
    public static final String offlineUnzipTempDir;
    public static final String offlineAssetBackupDir;
    /** Set when the saved offline package version must be dropped once the package has been verified. */
    public static boolean needResetOfflineVersion;
    public static boolean v2FeedHasAddShelf;
    public static boolean feedShelfChanged;
    public static boolean feedTabChanged;
    public static String pendingMessage;
    /**
     * Both arrays start as zero-length arrays rather than null, so length checks and loops work
     * before any code fills them.
     */
    public static int[] seqArray;
    public static int[] rowIds;
    public static String internalPackageName;
    public static boolean internalPackageInstalled;
    public static String internalPackageVersion;
    public static final String profileHistoryDbPath;

    static {
        // This chained assignment gives CommonConstant.Config.rootDir and rootDir one string. It
        // comes first because nearly every later path concatenates rootDir or baseDir. For
        // example, a storage path of /storage/emulated/0 gives /storage/emulated/0/XXReader/.
        CommonConstant.Config.rootDir = rootDir = YWFileUtil.getStorageDirectory(BaseApplication.getInstance()).getPath() + "/XXReader/";
        // getAbsolutePath() has no trailing slash, so File.separator is added. This lets names
        // such as remarks.db be appended directly.
        filesDir = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;
        noMediaPath = rootDir + "/.nomedia";
        downloadDir = rootDir + "Download/";
        // baseDir is assigned the same string as rootDir, so paths built on either land in the
        // same folder. For example, fansClubDbPath and fansClubDbPathAlt are equal.
        baseDir = rootDir;
        internalDir = filesDir;
        skinDir = baseDir + "skin/";
        decorationDir = baseDir + "decoration/";
        cacheNamePrefix = "";
        // ebookDir and tempDir are built from the storage directory directly, not from rootDir, so
        // they sit outside the XXReader folder. tempDir has no trailing slash.
        ebookDir = YWFileUtil.getStorageDirectory(BaseApplication.getInstance()).getPath() + "/Tencent/XXReader/ebook/";
        tempDir = YWFileUtil.getStorageDirectory(BaseApplication.getInstance()).getPath() + "/Qtemp";
        memoryDir = rootDir + "memory/";
        uploadImgDir = rootDir + "upload/img/";
        skinDataDir = rootDir + "skin/";
        unzipDir = rootDir + "unzip/";
        characterUploadDir = rootDir + "upload/character/";
        txtStyleDir = rootDir + "PlugIn/TxtStyle/";
        // Device and brand detection
        String sdk = Build.VERSION.SDK;
        // The SDK string is parsed as a decimal int. For example, "21" makes sdkAtLeast14 true and
        // sdkBelow11 false. A null string leaves both flags false through the short-circuit.
        sdkAtLeast14 = sdk != null && Integer.valueOf(sdk).intValue() >= 14;
        sdkBelow11 = sdk != null && Integer.valueOf(sdk).intValue() < 11;
        String device = Build.DEVICE;
        if (device != null) {
            isLtDevice = device.toUpperCase().startsWith("LT");
            // The model name is upper-cased before the prefix test, so a lower-case model name
            // also matches the GT-I950 and GT-I930 prefixes.
            isSamsungGtModel = DeviceInfoMonitor.getModel().toUpperCase().startsWith("GT-I950")
                    || DeviceInfoMonitor.getModel().toUpperCase().startsWith("GT-I930");
            isMxDevice = device.toUpperCase().startsWith("MX");
            // This is an exact match on the whole device name, ignoring case, unlike the prefix
            // checks above.
            isHuaweiMt7 = device.equalsIgnoreCase("hwmt7");
        }
        String brand = Build.BRAND;
        if (brand != null) {
            // Each flag lower-cases the brand and looks for a substring, so a brand string with
            // extra words still matches. A brand that contains two of the names sets both flags.
            isSamsung = brand.toLowerCase().contains("samsung");
            isMeizu = brand.toLowerCase().contains("meizu");
            isHuawei = brand.toLowerCase().contains("huawei") || brand.toLowerCase().contains("honor");
            isXiaomi = brand.toLowerCase().contains("xiaomi");
            isOppo = brand.toLowerCase().contains("oppo");
        }
        // The key is the manufacturer, an underscore and the model. For example, manufacturer acme
        // and model X1 give acme_X1. The same string goes into CommonConstant.Config.deviceModel.
        CommonConstant.Config.deviceModel = deviceModelKey = Build.MANUFACTURER + "_" + DeviceInfoMonitor.getModel();
        accountDbPath = rootDir + "acc.db";
        // getExternalCacheDir() returns a File, and concatenation uses its path text. For example,
        // a cache directory of /x/cache gives /x/cache/nativedata.
        nativeDataCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/nativedata";
        feedDataCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/feeddata";
        newFeedDataCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/newfeeddata";
        failedTaskDataCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/failedtaskdata";
        nativeDataCacheDirPrefixed = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + "nativedata";
        // buyRecordCacheDir inserts cacheNamePrefix twice before buyrecord.
        buyRecordCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + cacheNamePrefix + "buyrecord";
        selectedTagKey = cacheNamePrefix + "selectedtag";
        feedDataCacheDirPrefixed = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + "feeddata";
        newFeedDataCacheDirPrefixed = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + "newfeeddata";
        failedTaskDataCacheDirPrefixed = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + "failedtaskdata";
        audioDataCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + "audiodata";
        // Unlike the other external-cache paths, tempaudio, audio and dailytask end with a slash.
        tempAudioCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + "tempaudio/";
        audioCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + "audio/";
        dailyTaskCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + "dailytask/";
        commentsDraftCacheDir = BaseApplication.getInstance().getExternalCacheDir() + "/" + cacheNamePrefix + "commentsdraft";
        // findPageDataCacheDir is built on rootDir and the next three on baseDir. Since baseDir
        // equals rootDir, all four share one datacache folder.
        findPageDataCacheDir = rootDir + "datacache/findpage/";
        topDataCacheDir = baseDir + "datacache/top/";
        topicDataCacheDir = baseDir + "datacache/topic/";
        videoDataCacheDir = baseDir + "datacache/video/";
        plugInImgDir = rootDir + "PlugInImg/";
        plugInDir = rootDir + "PlugIn/";
        bookBkDir = rootDir + "bk/";
        pluginDbPath = rootDir + "plugin.db";
        noticeDbPath = rootDir + "notice.db";
        defaultBkdPath = rootDir + "bkd/default.m";
        pdfDbPath = rootDir + "bkd/pdf.db";
        wpsDbPath = rootDir + "bkd/wps.db";
        defaultMusicDbPath = rootDir + "musicdb/default.db";
        searchHistoryDbPath = rootDir + "searchhistory.db";
        advDbPath = rootDir + "adv.db";
        webPageAdvDbPath = rootDir + "webpageadv.db";
        configDbPath = rootDir + "config.db";
        recordDbPath = rootDir + "record.db";
        recordZipDbPath = rootDir + "recordzip.db";
        recommendDbPath = rootDir + "home/recommend.db";
        pushMsgDbPath = rootDir + "pushmsg.db";
        statDir = rootDir + "stat/";
        userDir = rootDir + "user/";
        readerZoneDbPath = rootDir + "bkd/readerzone.q";
        booksDir = rootDir + "books";
        plugInDirAlt = rootDir + "PlugIn/";
        qqWebsiteDbPath = rootDir + "qqwebsite.db";
        ipListDbPath = rootDir + "iplist.db";
        onlineHistoryDbPath = rootDir + "Online/history.db";
        audioDownloadInfoDbPath = baseDir + "Online/audioDownloadInfo.db";
        musicBooksDir = rootDir + "Download/MusicBooks";
        downloadMusicListDbPath = rootDir + "Download/downloadMusicList.db";
        downloadListDbPath = rootDir + "Download/downloadList.db";
        wxiosDownloadDir = rootDir + "Download/wxios";
        downBooksDbPattern = rootDir + "downbooks/%s_f.db";
        bookLimitFreeDbPath = rootDir + "db/booklimitfree.db";
        moreInfoDbPath = rootDir + "moreinfo.db";
        pageCacheDbPath = rootDir + "pagcache.db";
        bottomAdvDbPath = baseDir + "bottomadv.db";
        hiyInfoDbPath = rootDir + "hiyinfo.db";
        debugDir = rootDir + "Debug";
        personalDbPath = rootDir + "personal.db";
        orderDbPath = rootDir + "order.db";
        chmTempDir = rootDir + "chmTemp/";
        imageTempPath = rootDir + "imageTemp/image.png";
        readingDbPath = rootDir + "reading.db";
        bkdDir = rootDir + "bkd/";
        markDbPath = baseDir + "mark.db";
        bookmarkDbPath = baseDir + "bookmark.db";
        progressDbPath = baseDir + "progress.db";
        bkdRelativeDir = "bkd/";
        // defaultBkdDbPath is built on bkdDir, so bkdDir must be assigned on the line before. The
        // result is rootDir + bkd/default.db.
        defaultBkdDbPath = bkdDir + "default.db";
        tidDbPath = rootDir + "tid.db";
        chaDir = rootDir + "cha/";
        downloadDirAlt = rootDir + "Download/";
        // downloadBooksDir and downloadDbPath are built on downloadDirAlt, and onlineDbPath is
        // built on onlineDir. Each base must stay above the fields built on it, or the path would
        // start with the text null.
        downloadBooksDir = downloadDirAlt + "Books";
        downloadDbPath = downloadDirAlt + "download.db";
        onlineDir = rootDir + "Online/";
        onlineDbPath = onlineDir + "online.db";
        cloudListBigDbPath = rootDir + "Cloud/cloudlist_big.db";
        cloudListDbPath = rootDir + "Cloud/cloudlist.db";
        cloudNoteDbPath = rootDir + "Cloud/cloudnote.db";
        // remarks.db sits in the app's internal files directory, unlike the cloud and question
        // databases, which are on shared storage.
        remarksDbPath = filesDir + "remarks.db";
        questionDbPath = rootDir + "question.db";
        endPageDbPath = rootDir + "endpage.db";
        ttsVoiceTypesPath = rootDir + "ttsvoiceTypes";
        penguinDbPath = rootDir + "penguin.db";
        rookieGiftDbPath = rootDir + "rookiegift.db";
        gameCouponDbPath = baseDir + "gamecoupon.db";
        fansClubDbPath = baseDir + "fansclub.db";
        channelDbPath = baseDir + "channel.db";
        extendedReminderDbPath = rootDir + "extended_reminder.db";
        readingDbPathAlt = rootDir + "reading.db";
        bkdDirAlt = rootDir + "bkd/";
        accountDbPathAlt = rootDir + "account.db";
        tidDbPathAlt = rootDir + "tid.db";
        chaDirAlt = rootDir + "cha/";
        downloadDirSecond = rootDir + "Download/";
        onlineDirAlt = rootDir + "Online/";
        cloudListDbPathAlt = rootDir + "Cloud/cloudlist.db";
        cloudListBigDbPathAlt = rootDir + "Cloud/cloudlist_big.db";
        cloudNoteDbPathAlt = rootDir + "Cloud/cloudnote.db";
        remarksDbPathAlt = filesDir + "remarks.db";
        questionDbPathAlt = rootDir + "question.db";
        endPageDbPathAlt = rootDir + "endpage.db";
        gameCouponDbPathAlt = baseDir + "gamecoupon.db";
        fansClubDbPathAlt = rootDir + "fansclub.db";
        chapterCommentDbPath = baseDir + "chaptercomment.db";
        draftDbPath = baseDir + "draft.db";
        channelDbPathAlt = rootDir + "channel.db";
        cloudVersionDbPath = baseDir + "cloudversion.db";
        // CLOUD_VERSION_FILE has no extension and sits beside cloudversion.db. The two are
        // separate files.
        CLOUD_VERSION_FILE = baseDir + "cloudversion";
        cloudVersionBigDbPath = baseDir + "cloudversion_big.db";
        accountDbPathHome = baseDir + "account.db";
        activateShelfDbPath = baseDir + "activateshelf.db";
        qMessageDbPath = baseDir + "qmessage.db";
        messageColumnCacheDbPath = baseDir + "message_column_cache.db";
        activityDbPath = baseDir + "activity.db";
        redPacketSquareDbPath = baseDir + "redPacketSquare.db";
        worldNewsDbPath = baseDir + "worldNews.db";
        findPageDbPath = baseDir + "findpage.db";
        DAILY_TASK_CACHE_PATH = baseDir + "dailytask/";
        feedRecommendDbPath = baseDir + "feed_recommend_db";
        feedDynamicRecommendDbPath = baseDir + "feed_dynamic_recommend_db";
        kapaiInfoDbPath = baseDir + "kapaiInfo.db";
        fasDbPath = baseDir + "fas.db";
        newSignPath = baseDir + "newsign.q";
        // Both xlog folders are inside filesDir, while logDir and dumpDir are under rootDir.
        xlogCacheDir = filesDir + "xlog/cache/";
        xlogDir = filesDir + "xlog/xlog/";
        logDir = rootDir + "log/";
        dumpDir = rootDir + "dump/";
        rdmStatLogPath = rootDir + "rdmstat.log";
        // This chained assignment gives feedTabsDbPath and its Alt one string. redDotDbPath and
        // its Alt get one string on the next line in the same way.
        feedTabsDbPathAlt = feedTabsDbPath = rootDir + "feedtabs.db";
        redDotDbPathAlt = redDotDbPath = rootDir + "reddot.db";
        protocolPath = rootDir + "protocol.q";
        downloadAppAdDbPath = rootDir + "download_app_ad.db";
        // offline_res.db is in the internal files directory, while the other offline files live in
        // offlineDir on shared storage.
        offlineResDbPath = filesDir + "offline_res.db";
        paragraphCommentBrowseDbPath = baseDir + "paragraph_comment_browse.db";
        readPageVipTipHistoryDbPath = baseDir + "readpage_vip_tip_history.db";
        // These action strings are non-final fields assigned in the static block. So, unlike the
        // literal finals at the end of the class, they are read at run time, and reading any of
        // them initializes Constant.
        correctErrBookAction = "com.xx.reader.correcterrbook";
        correctSyncChapterAction = "com.xx.reader.correct.syncchapter";
        correctChapterPushAction = "com.xx.reader.correct.chapterpush";
        redPointChangeAction = "com.xx.reader.redpoint_change";
        appCategoryGotoAllAction = "com.xx.reader.mark.appcategorygotoallreceiver";
        categoryGotoAllAction = "com.xx.reader.category.goto.all";
        addBookshelfSuccessAction = "com.xx.reader.bookshelf_add_bookshelf_success";
        msgAction = "com.xx.reader.msg";
        disappearAction = "com.xx.reader.disappear";
        newUserAction = "com.xx.reader.newuser";
        toWebAction = "com.xx.reader.toWeb";
        musicUninstallAction = "com.xx.reader.musicuninstall";
        activateBookAction = "com.xx.reader.activate.book";
        myPlaceRedPointAction = "com.xx.reader.myplace.redpoint";
        changeRecommendAction = "com.xx.reader.change.recommend";
        avatarAction = "com.xx.reader.avatar";
        imageTestAction = "com.xx.reader.imagetest";
        bookNewsAction = "com.xx.reader.booknews";
        // cloudAction starts with com.xx.read. rather than com.xx.reader. Intent filters match the
        // whole action string, so senders and receivers must use this exact value.
        cloudAction = "com.xx.read.cloud";
        bookshelfNewTipAction = "com.xx.reader.bookshelf_newtip";
        bookshelfNotificationAction = "com.xx.reader.bookshelf_notification";
        discoveryNewTipAction = "com.xx.reader.discovery_newtip";
        discoveryNewTipGoneAction = "com.xx.reader.discovery_newtip_gone";
        genePostUpdateAction = "com.xx.reader.broadcast.action.gene.post.update";
        // This is the same string as genePostUpdateAction, so a broadcast sent with either value
        // reaches receivers registered for the other.
        genePostUpdateAction2 = "com.xx.reader.broadcast.action.gene.post.update";
        dbUpdateAction = "com.xx.reader.dbupdate";
        cloudBookIdParamKey = "param_bookid_com.xx.read.cloud";
        cloudIsTtsParamKey = "param_is_tts_com.xx.read.cloud";
        messageGotAction = "com.xx.reader.message.got";
        userUpgradeAction = "com.xx.reader.user.upgrade";
        actGotAction = "com.xx.reader.act.got";
        switchNetAction = "com.xx.reader.switch.net";
        // This differs from ACTION_SWITCH_USER_LIKE, which uses underscores (switch_user_like), so
        // the two actions reach different receivers.
        switchUserLikeAction = "com.xx.reader.switch.userlike";
        switchGeneAction = "com.xx.reader.switch.gene";
        pluginSkinStatusAction = "com.xx.reader.plugin.skin.status";
        loginOutMsgAction = "com.xx.reader.login.out.msg";
        // This value is loginOutMsgAction with .outofdate appended. Actions are matched whole, so
        // a receiver for one of them does not get the other.
        loginOutOfDateMsgAction = "com.xx.reader.login.out.msg.outofdate";
        boyPushBarAction = "com.xx.reader.boy.push.bar";
        girlPushBarAction = "com.xx.reader.girl.push.bar";
        bookUrlKey = "book_url";
        mainTabIndexKey = "main_tab_index";
        tabIndexKey = "tab_index";
        txtStyleDirDeprecated = rootDir + "PlugIn/TxtStyle/";
        plugInDirRoot = rootDir + "PlugIn/";
        offlineDir = rootDir + ".offline/";
        currentSoundDb = "";
        defaultSound = "";
        characterParamDbPath = "";
        soundModelId = "";
        voiceTypeName = "";
        voiceSpeakerName = "";
        // The offline cache and bc.txt paths are built on offlineDir, which is assigned a few
        // lines above.
        offlineDataCacheDir = offlineDir + "data_cache/";
        offlineImgCacheDir = offlineDir + "img_cache/";
        offlineBcTxtPath = offlineDir + "bc.txt";
        offlineAssetDir = offlineDir + "assets";
        offlineZipPath = offlineDir + "offline.zip";
        offlineUnzipTempDir = offlineDir + "assets_temp";
        offlineAssetBackupDir = offlineDir + "assets_backup";
        // These runtime flags and the message are reset to their starting values here. Other code
        // sets them later.
        needResetOfflineVersion = false;
        v2FeedHasAddShelf = false;
        feedShelfChanged = false;
        feedTabChanged = false;
        pendingMessage = "";
        seqArray = new int[0];
        rowIds = new int[0];
        internalPackageName = "com.xx.reader.internale.package";
        internalPackageInstalled = false;
        internalPackageVersion = null;
        // profileHistoryDbPath is the last blank final assigned in the block. The finals declared
        // after the block have their own initializers and need no assignment here.
        profileHistoryDbPath = rootDir + "profilehistory.db";
    }

    /**
     * These nested classes are empty. Referring to one of them does not by itself run Constant's
     * static block, because a nested class is initialized separately from its outer class.
     */
    public static class ABTestConstants {
    }

    public static class BookQMK {
    }

    public static class FeedColumnCardStyle {
    }

    public static class FeedColumnCardUIStyle {
    }

    public static class MonthArea {
    }

    public static class Prefer {
    }

    public static class ReadTimeType {
    }

    public static class StatDataId {
    }

    public static class SubType {
    }

    public static class XLogTag {
    }

    /** Broadcast when the user switches the reading preference (boy, girl, publish); the book stack home page follows it. */
    public static final String ACTION_SWITCH_USER_LIKE = "com.xx.reader.switch_user_like";
    /** Broadcast of the cloud sync (CloudActionManager) when the cloud shelf adds a book not yet on this device's shelf. */
    public static final String ACTION_CLOUD_ADD_BOOK = "com.xx.reader.cloud.add_book";
    /** The book id of a shelf broadcast (long). */
    public static final String EXTRA_BOOK_ID = "bookId";
    /** Whether the book of a cloud broadcast is of a special media type (CloudTag.isSpecialType). */
    public static final String EXTRA_IS_SPECIAL_TYPE = "isSpecialType";

    /** Database of the fixed bottom ads (FixBottomAdvCacheHelper); set after rootDir. */
    public static final String FIX_BOTTOM_ADV_DB_PATH = rootDir + "fixbottomadv.db";

    /** Broadcasts of the older shelf tab (BookShelfFragment): a book's data changed, sync, tab change, refresh and reload. */
    public static final String ACTION_BOOKSHELF_UPDATE = "com.xx.reader.bookshelf.update";
    /**
     * These literal static final Strings are compile-time constants. They are copied into the code
     * that uses them, and reading them does not initialize Constant. Changing a value therefore
     * needs its users to be recompiled.
     */
    public static final String ACTION_BOOKSHELF_SYNC = "com.xx.reader.bookshelf.sync";
    public static final String ACTION_BOOKSHELF_TAB_CHANGED = "com.xx.reader.bookshelf.tab_changed";
    public static final String ACTION_BOOKSHELF_REFRESH = "com.xx.reader.bookshelf.refresh";
    public static final String ACTION_BOOKSHELF_RELOAD = "com.xx.reader.bookshelf.reload";
    /** Whether the book of a shelf broadcast is a listened (TTS) book. */
    public static final String EXTRA_IS_TTS = "isTts";
    /** Set when the shelf's list is to be cleared and reloaded on its next resume. */
    public static boolean needResetShelf = false;
    /** The tag of the shelf's pending action, cleared when the shelf resumes. */
    public static String shelfPendingTag = "";
    /** Whether a shelf cell reports its click (message 300041) besides the adapter's own click. */
    public static final boolean SHELF_ITEM_CLICK_ENABLED = false;
    /** A file whose presence keeps the older web screens (OfflineBaseActivity.canLoadUrl) from loading pages; set after rootDir. */
    public static final String webLoadBlockFile = rootDir + "webloadblock";
}
