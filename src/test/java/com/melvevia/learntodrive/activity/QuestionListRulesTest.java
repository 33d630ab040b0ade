/*
 * Tests the question-list filters and the question screen's navigation through Robolectric,
 * starting each test from TestSupport.resetApp. The filter test writes resolve states for two
 * questions of topic 1, chapter 1 through the DAO. It then opens the filter screen from the learn
 * screen and compares the ids each filter button leaves checked, plus the shown/total count in the
 * title. The navigation test searches for "-00", opens the reading screen on ten questions and
 * checks the "n/10" title after each button. That includes the dialog after answering the last
 * question and a screen re-created over an emptied SharedModel question list.
 */
package com.melvevia.learntodrive.activity;

import static com.melvevia.learntodrive.activity.LearnFlowTest.checked;
import static com.melvevia.learntodrive.activity.LearnFlowTest.open;
import static com.melvevia.learntodrive.activity.LearnFlowTest.openBy;
import static com.melvevia.learntodrive.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.SearchView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedList;
import java.util.List;

/** The filters of the question lists and the navigation of the question screen. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListRulesTest {

    @Before
    public void setUp() throws Exception {
        // The filter test stores resolve states in the database, so it relies on starting from
        // this reset state.
        TestSupport.resetApp();
    }

    @Test
    public void filtersCheckTheQuestionsThatFit() {
        LearnActivity learn = open(TestSupport.launchHome(), 0);
        // The arguments are topic, then chapter, as in SQLiteDaoTest, where topic 3 is read with
        // chapter 2; under the default licence this topic holds 4 questions.
        List<Question> topic = SQLiteDao.getInstance().getQuestionsByTopic(1, 1);
        resolve(topic.get(0), 1, 1); // fit: right twice in a row
        resolve(topic.get(3), 1, 2); // right only last time: not fit
        // Row 1 of the learn screen, then row 1 of the screen it opens, leads to the filter
        // screen.
        FilterActivity filter = open(open(learn, 1), 1);

        // Only the question resolved (1, 1) is fit, so 3 of the 4 stay here, including the one
        // resolved (1, 2); the title below shows that 3/4.
        assertEquals(List.of("1.1.01-002", "1.1.02-001", "1.1.03-001"), filter(filter, R.id.btn_filter_not_fit));
        assertEquals(filter.getString(R.string.TopicTitle) + " (3/4)", filter.getTitle().toString());
        assertEquals(List.of("1.1.02-001"), filter(filter, R.id.btn_filter_5_point));
        assertEquals(List.of("1.1.01-002"), filter(filter, R.id.btn_filter_image));
        assertEquals(List.of("1.1.02-001"), filter(filter, R.id.btn_filter_video));
        // The fit filter keeps exactly the question whose last two results are both 1.
        assertEquals(List.of("1.1.01-001"), filter(filter, R.id.btn_filter_fit));
        assertEquals(4, filter(filter, R.id.btn_filter_all).size());
    }

    @Test
    public void navigationStaysWithinTheQuestionsAndReadWrapsAfterTheLast() {
        // Home row 0 opens the learn screen, whose row 3 opens the search screen.
        SearchActivity search = open(open(TestSupport.launchHome(), 0), 3);
        ((SearchView) search.findViewById(R.id.search_bar)).setQuery("-00", false);
        // The query "-00" matches ten questions; Read opens them in the question screen.
        QuestionBasicActivity q = openBy(search, R.id.btn_read);
        assertEquals("1/10", title(q));
        // Prev on the first question stays put rather than wrapping to 10.
        assertEquals("1/10", go(q, R.id.btn_prev));
        assertEquals("2/10", go(q, R.id.btn_next));
        assertEquals("1/10", go(q, R.id.btn_backward));
        assertEquals("10/10", go(q, R.id.btn_forward));
        // Next on the last question stays at 10, unlike Resolved further down.
        assertEquals("10/10", go(q, R.id.btn_next));
        assertEquals("9/10", go(q, R.id.btn_prev));
        // Resolved from 9 moves on to 10, like Next.
        assertEquals("10/10", go(q, R.id.btn_resolved));
        assertEquals("1/10", go(q, R.id.btn_skip_backward));
        assertEquals("10/10", go(q, R.id.btn_skip_forward));
        assertEquals("1/10", go(q, R.id.btn_backward));

        go(q, R.id.btn_skip_forward);
        // Resolved on the last question keeps the position and raises the last-question dialog
        // instead of moving.
        assertEquals("10/10", go(q, R.id.btn_resolved));
        assertEquals(q.getString(R.string.LastQuestionMsg), TestSupport.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the dialog's positive button run before the title is read;
        // afterwards reading has wrapped back to 1.
        TestSupport.idle();
        assertEquals("1/10", title(q));

        // A screen re-created after the process ended has no questions left: Next and Forward stay put.
        SharedModel.getInstance().setQuestions(new LinkedList<>());
        // Rebuilt from the same intent so only the shared question list differs; the title then
        // reads 0/0.
        QuestionBasicActivity empty = Robolectric.buildActivity(QuestionBasicActivity.class, q.getIntent()).setup().get();
        assertEquals("0/0", go(empty, R.id.btn_next));
        assertEquals("0/0", go(empty, R.id.btn_forward));
    }

    /**
     * Returns the title after the tap, so each assertion reads the position the button led to.
     */
    private static String go(QuestionBasicActivity q, int button) {
        q.findViewById(button).performClick();
        return title(q);
    }

    private static String title(QuestionBasicActivity q) {
        return text(q, R.id.btn_question_title);
    }

    /**
     * The filter menu has to be opened with btn_filter before a filter button can be tapped; the
     * result is the list of ids the screen shows as checked.
     */
    private static List<String> filter(FilterActivity filter, int button) {
        filter.findViewById(R.id.btn_filter).performClick();
        filter.findViewById(button).performClick();
        return checked(filter);
    }

    /**
     * last goes to resolveStatus and before to resolveStatus1; writing through the DAO lets
     * screens opened afterwards read the states from the database.
     */
    private static void resolve(Question question, int last, int before) {
        question.setResolveStatus(last);
        question.setResolveStatus1(before);
        SQLiteDao.getInstance().updateQuestionResolveStatus(question);
    }
}
