/*
 * Collects the app's server endpoints, media query suffixes, local cache paths and small integer
 * codes in one place. Endpoints that need no session are final and fully built when the class
 * loads. Every endpoint that carries the session token is a mutable static that only setToken
 * fills, so those fields stay null until it runs and are all rebuilt each time it is called again.
 * Each built URL is a host, a path, the SERVER_DEV query start and, when it needs a session,
 * SERVER_TOKEN plus the raw token. The external storage paths are also fixed once, at class load.
 */
package com.telsano.gdchuanzhang;

import android.os.Environment;

public class Constants {

    /**
     * Opens the query string with '?', so it must come straight after the path; every later
     * parameter, SERVER_TOKEN included, is joined with '&'.
     */
    public static final String SERVER_DEV = "?dev=Android";

    /**
     * Both hosts end in '/', so the endpoint paths joined to them have no leading slash;
     * SERVER_HOST_WEB serves the url_web_* pages and SERVER_HOST the data endpoints.
     */
    public static final String SERVER_HOST_WEB = "https://app.jobcircle.example/";
    public static final String SERVER_HOST = "https://api.jobcircle.example/";

    /**
     * Image-processing suffixes added to a stored image URL; each begins with '?', so it must be
     * the first query on that URL. This one asks for a 100x100 thumbnail, the head variants ask
     * for 70x70 and 200x200, and SERVER_IMAGE_SINGLE asks for a 500-pixel-wide image.
     */
    public static final String SERVER_IMAGE = "?imageMogr2/auto-orient/thumbnail/!100x100r/interlace/1";
    public static final String SERVER_IMAGE_SINGLE = "?imageMogr2/auto-orient/thumbnail/500x/interlace/1";
    public static final String SERVER_IMAGE_HEAD_SMALL = "?imageMogr2/auto-orient/thumbnail/!70x70r/interlace/1"; //70*70
    public static final String SERVER_IMAGE_HEAD_BIG = "?imageMogr2/auto-orient/thumbnail/!200x200r/interlace/1"; //200*200
    /**
     * Suffix for a video URL that asks for a JPEG frame at offset 1, with rotation set to auto.
     */
    public static final String SERVER_VIDEO = "?vframe/jpg/offset/1/rotate/auto";

    /**
     * Query fragments that must be joined in this order: the id fragment opens the query with '?',
     * and name and url follow with '&', so any other order gives a malformed query.
     */
    public static final String SERVER_RONG_TOKEN_ID = "?id=";
    public static final String SERVER_RONG_TOKEN_NAME = "&name=";
    public static final String SERVER_RONG_TOKEN_URL = "&url=";

    public static final String SERVER_IMAGE_HEAD_UPLOAD = "";

    /**
     * Begins with '&' because in every built URL it follows SERVER_DEV; setToken puts the raw
     * token right after it.
     */
    public static final String SERVER_TOKEN = "&token=";

    /**
     * SERVER_UPDATE_APK ends in an open attname= parameter, so the caller appends a file name to
     * it.
     */
    public static final String SERVER_UPDATE = "https://qncdn.jobcircle.example/update.json";
    public static final String SERVER_UPDATE_APK = "https://qncdn.jobcircle.example/jobcircle.apk?attname=";
    /**
     * Ends in '/', so a file path can be joined directly.
     */
    public static final String SERVER_QINIU_URL = "http://qncdn.jobcircle.example/";
    public static final String SERVER_QINIU_TOKEN = "https://uptoken.jobcircle.example/uptoken.php";
    public static final String SERVER_RONG_TOKEN = "https://uptoken.jobcircle.example/rongyun_uptoken.php";

    /**
     * Like the url_* fields further down, this one is assigned in setToken and is null until then.
     */
    public static String url_get_user_basic;

