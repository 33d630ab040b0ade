/*
 * Exercises QuestionFullActivity as the questionnaire sheet opens it for reading, practice and
 * exam, and as the timed exam simulation the Exam hub opens. Results are read back from the
 * resolve status stored through SQLiteDao: 1 for a question answered right, 2 for one answered
 * wrong. start rebuilds a screen from the intent its opener recorded and keeps a controller, so
 * tests can pause, resume and destroy it. answer picks right or wrong inputs through the visible
 * option boxes or the keypad. answerAllAndResolve walks both grid sections before pressing
 * resolve.
 */
package com.melvevia.learntodrive.activity;

import static com.melvevia.learntodrive.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The full question screen as the questionnaires and the exam simulation open it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionFullActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void questionnaireOpensTheSelectedSheetToReadPracticeAndExam() {
        HomeActivity home = TestSupport.launchHome();
        // Home's row 1 opens the exam hub, and the hub's row 0 opens the questionnaire sheets.
        TestSupport.tap(home.findViewById(R.id.lst_content), 1);
        ExamActivity hub = TestSupport.next(home);
        TestSupport.tap(hub.findViewById(R.id.lst_content), 0);
        // Kept as a controller so the sheet screen can be paused and resumed between the read,
        // practice and exam runs.
        ActivityController<QuestionnaireActivity> sheets = start(hub, QuestionnaireActivity.class);
        GridView grid = sheets.get().findViewById(R.id.grv_content);
        assertEquals(2, grid.getAdapter().getCount());

        // Two sheets; tapping position 1 selects the second before Read is pressed.
        TestSupport.tap(grid, 1);
        sheets.get().findViewById(R.id.btn_read).performClick();
        QuestionFullActivity read = TestSupport.next(sheets.get());
        // Read mode opens on the sheet's first question with its answer already in the keypad and
        // the explanation shown.
        assertEquals("1.1.03-001 (3 P.)", text(read, R.id.txt_question_code));
        assertEquals("50", text(read, R.id.txt_keypad_value));
        assertEquals(View.VISIBLE, read.findViewById(R.id.txt_question_explain).getVisibility());

        sheets.pause().resume();
        TestSupport.tap(grid, 0);
        sheets.get().findViewById(R.id.btn_practice).performClick();
        QuestionFullActivity practice = TestSupport.next(sheets.get());
        assertEquals("1.1.01-001", practice.getCurrentQuestion().questionId());
        // A wrong answer followed by Resolve: the button becomes Continue, the explanation shows,
        // the device vibrates, and status 2 is stored.
        answer(practice, false);
        practice.findViewById(R.id.btn_resolved).performClick();
        assertEquals(practice.getString(R.string.Continue), text(practice, R.id.btn_resolved));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.txt_question_explain).getVisibility());
        assertTrue(shadowOf((Vibrator) practice.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(2, status("1.1.01-001"));

        sheets.pause().resume();
        sheets.get().findViewById(R.id.btn_exam).performClick();
        QuestionFullActivity exam = TestSupport.next(sheets.get());
        // Exam on sheet 0 asks five questions with three answered wrong. NotPassExamMsg reports 13
        // points, sheet 0's getResolveStatus2 becomes 2, and sheet 1's stays 0.
        assertEquals(5, answerAllAndResolve(exam, Arrays.asList("1.1.02-001", "1.2.01-001", "2.3.01-001")).size());
        assertEquals(String.format(exam.getString(R.string.NotPassExamMsg), 13), TestSupport.dialogMessage());
        assertEquals(2, SQLiteDao.getInstance().getQuestionnaires().get(0).getResolveStatus2());
        assertEquals(0, SQLiteDao.getInstance().getQuestionnaires().get(1).getResolveStatus2());
    }

    /** All right passes with 0 points; 10 penalty points still pass, 11 fail. */
    @Test
    public void examSimulationPassesUpToTenPenaltyPoints() {
        HomeActivity home = TestSupport.launchHome();
        TestSupport.tap(home.findViewById(R.id.lst_content), 1);
        ActivityController<ExamActivity> hub = start(home, ExamActivity.class);
        // Wrong ids per round match the points: none for 0, two for 10, three for 11. Every other
        // question is answered right.
        List<List<String>> wrongs = Arrays.asList(new ArrayList<String>(),
                Arrays.asList("1.1.02-001", "1.2.01-001"),
                Arrays.asList("1.1.02-001", "1.1.01-002", "1.1.03-001"));
        int[] points = {0, 10, 11};
        int[] messages = {R.string.PassExamMsg, R.string.PassExamMsg, R.string.NotPassExamMsg};
        for (int round = 0; round < points.length; round++) {
            TestSupport.tap(hub.get().findViewById(R.id.lst_content), 1);
            ActivityController<QuestionFullActivity> exam = start(hub.get(), QuestionFullActivity.class);
            Intent intent = exam.get().getIntent();
            // The hub's second row opens view type 2 with the exam timer extra set. Its first
            // section lists 7 of the 10 questions asked.
            assertEquals(2, intent.getIntExtra("KeyQuestionViewType", 0));
            assertTrue(intent.getBooleanExtra("KeyExamTimeEnabled", false));
            assertEquals(7, ((GridView) exam.get().findViewById(R.id.grv_question)).getAdapter().getCount());

            List<String> wrong = wrongs.get(round);
            List<String> asked = answerAllAndResolve(exam.get(), wrong);
            assertEquals(10, asked.size());
            assertEquals(String.format(exam.get().getString(messages[round]), points[round]), TestSupport.dialogMessage());
            for (String id : asked) {
                // The id doubles as the assertion message, naming the question whose stored status
                // differs.
                assertEquals(id, wrong.contains(id) ? 2 : 1, status(id));
            }
            exam.destroy();
            hub.pause().resume();
        }
    }

    @Test
    public void navigationStaysInsideEachSection() {
        HomeActivity home = TestSupport.launchHome();
        TestSupport.tap(home.findViewById(R.id.lst_content), 1);
        ExamActivity hub = TestSupport.next(home);
        TestSupport.tap(hub.findViewById(R.id.lst_content), 0);
        QuestionnaireActivity sheets = TestSupport.next(hub);
        TestSupport.tap(sheets.findViewById(R.id.grv_content), 1);
        sheets.findViewById(R.id.btn_read).performClick();
        QuestionFullActivity read = TestSupport.next(sheets);
        GridView grid = read.findViewById(R.id.grv_question);
        View resolved = read.findViewById(R.id.btn_resolved);

        // No view of this layout calls clickBtnPrev/clickBtnNext; they are called as the screen's own steps.
        read.clickBtnPrev();
        // Prev on the sheet's first question leaves it in place.
        assertEquals("1.1.03-001", code(read));
        TestSupport.tap(grid, 2);
        read.clickBtnNext();
        assertEquals("1.2.02-001", code(read));
        // From the last basic question, Resolve crosses into the additive section, whose grid
        // holds two questions.
        resolved.performClick();
        assertEquals("2.3.01-002", code(read));
        assertEquals(2, grid.getAdapter().getCount());
        // With two additive questions, the second Next stays on the last one.
        read.clickBtnNext();
        read.clickBtnNext();
        assertEquals("2.3.02-001", code(read));

        // Resolve on the very last question raises LastQuestionMsg. Its positive button returns to
        // the first basic question and the basic grid of three.
        resolved.performClick();
        assertEquals(read.getString(R.string.LastQuestionMsg), TestSupport.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("1.1.03-001", code(read));
        assertEquals(3, grid.getAdapter().getCount());
        // Each section button jumps to that section's first question.
        read.findViewById(R.id.btn_question_additive).performClick();
        assertEquals("2.3.01-002", code(read));
        read.findViewById(R.id.btn_question_basic).performClick();
        assertEquals("1.1.03-001", code(read));
    }

    /** The 30-minute clock resolves the exam when it runs out, so it must stop once the exam is over. */
    @Test
    public void examClockStopsWhenTheExamIsResolvedOrClosed() throws Exception {
        HomeActivity home = TestSupport.launchHome();
        TestSupport.tap(home.findViewById(R.id.lst_content), 1);
        ActivityController<ExamActivity> hub = start(home, ExamActivity.class);
        TestSupport.tap(hub.get().findViewById(R.id.lst_content), 1);
        // This exam is taken through pause, stop and destroy at once. Its timer text must not
        // change later, which shows its clock stopped when closed.
        ActivityController<QuestionFullActivity> closed = start(hub.get(), QuestionFullActivity.class);
        closed.pause().stop().destroy();
        TestSupport.idle();
        String closedShown = text(closed.get(), R.id.txt_timer);
        hub.pause().resume();
        TestSupport.tap(hub.get().findViewById(R.id.lst_content), 1);
        ActivityController<QuestionFullActivity> exam = start(hub.get(), QuestionFullActivity.class);

        // Real time must pass for the clock, and idle runs what the main looper queued. After 1.5
        // s the open exam's timer has left 30:00.
        Thread.sleep(1500);
        TestSupport.idle();
        assertNotEquals("30:00", text(exam.get(), R.id.txt_timer));
        assertEquals(closedShown, text(closed.get(), R.id.txt_timer));

        // Once resolved, the shown time must stay frozen across another 1.5 s.
        answerAllAndResolve(exam.get(), new ArrayList<String>());
        TestSupport.idle();
        String shown = text(exam.get(), R.id.txt_timer);
        Thread.sleep(1500);
        TestSupport.idle();
        assertEquals(shown, text(exam.get(), R.id.txt_timer));
        exam.destroy();
    }

    /**
     * Checks that the opener asked for cls, then builds that screen to resumed with the same
     * intent so its extras arrive.
     */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static String code(Activity screen) {
        // Drops the points suffix: "1.1.03-001 (3 P.)" yields "1.1.03-001".
        return text(screen, R.id.txt_question_code).split(" ")[0];
    }

    private static int status(String id) {
        // Status of the first question stored under that id.
        return SQLiteDao.getInstance().getQuestionByQuestionnaire(id).getFirst().getResolveStatus();
    }

    /** Answers the shown question through its option boxes or keypad, right or wrong. */
    private static void answer(QuestionActivity screen, boolean right) {
        Question question = screen.getCurrentQuestion();
        // For a keypad question, right types the answers joined by commas key by key, and wrong
        // types the single key 9. An answer "50" presses btn_keypad_5 then btn_keypad_0.
        if (question.isNumberQuestion()) {
            for (char key : (right ? TextUtils.join(",", question.getAnswers()) : "9").toCharArray()) {
                String name = "btn_keypad_" + (key == ',' ? "comma" : String.valueOf(key));
                screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName())).performClick();
            }
            return;
        }
        // Options count from 1. Each visible box whose correctness equals right is clicked, so
        // right ticks only correct options and wrong only incorrect ones.
        int[] boxes = {R.id.cbx_question_option1, R.id.cbx_question_option2, R.id.cbx_question_option3};
        for (int i = 0; i < boxes.length; i++) {
            View box = screen.findViewById(boxes[i]);
            if (box.getVisibility() == View.VISIBLE && question.isAnswerOption(i + 1) == right) {
                box.performClick();
            }
        }
    }

    /** Answers every question, section by section through the grid, then resolves; returns the ids asked. */
    private static List<String> answerAllAndResolve(QuestionFullActivity exam, List<String> wrong) {
        GridView grid = exam.findViewById(R.id.grv_question);
        List<String> asked = new ArrayList<>();
        // Basic first, then additive; the grid's count is read again in each section because it
        // changes.
        for (int section : new int[]{R.id.btn_question_basic, R.id.btn_question_additive}) {
            exam.findViewById(section).performClick();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                TestSupport.tap(grid, i);
                asked.add(exam.getCurrentQuestion().questionId());
                // Only ids listed in wrong get a wrong answer.
                answer(exam, !wrong.contains(asked.get(asked.size() - 1)));
            }
        }
        exam.findViewById(R.id.btn_resolved).performClick();
        return asked;
    }
}
