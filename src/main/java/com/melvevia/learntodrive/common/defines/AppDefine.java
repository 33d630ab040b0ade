/*
 * Holds app-wide constants and builds server and store URLs from them. Every server URL starts
 * from CONST_AppURL, which is read once when the class loads, and purchase requests also carry
 * CONST_DeviceType. The private constructor keeps the class from being instantiated.
 */
package com.melvevia.learntodrive.common.defines;

public class AppDefine {

    // App Product /////////////////////////////////////////////////////////////////////////////////

    // Variables Define ////////////////////////////////////////////////////////////////////////////

    public static final String CONST_ProductLangVn = "vn.com.sgo.learntodrive.product.langvn";

    public static final String CONST_ProductStatistic = "vn.com.sgo.learntodrive.product.statistic";

    // App Constants ///////////////////////////////////////////////////////////////////////////////

    // Variables Define ////////////////////////////////////////////////////////////////////////////

    public static final int CONST_ExamFailedPoints = 10;

    public static final String CONST_LanguageEn = "en";

    public static final String CONST_LanguageDe = "de";

    public static final String CONST_DateFormat = "yyyy.MM.dd";

    /**
     * CONST_LicenseListExt below holds a subset of these codes, without C, CE, C1 and Mofa.
     */
    public static final String[] CONST_LicenseList = {"B", "A", "A2", "A1", "AM", "C", "CE", "C1", "L", "T", "Mofa"};

    public static final String[] CONST_LicenseListExt = {"B", "A", "A2", "A1", "AM", "L", "T"};

    // Web Constants ///////////////////////////////////////////////////////////////////////////////

    // Variables Define ////////////////////////////////////////////////////////////////////////////

    /**
     * The system property learntodrive.appurl points the app at another server, such as a local
     * stand-in.
     */
    public static final String CONST_AppURL = System.getProperty("learntodrive.appurl", "https://apps.provider.example/fuehrerschein");

    /**
     * Sent as the device_type parameter of both purchase requests.
     */
    public static final String CONST_DeviceType = "android" + "782722488";

    // Static Method - Basic ///////////////////////////////////////////////////////////////////////

    public static String CONST_SubscriptionsURL(String aPackageName, String aProductId) {
        // The argument order differs from the query order: aProductId fills sku and aPackageName
        // fills package.
        return String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", aProductId, aPackageName);
    }

    // Static Method - HD Video, Image //////////////////////////////////////////////////////////////

    public static String CONST_HDVideoURL(String aFileId) {
        // Appends the file id to a fixed path under the base URL; for example, id "a.mp4" gives
        // the base followed by "/videos/hd/a.mp4". The image variant below works the same way
        // under "/images/hd/".
        return String.format("%s/videos/hd/%s", CONST_AppURL, aFileId);
    }

    public static String CONST_HDImageURL(String aFileId) {
        return String.format("%s/images/hd/%s", CONST_AppURL, aFileId);
    }

    // Static Method - Purchase ////////////////////////////////////////////////////////////////////

    public static String CONST_PurchaseGetURL(String aDeviceId) {
        return String.format("%s/purchase_get.php?device_id=%s&device_type=%s", CONST_AppURL, aDeviceId, CONST_DeviceType);
    }

    /**
     * All five values go into the query string in parameter order, with the device type placed
     * between the device id and the language expiry.
     */
    public static String CONST_PurchaseUpdateURL(String aDeviceId, String aLanguageExpire, String aStatisticExpire, String aOrderId) {
        return String.format("%s/purchase_update.php?device_id=%s&device_type=%s&language_expire=%s&statistic_expire=%s&order_id=%s", CONST_AppURL, aDeviceId, CONST_DeviceType, aLanguageExpire, aStatisticExpire, aOrderId);
    }

    // Basic Functions ///////////////////////////////////////////////////////////////////////////

    private AppDefine() {

    }
}
