/*
 * Builds the server, H5 and web addresses used by the app by joining base prefixes taken from
 * FlavorConfig with fixed paths, grouped into static nested classes by feature. The five base
 * fields at the top are set first, and each constant reads them when its own class is initialized,
 * so it keeps the prefix in force at that moment. Reassigning a base field later only reaches
 * nested classes not yet initialized, never final strings already built. The H5 class picks
 * agreement ids by environment in a static block and offers toLocalTermsUrl, which turns
 * about-page and agreement links into files under the bundled android_asset terms folder.
 */
package com.xx.reader.appconfig;

import android.text.TextUtils;

import com.qq.reader.common.utils.YWUrlUtil;

import java.util.Map;

public class ServerUrl {

    /**
     * Non-final, unlike the constants below, but each class reads it only once, while that class
     * initializes, so a value assigned at runtime only reaches nested classes that have not been
     * touched yet.
     */
    public static String apiBaseUrl = FlavorConfig.serverUrl;
    /**
     * Prefix for the h5/about pages and lawAgreement links in H5; those are the URLs
     * toLocalTermsUrl can map onto local asset files.
     */
    public static String h5BaseUrl = FlavorConfig.h5Url;
    /**
     * Prefix for web pages such as the account, member and help-center pages and the shared
     * paragraph-comment page.
     */
    public static String webBaseUrl = FlavorConfig.oaH5Url;
    /**
     * In this file only H5.reportUrl is built from this prefix.
     */
    public static String reportBaseUrl = FlavorConfig.jubaoUrl;
    /**
     * Used by userInfoUrl and bindPhoneUrl, the two endpoints under the mobile/ path.
     */
    public static String mobileBaseUrl = FlavorConfig.aqUrl;

    // 白名单控制，所有webview必须在此白名单内
    public static final String[] trustedDomains = new String[]{
            "qq.com",
            "qidian.com",
            "publisher.example",
            "readerservice.example"
    };

    /** 以下是登录注册接口 */

    // 用户信息
    public static final String userInfoUrl = mobileBaseUrl + "mobile/userinfo?";
    // 用户协议
    public static final String lawAgreementsUrl = apiBaseUrl + "user/guest/lawAgreements";
    // 未成年人相关
    public static final String youngerLimitUrl = apiBaseUrl + "business/younger/limit?";
    // 检查更新
    public static final String checkUpdateUrl = apiBaseUrl + "user/guest/checkUpdate";
    // 绑定手机，nologin跳转至此页面拉取手机号授权
    public static final String bindPhoneUrl = mobileBaseUrl + "mobile/bindphone?";
    // 获取广告配置
    public static final String adConfigUrl = apiBaseUrl + "user/adConfig";
    // 获取一个雪花id
    public static final String snowflakeUrl = apiBaseUrl + "user/guest/snowflake";
    // 查询未成年人是否超额
    public static final String youngerTimeLimitUrl = apiBaseUrl + "user/younger/timeLimit";
    // 日志上报
    public static final String logUrl = apiBaseUrl + "user/guest/log";
    // 新人福利相关接口
    public static final String betaWelfareUrl = apiBaseUrl + "user/betaWelfare";
    public static final String handleAllUrl = apiBaseUrl + "user/handelAll";
    // 红包兑换码接口
    public static final String redeemCodeSearchUrl = apiBaseUrl + "book/stack/redeemCode/search";
    // 分享任务完成上报接口
    public static final String taskShareCompleteUrl = apiBaseUrl + "xxsy/user/task/app/share/complete";
    // 获取临时密钥
    public static final String cosTempKeyUrl = apiBaseUrl + "xxsy/community/bookClub/app/getCosTempKey";
    // 章节书签相关
    public static final String markListUrl = apiBaseUrl + "xxsy/book/mark/list";     // 书签列表
    /**
     * Chapter-level add on the xxsy/book/mark path; the book-level counterpart is bookmarkAddUrl
     * further down, so pick by the scope of the mark.
     */
    public static final String markAddUrl = apiBaseUrl + "xxsy/book/mark/add";       // 添加书签
    /**
     * Chapter-level delete, paired with markAddUrl and markListUrl.
     */
    public static final String markDelUrl = apiBaseUrl + "xxsy/book/mark/del";       // 删除书签

    // 书籍书签相关
    public static final String bookmarkListUrl = apiBaseUrl + "xxsy/book/bookmark/list";     // 书签列表
    /**
     * Book-level add on the xxsy/book/bookmark path, separate from the chapter-level mark routes
     * above.
     */
    public static final String bookmarkAddUrl = apiBaseUrl + "xxsy/book/bookmark/add";       // 添加书签
    /**
     * Book-level delete, paired with bookmarkAddUrl.
     */
    public static final String bookmarkDelUrl = apiBaseUrl + "xxsy/book/bookmark/del";       // 删除书签

    // 首页 - 热销榜单
    public static final String bestsellerUrl = apiBaseUrl + "xxsy/bookstore/booklist/bestseller/v2";
    //ReaderAdHelper广告接口
    public static final String readerAdConfigUrl = apiBaseUrl + "xxsy/user/app/getReaderAdConfigByIds?";

