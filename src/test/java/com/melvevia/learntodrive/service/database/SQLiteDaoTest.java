/*
 * Tests SQLiteDao against the database file the app puts in place. The first test reads topic
 * counts, text searches and questionnaire counts under the default licence, under A and under A
 * with the extended list, and checks that no cursor was left open. The second stores marks and
 * resolve states and edits a question's text straight in the SQLite file. It then lowers the
 * stored DBVersion from 14 to 13, so the next start replaces the file: the edited text is gone
 * while the states come back. topics and ids turn DAO results into lists that compare with
 * List.of.
 */
package com.melvevia.learntodrive.service.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.service.dataobject.Question;
import com.melvevia.learntodrive.service.dataobject.Questionnaire;
import com.melvevia.learntodrive.service.dataobject.Topic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.List;

/** The licence filter of the queries and the database upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDaoTest {

    private final SQLiteDao dao = SQLiteDao.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        // Each test starts with the home screen launched, as after an app start, before any DAO
        // call.
        TestSupport.launchHome();
    }

    @Test
    public void licenceConditionsPickTheQuestionsOfTheChosenClass() {
        // Clears close-guard errors recorded earlier, so the final check counts only the queries
        // of this test.
        ShadowCloseGuard.reset();
        // Each entry is "topic:count" for the chapter, in the DAO's order.
        assertEquals(List.of("1:4", "2:3"), topics(1));
        assertEquals(List.of("3:3"), topics(2));
        // German search finds "Wildwechsel" but not the English "deer".
        assertEquals(List.of("1.1.01-001"), ids(dao.getQuestionsByText("Wildwechsel", "de")));
        assertEquals(List.of(), ids(dao.getQuestionsByText("deer", "de")));
        // The search matches ids too: "1.1.04" finds nothing under the default licence but two
        // questions under A.
        assertEquals(List.of(), ids(dao.getQuestionsByText("1.1.04", "de")));
        assertEquals(2, dao.getQuestionnaires().size());

        DriveModel.getInstance().setDriveLicense("A");
        TestSupport.idle();
        assertEquals(List.of("1:5", "2:2"), topics(1));
        assertEquals(List.of("3:1"), topics(2));
        assertEquals(List.of("1.1.04-001", "1.1.04-002"), ids(dao.getQuestionsByText("1.1.04", "de")));
        // The language argument picks the text searched: "deer" finds the same question in
        // English.
        assertEquals(List.of("1.1.01-001"), ids(dao.getQuestionsByText("deer", "en")));
        assertEquals(1, dao.getQuestionnaires().size());

        // An id without its own condition, as the Ext ids are, filters nothing (documented in getQuery).
        DriveModel.getInstance().setLicenseExt(true);
        TestSupport.idle();
        assertEquals("A_Ext", DriveModel.getInstance().licenseId());
        // With the extended list, counts rise to 6 and 5 in chapter 1 and 5 in chapter 2, and no
        // questionnaire is left.
        assertEquals(List.of("1:6", "2:5"), topics(1));
        assertEquals(List.of("3:5"), topics(2));
        assertEquals(0, dao.getQuestionnaires().size());
        // Every reader closes its cursor.
        assertEquals(List.of(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void olderDatabaseIsReplacedKeepingMarksAndResolveStates() throws Exception {
        // Marked, resolved and questionnaire states are set here so the upgrade below can be shown
        // to bring each one back.
        Question marked = dao.getQuestionsByTopic(1, 1).getFirst();
        marked.setMarkedStatus(1);
        dao.updateQuestionMarkedStatus(marked);
        Question resolved = dao.getQuestionsByTopic(3, 2).getLast();
        resolved.setResolveStatus(1);
        resolved.setResolveStatus1(2);
        resolved.setCorrectCount(3);
        dao.updateQuestionResolveStatus(resolved);
        Questionnaire sheet = dao.getQuestionnaires().getFirst();
        sheet.setResolveStatus2(1);
        dao.updateQuestionnaireResolveStatus(sheet);
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The database put in place carries version 14.
        assertEquals(14, preferences.getInt("DBVersion", 0));

        // Edits a row behind the DAO; a restart at the same version keeps the edit, so the file is
        // not replaced on each start.
        changeText(context);
        restart();
        assertEquals(1, dao.getQuestionsByText("Altbestand", "de").size());

        // A lower stored version makes the next start take the file as older; afterwards the
        // version is 14 again and the edited text is gone.
        preferences.edit().putInt("DBVersion", 13).commit();
        restart();
        assertEquals(14, preferences.getInt("DBVersion", 0));
        assertEquals(0, dao.getQuestionsByText("Altbestand", "de").size());
        assertEquals(List.of(marked.questionId()), ids(dao.getMarkedQuestions()));
        Question restored = dao.getQuestionsByTopic(3, 2).getLast();
        assertEquals(resolved.questionId(), restored.questionId());
        // All three stored values of the resolved question come back in order: 1, 2, 3.
        assertEquals(List.of(1, 2, 3), List.of(restored.getResolveStatus(), restored.getResolveStatus1(),
                restored.getCorrectCount()));
        assertEquals(1, dao.getQuestionnaires().getFirst().getResolveStatus2());
        // The last questionnaire stays 0, so only the state that was set is restored.
        assertEquals(0, dao.getQuestionnaires().getLast().getResolveStatus2());
    }

    private static void changeText(Context context) {
        // Opens the app's database file directly, writes and closes it, so no handle is left
        // before the restart.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("LearnToDrive.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE TblQuestion SET ContentDe = 'Altbestand' WHERE Chapter = 1 AND Topic = 2 AND SubTopic = 1 AND Question = 1");
        db.close();
    }

    /** A new process: the models start afresh over the same files. */
    private static void restart() throws Exception {
        TestSupport.resetApp();
        TestSupport.launchHome();
    }

    /**
     * Formats each topic as "topic:count", for example "1:4" for topic 1 with 4 questions.
     */
    private List<String> topics(int chapter) {
        List<String> out = new ArrayList<>();
        for (Topic topic : dao.getTopics(chapter)) {
            out.add(topic.getTopic() + ":" + topic.getQuestionCount());
        }
        return out;
    }

    /**
     * Keeps the DAO's order, so the assertions also check ordering.
     */
    private static List<String> ids(List<Question> questions) {
        List<String> out = new ArrayList<>();
        for (Question question : questions) {
            out.add(question.questionId());
        }
        return out;
    }
}