    /**
     * Needs no session and is complete at class load; for example URL_LOGIN is SERVER_HOST
     * followed by "user/login?dev=Android".
     */
    public static final String URL_INDUSTRYCATEGORY = SERVER_HOST + "industrycategory/queryall" + SERVER_DEV; // 行业分类
    public static final String URL_FUNCTIONCATEGORY = SERVER_HOST + "functioncategory/query_category" + SERVER_DEV; // 岗位分类
    public static final String URL_REGISTER_CODE = SERVER_HOST + "user/register_code_request" + SERVER_DEV; // 注册 验证码
    public static final String URL_REGISTER_VERIFY = SERVER_HOST + "user/register_verify" + SERVER_DEV; //注册  验证码
    public static final String URL_REGISTER = SERVER_HOST + "user/register" + SERVER_DEV;  //注册
    public static final String URL_LOGIN = SERVER_HOST + "user/login" + SERVER_DEV; //登录
    /**
     * A non-final url_* field read before setToken runs is null, and joining a null reference with
     * a string gives the text "null", so a request built that way goes to a bogus address.
     */
    public static String url_logout; //退出登录

    public static final String URL_FINDPWD_CODE = SERVER_HOST + "user/pwdchange_code_request" + SERVER_DEV; // 找回密码 验证码
    public static final String URL_FIND_PWD = SERVER_HOST + "user/pwdchange" + SERVER_DEV; //找回密码
    public static String url_feedback; //反馈

    public static final String URL_AREA = SERVER_HOST + "area/queryall" + SERVER_DEV; //地区
    /**
     * The single-item area and position endpoints differ from the full-list ones only by path
     * (query instead of queryall or query_function).
     */
    public static final String URL_AREA_SINGLE = SERVER_HOST + "area/query" + SERVER_DEV; //地区 单个
    public static final String URL_POSITION = SERVER_HOST + "position/query_function" + SERVER_DEV; //职位 按岗位分类
    public static final String URL_POSITION_SINGLE = SERVER_HOST + "position/query" + SERVER_DEV; //职位 单个
    /**
     * The four search endpoints all sit under dynamic/search/ and differ only in the last path
     * segment.
     */
    public static String url_search_personal; // 搜索人才
    public static String url_search_recruitment; // 搜索招聘
    public static String url_search_reward; // 搜索悬赏
    public static String url_search_jobwanted; // 搜索求职

    public static String url_main_get_list_user; //主页 所有动态列表 求职动态不显示
    public static String url_main_get_list_company; //主页 所有动态列表 包含求职动态
    public static String url_main_get_circle_list_user; //圈子 关注动态列表 求职动态不显示
    public static String url_main_get_circle_list_company; //圈子 关注动态列表 包含求职动态

    /**
     * Counts and lists come in pairs: the follow pair uses myfollower paths and the fans pair uses
     * mybyfollower paths, so the two are easy to swap by mistake.
     */
    public static String url_user_count_fans; //关注 粉丝 数量
    public static String url_user_list_fans; //关注 粉丝列表
    public static String url_user_count_follow; //关注 放关注 数量
    public static String url_user_list_follow; //关注 放关注 列表

    public static String url_dynamic_unread_list; //设关注消息未读
    public static String url_user_count_newComment; //未读评论数

    /**
     * The head image and the city update do not go through user/update; setToken points them at
     * their own endpoints.
     */
    public static String url_user_update; //用户 更新
    public static String url_user_head_update; //用户 更新头像
    public static String url_user_location_update; //用户 更新所在城市
    public static String url_user_myinfo; //用户 我的信息
    public static String url_company_update; //公司 更新
    public static String url_company_myinfo; //公司 个人信息