    // 新人任务接口
    public static final String newReadTaskUrl = apiBaseUrl + "xxsy/user/new/read/task";

    // 书库首页广告
    public static final String bookstoreAdUrl = apiBaseUrl + "xxsy/bookstore/ad/getAd";

    //老用户上报首页和打开应用
    public static final String oldUserFirstStartPageUrl = apiBaseUrl + "user/oldUserFirstStartPage";
    // 首页 - 书架分区泳道列表
    public static final String bookshelfUrl = apiBaseUrl + "xxsy/bookstore/booklist/bookshelf";
    // 首页 - 听听又一页
    public static final String chapterMediaListUrl = apiBaseUrl + "xxsy/book/chapter/queryMediaList";

    /** 以下是我的Tab相关接口 */

    public static class BookShelf {
        // 获取活动广告信息接口
        public static final String activityAdverInfoUrl = apiBaseUrl + "user/mask/acivityAdverInfo";
        // 列表接口(分页)
        public static final String listUrl = apiBaseUrl + "bookshelf/list?clientversion=";
        // 添加书籍到书架
        public static final String addUrl = apiBaseUrl + "bookshelf/add";
        // 把书籍从书架删除
        public static final String deleteUrl = apiBaseUrl + "bookshelf/delete";
        // 删除分组专用接口
        public static final String groupDeleteUrl = apiBaseUrl + "bookshelf/group/delete";
        // 置顶
        public static final String topUrl = apiBaseUrl + "bookshelf/top";
        // 添加书籍分组
        public static final String groupAddUrl = apiBaseUrl + "bookshelf/group/add";
        // 更新书籍分组
        public static final String groupUpdateUrl = apiBaseUrl + "bookshelf/group/update";
        // 移动书籍到分组
        public static final String transferUrl = apiBaseUrl + "bookshelf/transfer";
        //添加阅读进度
        public static final String readingProcessAddUrl = apiBaseUrl + "bookshelf/readingProcess/add";
        //获取阅读进度
        public static final String readingProcessInfoUrl = apiBaseUrl + "bookshelf/readingProcess/info";
        //书架同步
        public static final String syncUrl = apiBaseUrl + "bookshelf/sync";
        // 获取书架内书籍列表 - 获取专属包月相关信息
        public static final String innerBookListUrl = apiBaseUrl + "bookshelf/inner/book/list";
        // 获取书架更新详情
        public static final String detailUrl = apiBaseUrl + "bookshelf/detail";
    }

    /**
     * The three homePage endpoints all share the xxsy/user/homePage prefix.
     */
    public static class PersonalPage {

        // 获取个人页
        public static final String getPageUrl = apiBaseUrl + "xxsy/user/homePage/getPage";

        public static final String settingUrl = apiBaseUrl + "xxsy/user/homePage/setting";

        public static final String editPageUrl = apiBaseUrl + "xxsy/user/homePage/editPage";
    }

    /**
     * Enjoy-card (畅读卡) endpoints; the two chapter-exchange routes live under book/chapter and
     * indexUrl under xxsy/bookstore, while the rest sit under xxsy/user.
     */
    public static class EnjoyCard {

        public static final String mainPageUrl = apiBaseUrl + "xxsy/user/enjoyCard/mainPage";

        // 畅读首页
        public static final String indexUrl = apiBaseUrl + "xxsy/bookstore/enjoyCard/index";

        // 购买畅读卡
        public static final String buyUrl = apiBaseUrl + "xxsy/user/enjoyCard/buy";

        // 签约渠道弹窗
        public static final String confirmPopupUrl = apiBaseUrl + "xxsy/user/enjoyCard/confirmPopup";

        // 确认兑换章节
        public static final String doExchangeUrl = apiBaseUrl + "book/chapter/enjoyCard/exchangeChapter/doExchange";

        // 兑换章节确认弹窗
        public static final String confirmExchangeUrl = apiBaseUrl + "book/chapter/enjoyCard/exchangeChapter/confirm";

        // 特权页
        public static final String rightsPageUrl = apiBaseUrl + "xxsy/user/enjoyCard/rightsPage";
    }

    /**
     * Both paths sit under xxsy/im.
     */
    public static class VirtualCharacter {
        //创建回忆之书
        public static final String createMemoryBookUrl = apiBaseUrl + "xxsy/im/characterChat/createMemoryBook";

        //回忆之书
        public static final String memoryDetailUrl = apiBaseUrl + "xxsy/im/characterHome/memoryDetail";
    }

