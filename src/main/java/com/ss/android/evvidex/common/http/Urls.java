/*
 * Builds the string constants for the app's server endpoints and web pages, all computed once when
 * the class initializes. Static fields initialize top to bottom: first the protocol and host names
 * from TestingEnvManager, then each endpoint constant. Most endpoint constants come from one of
 * the private builders: get for the API host, getWebNewUrl for the web host, getWebMobileUrl for
 * the mobile web host and getEvviDexLog for the log host. get, getWebNewUrl and getWebMobileUrl
 * check TestingEnvManager's testing-domain flag and, when it is on, put the testing prefix in
 * front of the host. A handful of constants are fixed absolute URLs that skip the builders, and
 * paths containing %s stay as patterns because the builders only concatenate.
 */
package com.ss.android.evvidex.common.http;

import com.ss.android.common.util.CommonConstants;
import com.ss.android.evvidex.common.app.AppSettingConsts;
import com.ss.android.evvidex.common.app.TestingEnvManager;

/**
 * Only static members are declared here. Each value is computed while the class initializes, so
 * the testing flag, protocol and hosts are read once. Turning the testing domain on or off
 * afterwards leaves every string below unchanged for as long as the loaded class lives.
 * TestingEnvManager and AppSettingConsts must therefore return their final values by the time Urls
 * is first touched.
 */
public class Urls extends CommonConstants {

    /**
     * A bare host name with no protocol, taken from the "photo" host setting with the given
     * default. Unlike the built constants below, it gets no scheme, no path and no testing prefix,
     * and it keeps its value whatever the testing flag is.
     */
    public static final String APP_PHOTO_DEFAULT_HOST = TestingEnvManager.getHost("photo", "photo.photoapp.example");


    /**
     * This must stay above every constant that calls a builder, because static fields initialize
     * in declaration order. A builder that ran before this line would read null, and Java string
     * concatenation turns null into the text "null" instead of throwing. The URLs would then start
     * with "null" and no error would show at load time.
     */
    public static final String HOST_PROTOCOL = TestingEnvManager.getProtocol("https://");

    /**
     * The hosts come from TestingEnvManager's host settings ("evvidex.host.api" and so on), with
     * these names as defaults. They are computed, so they stay declared above the first constant
     * that uses them; otherwise that constant would be built while the host was still null.
     */
    private final static String API_HOST = TestingEnvManager.getHost("api", "api.photoapp.example");

    /**
     * Log host used only by getEvviDexLog. The three statistics endpoints built from it carry no
     * protocol and never take the testing prefix.
     */
    private final static String LOG_HOST = TestingEnvManager.getHost("log", "log.photoapp.example");

    /**
     * Web host behind getWebNewUrl, used for in-app web views, agreement pages and bind or auth
     * pages. In testing mode the prefix is joined to this host with a dot, giving a subdomain
     * form.
     */
    private final static String HOST = TestingEnvManager.getHost("web", "photoapp.example");

    /**
     * Mobile web host, read only by getWebMobileUrl. That builder's testing form puts the prefix
     * straight before this host with no dot.
     */
    private final static String HOST_MOBILE = TestingEnvManager.getHost("mobile", "m.photoapp.example");

    private final static String TOP_HOST = TestingEnvManager.getHost("top", "top.photoapp.example");

    /**
     * This final String is set from a literal, so it is a compile-time constant that the compiler
     * inlines. Unlike the computed hosts above, it would still hold its value if moved below the
     * builders' callers. The builders insert it ahead of the host when the testing domain is
     * enabled.
     */
    private static final String HOST_TESTING_PATH = "testing";

    /**
     * Image server base: the protocol plus the image host from AppSettingConsts, read once at
     * class load. No path is appended and the testing flag is never consulted, so this value stays
     * on the configured image host in testing mode.
     */
    public static final String API_IMAGE_SERVER_URL = HOST_PROTOCOL + AppSettingConsts.INSTANCE.getAppImageHost();

    /**
     * 全屏静态图片地址
     */

    public static final String TT_APP_GET_FULLSCREEN_IMAGE_URL = "https://lf1-tccdn-tos.pstatp.com/img/%s/%s~cs_%s_q%s.jpeg";

    //反馈列表
    public static final String TC_FEEDBACK_LIST = "https://i.snssdk.com/feedback/2/list/";

    //应用提醒和日志上报
    public static final String URL_SS_APP_ALERT = "http://i.snssdk.com/service/2/app_alert/";

    /**
     * Like the other absolute URLs above it, this string is fixed, so HOST_PROTOCOL, the host
     * settings and the testing flag do not affect it. It and the alert URL use http, while the
     * feedback list uses https.
     */
    public static final String URL_SS_APP_LOG = "http://log.snssdk.com/service/2/app_log/";

    /**
     * Uses the same log.snssdk.com host as URL_SS_APP_LOG and differs only in the last path
     * segment. Moving that host means editing both strings, since nothing here derives one from
     * the other.
     */
    public static final String URL_SS_APP_LOG_CONFIG = "http://log.snssdk.com/service/2/app_log_config/";

    //***********************通用******************************
    //app启项

    public static final String TC_APP_GET_APP_LAUNCH = get("/launch");

    //获取app版本

    public static final String TC_APP_GET_APP_VERSION = get("/app-version");

    //获取欢迎页图

    public static final String TC_APP_GET_WELCOME_IMAGES = get("/2/welcome-images");

    //预览欢迎页图

