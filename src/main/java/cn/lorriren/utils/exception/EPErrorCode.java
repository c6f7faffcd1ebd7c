/*
 * Gathers plain int codes that EPError subclasses such as ClientError pass to their constructors,
 * grouped by name prefix into client, server and database codes. A code becomes an error only
 * through an EPError constructor, which accepts it when it lies within the 10000 values starting
 * at the chosen base. Errors then compare equal exactly when their codes match, whatever their
 * messages. Each field is a compile-time constant, so classes that read it embed the value and
 * must be recompiled when it changes.
 */
package cn.lorriren.utils.exception;

/**
 * Client codes used with ClientError must lie in 10000–19999, the block EPError accepts for
 * CLIENT_BASE_CODE; 10000 itself passes because the lower bound is checked with >=, while 51001
 * through 51102 lie above that block.
 */
public final class EPErrorCode {

    // client error, ours
    /**
     * 网络请求超时
     */
    public static final int CLIENT_SOCKET_TIMEOUT = 12101;
    /**
     * 无法解析请求的数据
     */
    public static final int CLIENT_PARSE_RESPONSE = 12201;
    /**
     * 请求得到的数据内容为空
     */
    public static final int CLIENT_EMPTY_RESPONSE = 12202;
    /**
     * 12401 and 12402 lie in the client block; ClientError.CLIENT_UNKNOWN_HTTP_METHOD is built
     * from 12402, so changing it changes which errors that constant equals.
     */
    public static final int CLIENT_API = 12401;
    public static final int CLIENT_UNKNOWN_HTTP_METHOD = 12402;
    /**
     * 没有网络
     */
    public static final int CLIENT_NO_NETWORK = 10001;
    /**
     * 未被定义的错误类型
     */
    public static final int CLIENT_NETWORK_UNKNOWN = 10000;
    /**
     * 尝试操作一个不属于你的媒体
     */
    public static final int CLIENT_OPERATE_NOT_MINE_MEDIA = 15002;

    /**
     * 手机号不能为空
     */
    public static final int CLIENT_MOBILE_EMPTY = 51001;
    /**
     * 登陸密码不能为空
     */
    public static final int CLIENT_PASSWORD_EMPTY = 51002;
    /**
     * 昵称不能 为空
     */
    public static final int CLIENT_NICK_NAME_EMPTY = 51003;
    /**
     * 验证码不能为空
     */
    public static final int CLIENT_AUTH_CODE_EMPTY = 51004;
    /**
     * 用户输入的手机号不符合规则
     */
    public static final int CLIENT_MOBILE_LENGTH = 51101;
    /**
     * 密码太短
     */
    public static final int CLIENT_PASSWORD_LENGTH_SHORT = 51102;
    /**
     * client bitmap 解码失败
     */
    public static final int CLIENT_BITMAP_DECODE_FAIL = 19000;

    /**
     * JNI create handle fail
     */
    public static final int CLIENT_CREATE_JNI_HANDLE_FAIL = 17000;

    /**
     * load model file invalid
     */
    public static final int CLIENT_LOAD_MODEL_FILE_INVALID = 17001;

    /**
     * 客户端权限不足
     */
    public static final int CLIENT_PERMISSION_DENIED = 18001;

    /**
     * 存储空间不足
     */
    public static final int CLIENT_IO_NOT_ENOUGH_SPACE = 18002;

    /**
     * 数据库没有这个tag
     */
    public static final int DB_NO_SUCH_TAG = 800001;