    public static String url_dynamic_publish_life; //动态 生活 发布
    public static String url_dynamic_get_life; //动态 生活 资料
    public static String url_dynamic_publish_job; //动态 求职 发布
    public static String url_dynamic_get_job; //动态 求职 资料
    public static String url_dynamic_publish_jobwanted; //动态 求职意愿 发布
    public static String url_dynamic_update_jobwanted; //动态 求职意愿 更新
    public static String url_dynamic_get_jobwanted; //动态 求职意愿 资料
    public static String url_dynamic_publish_reward; //动态 悬赏 发布
    public static String url_dynamic_get_reward; //动态 悬赏 资料
    public static String url_dynamic_publish_project; //动态 项目 发布
    public static String url_dynamic_get_project; //动态 项目 资料
    public static String url_dynamic_publish_recruitment; //动态 招聘 发布
    public static String url_dynamic_update_recruitment; //动态 招聘 更新
    /**
     * Despite sharing a comment, url_recruitment_get and url_dynamic_get_recruitment point at
     * different endpoints (joinus/getall and joinus/get), so they are not interchangeable.
     */
    public static String url_recruitment_get; //动态 招聘 资料
    public static String url_dynamic_get_recruitment; //动态 招聘 资料
    public static String url_dynamic_publish_transmit; //动态 转发 发布
    public static String url_dynamic_get_transmit; //动态 转发 资料

    /**
     * Built on dynamic/getall, unlike the per-type dynamic getters, which use a type path plus
     * get.
     */
    public static String url_dynamic_get_single_list; //单个动态信息列表

    public static String url_dynamic_get_list_user; //用户 动态列表
    public static String url_dynamic_get_recruitment_list; //招聘 动态列表
    public static String url_home_mydynamic; //主页 我的动态列表
    public static String url_home_company; //主页 公司信息
    public static String url_home_personal; //主页 个人信息
    public static String url_home_personal_private; //主页 个人隐私信息
    public static String url_dynamic_del; //主页 删除动态
    public static String url_att_del; //主页 删除文件


    /**
     * The "my" and "other user" getters differ only in the final path segment (get/my against
     * get/user).
     */
    public static String url_experience_add; //工作 添加
    public static String url_experience_get; //工作 我的经历
    public static String url_experience_get_other; //工作 其他用户经历
    public static String url_exoerience_del; //工作 删除
    public static String url_experience_update; //工作 更新

    /**
     * Add, list and delete all sit under collect/; the list uses get/my.
     */
    public static String url_collect_add; //收藏 添加
    public static String url_collect_list; //收藏 列表
    public static String url_collect_del; //收藏 删除

    public static String url_jobwanted_get; //求职 资料
    public static String url_invitation_add; //招聘 投简历 并通知
    public static String url_invitation_get; //招聘 查看谁投简历
    public static String url_imessage_unread_getall; //简历信仰专信息 获取全部未读列表
    public static String url_imessage_send; //简历信箱 发送消息

    public static String url_comment_add; //评论 发布
    public static String url_comment_get_list; //评论 列表

    /**
     * Add and delete sit under praise/, but the list is read from a logo_circle path.
     */
    public static String url_praise_add; //喜欢 添加
    public static String url_praise_del; //喜欢 删除
    public static String url_praise_get_list; //喜欢 列表

    public static String url_follow_verify; //关注 验证
    public static String url_follow_add; //关注 添加
    public static String url_follow_del; //关注 取消

    public static String url_action_add; //行为统计 添加
    public static String url_action_query; //行为统计 查看

    /**
     * The token last passed to setToken, null before the first call; it is stored together with
     * the URLs built from it so the two stay in step.
     */
    public static String token;

    /**
     * Distinct int codes for a new, image or video item; they are compared by value, so each must
     * stay unique.
     */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Same text as CacheData.userType's starting value.
     */
    public static final String TYPE_USER = "User";

    public static final String TYPE_COMPANY = "Company";

    /**
     * Tag category codes 0 to 2; the two tag endpoints below need no session.
     */
    public static final int TYPE_TAG_COMPANY = 0;
    public static final int TYPE_TAG_FUNCTION = 1;
    public static final int TYPE_TAG_STYLE = 2;
    /**
     * Built at class load with no token, so both tag queries work before login.
     */
    public final static String URL_TAGALL = SERVER_HOST + "taglib/queryall" + SERVER_DEV; //所有所有标签
    public final static String URL_TAGLIB = SERVER_HOST + "taglib/query_category" + SERVER_DEV; //标签 分类查询