    public static final String TC_PREVIEW_IMAGE = get("/welcome-display-image?version=%s");

    //***********************登录相关******************************
    //用户登录（用户名)

    public static final String TC_USER_POST_LOGIN_FORM_NAME = get("/accounts/login");

    //qq登录.

    public static final String TC_USER_QQ_LOGIN_URL = getWebNewUrl("/qq/auth");

    //第三方登录（新浪微博，微信）

    public static final String TC_USER_POST_LOGIN_FORM_OTHER = get("/accounts/login-app-sns");

    //app注册

    public static final String TC_USER_PATCH_REGISTER_FORM_APP = get("/accounts/register-app");

    //第三方注册

    public static final String TC_USER_PATCH_REGISTER_FORM_OTHER = get("/accounts/register-app-sns");

    //获取验证码（放在哪个模块?暂时放用户）

    public static final String TC_ACTIVITY_POST_CAPTCHA_IMAGE = get("/captcha/image");

    //获取验证码（放在哪个模块?暂时放用户）

    public static final String TK_POST_CAPTCHA_TUKU_SMS = get("/captcha/tc-tuku-sms");


    //***********************聊天相关******************************
    //会话列表返回数据

    public static final String TC_CHAT_CONVERSATION_LIST = get("/users/self/conversations");
    //获取聊天消息列表

    public static final String TC_CHAT_MESSAGE_LIST = get("/list/%s/messages");

    //发送消息

    public static final String TC_CHAT_POST_MESSAGE = get("/messages");

    //判断用户是否可以互相聊天

    public static final String TC_CHAT_CHATABLE = get("/auth/%s/messages");


    //***********************消息列表******************************
    //上传设备token

    public static final String TC_USER_POST_DEVICE_TOKEN = get("/device-token");

    //获取消息列表

    public static final String TC_USER_GET_NOTIFY_LIST = get("/users/self/notification-list");

    //消息列表设置

    public static final String TC_USER_NOTIFY_SETTING = get("/users/self/notify");

    //消息中心精细化数据

    public static final String TC_USER_GET_MESSAGE_COUNT = get("/users/self/news-total");


    //***********************发现列表******************************

    //获取发现列表详细信息

    public static final String TC_ACTIVITY_GET_ACTIVITYIES = get("/users/self/activities");

    // 获取4.0发现界面的关注列表的数据
    public static final String TC_ACTIVITY_GET_FOLLOWLIST = get("/4/users/self/activities");

    //发现界面的热门话题
    public static final String TC_ACTIVITY_GET_RECOMMEND = get("/2/feed-app");

    //主题。关注更多话题对应的接口

    public static final String TC_TOPIC_GET_NEW_FEEDS = get("/feed-topic");


    //***********************个人信息******************************
    //获取自己信息（暂时放用户）

    public static final String TC_USER_GET_SITES = get("/2/sites/%s");

    //个人主页图文列表（暂时放用户）

    public static final String TC_USER_GET_PICBLOG = get("/sites/%s/posts");

    public static final String TC_V2_USER_GET_PICBLOG = get("/2/sites/%s/posts");

    //获取喜欢列表（暂时放用户）

    public static final String TC_USER_GET_FAVORITES = get("/users/%s/favorites");
    // 获取个人主页作品列表（暂时放用户）

    public static final String TC_USER_GET_USER_WORKS = get("/sites/%s/works");

    /**
     * Version-2 counterpart of TC_USER_GET_FAVORITES. Both keep the user segment as an unfilled
     * %s, so each still needs one value before use.
     */
    public static final String TC_V2_USER_GET_FAVORITES = get("/2/users/%s/favorites");


    //个人主页喜欢列表

    public static final String TC_USER_GET_USER_FAVORITES = get("/sites/%s/favorites");

    //图片exif信息

    public static final String TC_USER_GET_PIC_EXIF = get("/images/%s/exif");

    //敏感词过滤
    public static final String TC_SENSITIVE_FILTER = get("/posts/words/sensitive-filter");

    //文章编辑：获取文章信息

    public static final String TC_USER_GET_POST = get("/app-posts/%s");

    //检查参数是否合法

    public static final String TC_USER_POST_CHECK_PARAMS = get("/posts/check-params");

    //发布博客

    public static final String TC_USER_POST_POST = get("/posts");

    //文章编辑：新编辑

    public static final String TC_USER_EDIT_POST = get("/posts/%s");

    //就发布/编辑发布获取collection

    public static final String TC_POST_GET_FAVORITES_LIST = get("/posts/%s/favorites");

    //获取默认标签

    public static final String TC_USER_GET_DEFAULT_TAGS = get("/post-tags");

    //上传单张图片

    public static final String TC_USER_POST_IMAGES = get("/images");
    // 上传单张图片给标签星星使用的 2.0接口
    public static final String TC_POST_TCC_IMAGES=get("/2/yt/image");
    //图片获取tags推荐标签

    public static final String TC_POST_IMAGES_GET_TAGS = get("/images/tags");

    //文章编辑：文章删除

    public static final String TC_USER_DELTE_POST_DELETE = get("/posts/%s");

    //***********************EVENT（活动）******************************
    //活动详情（发现活动列表，获得详情数据）

    public static final String TC_EVENT_GET_DETAIL = get("/2/events/%s");

    //活动投票webView

    public static final String TC_EVENT_VOTE_WEB_URL = getWebNewUrl("/app-events/%s/votes");

