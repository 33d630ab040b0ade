/*
 * Tests the settings screens reached from home row 2. The licence test picks "A" in the licence
 * grid and checks that the choice reaches DriveModel, the licence screen's title, the DAO's topic
 * and questionnaire counts, and, once both settings screens are finished, the home screen's label.
 * The general test toggles three checkboxes and resets the app to see the choices kept. It then
 * opens a practice question to see them applied: intro dialog shown, Resolved turning into
 * Continue, no explanation and no vibration. openGeneral is the shared path home, settings,
 * general.
 */
package com.melvevia.learntodrive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Topic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

/** Settings: the driving licence and the general options. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void choosingLicenceAChangesTitlesAndQuestions() {
        HomeActivity home = TestSupport.launchHome();
        TestSupport.tap(home.findViewById(R.id.lst_content), 2);
        SettingActivity settings = TestSupport.next(home);
        // Settings row 0 opens the licence grid; row 1 is the general options, used in
        // openGeneral.
        TestSupport.tap(settings.findViewById(R.id.lst_content), 0);
        LicenseActivity licenses = TestSupport.next(settings);
        AdapterView<?> grid = licenses.findViewById(R.id.grv_content);
        assertEquals("A", grid.getAdapter().getItem(1));

        TestSupport.tap(grid, 1);
        // Lets the work the tap set off finish before the model and the DAO are read.
        TestSupport.idle();
        assertEquals("A", DriveModel.getInstance().driveLicense());
        String titleA = home.getString(R.string.LicenseTitleA);
        assertEquals(titleA, ((TextView) licenses.findViewById(R.id.txt_license_title)).getText().toString());
        LinkedList<Topic> basic = SQLiteDao.getInstance().getTopics(1);
        // Under licence A, chapter 1 topics hold 5 and 2 questions, against 4 and 3 before the
        // switch in SQLiteDaoTest.
        assertEquals(5, basic.get(0).getQuestionCount());
        assertEquals(2, basic.get(1).getQuestionCount());
        assertEquals(1, SQLiteDao.getInstance().getTopics(2).getFirst().getQuestionCount());
        // The first questionnaire available under licence A is number 3.
        assertEquals(3, SQLiteDao.getInstance().getQuestionnaires().getFirst().getQuestionnaire());

        licenses.finish();
        settings.finish();
        // Home shows the new title without being relaunched, once the settings screens are
        // finished.
        assertEquals(titleA, ((TextView) home.findViewById(R.id.txt_driver_type)).getText().toString());
    }

    @Test
    public void generalSettingsAreKeptAndTakeEffect() throws Exception {
        GeneralActivity general = openGeneral();
        // Each click toggles its box: vibration and explanation go off and the intro message goes
        // on, as the after-reset assertions show.
        general.findViewById(R.id.cbx_vibrate).performClick();
        general.findViewById(R.id.cbx_explain).performClick();
        general.findViewById(R.id.cbx_intro_msg).performClick();

        // Resets the app between writing and reading, so the reopened screen has to get the three
        // choices from storage.
        TestSupport.resetApp();
        general = openGeneral();
        assertFalse(((CheckBox) general.findViewById(R.id.cbx_vibrate)).isChecked());
        assertFalse(((CheckBox) general.findViewById(R.id.cbx_explain)).isChecked());
        assertTrue(((CheckBox) general.findViewById(R.id.cbx_intro_msg)).isChecked());

        HomeActivity home = TestSupport.launchHome();
        TestSupport.tap(home.findViewById(R.id.lst_content), 0);
        LearnActivity learn = TestSupport.next(home);
        // Row 0 of the learn screen opens a practice question screen.
        TestSupport.tap(learn.findViewById(R.id.lst_content), 0);
        QuestionBasicActivity practice = TestSupport.next(learn);
        // With the intro message on, the practice screen opens with this dialog.
        assertEquals(practice.getString(R.string.RandomQuestionInitMsg), TestSupport.dialogMessage());
        // Answering turns the Resolved button into Continue; the explanation still stays hidden
        // because it was switched off.
        practice.findViewById(R.id.btn_resolved).performClick();
        assertEquals(practice.getString(R.string.Continue),
                ((TextView) practice.findViewById(R.id.btn_resolved)).getText().toString());
        assertEquals(View.GONE, practice.findViewById(R.id.txt_question_explain).getVisibility());
        // Vibration was switched off, so answering leaves the vibrator still.
        assertFalse(shadowOf((Vibrator) practice.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    private static GeneralActivity openGeneral() {
        HomeActivity home = TestSupport.launchHome();
        TestSupport.tap(home.findViewById(R.id.lst_content), 2);
        SettingActivity settings = TestSupport.next(home);
        TestSupport.tap(settings.findViewById(R.id.lst_content), 1);
        return TestSupport.next(settings);
    }
}