    // 4xx server error
    /**
     * 无效的请求参数
     */
    public static final int SERVER_INVALID_PARAM = 20001;
    /**
     * 请求参数太多
     */
    public static final int SERVER_TOO_MANY_PARAM = 20002;
    /**
     * 请求内容为空
     */
    public static final int SERVER_NO_LENGTH = 20003;
    /**
     * 请求内容长度无效
     */
    public static final int SERVER_CONTENT_LENGTH_INVALID = 20004;
    /**
     * 电话号码格式错误
     */
    public static final int SERVER_MALFORMED_PHONE_NUMBER = 20005;
    /**
     * 验证码错误
     */
    public static final int SERVER_VERIFY_CODE_ERROR = 20006;
    /**
     * 请求过于频繁
     */
    public static final int SERVER_FREQUENCY_CONTROL = 20007;
    /**
     * Fields are not in numeric order, so search the whole class before adding a code: a reused
     * value would make errors carrying either constant compare equal, since EPError compares codes
     * only.
     */
    public static final int SERVER_MOBILE_COUNTRY_CODE = 20024;
    /**
     * 没有文件数据
     */
    public static final int SERVER_NO_FILE_DATA = 20012;
    /**
     * 已存在相同 MD5 的媒体
     */
    public static final int SERVER_MD5_EXIST = 20201;
    /**
     * 无效的邀请
     */
    public static final int SERVER_INVALID_INVITE = 20108;
    /**
     * 需要升级
     */
    public static final int SERVER_NEED_UPGRADE = 20017;
    /**
     * API 不存在
     */
    public static final int SERVER_API_NOT_FOUND = 20018;
    /**
     * 20031 and 20032 follow 20030 in the 2003x run, while 20903 belongs with the 209xx codes near
     * SERVER_SEARCH_KEYWORD_EMPT.
     */
    public static final int SERVER_FEATURE_NOT_AVAILABLE = 20031;
    public static final int SERVER_FEATURE_NOT_FOR_USE = 20903;
    /**
     * 20100 opens the 201xx account codes, which run through 20125 and are declared further down
     * in no fixed order.
     */
    public static final int SERVER_USER_DISABLED = 20100;
    public static final int SERVER_MULTI_OPERATION = 20016;
    public static final int SERVER_CONCURRENCY_TRANSACTION = 20032;
    // 发送的 json 请求不合法
    public static final int SERVER_JSON_REQUEST = 20019;
    // 微信 API 的一些错误
    public static final int SERVER_WEIXIN_REQUEST = 20021;
    // QQ 登录 API 错误
    public static final int SERVER_QQ_REQUEST = 20027;

    public static final int SERVER_DATA_VALIDATATION = 20028;

    public static final int SERVER_JWT_TOKEN_EXPIRED = 20029;
    public static final int SERVER_WEIXIN_NOT_SUBSCRIBE_GZH = 20030;

    /**
     * 20011, 20013 and 20014 continue the 2001x run around 20012, declared above as
     * SERVER_NO_FILE_DATA.
     */
    public static final int SERVER_NEED_PARAM = 20011;      // 有参数缺失
    public static final int SERVER_PRIVILEGE = 20014;       // 没有相应权限
    public static final int SERVER_SMS_CODE_TOO_MANY = 20013; // 短信验证码请求过多

    /**
     * 20015 completes the 2001x run with 20011 through 20014 declared just above it.
     */
    public static final int SERVER_LOCK_TIMEOUT = 20015;    // 锁超时
    // stream 不存在
    public static final int SERVER_STREAM_NOT_EXIST = 20301;
    // 成员数超过上限
    public static final int SERVER_MAX_MEMBERS_EXCEEDE = 20305;
    // 标签数超过上限
    public static final int SERVER_MAX_TAGS_EXCEEDE = 20306;
    // 成员已存在
    public static final int SERVER_STREAM_MEMBER_EXIST = 20307;
    // 邀请人数超过上限
    public static final int SERVER_MAX_INVITEE_EXCEEDE = 20308;
    // 不是 stream 的所有者
    public static final int SERVER_NOT_STREAM_OWNE = 20303;
    // 不是 stream 的成员
    public static final int SERVER_NOT_STREAM_MEMBE = 20302;
    // stream 中的媒体不存在
    public static final int SERVER_STREAM_MEDIA_NOT_EXIST = 20310;
    // 邀请码不存在
    public static final int SERVER_STREAM_INVITECODE_NOT_EXIST = 20311;
    // 回复的评论不存在
    public static final int SERVER_REPLY_COMMENT_NOT_EXIST = 20312;
    // 不是该媒体的发布者
    public static final int SERVER_NOT_STREAM_MEDIA_POSTE = 20313;
    // 发布的媒体数超过上限
    public static final int SERVER_STREAM_MEDIA_MAX_POST_EXCEE = 20314;
    // 媒体已存在于 stream 中
    public static final int SERVER_STREAM_MEDIA_EXIST = 20315;
    /**
     * 20304 belongs to the 203xx stream run that SERVER_STREAM_NOT_EXIST opens at 20301.
     */
    public static final int SERVER_STREAM_OWNE = 20304;