    /**
     * newReadTaskUrl here holds the same string as the top-level ServerUrl.newReadTaskUrl, and
     * browseTaskUrl equals browseTaskReportUrl, so either name reaches the same endpoint.
     */
    public static class NewUserExclusivePage {
        //新用户专享页
        public static final String newTabUrl = apiBaseUrl + "xxsy/user/new/tab";
        //新用户专享页
        public static final String newIndexUrl = apiBaseUrl + "xxsy/user/new/index";
        //领取单个任务奖励
        public static final String singleTaskObtainUrl = apiBaseUrl + "xxsy/user/task/app/h5/single/obtain";
        //批量领取任务奖励
        public static final String batchTaskObtainUrl = apiBaseUrl + "xxsy/user/task/app/h5/batch/obtain";
        //新人任务接口
        public static final String newReadTaskUrl = apiBaseUrl + "xxsy/user/new/read/task";
        //上报作品浏览时长
        public static final String browseTaskUrl = apiBaseUrl + "xxsy/user/report/browseTask";
        //精选福利首页
        public static final String welfareIndexUrl = apiBaseUrl + "xxsy/bookstore/welfare/index";
        //上报作品浏览时长
        public static final String browseTaskReportUrl = apiBaseUrl + "xxsy/user/report/browseTask";
        //购书续订书籍确认
        public static final String buyBookConfirmUrl = apiBaseUrl + "xxsy/user/new/buyBook/confirm";
        //购书续订书籍
        public static final String buyBookUrl = apiBaseUrl + "xxsy/user/new/buyBook/buy";
    }

    /**
     * All seven endpoints share the xxsy/user/dress prefix.
     */
    public static class MyDecorateSpace {
        //查询可使用背景列表
        public static final String backDressListUrl = apiBaseUrl + "xxsy/user/dress/queryBackDressList";
        //查询个性装扮列表
        public static final String dressTypeListUrl = apiBaseUrl + "xxsy/user/dress/queryDressTypeList";
        //查询可使用头像列表
        public static final String avatarDressListUrl = apiBaseUrl + "xxsy/user/dress/queryAvatarDressList";
        //穿戴装扮和背景
        public static final String chooseDressUrl = apiBaseUrl + "xxsy/user/dress/chooseDress";
        //兑换成就装扮和背景
        public static final String exchangeDressUrl = apiBaseUrl + "xxsy/user/dress/exchange";
        //是否有即将过期的个性装扮/背景
        public static final String backRemindUrl = apiBaseUrl + "xxsy/user/dress/backRemind";
        //是否有即将过期 已过期的个性装扮/背景
        public static final String backCheckUrl = apiBaseUrl + "xxsy/user/dress/backCheck";
    }

    /**
     * roleListUrl here equals ReadPage.roleListUrl; the comment, delete and like routes use the
     * community/ugc path, while BookClubCircle has its own routes of the same names under
     * bookClub.
     */
    public static class Role {

        public static final String homePageUrl = apiBaseUrl + "xxsy/book/role/homePage";
        public static final String homePageFileTabUrl = apiBaseUrl + "xxsy/book/role/homePage/fileTab";
        public static final String roleListUrl = apiBaseUrl + "xxsy/book/roleList";
        public static final String privilegePageUrl = apiBaseUrl + "xxsy/book/role/privilege/page";
        public static final String homePageSupportTabUrl = apiBaseUrl + "xxsy/book/role/homePage/supportTab";
        /**
         * Lives under xxsy/community rather than xxsy/book like its neighbours.
         */
        public static final String roleAudioCommentPageUrl = apiBaseUrl + "xxsy/community/role/roleAudioCommentPage";
        public static final String shareUrl = apiBaseUrl + "xxsy/book/role/share";

        //书籍角色评论或回复
        public static final String createCommentOrReplyUrl = apiBaseUrl + "xxsy/community/ugc/app/createCommentOrReply";
        //删除ugc（评论、回复）
        public static final String deleteUgcUrl = apiBaseUrl + "xxsy/community/ugc/app/deleteUgc";
        //点赞、取消点赞
        public static final String likeUrl = apiBaseUrl + "xxsy/community/ugc/app/like";
        /**
         * Under xxsy/im, unlike the role page routes above.
         */
        public static final String initRoomInfoUrl = apiBaseUrl + "xxsy/im/role/initAndGetRoomInfo";

        public static final String showTodayUrl = apiBaseUrl + "xxsy/book/role/showToday";
    }

    /**
     * freeBalanceUrl carries a %s slot for cbid that must be filled before it is requested; the
     * other three strings hold no query.
     */
    public static class Purchase {
        // 畅读卡专享碎片购买前查询
        public static final String couponPurchaseListUrl = apiBaseUrl + "xxsy/book/consume/coupon/purchase/list";
        // 查询畅读卡专享碎片账户专享额度及到期信息
        public static final String freeBalanceUrl = apiBaseUrl + "xxsy/book/consume/freeBalance?cbid=%s";
        // 章节批量价格计算
        public static final String calculateUrl = apiBaseUrl + "xxsy/book/consume/calculate";

        // 专享碎片消耗
        public static final String couponExchangeUrl = apiBaseUrl + "xxsy/book/consume/couponExchange";
    }

