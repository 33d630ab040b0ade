package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Question;
import com.melvevia.learntodrive.service.dataobject.Questionnaire;
import com.melvevia.learntodrive.service.downloader.DataDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Shared question page of the basic and full question screens: it draws the current question in
 * the current language and runs the read (0), practice (1) and exam (2) modes. The subclasses own
 * the question list and decide which question is current.
 */
public abstract class QuestionActivity extends BaseActivity implements View.OnClickListener {

    // Keypad keys by index: 0-9 digits, 10 comma, 11 delete
    private static final int KeypadComma    = 10;
    /**
     * The position is the key's value: clickBtnKeypad appends indices 0 to 9 as the digit itself,
     * so reordering the digit ids changes what a key types. Every index above KeypadComma acts as
     * delete.
     */
    private static final int[] KeypadIds    = {
            R.id.btn_keypad_0, R.id.btn_keypad_1, R.id.btn_keypad_2, R.id.btn_keypad_3,
            R.id.btn_keypad_4, R.id.btn_keypad_5, R.id.btn_keypad_6, R.id.btn_keypad_7,
            R.id.btn_keypad_8, R.id.btn_keypad_9, R.id.btn_keypad_comma, R.id.btn_keypad_delete};

    // Define View Components
    protected CheckBox      mCbxQuestionOption1 = null;
    protected CheckBox      mCbxQuestionOption2 = null;
    protected CheckBox      mCbxQuestionOption3 = null;
    protected TextView      mLblKeypadValue     = null;
    private TextView        mTxtQuestionCode    = null;
    private TextView        mTxtQuestionContent = null;
    private TextView        mTxtQuestionExplain = null;
    private ImageView       mImgQuestion        = null;
    private Button          mBtnVideo           = null;
    private LinearLayout    mViwKeypad          = null;
    private CheckBox[]      mCbxQuestionOptions = null;
    /**
     * Sized from KeypadIds, so the click loop and setKeypadEnabled always cover every key.
     */
    private Button[]        mBtnKeypads         = new Button[KeypadIds.length];

    // Define variables
    protected int       mQuestionType       = 0;
    protected boolean   mExamTimeEnabled    = false;
    /**
     * Any value other than ResolveNone locks the answer views and shows the result colours.
     */
    protected int       mResolveStatus      = AppEnum.ResolveNone;
    private boolean     mIsFreeVersion      = false;
    private Bitmap      mQuestionImage      = null;

    // Content view and current question, given by the subclasses
    public abstract int getContentView();
    public abstract Question getCurrentQuestion();

    /**   Implement for lifecycle of the views  */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initial content, menu and toolbar with the home button (go back)
        setContentView(getContentView());
        setMenuView(R.menu.main_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initial data, views and content; clearResolveStatus lets the subclass draw the first question
        initialExtraData();
        // initialViewComponents must run before clearResolveStatus, which clears the option boxes
        // and keypad label found here.
        initialViewComponents();
        reloadContent();
        clearResolveStatus();

        // The opening screen may pass an intro message as a string id
        if (AppModel.getInstance().isIntroMsgEnabled()) {
            // 0 means no message, so getString is never called with the missing-extra default.
            int messageId = getIntent().getIntExtra("KeyShowMessage", 0);
            if (messageId != 0) {
                showWarningMsg(getString(messageId));
            }
        }
    }

    /**   Implement for process actions on the views  */

    @Override
    public void onClick(View v) {
        // The subclasses check isEnabled() before calling here
        if (v == mCbxQuestionOption1 || v == mCbxQuestionOption2 || v == mCbxQuestionOption3) {
            clickCbxQuestionOption((CheckBox) v);
        } else if (v == mImgQuestion) {
            clickImgQuestion();
        } else if (v == mBtnVideo) {
            clickBtnVideo();
        } else {
            // Key buttons are distinct, so at most one index matches.
            for (int i = 0; i < mBtnKeypads.length; i++) {
                if (v == mBtnKeypads[i]) {
                    clickBtnKeypad(i);
                }
            }
        }
    }

    /**   Implement for language delegate method  */

    @Override
    public boolean shouldChangeLanguage() {
        // The free trial from Home lets the flag switch without a purchase
        return mIsFreeVersion || super.shouldChangeLanguage();
    }

    @Override
    public void reloadLanguage() {
        super.reloadLanguage();
        // Redraw titles and the question in the new language
        reloadContent();
        updateQuestionContent();
    }

    /**   Implement for initial delegate method of view/user event/activity's life cycle */

    public void initialExtraData() {
        Intent intent = getIntent();
        // 0 read, 1 practice, 2 exam; a missing extra opens read mode.
        mQuestionType = intent.getIntExtra("KeyQuestionViewType", 0);
        mExamTimeEnabled = intent.getBooleanExtra("KeyExamTimeEnabled", false);
        mIsFreeVersion = intent.getBooleanExtra("KeyIsFreeVersion", false);
    }