    // 将活动作者的联系方式与参与者绑定
    public static final String TC_EVENT_BIND_INVITE_CODE = get("/events/%s/invite-bind");
    // 获取活动作者的联系方式
    public static final String TC_EVENT_CHECK_INVITE_CODE = get("/events/%s/invite-check");

    /**
     * 字节跳动-邀请助手h5
     */
    public static final String TC_EVENT_INVITE_HELP = getWebNewUrl("/app-event/invitehelp");

    //***********************登录账户验证******************************
    // 字节跳动账号验证登录
    public static final String TC_EVENT_LARK_AUTH = getWebNewUrl("/event/bytedance-auth");

    //***********************登录首页******************************

    //登录首页，我的发布获得所有微详情文章

    public static final String TC_HISTORY_PIC_POST = get("/users/self/posts");

    /**
     * Lists the same user's posts as TC_HISTORY_PIC_POST but on the unvolumed-posts path. It has
     * no placeholder, so the built string is the complete URL.
     */
    public static final String TC_HISTORY_FILTER_PIC_POST = get("/users/self/unvolumed-posts");

    //**********************黑名单出黑名单获取拉黑名单列表******************************
// 拉黑
    public static final String TC_BLACK_LIST_PULL = get("/users/self/block/%s");
    // 出黑
    public static final String TC_BLACK_LIST_POP = get("/users/self/block/%s");
    // 黑名单列表
    public static final String TC_BLACK_LIST_LIST = get("/users/%s/block");

    //***********************用户信息******************************
    //用户的信息的对应路径

    public static final String TC_USER_GET_USERS_INFO = get("/profiles/%s");

    //用户的设置

    public static final String TC_USER_GET_USERS_SETTING = get("/users/self/settings");
    /**
     * A fixed path on the API host under the "/2" prefix. It has no %s, so the string is usable as
     * built.
     */
    public static final String TC_USER_GET_USERS_NEWS = get("/2/users/self/news");

    /**
     * A fixed self-scoped path. Like the other get results, it switches to the testing API host
     * only if the flag was on when the class loaded.
     */
    public static final String TC_IS_NEW_USER = get("/users/self/isnew");

    //用户的认证信息

    public static final String TC_USER_GET_USERS_EVENTS = get("/users/%s/events");

    //用户评论列表的url(最新评论)

    public static final String TC_USER_GET_USERS_COMMENTS = get("/users/self/comments");

    //用户评论列表的url(热门评论)

    public static final String TC_V3_USER_GET_USERS_COMMENTS = get("/4/users/self/comments");


    //粉丝信息：粉丝列表（暂时放用户）

    public static final String TC_USER_GET_FOLLOWERS = get("/sites/%s/followers");

    //关注信息：关注列表（暂时放用户）

    public static final String TC_USER_GET_FOLLOWING = get("/users/%s/following");

    //更新用户信息（暂时放用户）

    public static final String TC_USER_GET_UPDATE_INFO = get("/users/%s");

    //更新用户信息（暂时放用户）

    public static final String TC_USER_GET_UPDATE_EMAILADDRESS = get("/users/self/emailaddress");

    //更新自己头像

    public static final String TC_USER_PATCH_UPDATE_AVATAR = get("/sites/%s/logo");

    //更新用户中心封面

    public static final String TC_USER_PATCH_UPDATE_USERPAGER_COVER = get("/sites/%s/cover");

    //更新用户封面

    public static final String TC_USER_POST_UPDATE_USER_COVER = get("/2/sites/%s/cover");
    // 获取个人主页圈子列表数据

    public static final String TC_USER_GET_CIRCLE_LISTS = get("/sites/%s/topics");
    //关注取消关注

    public static final String TC_USER_UPDATE_FOLLOWING = get("/users/self/following/%s");

    //获取评论列表

    public static final String TC_USER_GET_POST_COMMENTS = get("/posts/%s/comments");
    //删除评论

    public static final String TC_USER_DELETE_COMMENTS = get("/comments/%s");

    //用户编辑首页跳转那个界面

    public static final String TC_USER_DEFAULT_MAIN_PAGE = get("/preferences/yt-default-main-page");

    //设置置顶作品

    public static final String TC_USER_ADD_TOP_WORK = get("/sites/self/topwork");

    //取消置顶作品

    public static final String TC_USER_REMOVE_TOP_WORK = get("/sites/self/untopwork");

    //***********************用户之久（lorriren）存储图片库的接口******************************
    //图片库是否绑定上everphoto

    public static final String TC_LORRIREN_IS_BIND = get("/lorriren/isbind");

    //everphoto绑定的接口

    public static final String TC_LORRIREN_BIND = get("/lorriren/dobind");


    /**
     * This is a fixed path with no placeholder, built on the API host like the other lorriren
     * endpoints above it.
     */
    public static final String TC_LORRIREN_GET_TOKEN = get("/lorriren/token");

    //everphoto入口
    public static final String TC_USER_LORRIREN_ENTRANCE = get("/lorriren/app-entry");

    //隐私和用户协议
    public static final String TC_LORRIREN_PRIVACY_TERMS = "https://web.lorriren.cn/policies/secret_privacy.html";

    /**
     * A fixed absolute https page on its own domain, which it shares with
     * TC_LORRIREN_PRIVACY_TERMS just above. Neither the testing flag nor the web host setting
     * moves either page.
     */
    public static final String TC_LORRIREN_USER_TERMS = "https://web.lorriren.cn/policies/privacy.html";