    /**
     * followActionUrl here has the same value as UserAuth.followActionUrl; the other routes sit
     * under xxsy/community/bookClub/app.
     */
    public static class BookClubCircle {
        // 获取帮圈详情
        public static final String fanClubDetailUrl = apiBaseUrl + "xxsy/community/bookClub/app/getFanClubDetail";
        // 获取tab列表
        public static final String tabListUrl = apiBaseUrl + "xxsy/community/bookClub/app/getTabList";
        // 获取帖子列表
        public static final String postListUrl = apiBaseUrl + "xxsy/community/bookClub/app/getPostList";
        // 点赞，取消点赞
        public static final String likeUrl = apiBaseUrl + "xxsy/community/bookClub/app/like";
        // 删除ugc（评论、回复、帖子）
        public static final String deleteUgcUrl = apiBaseUrl + "xxsy/community/bookClub/app/deleteUgc";
        // 帖子的评论或回复
        public static final String createCommentOrReplyUrl = apiBaseUrl + "xxsy/community/bookClub/app/createCommentOrReply";

        //追更、取消追更
        public static final String followActionUrl = apiBaseUrl + "xxsy/author/followAction";

        // 获取帖子类型列表
        public static final String postTypeListUrl = apiBaseUrl + "xxsy/community/bookClub/app/getPostTypeList";
        // 创建帖子
        public static final String createPostUrl = apiBaseUrl + "xxsy/community/bookClub/app/createPost";
        // 获取帖子详情
        public static final String postDetailUrl = apiBaseUrl + "xxsy/community/bookClub/app/getPostDetail";
        // 获取评论详情
        public static final String commentDetailUrl = apiBaseUrl + "xxsy/community/bookClub/app/getCommentDetail";
        // 圈内作者列表
        public static final String authorListUrl = apiBaseUrl + "xxsy/community/bookClub/app/getAuthorList";
        // 获取曝光帖子
        public static final String exposedPostUrl = apiBaseUrl + "xxsy/community/bookClub/app/getExposedPost";
        // 去帮圈（确定加圈）
        public static final String goBookClubUrl = apiBaseUrl + "xxsy/community/bookClub/app/goBookClub";
        // 查询用户贡献的帖子或评论 用于维护ugc状态
        public static final String ugcListByUserUrl = apiBaseUrl + "xxsy/community/bookClub/app/getUgcListByUser";
        // 查询用户帮圈的贡献历史
        public static final String ugcRecordByUserUrl = apiBaseUrl + "xxsy/community/bookClub/app/getUgcRecordByUser";

    }

    // 签到相关接口
    public static class SignIn {
        // 签到页面接口
        public static final String signIndexUrl = apiBaseUrl + "xxsy/user/sign/app/index";
        // 点击签到按钮签到
        public static final String doSignUrl = apiBaseUrl + "xxsy/user/sign/app/doSign";
        // 畅读卡自动签到接口
        public static final String autoSignUrl = apiBaseUrl + "xxsy/user/enjoyCard/autoSign";
    }

    /** 以下是书库首页Tab相关接口 */

    public static class BookStore {

        // 书库首页
        public static final String storeIndexUrl = apiBaseUrl + "book/stack/index";

        // 榜单首页
        public static final String rankListUrl = apiBaseUrl + "xxsy/bookstore/rank/list";

        // 榜单书籍列表
        public static final String rankBookListUrl = apiBaseUrl + "xxsy/bookstore/rank/book/list";

        // 榜单目录
        public static final String rankCatalogUrl = apiBaseUrl + "xxsy/bookstore/rank/catalog";

        // 期刊落地页
        public static final String rankListDispatchUrl = apiBaseUrl + "xxsy/bookstore/rank/listDispatch";

        // 榜单历史期刊列表
        public static final String historyRankUrl = apiBaseUrl + "xxsy/bookstore/rank/historyRank";

        // 书库首页
        public static final String bookstoreIndexUrl = apiBaseUrl + "xxsy/bookstore/index";

        // 推荐页查询
        public static final String recommendQueryUrl = apiBaseUrl + "xxsy/bookstore/recommend/query";

        // 点评人首页
        public static final String reviewerIndexUrl = apiBaseUrl + "xxsy/bookstore/reviewer/index";

        // 榜单列表 分区免费
        public static final String zoneFreeUrl = apiBaseUrl + "xxsy/bookstore/zone/free";

        // 榜单列表 分区完本
        public static final String zoneFinishUrl = apiBaseUrl + "xxsy/bookstore/zone/finish";

        // 榜单列表 分区短篇
        public static final String zoneShortUrl = apiBaseUrl + "xxsy/bookstore/zone/short";

        // 榜单列表 分区过气
        public static final String zoneGuoUrl = apiBaseUrl + "xxsy/bookstore/zone/guo";

        // 首页内容刷新限制
        public static final String indexRefreshLimitUrl = apiBaseUrl + "xxsy/bookstore/index/refresh/limit";

        // 取消推荐
        public static final String recommendCancelUrl = apiBaseUrl + "xxsy/bookstore/recommend/cancel";

        // 未成年人tab主页 广告
        public static final String youngAdUrl = apiBaseUrl + "xxsy/bookstore/index/youngAd";