    public void initialViewComponents() {
        // Find view components and register click listeners
        mTxtQuestionCode = findViewById(R.id.txt_question_code);
        mTxtQuestionContent = findViewById(R.id.txt_question_content);
        mTxtQuestionExplain = findViewById(R.id.txt_question_explain);
        mViwKeypad = findViewById(R.id.viw_keypad);
        mLblKeypadValue = findViewById(R.id.txt_keypad_value);

        mImgQuestion = findViewById(R.id.img_question);
        mImgQuestion.setOnClickListener(this);
        mBtnVideo = findViewById(R.id.btn_video);
        mBtnVideo.setOnClickListener(this);

        mCbxQuestionOption1 = findViewById(R.id.cbx_question_option1);
        mCbxQuestionOption2 = findViewById(R.id.cbx_question_option2);
        mCbxQuestionOption3 = findViewById(R.id.cbx_question_option3);
        mCbxQuestionOptions = new CheckBox[]{mCbxQuestionOption1, mCbxQuestionOption2, mCbxQuestionOption3};
        for (CheckBox box : mCbxQuestionOptions) {
            box.setOnClickListener(this);
        }
        for (int i = 0; i < KeypadIds.length; i++) {
            mBtnKeypads[i] = findViewById(KeypadIds[i]);
            mBtnKeypads[i].setOnClickListener(this);
        }
    }

    public void reloadContent() {
        setTitle(R.string.Question);
    }

    /**   Implement for view component read/update/delete content  */

    // The common part, then exactly one part for the mode and mResolveStatus
    public void updateQuestionContent() {
        updateQuestionContentCommon();
        // Any type other than 0 or 1 takes the exam branches.
        if (mQuestionType == 0) {
            updateQuestionContentRead();
        } else if (mQuestionType == 1 && mResolveStatus != AppEnum.ResolveNone) {
            updateQuestionContentPracticeResolve();
        } else if (mQuestionType == 1) {
            updateQuestionContentPracticeUnResolve();
        } else if (mResolveStatus != AppEnum.ResolveNone) {
            updateQuestionContentExamResolve();
        } else {
            updateQuestionContentExamUnResolve();
        }
    }

    // Texts, image and answer views of the current question in the current language. The checked
    // boxes stay as they are (the exam views restore them); text colours go back to normal.
    public void updateQuestionContentCommon() {
        Question question = getCurrentQuestion();
        boolean isEn = AppModel.getInstance().isLanguageEn();

        // Code, points and text
        mTxtQuestionCode.setText(String.format(Locale.getDefault(), "%s (%d P.)", question.questionId(), question.getPoint()));
        mTxtQuestionContent.setText(isEn ? question.getContentEn() : question.getContentDe());
        mTxtQuestionExplain.setText(isEn ? question.getExplainEn() : question.getExplainDe());

        // Option boxes for types 1 to 3; a box without option text is hidden
        String[] options = isEn
                ? new String[]{question.getOption1En(), question.getOption2En(), question.getOption3En()}
                : new String[]{question.getOption1De(), question.getOption2De(), question.getOption3De()};
        for (int i = 0; i < mCbxQuestionOptions.length; i++) {
            mCbxQuestionOptions[i].setText(options[i]);
            mCbxQuestionOptions[i].setTextColor(getColor(R.color.colorBlack));
            // A number question hides all three boxes; otherwise an empty option text hides only
            // its own box, so a two-option question shows two.
            mCbxQuestionOptions[i].setVisibility(question.isNumberQuestion() || options[i].isEmpty() ? View.GONE : View.VISIBLE);
        }

        // Keypad for number questions
        mViwKeypad.setVisibility(question.isNumberQuestion() ? View.VISIBLE : View.GONE);
        mLblKeypadValue.setTextColor(getColor(R.color.colorBlack));

        // Image for image and video questions; the video button only for video questions
        mQuestionImage = null;
        if (question.isImageQuestion() || question.isVideoQuestion()) {
            mQuestionImage = loadQuestionImage(question.questionId());
        }
        mImgQuestion.setImageBitmap(mQuestionImage);
        mImgQuestion.setVisibility(mQuestionImage != null ? View.VISIBLE : View.GONE);
        mBtnVideo.setVisibility(question.isVideoQuestion() ? View.VISIBLE : View.GONE);
    }