    /**
     * Worked out once, when Constants is first used, from the external storage root; touching any
     * field of this class triggers it, so the path stays fixed for the life of the process. The
     * trailing '/' lets file names be joined directly.
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/jobcircle/";

    /**
     * Each subdirectory ends in '/', and DIR_PATH sits inside VIDEO_PATH; MyApplication passes
     * IMG_PATH as the disk cache directory to both of its image loaders.
     */
    public static final String IMG_PATH = CACHE_PATH + "img/";
    public static final String VIDEO_PATH = CACHE_PATH + "video/";
    public static final String DIR_PATH = VIDEO_PATH + "dirPath/";

    /**
     * A full address with no dev or token query, usable before login.
     */
    public static final String URL_ACTIVITY_HOT = "http://app.jobcircle.example/ad/homead";

    /**
     * Stores the token and rebuilds every session URL from it; it must run after login and again
     * whenever the token changes, because otherwise the fields keep the old token. The token is
     * joined as-is, so it must already be valid inside a query string; for example the token abc
     * makes url_logout end in "user/logout?dev=Android&token=abc".
     */
    public static void setToken(String token) {
        Constants.token = token;
        url_logout = SERVER_HOST + "user/logout" + SERVER_DEV + SERVER_TOKEN + token;

        // Some assignments qualify names with Constants. and others don't; inside this class both
        // forms name the same static fields.
        url_user_myinfo = SERVER_HOST + "user/myinfo" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_company_myinfo = SERVER_HOST + "company/myinfo" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;

        url_user_update = SERVER_HOST + "user/update" + SERVER_DEV + SERVER_TOKEN + token;
        url_company_update = SERVER_HOST + "company/update" + SERVER_DEV + SERVER_TOKEN + token;

        url_user_count_follow = SERVER_HOST + "follow/myfollowercount" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_user_list_follow = SERVER_HOST + "follow/myfollower/get" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_user_count_fans = SERVER_HOST + "follow/mybyfollowercount" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_user_list_fans = SERVER_HOST + "follow/mybyfollower/get" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_user_count_newComment = SERVER_HOST + "comment/unreadcount" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        // The head image update goes through a logo_circle path, not a user/ path.
        url_user_head_update = SERVER_HOST + "logo_circle/update" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_user_location_update = SERVER_HOST + "user/refresh" + SERVER_DEV + SERVER_TOKEN + token;
        //注意 头像h和位置 使用的两个不同的接口！

        url_dynamic_publish_life = SERVER_HOST + "dynamic/life/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_dynamic_publish_job = SERVER_HOST + "dynamic/job/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_dynamic_publish_jobwanted = SERVER_HOST + "dynamic/jobhunting/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_dynamic_update_jobwanted = SERVER_HOST + "dynamic/jobhunting/update" + SERVER_DEV + SERVER_TOKEN + token;
        url_dynamic_publish_reward = SERVER_HOST + "dynamic/reward/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_dynamic_publish_project = SERVER_HOST + "dynamic/project/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_dynamic_publish_recruitment = SERVER_HOST + "dynamic/joinus/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_dynamic_update_recruitment = SERVER_HOST + "dynamic/joinus/update" + SERVER_DEV + SERVER_TOKEN + token;
        // The getall variant; the plain get for the same dynamic type is assigned further down as
        // url_dynamic_get_recruitment.
        url_recruitment_get = SERVER_HOST + "dynamic/joinus/getall" + SERVER_DEV + SERVER_TOKEN + token;
        url_dynamic_publish_transmit = SERVER_HOST + "dynamic/transmit/add" + SERVER_DEV + SERVER_TOKEN + token;

        url_experience_add = SERVER_HOST + "experience/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_experience_get = SERVER_HOST + "experience/get/my" + SERVER_DEV + SERVER_TOKEN + token;
        url_experience_update = SERVER_HOST + "experience/update" + SERVER_DEV + SERVER_TOKEN + token;
        url_exoerience_del = SERVER_HOST + "experience/del" + SERVER_DEV + SERVER_TOKEN + token;

        url_jobwanted_get = SERVER_HOST + "dynamic/jobhunting/getall" + SERVER_DEV + SERVER_TOKEN + token;

        url_invitation_add = SERVER_HOST + "invitation/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_invitation_get = SERVER_HOST + "invitation/query" + SERVER_DEV + SERVER_TOKEN + token;
        url_imessage_unread_getall = SERVER_HOST + "imessage/unread/getall" + SERVER_DEV + SERVER_TOKEN + token;
        url_dynamic_unread_list = SERVER_HOST + "dynamic/unread_list" + SERVER_DEV + SERVER_TOKEN + token;

        url_comment_add = SERVER_HOST + "comment/add" + SERVER_DEV + SERVER_TOKEN + token;

        url_comment_get_list = SERVER_HOST + "comment/queryall" + SERVER_DEV + SERVER_TOKEN + token;

        url_praise_add = SERVER_HOST + "praise/add" + SERVER_DEV + SERVER_TOKEN + token;
        url_praise_del = SERVER_HOST + "praise/del" + SERVER_DEV + SERVER_TOKEN + token;
        // The only praise URL not under praise/.
        url_praise_get_list = SERVER_HOST + "logo_circle/dynamic/query" + SERVER_DEV + SERVER_TOKEN + token;

        url_collect_list = SERVER_HOST + "collect/get/my" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_collect_add = SERVER_HOST + "collect/add" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_collect_del = SERVER_HOST + "collect/del" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;

        url_follow_verify = SERVER_HOST + "follow/isfollow" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_follow_add = SERVER_HOST + "follow/byfollower/add" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_follow_del = SERVER_HOST + "follow/byfollower/del" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;

        url_dynamic_del = SERVER_HOST + "dynamic/del" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_att_del = SERVER_HOST + "dynamic/dynamicatt/del" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_imessage_send = SERVER_HOST + "imessage/send" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;

        url_action_add = SERVER_HOST + "stat/add" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_action_query = SERVER_HOST + "stat/query" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;

        url_feedback = SERVER_HOST + "user/feedback" + SERVER_DEV + SERVER_TOKEN + token;

        // The _user fields use the no_jobhunting endpoints and the _company fields the full lists,
        // both for the whole feed and for the followed feed.
        url_main_get_list_user = SERVER_HOST + "dynamic/all_list_no_jobhunting" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_main_get_list_company = SERVER_HOST + "dynamic/all_list" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_main_get_circle_list_user = SERVER_HOST + "dynamic/follow_list_no_jobhunting" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_main_get_circle_list_company = SERVER_HOST + "dynamic/follow_list" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;

        url_dynamic_get_single_list = SERVER_HOST + "dynamic/getall" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;

        url_dynamic_get_list_user = SERVER_HOST + "dynamic/user_list" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_dynamic_get_recruitment_list = SERVER_HOST + "dynamic/joinus_list" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_dynamic_get_life = SERVER_HOST + "dynamic/life/get" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_dynamic_get_job = SERVER_HOST + "dynamic/job/get" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_dynamic_get_jobwanted = SERVER_HOST + "dynamic/jobhunting/get" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_dynamic_get_recruitment = SERVER_HOST + "dynamic/joinus/get" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_dynamic_get_reward = SERVER_HOST + "dynamic/reward/get" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_dynamic_get_project = SERVER_HOST + "dynamic/project/get" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_dynamic_get_transmit = SERVER_HOST + "dynamic/transmit/get" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;

        url_home_mydynamic = SERVER_HOST + "dynamic/mydynamic" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_home_company = SERVER_HOST + "company/baseinfo/query" + Constants.SERVER_DEV + Constants.SERVER_TOKEN + token;
        url_home_personal = SERVER_HOST + "user/baseinfo/query" + SERVER_DEV + SERVER_TOKEN + token;
        url_home_personal_private = SERVER_HOST + "user/privacyinfo/query" + SERVER_DEV + SERVER_TOKEN + token;

        url_experience_get_other = SERVER_HOST + "experience/get/user" + SERVER_DEV + SERVER_TOKEN + token;
        // Fills the field declared near the top of the class, which is easy to miss when looking
        // for every URL setToken assigns.
        url_get_user_basic = SERVER_HOST + "user/query/logo" + SERVER_DEV + SERVER_TOKEN + token;

        url_search_personal = SERVER_HOST + "dynamic/search/friend" + SERVER_DEV + SERVER_TOKEN + token;
        url_search_recruitment = SERVER_HOST + "dynamic/search/joinus" + SERVER_DEV + SERVER_TOKEN + token;
        url_search_reward = SERVER_HOST + "dynamic/search/reward" + SERVER_DEV + SERVER_TOKEN + token;
        url_search_jobwanted = SERVER_HOST + "dynamic/search/jobhunting" + SERVER_DEV + SERVER_TOKEN + token;

        //H 综合站
        url_web_fans_company = SERVER_HOST_WEB + "setting/bfollowme" + SERVER_DEV + SERVER_TOKEN + token;
        // Web pages carry the same dev and token query as the data endpoints; this group starts
        // with url_web_fans_company, and its fields are declared after the method, which Java
        // allows for static fields.
        url_web_follow_company = SERVER_HOST_WEB + "setting/bmefollow" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_fans_personal = SERVER_HOST_WEB + "setting/cfollowme" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_follow_personal = SERVER_HOST_WEB + "setting/cmefollow" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_ranking = SERVER_HOST_WEB + "setting/rank" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_about = SERVER_HOST_WEB + "setting/about" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_activity = SERVER_HOST_WEB + "setting/active" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_my_recruitment = SERVER_HOST_WEB + "company/myjob" + SERVER_DEV + SERVER_TOKEN + token;
        // The bare "company" path, without a trailing segment, is a page of its own and differs
        // from url_web_recruitment's company/job.
        url_web_company = SERVER_HOST_WEB + "company" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_recruitment = SERVER_HOST_WEB + "company/job" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_recruitment_details = SERVER_HOST_WEB + "job/details" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_comment_mine = SERVER_HOST_WEB + "talent/comment" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_comment = SERVER_HOST_WEB + "talent/bycomment" + SERVER_DEV + SERVER_TOKEN + token;
        url_web_search = SERVER_HOST_WEB + "job/search" + SERVER_DEV + SERVER_TOKEN + token;

    }

