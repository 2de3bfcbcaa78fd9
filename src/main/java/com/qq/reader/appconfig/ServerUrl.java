/*
 * Collects the app's server endpoint strings. Five host prefixes are read from FlavorConfig, and
 * each endpoint is one of those hosts with a fixed path appended, grouped into nested static
 * classes by feature. The top-level constants are fixed when ServerUrl itself is initialized. Each
 * nested class is initialized separately on its first use and reads the host fields at that
 * moment. Endpoints ending in '?' or '=', or holding %s, are partial: the caller must append or
 * substitute values before use. The H5 group also picks agreement page ids by environment when it
 * loads, and rewrites online about and agreement pages to copies bundled in the app's assets.
 */
package com.qq.reader.appconfig;

import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;

import java.util.Map;

public class ServerUrl {
    /**
     * The host prefixes are mutable statics seeded from FlavorConfig. Every path below is appended
     * with no separator, so a host value without a trailing slash would run straight into the path
     * text.
     */
    public static String apiHost = FlavorConfig.serverUrl;
    public static String h5Host = FlavorConfig.h5Url;
    public static String shareHost = FlavorConfig.xxsyH5Url;
    public static String reportHost = FlavorConfig.reportUrl;
    /**
     * mobileHost is used only by userInfoUrl and bindPhoneUrl below, not by the apiHost endpoints.
     */
    public static String mobileHost = FlavorConfig.safetyUrl;
    public static final String[] domains = {"portal.example", "books.example", "novels.example", "stories.example"};
    /**
     * The final top-level constants are evaluated once, during ServerUrl's static initialization
     * and after the host fields above in declaration order. Assigning a new apiHost or mobileHost
     * later leaves them pointing at the old host. Entries that end in '?', like this one, expect
     * the caller to append a query string.
     */
    public static final String userInfoUrl = (mobileHost + "mobile/userinfo?");
    public static final String lawAgreementsUrl = (apiHost + "user/guest/lawAgreements");
    public static final String youngerLimitUrl = (apiHost + "business/younger/limit?");
    public static final String checkUpdateUrl = (apiHost + "user/guest/checkUpdate");
    public static final String bindPhoneUrl = (mobileHost + "mobile/bindphone?");
    public static final String adConfigUrl = (apiHost + "user/adConfig");
    public static final String snowflakeUrl = (apiHost + "user/guest/snowflake");
    public static final String timeLimitUrl = (apiHost + "user/younger/timeLimit");
    public static final String guestLogUrl = (apiHost + "user/guest/log");
    public static final String betaWelfareUrl = (apiHost + "user/betaWelfare");
    public static final String handleAllUrl = (apiHost + "user/handelAll");
    public static final String redeemCodeSearchUrl = (apiHost + "book/stack/redeemCode/search");
    public static final String shareCompleteUrl = (apiHost + "xxsy/user/task/app/share/complete");
    public static final String bestsellerUrl = (apiHost + "xxsy/bookstore/booklist/bestseller/v2");
    /**
     * Ends in '?', so the caller appends the ids to query; the rest of this group are complete
     * paths.
     */
    public static final String readerAdConfigUrl = (apiHost + "xxsy/user/app/getReaderAdConfigByIds?");
    public static final String newReadTaskUrl = (apiHost + "xxsy/user/new/read/task");
    public static final String adUrl = (apiHost + "xxsy/bookstore/ad/getAd");
    public static final String oldUserStartPageUrl = (apiHost + "user/oldUserFirstStartPage");
    public static final String bookshelfListUrl = (apiHost + "xxsy/bookstore/booklist/bookshelf");
    public static final String mediaListUrl = (apiHost + "xxsy/book/chapter/queryMediaList");