        // 标签换一批
        public static final String labelsChangeUrl = apiBaseUrl + "book/stack/labels/change";

        // 一页书单
        public static final String columnBookListUrl = apiBaseUrl + "xxsy/bookstore/columnBook/listV2";

    }

    /** 以下是搜索Tab相关接口 */

    public static class Search {

        // 搜索建议
        public static final String suggestionUrl = apiBaseUrl + "book/search/suggestion?key=";

        // 搜索结果
        public static final String resultUrl = apiBaseUrl + "book/search/result?key=";

        // 热搜词
        public static final String hotWordsUrl = apiBaseUrl + "user/guest/hotWords";

        //搜索日志上报
        public static final String logUrl = apiBaseUrl + "xxsy/bookstore/log";
    }

    /** 以下是门户主站Tab相关接口 */

    public static class Homepage {

        // 推荐列表
        public static final String recommendListUrl = apiBaseUrl + "book/recommendPage/list";

        // 推荐详情
        public static final String recommendDetailUrl = apiBaseUrl + "book/recommendPage/detail";

        // 评论点赞
        public static final String commentLikeUrl = apiBaseUrl + "community/comment/like";
    }

    /**
     * The trailing ? means the caller appends the query string itself.
     */
    public static class Mission {

        // 任务总入口
        public static final String monthTicketActivityUrl = apiBaseUrl + "business/monthTicket/monthTicketActivity?";
    }

    public static class WorldNews {

        // 世界消息
        public static final String worldMsgUrl = apiBaseUrl + "book/worldMsg";
    }

    /** 以下是书籍详情页相关接口 */

    public static class BookDetail {

        // 根据bookid获取详情页数据
        public static final String detailByBookIdUrl = apiBaseUrl + "book/bookinfo/detail?cbid=";

        // 根据书籍获取推荐市场
        public static final String recommendBooksUrl = apiBaseUrl + "book/bookinfo/getRecommendBooks";

        // 根据作者获取作品
        public static final String booksByAuthorIdUrl = apiBaseUrl + "book/bookinfo/getBooksByAuthorId";

        // 书籍详情页
        public static final String detailUrl = apiBaseUrl + "xxsy/book/detail";
    }

    /** 以下是阅读页相关接口 */

    public static class ReadPage {

        //阅读页下拉章节读取查询
        public static final String queryBookInfoUrl = FlavorConfig.serverUrl + "book/readpage/auth/querybookinfo?cbid=%s";

        // 批量下载章节zip
        public static String getChaptersDownloadUrl() {
            // Reads FlavorConfig.serverUrl on each call rather than once at class initialization,
            // so it follows any later change to that value; the neighbouring fields are fixed when
            // ReadPage initializes.
            return FlavorConfig.serverUrl + "book/auth/download/chapters";
        }

        // 获取当个章节下载的url
        public static final String queryChapterLoadUrl = FlavorConfig.serverUrl + "book/index/auth/queryChapterLoad?cbid=%s";

        // 检查矫正
        public static final String correctUrl = apiBaseUrl + "xxsy/book/correct";

        // 推荐页前loop读
        public static final String recommendOverLoopUrl = apiBaseUrl + "xxsy/bookstore/recommend/over/loop";

        // 推荐页前顶读
        public static final String recommendOverTopUrl = apiBaseUrl + "xxsy/bookstore/recommend/over/top";

        // 看完本刷新推荐列表
        public static final String chapterOverUrl = FlavorConfig.serverUrl + "book/chapter/chapterOver?cbid=%s";

        //角色听的片段
        public static final String roleAudioListUrl = FlavorConfig.serverUrl + "xxsy/community/role/roleAudioList?cbid=%s&ccid=%s";

        // 看完本拉取推荐书籍
        public static final String chapterOverRecommendUrl = FlavorConfig.serverUrl + "book/chapter/chapterOverRecommend?cbid=%s";
        // 阅读页章节相关
        public static final String lastChapterUrl = apiBaseUrl + "book/chapter/lastChapter";     // 拉取最新章节
        /**
         * Ends with cbid= so the book id is appended directly; chapterListV2Url on the next line
         * is the same path without the parameter.
         */
        public static final String chapterListByBookUrl = apiBaseUrl + "book/chapter/v2/chapterList?cbid=";  // 拉取章节列表
        public static final String chapterListV2Url = apiBaseUrl + "book/chapter/v2/chapterList";
        public static final String chaptersSubscribeUrl = apiBaseUrl + "book/chapter/chaptersSubscribe"; // 批量订阅章节
        /**
         * Same string as Role.roleListUrl.
         */
        public static final String roleListUrl = apiBaseUrl + "xxsy/book/roleList"; //阅读页角色下拉列表
        /**
         * Two %s slots, filled in order with cbid and then roleType.
         */
        public static final String clearReadPageRemindUrl = apiBaseUrl + "xxsy/book/role/clearReadPageRemind?cbid=%s&roleType=%s"; //阅读页红点清空
        public static final String chaseUpdateReportUrl = apiBaseUrl + "xxsy/book/chaseUpdate/report"; //追更订阅打点
        public static final String pluginListUrl = apiBaseUrl + "book/update/getPluginList"; //获取已安装的H5小说插件
    }

