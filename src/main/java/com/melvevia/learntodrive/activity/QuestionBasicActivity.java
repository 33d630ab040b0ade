/*
 * Shows a list of questions one at a time and moves through it with navigation buttons.
 * initialExtraData copies the questions from SharedModel into mQuestions and resets the index to
 * 0. initialViewComponents finds the views and registers this activity as their click listener.
 * onClick passes each button to a handler that moves mCurrentIndex and then calls
 * clearResolveStatus, which sets the resolve state from the question type and repaints through
 * updateQuestionContent. The update hooks it overrides colour the question button and show the
 * position as "current/total".
 */
package com.melvevia.learntodrive.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.dataobject.Question;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Inherits mResolveStatus, mQuestionType and the update and check hooks from QuestionActivity, and
 * adds index-based navigation over its own question list.
 */
public class QuestionBasicActivity extends QuestionActivity implements View.OnClickListener {

    // Define View Components
    private TextView        mTxtQuestion        = null;
    private ImageButton     mBtnMarked          = null;
    private Button          mBtnResolved        = null;
    /**
     * The question "button" is a RelativeLayout. Its background colour shows the resolve state,
     * mBtnQuestionTitle shows the position and mBtnQuestionMarked shows a star when the current
     * question is marked.
     */
    private RelativeLayout  mBtnQuestion        = null;
    private TextView        mBtnQuestionTitle   = null;
    private ImageView       mBtnQuestionMarked  = null;
    private ImageButton     mBtnPrev            = null;
    private ImageButton     mBtnNext            = null;
    private ImageButton     mBtnBackward        = null;
    private ImageButton     mBtnForward         = null;
    private ImageButton     mBtnSkipBackward    = null;
    private ImageButton     mBtnSkipForward     = null;

    // Define variables
    private int                     mCurrentIndex   = 0;
    /**
     * This activity's own list, filled by initialExtraData; mCurrentIndex is a zero-based position
     * in it.
     */
    private LinkedList<Question>    mQuestions      = new LinkedList<>();

    // Get current question
    @Override
    public Question getCurrentQuestion() {
        // Out of range, including an empty list or an index of -1, returns a new Question instead
        // of null, so callers such as updateQuestionMarkedStatus can use the result directly.
        if(mCurrentIndex >= 0 && mCurrentIndex < mQuestions.size()) {
            return mQuestions.get(mCurrentIndex);
        } else {
            return new Question();
        }
    }

    /**   Implement for lifecycle of the views  */