    public static final int SERVER_STREAM_SECRE = 20317;
    // 目标用户不是联系人
    public static final int SERVER_TARGET_USER_NOT_CONTAC = 20319;
    // 不能修改成员
    public static final int SERVER_STREAM_CANNOT_MODIFY_MEMBER = 20320;
    // stream 不能分享
    public static final int SERVER_STREAM_NOT_ABLE_TO_SHAR = 20321;

    /**
     * 20322 to 20324 continue the 203xx run; the neighbouring 20325 for SERVER_BUNDLE_TOKE is
     * declared further down.
     */
    public static final int SERVER_BUNDLE_SEL = 20322;
    public static final int SERVER_BUNDLE_EXPIRE = 20323;
    public static final int SERVER_BUNDLE_ACCOUNT_REGISTERES = 20324;
    /**
     * 20331 lies past the stream run's last code, 20330, so this differs from
     * SERVER_BUNDLE_ACCOUNT_REGISTERES and SERVER_BUNDLE_TOKE.
     */
    public static final int SERVER_BUNDLE_TOKEN_EXPIRE = 20331;
    // 不允许此操作
    public static final int SERVER_STREAM_ACTION_NOT_ALLOWE = 20326;
    // 微信应用已下线
    public static final int SERVER_WEIXIN_APP_OFFLIN = 20327;

    // stream 不可付费
    public static final int SERVER_STREAM_IS_NOT_PAYABL = 20328;
    // stream 需要付费
    public static final int SERVER_STREAM_IS_REQUIRE_PAYMEN = 20329;
    // 评论被屏蔽
    public static final int SERVER_STREAM_FEED_COMMENT_BLOC = 20330;

    /**
     * 21000 through 21003 are offsets 1000 to 1003 from SERVER_BASE_ERROR_CODE and still inside
     * its 20000–29999 block.
     */
    public static final int SERVER_EXPIRE = 21000;          // 已过期
    public static final int SERVER_NOT_MATC = 21001;        // 不匹配
    public static final int SERVER_NO_TEXT_MATC = 21002;    // 没有匹配的文本
    public static final int SERVER_NO_FACE_MATC = 21003;    // 没有匹配的人脸

    /**
     * 21006 is offset 1006 from the server base, also inside 20000–29999.
     */
    public static final int SERVER_EXPIRED_1080 = 21006;
    /**
     * 22000 is the highest 2xxxx code here and is still below the 30000 upper bound of the server
     * block.
     */
    public static final int SERVER_PHOTO_MOVIE_STORE_ERRO = 22000;
    // 人物没有名字
    public static final int SERVER_PEOPLE_NO_NAM = 20601;
    // 人物已存在
    public static final int SERVER_PEOPLE_EXIST = 20602;
    // 人物聚类状态错误
    public static final int SERVER_PEOPLE_CLUSTER_STATU = 20603;
    // 人物状态错误
    public static final int SERVER_PEOPLE_STATU = 20604;
    /**
     * 20605 belongs to the 2060x people run of 20601 to 20607.
     */
    public static final int SERVER_PEOPLE_USER_ID_EXIST = 20605;
    // 人物不存在
    public static final int SERVER_PEOPLE_NOT_EXIST = 20606;
    // 人物聚类不存在
    public static final int SERVER_PEOPLE_CLUSTER_NOT_EXIST = 20607;
    // 搜索关键字不能为空
    public static final int SERVER_SEARCH_KEYWORD_EMPT = 20901;
    public static final int SERVER_CONTACTS_ADD_SEL = 20902;

    // 内容编码错误
    public static final int SERVER_CONTENT_ENCODING = 20023;

    // 内部服务器错误
    public static final int SERVER_INTERNA = 30005;

    /**
     * Codes 30002 to 30006 lie in the 30000–39999 block of SERVER_INTERNAL_BASE_ERROR_CODE and
     * would be rejected under SERVER_BASE_ERROR_CODE, whose block ends at 29999.
     */
    public static final int SERVER_MAINTENANC = 30004;      // 系统维护中

