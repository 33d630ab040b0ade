/*
 * Process-wide singleton holding the chosen driving licence and whether the extended licence list
 * is in use; both are saved in the default SharedPreferences. The constructor copies the two
 * licence lists from AppDefine. initialize loads the saved state once and replaces any licence
 * missing from the active list with that list's first entry. Changes are announced through
 * Broadcasters.LicenseDidChange.
 */
package com.melvevia.learntodrive.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppDefine;
import com.melvevia.learntodrive.common.helper.Broadcasters;

import java.util.Arrays;
import java.util.LinkedList;

public class DriveModel {
    // Static instance
    private static final DriveModel mInstance = new DriveModel();

    private Context mContext = null;

    private SharedPreferences mPreferences = null;

    /**
     * Starts empty, so the first setDriveLicense call with a non-empty licence always saves and
     * broadcasts.
     */
    private String mDriveLicense = "";

    private boolean mIsLicenseExt = false;

    /**
     * Filled once in the constructor. licenseList returns these lists directly, so any change a
     * caller makes to them changes the model too.
     */
    private LinkedList<String> mLstLicense = new LinkedList<>();
    private LinkedList<String> mLstLicenseExt = new LinkedList<>();

    // Preference keys
    private static final String KeyDriveLicense = "DriveLicense";
    private static final String KeyIsLicenseExt = "IsLicenseExt";

    private DriveModel() {
        mLstLicense.addAll(Arrays.asList(AppDefine.CONST_LicenseList));
        mLstLicenseExt.addAll(Arrays.asList(AppDefine.CONST_LicenseListExt));
    }

    public static DriveModel getInstance() {
        return mInstance;
    }

    /**
     * The saved extended flag is read first, so the saved licence is checked against the list it
     * was chosen from.
     */
    public void initialize(Context context) {
        if (mContext == null) {
            mContext = context;

            // Load app settings
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            mIsLicenseExt = mPreferences.getBoolean(KeyIsLicenseExt, false);
            String license = mPreferences.getString(KeyDriveLicense, "");
            LinkedList<String> lstLicense = licenseList();
            // An unsaved or unknown licence falls back to the list's first entry; getFirst throws
            // if the active list is empty.
            if (!lstLicense.contains(license)) {
                license = lstLicense.getFirst();
            }
            // mContext is already set at this point, so the initial licence is broadcast whenever
            // it differs from the empty starting value.
            setDriveLicense(license);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * In extended mode a licence X gives the id "X_Ext".
     */
    public String licenseId() {
        if (!mIsLicenseExt) {
            return mDriveLicense;
        } else {
            return mDriveLicense + "_Ext";
        }
    }

    public LinkedList<String> licenseList() {
        if (!mIsLicenseExt) {
            return mLstLicense;
        }
        else {
            return mLstLicenseExt;
        }
    }

    public String driveLicense() {
        return mDriveLicense;
    }

    public void setDriveLicense(String licenseId) {
        // Saving and broadcasting happen only when the licence actually changes.
        if (!mDriveLicense.equals(licenseId)) {
            mDriveLicense = licenseId;
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(KeyDriveLicense, mDriveLicense);
                editor.apply();
            }
            if (mContext != null) {
                Broadcasters.sendBroadcast(mContext, Broadcasters.LicenseDidChange);
            }
        }
    }

    public boolean isLicenseExt() {
        return mIsLicenseExt;
    }

    public void setLicenseExt(boolean isExt) {
        if (mIsLicenseExt != isExt) {
            mIsLicenseExt = isExt;
            if (mPreferences != null) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(KeyIsLicenseExt, mIsLicenseExt);
                editor.apply();
            }
            // After switching lists, a licence that is missing from the new list is replaced by
            // that list's first entry. That replacement broadcasts once and the line below
            // broadcasts again, so listeners can receive LicenseDidChange twice.
            LinkedList<String> lstLicense = licenseList();
            if (!lstLicense.contains(mDriveLicense)) {
                setDriveLicense(lstLicense.getFirst());
            }
            if (mContext != null) {
                Broadcasters.sendBroadcast(mContext, Broadcasters.LicenseDidChange);
            }
        }
    }

    public void toggleLicenseExt() {
        setLicenseExt(!mIsLicenseExt);
    }

    public String driveTitle(Context context) {
        Resources resources = context.getResources();
        // A string resource named LicenseTitle followed by the licence id must exist.
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        int resID = resources.getIdentifier("LicenseTitle" + mDriveLicense, "string", context.getPackageName());
        String title = resources.getString(resID);
        if (mIsLicenseExt) {
            // Append the extension suffix string
            title += " " + resources.getString(R.string.Ext);
        }
        return title;
    }

    public String driveDescription(Context context) {
        // Extended mode has no description and returns an empty string. Otherwise a resource named
        // LicenseDesc followed by the licence id must exist.
        if (!mIsLicenseExt) {
            Resources resources = context.getResources();
            int resID =
                    resources.getIdentifier("LicenseDesc" + mDriveLicense, "string", context.getPackageName());
            return resources.getString(resID);
        }
        else {
            return "";
        }
    }
}