    /**
     * Nested holders read ServerUrl.apiHost when they are first touched, which happens after
     * ServerUrl's own initialization. A host reassigned before that first touch is picked up here,
     * even though the top-level constants above kept the earlier value.
     */
    public static class BookDetail {
        /**
         * Ends in "cbid=", so a book id is appended directly, e.g. a cbid of 100 gives
         * ...detail?cbid=100.
         */
        private static final String bookDetailPrefixUrl = (ServerUrl.apiHost + "book/bookinfo/detail?cbid=");
        public static final String recommendBooksUrl = (ServerUrl.apiHost + "book/bookinfo/getRecommendBooks");
        public static final String booksByAuthorUrl = (ServerUrl.apiHost + "book/bookinfo/getBooksByAuthorId");
        public static final String detailUrl = (ServerUrl.apiHost + "xxsy/book/detail");
    }

    public static class Feed {
        public static final String secondPageUrl = (ServerUrl.apiHost + "book/select/secondPage");
    }

    public static class ReadPage {
        /**
         * Two forms of the same path: the private base has no query, while chapterListUrl below
         * ends in "?cbid=" for a directly appended book id.
         */
        private static final String chapterListBaseUrl = (ServerUrl.apiHost + "book/chapter/v2/chapterList");
        public static final String chapterListUrl = (ServerUrl.apiHost + "book/chapter/v2/chapterList?cbid=");
        public static final String chaptersSubscribeUrl = (ServerUrl.apiHost + "book/chapter/chaptersSubscribe");
        public static final String correctUrl = (ServerUrl.apiHost + "xxsy/book/correct");
        public static final String lastChapterUrl = (ServerUrl.apiHost + "book/chapter/lastChapter");
        public static final String roleListUrl = (ServerUrl.apiHost + "xxsy/book/roleList");
        /**
         * A template with two %s slots, filled in order with cbid and then roleType. For example,
         * "100" and "2" yield ...clearReadPageRemind?cbid=100&roleType=2.
         */
        public static final String clearReadPageRemindUrl = (ServerUrl.apiHost + "xxsy/book/role/clearReadPageRemind?cbid=%s&roleType=%s");
        /**
         * These four endpoints use FlavorConfig.serverUrl directly instead of apiHost. They match
         * the apiHost-based entries only while apiHost still holds its seeded value, and they each
         * take a single cbid in their %s slot.
         */
        public static final String chapterOverUrl = (FlavorConfig.serverUrl + "book/chapter/chapterOver?cbid=%s");
        public static final String chapterOverRecommendUrl = (FlavorConfig.serverUrl + "book/chapter/chapterOverRecommend?cbid=%s");
        public static final String queryChapterLoadUrl = (FlavorConfig.serverUrl + "book/index/auth/queryChapterLoad?cbid=%s");
        public static final String queryBookInfoUrl = (FlavorConfig.serverUrl + "book/readpage/auth/querybookinfo?cbid=%s");
        /**
         * Two %s slots, filled in order with cbid and then ccid.
         */
        public static final String roleAudioListUrl = (FlavorConfig.serverUrl + "xxsy/community/role/roleAudioList?cbid=%s&ccid=%s");
        public static final String overTopRecommendUrl = (ServerUrl.apiHost + "xxsy/bookstore/recommend/over/top");
        public static final String overLoopRecommendUrl = (ServerUrl.apiHost + "xxsy/bookstore/recommend/over/loop");
        public static final String pluginListUrl = (ServerUrl.apiHost + "book/update/getPluginList");
        public static final String chaseUpdateReportUrl = (ServerUrl.apiHost + "xxsy/book/chaseUpdate/report");

        /**
         * Unlike the fields, this URL is rebuilt on every call, so it reflects whatever
         * FlavorConfig.serverUrl holds at call time.
         */
        public static String getDownloadChaptersUrl() {
            return FlavorConfig.serverUrl + "book/auth/download/chapters";
        }
    }

    public static class Feedback {
        public static final String feedbackUrl = (ServerUrl.apiHost + "user/feedback");
        /**
         * Shares its simple name with ParamComment.uploadUrlListUrl but points to a different
         * path, so references need the enclosing class to pick the right one.
         */
        public static final String uploadUrlListUrl = (ServerUrl.apiHost + "user/getUploadUrlList");
    }