    //***********************发现（爆照）******************************
    //发现

    // The app's own web pages start with this; only their prompts reach the JS bridge.
    public static final String TC_WEB_HOST_URL = getWebNewUrl("/");

    public static final String TC_EXPLORE_WEB_URL = getWebNewUrl("/app-explore");

    //我的标签

    public static final String TC_MYTAG_WEB_URL = getWebNewUrl("/app-mytags");

    //活动的列表

    public static final String TC_EVENT_WEB_URL = getWebNewUrl("/app-events");

    //视觉（频道）

    public static final String TC_VISION_WEB_URL = getWebNewUrl("/app-vision");

    //获取视频信息

    public static final String TC_VIDEO_WEB_URL = getWebNewUrl("/%s/video");

    //视频上传认证

    public static final String TC_VIDEO_UPLOAD_AUTH = get("/videos/upload-auth");

    //上传视频的分类

    public static final String TC_VIDEO_CATEGORIES = get("/video/categories");

    //上传视频

    public static final String TC_VIDEO_UPLOAD = get("/video");

    //主题界面的发现（频道）

    public static final String TC_PHOTO_GROUP_WEB_URL = getWebNewUrl("/groups/all");

    //***********************登陆（微信/新浪/qq)******************************
    //强制绑定新浪微博

    public static final String TC_FORCE_BIND_SINA = get("/accounts/bind-app-sns?force=1&type=weibo");

    //强制绑定微信

    public static final String TC_FORCE_BIND_WECHAT = get("/accounts/bind-app-sns?force=1&type=weixin");

    //强制绑定qq

    public static final String TC_FORCE_BIND_QQ = get("/accounts/bind-app-sns?force=1&type=qq");

    //绑定微信和新浪微博接口

    public static final String TC_BIND_WECHAT_SINA = get("/accounts/bind-app-sns?type=%s");

    //绑定qq

    public static final String TC_BIND_QQ = getWebNewUrl("/qq/auth?action=bind");

    //解绑新浪微博

    public static final String TC_UNBIND_SINA = get("/users/self/weibo-connection");

    //接触绑定微信

    public static final String TC_UNBIND_WECHAT = get("/users/self/weixin-connection");

    //接触绑定qq

    public static final String TC_UNBIND_QQ = get("/users/self/qzone-connection");


    //***********************修改密码（修改/忘记)******************************
    //发送验证码短信（获取验证码）

    public static final String TC_SEND_CAPTCHA = get("/captcha/common");

    //绑定手机号

    public static final String TC_REBIND_CAPTCHA = get("/users/self/mobile-rebinding-app");

    //绑定手机号验证密码

    public static final String TC_REBIND_WITH_PASSWORD = get("/users/self/mobile-rebinding-password-modify-app");

    //重置密码（忘记密码）

    public static final String TC_RESET_PASSWORD = get("/password-app");

    //发送动态密码并登陆

    public static final String TC_REQUEST_DYNAMIC_PASSWORD = get("/captcha/login");

    //登录

    public static final String TC_LOGIN_DYNAMIC_PASSWORD = get("/accounts/login-mobile");

    //验证验证码

    public static final String TC_VERIFY_CAPTCHA = get("/captcha/verify-common");


    //***********************摄影课程列表******************************
    //课程列表

    public static final String TC_COURSE_WEB_URL = getWebNewUrl("/app-course");

    //获取线上直播素材

    public static final String WEB_URL_APP_LIVE_COURSE = getWebNewUrl("/app-live-course");

    //获取线上直课大赛

    public static final String TC_UNIVERSITY_COMPETITION_WEB_URL =getWebNewUrl("/university-competition");

    //***********************忘记密码******************************
    //修改密码的url

    public static final String TC_ACCOUNT_FORGET_WEB_URL = getWebNewUrl("/account/forget");

    /**
     * A web page on the web host rather than the API host. It therefore follows getWebNewUrl's
     * dotted testing prefix rather than the undotted form get produces.
     */
    public static final String TK_MATERIALS_AGREEMENT_BOOK = getWebNewUrl("/app-help/tuku");
    //使用协议

    public static final String TC_USER_AGREEMENT_BOOK = getWebNewUrl("/info/term");
    //隐私策略协议

    public static final String TC_APP_POLICY_AGREEMENT_URL = getWebNewUrl("/info/policy");

    // 首页banner图片

    public static final String TC_GET_DISCOVER_APP = get("/discover-app");

    //获取推荐作者信息

    public static final String TC_GET_HOT_USER = get("/users/hot");

    //喜欢和取消喜欢接口

    public static final String TC_USER_PUT_FAVORITES = get("/users/self/favorites/%s");

    //获取标签对应列表

    public static final String TC_TAG_GET_POSTS = get("/3/tags/%s/posts");
    /**
     * Version-4 variant of TC_TAG_GET_POSTS. Only the leading version segment differs, and both
     * keep one %s for the tag segment.
     */
    public static final String TC_TAG_RECOMMEND_POSTS = get("/4/tags/%s/posts");

    //查询签到状态

    public static final String TC_GET_TAGMARKS_STATUS = get("/tagmarks/status");

    //获取用户所有关注标星标签列表

    public static final String TC_V3_GET_TAG_MARK_LIST = get("/3/tagmarks");

    //签到接口

    public static final String TC_V2_TAG_POST_TAGLS = get("/2/users/self/tagmarks");
    //取消关注接口

