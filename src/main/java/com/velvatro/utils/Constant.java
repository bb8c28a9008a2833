/*
 * Holds app-wide static values: endpoint URLs built from one server base, JSON key names for
 * reading replies, and mutable static fields that act as process-wide shared state.
 */
package com.velvatro.utils;

import com.velvatro.items.ItemUser;

import java.util.ArrayList;

public class Constant {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SHARED_PREF = "ah_firebase";
    public static ItemUser itemUser;

    /**
     * The URLs below concatenate this during class initialisation, so reassigning it later would
     * leave them unchanged.
     */
    private static String URL_SERVER = "https://server.example/api/";
    public static String URL_LOGIN = URL_SERVER + "signin.php";
    public static String URL_REGISTER = URL_SERVER + "signup.php";
    public static String URL_GENERAL = URL_SERVER + "genral.php";
    public static String URL_HOW2USE = URL_SERVER + "howtouse.php";
    public static String URL_WELCOME = URL_SERVER + "welcome.php";
    public static String URL_AUDIO = URL_SERVER + "audio.php";
    public static String URL_NOTIFICATION = URL_SERVER + "notification.php";
    /**
     * URLs ending in "=" take a value appended directly, e.g. URL_TASK + "42" ends in
     * todayearn.php?user_id=42.
     */
    public static String URL_TASK = URL_SERVER + "todayearn.php?user_id=";
    public static String URL_CHECK_UPDATE = URL_SERVER + "checkupdate.php?version=";
    /**
     * The three parts join in order with values between: URL_PAYTM_1 + 7 + URL_PAYTM_2 + 50 +
     * URL_PAYTM_3 + t ends in paytmrequest.php?user_id=7&amount=50&type=t; the wallet-update trio
     * works the same way.
     */
    public static String URL_PAYTM_1 = URL_SERVER + "paytmrequest.php?user_id=";
    public static String URL_PAYTM_2 = "&amount=";
    public static String URL_PAYTM_3 = "&type=";
    public static String URL_EARNINGS = URL_SERVER + "myearning.php?user_id=";

    public static String URL_WALLET_UPDATE_1 = URL_SERVER + "walletupdate.php?user_id=";
    public static String URL_WALLET_UPDATE_2 = "&balance=";
    public static String URL_WALLET_UPDATE_3 = "&type=";

    /**
     * Key names in server JSON; RegisterActivity reads TAG_SUCCESS, TAG_ERROR and TAG_ERROR_CODE
     * from the signup reply.
     */
    public static String TAG_USER_ID = "userid";
    public static String TAG_USER = "User";
    public static String TAG_USERNAME = "username";
    public static String TAG_REFERREL_ID = "referrel_id";
    public static String TAG_MOBILE = "mobile";
    public static String TAG_TOTAL_BALANCE = "totalbalance";
    public static String TAG_CLICK = "click";
    public static String TAG_IMPRESSION = "impression";
    public static String TAG_REFERREL = "referrel";
    public static String TAG_INSTALL = "install";
    public static String TAG_LIMIT = "limit";
    public static String TAG_SUCCESS = "success";
    public static String TAG_ERROR_CODE = "errorCode";
    public static String TAG_ERROR = "error";
    public static String TAG_LINK = "link";

    /**
     * Fields from here down are mutable statics, one shared copy per process, holding these values
     * again only when the process starts.
     */
    public static Boolean isLoadTask = false;
    public static String firebase_token = "";

    public static int adCount = 0;
    public static double adVideo = 0.30;
    public static double adVideoCount =0.00;
    public static double adClick = 0.20;
    public static double adImpression = 0.05;
    public static double adClickCount = 0.00;
    public static double adImpressionCount = 0.00;
    public static long timer= 25000;

    public static ArrayList<String> arrayList_audio = new ArrayList<>();
}
