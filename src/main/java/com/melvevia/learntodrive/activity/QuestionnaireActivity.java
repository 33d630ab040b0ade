package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Question;
import com.melvevia.learntodrive.service.dataobject.Questionnaire;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Lists questionnaires in a grid where a tap selects one; the Read, Practice and Exam buttons open
 * that selection in QuestionFullActivity with view type 0, 1 or 2.
 */
public class QuestionnaireActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    // Define View Components
    private Button              mBtnRead        = null;
    private Button              mBtnPractice    = null;
    private Button              mBtnExam        = null;
    private QuestionnaireAdapter mGrvAdapter    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call super for return result
        super.onCreate(savedInstanceState);

        // Initial content and view
        setContentView(R.layout.activity_questionnaire);
        setMenuView(R.menu.main_menu);

        // Initial toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup the home button (go back)
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initial extra data
        initialExtraData();

        // Initial view components
        initialViewComponents();

        // Reload content for views
        reloadContent();
    }

    /**   Implement for process actions on the views  */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (!isEnabled()) {
            LogHelper.log("Questionnaire activity is not enable");
        }
        else {
            // Select the clicked questionnaire
            if (mGrvAdapter != null) {
                // A grid tap only changes the selection and redraws the check marks; a question
                // screen opens only from one of the three buttons.
                mGrvAdapter.setCurrentIndex(position);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (!isEnabled()) {
            LogHelper.log("Questionnaire activity is not enable");
        }
        else {
            // Determine which the view was clicked
            if (v == mBtnRead) {
                // These codes are passed as the KeyQuestionViewType extra, so their values must
                // match what the question screens read.
                showQuestionActivity(0);
            }
            else if (v == mBtnPractice) {
                showQuestionActivity(1);
            }
            else if (v == mBtnExam) {
                showQuestionActivity(2);
            }
        }
    }

    @Override
    public void reloadLanguage()
    {
        // Call super for return result
        super.reloadLanguage();

        // Reload content
        reloadViewTitle();
        // A language change only redraws the existing cells, so the "Sheet" titles are rebuilt
        // while the data stays the same; a license change reloads the data from the database
        // instead.
        reloadGrvView();
        reloadBtnTitle();
    }

    @Override
    public void reloadLicense() {
        // Call super for return result
        super.reloadLicense();

        // Reload license content
        reloadGrvContent();
    }

    /**   Implement for private initial delegate method of view/user event/activity's life cycle */

    private void initialViewComponents()
    {
        // Create cell adapter
        mGrvAdapter = new QuestionnaireAdapter(this);

        // Create list content and set value
        GridView grvContent = findViewById(R.id.grv_content);
        if (grvContent != null) {
            grvContent.setOnItemClickListener(this);
            grvContent.setAdapter(mGrvAdapter);
        }

        // Create button read
        mBtnRead = findViewById(R.id.btn_read);
        if (mBtnRead != null) {
            mBtnRead.setOnClickListener(this);
        }

        // Create button practice
        mBtnPractice = findViewById(R.id.btn_practice);
        if (mBtnPractice != null) {
            mBtnPractice.setOnClickListener(this);
        }

        // Create button exam
        mBtnExam = findViewById(R.id.btn_exam);
        if (mBtnExam != null) {
            mBtnExam.setOnClickListener(this);
        }

    }

    /**   Implement for view component read/update/delete content  */

    private void initialExtraData() {
    }

    private void reloadContent()
    {
        // Reload content
        reloadViewTitle();
        reloadGrvContent();
        reloadBtnTitle();
    }

    private void reloadViewTitle() {
        // Reload title of view
        setTitle(R.string.QuestionnaireTitle);
    }

    private void reloadGrvContent() {
        if (mGrvAdapter != null) {
            // The list comes fresh from the database on each call; the adapter ignores null and
            // keeps its current list.
            mGrvAdapter.setQuestionnaires(SQLiteDao.getInstance().getQuestionnaires());
        }
    }

    private void reloadGrvView() {
        if (mGrvAdapter != null) {
            mGrvAdapter.notifyDataSetChanged();
        }
    }

    private void reloadBtnTitle(){
        if (mBtnRead != null) {
            mBtnRead.setText(R.string.Read);
        }
        if (mBtnPractice != null) {
            mBtnPractice.setText(R.string.Practice);
        }
        if (mBtnExam != null) {
            mBtnExam.setText(R.string.Exam);
        }
    }

    /**
     * Does nothing but log when no questionnaire is selected, for example when the list is empty.
     */
    private void showQuestionActivity(int viewType) {
        // Get question
        Questionnaire questionnaire = null;
        if (mGrvAdapter != null) {
            questionnaire = mGrvAdapter.getQuestionnaire();
        }

        // Return if empty
        if (questionnaire != null) {
            // Create an intent object
            Intent intent = new Intent(this, QuestionFullActivity.class);

            // Truyền tham số type
            intent.putExtra("KeyQuestionViewType", viewType);

            // The questions and the questionnaire are stored in SharedModel before the activity
            // starts, because the question screen reads them from there in initialExtraData.
            LinkedList<Question> questions = SQLiteDao.getInstance().getQuestionByQuestionnaire(questionnaire.getQuestions());

            SharedModel.getInstance().setQuestionnaire(questionnaire);
            SharedModel.getInstance().setQuestions(questions);

            // Start the selected activity
            startActivity(intent, ANIM_SHOW_NAV);
        }
        else {
            LogHelper.log("No selected questionnaire");
        }

    }

    /**   Implement QuestionnaireAdapter class */
    private  class QuestionnaireAdapter extends BaseAdapter
    {
        // Define list content
        private LinkedList<Questionnaire> mQuestionnaires = new LinkedList<>();
        private int mCurrentIndex = 0;

        // Inflater for the views of each list item
        private LayoutInflater mInflater;

        QuestionnaireAdapter(Context context)
        {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        void setQuestionnaires(LinkedList<Questionnaire> questionnaires)
        {
            // Passing the same list again does not redraw. When the new list is shorter than the
            // saved selection, the selection returns to the first item.
            if (mQuestionnaires != questionnaires && questionnaires != null) {
                mQuestionnaires = questionnaires;
                if (mCurrentIndex >= questionnaires.size()) {
                    mCurrentIndex = 0;
                }
                notifyDataSetChanged();
            }
        }

        Questionnaire getQuestionnaire() {
            // Returns null rather than throwing when the index is outside the list, which also
            // covers the empty list.
            if (mCurrentIndex >= 0 && mCurrentIndex < mQuestionnaires.size()) {
                return mQuestionnaires.get(mCurrentIndex);
            }
            return null;
        }

        void setCurrentIndex(int index)
        {
            // Tapping the already-selected cell does not trigger a redraw.
            if (mCurrentIndex != index) {
                mCurrentIndex = index;
                notifyDataSetChanged();
            }
        }

        /**
         *
         * The number of items in the list is determined by the number of questionnaires in our list.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount()
        {
            return mQuestionnaires.size();
        }

        /**
         * Returns the questionnaire at the given position, or null if the position is out of range.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position)
        {
            if (position >= 0 && position < mQuestionnaires.size()) {
                return mQuestionnaires.get(position);
            }
            return null;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position)
        {
            // IDs are positions, so they are stable only as long as the list order does not
            // change.
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View cell = convertView;

            // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
            // We only inflate a new View when the convertView supplied by ListView is null.
            if (cell == null)
            {
                // Inflate XML layout into a View object
                cell = mInflater.inflate(R.layout.list_item_questionnaire, null);
            }

            // Skip binding if position is out of range
            if (position >= 0 && position < mQuestionnaires.size())
            {
                // Get questionnaire
                Questionnaire questionnaire = mQuestionnaires.get(position);

                // Display checked state of the cell
                ImageView cbxCell = cell.findViewById(R.id.lst_item_cbx);
                if (cbxCell != null)
                {
                    // Only the selected cell gets the check icon and a bold title, so each change
                    // of mCurrentIndex must be followed by notifyDataSetChanged to refresh every
                    // cell.
                    cbxCell.setImageResource(mCurrentIndex == position ? R.mipmap.ic_check : R.mipmap.ic_uncheck);
                }

                // Display questionnaire title
                TextView titleCell = cell.findViewById(R.id.lst_item_title);
                if (titleCell != null)
                {
                    // Sheets are numbered from one by position, so position 0 shows "Sheet 1"; the
                    // label comes from the position and not from the questionnaire itself.
                    titleCell.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.Sheet), position + 1));
                    titleCell.setTypeface(null, mCurrentIndex == position ? Typeface.BOLD : Typeface.NORMAL);
                }

                // Update status of Read
                View statusCell1 = cell.findViewById(R.id.lst_item_status_1);
                if (statusCell1 != null)
                {
                    // Each status uses the same code: 1 shows the correct color, 2 the mistake
                    // color, and any other value light gray. The three bars stand for Read,
                    // Practice and Exam.
                    if (questionnaire.getResolveStatus() == AppEnum.ResolveCorrect) {
                        statusCell1.setBackgroundResource(R.color.colorCorrect);
                    }
                    else if (questionnaire.getResolveStatus() == AppEnum.ResolveMistake) {
                        statusCell1.setBackgroundResource(R.color.colorMistake);
                    }
                    else {
                        statusCell1.setBackgroundResource(R.color.colorLightGray);
                    }
                }

                // Update status of Practice
                View statusCell2 = cell.findViewById(R.id.lst_item_status_2);
                if (statusCell2 != null)
                {
                    if (questionnaire.getResolveStatus1() == AppEnum.ResolveCorrect) {
                        statusCell2.setBackgroundResource(R.color.colorCorrect);
                    }
                    else if (questionnaire.getResolveStatus1() == AppEnum.ResolveMistake) {
                        statusCell2.setBackgroundResource(R.color.colorMistake);
                    }
                    else {
                        statusCell2.setBackgroundResource(R.color.colorLightGray);
                    }
                }

                // Update status of Exam
                View statusCell3 = cell.findViewById(R.id.lst_item_status_3);
                if (statusCell3 != null)
                {
                    if (questionnaire.getResolveStatus2() == AppEnum.ResolveCorrect) {
                        statusCell3.setBackgroundResource(R.color.colorCorrect);
                    }
                    else if (questionnaire.getResolveStatus2() == AppEnum.ResolveMistake) {
                        statusCell3.setBackgroundResource(R.color.colorMistake);
                    }
                    else {
                        statusCell3.setBackgroundResource(R.color.colorLightGray);
                    }
                }
            }

            // Return view to display
            return cell;
        }

    }
}
