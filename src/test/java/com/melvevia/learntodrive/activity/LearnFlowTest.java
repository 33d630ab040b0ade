/*
 * Drives the Learn menu end to end, from Home through the Learn, topic, exercise, search, marked
 * and mistake screens to the question screen. Each test reaches a screen by tapping rows or
 * buttons and then building the activity that was started last. Answers, marks and purchases go
 * into SQLiteDao and AppModel. Screens opened later read those results back, which is how Home's
 * summary and the Learn row counts are checked. The helpers at the end of the file type on the
 * keypad, answer right or wrong, and read the question codes and checked rows of a list.
 */
package com.melvevia.learntodrive.activity;

import static com.melvevia.learntodrive.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Learn menu's jobs, from Home through the lists to the question screen. */
@RunWith(RobolectricTestRunner.class)
public class LearnFlowTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void randomPracticeSavesResolvesTakesKeypadAndMarks() {
        HomeActivity home = TestSupport.launchHome();
        // Learn rows by position as used here: 0 random practice, 1 topics, 2 exercises, 3 search,
        // 4 marked, 5 mistakes.
        LearnActivity learn = open(home, 0);
        // After the reset no mistake is stored, so the mistakes row reads 0.
        assertEquals(String.format(learn.getString(R.string.BtnLastMistake), 0), row(learn, 5));
        QuestionBasicActivity q = open(learn, 0);
        assertEquals("10 " + q.getString(R.string.Question), text(q, R.id.txt_question));

        // Skips number questions so that the first answer is given with the option boxes.
        while (q.getCurrentQuestion().isNumberQuestion()) {
            q.findViewById(R.id.btn_next).performClick();
        }
        Question right = q.getCurrentQuestion();
        // In practice with no result yet, clickBtnResolved compares the checked options with the
        // answers, stores the result and redraws, and the button turns to Continue.
        answer(q, true);
        assertEquals(q.getString(R.string.Continue), text(q, R.id.btn_resolved));
        // Home counts a question as right once it was answered right twice in a row.
        q.findViewById(R.id.btn_question).performClick();
        // A second right answer moves the first result into ResolveStatus1 in resolveQuestion, so
        // both recent results are right.
        answer(q, true);
        q.findViewById(R.id.btn_marked).performClick();

        q.findViewById(R.id.btn_skip_backward).performClick();
        while (!q.getCurrentQuestion().isNumberQuestion()) {
            q.findViewById(R.id.btn_next).performClick();
        }
        Question number = q.getCurrentQuestion();
        // The second comma is ignored because clickBtnKeypad appends a comma only when none is
        // present, leaving "9,".
        type(q, "9,,");
        assertEquals("9,", text(q, R.id.txt_keypad_value));
        // Two deletes remove "," and then "9", so the right answer is typed into an empty label.
        q.findViewById(R.id.btn_keypad_delete).performClick();
        q.findViewById(R.id.btn_keypad_delete).performClick();
        answer(q, true);
        // After resolving, the label keeps the typed value; only the keypad keys are disabled.
        assertEquals(number.getAnswers().getFirst(), text(q, R.id.txt_keypad_value));
        assertEquals(1, number.getResolveStatus());
        q.findViewById(R.id.btn_question).performClick();
        // A wrong answer on the number question gives the one mistake that the Learn row shows
        // later.
        answer(q, false);