    /**
     * Pages here are built from three different hosts: shareHost, h5Host and reportHost.
     */
    public static class H5 {
        public static final String helpCenterUrl = (shareHost + "helpCenter?tucao=1");
        public static final String accountUrl = (shareHost + "account");
        public static final String aboutUrl = (h5Host + "h5/about");
        public static final String reportUrl = (reportHost + "h5/report?");
        /**
         * This field has no initializer and is assigned only in the static block below. Both
         * branches set it, so it is non-null once H5 has been initialized.
         */
        public static String serviceAgreementUrl;
        public static String softwareAgreementUrl = (h5Host + "h5/about/lawAgreement?agreementId=49");
        /**
         * Captures the value of softwareAgreementUrl at initialization. Reassigning
         * softwareAgreementUrl later leaves this copy unchanged.
         */
        public static final String softwareAgreementCopyUrl = softwareAgreementUrl;
        public static String privacyUrl = (h5Host + "h5/about/lawAgreement?agreementId=47");
        public static String childAgreementUrl = (h5Host + "h5/about/lawAgreement?agreementId=48");
        /**
         * These initializers run before the static block, which then overwrites
         * userInfoAgreementUrl and orderAgreementUrl. In the test environment it writes back the
         * same ids, 91 and 90; otherwise it uses 93 and 94.
         */
        public static String userInfoAgreementUrl = (h5Host + "h5/about/lawAgreement?agreementId=91&padding=0");
        public static String orderAgreementUrl = (h5Host + "h5/about/lawAgreement?agreementId=90&padding=0");
        public static final String sdkAgreementUrl = (h5Host + "h5/about/lawAgreement?agreementId=51&versionId=128");

        static {
            // Runs once, on the first use of H5, after the field initializers in textual order.
            // Debug.isTestEnvironment() is consulted only at that moment, so the chosen ids stay
            // fixed for the life of the class.
            if (Debug.isTestEnvironment()) {
                serviceAgreementUrl = h5Host + "h5/about/lawAgreement?agreementId=84&padding=0";
                userInfoAgreementUrl = h5Host + "h5/about/lawAgreement?agreementId=91&padding=0";
                orderAgreementUrl = h5Host + "h5/about/lawAgreement?agreementId=90&padding=0";
            } else {
                serviceAgreementUrl = h5Host + "h5/about/lawAgreement?agreementId=74&padding=0";
                userInfoAgreementUrl = h5Host + "h5/about/lawAgreement?agreementId=93&padding=0";
                orderAgreementUrl = h5Host + "h5/about/lawAgreement?agreementId=94&padding=0";
            }
        }

        // Maps online agreement pages to the copies bundled in the app's assets.
        public static String toLocalTermsUrl(String origin) {
            // Only URLs containing "h5/about" that are not already asset URLs are rewritten.
            // Anything else is returned as given, apart from the final "?&" cleanup, and a null
            // input returns null.
            if (origin != null && (origin.contains("h5/about") || origin.contains("h5/about/lawAgreement"))
                    && !origin.contains("file:///android_asset")) {
                StringBuilder sb = new StringBuilder("file:///android_asset/terms");
                // lastSegment is the tail from the last '/', keeping the slash, e.g. "/about" or
                // "/lawAgreement?agreementId=47". The outer check guarantees that a '/' exists, so
                // lastIndexOf cannot return -1 here.
                String lastSegment = origin.substring(origin.lastIndexOf("/"));
                sb.append(lastSegment);
                // Adding '?' when there is no query, then appending "&versionId=...", produces
                // "?&", which the return statement collapses to '?'. A segment with an existing
                // query, such as "/about?x=1", becomes "/about?x=1&versionId=..." directly.
                if (!lastSegment.contains("?")) {
                    sb.append("?");
                }
                sb.append("&versionId=2.1.40");
                // Agreement pages are resolved by their id rather than by path. A segment already
                // naming lawAgreement.html skips this branch and reaches the about branch, where
                // the replace finds no "about" in the built string, so the result is the sb text
                // itself.
                if (origin.contains("h5/about/lawAgreement") && !lastSegment.contains("lawAgreement.html")) {
                    // The full origin is parsed. For ...lawAgreement?agreementId=47, the text
                    // after '?' goes to URLCenter, and the switch reads the agreementId entry from
                    // the resulting map.
                    Map<String, String> params = parseQueryMap(origin);
                    if (params != null && params.size() > 0) {
                        // Ids map to fixed asset files, and several ids share one file: 91, 93 and
                        // 50 all load userInfo.html, and 90, 94 and 52 load order.html. Both
                        // environment variants set in the static block therefore resolve to the
                        // same local copy. Unmatched ids, such as the 84 and 74 used for
                        // serviceAgreementUrl, keep the online URL. A matched result carries no
                        // query string.
                        switch (Integer.parseInt(params.get("agreementId"))) {
                            case 47:
                                origin = "file:///android_asset/terms/" + "privacy.html";
                                break;
                            case 48:
                                origin = "file:///android_asset/terms/" + "child.html";
                                break;
                            case 49:
                                origin = "file:///android_asset/terms/" + "software.html";
                                break;
                            case 91:
                            case 93:
                            case 50:
                                origin = "file:///android_asset/terms/" + "userInfo.html";
                                break;
                            case 51:
                                origin = "file:///android_asset/terms/" + "sdk.html";
                                break;
                            case 90:
                            case 94:
                            case 52:
                                origin = "file:///android_asset/terms/" + "order.html";
                                break;
                            default:
                                break;
                        }
                    }
                } else if (origin.contains("about") && !lastSegment.contains("about.html")) {
                    origin = sb.toString().replace("about", "about.html");
                }
            }
            // The cleanup applies to every non-null result, including URLs that were never
            // rewritten.
            return origin == null ? null : origin.replace("?&", "?");
        }