    public static final int SERVER_SERVER_BUS = 30006;      // 服务器繁忙

    // 超过最大循环次数
    public static final int SERVER_MAX_LOOP_EXCEEDE = 30002;

    /**
     * 20101 to 20103 continue the 201xx account run that SERVER_USER_DISABLED opens at 20100.
     */
    public static final int SERVER_USER_EXISTS = 20103;     // 账号已存在
    public static final int SERVER_PASSWORD_ERROR = 20102;
    public static final int SERVER_USER = 20101;
    public static final int SERVER_FUNC_OFFLINE = 20025;

    public static final int SERVER_CONTENT_EMPTY = 20009;
    public static final int SERVER_LENGTH_EXCEEDED = 20010;
    public static final int SERVER_INVALID_PAGINATION_PARAM = 20008;
    public static final int SERVER_NOT_FOUND = 20026;
    public static final int SERVER_USER_BINDED = 20106;
    public static final int SERVER_WEIXIN_BINDE = 20107;
    public static final int SERVER_NO_AUTH = 20104;
    public static final int SERVER_USER_NAME_VALIDATE_ERR = 20105;
    // this qq has been bound
    public static final int SERVER_QQ_BINDE = 20114;
    public static final int SERVER_QUOT = 20113;
    public static final int SERVER_AUTH_ERROR_WEIXI = 20112;
    public static final int SERVER_AUTH_SERVE = 20111;
    public static final int SERVER_INVITE_SEL = 20110;
    public static final int SERVER_INVITE = 20109;

    /**
     * 20000 equals SERVER_BASE_ERROR_CODE itself, the lowest value EPError accepts under that
     * base, because the check uses >=.
     */
    public static final int SERVER_4XX = 20000;
    // can't unbind only one oauth method
    public static final int SERVER_NO_OTHER_AUTH_METHO = 20120;

    // this third party account have been bind
    public static final int SERVER_WEIXIN_BINDED = 20117;
    // QQ 授权错误
    public static final int SERVER_AUTH_ERROR_Q = 20121;
    public static final int SERVER_AUTH_ERROR_VIP_UPGRAD = 20122;
    // 用户账号被锁定
    public static final int SERVER_USER_ACCOUNT_LOC = 20125;
    // this third party account have been bind to another
    public static final int SERVER_QQ_BINDED_TO_OTHER_ACCOUN = 20115;

    /**
     * 20118 sits in the 201xx account run, between 20117 and 20119 declared nearby.
     */
    public static final int SERVER_MOBILE_INVITE = 20118;
    // 邀请已奖励
    public static final int SERVER_INVITE_AWARDE = 20119;

    public static final int SERVER_GIONEE_BINDED_MOBIL = 20123;

    // this qq was not bound to this account
    public static final int SERVER_QQ_NOT_BOUND_TO_THIS_ACCOUN = 20116;
    // 用户邀请人数超过上限
    public static final int SERVER_MAX_USER_INVITEE_EXCEEDE = 20309;

    /**
     * 20222 belongs to the 202xx media run; 20201 is declared above and most of the other members
     * below.
     */
    public static final int SERVER_MEDIA_BLOCKE = 20222;
    public static final int SERVER_USER_SHARE_FORBIDDE = 20124;

    /**
     * 20325 is distinct from SERVER_BUNDLE_ACCOUNT_REGISTERES (20324) and
     * SERVER_BUNDLE_TOKEN_EXPIRE (20331), so errors built from them compare unequal.
     */
    public static final int SERVER_BUNDLE_TOKE = 20325;
    /**
     * 20318 fills the slot between 20317 and 20319 in the 203xx stream run.
     */
    public static final int SERVER_STREAM_SHARE_FORBIDDE = 20318;

    public static final int SERVER_MEDIA_INVALID_CONTEN = 20209;
    public static final int SERVER_MEDIA_NOT_EXIST = 20206;
    public static final int SERVER_MEDIA_EXIST = 20202;
    public static final int SERVER_NOT_MEDIA_OWNE = 20205;
    public static final int SERVER_MEDIA_OFFSET_INVALI = 20208;
    public static final int SERVER_MEDIA_CHUNK_INCOMPLET = 20204;
    public static final int SERVER_MEDIA_CHUNK_EXIST = 20203;