    /** 以下是注册登录模块相关接口，不一定需要登录 */

    public static class UserAuth {
        // 用户个人信息接口
        public static final String personalUrl = apiBaseUrl + "user/auth/personal?";
        // 资产状态查询
        public static final String amountBalanceUrl = apiBaseUrl + "xxsy/user/amount/auth/balance";
        // 修改用户昵称
        public static final String modifyNicknameUrl = apiBaseUrl + "user/auth/modifyNickname";
        // 修改用户头像
        public static final String modifyIconUrl = apiBaseUrl + "user/auth/modifyIcon";
        // 用户关注的作者列表
        public static final String followAuthorListUrl = apiBaseUrl + "xxsy/author/followAuthorList";
        // 追更、取消追更
        public static final String followActionUrl = apiBaseUrl + "xxsy/author/followAction";
        // 作者主页接口
        public static final String homepageInfoUrl = apiBaseUrl + "xxsy/author/homepageInfo";
        // 清除追更更新提醒数字
        public static final String clearFollowReminderUrl = apiBaseUrl + "xxsy/author/clearFollowAuthorReminder";
    }

    public static class UserCenter {
        // 获取勋章墙数据
        public static final String medalAllUrl = apiBaseUrl + "user/medal/all";
        // 获取勋章墙数据v2版本
        public static final String medalAllV2Url = apiBaseUrl + "user/medal/all/v2";
        // 添加勋章
        public static final String addMedalUrl = apiBaseUrl + "user/medal/addMedal";
        // 修改自我介绍
        public static final String modifyIntroUrl = apiBaseUrl + "user/auth/modifyIntro";
    }

    public static class Honor {
        // 获取我的荣耀列表
        public static final String honorListUrl = apiBaseUrl + "book/honor/list?";
    }

    /**
     * Two sets of new-user gift endpoints: the limit pair under user/newUser and the app pair
     * under xxsy/user/app.
     */
    public static class NewUser {
        // 【新人专享礼】领取书架份数查询
        public static final String bookShelfInfoUrl = apiBaseUrl + "user/newUser/limit/bookShelf/info";
        // 【新人专享礼】领取
        public static final String pickGiftUrl = apiBaseUrl + "user/newUser/limit/pickGift";

        // 新人礼包发放接口
        public static final String grantGiftUrl = apiBaseUrl + "xxsy/user/app/grantNewUserGift";
        // 新人礼包查询接口
        public static final String hasGotGiftUrl = apiBaseUrl + "xxsy/user/app/hasGotNewUserGift";
    }

    public static class OldUserMigration {
        //老用户福利检测
        public static final String transferPageInfoUrl = apiBaseUrl + "user/transfer/getTransferPageInfo";
        //老用户福利领取
        public static final String welfareUrl = apiBaseUrl + "user/transfer/getWelfare";
    }

    /** 以下是与登录注册模块无关的杂七杂八的接口 */

    public static class Launch {
        // 首页浮层
        public static final String deepLinkUrl = apiBaseUrl + "user/getDeepLink";
        public static final String delDeepLinkUrl = apiBaseUrl + "user/delDeepLink";
        // 巨量引擎效果打点
        public static final String downloadFkpUrl = apiBaseUrl + "book/auth/download/fkp";
        // 审核开关
        public static final String switchInfoUrl = apiBaseUrl + "xxsy/user/switch/info";
    }

    public static class Feedback {

        public static final String feedbackUrl = apiBaseUrl + "user/feedback";

        /**
         * Distinct from ParamComment.uploadUrlListUrl, which uses the community/comment path and
         * ends with a fileName= query to append to.
         */
        public static final String uploadUrlListUrl = apiBaseUrl + "user/getUploadUrlList";

    }

    public static class BookComment {

        /**
         * Ends with / so a further path segment is appended; ParamComment.paraBookCommentUrl holds
         * the same string.
         */
        public static final String bookCommentUrl = apiBaseUrl + "community/bookComment/";
    }

    // 段评相关接口
    public static class ParamComment {