        /**
         * Returns a map of the query parameters, or null when the input is empty, has no text
         * after a '?', or the parse throws. Returning null makes the caller skip the switch and
         * keep the online URL.
         */
        private static Map<String, String> parseQueryMap(String query) {
            try {
                if (!TextUtils.isEmpty(query)) {
                    // split takes a regex, so '?' must be escaped. A trailing empty piece is
                    // dropped, meaning "page?" gives length 1 and returns null.
                    String[] split = query.split("\\?");
                    String pathPart = split[0];
                    if (split.length > 1) {
                        // Everything after the first '?' is passed on, including any later '?'
                        // characters, because the substring starts just past the path piece rather
                        // than using split[1].
                        return URLCenter.getQueryStringMap(query.substring(pathPart.length() + 1));
                    }
                }
                return null;
            } catch (Exception e) {
                // Any parse failure is printed and reduced to null, so bad query text never
                // propagates out of toLocalTermsUrl from this step.
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class BookComment {
        /**
         * Holds the same value as ParamComment.bookCommentPrefixUrl, but the two are separate
         * constants, so a path change must be made in both. The trailing '/' means a sub-path or
         * id is appended.
         */
        private static final String bookCommentPrefixUrl = (ServerUrl.apiHost + "community/bookComment/");
    }

    public static class ParamComment {
        public static final String ugcSummaryUrl = (ServerUrl.apiHost + "community/comment/getUgcSummary?");
        private static final String userUgcAggrUrl = (ServerUrl.apiHost + "community/comment/getUserUgcAggr");
        public static final String ugcTopicListUrl = (ServerUrl.apiHost + "community/comment/ugcTopicList");
        public static final String userUgcListUrl = (ServerUrl.apiHost + "community/comment/getUgcListByUser");
        public static final String createTopicUgcUrl = (ServerUrl.apiHost + "community/comment/createTopicUgc");
        public static final String createReplyUgcUrl = (ServerUrl.apiHost + "community/comment/createReplyUgc");
        public static final String deleteReviewByUserUrl = (ServerUrl.apiHost + "community/comment/deleteReviewByUser?");
        public static final String deleteReplyByUserUrl = (ServerUrl.apiHost + "community/comment/deleteReplyByUser?");
        public static final String bookCommentPrefixUrl = (ServerUrl.apiHost + "community/bookComment/");
        public static final String userIdeaDetailUrl = (ServerUrl.apiHost + "community/comment/userIdeaDetail");
        /**
         * Built on shareHost rather than apiHost, unlike the rest of this group.
         */
        public static final String paraShareUrl = (ServerUrl.shareHost + "share/paraComment");
        /**
         * Ends in "fileName=", so the file name is appended directly.
         */
        public static final String uploadUrlListUrl = (ServerUrl.apiHost + "community/comment/getUploadUrlList?fileName=");
        public static final String interactUgcUrl = (ServerUrl.apiHost + "community/comment/interactUgc");
        /**
         * Two %s slots, filled in order with cbid and then ccid.
         */
        public static final String paraUgcSummaryUrl = (ServerUrl.apiHost + "xxsy/community/para/app/getUgcSummary?cbid=%s&ccid=%s");
    }

    public static class Search {
        /**
         * Both the suggestion and result URLs end in "key=", so the search text is appended
         * directly after them.
         */
        public static final String suggestionUrl = (ServerUrl.apiHost + "book/search/suggestion?key=");
        public static final String resultUrl = (ServerUrl.apiHost + "book/search/result?key=");
        public static final String hotWordsUrl = (ServerUrl.apiHost + "user/guest/hotWords");
        private static final String bookstoreLogUrl = (ServerUrl.apiHost + "xxsy/bookstore/log");
    }

    public static class MsgCenter {
        public static final String hasNewUrl = (ServerUrl.apiHost + "msg/msgCenter/hasNew");
        public static final String commentUrl = (ServerUrl.apiHost + "msg/msgCenter/comment");
        public static final String likeUrl = (ServerUrl.apiHost + "msg/msgCenter/like");
        /**
         * noticeUrl ends in '?' for an appended query. commentPrefixUrl below ends in '/' for an
         * appended sub-path, while commentUrl above takes neither.
         */
        public static final String noticeUrl = (ServerUrl.apiHost + "msg/msgCenter/notice?");
        public static final String deleteUrl = (ServerUrl.apiHost + "msg/msgCenter/delete");
        public static final String commentPrefixUrl = (ServerUrl.apiHost + "msg/msgCenter/comment/");
    }

    public static class BookStore {
        public static final String indexUrl = (ServerUrl.apiHost + "xxsy/bookstore/index");
        public static final String stackIndexUrl = (ServerUrl.apiHost + "book/stack/index");
        public static final String rankListUrl = (ServerUrl.apiHost + "xxsy/bookstore/rank/list");
        public static final String rankBookListUrl = (ServerUrl.apiHost + "xxsy/bookstore/rank/book/list");
        public static final String rankCatalogUrl = (ServerUrl.apiHost + "xxsy/bookstore/rank/catalog");
        public static final String rankListDispatchUrl = (ServerUrl.apiHost + "xxsy/bookstore/rank/listDispatch");
        public static final String historyRankUrl = (ServerUrl.apiHost + "xxsy/bookstore/rank/historyRank");
        public static final String recommendQueryUrl = (ServerUrl.apiHost + "xxsy/bookstore/recommend/query");
        public static final String reviewerIndexUrl = (ServerUrl.apiHost + "xxsy/bookstore/reviewer/index");
        public static final String zoneFreeUrl = (ServerUrl.apiHost + "xxsy/bookstore/zone/free");
        public static final String zoneFinishUrl = (ServerUrl.apiHost + "xxsy/bookstore/zone/finish");
        public static final String refreshLimitUrl = (ServerUrl.apiHost + "xxsy/bookstore/index/refresh/limit");
        public static final String recommendCancelUrl = (ServerUrl.apiHost + "xxsy/bookstore/recommend/cancel");
        public static final String youngAdUrl = (ServerUrl.apiHost + "xxsy/bookstore/index/youngAd");
        /**
         * Most entries in this group use the xxsy/bookstore paths, but stackIndexUrl and this one
         * sit under book/stack.
         */
        public static final String labelsChangeUrl = (ServerUrl.apiHost + "book/stack/labels/change");
    }

    public static class NewBookLibrary {
        public static final String categoryUrl = (ServerUrl.apiHost + "book/stack/category");
        public static final String categoryDetailUrl = (ServerUrl.apiHost + "book/stack/categoryDetail");
    }

    public static class WorldNews {
        public static final String worldMsgUrl = (ServerUrl.apiHost + "book/worldMsg");
    }

    public static class Mission {
        /**
         * Ends in '?', so the caller appends the activity query.
         */
        public static final String monthTicketActivityUrl = (ServerUrl.apiHost + "business/monthTicket/monthTicketActivity?");
    }

    public static class UserAuth {
        public static final String modifyIconUrl = (ServerUrl.apiHost + "user/auth/modifyIcon");
        public static final String modifyNicknameUrl = (ServerUrl.apiHost + "user/auth/modifyNickname");
        /**
         * Ends in '?', so the caller appends the query.
         */
        public static final String personalUrl = (ServerUrl.apiHost + "user/auth/personal?");
        public static final String amountBalanceUrl = (ServerUrl.apiHost + "xxsy/user/amount/auth/balance");
        public static final String followAuthorListUrl = (ServerUrl.apiHost + "xxsy/author/followAuthorList");
        /**
         * Has the same path as BookClubCircle.followActionUrl, but the two are separate constants.
         */
        public static final String followActionUrl = (ServerUrl.apiHost + "xxsy/author/followAction");
        public static final String homepageInfoUrl = (ServerUrl.apiHost + "xxsy/author/homepageInfo");
        public static final String clearFollowReminderUrl = (ServerUrl.apiHost + "xxsy/author/clearFollowAuthorReminder");
    }

    public static class UserCenter {
        private static final String medalAllUrl = (ServerUrl.apiHost + "user/medal/all");
        public static final String medalAllV2Url = (ServerUrl.apiHost + "user/medal/all/v2");
        public static final String addMedalUrl = (ServerUrl.apiHost + "user/medal/addMedal");
        public static final String modifyIntroUrl = (ServerUrl.apiHost + "user/auth/modifyIntro");
    }

    public static class Honor {
        /**
         * Ends in '?', so the caller appends the query.
         */
        public static final String honorListUrl = (ServerUrl.apiHost + "book/honor/list?");
    }

    public static class NewUser {
        public static final String bookShelfInfoUrl = (ServerUrl.apiHost + "user/newUser/limit/bookShelf/info");
        private static final String pickGiftUrl = (ServerUrl.apiHost + "user/newUser/limit/pickGift");
        /**
         * This group mixes user/newUser/limit paths with xxsy/user/app paths, so the gift
         * endpoints do not share a common prefix.
         */
        public static final String grantGiftUrl = (ServerUrl.apiHost + "xxsy/user/app/grantNewUserGift");
        public static final String hasGotGiftUrl = (ServerUrl.apiHost + "xxsy/user/app/hasGotNewUserGift");
    }

    public static class OldUserMigration {
        public static final String transferPageInfoUrl = (ServerUrl.apiHost + "user/transfer/getTransferPageInfo");
        public static final String transferWelfareUrl = (ServerUrl.apiHost + "user/transfer/getWelfare");
    }

    public static class Homepage {
        public static final String recommendListUrl = (ServerUrl.apiHost + "book/recommendPage/list");
        public static final String recommendDetailUrl = (ServerUrl.apiHost + "book/recommendPage/detail");
        private static final String commentLikeUrl = (ServerUrl.apiHost + "community/comment/like");
    }

    public static class Launch {
        public static final String deepLinkUrl = (ServerUrl.apiHost + "user/getDeepLink");
        public static final String delDeepLinkUrl = (ServerUrl.apiHost + "user/delDeepLink");
        public static final String downloadFkpUrl = (ServerUrl.apiHost + "book/auth/download/fkp");
        public static final String switchInfoUrl = (ServerUrl.apiHost + "xxsy/user/switch/info");
    }

    public static class Purchase {
        /**
         * One %s slot, filled with the cbid.
         */
        public static final String freeBalanceUrl = (ServerUrl.apiHost + "xxsy/book/consume/freeBalance?cbid=%s");
        public static final String calculateUrl = (ServerUrl.apiHost + "xxsy/book/consume/calculate");
        public static final String couponExchangeUrl = (ServerUrl.apiHost + "xxsy/book/consume/couponExchange");
        public static final String couponPurchaseListUrl = (ServerUrl.apiHost + "xxsy/book/consume/coupon/purchase/list");
    }

    public static class Role {
        public static final String homePageUrl = (ServerUrl.apiHost + "xxsy/book/role/homePage");
        public static final String fileTabUrl = (ServerUrl.apiHost + "xxsy/book/role/homePage/fileTab");
        /**
         * Has the same path as ReadPage.roleListUrl, but the two are separate constants, so they
         * must be kept in step.
         */
        public static final String roleListUrl = (ServerUrl.apiHost + "xxsy/book/roleList");
        public static final String privilegePageUrl = (ServerUrl.apiHost + "xxsy/book/role/privilege/page");
        public static final String supportTabUrl = (ServerUrl.apiHost + "xxsy/book/role/homePage/supportTab");
        public static final String audioCommentPageUrl = (ServerUrl.apiHost + "xxsy/community/role/roleAudioCommentPage");
        public static final String shareUrl = (ServerUrl.apiHost + "xxsy/book/role/share");
        public static final String createCommentOrReplyUrl = (ServerUrl.apiHost + "xxsy/community/ugc/app/createCommentOrReply");
        public static final String deleteUgcUrl = (ServerUrl.apiHost + "xxsy/community/ugc/app/deleteUgc");
        public static final String likeUrl = (ServerUrl.apiHost + "xxsy/community/ugc/app/like");
        public static final String initRoomInfoUrl = (ServerUrl.apiHost + "xxsy/im/role/initAndGetRoomInfo");
        public static final String showTodayUrl = (ServerUrl.apiHost + "xxsy/book/role/showToday");
    }

    public static class BookClubCircle {
        public static final String fanClubDetailUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getFanClubDetail");
        public static final String tabListUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getTabList");
        public static final String postListUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getPostList");
        public static final String likeUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/like");
        public static final String deleteUgcUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/deleteUgc");
        public static final String createCommentOrReplyUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/createCommentOrReply");
        /**
         * Duplicates UserAuth.followActionUrl as a separate constant with the same path.
         */
        public static final String followActionUrl = (ServerUrl.apiHost + "xxsy/author/followAction");
        public static final String postTypeListUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getPostTypeList");
        public static final String createPostUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/createPost");
        public static final String postDetailUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getPostDetail");
        public static final String commentDetailUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getCommentDetail");
        public static final String authorListUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getAuthorList");
        public static final String exposedPostUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getExposedPost");
        public static final String goBookClubUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/goBookClub");
        public static final String ugcListByUserUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getUgcListByUser");
        public static final String ugcRecordByUserUrl = (ServerUrl.apiHost + "xxsy/community/bookClub/app/getUgcRecordByUser");
    }

    public static class BookShelf {
        private static final String activityAdverInfoUrl = (ServerUrl.apiHost + "user/mask/acivityAdverInfo");
        /**
         * Ends in "clientversion=", so the client version is appended directly.
         */
        public static final String listUrl = (ServerUrl.apiHost + "bookshelf/list?clientversion=");
        public static final String addUrl = (ServerUrl.apiHost + "bookshelf/add");
        public static final String deleteUrl = (ServerUrl.apiHost + "bookshelf/delete");
        public static final String groupDeleteUrl = (ServerUrl.apiHost + "bookshelf/group/delete");
        public static final String topUrl = (ServerUrl.apiHost + "bookshelf/top");
        public static final String groupAddUrl = (ServerUrl.apiHost + "bookshelf/group/add");
        public static final String groupUpdateUrl = (ServerUrl.apiHost + "bookshelf/group/update");
        public static final String transferUrl = (ServerUrl.apiHost + "bookshelf/transfer");
        public static final String readingProcessAddUrl = (ServerUrl.apiHost + "bookshelf/readingProcess/add");
        public static final String readingProcessInfoUrl = (ServerUrl.apiHost + "bookshelf/readingProcess/info");
        public static final String syncUrl = (ServerUrl.apiHost + "bookshelf/sync");
        public static final String innerBookListUrl = (ServerUrl.apiHost + "bookshelf/inner/book/list");
    }

    public static class MyDecorateSpace {
        public static final String backDressListUrl = (ServerUrl.apiHost + "xxsy/user/dress/queryBackDressList");
        public static final String dressTypeListUrl = (ServerUrl.apiHost + "xxsy/user/dress/queryDressTypeList");
        public static final String avatarDressListUrl = (ServerUrl.apiHost + "xxsy/user/dress/queryAvatarDressList");
        public static final String chooseDressUrl = (ServerUrl.apiHost + "xxsy/user/dress/chooseDress");
        public static final String exchangeDressUrl = (ServerUrl.apiHost + "xxsy/user/dress/exchange");
        public static final String backRemindUrl = (ServerUrl.apiHost + "xxsy/user/dress/backRemind");
        public static final String backCheckUrl = (ServerUrl.apiHost + "xxsy/user/dress/backCheck");
    }

    public static class PersonalPage {
        public static final String getPageUrl = (ServerUrl.apiHost + "xxsy/user/homePage/getPage");
        public static final String settingUrl = (ServerUrl.apiHost + "xxsy/user/homePage/setting");
        public static final String editPageUrl = (ServerUrl.apiHost + "xxsy/user/homePage/editPage");
    }

    public static class NewUserExclusivePage {
        public static final String tabUrl = (ServerUrl.apiHost + "xxsy/user/new/tab");
        public static final String indexUrl = (ServerUrl.apiHost + "xxsy/user/new/index");
        public static final String singleObtainUrl = (ServerUrl.apiHost + "xxsy/user/task/app/h5/single/obtain");
        public static final String batchObtainUrl = (ServerUrl.apiHost + "xxsy/user/task/app/h5/batch/obtain");
        public static final String welfareIndexUrl = (ServerUrl.apiHost + "xxsy/bookstore/welfare/index");
        /**
         * browseTaskUrl and the private reportBrowseTaskUrl share one path, and newReadTaskUrl
         * repeats the top-level newReadTaskUrl. Each is a separate constant.
         */
        public static final String browseTaskUrl = (ServerUrl.apiHost + "xxsy/user/report/browseTask");
        private static final String newReadTaskUrl = (ServerUrl.apiHost + "xxsy/user/new/read/task");
        private static final String reportBrowseTaskUrl = (ServerUrl.apiHost + "xxsy/user/report/browseTask");
    }

    public static class VirtualCharacter {
        private static final String createMemoryBookUrl = (ServerUrl.apiHost + "xxsy/im/characterChat/createMemoryBook");
        public static final String memoryDetailUrl = (ServerUrl.apiHost + "xxsy/im/characterHome/memoryDetail");
    }

    public static class SignIn {
        public static final String signIndexUrl = (ServerUrl.apiHost + "xxsy/user/sign/app/index");
        public static final String doSignUrl = (ServerUrl.apiHost + "xxsy/user/sign/app/doSign");
        /**
         * Grouped under sign-in, but the path sits under xxsy/user/enjoyCard.
         */
        public static final String autoSignUrl = (ServerUrl.apiHost + "xxsy/user/enjoyCard/autoSign");
    }

    public static class EnjoyCard {
        public static final String mainPageUrl = (ServerUrl.apiHost + "xxsy/user/enjoyCard/mainPage");
        public static final String rightsPageUrl = (ServerUrl.apiHost + "xxsy/user/enjoyCard/rightsPage");
        public static final String indexUrl = (ServerUrl.apiHost + "xxsy/bookstore/enjoyCard/index");
        public static final String buyUrl = (ServerUrl.apiHost + "xxsy/user/enjoyCard/buy");
        public static final String confirmPopupUrl = (ServerUrl.apiHost + "xxsy/user/enjoyCard/confirmPopup");
        /**
         * These two use book/chapter paths, while the other entries in this group use xxsy paths.
         */
        public static final String exchangeConfirmUrl = (ServerUrl.apiHost + "book/chapter/enjoyCard/exchangeChapter/confirm");
        public static final String doExchangeUrl = (ServerUrl.apiHost + "book/chapter/enjoyCard/exchangeChapter/doExchange");
    }
}