    public static final String TC_TAG_POST_TAG = get("/users/self/tagmarks/%s");
    //获取每日最勤奋20位用户

    public static final String TC_TAG_POST_HOT_AUTHOR = get("/users/taghot");
    // 标签后台获取的精选精华标签
    public static final String TC_TAG_LIST = get("/tag-list");
    /**
     * Version-3 variant of TC_TAG_LIST. Like TC_TAG_LIST, it is a fixed path with no placeholder.
     */
    public static final String TC_TAG_LIST_VERSION_3 = get("/3/tag-list");
    //详情页标签 的数据接口

    public static final String TC_TAG_INFO = get("/tags/%s/tag-info");

    //详情页 星星的时候获取接口的数据

    public static final String TC_EQUIPMENT_INFO = get("/equipments/%s/info");
    //      /tags/{tag_name}/excellent
// 获取个人主页标星标签增加该请求
public static final String TC_TAG_EXCELLENT_LIST = get("/tags/%s/excellent");
    // 全民prop互动道具之一的获取slogan
public static final String TC_TAG_SHARE_EMOJI = get("/ac/camera/token/%s");

    // 互动道具之一的 查询Slogan
    public static final String TC_QUERY_TAG_SHARE = get("/ac/camera/token");

    // 标签详情 置顶圈子功能
    public static final String TC_TOP_POST_TO_CIRCLE = get("/tags/posts/top");

    // 标签详情 去除置顶圈子
    public static final String TC_CANCEL_TOP_TO_CIRCLE = get("/tags/posts/untop");

    // 标签详情 加精圈子
    public static final String TC_STAR_POST_TO_CIRCLE = get("/tags/excellent");

    // 话题推荐
    public static final String TC_RECOMMEND_TOPICS = get("/topic/recommend");
    // 话题搜索
    public static final String TC_TOPIC_LIST = get("/topic/list");

    // 通过博客id去获取相关的话题
    public static final String TC_DETAIL_TAG_LIST = get("/post/%s/topic/list");


    //设备标签name获取详情页对应的数据

    public static final String TC_EQUIP_POST = get("/equipments/%s/posts");
    /**
     * Version-2 form of TC_EQUIP_POST. Both keep one %s for the equipment segment and differ only
     * by the "/2" prefix.
     */
    public static final String TC_EQUIP_FEED_POST = get("/2/equipments/%s/posts");

    //设备标签name对应的Tag信息

    public static final String TC_EQUIP_AUTHOR = get("/equipments/%s/authors");
    //发现页面加入精选更多

    public static final String TC_TAG_GET_DISCOVER_CATEGORY = get("/discover/%s/category");
    //举报

    public static final String TC_POST_POSTS_REPORT = get("/posts/%s/report");

    //举报用户

    public static final String TC_POST_USERS_REPORT = get("/report/user/%s");

    //不感兴趣

    public static final String TC_POST_DISLIKE = get("/post/dislike");

    //上传人像保护协议的链接
    public static final String TC_LICENSE = get("/licence");
    // 首页关闭banner
    public static final String TC_GET_BANNER_CLOSE = get("/feed-app/banner/close");
    //首页关闭banner 拿到搜索页面顶部的title
    public static final String TC_GET_SEARCH_DEFAULT_KEY = get("/evvidex/search/default");
    //搜索
    public static final String TC_SEARCH_GET = get("/evvidex/search");
    //搜索推荐接口

    public static final String TC_SEARCHREC_GET = get("/evvidex/searchrec");

    /**
     * Search over all result types, under the "/2" prefix. It has no placeholder, so nothing in
     * the path carries the query.
     */
    public static final String  TC_GET_SEARCHREC_ALL=get("/2/search/total");
    /**
     * Post search uses the unversioned "/search" path, unlike the "/2" total and site searches
     * around it.
     */
    public static final String  TC_GET_SEARCHREC_POST=get("/search/posts");
    /**
     * Site search under "/2", the same version prefix as the total search.
     */
    public static final String  TC_GET_SEARCHREC_SITES=get("/2/search/sites");
    /**
     * Tag search, unversioned like post search.
     */
    public static final String  TC_GET_SEARCHREC_TAGS=get("/search/tags");
    /**
     * Course search sits under "/2/course" rather than "/2/search", so its path shape differs from
     * the other search constants even though they are grouped together.
     */
    public static final String  TC_GET_SEARCHREC_COURSE=get("/2/course/search/posts");

    //搜索音乐album
    public static final String  TC_GET_SEARCH_MUSICS = get("/search/musics");

    //tc-token获取

    public static final String  TC_ACCOUNTS_AUTH = get("/accounts/auth");

    //***********************************统计相关****************************
    //获取统计参数
    public static final String  TC_STATISTICS_APP_LOG_CONFIG = getEvviDexLog("/app-log-config");

    //用户操作行为统计上报
    public static final String  TC_STATISTICS_OPERATION = getEvviDexLog("/user-operation");

    //详情页面用户观看时长统计详情
    public static final String  TC_STATISTICS_IMPRESSION = getEvviDexLog("/post-impression");


    //***************************打赏需要用到的功能接口******************************
    //打赏模板
    public static final String TC_GET_REWARD_FEE_LIST=get("/rewards/fee-list");

    //打赏接口
    public static final String TC_GET_REWARD_POST_SUM_ORDER=get("/posts/%s/rewards");