        // 获取段评信息区
        public static final String ugcSummaryUrl = apiBaseUrl + "community/comment/getUgcSummary?";
        // 段评 - 获取段评话题列表
        public static final String ugcTopicListUrl = apiBaseUrl + "community/comment/ugcTopicList";
        // 段评 - 添加回复
        public static final String createReplyUgcUrl = apiBaseUrl + "community/comment/createReplyUgc";
        // 段评 - 发表话题
        public static final String createTopicUgcUrl = apiBaseUrl + "community/comment/createTopicUgc";
        // 段评 - 删除话题
        public static final String deleteReviewUrl = apiBaseUrl + "community/comment/deleteReviewByUser?";
        // 段评 - 删除回复
        public static final String deleteReplyUrl = apiBaseUrl + "community/comment/deleteReplyByUser?";
        // 段评 - 获取想法卡信息详情
        public static final String userIdeaDetailUrl = apiBaseUrl + "community/comment/userIdeaDetail";
        // 段评 - 帖子(也即弹窗)
        public static final String paraBookCommentUrl = apiBaseUrl + "community/bookComment/";
        // 段评 - 点赞
        public static final String interactUgcUrl = apiBaseUrl + "community/comment/interactUgc";
        // 查询段评勋章
        public static final String userUgcAggrUrl = apiBaseUrl + "community/comment/getUserUgcAggr";
        // 查询用户贡献的段评,用于我赞过和我的段评
        public static final String paraUgcListByUserUrl = apiBaseUrl + "community/comment/getUgcListByUser";
        // 段评分享出去的H5页面
        public static final String paraCommentShareUrl = webBaseUrl + "share/paraComment";
        // 获取图片列表
        public static final String uploadUrlListUrl = apiBaseUrl + "community/comment/getUploadUrlList?fileName=";
        /* 段评评论区接口 */
        //段评评论区
        public static final String paraUgcSummaryUrl = apiBaseUrl + "xxsy/community/para/app/getUgcSummary?cbid=%s&ccid=%s";
    }

    /**
     * deleteUrl takes no path suffix, while commentPrefixUrl ends with / so a further segment is
     * appended after it.
     */
    public static class MsgCenter {

        // 获取消息中心红点
        public static final String hasNewUrl = apiBaseUrl + "msg/msgCenter/hasNew";
        // 获取消息中心评论数据
        public static final String commentUrl = apiBaseUrl + "msg/msgCenter/comment";
        // 获取消息中心点赞数据
        public static final String likeUrl = apiBaseUrl + "msg/msgCenter/like";
        // 获取消息中心通知数据
        public static final String noticeUrl = apiBaseUrl + "msg/msgCenter/notice?";
        // 删除用户收到的所有Ugc
        public static final String deleteUrl = apiBaseUrl + "msg/msgCenter/delete";
        // 删除用户收到Ugc
        public static final String commentPrefixUrl = apiBaseUrl + "msg/msgCenter/comment/";
    }

    public static class NewBookLibrary {

        // 获取书库内容
        public static final String categoryUrl = apiBaseUrl + "book/stack/category";
        // 获取分类详情
        public static final String categoryDetailUrl = apiBaseUrl + "book/stack/categoryDetail";
    }

    public static class Feed {
        // 推荐列表
        public static final String secondPageUrl = apiBaseUrl + "book/select/secondPage";
    }

    /**
     * Static initialization runs top to bottom: the field initializers first, then the static
     * block that overwrites four agreement URLs, then defaultAgreementUrl, which therefore sees
     * softwareAgreementUrl already set.
     */
    public static class H5 {

        /**
         * Non-final so the static block can replace it; the PT branch assigns this same string
         * again, the other branch a different agreement id.
         */
        public static String userAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=91&padding=0";    //用户协议
        public static String vipAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=90&padding=0";     //会员协议

        /**
         * Trailing ? leaves the report query to the caller.
         */
        public static final String reportUrl = reportBaseUrl + "h5/report?";                                 //举报页
        public static final String accountUrl = webBaseUrl + "account";                                     //我的余额页
        public static final String memberUrl = webBaseUrl + "member";                                       //会员说明页
        /**
         * Bare about page; toLocalTermsUrl maps it to the bundled about.html.
         */
        public static final String aboutUrl = h5BaseUrl + "h5/about";                                     //关于页
        /**
         * agreementId 49 is one of the ids toLocalTermsUrl maps to a local file, here
         * software.html.
         */
        public static String softwareAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=49";
        /**
         * Stays null until the static block runs, which is the only place it is assigned.
         */
        public static String thirdPartyAgreementUrl; // 第三方权益使用协议
        /**
         * Like thirdPartyAgreementUrl, only set in the static block, with an id that depends on
         * the environment.
         */
        public static String rechargeAgreementUrl; // 充值权益协议
        /**
         * Carries a fixed tucao=1 query.
         */
        public static final String helpCenterUrl = webBaseUrl + "helpCenter?tucao=1";

        /**
         * Built from FlavorConfig.oaH5Url directly and its own path is about/lawAgreement without
         * h5/, so whether toLocalTermsUrl rewrites it depends on that prefix.
         */
        public static String privacyAgreementUrl = FlavorConfig.oaH5Url + "about/lawAgreement?agreementId=47";
        public static String childAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=48";

        /**
         * Carries a versionId query; toLocalTermsUrl still maps agreementId 51 to sdk.html,
         * dropping the query.
         */
        public static final String sdkAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=51&versionId=128";

