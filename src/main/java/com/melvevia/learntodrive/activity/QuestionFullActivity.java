/*
 * Runs a full question set on top of QuestionActivity. It splits the shared questions into two
 * sections: chapter 2 goes to the second, every other chapter to the first. The current section is
 * shown as a ten-column numbered grid, and mCurrentSection with mCurrentIndex picks the question
 * on screen. Navigation (grid taps, prev/next, continue, section buttons) changes those two
 * fields, refreshes the grid adapter and calls clearResolveStatus so the content is redrawn.
 * Answers from the checkboxes or keypad are kept in mResolvedDict by question id, and both the
 * grid colours and the exam score come from that map. When exam time is enabled, a 30-minute
 * countdown ticks on the UI thread and scores the set at zero.
 */
package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppDefine;
import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.dataobject.Question;
import com.melvevia.learntodrive.service.dataobject.Questionnaire;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionFullActivity extends QuestionActivity implements
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    // region Private Properties

    private TextView        mTxtElapsedTime         = null;
    /**
     * Section toggle for the first list; enabled only when both lists have questions and hidden
     * when the first list is empty.
     */
    private Button          mBtnQuestionBasic       = null;
    /**
     * Section toggle for the second list; reloadContent labels it with the DriveModel license
     * name.
     */
    private Button          mBtnQuestionAdditive    = null;
    /**
     * Star button whose image follows the current question's marked flag.
     */
    private ImageButton     mBtnMarked              = null;
    /**
     * Main action button; its label switches between Continue and Resolve depending on the
     * question type and on whether every question has an answer.
     */
    private Button          mBtnResolved            = null;
    /**
     * Reads this activity's section, index and answer map directly, so each change to those must
     * be followed by notifyDataSetChanged or the grid shows stale cells.
     */
    private QuestionFullAdapter mGrvAdapter         = null;

    /**
     * Position inside the current section's list, not across both lists; reset to 0 whenever the
     * section changes.
     */
    private int mCurrentIndex                           = 0;
    /**
     * Holds QuestionSectionBasic or QuestionSectionAdditive and decides which list
     * getCurrentQuestion, the adapter and the navigation methods use.
     */
    private int mCurrentSection                         = 0;
    /**
     * Filled by initialExtraData in the shared model's order; the adapter and scoring both iterate
     * it.
     */
    private LinkedList<Question> mBasicQuestions        = new LinkedList<>();
    private LinkedList<Question> mAdditiveQuestions     = new LinkedList<>();
    /**
     * Question id to chosen answer: checkbox picks as ascending digits joined by commas, for
     * example "1,3", or the raw keypad text. A key exists only while something is chosen, because
     * empty selections remove it.
     */
    private Map<String, String> mResolvedDict           = new HashMap<>();

    /**
     * Created by startExamTimer and cancelled on destroy, on resolve and when the count reaches
     * zero.
     */
    private Timer mTimer        = null;
    /**
     * Seconds left in the countdown, starting at 1800.
     */
    private int mTimerCount     = 0;

    // endregion

    // region Public Constants

    public static final int QuestionSectionBasic        = 0;
    /**
     * Only compared against mCurrentSection; the values index nothing.
     */
    public static final int QuestionSectionAdditive     = 1;

    // endregion

    // region QuestionActivity Methods

    @Override
    public int getContentView() {
        return R.layout.activity_question_full;
    }

    /**
     * Returns the question at mCurrentIndex in the active section. An index out of range, such as
     * in an empty section, yields a new Question instead of null, so callers can read questionId
     * or isMarked without a null check.
     */
    @Override
    public Question getCurrentQuestion() {
        if( mCurrentSection == QuestionSectionAdditive ) {
            if( mCurrentIndex >= 0 && mCurrentIndex < mAdditiveQuestions.size() ) {
                return mAdditiveQuestions.get(mCurrentIndex);
            }
        } else {
            if( mCurrentIndex >= 0 && mCurrentIndex < mBasicQuestions.size() ) {
                return mBasicQuestions.get(mCurrentIndex);
            }
        }
        return new Question();
    }

    // endregion

    // region QuestionFullActivity IBM

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // A closed screen must not go on counting down and resolve the exam later.
        if( mTimer != null ) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The tapped position equals the index in the current section's list. Tapping the cell that is
     * already current does nothing, and a true result from checkSelectAnswer cancels the move.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if( ! isEnabled() ) {
            LogHelper.log("Question activity is not enable");
        } else if( mCurrentIndex != i ) {
            if( checkSelectAnswer() ) {
                return;
            }

            mCurrentIndex = i;
            if( mGrvAdapter != null ) {
                mGrvAdapter.notifyDataSetChanged();
            }

            clearResolveStatus();
        }
    }

    @Override
    public void onClick(View view) {
        if( ! isEnabled() ) {
            LogHelper.log("Question activity is not enable");
        } else {
            // The superclass handles its own views first, then this class dispatches its four
            // buttons by identity.
            super.onClick(view);

            if( view == mBtnMarked ) {
                clickBtnMarked();
            } else if( view == mBtnResolved ) {
                clickBtnResolved();
            } else if( view == mBtnQuestionBasic ) {
                clickBtnQuestionBasic();
            } else if( view == mBtnQuestionAdditive ) {
                clickBtnQuestionAdditive();
            }
        }
    }

    // endregion

    // region QuestionActivity CallBack

    @Override
    public void initialExtraData() {
        super.initialExtraData();

        // init question source
        mBasicQuestions.clear();
        mAdditiveQuestions.clear();
        // Example: chapters [1, 2, 1] give two questions to the first list and one to the second,
        // each keeping the shared order.
        LinkedList<Question> questions = SharedModel.getInstance().getQuestions();
        for( int i = 0; i < questions.size(); i++ ) {
            if( questions.get(i).getChapter() == 2 ) {
                mAdditiveQuestions.add(questions.get(i));
            } else {
                mBasicQuestions.add(questions.get(i));
            }
        }

        // initial current section
        mCurrentIndex = 0;
        // The set starts in the second section only when the first is empty. With both empty the
        // first section is chosen and getCurrentQuestion returns a placeholder.
        if( mBasicQuestions.isEmpty() && ! mAdditiveQuestions.isEmpty() ) {
            mCurrentSection = QuestionSectionAdditive;
        } else {
            mCurrentSection = QuestionSectionBasic;
        }
    }

    /**
     * Button enablement reads the list sizes, so this must run after initialExtraData has filled
     * them.
     */
    @Override
    public void initialViewComponents() {
        super.initialViewComponents();

        // elapsed time
        mTxtElapsedTime = findViewById(R.id.txt_timer);
        LinearLayout viewTimer = findViewById(R.id.viw_timer);
        if( viewTimer != null ) {
            // Without exam time the timer bar is hidden and collapsed to zero height; otherwise
            // the countdown starts here, as the views are set up.
            if( ! mExamTimeEnabled ) {
                viewTimer.setVisibility(View.INVISIBLE);
                viewTimer.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0) );
            } else {
                // start timer
                startExamTimer();
            }
        }

        // question basic button
        mBtnQuestionBasic = findViewById(R.id.btn_question_basic);
        if( mBtnQuestionBasic != null ) {
            mBtnQuestionBasic.setOnClickListener(this);
            // Switching sections only has a purpose when both sections hold questions, so both
            // toggles share this condition.
            mBtnQuestionBasic.setEnabled( mBasicQuestions.size() > 0 && mAdditiveQuestions.size() > 0 );
            if( mBasicQuestions.size() > 0 ) {
                mBtnQuestionBasic.setVisibility(View.VISIBLE);
            } else {
                mBtnQuestionBasic.setVisibility(View.INVISIBLE);
            }
        }

        // question additive button
        mBtnQuestionAdditive = findViewById(R.id.btn_question_additive);
        if( mBtnQuestionAdditive != null ) {
            mBtnQuestionAdditive.setOnClickListener(this);
            mBtnQuestionAdditive.setEnabled( mBasicQuestions.size() > 0 && mAdditiveQuestions.size() > 0 );
            if( mAdditiveQuestions.size() > 0 ) {
                mBtnQuestionAdditive.setVisibility(View.VISIBLE);
            } else {
                mBtnQuestionAdditive.setVisibility(View.INVISIBLE);
            }
        }

        // mark button
        mBtnMarked = findViewById(R.id.btn_marked);
        if( mBtnMarked != null ) {
            mBtnMarked.setOnClickListener(this);
        }

        // resolve button
        mBtnResolved = findViewById(R.id.btn_resolved);
        if( mBtnResolved != null ) {
            mBtnResolved.setOnClickListener(this);
        }

        // question list
        mGrvAdapter = new QuestionFullAdapter(this);
        GridView grvView = findViewById(R.id.grv_question);
        if( grvView != null ) {
            int widthPixels         = getDisplayMetrics().widthPixels;
            int spacingPixels       = getResources().getDimensionPixelSize(R.dimen.question_control_grid_item_spacing);
            // Ten equal columns. Example: width 1080 and spacing 8 give (1080 - 8) / 10 = 107 by
            // integer division.
            int itemWidthPixels     = (widthPixels - spacingPixels) / 10;
            // The inner term reduces to itemWidthPixels, so the padding is half of the width left
            // after ten items. Continuing the example: (1080 + 8 - 1070) / 2 = 9 pixels on each
            // side.
            int horMarginPixels     = (widthPixels + spacingPixels - (itemWidthPixels - spacingPixels + spacingPixels) * 10) / 2;
            grvView.setPadding(horMarginPixels, spacingPixels, horMarginPixels, spacingPixels);
            grvView.setNumColumns(10);
            grvView.setOnItemClickListener(this);
            grvView.setAdapter(mGrvAdapter);
        }
    }

    /**
     * A license name X shows as "X*" when DriveModel reports isLicenseExt, and as plain X
     * otherwise.
     */
    @Override
    public void reloadContent() {
        super.reloadContent();

        mBtnQuestionBasic.setText(R.string.Basic);
        if( DriveModel.getInstance().isLicenseExt() ) {
            mBtnQuestionAdditive.setText(String.format(Locale.getDefault(), "%s*", DriveModel.getInstance().driveLicense()));
        } else {
            mBtnQuestionAdditive.setText(DriveModel.getInstance().driveLicense());
        }
    }

    @Override
    public void updateQuestionContentCommon() {
        super.updateQuestionContentCommon();

        // Refreshes the star and the grid each time the common content is redrawn, so a moved
        // index shows the right marker.
        updateQuestionMarkedStatus();
    }

    @Override
    public void updateQuestionContentRead() {
        super.updateQuestionContentRead();

        mBtnResolved.setText(R.string.Continue);
    }

    @Override
    public void updateQuestionContentPracticeResolve() {
        super.updateQuestionContentPracticeResolve();

        mBtnResolved.setText(R.string.Continue);
    }

    @Override
    public void updateQuestionContentPracticeUnResolve() {
        super.updateQuestionContentPracticeUnResolve();

        mBtnResolved.setText(R.string.Resolve);
    }

    /**
     * The option views are shared by all questions, so they are restored from the map; contains
     * tests each digit, so "1,3" ticks boxes 1 and 3. The label set after
     * updateQuestionContentPracticeResolve replaces the Continue that method writes, giving
     * Resolve only when every question has an answer.
     */
    @Override
    public void updateQuestionContentExamResolve() {
        Question question = getCurrentQuestion();
        String strValue = mResolvedDict.get(question.questionId());
        if( strValue != null ) {
            mCbxQuestionOption1.setChecked( strValue.contains("1") );
            mCbxQuestionOption2.setChecked( strValue.contains("2") );
            mCbxQuestionOption3.setChecked( strValue.contains("3") );
            mLblKeypadValue.setText( strValue );
        } else {
            mCbxQuestionOption1.setChecked(false);
            mCbxQuestionOption2.setChecked(false);
            mCbxQuestionOption3.setChecked(false);
            mLblKeypadValue.setText( "" );
        }
        updateQuestionContentPracticeResolve();
        if( isSelectAllQuestions() ) {
            mBtnResolved.setText(R.string.Resolve);
        } else {
            mBtnResolved.setText(R.string.Continue);
        }
    }

    /**
     * Mirrors the resolved variant above, restoring the stored answer into the shared views and
     * then going through updateQuestionContentPracticeUnResolve before choosing the button label.
     */
    @Override
    public void updateQuestionContentExamUnResolve() {
        Question question = getCurrentQuestion();
        String strValue = mResolvedDict.get(question.questionId());
        if( strValue != null ) {
            mCbxQuestionOption1.setChecked( strValue.contains("1") );
            mCbxQuestionOption2.setChecked( strValue.contains("2") );
            mCbxQuestionOption3.setChecked( strValue.contains("3") );
            mLblKeypadValue.setText( strValue );
        } else {
            mCbxQuestionOption1.setChecked(false);
            mCbxQuestionOption2.setChecked(false);
            mCbxQuestionOption3.setChecked(false);
            mLblKeypadValue.setText( "" );
        }
        updateQuestionContentPracticeUnResolve();
        if( isSelectAllQuestions() ) {
            mBtnResolved.setText(R.string.Resolve);
        } else {
            mBtnResolved.setText(R.string.Continue);
        }
    }

    @Override
    public void updateQuestionMarkedStatus() {
        super.updateQuestionMarkedStatus();

        if( getCurrentQuestion().isMarked() ) {
            mBtnMarked.setImageResource(R.mipmap.ic_star_white_hl);
        } else {
            mBtnMarked.setImageResource(R.mipmap.ic_star_white);
        }

        // The grid is refreshed as well so the marker icon on the current cell matches the star.
        if( mGrvAdapter != null ) {
            mGrvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void resolveQuestionExam() {
        // The exam is resolved once: the clock must not resolve it again when it runs out.
        if( mTimer != null ) {
            mTimer.cancel();
        }
        // Penalty is the sum of getPoint over every wrong question in both sections; an unanswered
        // question gets null from the map, fails equals and so counts as wrong.
        int penaltyPoints = 0;
        for( int i = 0; i < mBasicQuestions.size(); i++ ) {
            Question question = mBasicQuestions.get(i);
            // Correct answers are joined with commas to match the checkbox format; keypad answers
            // are stored as typed, so they score only when that text equals this join.
            String correctedAnswer = TextUtils.join(",", question.getAnswers());
            if( correctedAnswer.equals( mResolvedDict.get( question.questionId() ) ) ) {
                resolveQuestion(question, AppEnum.ResolveCorrect);
            } else {
                penaltyPoints += question.getPoint();
                resolveQuestion(question, AppEnum.ResolveMistake);
            }
        }
        for( int i = 0; i < mAdditiveQuestions.size(); i++ ) {
            Question question = mAdditiveQuestions.get(i);
            String correctedAnswer = TextUtils.join(",", question.getAnswers());
            if( correctedAnswer.equals( mResolvedDict.get( question.questionId() ) ) ) {
                resolveQuestion(question, AppEnum.ResolveCorrect);
            } else {
                penaltyPoints += question.getPoint();
                resolveQuestion(question, AppEnum.ResolveMistake);
            }
        }
        LogHelper.log( "Penalty points: " + penaltyPoints );

        // update resolve status
        if( penaltyPoints <= AppDefine.CONST_ExamFailedPoints ) {
            mResolveStatus = AppEnum.ResolveCorrect;
        } else {
            mResolveStatus = AppEnum.ResolveMistake;
        }
        // Redraws the content and grid with the new status first; then records the questionnaire
        // result if one is loaded, and only then shows the message with the penalty total.
        updateQuestionContent();
        mGrvAdapter.notifyDataSetChanged();

        // refresh questionnaire
        Questionnaire questionnaire = SharedModel.getInstance().getQuestionnaire();
        if( questionnaire != null ) {
            resolveQuestionnaire( questionnaire, mResolveStatus );
        }

        // show warning message
        if( mResolveStatus == AppEnum.ResolveCorrect ) {
            showWarningMsg( String.format(Locale.getDefault(), getString(R.string.PassExamMsg), penaltyPoints) );
        } else {
            showWarningMsg( String.format(Locale.getDefault(), getString(R.string.NotPassExamMsg), penaltyPoints) );
        }
    }

    @Override
    public void clearResolveStatus() {
        // Runs after each move. Type 0 always counts as correct. Type 1 resets the status and
        // discards the current question's stored answer, so a revisited question starts fresh.
        // Other types keep status and answers across navigation. updateQuestionContent then
        // redraws.
        super.clearResolveStatus();

        if( mQuestionType == 0 ) {
            mResolveStatus = AppEnum.ResolveCorrect;
        } else if( mQuestionType == 1 ) {
            mResolveStatus = AppEnum.ResolveNone;

            Question question = getCurrentQuestion();
            if( mResolvedDict.containsKey( question.questionId() ) ) {
                mResolvedDict.remove( question.questionId() );
            }
        }

        updateQuestionContent();
    }

    /**
     * Steps forward within the section. At the end of the first section it moves to the second if
     * that has questions. Otherwise a dialog asks whether to start over; No leaves everything as
     * is.
     */
    @Override
    public void continueQuestion() {
        if( mCurrentSection == QuestionSectionBasic ) {
            if (mCurrentIndex + 1 < mBasicQuestions.size()) {
                mCurrentIndex += 1;

                if (mGrvAdapter != null) {
                    mGrvAdapter.notifyDataSetChanged();
                }
                clearResolveStatus();
            } else if ( mAdditiveQuestions.size() > 0 ) {
                clickBtnQuestionAdditive();
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(R.string.LastQuestionMsg);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton(
                        R.string.Yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Restarting stays in the first section, because the second one is
                                // empty on this path.
                                mCurrentIndex = 0;

                                if (mGrvAdapter != null) {
                                    mGrvAdapter.notifyDataSetChanged();
                                }
                                clearResolveStatus();
                            }
                        }
                );
                dialogBuilder.setNegativeButton(
                        R.string.No,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        } else {
            // At the end of the second section, Yes returns to the first section when it has
            // questions; otherwise it restarts the second section at index 0.
            if (mCurrentIndex + 1 < mAdditiveQuestions.size()) {
                mCurrentIndex += 1;

                if (mGrvAdapter != null) {
                    mGrvAdapter.notifyDataSetChanged();
                }
                clearResolveStatus();
            } else  {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(R.string.LastQuestionMsg);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton(
                        R.string.Yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if( mBasicQuestions.size() > 0 ) {
                                    clickBtnQuestionBasic();
                                } else {
                                    mCurrentIndex = 0;

                                    if (mGrvAdapter != null) {
                                        mGrvAdapter.notifyDataSetChanged();
                                    }
                                    clearResolveStatus();
                                }
                            }
                        }
                );
                dialogBuilder.setNegativeButton(
                        R.string.No,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Compares answer count with the total. This holds only because keys are current question ids
     * and empty answers are removed. Example: 30 plus 10 questions need 40 entries.
     */
    @Override
    public boolean isSelectAllQuestions() {
        return mResolvedDict.size() == ( mBasicQuestions.size() + mAdditiveQuestions.size() );
    }

    @Override
    public void clickCbxQuestionOption(CheckBox checkBox) {
        super.clickCbxQuestionOption(checkBox);

        // update dictionary
        Question question = getCurrentQuestion();
        // Rebuilds the answer from all three boxes in fixed order, so the stored string is
        // canonical: ticking 3 and then 1 still stores "1,3", matching the comma join used in
        // scoring.
        LinkedList<String> options = new LinkedList<>();
        if( mCbxQuestionOption1.isChecked() ) {
            options.add("1");
        }
        if( mCbxQuestionOption2.isChecked() ) {
            options.add("2");
        }
        if( mCbxQuestionOption3.isChecked() ) {
            options.add("3");
        }
        if( options.size() > 0 ) {
            mResolvedDict.put(question.questionId(), TextUtils.join(",", options));
        } else if( mResolvedDict.containsKey( question.questionId() ) ) {
            mResolvedDict.remove( question.questionId() );
        }
        mGrvAdapter.notifyDataSetChanged();

        // For type 2 the button label follows completion immediately, without waiting for a
        // redraw.
        if( mQuestionType == 2 ) {
            if( isSelectAllQuestions() ) {
                mBtnResolved.setText(R.string.Resolve);
            } else {
                mBtnResolved.setText(R.string.Continue);
            }
        }
    }

    @Override
    public void clickBtnKeypad(int index) {
        super.clickBtnKeypad(index);

        // update dictionary
        Question question = getCurrentQuestion();
        // Copies the keypad text the superclass has just updated; empty text drops the entry so
        // isSelectAllQuestions stays exact.
        if( mLblKeypadValue.getText().toString().length() > 0 ) {
            mResolvedDict.put( question.questionId(), mLblKeypadValue.getText().toString() );
        } else if( mResolvedDict.containsKey( question.questionId() ) ) {
            mResolvedDict.remove( question.questionId() );
        }
        mGrvAdapter.notifyDataSetChanged();

        if( mQuestionType == 2 ) {
            if( isSelectAllQuestions() ) {
                mBtnResolved.setText(R.string.Resolve);
            } else {
                mBtnResolved.setText(R.string.Continue);
            }
        }
    }

    @Override
    public void clickBtnPrev() {
        // Stops at index 0 and never wraps or crosses into the other section.
        if( checkSelectAnswer() ) {
            return;
        }

        if( mCurrentIndex > 0 ) {
            mCurrentIndex -= 1;
        } else {
            mCurrentIndex = 0;
        }

        mGrvAdapter.notifyDataSetChanged();
        clearResolveStatus();
    }

    @Override
    public void clickBtnNext() {
        if( checkSelectAnswer() ) {
            return;
        }

        // Stops at the last index of the current section; moving to the other section only happens
        // through continueQuestion or the section buttons.
        if( mCurrentSection == QuestionSectionBasic ) {
            if( mCurrentIndex + 1 < mBasicQuestions.size() ) {
                mCurrentIndex += 1;
            } else {
                mCurrentIndex = mBasicQuestions.size() - 1;
            }
        } else {
            if( mCurrentIndex + 1 < mAdditiveQuestions.size() ) {
                mCurrentIndex += 1;
            } else {
                mCurrentIndex = mAdditiveQuestions.size() - 1;
            }
        }

        mGrvAdapter.notifyDataSetChanged();
        clearResolveStatus();
    }

    // endregion

    // region Private Methods

    private void clickBtnQuestionBasic() {
        // Does nothing when this section is already shown. Otherwise it swaps the highlight
        // colours, starts at the first question and redraws.
        if( mCurrentSection != QuestionSectionBasic ) {
            if (checkSelectAnswer()) {
                return;
            }

            if (mBtnQuestionBasic != null) {
                mBtnQuestionBasic.setTextColor(getColor(R.color.colorWhite));
                mBtnQuestionBasic.setBackgroundTintList(getColorStateList(R.color.colorPrimary));
            }

            if (mBtnQuestionAdditive != null) {
                mBtnQuestionAdditive.setTextColor(getColor(R.color.colorBlack));
                mBtnQuestionAdditive.setBackgroundTintList(getColorStateList(R.color.colorWhite));
            }

            mCurrentIndex = 0;
            mCurrentSection = QuestionSectionBasic;

            if (mGrvAdapter != null) {
                mGrvAdapter.notifyDataSetChanged();
            }
            clearResolveStatus();
        }
    }

    /**
     * Mirror of clickBtnQuestionBasic for the second section, with the highlight colours reversed.
     */
    private void clickBtnQuestionAdditive() {
        if( mCurrentSection != QuestionSectionAdditive ) {
            if (checkSelectAnswer()) {
                return;
            }

            if (mBtnQuestionBasic != null) {
                mBtnQuestionBasic.setTextColor(getColor(R.color.colorBlack));
                mBtnQuestionBasic.setBackgroundTintList(getColorStateList(R.color.colorWhite));
            }

            if (mBtnQuestionAdditive != null) {
                mBtnQuestionAdditive.setTextColor(getColor(R.color.colorWhite));
                mBtnQuestionAdditive.setBackgroundTintList(getColorStateList(R.color.colorPrimary));
            }

            mCurrentIndex = 0;
            mCurrentSection = QuestionSectionAdditive;

            if (mGrvAdapter != null) {
                mGrvAdapter.notifyDataSetChanged();
            }
            clearResolveStatus();
        }
    }

    // endregion

    // region Private Utilities

    private void startExamTimer() {
        // Any earlier timer is cancelled first so a restart never leaves two countdowns running.
        if( mTimer != null ) {
            mTimer.cancel();
            mTimer.purge();
        }

        // 30 * 60 = 1800 seconds, first shown as "30:00".
        mTimerCount = 30 * 60;
        if( mTxtElapsedTime != null ) {
            mTxtElapsedTime.setText( String.format(Locale.getDefault(), "%d:%02d", mTimerCount / 60, mTimerCount % 60) );
            mTxtElapsedTime.setTextColor( getColor(R.color.colorBlack) );
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, while fireExamTimer touches views and
                // activity state, so each tick is posted to the UI thread.
                QuestionFullActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QuestionFullActivity.this.fireExamTimer();
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Runs once per second, first one second after the start. Example: at 299 seconds the text
     * reads "4:59" and turns red, since it is within 300 seconds. The fade to 0.4 and back takes
     * 600 ms in total.
     */
    private void fireExamTimer() {
        mTimerCount -= 1;
        if( mTxtElapsedTime != null ) {
            mTxtElapsedTime.setText( String.format(Locale.getDefault(), "%d:%02d", mTimerCount / 60, mTimerCount % 60) );
            if( mTimerCount > 5 * 60 ) {
                mTxtElapsedTime.setTextColor( getColor(R.color.colorBlack) );
            } else {
                mTxtElapsedTime.setTextColor( getColor(R.color.colorMistake) );
            }

            mTxtElapsedTime.setAlpha(1.0f);
            mTxtElapsedTime.animate().alpha(0.4f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mTxtElapsedTime.animate().alpha(1.0f).setDuration(300);
                }
            });
        }

        // At zero the timer stops before scoring, so no further ticks follow.
        if( mTimerCount <= 0 ) {
            mTimer.cancel();
            mTimer.purge();

            resolveQuestionExam();
        }
    }

    // endregion

    // region QuestionFullAdapter Class

    private class QuestionFullAdapter extends BaseAdapter {

        /**
         * Built once from the activity context and reused to inflate the grid cells.
         */
        private LayoutInflater mInflater = null;

        QuestionFullAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The cell count follows the current section, so switching sections needs
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            if( mCurrentSection == QuestionSectionAdditive ) {
                return mAdditiveQuestions.size();
            }
            return mBasicQuestions.size();
        }

        /**
         * Returns null for positions outside the current section's list; getView then leaves the
         * recycled cell untouched.
         */
        @Override
        public Object getItem(int i) {
            if( mCurrentSection == QuestionSectionAdditive ) {
                if( i >= 0 && i < mAdditiveQuestions.size() ) {
                    return mAdditiveQuestions.get(i);
                }
            } else {
                if( i >= 0 && i < mBasicQuestions.size() ) {
                    return mBasicQuestions.get(i);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles the given cell view when possible and recomputes its colour, title, marker and
         * video icon from activity state.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if( view == null ) {
                view          = mInflater.inflate(R.layout.list_item_question_full, null);
            }

            Question question = (Question) getItem(i);
            if( question != null ) {
                // 0 = none, 1 = correct, 2 = mistake
                int resolveStatus = AppEnum.ResolveNone;
                // Type 0 colours every cell as correct.
                if( mQuestionType == 0 ) {
                    resolveStatus = AppEnum.ResolveCorrect;
                } else if( mQuestionType == 1 ) {
                    // Type 1 colours only answered questions. The current one shows as correct
                    // while the status is still none, since it has not been checked yet; the
                    // others are compared to their answers.
                    if( mResolvedDict.containsKey( question.questionId() ) ) {
                        if( i == mCurrentIndex && mResolveStatus == AppEnum.ResolveNone ) {
                            resolveStatus = AppEnum.ResolveCorrect;
                        } else {
                            String correctedAnswer = TextUtils.join(",", question.getAnswers());
                            if( mResolvedDict.get( question.questionId() ).equals( correctedAnswer ) ) {
                                resolveStatus = AppEnum.ResolveCorrect;
                            } else {
                                resolveStatus = AppEnum.ResolveMistake;
                            }
                        }
                    }
                } else {
                    // Other types: before resolving, any answered question shows the correct
                    // colour as answered. After resolving, wrong and unanswered questions both
                    // show as mistakes.
                    if( mResolveStatus == AppEnum.ResolveNone ) {
                        if( mResolvedDict.containsKey( question.questionId() ) ) {
                            resolveStatus = AppEnum.ResolveCorrect;
                        }
                    } else {
                        if( mResolvedDict.containsKey( question.questionId() ) ) {
                            String correctedAnswer = TextUtils.join(",", question.getAnswers());
                            if( mResolvedDict.get( question.questionId() ).equals( correctedAnswer ) ) {
                                resolveStatus = AppEnum.ResolveCorrect;
                            } else {
                                resolveStatus = AppEnum.ResolveMistake;
                            }
                        } else {
                            resolveStatus = AppEnum.ResolveMistake;
                        }
                    }
                }

                // resolve status
                View viewBackground = view.findViewById(R.id.lst_item_bg);
                if( viewBackground != null ) {
                    if( resolveStatus == AppEnum.ResolveCorrect ) {
                        viewBackground.setBackgroundColor( getColor(R.color.colorCorrect) );
                    } else if( resolveStatus == AppEnum.ResolveMistake ) {
                        viewBackground.setBackgroundColor( getColor(R.color.colorMistake) );
                    } else {
                        viewBackground.setBackgroundColor( getColor(R.color.colorWhite) );
                    }
                }

                // update title
                TextView lblTitle = view.findViewById(R.id.lst_item_title);
                if( lblTitle != null ) {
                    // Cell numbers are 1-based; the current cell is drawn larger and bold.
                    lblTitle.setText( String.format(Locale.getDefault(), "%d", i + 1) );
                    if( i == mCurrentIndex ) {
                        lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        lblTitle.setTypeface(null, Typeface.BOLD);
                    } else {
                        lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        lblTitle.setTypeface(null, Typeface.NORMAL);
                    }
                    // White text is used only on coloured backgrounds; cells with no status keep
                    // black text on white.
                    if( resolveStatus == AppEnum.ResolveNone ) {
                        lblTitle.setTextColor( getColor(R.color.colorBlack) );
                    } else {
                        lblTitle.setTextColor( getColor(R.color.colorWhite) );
                    }
                }

                // update marker
                ImageView imvMarked = view.findViewById(R.id.lst_item_marked);
                if( imvMarked != null ) {
                    if (question.isMarked()) {
                        imvMarked.setVisibility(View.VISIBLE);
                    } else {
                        imvMarked.setVisibility(View.INVISIBLE);
                    }
                }

                // update video
                ImageView imvVideo = view.findViewById(R.id.lst_item_video);
                if( imvVideo != null ) {
                    if ( question.getType() == AppEnum.QuestionVideo ) {
                        imvVideo.setVisibility(View.VISIBLE);
                    } else {
                        imvVideo.setVisibility(View.INVISIBLE);
                    }
                }
            }

            return view;
        }
    }

    // endregion
}