    public void updateQuestionContentRead() {
        // Show the right answers, locked, with the explanation
        Question question = getCurrentQuestion();
        for (int i = 0; i < mCbxQuestionOptions.length; i++) {
            // Boxes are indexed from 0, answer options from 1.
            mCbxQuestionOptions[i].setChecked(question.isAnswerOption(i + 1));
            mCbxQuestionOptions[i].setEnabled(false);
        }
        if (question.isNumberQuestion()) {
            // Joined as in the resolve check, so the shown value is exactly the text a correct
            // answer must match.
            mLblKeypadValue.setText(TextUtils.join(",", question.getAnswers()));
        }
        setKeypadEnabled(false);
        mTxtQuestionExplain.setVisibility(View.VISIBLE);
    }

    public void updateQuestionContentPracticeResolve() {
        // Right options in the correct colour, wrongly chosen ones in the mistake colour
        Question question = getCurrentQuestion();
        for (int i = 0; i < mCbxQuestionOptions.length; i++) {
            if (question.isAnswerOption(i + 1)) {
                mCbxQuestionOptions[i].setTextColor(getColor(R.color.colorCorrect));
            } else if (mCbxQuestionOptions[i].isChecked()) {
                mCbxQuestionOptions[i].setTextColor(getColor(R.color.colorMistake));
            }
            mCbxQuestionOptions[i].setEnabled(false);
        }

        // Keypad value against the answer
        boolean isCorrectValue = TextUtils.join(",", question.getAnswers()).equals(mLblKeypadValue.getText().toString());
        mLblKeypadValue.setTextColor(getColor(isCorrectValue ? R.color.colorCorrect : R.color.colorMistake));
        setKeypadEnabled(false);
        // Explanation only when the setting allows it
        mTxtQuestionExplain.setVisibility(AppModel.getInstance().isExplainEnabled() ? View.VISIBLE : View.GONE);
    }

    public void updateQuestionContentPracticeUnResolve() {
        // Open for an answer; the colours were reset by the common part
        for (CheckBox box : mCbxQuestionOptions) {
            box.setEnabled(true);
        }
        setKeypadEnabled(true);
        mTxtQuestionExplain.setVisibility(View.GONE);
    }

    // The exam views look like the practice ones here; QuestionFullActivity restores the answers first
    public void updateQuestionContentExamResolve() { updateQuestionContentPracticeResolve(); }
    public void updateQuestionContentExamUnResolve() { updateQuestionContentPracticeUnResolve(); }
    public void updateQuestionMarkedStatus() { }

    /**   Implement for resolve status of the question  */

    public void clearResolveStatus() {
        // The subclasses then set mResolveStatus and redraw
        for (CheckBox box : mCbxQuestionOptions) {
            // mResolveStatus is left unchanged here.
            box.setChecked(false);
        }
        mLblKeypadValue.setText("");
    }

