/*
 * Process-wide singleton that keeps app settings and two six-month purchases (language and
 * statistics) in memory, mirrored to the default SharedPreferences. initialize must run first:
 * until then the context and preferences are null, so setters only change memory and no broadcast
 * is sent. Each purchase has a flag plus a stored expiry time. The check methods turn a past
 * expiry into the expired state, and the server methods either fetch expiry dates into that state
 * or upload it. Language changes are saved and announced through Broadcasters.LanguageDidChange.
 */
package com.melvevia.learntodrive.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.melvevia.learntodrive.common.defines.AppDefine;
import com.melvevia.learntodrive.common.helper.Broadcasters;
import com.melvevia.learntodrive.common.helper.LogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModel {
    // Static instance
    private static final AppModel mInstance = new AppModel();

    /**
     * Set once by initialize; a non-null value also marks that initialization has happened.
     */
    private Context mContext = null;

    private SharedPreferences mPreferences = null;

    /**
     * Android ID read during initialize; it identifies this device in both purchase server URLs.
     */
    private String mDeviceId = "";

    /**
     * Starts empty, so the first setLanguage call always differs from it and therefore saves and
     * broadcasts.
     */
    private String mLanguage = "";

    private boolean mShowStartGuide = true;

    private boolean mShowDownloadMsg = true;

    /**
     * The purchased flag is true only while the purchase is active. Once the expiry has passed,
     * the check and setter methods clear it and set the expired flag instead.
     */
    private boolean mPurchasedLangVn = false;
    private boolean mExpiredLangVn = false;

    private boolean mPurchasedStatistic = false;
    private boolean mExpiredStatistic = false;

    private boolean mVibrateEnabled = true;
    private boolean mExplainEnabled = true;
    private boolean mIntroMsgEnabled = false;

    // Preference keys
    private static final String KeyShowStartGuide = "ShowStartGuide";
    private static final String KeyShowDownloadMsg = "ShowDownloadMsg";
    private static final String KeyIsPurchasedLangVn = "IsPurchasedLangVn";
    private static final String KeyExpiredDateLangVn = "ExpiredDateLangVn";
    private static final String KeyIsPurchasedStatistic = "IsPurchasedStatistic";
    private static final String KeyExpiredDateStatistic = "ExpiredDateStatistic";
    private static final String KeyVibrateEnabled = "VibrateEnabled";
    private static final String KeyExplainEnabled = "ExplainEnabled";
    private static final String KeyIntroMsgEnabled = "IntroMsgEnabled";
    private static final String KeyAppLanguage = "AppLanguage";

    private AppModel() {
    }

    public static AppModel getInstance() {
        return mInstance;
    }

    public void initialize(Context context) {
        // Only the first call does anything; later calls, even with another context, are ignored.
        if (mContext == null) {
            mContext = context;

            // Load app settings
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            mDeviceId = Settings.Secure.getString(context.getContentResolver(),
                                                  Settings.Secure.ANDROID_ID);
            LogHelper.log("Android device id: " + mDeviceId);

            mShowStartGuide = mPreferences.getBoolean(KeyShowStartGuide, true);
            mShowDownloadMsg = mPreferences.getBoolean(KeyShowDownloadMsg, true);

            // Expiry is checked right after the flag loads, so a purchase past its stored date is
            // cleared before the language decision below.
            mPurchasedLangVn = mPreferences.getBoolean(KeyIsPurchasedLangVn, false);
            if (mPurchasedLangVn) {
                checkExpiredLangVnStatus();
            } else {
                mExpiredLangVn = false;
            }

            mPurchasedStatistic = mPreferences.getBoolean(KeyIsPurchasedStatistic, false);
            if (mPurchasedStatistic) {
                checkExpiredStatisticStatus();
            } else {
                mExpiredStatistic = false;
            }

            mVibrateEnabled = mPreferences.getBoolean(KeyVibrateEnabled, true);
            mExplainEnabled = mPreferences.getBoolean(KeyExplainEnabled, true);
            mIntroMsgEnabled = mPreferences.getBoolean(KeyIntroMsgEnabled, false);

            // The saved language is kept only while the language purchase is active; otherwise the
            // app falls back to "de". Because mLanguage is still empty at this point, this call
            // always saves and broadcasts LanguageDidChange.
            String lang = mPreferences.getString(KeyAppLanguage, "de");
            if (isPurchasedLangVn()) {
                setLanguage(lang);
            } else {
                setLanguage("de");
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isShowStartGuide() {
        return mShowStartGuide;
    }

    public void setShowStartGuide(boolean showGuide) {
        // Writes to preferences only when the value really changes, and apply saves
        // asynchronously. Before initialize only the field changes. The other boolean setters
        // below follow the same pattern.
        if (mShowStartGuide != showGuide) {
            mShowStartGuide = showGuide;
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(KeyShowStartGuide, mShowStartGuide);
                editor.apply();
            }
        }
    }

    public boolean isShowDownloadMsg() {
        return mShowDownloadMsg;
    }

    public void setShowDownloadMsg(boolean showMsg) {
        if (mShowDownloadMsg != showMsg) {
            mShowDownloadMsg = showMsg;
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(KeyShowDownloadMsg, mShowDownloadMsg);
                editor.apply();
            }
        }
    }

    public boolean isPurchasedLangVn() {
        return mPurchasedLangVn;
    }

    /**
     * Starts a purchase lasting six months from now. Calendar keeps the day of the month, or moves
     * it to the last day of a shorter month; for example, the 31st becomes the 30th in a 30-day
     * month.
     */
    public void setPurchasedLangVn(boolean bPurchase) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.MONTH, 6);
        setPurchasedLangVn(bPurchase, cal.getTime());
    }

    /**
     * Reflects the last check or setter call; it does not read the clock again.
     */
    public boolean isExpiredLangVn() {
        return mExpiredLangVn;
    }

    public boolean isPurchasedStatistic() {
        return mPurchasedStatistic;
    }

    /**
     * Same six-month rule as the language purchase, applied to statistics.
     */
    public void setPurchasedStatistic(boolean bPurchase) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.MONTH, 6);
        setPurchasedStatistic(bPurchase, cal.getTime());
    }

    public boolean isExpiredStatistic() {
        return mExpiredStatistic;
    }

    public boolean isVibrateEnabled() {
        return mVibrateEnabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        if (mVibrateEnabled != enabled) {
            mVibrateEnabled = enabled;
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(KeyVibrateEnabled, mVibrateEnabled);
                editor.apply();
            }
        }
    }

    public boolean isExplainEnabled() {
        return mExplainEnabled;
    }

    public void setExplainEnabled(boolean enabled) {
        if (mExplainEnabled != enabled) {
            mExplainEnabled = enabled;
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(KeyExplainEnabled, mExplainEnabled);
                editor.apply();
            }
        }
    }

    public boolean isIntroMsgEnabled() {
        return mIntroMsgEnabled;
    }

    public void setIntroMsgEnabled(boolean enabled) {
        if (mIntroMsgEnabled != enabled) {
            mIntroMsgEnabled = enabled;
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(KeyIntroMsgEnabled, mIntroMsgEnabled);
                editor.apply();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Language support
    /////////////////////////////////////////////////////////////////////
    public boolean isLanguageDe() {
        return mLanguage.equals("de");
    }

    public boolean isLanguageEn() {
        return mLanguage.equals("en");
    }

    public String language() {
        return mLanguage;
    }

    /**
     * The purchase is not checked here; callers decide which languages are allowed. The broadcast
     * is sent only after initialize has supplied a context.
     */
    public void setLanguage(String lang) {
        if (!mLanguage.equals(lang)) {
            mLanguage = lang;
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KeyAppLanguage, mLanguage);
                editor.apply();
            }
            if (mContext != null) {
                Broadcasters.sendBroadcast(mContext, Broadcasters.LanguageDidChange);
            }
        }
    }

    public void toggleLanguage() {
        // Any language other than "de", including the empty value before initialize, switches to
        // "de".
        if (isLanguageDe()) {
            setLanguage("en");
        } else {
            setLanguage("de");
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Check purchase status changed
    /////////////////////////////////////////////////////////////////////
    public void checkExpiredLangVnStatus() {
        // If the flag is set but no expiry is stored, the default 0 lies in the past, so the
        // purchase counts as expired. An expiry exactly equal to now still counts as active.
        if (mPurchasedLangVn && mPreferences != null) {
            long expiredTime = mPreferences.getLong(KeyExpiredDateLangVn, 0L);
            long now = new Date().getTime();
            if (expiredTime < now) {
                // Only memory changes here. The saved flag stays true, so the next initialize runs
                // this same check again.
                mPurchasedLangVn = false;
                mExpiredLangVn = true;
            } else {
                mExpiredLangVn = false;
            }
        } else {
            mExpiredLangVn = false;
        }
    }

    public void setPurchasedLangVn(boolean bPurchase, Date expiredDate) {
        // Acts only when the flag changes. If the purchase is already active, a new expiry date
        // passed here is ignored.
        if (mPurchasedLangVn != bPurchase) {
            mPurchasedLangVn = bPurchase;
            // Without preferences, only the in-memory flag changes and the date is never checked.
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                // The date is used only when granting. Passing true with a date one day in the
                // past stores that date, sets the expired flag and saves the purchase flag as
                // false.
                if (mPurchasedLangVn) {
                    editor.putLong(KeyExpiredDateLangVn, expiredDate.getTime());
                    mExpiredLangVn = expiredDate.before(new Date());
                    mPurchasedLangVn = !mExpiredLangVn;
                }
                // When revoking, the stored date and the expired flag are left as they were.
                editor.putBoolean(KeyIsPurchasedLangVn, mPurchasedLangVn);
                editor.apply();
            }
        }
    }

    public String langVnExpiredDateString(Context context) {
        if (mPreferences != null) {
            long expiredTime = mPreferences.getLong(KeyExpiredDateLangVn, 0L);
            // Returns "" only when no date was ever stored. The date stays stored after a revoke
            // or expiry, so it is still returned then.
            if (expiredTime > 0) {
                Date expiredDt = new Date(expiredTime);
                java.text.SimpleDateFormat sdf =
                        new java.text.SimpleDateFormat("yyyy.MM.dd");
                // Formatted as yyyy.MM.dd; this is the text that updatePurchaseToServer sends.
                return sdf.format(expiredDt);
            }
        }
        return "";
    }

    /////////////////////////////////////////////////////////////////////
    // Check purchase status changed
    /////////////////////////////////////////////////////////////////////
    public void checkExpiredStatisticStatus() {
        // Same expiry rule as checkExpiredLangVnStatus, using the statistics keys.
        if (mPurchasedStatistic && mPreferences != null) {
            long expiredTime = mPreferences.getLong(KeyExpiredDateStatistic, 0L);
            long now = new Date().getTime();
            if (expiredTime < now) {
                mPurchasedStatistic = false;
                mExpiredStatistic = true;
            } else {
                mExpiredStatistic = false;
            }
        } else {
            mExpiredStatistic = false;
        }
    }

    public void setPurchasedStatistic(boolean bPurchase, Date expiredDate) {
        // Same grant and revoke rules as setPurchasedLangVn(boolean, Date), using the statistics
        // keys.
        if (mPurchasedStatistic != bPurchase) {
            mPurchasedStatistic = bPurchase;
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                if (mPurchasedStatistic) {
                    editor.putLong(KeyExpiredDateStatistic, expiredDate.getTime());
                    mExpiredStatistic = expiredDate.before(new Date());
                    mPurchasedStatistic = !mExpiredStatistic;
                }
                editor.putBoolean(KeyIsPurchasedStatistic, mPurchasedStatistic);
                editor.apply();
            }
        }
    }

    public String statisticExpiredDateString(Context context) {
        if (mPreferences != null) {
            long expiredTime = mPreferences.getLong(KeyExpiredDateStatistic, 0L);
            if (expiredTime > 0) {
                Date expiredDt = new Date(expiredTime);
                java.text.SimpleDateFormat sdf =
                        new java.text.SimpleDateFormat("yyyy.MM.dd");
                return sdf.format(expiredDt);
            }
        }
        return "";
    }

    //////////////////////////////////////////////////////////////////////////////
    // Purchase synchronization with the server
    //////////////////////////////////////////////////////////////////////////////
    public void getPurchaseFromServer() {
        // Request a JSON response from the provided URL.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        // Each call builds its own Volley queue; the device id selects this device's record on the
        // server.
        String url = AppDefine.CONST_PurchaseGetURL(mDeviceId);
        // No request body is given; the listener runs once Volley delivers the parsed JSON.
        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(url, null,
                                      new Response.Listener<JSONObject>() {
                                          @Override
                                          public void onResponse(JSONObject response) {
                                              try {
                                                  if (response != null) {
                                                      // Only a response whose error field is empty is
                                                      // applied. A missing field throws JSONException,
                                                      // which is caught below and only printed. Both
                                                      // expiry values are read as text, so a JSON null
                                                      // becomes the string "null" and then fails to parse.
                                                      if (response.get("error").equals("")) {
                                                          String ld =
                                                                  response.get("language_expire").toString();
                                                          String sd =
                                                                  response.get("statistic_expire").toString();
                                                          handlePurchase(ld, sd);
                                                      }
                                                  }
                                              } catch (JSONException e) {
                                                  e.printStackTrace();
                                              }
                                          }
                                      }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures are only logged, and the purchase state is left
                // unchanged.
                LogHelper.log("getPurchaseFromServer error: " + error.toString());
            }
        });
        queue.add(jsonRequest);
    }

    public void updatePurchaseToServer(String signature) {
        // A product that is not currently purchased is sent as an empty string, whatever date is
        // stored for it.
        String expiredLang = mPurchasedLangVn ? langVnExpiredDateString(mContext) : "";
        String expiredStat = mPurchasedStatistic ? statisticExpiredDateString(mContext) : "";

        // Request a JSON response from the provided URL.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        String url =
                AppDefine.CONST_PurchaseUpdateURL(mDeviceId, expiredLang, expiredStat, signature);
        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is only logged; nothing in memory or preferences changes.
                        LogHelper.log("updatePurchaseToServer ret: " + response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogHelper.log("updatePurchaseToServer error: " + error.toString());
                    }
                });
        queue.add(jsonRequest);
    }

    /**
     * Applies each expiry date the server returned; an empty or unreadable date changes nothing.
     */
    private void handlePurchase(String expiredLang, String expiredStat) {
        // Server dates are parsed with the pattern in AppDefine.CONST_DateFormat, using the US
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(AppDefine.CONST_DateFormat, Locale.US);
        try {
            if (!expiredLang.isEmpty()) {
                // This goes through the setter, so nothing happens if the language purchase is
                // already active, and a past date leaves the purchase marked expired.
                setPurchasedLangVn(true, sdf.parse(expiredLang));
            }
        } catch (ParseException e) {
            LogHelper.log("handlePurchase language: " + e.getMessage());
        }
        // Separate try blocks mean a bad language date does not stop the statistics date from
        // being applied.
        try {
            if (!expiredStat.isEmpty()) {
                setPurchasedStatistic(true, sdf.parse(expiredStat));
            }
        } catch (ParseException e) {
            LogHelper.log("handlePurchase statistic: " + e.getMessage());
        }
    }
}
