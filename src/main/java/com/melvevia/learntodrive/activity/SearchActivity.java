/*
 * Lets the user search questions by text, tick or untick the matches, and open the ticked ones in
 * read or practice mode. Every query change, language change or license change runs reloadContent.
 * reloadContent asks SQLiteDao for matches to the current query and language, hands the list to
 * the inner adapter, then refreshes the title count and the button visibility. The adapter records
 * unticked positions rather than ticked ones, so each new result starts fully ticked. Choosing a
 * mode stores the ticked questions in the SharedModel singleton before starting
 * QuestionBasicActivity, whose intent carries only the mode number.
 */
package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Question;

import java.util.LinkedList;
import java.util.Locale;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SearchView.OnQueryTextListener {

    private Button mBtnRead = null;
    private Button mBtnPractice = null;
    private SearchView mSearchBar = null;
    private TextView mTxtNoResult = null;
    /**
     * Created in initialViewComponents; every reload method null-checks it so a missing adapter
     * degrades to an empty count and hidden buttons.
     */
    private QuestionListAdapter mLstAdapter = null;


    // ====================================================================
    // Override methods
    // ====================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setMenuView(R.menu.main_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initialExtraData();
        initialViewComponents();
        // Must come after initialViewComponents because it reads the view fields; with the initial
        // empty query it shows an empty list, a (0/0) count and hidden buttons.
        reloadContent();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isEnabled()) {
            LogHelper.log("Search activity is not enable");
            return;
        }

        if (mLstAdapter != null) {
            // A tap flips the row between ticked and unticked; the title count and button
            // visibility both depend on how many rows stay ticked, so both are recomputed.
            mLstAdapter.toggleUncheckItem(position);
            reloadViewTitle();
            reloadBtnStatus();
        }
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            LogHelper.log("Search activity is not enable");
            return;
        }

        // 0 = read mode, 1 = practice mode
        if (v == mBtnRead) {
            showQuestionActivity(0);
        } else if (v == mBtnPractice) {
            showQuestionActivity(1);
        }
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit to the SearchView's default handling; the list is already
        // current because onQueryTextChange reloads on every edit.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each edit reruns the database query, and setQuestions clears all unticked marks whenever
        // it receives a different list object.
        reloadContent();
        return false;
    }

    @Override
    public void reloadLanguage() {
        super.reloadLanguage();
        // Reloads so row titles, the no-result text and the button labels are re-read in the new
        // language.
        reloadContent();
    }

    @Override
    public void reloadLicense() {
        super.reloadLicense();
        reloadContent();
    }

    // ====================================================================
    // Inner class
    // ====================================================================

    private class QuestionListAdapter extends BaseAdapter {

        /**
         * Current search result; setQuestions replaces it whole and the adapter never edits it in
         * place.
         */
        private LinkedList<Question> mQuestions = new LinkedList<>();
        /**
         * Holds only unticked positions, mapped to true; a missing key reads as false, meaning
         * ticked, so a fresh list needs no setup.
         */
        private SparseBooleanArray mUncheckMap = new SparseBooleanArray();
        private LayoutInflater mInflater;

        QuestionListAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        void setQuestions(LinkedList<Question> questions) {
            // Ignores null and the same list object; a different list clears the unticked marks,
            // because the stored positions refer to the old result and would untick the wrong
            // rows.
            if (mQuestions != questions && questions != null) {
                mQuestions = questions;
                mUncheckMap.clear();
                notifyDataSetChanged();
            }
        }

        LinkedList<Question> getCheckedQuestions() {
            LinkedList<Question> rtnQuestions = new LinkedList<>();

            for (int index = 0; index < mQuestions.size(); index++) {
                // Positions never unticked read false here, so they are included, in list order.
                if (!mUncheckMap.get(index)) {
                    rtnQuestions.add(mQuestions.get(index));
                }
            }

            return rtnQuestions;
        }

        void toggleUncheckItem(int position) {
            // Deleting instead of storing false keeps the map size equal to the number of unticked
            // rows, which isAllUnchecked and getCheckedNumber rely on.
            if (mUncheckMap.get(position)) {
                mUncheckMap.delete(position);
            } else {
                mUncheckMap.append(position, true);
            }

            notifyDataSetChanged();
        }

        boolean isAllUnchecked() {
            // Also true for an empty list, since 0 >= 0; e.g. 3 results with 3 unticked gives
            // true, with 2 unticked false.
            return mUncheckMap.size() >= mQuestions.size();
        }

        String getCheckedNumber() {
            // Ticked count over total, e.g. 5 results with 2 unticked gives (3/5); digits follow
            // the default locale.
            return String.format(Locale.getDefault(), "(%d/%d)", mQuestions.size() - mUncheckMap.size(), mQuestions.size());
        }

        @Override
        public int getCount() {
            return mQuestions.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < mQuestions.size()) {
                return mQuestions.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so they only hold until the next setQuestions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent; a recycled row skips this, and the branch below
                // rewrites its icon, text, color and both status bars.
                convertView = mInflater.inflate(R.layout.list_item_question_list, null);
            }

            if (position >= 0 && position < mQuestions.size()) {
                Question question = mQuestions.get(position);
                // Ticked rows get the check icon and black text, unticked rows the uncheck icon
                // and gray text.
                boolean isChecked = !mUncheckMap.get(position);
                TextView titleView;
                View statusView;

                ImageView chkView = convertView.findViewById(R.id.lst_item_cbx);
                if (chkView != null) {
                    chkView.setImageResource(isChecked ? R.mipmap.ic_check : R.mipmap.ic_uncheck);
                }

                titleView = convertView.findViewById(R.id.lst_item_title);
                if (titleView != null) {
                    // Only English or German content is shown; any other language falls back to
                    // German.
                    if (AppModel.getInstance().isLanguageEn()) {
                        titleView.setText(question.getContentEn());
                    } else {
                        titleView.setText(question.getContentDe());
                    }
                    titleView.setTextColor(getColor(isChecked ? R.color.colorBlack : R.color.colorGray));
                }

                // resolve status: 1 = correct, 2 = mistake
                statusView = convertView.findViewById(R.id.lst_item_status_1);
                // The first bar reflects getResolveStatus and the second getResolveStatus1; any
                // value other than correct or mistake shows light gray.
                if (statusView != null) {
                    if (question.getResolveStatus() == AppEnum.ResolveCorrect) {
                        statusView.setBackgroundResource(R.color.colorCorrect);
                    } else if (question.getResolveStatus() == AppEnum.ResolveMistake) {
                        statusView.setBackgroundResource(R.color.colorMistake);
                    } else {
                        statusView.setBackgroundResource(R.color.colorLightGray);
                    }
                }

                statusView = convertView.findViewById(R.id.lst_item_status_2);
                if (statusView != null) {
                    if (question.getResolveStatus1() == AppEnum.ResolveCorrect) {
                        statusView.setBackgroundResource(R.color.colorCorrect);
                    } else if (question.getResolveStatus1() == AppEnum.ResolveMistake) {
                        statusView.setBackgroundResource(R.color.colorMistake);
                    } else {
                        statusView.setBackgroundResource(R.color.colorLightGray);
                    }
                }
            }

            return convertView;
        }
    }

    // ====================================================================
    // internal methods
    // ====================================================================

    private void initialViewComponents() {
        // The adapter must exist before the list is bound and before any reload; each layout view
        // is optional and null-checked.
        mLstAdapter = new QuestionListAdapter(this);

        ListView lstView = findViewById(R.id.lst_content);
        if (lstView != null) {
            lstView.setOnItemClickListener(this);
            lstView.setAdapter(mLstAdapter);
        }

        mBtnRead = findViewById(R.id.btn_read);
        if (mBtnRead != null) {
            mBtnRead.setOnClickListener(this);
        }

        mBtnPractice = findViewById(R.id.btn_practice);
        if (mBtnPractice != null) {
            mBtnPractice.setOnClickListener(this);
        }

        mSearchBar = findViewById(R.id.search_bar);
        if (mSearchBar != null) {
            mSearchBar.setOnQueryTextListener(this);
        }

        mTxtNoResult = findViewById(R.id.txt_no_result);
    }

    private void reloadContent() {
        reloadLstContent();
        reloadViewTitle();
        reloadBtnStatus();
    }

    private void reloadLstContent() {
        String searchText = "";
        String languageName = AppModel.getInstance().language();
        LinkedList<Question> matchQuestions = new LinkedList<>();

        if (mSearchBar != null) {
            searchText = mSearchBar.getQuery().toString();
        }

        // An empty query skips the database and keeps the empty list, so the no-result text shows
        // until the user types.
        if (!searchText.isEmpty()) {
            matchQuestions = SQLiteDao.getInstance().getQuestionsByText(searchText, languageName);
        }

        if (mLstAdapter != null) {
            mLstAdapter.setQuestions(matchQuestions);
        }

        if (mTxtNoResult != null) {
            mTxtNoResult.setText(R.string.NoSearchQuestion);
            // INVISIBLE rather than GONE keeps the text's layout space while results are shown.
            mTxtNoResult.setVisibility(matchQuestions.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void reloadViewTitle() {
        String title = getString(R.string.SearchTitle);
        String content = "";

        if (mLstAdapter != null) {
            content = mLstAdapter.getCheckedNumber();
        }

        // E.g. a SearchTitle of Search with 3 of 5 ticked gives Search (3/5); without an adapter
        // the title is followed by a single space.
        setTitle(String.format(Locale.getDefault(), "%s %s", title, content));
    }

    private void reloadBtnStatus() {
        // Defaults to true so both buttons stay hidden when there is no adapter.
        boolean isUncheckAll = true;

        if (mLstAdapter != null) {
            isUncheckAll = mLstAdapter.isAllUnchecked();
        }

        if (mBtnRead != null) {
            // Labels are set on every reload so they follow a language change.
            mBtnRead.setText(R.string.Read);
            mBtnRead.setVisibility(isUncheckAll ? View.INVISIBLE : View.VISIBLE);
        }

        if (mBtnPractice != null) {
            mBtnPractice.setText(R.string.Practice);
            mBtnPractice.setVisibility(isUncheckAll ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void showQuestionActivity(int questionViewType) {
        Intent intent = new Intent(this, QuestionBasicActivity.class);
        intent.putExtra("KeyQuestionViewType", questionViewType);

        if (mLstAdapter != null) {
            // The questions travel through the SharedModel singleton rather than the intent, so
            // they are stored before startActivity; without an adapter an empty list is handed
            // over.
            SharedModel.getInstance().setQuestions(mLstAdapter.getCheckedQuestions());
        } else {
            SharedModel.getInstance().setQuestions(new LinkedList<Question>());
        }

        startActivity(intent, ANIM_SHOW_NAV);
    }

    private void initialExtraData() {

    }
}
