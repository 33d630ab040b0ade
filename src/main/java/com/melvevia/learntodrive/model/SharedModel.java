/*
 * Process-wide in-memory holder for a question image, the current questionnaire and a question
 * list, so separate parts of the app can hand these objects to one another. Nothing here is saved,
 * so the values last only as long as the process.
 */
package com.melvevia.learntodrive.model;

import android.graphics.Bitmap;

import com.melvevia.learntodrive.service.dataobject.Question;
import com.melvevia.learntodrive.service.dataobject.Questionnaire;

import java.util.LinkedList;

public class SharedModel {
    private final static SharedModel mInstance = new SharedModel();

    private Bitmap mQuestionImage = null;

    private Questionnaire mQuestionnaire = null;

    private LinkedList<Question> mQuestions = new LinkedList<>();


    private SharedModel() {
    }

    public static SharedModel getInstance() {
        return mInstance;
    }

    public Bitmap getQuestionImage() {
        return mQuestionImage;
    }

    /**
     * Accepts null, which clears the image.
     */
    public void setQuestionImage(Bitmap qImage) {
        mQuestionImage = qImage;
    }

    public Questionnaire getQuestionnaire() {
        return mQuestionnaire;
    }

    public void setQuestionnaire(Questionnaire qnaire) {
        // This is a reference comparison, so the result is the same as always assigning.
        if (mQuestionnaire != qnaire) {
            mQuestionnaire = qnaire;
        }
    }

    public LinkedList<Question> getQuestions() {
        // Returns the held list itself, so callers share and can change it. It is never null,
        // because setQuestions ignores null.
        return mQuestions;
    }

    public void setQuestions(LinkedList<Question> questions) {
        if (questions != null) {
            mQuestions = questions;
        }
    }
}