    // Read: next question. Practice: resolves the chosen answer once, then moves on. Exam: resolves
    // the whole exam once every question has an answer, otherwise moves on.
    public void clickBtnResolved() {
        // Only an unresolved practice question is checked; once it is resolved the same button
        // moves on through continueQuestion.
        if (mQuestionType == 1 && mResolveStatus == AppEnum.ResolveNone) {
            Question question = getCurrentQuestion();
            String correctAnswer = TextUtils.join(",", question.getAnswers());
            // The selection is built in ascending option order, so the answers must be listed the
            // same way: boxes 1 and 3 checked give "1,3", which matches answers {1, 3} but not {3,
            // 1}.
            if (correctAnswer.equals(getSelectedAnswer(question))) {
                mResolveStatus = AppEnum.ResolveCorrect;
            } else {
                mResolveStatus = AppEnum.ResolveMistake;
            }
            resolveQuestion(question, mResolveStatus);

            // A short vibration on a mistake
            if (mResolveStatus == AppEnum.ResolveMistake && AppModel.getInstance().isVibrateEnabled()) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // A 300 ms pulse.
                vibrator.vibrate(300);
            }
            updateQuestionContent();
        } else if (mQuestionType == 2 && mResolveStatus == AppEnum.ResolveNone && isSelectAllQuestions()) {
            resolveQuestionExam();
        } else {
            continueQuestion();
        }
    }

    public void clickBtnMarked() {
        Question question = getCurrentQuestion();
        // Toggles between marked and unmarked and saves at once.
        question.setMarkedStatus(question.isMarked() ? AppEnum.QuestionUnmarked : AppEnum.QuestionMarked);
        SQLiteDao.getInstance().updateQuestionMarkedStatus(question);
        updateQuestionMarkedStatus();
    }

    // In practice a chosen, unresolved answer is resolved first; true keeps the caller on the question
    public boolean checkSelectAnswer() {
        // Keypad text or any checked box counts as a chosen answer.
        boolean isSelected = mLblKeypadValue.getText().length() > 0;
        for (CheckBox box : mCbxQuestionOptions) {
            isSelected = isSelected || box.isChecked();
        }
        if (mQuestionType == 1 && isSelected && mResolveStatus == AppEnum.ResolveNone) {
            clickBtnResolved();
            return true;
        }
        return false;
    }

    // The previous status moves to ResolveStatus1, so a question keeps its last two results
    public void resolveQuestion(Question question, int status) {
        // Copy before overwrite: after a correct and then a wrong answer, ResolveStatus holds the
        // mistake and ResolveStatus1 the earlier correct result.
        question.setResolveStatus1(question.getResolveStatus());
        question.setResolveStatus(status);
        // Any status other than ResolveCorrect, ResolveNone included, counts as a mistake.
        if (status == AppEnum.ResolveCorrect) {
            question.setCorrectCount(question.getCorrectCount() + 1);
        } else {
            question.setMistakeCount(question.getMistakeCount() + 1);
        }
        SQLiteDao.getInstance().updateQuestionResolveStatus(question);
    }

    // Each mode has its own column: read ResolveStatus, practice ResolveStatus1, exam ResolveStatus2
    public void resolveQuestionnaire(Questionnaire questionnaire, int status) {
        if (mQuestionType == 0) {
            questionnaire.setResolveStatus(status);
        } else if (mQuestionType == 1) {
            questionnaire.setResolveStatus1(status);
        } else {
            questionnaire.setResolveStatus2(status);
        }
        // As in resolveQuestion, every status other than correct adds a mistake.
        if (status == AppEnum.ResolveCorrect) {
            questionnaire.setCorrectCount(questionnaire.getCorrectCount() + 1);
        } else {
            questionnaire.setMistakeCount(questionnaire.getMistakeCount() + 1);
        }
        SQLiteDao.getInstance().updateQuestionnaireResolveStatus(questionnaire);
    }

    /**   Hooks for the subclasses  */

    public void continueQuestion() { }
    public void clickBtnPrev() { }
    public void clickBtnNext() { }
    public void resolveQuestionExam() { }
    public boolean isSelectAllQuestions() { return false; }

    // The box's checked state was already toggled by the click
    public void clickCbxQuestionOption(CheckBox checkBox) { }

    public void clickBtnKeypad(int index) {
        // Digits append, the comma appends once, delete removes the last character
        String value = mLblKeypadValue.getText().toString();
        if (index < KeypadComma) {
            // The index is the digit: "12" with key 7 becomes "127".
            value = value + index;
        } else if (index == KeypadComma) {
            // At most one comma in the whole value: "9," stays "9," on a second comma.
            if (!value.contains(",")) {
                value = value + ",";
            }
        } else if (value.length() > 0) {
            value = value.substring(0, value.length() - 1);
        }
        mLblKeypadValue.setText(value);
    }

    /**   Implement for view event delegate method  */

    private void clickImgQuestion() {
        // The photo screen reads the image from SharedModel
        SharedModel.getInstance().setQuestionImage(mQuestionImage);
        startActivity(new Intent(this, PhotoActivity.class), ANIM_SHOW_NAV);
    }

    private void clickBtnVideo() {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra(VideoActivity.KeyQuestionId, getCurrentQuestion().questionId());
        // The video screen is always asked for the HD video here.
        intent.putExtra(VideoActivity.KeyIsHdVideo, true);
        startActivity(intent, ANIM_SHOW_NAV);
    }

    /**   Private utilities  */

    // Checked options as "1,3", or the keypad text for a number question
    private String getSelectedAnswer(Question question) {
        if (question.isNumberQuestion()) {
            return mLblKeypadValue.getText().toString();
        }
        LinkedList<String> options = new LinkedList<>();
        for (int i = 0; i < mCbxQuestionOptions.length; i++) {
            if (mCbxQuestionOptions[i].isChecked()) {
                options.add(String.valueOf(i + 1));
            }
        }
        // No checked box gives "".
        return TextUtils.join(",", options);
    }

    private void setKeypadEnabled(boolean enabled) {
        for (Button key : mBtnKeypads) {
            key.setEnabled(enabled);
        }
    }

    // The downloaded HD image if there is one, else the bundled asset, .jpg before .png; else null
    private Bitmap loadQuestionImage(String questionId) {
        String[] fileNames = {questionId + ".jpg", questionId + ".png"};
        for (String fileName : fileNames) {
            // A downloaded .png is preferred to a bundled .jpg.
            if (new File(DataDownloader.getInstance().getQuestionImagePath(fileName)).exists()) {
                return DataDownloader.getInstance().getQuestionImage(fileName);
            }
        }
        for (String fileName : fileNames) {
            try {
                // Only a missing asset, which throws, moves on to the next name.
                InputStream stream = getAssets().open("Image/" + fileName);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                return bitmap;
            } catch (IOException e) {
                LogHelper.log("No asset image " + fileName);
            }
        }
        return null;
    }
}