    //打赏收入
    public static final String  V3_USERS_SELF_REWARDS = get("/3/users/self/rewards");

    //打赏开关

    public static final String TC_PUT_USERS_PREFERENCES_REWARD =get("/preferences/reward");


    //*****************************果粒帐户相关***********************************

    //获取个人果粒信息和目标用户的profile

    public static final String USERS_PROFILES = get("/profiles/%s");

    //获取获取短信验证码

    public static final String CAPTCHA_SMS = get("/captcha/sms");

    //获取提现的验证码

    public static final String CAPTCHA_WITHDRAWAL_SMS = get("/captcha/withdrawal-sms");

    //用户发起提现申请

    public static final String WITHDRAWALS = get("/withdrawals");


    //用户提现记录的条数

    public static final String USERS_SELF_WITHDRAWALS = get("/users/self/withdrawals");

    //绑定用户的手机号

    public static final String USERS_SELF_MOBILE_BINDING = get("/users/self/mobile-binding");

    //解绑微信

    public static final String USERS_SELF_WEIXIN_CONNECTION = get("/users/self/weixin-connection");

    //获取贡献接口

    public static final String USERS_RANK = get("/users/rank");

    //****************************评论列表*******************************************

    //获取评论列表

    public static final String V2_POSTS_COMMENTS = get("/2/posts/%s/comments");

    //评论点赞/取消点赞

    public static final String COMMENTS_X_LIKS_SELF = get("/comments/%s/likes/self");

    //二级回复列表-/comments/{commentID}/sublist

    public static final String COMMENTS_X_SUBLIST = get("/comments/%s/sublist");


    //****************************图库基本接口**********************************************
    //图库获取个人信息

    public static final String TK_GET_USER_INFO = get("/user/info");

    //图库签到接口

    public static final String TK_POST_USER_SIGN = get("/sign/tc");

    //上传到图库接口

    public static final String TK_POST_USER_POST_VOLUME = get("/post/volume");

    //图库申请协议书跳转

    public static final String TK_USER_AGREEMENT_INFO = getWebNewUrl("/%s/photos/store-image-list");
    //认证申请页面

    public static final String VERIFICATION_APPLY =getWebNewUrl("/app-authentication");

    //*****************************优秀创作者鉴定/卡片*******************************************
    //获取用户徽章和勋章

    public static final String CARDS_USER = get("/cards/%s");


    //******************************用户一次性红包*******************************************************

    //拆红包入口

    public static final String TC_RED_PACKET_TIP = get("/packets");

    //打开红包

    public static final String TC_OPEN_RED_PACKET = get("/users/self/packets");

    //红包任务完成性

    public static final String TC_ASSIGNMENT_VOICE = get("/assignment/novice");

    //红包任务

    public static final String TC_ASSIGNMENT_HONGBAO = get("/assignment/hongbao");


    /********************************首页常用**********************************/

    //主页分发红包

    public static final String TC_POST_MAIN_REDPACKET = get("/users/self/news-total-hb");

    //关闭红包角标

    public static final String TC_GET_MAIN_CLOSE_RED_PACKET = get("/assignment/closeredpacket");

    //社交指数

    public static final String USERS_NEWS_EVENT = get("/users/self/news-event");
    /**
     * Builds exactly the same string as TC_USER_GET_MESSAGE_COUNT. The two are separate constants,
     * so editing one path does not change the other.
     */
    public static final String USERS_NEWS_TOTAL = get("/users/self/news-total");

    // 展示 极光id
    public static final String DEVICE_POST = get("/device/post");
    /******************************壁纸库**************************************/

    // 获取壁纸标签列表 第一次进入界面的时候请求

    public static final String PREFERENCES_WALLPAPER_TAGS = get("/wall-paper/tags");


    // 获取更新的壁纸库的列表

    public static final String WALLPAPER_GET_WALLPAPER_LIST = get("/4/wall-paper/app");

    // 收藏和取消收藏壁纸库里面的作品

    public static final String POSTS_IMAGES_WALLPAPER = get("/posts/%s/images/%s/wallpaper");

    // 收藏者投票的接口

    public static final String USERS_WALLPAPER_REQUEST = get("/users/%s/wallpaper-request");
    // 收藏和取消收藏账号

    public static final String PREFERENCES_WALLPAPER_FOLLOWING = get("/preferences/wallpaper-following");

    // 激励弹框 是投票支持点击或者是超过五个了或者下载超过五张

    public static final String PREFERENCES_WALLPAPER_REWARD = get("/preferences/wallpaper-reward");

    // 下载壁纸的相关接口

    public static final String PREFERENCES_WALLPAPER_DOWNLOAD = get("/wall-paper/%s/download/%s?type=%s");

    // 获取我的设置界面图库订阅数据

    public static final String APP_SETTINGS = get("/app/settings");


    //****************************更多作品*********************************************************//

    // 获取后台两个标签显示

    public static final String TC_POST_RELATE_RECOMMEND = get("/relate-recommend/%s/");

    //更新浏览量

    public static final String TC_POST_USER_POST_VIEWS = get("/posts/views");

    /******************************引导评分**************************************/

    //显示评分对话框

    public static final String TC_SHOW_SCORE = get("/users/self/app-store");

    //  取消不去评分弹框

    public static final String TC_CANCEL_SCORE = get("/users/self/app-store/cancel");

    //  评分反馈

    public static final String TC_SCORE_FEEDBACK = get("/users/self/app-store/uncancel");

