/*
 * Collects app-wide constants and a few static string helpers. The String constants are fixed key
 * and action names plus two date patterns, and the int constants are bare result codes with no
 * enum behind them, so the meaning of a number lives only in the constant's name. The validators
 * each test the whole input against a regular expression and return a boolean without checking for
 * null. getCurrVersion reads the installed package's version name through PackageManager, and
 * toString, isEmpty and isNotEmpty give one consistent treatment of null and empty strings.
 */
package com.gartetro.battery.star.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConstantUtil {

    public static final int SORT_BY_WORD = 1;// 按拼音排列
    public static final int SORT_BY_TIME = 2;// 按时间排列

    /**
     * Changing any of these string values changes every lookup that uses it, while renaming the
     * constant does not.
     */
    public static final String IS_REMEMBER = "isRemember";
    public static final String IS_FIRSTSTART = "isFirstStart";
    public static final String IS_AUTOLOGIN = "isAutoLogin";
    public static final String IS_NOVISIBLE = "isNovisible";
    /**
     * 客服名称
     */
    public static final String ALL_FRIEND = "星恒客服";
    public static final String NO_GROUP_FRIEND = "未分组好友";
    public static final String ADD_FRIEND_QEQUEST = "好友请求";
    public static final String SYS_MSG_DIS = "系统消息";
    public static final String SYS_MSG = "sysMsg";

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String IS_ONLINE = "is_online";

    public static final String APP_SHARE_REFREENCE = "Star";
    public static final String LOGIN_SET = "eim_login_set";
    /**
     * In SimpleDateFormat letters MM is the month and mm the minute, and HH is the 0 to 23 hour,
     * so swapping the case of a letter silently changes the output.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Same as DATE_FORMAT plus a space and SSS, the three-digit millisecond field; because every
     * field is zero-padded to a fixed width, the text order of formatted values matches their time
     * order.
     */
    public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss SSS";

    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String RELOGIN = "relogin";

    public static final String ACTION_RECONNECT_STATE = "action_reconnect_state";
    public static final String ACTION_SYS_MSG = "action_sys_msg";
    // SharePreferences包名
    public static final String PREFENCE_USER_STATE = "prefence_user_state";

    public static final int LOGIN_SECCESS = 0;
    public static final int LOGIN_SUCCESS = 5;
    public static final int LOGIN_ERROR = 5;
    public static final int LOGIN_FAIL = 6;
    public static final int REGISTER_SUCCESS = 1;
    public static final int REGISTER_FAIL = 2;
    public static final int LOGIN_ERROR_ACCOUNT_PASS = 3;
    public static final int LOGIN_SERVICE_FAIL = 66;//推送服务器登录失败
    public static final int SERVER_UNAVAILABLE = 4;// 服务器不通
    public static final int VALIDATE_SUCCESS = 4;// 用户名密码验证成功
    public static final int VALIDATE_FAIL = 3;// 用户名密码验证失败
    public static final int VALIDATE_PWD_SUCCESS = 7;
    public static final int VALIDATE_PWD_FAIL = 8;
    public static final int CHANGE_PWD_SUCCESS = 9;// m密码修改成功
    public static final int CHANGE_PWD_FAIL = 10;// 密码修改失败

    /**
     * 异常
     */
    public static final int UNKNOWERROR = 2;
    public static final int NETWORKERROR = 3;

    public static final String XMPP_HOST = "xmpp_host";// openfire服务器地址
    public static final String XMPP_PORT = "xmpp_port";// openfire服务器端口
    public static final String XMPP_SEIVICE_NAME = "xmpp_service_name";// openfire服务器名称

    /**
     * Both names carry the application's package as a prefix, so they stay distinct from names
     * built the same way by other apps.
     */
    public static final String MESSAGE_UNREAD_COUNT = "com.gartetro.battery.star.received_unread_msg";// 未读消息
    public static final String RECEIVED_MESSAGE = "com.gartetro.battery.star.received_msg";

    public static final String NEW_MESSAGE_ACTION = "roster.newmessage";
    public static final String RECONNECT_STATE = "reconnect_state";
    /**
     * True stands for success and false for failure, so comparing against the success value reads
     * the same as testing the flag directly.
     */
    public static final boolean RECONNECT_STATE_SUCCESS = true;
    public static final boolean RECONNECT_STATE_FAIL = false;

    public static final String ROSTER_ADDED = "roster.added";
    public static final String ROSTER_UPDATED = "roster.updated";
    public static final String ROSTER_DELETED = "roster.deleted";
    public static final String ROSTER_PRESENCE_CHANGED = "roster.presence.changed";
    /**
     * Each key string is its action string with ".key" appended; keep each pair in step when
     * editing either one.
     */
    public static final String ROSTER_ADDED_KEY = "roster.added.key";
    public static final String ROSTER_UPDATED_KEY = "roster.updated.key";
    public static final String ROSTER_DELETED_KEY = "roster.deleted.key";
    public static final String ROSTER_PRESENCE_CHANGED_KEY = "roster.presence.changed.key";
    public static final String XMPP_CONNECTION_CLOSED = "xmpp_connection_closed";
    public static final String ROSTER_SUBSCRIPTION = "roster.subscribe";
    public static final String ROSTER_SUB_FROM = "roster.subscribe.from";
    /**
     * 获取最新版本信息成功
     */
    public static final int HAS_NEW_VERSION = 1;
    public static final int IS_NEW_VERSION = 2;
    public static final String UPDATE_NEW_VERSION = "com.gartetro.battery.star.update";

    public static final String NOTICE_ID = "notice.id";
    public static final String MY_NEWS = "my.news";
    public static final String MY_NEWS_DATE = "my.news.date";
    // 主页面
    public static final String FORWARD_TO_MAINTAN_PAGE = "com.gartetro.battery.star.maintanpage";


    // 消息广播类型
    public static final String MSG_TYPE = "broadcast";

    public static final int SURE_SIGN_BATTERY_SUCCESS = 422;
    public static final int SURE_SIGN_BATTERY_FAIL = 423;

    /**
     * In this pair and the next, success and failure differ by ten (410 and 420, 310 and 320),
     * unlike the 422 and 423 just above, which differ by one.
     */
    public static final int RETURN_FACTORY_WAIT_FOR_PAY_FAIL = 420;
    public static final int RETURN_FACTORY_WAIT_FOR_PAY_SUCCESS = 410;

    public static final int RETURN_FACTORY_SIGN_FAIL = 320;
    public static final int RETURN_FACTORY_SIGN_SUCCESS = 310;


    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int SING_BATTERY_SUCCESS = 1000;
    public static final int SEND_SING_BATTERY_SUCCESS = 700;
    public static final int PAY_BATTERY_SUCCESS = 500;//拿货去售出单独确定支付
    public static final int QUERY_BATTERY_SUCCESS = 1001;
    public static final int QUERY_BATTERY_FROM_BARCODE_SUCCESS = 1002;
    public static final int QUERY_BATTERY_FROM_BARCODE_SUCCESS_3 = 1003;

    public static final int QUERY_BATTERY_OFFICE_SUCCESS = 2003;//营业厅电池编码查询
    public static final int QUERY_BATTERY_2_SUCCESS = 623;// 确定打包
    public static final int QUERY_SEND_BATTERY_SUCCESS = 523;
    public static final int QUERY_WAY_BILL_SUCCESS = 511;
    public static final int QUERY_SEND_BATTERY_3_SUCCESS = 709;


    public static final int CHECK_BATTERY_NUM_SUCCESS = 421;//查询电池数量是否正确
    public static final int CHECK_BATTERY_NUM_Fail = 431;
    public static final int QUERY_NEAR_BY_ORG_SUCCESS = 51;
    public static final int QUERY_NEAR_BY_ORG_FAIL = 52;

    public static final int SEND_BATTERY_HISTROY_SUCCESS = 1032;// 已发送记录
    public static final int PAY_FOR_SEND_BATTERY_HISTROY_SUCCESS = 1042;// 已保存记录
    public static final int PAY_HISTROY_SUCCESS = 10055;// 已缴费纪录
    public static final int SIGN_BATTERY_HISTROY_SUCCESS = 1049;// 已签收记录
    public static final int TRANSPORT_SUCCESS = 10056;// 未缴费记录
    public static final int QUERY_TRANSPORT_LIST_SUCCESS = 61;

    /**
     * 查询运单
     */
    public static final int QUERY_TRANSPORT_LIST_FAIL = 62;
    public static final int VALIDATE_USERNAME_SUCCESS = 71;// 用户名验证成功
    public static final int VALIDATE_USERNAME_FAIL = 72;// 用户名验证失败
    /**
     * Holds 1001, the same value as QUERY_BATTERY_SUCCESS; Java rejects two case labels with equal
     * constant values in one switch, so a single switch can branch on only one of them.
     */
    public static final int QUERY_CHILD_SUCCESS = 1001;

    public static final int DELETE_USERNAME_SUCCESS = 81;
    public static final int DELETE_USERNAME_FAIL = 82;
    public static final int QUERY_BANK_LIST_SUCCESS = 91;// 查询银行列表
    public static final int QUERY_BANK_LIST_FAIL = 92;// 查询银行列表

    public static final int QUERY_RETURN_FACTORY_SUCCESS = 200;
    public static final int QUERY_RETURN_FACTORY_2_SUCCESS = 210;
    public static final int ADD_RETURN_FACTORY_SUCCESS = 100;
    public static final int ADD_RETURN_FACTORY_2_SUCCESS = 110;
    public static final int CHILD_REGISTER_SUCCESS = 101;
    public static final int CHILD_REGISTER_FAIL = 102;

    public static final int INSERT_RETURN_FACTORY_FAIL = 41;
    public static final int INSERT_RETURN_FACTORY_SUCCESS = 40;

    public static final int THIRD_LOGIN_FAIL = 44;

    public static final int THIRD_LOGIN_SUCCESS = 88;

    /**
     * 售出流程的预查询
     */
    public static final int PRE_QUERY_BUSINESS = 800;
    /**
     * 售出流程的查询
     */
    public static final int QUERY_BUSINESS = 900;
    /**
     * 待取货订单列表
     */
    public static final int FETCH_WAIT_PAY_LIST = 500;
    public static final int FETCH_BLUEBOOTH_TIMES = 10;
    public static final int FETCH_AREA_SUCCESS = 13;
    public static final int MODIFY_ACCOUNT_SUCCESS = 11;
    public static final int MODIFY_ACCOUNT_FAIL = 12;
    public static final int QUERY_ACCOUNT_SUCCESS = 15;
    public static final int QUERY_ACCOUNT_FAIL = 14;
    public static final int QUERY_CAR_SUCCESS = 17;
    public static final int QUERY_DEVICE_SUCCESS = 18;
    public static final int QUERY_DEVICE_FAIL = 23;
    public static final int QUERY_DEVICES_SUCCESS = 30;
    public static final int QUERY_DEVICES_FAIL = 31;

    public static final int UPLOAD_DEVICE_INFO_SUCCESS = 19;
    public static final int UPLOAD_DEVICE_INFO_FAIL = 20;
    public static final int CHANGE_DEVICE_BARCODE_SUCCESS = 21;
    public static final int CHANGE_DEVICE_BARCODE_FAIL = 22;
    public static final int FETCH_STATICITES_SUCCESS = 3090;

    public static final int QUERY_TRANSPORT_CODE = 1033;// 查询运单详情

    public static final int QUERY_CARS_CODE = 9003;// 查询车辆列表

    public static final int BAR_CODE_RESULT = 16;
    /**
     * Success and failure are not ordered one way: WXOPENID_SUCCESS is one below its failure code,
     * while INTEGRAL_DETAIL, RECYCLING_RECORD and QUERYEDUQS have success one above failure, so
     * never derive one code from the other by adding or subtracting one.
     */
    public static final int WXOPENID_SUCCESS = 1568;
    public static final int WXOPENID_FAIL = 1569;
    public static final int INTEGRAL_DETAIL_SUCCESS = 1571;
    public static final int INTEGRAL_DETAIL_FAIL = 1570;
    /**
     * 回收明细
     */
    public static final int RECYCLING_RECORD_SUCCESS = 1573;
    public static final int RECYCLING_RECORD_FAIL = 1572;
    /**
     * 教育上缴积分
     */
    public static final int QUERYEDUQS_RECORD_SUCCESS = 1575;
    public static final int QUERYEDUQS_RECORD_FAIL = 1574;

    /**
     * Here and in the queryBpSigned1, queryBpSigned2 and BpQs pairs below, success ends in 24 and
     * failure in 23, e.g. 924 and 923.
     */
    public static final int SET_MESSAGE_READ_SUCCESS = 1724;
    public static final int SET_MESSAGE_READ_FAIL = 1723;
    public static final int SURE_SEND_BATTERY_SUCCESS = 624;// 确定接货的screen
    public static final int SURE_SEND_BATTERY_FAIL = 623;
    public static final int QUERY_FUNCTION_CODE = 5003;// 查询功能模块
    public static final int queryBpSigned1_SUCCESS = 924;
    public static final int queryBpSigned1_FAIL = 923;
    public static final int queryBpSigned2_SUCCESS = 824;
    public static final int queryBpSigned2_FAIL = 823;

    public static final int BpQs_SUCCESS = 724;
    public static final int BpQs_FAIL = 723;
    /**
     * 更新的版本
     */
    public static final int CHECK_VERSION = 6003;
    // 分页参数
    public static final String currentpage = "1";
    /**
     * Paging values are strings, not ints; Integer.parseInt gives 1 and 1000 for arithmetic, and
     * the result must be turned back into text before it is used where a string is expected.
     */
    public static final String pagesize = "1000";
    public static final int CHECK_SEND_BATTERY = 606;//手签单

    /**
     * The three device values are consecutive, so a range check from DEVICE_V1 to DEVICE_V3 covers
     * all of them.
     */
    public static final int DEVICE_V1 = 1;
    public static final int DEVICE_V2 = 2;//蓝牙
    public static final int DEVICE_V3 = 3;//merchine
    public static final String GUGLE_ERROR = "Gugle application error:";
    public static final int BILL_TYPE_PAPER = 1;// 纸质
    public static final int BILL_TYPE_VAT = 2;// 增值税发票

    /**
     * Two-digit string codes whose leading zero survives only as text; Integer.parseInt("01")
     * yields 1, so compare them as strings.
     */
    public static final String rename = "01";
    public static final String add = "00";
    public static final String remove = "02";
    public static final int containsZz = 0;

    /**
     * 验证手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        // Compiles the pattern on every call. Allowed prefixes are 130 to 139, 145, 147, 150 to
        // 159, 176 to 178 and 180 to 189, followed by exactly eight digits for eleven in all; e.g.
        // 139 plus eight digits matches, while a 146 prefix fails because only 145 and 147 are
        // accepted under 14.
        Pattern p = Pattern
                .compile("^((13[0-9]{1})|(147)|(145)|(15[0-9]{1})|(17[6-8]{1})|(18[0-9]{1}))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 验证邮箱
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        // The local part is letters and digits with optional segments joined by - or _, so a dot
        // before @ fails; after @ comes one domain label, a dot, a two- or three-letter label and
        // at most one more two-letter label, so a host ending in .com or .com.cn matches but one
        // ending in .info does not.
        String str = "^[a-zA-Z0-9]*([-_][a-zA-Z0-9]+)*@[-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 验证是不是数字字母组成的6-12位字符串
     *
     * @param contentStr
     * @return
     */
    public static boolean isCharOrNum(String contentStr) {
        // String.matches requires the whole string to match; only ASCII letters and digits of
        // length 6 to 12 pass, e.g. abc123 passes and abc12, at five characters, fails.
        String regex = "^[A-Za-z0-9]{6,12}$";
        return contentStr.matches(regex);
    }

    /**
     * @param name 验证中文名
     */
    public static boolean ChineseNameValidate(String name) {
        // The whole string must be two to eight characters from U+4E00 to U+9FA5, so a space,
        // middle dot or Latin letter makes it fail; a null name throws NullPointerException at the
        // matches call.
        String regx = "[\u4e00-\u9fa5]{2,8}";
        return name.matches(regx);
    }

    /**
     * 验证身份证
     *
     * @param text
     */
    public static boolean idCardValidate(String text) {

        // Checks shape only: 15 digits, 18 digits, or 17 digits followed by x or X; no date or
        // check-digit test is made, so any 18 digits pass and 16 digits fail.
        String regx = "[0-9]{17}x";
        String reg1 = "[0-9]{15}";
        String regX = "[0-9]{17}X";
        String regex = "[0-9]{18}";
        return text.matches(regx) || text.matches(reg1) || text.matches(regex)
                || text.matches(regX);
    }

    /**
     * 获取版本号
     */
    public static String getCurrVersion(Context mContext) {

        // Stays null if the package lookup fails, so callers get null rather than an exception.
        String currVersionName = null;
        try {
            // Flags of 0 request the basic PackageInfo, which already includes versionName.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            currVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currVersionName;

    }

    public static String toString(Object o) {
        // Null maps to the empty string; any other object uses its own toString.
        String str = "";
        if (o != null) {
            str = o.toString();
        }
        return str;
    }

    public static boolean isEmpty(String str) {
        // Blank text such as a single space is not empty here, but the four letters null are,
        // matching what String.valueOf produces for a null reference.
        return str == null || str.length() == 0 || "null".equals(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
