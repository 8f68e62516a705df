/*
 * Holds the backend endpoint URLs as public static strings. Each one is built once, when the class
 * initializes, by joining one of two base addresses with a path. Static fields initialize in
 * textual order, so both bases are set before any URL that uses them.
 */
package bike.school.com.xiaoan.utils;

public class HttpUitls {
    /**
     * Every URL below except getBleStates starts with this base. The joined strings are computed
     * once at class load, so assigning a new value to HttpUrl later does not change any of them.
     */
    public static String HttpUrl = "https://api-a.campusbike.example/";
    /**
     * getBleStates is the only URL built on this second base.
     */
    public static String HttpUrls = "https://api-b.campusbike.example/";
    /**
     * index and indexs resolve to the same URL, so either field reaches the same endpoint.
     */
    public static String index = HttpUrl + "api/cycling/index";
    public static String login = HttpUrl + "api/login/index";
    public static String login_code = HttpUrl + "api/login/getSmsCode";
    public static String userInfo = HttpUrl + "api/user/info";
    /**
     * oos_auth and msg_auth build identical strings from the same path.
     */
    public static String oos_auth = HttpUrl + "api/File/Authorization";
    public static String getDeposit = HttpUrl + "api/Order/deposit";
    public static String getDeposit_weixin = HttpUrl + "api/Order/wdeposit";
    public static String myInfo = HttpUrl + "api/user/myinfo";
    public static String setMessage = HttpUrl + "api/user/authentication";
    public static String weburl = HttpUrl + "api/problem/index";
    public static String shareurl = HttpUrl + "api/share/index";
    public static String moneys = HttpUrl + "api/Order/depositApply";
    public static String moneyDetial = HttpUrl + "api/user/financeLog";
    public static String tripList = HttpUrl + "api/user/tripList";
    public static String coupons = HttpUrl + "api/user/couponList";
    public static String payList = HttpUrl + "api/product/getList";
    public static String payData = HttpUrl + "api/Order/product";
    /**
     * openBike and getBleRiding resolve to the same URL.
     */
    public static String openBike = HttpUrl + "api/cycling/start";
    public static String cycl_getinfo = HttpUrl + "api/cycling/getInfo";
    public static String cycl_price = HttpUrl + "api/cycling/price";
    public static String cycl_suspend = HttpUrl + "api/cycling/suspend";
    public static String cycl_end = HttpUrl + "api/cycling/end";
    public static String cycl_stopSuspend = HttpUrl + "api/cycling/stopSuspend";
    public static String cycl_paymeninfo = HttpUrl + "api/cycling/paymentInfo";
    public static String cycl_payment = HttpUrl + "api/cycling/payment";
    public static String stoplist = HttpUrl + "api/vehicle/stopList";
    public static String bikelist = HttpUrl + "api/vehicle/getList";
    public static String msg_add = HttpUrl + "api/fault/add";
    public static String msg_auth = HttpUrl + "api/File/Authorization";
    public static String msg_getLists = HttpUrl + "api/News/getList";
    public static String msg_delNews = HttpUrl + "api/News/delNews";
    public static String msg_getCount = HttpUrl + "api/News/getCount";
    public static String indexs = HttpUrl + "api/cycling/index";
    public static String versions = HttpUrl + "api/login/version";
    public static String viewpager = HttpUrl + "api/login/is_Exhibition";
    public static String getschool = HttpUrl + "api/user/getSchool";
    /**
     * Built on HttpUrls, unlike its neighbours, so it targets the second host.
     */
    public static String getBleStates = HttpUrls + "api/cycling/is_bluetooth";//获取蓝牙连接状态
    public static String getBleRiding = HttpUrl + "api/cycling/start";//获取蓝牙是否在骑行

}
