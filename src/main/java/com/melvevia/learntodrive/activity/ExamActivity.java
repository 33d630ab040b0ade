/*
 * Exam hub listing four entries: questionnaire, exam simulation, marked questions and mistake
 * questions. Each row is a map in a SimpleAdapter, and its "id" value picks the action on click.
 * Marked and mistake counts and the correct percentage come from SQLiteDao, and the list is
 * rebuilt on every resume so counts changed in child screens show on return. Marked and mistake go
 * through BaseActivity's purchase-gated helpers, and the simulation builds a fixed question set
 * handed over through SharedModel.
 */
package com.melvevia.learntodrive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ExamActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    //------------------------------------------------------------------------------------------------------------------
    // List item IDs
    public static final int ID_LIST_ITEM_QUESTIONNAIRE = 0;
    /**
     * Row ids stored under "id" in each map and matched in onItemClick, so both places must use
     * the same values.
     */
    public static final int ID_LIST_ITEM_EXAM_SIMULATION = 1;
    public static final int ID_LIST_ITEM_MARKED = 2;
    public static final int ID_LIST_ITEM_MISTAKE = 3;

    //------------------------------------------------------------------------------------------------------------------
    // Components
    private TextView mTxtTitle = null;
    private TextView mTxtDetail = null;
    private ListView mLstContent = null;

    //------------------------------------------------------------------------------------------------------------------
    // Override BaseActivity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init layout
        setContentView(R.layout.activity_exam);
        // Must be set before the options menu is created so the language item is inflated.
        setMenuView(R.menu.main_menu);
        // Init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Initial data and components
        initialExtraData();
        initialViewComponents();
        // Reload content
        reloadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the rows so marked and mistake counts reflect changes made in the screens
        // opened from here.
        reloadLstContent();
    }

    // Override AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores taps until onPostResume has enabled the screen.
        if (!isEnabled()) {
            LogHelper.log("Exam activity is not enable");
            return;
        }

        ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
        // The adapter holds the HashMaps built in reloadLstContent, so the cast matches those
        // rows.
        HashMap<String, Object> hashMap = (HashMap<String, Object>) adapter.getItem(position);
        // Handle logic
        int itemId = (Integer) hashMap.get("id");
        // An id outside the four constants falls through and does nothing.
        switch (itemId) {
            case ID_LIST_ITEM_QUESTIONNAIRE:
                // Questionnaire
                showQuestionnaireActivity();
                break;
            case ID_LIST_ITEM_EXAM_SIMULATION:
                // Exam simulation
                showExamSimulationActivity();
                break;
            case ID_LIST_ITEM_MARKED:
                // Marked questions
                showMarkedActivity();
                break;
            case ID_LIST_ITEM_MISTAKE:
                // Mistake questions
                showMistakeActivity();
                break;

        }
    }

    // Override BaseActivity
    @Override
    public void reloadLanguage() {
        super.reloadLanguage();
        // Reloads title, description and list so every string uses the new locale.
        reloadContent();
    }

    @Override
    public void reloadLicense() {
        super.reloadLicense();
        // License changes refresh the description and list but not the title.
        reloadDescription();
        reloadLstContent();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Initial methods and reload contents
    private void initialExtraData() {
    }

    private void initialViewComponents() {
        // The driver type and info text views serve as this screen's title and detail.
        mTxtTitle = findViewById(R.id.txt_driver_type);
        mTxtDetail = findViewById(R.id.txt_driver_info);
        mLstContent = findViewById(R.id.lst_content);
        if (mLstContent != null) {
            mLstContent.setOnItemClickListener(this);
        }
    }

    private void reloadContent() {
        // Full reload order: title, then description, then list.
        reloadViewTitle();
        reloadDescription();
        reloadLstContent();
    }

    private void reloadViewTitle() {
        setTitle(R.string.ExamTitle);
    }

    private void reloadDescription() {
        if(mTxtTitle != null) {
            // Title text comes from DriveModel for this context.
            mTxtTitle.setText(DriveModel.getInstance().driveTitle(this));
        }
        if(mTxtDetail != null) {
            double correctPercent = SQLiteDao.getInstance().getResolveCorrectPercent();
            // The correct percent from the database is a double inserted into the localized
            // DriveInfo format.
            mTxtDetail.setText(String.format(getString(R.string.DriveInfo), correctPercent));
        }
    }

    private void reloadLstContent() {
        List<HashMap<String, Object>> items = new ArrayList<>();
        // Each double-brace map is an anonymous subclass whose initializer fills the row;
        // getString resolves against this activity.
        items.add(new HashMap<String, Object>() {{
            put("id", ID_LIST_ITEM_QUESTIONNAIRE);
            put("image", R.mipmap.ic_questionnaire);
            put("title", getString(R.string.BtnQuestionnaire));
        }});
        items.add(new HashMap<String, Object>() {{
            put("id", ID_LIST_ITEM_EXAM_SIMULATION);
            put("image", R.mipmap.ic_exam_simulation);
            put("title", getString(R.string.BtnExamSimulation));
        }});
        items.add(new HashMap<String, Object>() {{
            put("id", ID_LIST_ITEM_MARKED);
            put("image", R.mipmap.ic_marked);
            // Marked and mistake titles include current counts, which is why the list is rebuilt
            // on resume.
            put("title", getBtnMarkedTitle());
        }});
        items.add(new HashMap<String, Object>() {{
            put("id", ID_LIST_ITEM_MISTAKE);
            put("image", R.mipmap.ic_mistake);
            put("title", getBtnMistakeTitle());
        }});
        // Only "image" and "title" are bound to views; "id" stays in the map for click handling.
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                this,
                items,
                R.layout.list_item_common,
                new String[] {
                        "image",
                        "title"
                },
                new int[] {
                        R.id.lst_item_img,
                        R.id.lst_item_title
                }
        );
        if(mLstContent != null) {
            // A new adapter replaces the old one on every reload.
            mLstContent.setAdapter(simpleAdapter);
        }
    }

    private String getBtnMarkedTitle() {
        int markedCount = SQLiteDao.getInstance().getMarkedQuestionCount();
        // The count is formatted into the localized marked-questions label.
        return String.format(getString(R.string.BtnMarkedQuestion), markedCount);
    }

    private String getBtnMistakeTitle() {
        int mistakeCount = SQLiteDao.getInstance().getMistakeQuestionCount();
        // The count is formatted into the localized last-mistake label.
        return String.format(getString(R.string.BtnLastMistake), mistakeCount);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Show sub activities
    private void showQuestionnaireActivity() {
        startActivity(new Intent(this, QuestionnaireActivity.class), ANIM_SHOW_NAV);
    }

    private void showExamSimulationActivity() {
        // 20 questions from exam chapter 1 and 10 from exam chapter 2
        Intent intent = new Intent(this, QuestionFullActivity.class);
        // View type 2 with the exam timer on tells QuestionFullActivity to run a timed simulation.
        intent.putExtra("KeyQuestionViewType", 2);
        intent.putExtra("KeyExamTimeEnabled", true);
        // 20 questions from exam chapter 1 come first and 10 from chapter 2 are appended after
        // them, giving 30 in that order.
        LinkedList<Question> questions = SQLiteDao.getInstance().getQuestionByExamChapter(1, 20);
        questions.addAll(SQLiteDao.getInstance().getQuestionByExamChapter(2, 10));
        SharedModel.getInstance().setQuestions(questions);
        // Clears any questionnaire an earlier screen left in SharedModel, so only the question
        // list applies.
        SharedModel.getInstance().setQuestionnaire(null);
        startActivity(intent, ANIM_SHOW_NAV);
    }
}