    // Overriding of onCreateMethod
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initial view
        super.onCreate(savedInstanceState);
    }

    /**   Implement for process actions on the views  */

    @Override
    public void onClick(View v)
    {
        // While disabled, the click is only logged; neither super.onClick nor any handler runs.
        if (!isEnabled()) {
            LogHelper.log("Question activity is not enable");
        }
        else {
            // Processed if the action is clicking
            super.onClick(v);

            // Determine which the view was clicked
            if (v == mBtnMarked) {
                clickBtnMarked();
            }
            else if (v == mBtnResolved) {
                clickBtnResolved();
            }
            else if (v == mBtnQuestion) {
                clickBtnQuestion();
            }
            else if (v == mBtnPrev) {
                clickBtnPrev();
            }
            else if (v == mBtnNext) {
                clickBtnNext();
            }
            else if (v == mBtnBackward) {
                clickBtnBackward();
            }
            else if (v == mBtnForward) {
                clickBtnForward();
            }
            else if (v == mBtnSkipBackward) {
                clickBtnSkipBackward();
            }
            else if (v == mBtnSkipForward) {
                clickBtnSkipForward();
            }
        }
    }

    /**   Implement for initial delegate method of view/user event/activity's life cycle */

    @Override
    public void initialExtraData() {
        // Call super for return result
        super.initialExtraData();

        // Get list questions
        mQuestions.clear();
        // addAll copies the element references at this moment, so later changes to the shared list
        // do not reach mQuestions until this runs again.
        mQuestions.addAll(SharedModel.getInstance().getQuestions());

        // Initial parameter value
        mCurrentIndex = 0;
    }

    @Override
    public void initialViewComponents()
    {
        // Call super for return result
        super.initialViewComponents();

        // Find view components and register click listeners
        mTxtQuestion = findViewById(R.id.txt_question);

        // Each listener is registered only if the view exists in the layout, so a layout without
        // one of these buttons still loads.
        mBtnMarked = findViewById(R.id.btn_marked);
        if (mBtnMarked != null) {
            mBtnMarked.setOnClickListener(this);
        }

        mBtnResolved = findViewById(R.id.btn_resolved);
        if (mBtnResolved != null) {
            mBtnResolved.setOnClickListener(this);
        }

        mBtnQuestion = findViewById(R.id.btn_question);
        if (mBtnQuestion != null) {
            mBtnQuestion.setOnClickListener(this);
        }
        // The title and the marked image get no listener; they are only updated by the content
        // methods.
        mBtnQuestionTitle = findViewById(R.id.btn_question_title);
        mBtnQuestionMarked = findViewById(R.id.btn_question_marked);

        mBtnPrev = findViewById(R.id.btn_prev);
        if (mBtnPrev != null) {
            mBtnPrev.setOnClickListener(this);
        }

        mBtnNext = findViewById(R.id.btn_next);
        if (mBtnNext != null) {
            mBtnNext.setOnClickListener(this);
        }

        mBtnBackward = findViewById(R.id.btn_backward);
        if (mBtnBackward != null) {
            mBtnBackward.setOnClickListener(this);
        }

        mBtnForward = findViewById(R.id.btn_forward);
        if (mBtnForward != null) {
            mBtnForward.setOnClickListener(this);
        }

        mBtnSkipBackward = findViewById(R.id.btn_skip_backward);
        if (mBtnSkipBackward != null) {
            mBtnSkipBackward.setOnClickListener(this);
        }

        mBtnSkipForward = findViewById(R.id.btn_skip_forward);
        if (mBtnSkipForward != null) {
            mBtnSkipForward.setOnClickListener(this);
        }
    }

    /**
     * The header shows the question count, e.g. 25 questions gives "25" followed by the Question
     * string.
     */
    @Override
    public void reloadContent()
    {
        // Call super for return result
        super.reloadContent();

        // Reload title of views
        mTxtQuestion.setText(String.format(Locale.getDefault(), "%d %s", mQuestions.size(), getString(R.string.Question)));
    }

    /**   Implement for view component read/update/delete content  */

    @Override
    public void updateQuestionContentCommon() {
        // Call super for return result
        super.updateQuestionContentCommon();

        // Update Question title
        updateQuestionMarkedStatus();
        // The index is zero-based but shown one-based: index 4 of 20 displays "5/20".
        mBtnQuestionTitle.setText(String.format(Locale.getDefault(), "%d/%d", mCurrentIndex + 1, mQuestions.size()));
    }

    @Override
    public void updateQuestionContentRead() {
        // Call super for return result
        super.updateQuestionContentRead();

        // Update button Resolve title
        mBtnResolved.setText(R.string.Continue);
        // Read mode always paints the question button in the correct colour, because there is
        // nothing to answer.
        mBtnQuestion.setBackgroundColor(getColor(R.color.colorCorrect));
        mBtnQuestionTitle.setTextColor(getColor(R.color.colorWhite));
        mBtnQuestionTitle.setText(String.format(Locale.getDefault(), "%d/%d", mCurrentIndex + 1, mQuestions.size()));
    }

    @Override
    public void updateQuestionContentPracticeResolve() {
        // Call super for return result
        super.updateQuestionContentPracticeResolve();

        // Update button Resolve title
        mBtnResolved.setText(R.string.Continue);
        // Any status other than ResolveCorrect, including ResolveNone, gets the mistake colour
        // here.
        if (mResolveStatus == AppEnum.ResolveCorrect) {
            mBtnQuestion.setBackgroundColor(getColor(R.color.colorCorrect));
        }
        else {
            mBtnQuestion.setBackgroundColor(getColor(R.color.colorMistake));
        }
        mBtnQuestionTitle.setTextColor(getColor(R.color.colorWhite));
        mBtnQuestionTitle.setText(String.format(Locale.getDefault(), "%d/%d", mCurrentIndex + 1, mQuestions.size()));
    }

    @Override
    public void updateQuestionContentPracticeUnResolve() {
        // Call super for return result
        super.updateQuestionContentPracticeUnResolve();

        // Update button Resolve title
        mBtnResolved.setText(R.string.Resolve);
        // An unresolved question uses a white background with black title text, and the action
        // button reads Resolve instead of Continue.
        mBtnQuestion.setBackgroundColor(getColor(R.color.colorWhite));
        mBtnQuestionTitle.setTextColor(getColor(R.color.colorBlack));
        mBtnQuestionTitle.setText(String.format(Locale.getDefault(), "%d/%d", mCurrentIndex + 1, mQuestions.size()));
    }

    @Override
    public void updateQuestionMarkedStatus() {
        super.updateQuestionMarkedStatus();

        // Both star indicators follow the marked flag: the toolbar star switches to its
        // highlighted icon and the star on the question button becomes visible.
        if (getCurrentQuestion().isMarked()) {
            mBtnQuestionMarked.setVisibility(View.VISIBLE);
            mBtnMarked.setImageResource(R.mipmap.ic_star_white_hl);
        } else {
            mBtnQuestionMarked.setVisibility(View.INVISIBLE);
            mBtnMarked.setImageResource(R.mipmap.ic_star_white);
        }
    }

    @Override
    public void clearResolveStatus()
    {
        super.clearResolveStatus();

        // Type 0 is treated as already correct, so its questions need no answer. Other types start
        // unresolved. Every navigation handler ends here, so the colours and title refresh after
        // each index change.
        if (mQuestionType == 0) {
            mResolveStatus = AppEnum.ResolveCorrect;
        }
        else {
            mResolveStatus = AppEnum.ResolveNone;
        }
        updateQuestionContent();
    }

    @Override
    public void continueQuestion() {
        // Check nếu câu hỏi cuối cùng
        if (mCurrentIndex + 1 < mQuestions.size()) {
            // Moves on unless this is the last question: with 10 questions, index 8 goes to 9, and
            // index 9 opens the dialog instead.
            mCurrentIndex ++;
            clearResolveStatus();
        }
        else {
            // Tạo thông báo
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.LastQuestionMsg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Yes wraps around to the first question; No only closes the dialog and leaves
                    // the index on the last one.
                    mCurrentIndex = 0;
                    clearResolveStatus();
                }
            });
            builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // Hiển thị thông báo
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void clickBtnPrev() {
        // When checkSelectAnswer returns true, navigation is abandoned and the index and resolve
        // state stay as they are.
        if (checkSelectAnswer()) {
            return;
        }

        // Clamps at the first question, so Prev on index 0 stays at 0 but still resets the resolve
        // status.
        if (mCurrentIndex > 0) {
            mCurrentIndex --;
        }
        else {
            mCurrentIndex = 0;
        }
        clearResolveStatus();
    }

    @Override
    public void clickBtnNext() {
        if (checkSelectAnswer()) {
            return;
        }

        // Clamps at the last question. With an empty list this sets the index to -1, and
        // getCurrentQuestion then returns a blank Question.
        if (mCurrentIndex + 1 < mQuestions.size()) {
            mCurrentIndex ++;
        }
        else {
            mCurrentIndex = mQuestions.size() - 1;
        }
        clearResolveStatus();
    }

    /**   Implement for view event delegate method
     *   Call from onClick action code execute at here*/
    private void clickBtnQuestion() {
        // Resets the current question's resolve state without moving and without the
        // checkSelectAnswer guard.
        clearResolveStatus();
    }

    private void clickBtnBackward() {
        if (checkSelectAnswer()) {
            return;
        }

        // Jumps back ten questions or to the first: index 13 goes to 3, and index 7 goes to 0.
        if (mCurrentIndex >= 10) {
            mCurrentIndex -= 10;
        }
        else {
            mCurrentIndex = 0;
        }
        clearResolveStatus();
    }

    private void clickBtnForward() {
        if (checkSelectAnswer()) {
            return;
        }

        // Jumps forward ten questions or to the last: with 25 questions, index 12 goes to 22, and
        // index 16 goes to 24 because 26 is not below 25.
        if (mCurrentIndex + 10 < mQuestions.size()) {
            mCurrentIndex += 10;
        }
        else {
            mCurrentIndex = mQuestions.size() - 1;
        }
        clearResolveStatus();
    }

    private void clickBtnSkipBackward() {
        if (checkSelectAnswer()) {
            return;
        }

        // Goes straight to the first question.
        mCurrentIndex = 0;
        clearResolveStatus();
    }

    private void clickBtnSkipForward() {
        if (checkSelectAnswer()) {
            return;
        }

        // The size check keeps the index at 0 for an empty list instead of -1.
        if (mQuestions.size() > 0) {
            mCurrentIndex = mQuestions.size() - 1;
        }
        else {
            mCurrentIndex = 0;
        }
        clearResolveStatus();
    }

    /** Implement for define content view method  */

    @Override
    public int getContentView() {
        // Supplies the layout whose ids initialViewComponents looks up; reloadContent and the
        // update methods use several of those views without null checks.
        return R.layout.activity_question_basic;
    }

}
