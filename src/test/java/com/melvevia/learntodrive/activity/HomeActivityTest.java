/*
 * Checks that each row of Home starts the screen or outside intent it stands for, and how the
 * language flag acts in three places. Unpaid, the flag on Home shows a purchase message and
 * changes nothing. In Settings it switches the language, and in the free trial question screen it
 * switches the language and redraws the question. Every test starts from reset singletons, and
 * each row is found by its adapter "id" rather than its position, so reordering Home's rows does
 * not break these checks.
 */
package com.melvevia.learntodrive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.dataobject.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Home's rows and the language flag. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Copies fresh-instance field values into every app singleton, so a language, purchase or
        // mark set by an earlier test cannot leak into this one.
        TestSupport.resetApp();
    }

    /** Taps the row whose adapter item has the given "id", as the list does. */
    static void clickRow(Activity screen, int id) {
        ListView list = screen.findViewById(R.id.lst_content);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Map whose "id" holds an Integer; boxing the int lets equals
            // compare values rather than references.
            if (Integer.valueOf(id).equals(((Map<?, ?>) adapter.getItem(i)).get("id"))) {
                // getView builds a new row view; performItemClick then goes through the list's
                // item-click listener, the same path a tap takes.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    static void tapFlag(BaseActivity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Calls the activity's menu handler with the toolbar's flag item, which is what a tap on
        // the flag reaches.
        screen.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.btn_lang));
        // Runs the work posted to the main looper, so a dialog or language reload is in place
        // before the asserts.
        TestSupport.idle();
    }

    @Test
    public void homeRowsOpenTheirScreens() {
        Object[][] screens = {{HomeActivity.ID_LIST_ITEM_LEARN, LearnActivity.class},
                {HomeActivity.ID_LIST_ITEM_EXAM, ExamActivity.class},
                {HomeActivity.ID_LIST_ITEM_SETTING, SettingActivity.class},
                {HomeActivity.ID_LIST_ITEM_TIPS, TipsActivity.class},
                {HomeActivity.ID_LIST_ITEM_PURCHASE, PurchaseActivity.class}};
        for (Object[] row : screens) {
            // A new Home for each row, so getNextStartedActivity returns only the intent this
            // row's click started.
            HomeActivity home = TestSupport.launchHome();
            clickRow(home, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), TestSupport.next(home).getClass().getName());
        }

        HomeActivity home = TestSupport.launchHome();
        clickRow(home, HomeActivity.ID_LIST_ITEM_REVIEW);
        // The review row leaves the app with a VIEW intent, so the intent is read directly instead
        // of being built by next().
        Intent review = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=com.melvevia.learntodrive", review.getDataString());

        home = TestSupport.launchHome();
        clickRow(home, HomeActivity.ID_LIST_ITEM_FEEDBACK);
        // The feedback row wraps a SEND intent in a chooser; the inner mail intent travels in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        home = TestSupport.launchHome();
        clickRow(home, HomeActivity.ID_LIST_ITEM_VIETNAM);
        QuestionBasicActivity trial = TestSupport.next(home);
        // The free trial opens the question screen in practice mode (1) with the free flag, and
        // its questions all come from chapter 1, topic 1, subtopics 1 to 3.
        assertEquals(1, trial.getIntent().getIntExtra("KeyQuestionViewType", 0));
        assertTrue(trial.getIntent().getBooleanExtra("KeyIsFreeVersion", false));
        assertFalse(SharedModel.getInstance().getQuestions().isEmpty());
        for (Question q : SharedModel.getInstance().getQuestions()) {
            // The question id is the assert message, so a failure names the question that is out
            // of range.
            assertTrue(q.questionId(), q.getChapter() == 1 && q.getTopic() == 1 && q.getSubTopic() <= 3);
        }
    }

    @Test
    public void languageFlagRefusedUnpaidOnHomeSwitchesInSettingsAndFreeTrial() {
        HomeActivity home = TestSupport.launchHome();
        tapFlag(home);
        // Unpaid on Home, shouldChangeLanguage refuses: the purchase message shows and the
        // language stays "de".
        assertEquals(home.getString(R.string.PurchaseToLangVnMsg), TestSupport.dialogMessage());
        assertEquals("de", AppModel.getInstance().language());

        clickRow(home, HomeActivity.ID_LIST_ITEM_SETTING);
        SettingActivity settings = TestSupport.next(home);
        assertEquals("Einstellungen", settings.getTitle().toString());
        tapFlag(settings);
        assertEquals("en", AppModel.getInstance().language());
        assertEquals("Settings", settings.getTitle().toString());
        // A second tap switches back, so the flag toggles between the two languages.
        tapFlag(settings);
        assertEquals("de", AppModel.getInstance().language());

        home = TestSupport.launchHome();
        clickRow(home, HomeActivity.ID_LIST_ITEM_VIETNAM);
        QuestionBasicActivity trial = TestSupport.next(home);
        TextView content = trial.findViewById(R.id.txt_question_content);
        assertEquals(trial.getCurrentQuestion().getContentDe(), content.getText().toString());
        // Here mIsFreeVersion lets the switch pass; reloadLanguage resets the title to
        // R.string.Question and redraws the same TextView with the English text.
        tapFlag(trial);
        assertEquals("en", AppModel.getInstance().language());
        assertEquals("questions", trial.getTitle().toString());
        assertEquals(trial.getCurrentQuestion().getContentEn(), content.getText().toString());
    }
}