    /**
     * Fixed key text used together with the WEB_* page codes.
     */
    public static final String WEB_TAG = "web";

    /**
     * Page codes 0 to 7, counting WEB_ACTIVITY_DETAILS declared further down; each must stay
     * unique, so a new page needs 8 or higher.
     */
    public static final int WEB_ABOUT = 0;
    public static final int WEB_RANKING = 1;
    public static final int WEB_FANS = 2;
    public static final int WEB_FOLLOW = 3;
    public static final int WEB_ACTIVITY = 4;
    public static final int WEB_AGREEMENT = 5;
    public static final int WEB_MY_RECRUITMENT = 6;

    /**
     * Assigned only in setToken, so null before login.
     */
    public static String url_web_fans_company;
    public static String url_web_follow_company;
    public static String url_web_fans_personal;
    public static String url_web_follow_personal;
    public static String url_web_ranking;
    public static String url_web_about;
    public static String url_web_activity;
    public static String url_web_my_recruitment;
    public static String url_web_company;
    public static String url_web_recruitment;
    public static String url_web_recruitment_details;
    public static String url_web_comment_mine;
    public static String url_web_comment;
    public static String url_web_search;

    /**
     * The one web page URL that is final and has no dev or token query, so it can be opened before
     * login.
     */
    public static final String url_web_agreement = SERVER_HOST_WEB + "setting/agreement";

    /**
     * Continues the WEB_* sequence after WEB_MY_RECRUITMENT at 6.
     */
    public static final int WEB_ACTIVITY_DETAILS = 7;

}