        static {
            // PT builds and the rest get different agreement ids for the same four links; both
            // branches must assign all four, since thirdPartyAgreementUrl and rechargeAgreementUrl
            // have no initializer of their own.
            if (Debug.isPtEnvironment()) {
                thirdPartyAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=84&padding=0"; // 第三方权益使用协议
                userAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=91&padding=0";    //用户协议
                vipAgreementUrl = h5BaseUrl +  "h5/about/lawAgreement?agreementId=90&padding=0";     //会员协议
                rechargeAgreementUrl = h5BaseUrl +  "h5/about/lawAgreement?agreementId=95"; // 充值权益协议
            } else {
                thirdPartyAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=74&padding=0"; // 第三方权益使用协议
                userAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=93&padding=0";    //用户协议
                vipAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=94&padding=0";     //会员协议
                rechargeAgreementUrl = h5BaseUrl + "h5/about/lawAgreement?agreementId=97"; // 充值权益协议
            }
        }

        /**
         * Copies the value softwareAgreementUrl holds at this point; reassigning
         * softwareAgreementUrl later does not change it.
         */
        public static final String defaultAgreementUrl = H5.softwareAgreementUrl; //默认协议为服务条款

        /**
         * Returns the query after the first ? as parsed by YWUrlUtil.parseQueryString, or null
         * when the URL is empty, has no query, or parsing throws.
         */
        private static Map<String, String> parseQueryParams(String url) {
            try {
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                // The ? is escaped because split takes a regex; it cuts at every ?, but only the
                // part before the first one is used here.
                String[] split = url.split("\\?");
                String urlPath = split[0];
                // A URL ending in a bare ? splits to one element, since split drops trailing empty
                // strings, and so yields null.
                if (split.length > 1) {
                    // Takes everything after the first ? from the original string, so a query
                    // holding further ? characters stays whole; for a/lawAgreement?agreementId=49
                    // this is agreementId=49.
                    String query = url.substring(urlPath.length() + 1);
                    return YWUrlUtil.parseQueryString(query);
                }
            } catch (Exception e) {
                // Failures are only printed; the caller just sees null.
                e.printStackTrace();
            }
            return null;
        }

        public static String toLocalTermsUrl(String url) {
            if (url == null) {
                return null;
            }
            // 如果当前url不是关于页，则跳转正常url
            if (!(url.contains("h5/about") || url.contains("h5/about/lawAgreement")) || url.contains("file:///android_asset")) {
                // Only URLs containing h5/about and not already pointing into the asset folder go
                // past this check. The collapse turns an empty first parameter such as x?&a=1 into
                // x?a=1, and every pass-through return applies it.
                return url.replace("?&", "?");
            }

            // h5/about/lawAgreement?agreementId=52 -> file:///android_asset/terms/order.html
            StringBuilder termsUrl = new StringBuilder();
            // Keeps the last path segment with its query, e.g.
            // .../h5/about/lawAgreement?agreementId=49 gives /lawAgreement?agreementId=49.
            String relativeUrl = url.substring(url.lastIndexOf("/"));
            termsUrl.append("file:///android_asset/").append("terms").append(relativeUrl);
            // Adds ? only when there is no query, so the &versionId below then reads
            // ?&versionId=..., which the final replace turns into ?versionId=....
            if (!relativeUrl.contains("?")) {
                termsUrl.append("?");
            }
            // Every local terms link built in termsUrl gets this fixed versionId parameter.
            termsUrl.append("&versionId=2.3.15");
            // Agreement links that do not already name lawAgreement.html pick a file by
            // agreementId; a link to lawAgreement.html goes to the else branch instead.
            if (url.contains("h5/about/lawAgreement") && !relativeUrl.contains("lawAgreement.html")) {
                //判断是哪个页面
                Map<String, String> queryParams = parseQueryParams(url);
                // With no parsable query the method falls through to the final pass-through
                // return.
                if (queryParams != null && queryParams.size() > 0) {
                    // agreementId must be present and numeric; otherwise Integer.parseInt throws
                    // NumberFormatException, which this method does not catch.
                    int agreeMentId = Integer.parseInt(queryParams.get("agreementId"));
                    String installLocalFileUrl = "file:///android_asset/terms/";
                    switch (agreeMentId) {
                        case 47: //隐私政策
                            installLocalFileUrl += "privacy.html";
                            break;
                        case 48: //儿童协议
                            installLocalFileUrl += "child.html";
                            break;
                        case 49: //服务协议
                            installLocalFileUrl += "software.html";
                            break;
                        case 50:
                            installLocalFileUrl += "userInfo.html";
                            break;
                        case 51: //sdk协议
                            installLocalFileUrl += "sdk.html";
                            break;
                        case 52: //点单协议
                            installLocalFileUrl += "order.html";
                            break;
                        default: //正常url访问
                            // Any id outside the listed cases, such as 91 or 93 used above, stays
                            // a remote URL.
                            return url.replace("?&", "?");
                    }
                    return installLocalFileUrl;
                }
            } else if (url.contains("about") && !relativeUrl.contains("about.html")) {
                return termsUrl.toString().replace("about", "about.html").replace("?&", "?");
            }
            // Reached for agreement links whose query is empty or unparsable, and for links
            // already ending in about.html.
            return url.replace("?&", "?");
        }
    }
}
