/*
 * Holds one exercise: its number, English and German titles, thumbnail and question count, all set
 * through setters. Fields start at zero or empty strings, so getters return null only if a setter
 * stored null.
 */
package com.melvevia.learntodrive.service.dataobject;

public class Exercise {

    private int mExercise = 0;
    private String mTitleEn = "";
    private String mTitleDe = "";
    private String mThumbnail = "";
    private int mQuestionCount = 0;

    public int getExercise() {
        return mExercise;
    }

    public void setExercise(int aExercise) {
        mExercise = aExercise;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String aTitleEn) {
        mTitleEn = aTitleEn;
    }

    public String getTitleDe() {
        return mTitleDe;
    }

    public void setTitleDe(String aTitleDe) {
        mTitleDe = aTitleDe;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String aThumbnail) {
        mThumbnail = aThumbnail;
    }

    public int getQuestionCount() {
        return mQuestionCount;
    }

    /**
     * The count is stored as given; nothing here keeps it equal to the questions actually
     * belonging to the exercise.
     */
    public void setQuestionCount(int aQuestionCount) {
        mQuestionCount = aQuestionCount;
    }
}