    /******************************视觉频道**************************************/
    //   频道数据

    public static final String TC_VISION_CHANNEL = get("/vision/tabs");
    /******************************照片课程**************************************/

    // 获取照片课程数据

    public static final String TC_PHOTO_COURSE = get("/course/tab");

    //底部导航栏切换

    public static final String TC_GET_HOME_NAVIGATE_LIST = get("/4/app-nav");

    /******************************MAIN_SQUARE**************************************/

    //TC_MAIN_SQUARE 发现 数据

    public static final String FIND_EVENTS = get("/4/events");

    //TC_MAIN_SQUARE 年度大赏 数据

    public static final String BLOG_EVENTS = get("/3/events");

    /******************************发布BLOG**************************************/

    //发布页获取组图列表

    public static final String CREATE_BLOG_GET_GROUPS = get("/users/self/groups");

    //发布页选择组图

    public static final String EDIT_BLOG_GET_UPLOADED_GROUPS = get("/posts/%s/my-groups");

    //  新编辑和新发布的公用的接口
    public static final String QRCODE = get("/qrcode");

    /******************************推荐站点和推荐用户**************************************/

    //推荐站点

    public static final String SITE_RECOMMEND = get("/site-recommend/%s/");

    //推荐用户

    public static final String USER_RECOMMEND = get("/user-recommend/");

    /******************************手机通信录**************************************/

    //上传通信录

    public static final String USER_UPLOAD_PHONE = get("/users/phone-upload");

    //获取手机通信录上面好友和非好友成员的数目

    public static final String USER_PHONE = get("/users/phone");

    //通过短信邀请好友

    public static final String USER_PHONE_INVITE = get("/users/phone-invite");

    /******************************视频相关**************************************/

    // 获取视频频道导航列表

    public static final String TC_GET_VIDEO_NAVIGATE_LIST = get("/2/app-video-nav");

    // 获取视频数据
    public static final String TC_GET_VIDEO_VIDEO_LIST = get("/video/app");

    // 获取关注视频列表
    public static final String TC_GET_VIDEO_FAV_LIST = get("/video/app/fav");

    // 获取推荐视频列表
    public static final String TC_GET_VIDEO_RECOMMEND_LIST = get("/2/video/app/recommend");

    // 获取最新视频列表
    public static final String TC_GET_VIDEO_NEW_LIST = get("/video/app/new");

    // 获取 指定视频
    public static final String TC_GET_VIDEO_RECOMMEND_VIDEO = get("/video/%s");


    // 获取 视频评论列表
    public static final String TC_GET_VIDEO_COMMENT_LIST = get("/videos/%s/comments");

    // 获取 视频评论的二级回复列表
    public static final String TC_GET_VIDEO_SUB_COMMENTS = get("/comments/%s/replies");

    // 发表 视频评论列表
    public static final String TC_POST_VIDEO_COMMENT_LIST = get("/videos/%s/comments");

    // 删除 视频评论
    public static final String TC_DELETE_VIDEO_COMMENTS = get("/2/comments/%s");

    // 删除 视频
    public static final String TC_DELETE_VIDEO = get("/video/%s");


    // 点赞 视频评论
    public static final String TC_USER_VIDEO_COMMENT_LIKE = get("/users/self/comment-likes/%s");

    // 点赞 视频
    public static final String TC_USER_VIDEO_LIKE = get("/videos/%s/likes");

    // 获取 用户 视频列表
    public static final String TC_USER_VIDEO_LIST = get("/users/%s/videos");

    // 视频 播放量
    public static final String TC_USER_VIDEO_PLAY_VIEW = get("/video/%s/view");

    // 可播放地址
    public static final String TC_USER_VIDEO_PLAYINFOS = get("/video/%s/playinfos");

    //获取 视频 标签列表
    public static final String TC_GET_VIDEO_EVENT_LIST = get("/tags/%s/videos");



    /******************************用户收藏相关**************************************/


    //收藏列表

    public static final String TC_GET_COLLECT_LIST = get("/2/users/%s/collections-app");

    //收藏帖子

    public static final String TC_POST_COLLECT_POST = get("/collections-app/%s/posts/%s");

    //取消收藏帖子

    public static final String TC_POST_COLLECT_DELETE = get("/collections-app/deletes");

    //收藏视频

    public static final String TC_POST_VIDEO_COLLECT = get("/video/collect/");



    /***********************************利用微信分享的动画**************************************/
    //无论是否分享成功都需要调用这个请求

    public static final String TC_POST_SHARE_RECALL = get("/share/recall");

    /************************************个人中心图片获取成就数据**********************************/
    //获取个人中心成就数据

    public static final String TC_SHARE_ACHIEVEMENT = get("/users/self/share-card");

    /************************************快捷评论**********************************/
    //获取快捷评论内容的接口

    public static final String TC_GET_QUICK_COMMENT= get("/quick-comment");

    /************************************底部主发布模块**********************************/

    //获取主发布按钮的引导数据

    public static final String TC_GET_MAIN_PUBLISH_GUIDE= get("/app/guide");

    //获取用户的发布色气功能
    public static final String TC_OPEN_PUBLISH= get("/newuser/open-publisher");

    /************************************音频**********************************/

    //获取音频专辑列表

    public static final String TC_GET_MUSIC_ALBUM_LIST= get("/3/yt/collections");
    //获取热门音频