    /**
     * 20022 belongs to the 2002x run beside SERVER_CONTENT_ENCODING (20023) and
     * SERVER_MOBILE_COUNTRY_CODE (20024).
     */
    public static final int SERVER_MAX_MEDIA_EXCEEDED = 20022;

    // 媒体已删除
    public static final int SERVER_MEDIA_DELETE = 20217;
    public static final int SERVER_MEDIA_NOT_DELETE = 20214;

    // 重复媒体不存在
    public static final int SERVER_MEDIA_DUPLICATION_NOT_EXIST = 20216;

    /**
     * 20207 belongs to the 202xx media run like the surrounding media fields.
     */
    public static final int SERVER_MD5_PARA = 20207;

    public static final int SERVER_MEDIA_PROCESSIN = 20218;

    public static final int SERVER_MEDIA_CV_FILE_PROCESSED = 20219;

    public static final int SERVER_MEDIA_COPYRIGHT_FORBIDDE = 20220;

    /**
     * 20221 differs from SERVER_MEDIA_FILE_TOO_LARG (20211), so errors built from the two compare
     * unequal despite their similar names.
     */
    public static final int SERVER_MEDIA_FILE_TOO_LARGE = 20221;

    public static final int SERVER_MD5_INCONSISTEN = 20223;

    public static final int SERVER_MEDIA_CONCURRENT_POS = 20212;

    public static final int SERVER_MEDIA_DATA_NOT_COMPLET = 20213;

    public static final int SERVER_MEDIA_FILE_TOO_LARG = 20211;

    public static final int SERVER_MEDIA_PREVIEW_NOT_EXIST = 20210;


    /**
     * 20800 to 20807 form the payment run; each is a separate code, so errors built from two of
     * them never compare equal.
     */
    public static final int SERVER_PAYMENT_WEIXIN_REQUEST_FAILE = 20800;
    public static final int SERVER_PAYMENT_WEIXIN_QR_FAILE = 20801;
    public static final int SERVER_PAYMENT_WEIXIN_PAY_FAILE = 20802;
    public static final int SERVER_PAYMENT_SIGN_VERIFY_FAILE = 20803;
    public static final int SERVER_PAYMENT_ORDER_NOT_FOUN = 20804;

    // 订单已完成
    public static final int SERVER_PAYMENT_ORDER_ALREADY_DON = 20805;
    public static final int SERVER_PAYMENT_ACCOUNT_EMPT = 20806;
    // 账户余额不足
    public static final int SERVER_PAYMENT_ACCOUNT_LOW_BALANC = 20807;
    // 动态贴纸不可用
    public static final int SERVER_DYNAMIC_STICKER_UNAVAILABL = 20703;
    // 资源不存在
    public static final int SERVER_RESOURCE_NOT_EXIS = 20702;
    // 推荐贴纸不可用
    public static final int SERVER_REC_STICKER_UNAVAILABL = 20701;
    // 推荐海报不可用
    public static final int SERVER_REC_POSTER_UNAVAILABL = 20706;
    // poster's sentences unavailable
    public static final int SERVER_POSTER_SENTENCES_UNAVAILABL = 20705;
    // poster's feature unavailable
    public static final int SERVER_POSTER_FEATURE_UNAVAILABL = 20704;
    // 没有命中大脸
    public static final int SERVER_NO_BIG_FACE_MATC = 20708;
    // 贴纸不存在
    public static final int SERVER_STICKER_NOT_FOUN = 20709;
    // 海报缓存数据不存在
    public static final int SERVER_POSTER_CACHE_DATA_NOT_EXIS = 20707;
    // 推荐 prisma 不可用
    public static final int SERVER_REC_PRISMA_UNAVAILABL = 20710;
    /**
     * 20215 is the last field but sits in the middle of the 202xx media run, between 20214 and
     * 20216.
     */
    public static final int SERVER_MEDIA_ORIGINAL_NOT_EXIST = 20215;
}