        assertEquals(1, SQLiteDao.getInstance().getMarkedQuestionCount());
        assertEquals(right.questionId(), SQLiteDao.getInstance().getMarkedQuestions().getFirst().questionId());
        // A newly launched Home reads the stored results for its summary line.
        home = TestSupport.launchHome();
        assertEquals(String.format(home.getString(R.string.DriveInfo), 10.0), text(home, R.id.txt_driver_info));
        learn = open(home, 0);
        assertEquals(String.format(learn.getString(R.string.BtnLastMistake), 1), row(learn, 5));
        assertEquals(String.format(learn.getString(R.string.BtnMarkedQuestion), 1), row(learn, 4));
    }

    @Test
    public void topicListOpensFilterListThenReadAndPractice() {
        TopicActivity topics = open(open(TestSupport.launchHome(), 0), 1);
        ListView list = topics.findViewById(R.id.lst_content);
        // A header row at position 0, then one row per topic with its question count.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(topics.getString(R.string.Basic), text(view(list, 0), R.id.lst_header_title));
        assertEquals("Kapitel 1.1 - 4 Fragen", text(view(list, 1), R.id.lst_item_detail));
        assertEquals("Kapitel 1.2 - 3 Fragen", text(view(list, 2), R.id.lst_item_detail));
        assertEquals("Kapitel 2.3 - 3 Fragen", text(view(list, 4), R.id.lst_item_detail));

        FilterActivity filter = open(topics, 2);
        assertEquals(List.of("1.2.01-001", "1.2.01-002", "1.2.02-001"), ids(filter));
        // The title shows checked/total; nothing is checked yet, so the read button is invisible.
        assertEquals(filter.getString(R.string.TopicTitle) + " (0/3)", filter.getTitle().toString());
        assertEquals(View.INVISIBLE, filter.findViewById(R.id.btn_read).getVisibility());
        click(filter, 2);
        assertEquals(filter.getString(R.string.TopicTitle) + " (1/3)", filter.getTitle().toString());
        // Read opens only the checked question, drawn by updateQuestionContentRead with the right
        // answers checked and locked.
        QuestionBasicActivity read = openBy(filter, R.id.btn_read);
        Question shown = read.getCurrentQuestion();
        assertEquals("1.2.02-001", shown.questionId());
        for (int i = 0; i < 3; i++) {
            assertEquals(shown.isAnswerOption(i + 1), box(read, i).isChecked());
            assertFalse(box(read, i).isEnabled());
        }
        assertEquals(View.VISIBLE, read.findViewById(R.id.txt_question_explain).getVisibility());

        // A new chain from Home, so the practice screen starts from a list with only row 0
        // checked.
        filter = open(open(open(TestSupport.launchHome(), 0), 1), 2);
        click(filter, 0);
        QuestionBasicActivity practice = openBy(filter, R.id.btn_practice);
        assertEquals("1.2.01-001", practice.getCurrentQuestion().questionId());
        // Unresolved practice: boxes cleared and enabled, explanation hidden, button still
        // Resolve.
        assertFalse(box(practice, 0).isChecked());
        assertTrue(box(practice, 0).isEnabled());
        assertEquals(View.GONE, practice.findViewById(R.id.txt_question_explain).getVisibility());
        assertEquals(practice.getString(R.string.Resolve), text(practice, R.id.btn_resolved));

        // Another licence chosen while the list is open: its shown rows follow at once.
        DriveModel.getInstance().setDriveLicense("A");
        TestSupport.idle();
        // getChildAt reads the row drawn in the earlier list, not a newly built view, so this
        // checks that the shown list itself was refreshed.
        assertEquals("Kapitel 2.3 - 1 Fragen", text(list.getChildAt(4), R.id.lst_item_detail));
    }

    @Test
    public void boughtExercisesOpenTheFilterListOfThatExercise() {
        LearnActivity learn = open(TestSupport.launchHome(), 0);
        click(learn, 2);
        // Without the statistic purchase the exercise row shows a purchase message instead of
        // opening.
        assertEquals(learn.getString(R.string.PurchaseToStatisticMsg), TestSupport.dialogMessage());
        AppModel.getInstance().setPurchasedStatistic(true);
        ExerciseActivity exercises = open(learn, 2);
        ListView list = exercises.findViewById(R.id.lst_content);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2 " + exercises.getString(R.string.Question), text(view(list, 1), R.id.lst_item_detail));
        FilterActivity filter = open(exercises, 0);
        // One exercise can hold questions from different chapters.
        assertEquals(List.of("1.1.01-001", "1.1.02-001", "2.3.01-001"), ids(filter));
        assertEquals(filter.getString(R.string.ExerciseTitle) + " (0/3)", filter.getTitle().toString());
    }

    @Test
    public void searchByGermanTextAndByCodeThenRead() {
        SearchActivity search = open(open(TestSupport.launchHome(), 0), 3);
        SearchView bar = search.findViewById(R.id.search_bar);
        // With submit false the list filters as the text changes; the German text matches one
        // question.
        bar.setQuery("Wildwechsel", false);
        assertEquals(List.of("1.1.01-001"), ids(search));
        assertEquals(search.getString(R.string.SearchTitle) + " (1/1)", search.getTitle().toString());
        bar.setQuery("1.1.01-001", false);
        assertEquals(List.of("1.1.01-001"), ids(search));
        QuestionBasicActivity read = openBy(search, R.id.btn_read);
        // Code and points as written by updateQuestionContentCommon's "%s (%d P.)" format.
        assertEquals("1.1.01-001 (4 P.)", text(read, R.id.txt_question_code));
        assertEquals(read.getCurrentQuestion().isAnswerOption(2), box(read, 1).isChecked());
    }

    @Test
    public void markedListFiltersTogglesAndClearsAllMarks() {
        LearnActivity learn = open(TestSupport.launchHome(), 0);
        // Marks all four questions of topic 1.1 straight through the DAO, without any screen.
        for (Question question : SQLiteDao.getInstance().getQuestionsByTopic(1, 1)) {
            question.setMarkedStatus(1);
            SQLiteDao.getInstance().updateQuestionMarkedStatus(question);
        }
        AppModel.getInstance().setPurchasedStatistic(true);
        FilterActivity marked = open(learn, 4);
        String title = marked.getString(R.string.MarkedTitle);
        assertEquals(title + " (0/4)", marked.getTitle().toString());
        marked.findViewById(R.id.btn_filter).performClick();
        assertEquals(View.VISIBLE, marked.findViewById(R.id.viw_popup_bg).getVisibility());
        // Picking the image filter closes the popup, names the filter on its button, and checks
        // only the image question.
        marked.findViewById(R.id.btn_filter_image).performClick();
        assertEquals(View.INVISIBLE, marked.findViewById(R.id.viw_popup_bg).getVisibility());
        assertEquals(marked.getString(R.string.FilterImageQuestion), text(marked, R.id.btn_filter));
        assertEquals(List.of("1.1.01-002"), checked(marked));
        // Toggle inverts the checked rows: three checked out of four, the image question now
        // unchecked.
        marked.findViewById(R.id.btn_toggle).performClick();
        assertEquals(title + " (3/4)", marked.getTitle().toString());
        assertFalse(checked(marked).contains("1.1.01-002"));

        marked.findViewById(R.id.btn_trash).performClick();
        assertEquals(marked.getString(R.string.RemoveMarkedMsg), TestSupport.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(title + " (0/0)", marked.getTitle().toString());
        assertEquals(View.VISIBLE, marked.findViewById(R.id.txt_no_marked).getVisibility());
        assertEquals(0, SQLiteDao.getInstance().getMarkedQuestionCount());
    }

    @Test
    public void mistakesNeedStatisticsThenShowNoneOrPracticeThem() {
        LearnActivity learn = open(TestSupport.launchHome(), 0);
        click(learn, 5);
        assertEquals(learn.getString(R.string.PurchaseToStatisticMsg), TestSupport.dialogMessage());
        AppModel.getInstance().setPurchasedStatistic(true);
        // With the purchase but no stored mistake, a message shows instead of a screen.
        click(learn, 5);
        assertEquals(learn.getString(R.string.NoMistakeMsg), TestSupport.dialogMessage());

        Question wrong = SQLiteDao.getInstance().getQuestionsByTopic(2, 1).getFirst();
        // Stores status 2 on one question, which the mistakes row then lists as its only question.
        wrong.setResolveStatus(2);
        SQLiteDao.getInstance().updateQuestionResolveStatus(wrong);
        QuestionBasicActivity q = open(learn, 5);
        assertEquals("1/1", text(q, R.id.btn_question_title));
        assertEquals(wrong.questionId(), q.getCurrentQuestion().questionId());
        assertEquals(q.getString(R.string.Resolve), text(q, R.id.btn_resolved));
    }

    /** Answers the current question of a practice screen right or wrong and resolves it. */
    static void answer(QuestionBasicActivity q, boolean right) {
        Question question = q.getCurrentQuestion();
        // A number question takes its first answer, or "9" when a wrong answer is wanted.
        if (question.isNumberQuestion()) {
            type(q, right ? question.getAnswers().getFirst() : "9");
        } else {
            for (int i = 0; i < 3; i++) {
                // Clicks each visible box whose correctness equals right: all right options for a
                // right answer, only wrong options otherwise.
                if (box(q, i).getVisibility() == View.VISIBLE && question.isAnswerOption(i + 1) == right) {
                    box(q, i).performClick();
                }
            }
        }
        q.findViewById(R.id.btn_resolved).performClick();
    }

    private static void type(QuestionBasicActivity q, String keys) {
        for (char c : keys.toCharArray()) {
            // Maps each character to a keypad id name, with ',' mapped to the comma key, and looks
            // the id up by that name.
            String key = "btn_keypad_" + (c == ',' ? "comma" : String.valueOf(c));
            q.findViewById(q.getResources().getIdentifier(key, "id", q.getPackageName())).performClick();
        }
    }

    static CheckBox box(Activity a, int i) {
        int[] ids = {R.id.cbx_question_option1, R.id.cbx_question_option2, R.id.cbx_question_option3};
        return a.findViewById(ids[i]);
    }

    /** Clicks a row of the screen's list as a tap does and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int position) {
        click(from, position);
        return TestSupport.next(from);
    }

    static <T extends Activity> T openBy(Activity from, int button) {
        from.findViewById(button).performClick();
        return TestSupport.next(from);
    }

    static void click(Activity a, int position) {
        ListView list = a.findViewById(R.id.lst_content);
        // Passes the adapter's item id, as a real tap on that row would.
        list.performItemClick(view(list, position), position, list.getAdapter().getItemId(position));
    }

    static View view(ListView list, int position) {
        // Builds a new view for the row rather than returning the child on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String row(Activity a, int position) {
        return text(view((ListView) a.findViewById(R.id.lst_content), position), R.id.lst_item_title);
    }

    static List<String> ids(Activity a) {
        return pick(a, false);
    }

    /** The question codes of the rows drawn as checked (black title). */
    static List<String> checked(Activity a) {
        return pick(a, true);
    }

    private static List<String> pick(Activity a, boolean onlyChecked) {
        ListView list = a.findViewById(R.id.lst_content);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = view(list, i).findViewById(R.id.lst_item_title);
            // Checked rows are the ones whose title is drawn black; with onlyChecked false every
            // row is taken.
            if (!onlyChecked || title.getCurrentTextColor() == a.getColor(R.color.colorBlack)) {
                // Each adapter item is a Question, so the code comes from the item rather than
                // from the row's text.
                ids.add(((Question) list.getAdapter().getItem(i)).questionId());
            }
        }
        return ids;
    }
}