    public static final String TC_HOT_MUSIC= get("/2/yt/hot-musics");

    //热门音频下面的歌曲列表

    public static final String TC_MUSIC_ALBUM_LIST= get("/yt/%s/posts");
    // 获取视频胶片的下载链接
    public static final String TC_GET_FILM_VIDEO_URL= get("/yt/%s/video");


    /************************************话题广场**********************************/
    //获取 话题广场分类

    public static final String TC_POSE_CATEGORIES= get("/pose/categories");
    //获取 所有分类标签

    public static final String TC_POSE_CATEGORY_ALL= get("/pose/%s/all");


    /************************************滤镜**********************************/
    //获取人像图谱标记

    public static final String TC_GET_FILTER_JOINT_NAME_USER= get("/filter/joint/%s");

    //获取2.0相机滤镜列表

    public static final String TC_GET_FILTER_LIST = get("/2/filter/list");

    //获取用户置顶博客

    public static final String TC_USER_TOP_POSTS = get("/sites/%s/topposts");
    //用户推荐行为

    public static final String TC_POSE_RECOMMEND_USER_ACTION = get("/recommend/user/action");

    /************************************徽章
     * 案例**********************************/

    //获取用户的徽章列表
    public static final String TC_GET_USER_CAMERA_MEDAL_LIST= get("/ac/camera/%s");

    //获取某个徽章   id 徽章  系统判断

    public static final String TC_PATCH_USER_OBTAIN_CAMERA_MEDAL= get("/ac/camera/%s/obtain");

    //佩戴徽章

    public static final String TC_PATCH_USER_ADORN_CAMERA_MEDAL= get("/ac/camera/%s/adorn");

    //取消佩戴徽章

    public static final String TC_PATCH_USER_UNADORN_CAMERA_MEDAL= get("/ac/camera/%s/unadorn");

    //相机是否打开过，灰度发布时候使用，打开过怎不弹出佩戴

    public static final String TC_GET_USER_CAMERA_READ= get("/ac/camera/read");


    /************************************CC动画值*记录长度**********************************/

    //CC动画，n张图片一次性上传

    public static final String TC_POST_SKY_ANIMATION_GEN_VIDEO= get("/skyanimation/genvideo");
    //CC动画图片上传成功后获取分享链接和图片

    public static final String TC_GET_SKY_ANIMATION_SHARE_URL= get("/skyanimation/getshareurl/%s");

    /************************************水彩*记录 ************************************/
    //获取水彩信息

    public static final String TC_GET_WATER_COLOR_INFO= get("/filter/watercolor/config");

    //水彩，n张图片一次性上传

    public static final String TC_POST_WATER_COLOR_GEN_VIDEO= get("/watercolor/genvideo");

    //获取字节跳动授权绑定状态
    public static final String TC_GET_DBOPEN_BIND_STATUS= get("/toutiao/bind-status");

    //字节跳动授权绑定
    public static final String TC_POST_DBOPEN_BIND_APP= get("/toutiao/bind-app");

    //开关打开和关闭请求
    public static final String TC_PATCH_SYNC_SWITCH_SHOW_OR_HIDE= get("/toutiao/sync");

    /************************************新电影胶片*记录 ************************************/
    //新电影胶片下载视频

    public static final String TC_NEW_FILM_VIDEO_DOWN_URL= get("/video/down/%s/%s");

    //新电影推荐列表

    public static final String TC_NEW_FILM_RECOMMEND_LIST= get("/newfilm/recommend");

    /************************************分享H5页面作品相关网页链接*************************************/
    //分享电影胶片跳转地址

    public static final String TC_MOBILE_SHARE_VIDEO_FILM= getWebMobileUrl("/photo-movie");


    private static String get(String path) {

        // The flag is read on every call, but every call in this class happens while the static
        // fields initialize. The choice between the two forms is therefore fixed once, when Urls
        // first loads.
        return TestingEnvManager.INSTANCE.isTestingDomainEnable() ?
                HOST_PROTOCOL + HOST_TESTING_PATH + API_HOST + path : HOST_PROTOCOL + API_HOST + path;
    }

    /**
     * Serves only the three statistics constants, so their values depend on LOG_HOST alone. They
     * keep the same form whatever the protocol setting or testing flag.
     */
    private static String getEvviDexLog(String path) {
        // The result has no scheme and does not look at the testing flag.
        // getEvviDexLog("/app-log-config") gives exactly "log.photoapp.example/app-log-config".
        return LOG_HOST + path;
    }

    private static String getWebNewUrl(String path) {

        // Host and path are joined first, so both branches below share the same tail and differ
        // only in what precedes it.
        String result = HOST + path;

        return TestingEnvManager.INSTANCE.isTestingDomainEnable() ? HOST_PROTOCOL + HOST_TESTING_PATH +"." + result : HOST_PROTOCOL + result;
    }

    /**
     * Builds URLs on the mobile web host. In this class only TC_MOBILE_SHARE_VIDEO_FILM is built
     * with it.
     */
    private static String getWebMobileUrl(String path) {

        // As in getWebNewUrl, host and path are joined before the protocol and any testing prefix
        // are added.
        String result = HOST_MOBILE + path;

        return TestingEnvManager.INSTANCE.isTestingDomainEnable() ? HOST_PROTOCOL + HOST_TESTING_PATH + result :
                HOST_PROTOCOL + result;
    }
    private static String getTKWebUrl(String path) {

        return TOP_HOST + path;
    }


}
