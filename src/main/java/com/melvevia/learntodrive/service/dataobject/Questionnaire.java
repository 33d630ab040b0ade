/*
 * Holds one questionnaire: its number, a license string, its questions kept as one string, three
 * resolve status fields and correct and mistake counts. All values are stored as given through
 * setters; nothing here splits or checks the question string or ties the counts to it. isResolved
 * reports true once any of the three statuses is non-zero.
 */
package com.melvevia.learntodrive.service.dataobject;

public class Questionnaire {

    private int mQuestionnaire = 0;
    private String mLicense = "";
    /**
     * Stored as one opaque string; any splitting into separate questions happens outside this
     * class.
     */
    private String mQuestions = "";
    private int mResolveStatus = 0;
    private int mResolveStatus1 = 0;
    private int mResolveStatus2 = 0;
    private int mCorrectCount = 0;
    private int mMistakeCount = 0;

    public int getQuestionnaire() {
        return mQuestionnaire;
    }

    public void setQuestionnaire(int aQuestionnaire) {
        mQuestionnaire = aQuestionnaire;
    }

    public String getLicense() {
        return mLicense;
    }

    public void setLicense(String aLicense) {
        mLicense = aLicense;
    }

    public String getQuestions() {
        return mQuestions;
    }

    public void setQuestions(String aQuestions) {
        mQuestions = aQuestions;
    }

    public int getResolveStatus() {
        return mResolveStatus;
    }

    public void setResolveStatus(int aResolved) {
        mResolveStatus = aResolved;
    }

    public int getResolveStatus1() {
        return mResolveStatus1;
    }

    public void setResolveStatus1(int aResolveStatus1) {
        mResolveStatus1 = aResolveStatus1;
    }

    public int getResolveStatus2() {
        return mResolveStatus2;
    }

    public void setResolveStatus2(int aResolveStatus2) {
        mResolveStatus2 = aResolveStatus2;
    }

    public int getCorrectCount() {
        return mCorrectCount;
    }

    public void setCorrectCount(int aCorrectCount) {
        mCorrectCount = aCorrectCount;
    }

    public int getMistakeCount() {
        return mMistakeCount;
    }

    public void setMistakeCount(int aMistakeCount) {
        mMistakeCount = aMistakeCount;
    }

    /**
     * Statuses are not compared with any constant here, so any non-zero value, positive or
     * negative, in any field counts as resolved.
     */
    public boolean isResolved() {
        return (mResolveStatus != 0 || mResolveStatus1 != 0 || mResolveStatus2 != 0);
    }

}
