package com.melvevia.learntodrive.activity;

import static com.melvevia.learntodrive.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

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

/** The bought statistics: overview, one line per topic and the popup of a topic. */
@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void statisticShowsTopicLinesAndTheTappedTopicsCounts() {
        HomeActivity home = TestSupport.launchHome();
        // The statistics are a bought feature, so the purchase is switched on first.
        AppModel.getInstance().setPurchasedStatistic(true);
        // One question of topic 2 answered right twice: fit for the exam.
        Question fit = SQLiteDao.getInstance().getQuestionByQuestionnaire("1.2.01-001").getFirst();
        fit.setResolveStatus(1);
        fit.setResolveStatus1(1);
        SQLiteDao.getInstance().updateQuestionResolveStatus(fit);

        TestSupport.tap(home.findViewById(R.id.lst_content), 3);
        StatisticActivity statistic = TestSupport.next(home);
        ListView list = statistic.findViewById(R.id.lst_content);
        // Overview header and three arcs, Basic header and topics 1, 2, Additive header and topic 3.
        assertEquals(9, list.getAdapter().getCount());
        View arc = list.getAdapter().getView(1, null, list);
        assertEquals(statistic.getString(R.string.FitForExam), text(arc, R.id.lst_item_title));
        // One fit question out of the 10 in the B questions is 10.0%.
        assertEquals("10.0%", text(arc, R.id.lst_item_percent));
        // Row 6 is topic 2: row 0 is the overview header, rows 1 to 3 the arcs, row 4 the Basic
        // header and row 5 topic 1.
        View line = list.getAdapter().getView(6, null, list);
        assertEquals("Verhalten im Straßenverkehr", text(line, R.id.lst_item_title));
        // The bar's parts split the topic's 3 questions: 1 fit for the exam, 2 not yet done.
        int[] parts = {R.id.lst_item_view_correct, R.id.lst_item_view_resolve, R.id.lst_item_view_mistake,
                R.id.lst_item_view_remain};
        float[] weights = {1, 0, 0, 2};
        for (int i = 0; i < parts.length; i++) {
            assertEquals(weights[i], ((LinearLayout.LayoutParams) line.findViewById(parts[i]).getLayoutParams()).weight, 0);
        }

        View popup = statistic.findViewById(R.id.viw_popup_bg);
        // Tapping an arc row opens no popup. Only topic rows do.
        TestSupport.tap(list, 1);
        assertEquals(View.INVISIBLE, popup.getVisibility());
        TestSupport.tap(list, 6);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Verhalten im Straßenverkehr", text(popup, R.id.txt_popup_title));
        assertEquals(String.format(statistic.getString(R.string.QuestionInTopic), 3),
                text(popup, R.id.txt_popup_total));
        statistic.findViewById(R.id.btn_popup_close).performClick();
        assertEquals(View.INVISIBLE, popup.getVisibility());

        // Licence A has 5 questions in topic 1: the shown bar follows a licence change at once.
        DriveModel.getInstance().setDriveLicense("A");
        // The licence change reaches the list once the looper has run.
        TestSupport.idle();
        // Child 5 is topic 1's row as laid out, so this checks the shown view was redrawn. Its 5
        // questions are all unanswered.
        View shown = list.getChildAt(5).findViewById(R.id.lst_item_view_remain);
        assertEquals(5, ((LinearLayout.LayoutParams) shown.getLayoutParams()).weight, 0);
    }
}
