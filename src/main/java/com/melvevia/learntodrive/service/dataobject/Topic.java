/*
 * Holds one topic: its number, English and German titles, and counters for questions, correct,
 * resolved and mistaken answers. Every field is a plain value set by a setter, and no counter is
 * derived from or checked against another, so correct plus mistake need not equal the resolve
 * count.
 */
package com.melvevia.learntodrive.service.dataobject;

public class Topic {

    private int mTopic = 0;
    private String mTitleEn = "";
    private String mTitleDe = "";
    private int mQuestionCount = 0;
    private int mCorrectCount = 0;
    private int mResolveCount = 0;
    private int mMistakeCount = 0;

    public int getTopic() {
        return mTopic;
    }

    public void setTopic(int aTopic) {
        mTopic = aTopic;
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

    public int getQuestionCount() {
        return mQuestionCount;
    }

    public void setQuestionCount(int aQuestionCount) {
        mQuestionCount = aQuestionCount;
    }

    public int getCorrectCount() {
        return mCorrectCount;
    }

    public void setCorrectCount(int aCorrectCount) {
        mCorrectCount = aCorrectCount;
    }

    public int getResolveCount() {
        return mResolveCount;
    }

    /**
     * Setters accept any int, including negatives; the counter starts at zero like the others.
     */
    public void setResolveCount(int aResolveCount) {
        mResolveCount = aResolveCount;
    }

    public int getMistakeCount() {
        return mMistakeCount;
    }

    public void setMistakeCount(int aMistakeCount) {
        mMistakeCount = aMistakeCount;
    }
}
