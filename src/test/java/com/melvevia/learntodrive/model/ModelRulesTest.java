/*
 * Tests DriveModel's licence rules and AppModel's purchase-expiry rules over the stored
 * preferences. restart resets the app and initializes both models again over the same storage, so
 * each check also covers what survives a new start. Licences: an unknown id falls back to B, the
 * extended list changes the id, title and description, and the choice carries over when the list
 * is switched off. Purchases: a past date leaves the purchase off, a future one holds until it
 * passes and the check methods run, and a stored purchase without a date counts as expired.
 */
package com.melvevia.learntodrive.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.common.defines.AppDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The licence and purchase-expiry rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    /** A new process over the same stored settings. */
    private void restart() throws Exception {
        TestSupport.resetApp();
        // Both models are initialized again after the reset, over the preferences left in place.
        AppModel.getInstance().initialize(app);
        DriveModel.getInstance().initialize(app);
    }

    @Test
    public void licenceFallsBackAndExtendedListChangesIdTitleAndDescription() throws Exception {
        DriveModel drive = DriveModel.getInstance();
        drive.initialize(app);
        drive.setDriveLicense("X");
        restart();
        // "X" is not a licence; after the restart the licence reads back as "B".
        assertEquals("B", drive.driveLicense());

        drive.setDriveLicense("C");
        assertEquals("C", drive.licenseId());
        assertEquals(app.getString(R.string.LicenseDescC), drive.driveDescription(app));
        // With the extended list on, the licence moves from C to B, the id gets the "_Ext" suffix,
        // the title gets the Ext string and the description is empty.
        drive.setLicenseExt(true);
        assertEquals(Arrays.asList(AppDefine.CONST_LicenseListExt), drive.licenseList());
        assertEquals("B", drive.driveLicense());
        assertEquals("B_Ext", drive.licenseId());
        assertEquals(app.getString(R.string.LicenseTitleB) + " " + app.getString(R.string.Ext), drive.driveTitle(app));
        assertEquals("", drive.driveDescription(app));

        // A2 is chosen while the extended list is on; switching the list off keeps A2 with its
        // plain id and title.
        drive.setDriveLicense("A2");
        drive.setLicenseExt(false);
        assertEquals("A2", drive.licenseId());
        assertEquals(app.getString(R.string.LicenseTitleA2), drive.driveTitle(app));
    }

    @Test
    public void purchaseExpiresAfterItsStoredDateAndWithoutOne() throws Exception {
        AppModel model = AppModel.getInstance();
        model.initialize(app);
        // Taken once so both dates below are measured from the same instant.
        long now = System.currentTimeMillis();

        // A date already past is stored, but the purchase stays off and expired.
        Date past = new Date(now - 60_000);
        model.setPurchasedLangVn(true, past);
        assertFalse(model.isPurchasedLangVn());
        assertTrue(model.isExpiredLangVn());
        // The past date is still stored and is shown formatted with CONST_DateFormat.
        assertEquals(new SimpleDateFormat(AppDefine.CONST_DateFormat).format(past), model.langVnExpiredDateString(app));

        // A stored expiry still ahead is valid (also at the next start); one that has passed is not.
        model.setPurchasedLangVn(true, new Date(now + 3_600_000));
        // 300 ms ahead: long enough to hold at the next check, short enough that waitFor soon sees
        // the clock pass it.
        long soon = System.currentTimeMillis() + 300;
        model.setPurchasedStatistic(true, new Date(soon));
        assertTrue(model.isPurchasedLangVn() && model.isPurchasedStatistic());
        assertFalse(model.isExpiredLangVn() || model.isExpiredStatistic());
        TestSupport.waitFor(() -> System.currentTimeMillis() > soon);
        // The check methods run after the expiry has passed; only the statistic purchase, whose
        // date is behind, turns off and expired.
        model.checkExpiredLangVnStatus();
        model.checkExpiredStatisticStatus();
        assertTrue(model.isPurchasedLangVn());
        assertFalse(model.isPurchasedStatistic());
        assertTrue(model.isExpiredStatistic());
        // After a restart the language purchase, still an hour ahead, stays valid and the
        // statistic stays expired.
        restart();
        assertTrue(model.isPurchasedLangVn());
        assertFalse(model.isExpiredLangVn());
        assertFalse(model.isPurchasedStatistic());
        assertTrue(model.isExpiredStatistic());

        // A stored purchase without an expiry counts as expired.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("ExpiredDateLangVn").commit();
        restart();
        assertFalse(model.isPurchasedLangVn());
        assertTrue(model.isExpiredLangVn());
    }
}
